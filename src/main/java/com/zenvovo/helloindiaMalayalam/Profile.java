/*
 * Creates or updates the user's profile on the backend and shows the current values. A stored
 * "userkey" preference puts the screen in update mode, which locks the e-mail field and fills the
 * fields from the server; without it the screen is in insert mode. The layout calls saveProfile
 * and openImageChooser through their View parameter. Insert requires a picked picture and passes
 * field checks, and on "success" stores the Base64 of the e-mail as "userkey", which other screens
 * read. A picked picture is scaled so its longer side is 500 pixels, saved as a PNG on external
 * storage, and that file is uploaded.
 */
package com.zenvovo.helloindiaMalayalam;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONObject;

public class Profile extends AppCompatActivity {

    ImageView iv_pdp;

    /**
     * Either "insert" or "update", fixed in onCreate by whether "userkey" exists.
     */
    String mode;
    EditText edtfullname,edtEmail, edtmobile, edtstatus;
    ProgressDialog dialog;

    SharedPreferences sharedPrefs;
    SharedPreferences.Editor ed;
    /**
     * Request code that ties the picture chooser's result back to onActivityResult.
     */
    private final static int SELECT_PICTURE =101;
    /**
     * Null until onActivityResult has written a picture; insert refuses to save without it, and
     * update sends it only when set.
     */
    File selectedimg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        iv_pdp = findViewById(R.id.iv_pdp);
        edtEmail = findViewById(R.id.edt_uemail);
        edtfullname = findViewById(R.id.edt_uname);
        edtmobile= findViewById(R.id.edt_umobile);
        edtstatus= findViewById(R.id.edt_ustatus);

        dialog = new ProgressDialog(this);
        dialog.setMessage("Processing...");
        dialog.setCancelable(true);
        dialog.setIndeterminate(true);

        sharedPrefs = getSharedPreferences("sp_userinfo", Context.MODE_PRIVATE);

        if (sharedPrefs.contains("userkey"))
        {
            Log.e("USRKEY",sharedPrefs.getString("userkey","NA"));
            mode = "update";
            // The e-mail identifies the profile on the server, so it cannot be edited once a
            // profile exists.
            edtEmail.setFocusable(false);
            edtEmail.setFocusableInTouchMode(false);
            edtEmail.setClickable(false);
            showProfile();
        }
        else
        {
            mode = "insert"; // Go to SAVE
        }

    }

    private void showProfile() {
        Ion.getDefault(this).getConscryptMiddleware().enable(false);
        dialog.show();
        Ion.with(this)
                .load("https://app-backend.example/collectionapp/getProfile.php")

                .progressDialog(dialog)
                .setBodyParameter("email", new String(Base64.decode(sharedPrefs.getString("userkey","NA"), Base64.DEFAULT)))
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        dialog.cancel();
                        showProfileInfo(e, result);
                    }
                });
    }

    private void showProfileInfo(Exception e, String result) {
        if(e!=null)
        {
            Log.e("PROFILE","PROFILE INFO ERROR - "+e.getMessage());
            Toast.makeText(this,"Plz Try Later!",Toast.LENGTH_LONG).show();
        }
        else
        {
            if(result!=null)
            {
                try{
                    JSONArray jArr = new JSONArray(result);
                    // Only the first element is used; an empty array throws and ends in the catch
                    // with a toast.
                    JSONObject jobj = jArr.getJSONObject(0);
                    // The user's folder on the server is named after the Base64 of their e-mail
                    String folderName = Base64.encodeToString(jobj.getString("u_email").getBytes("UTF-8"),Base64.DEFAULT).replaceAll("\r","").replaceAll("\n","");
                    // Shows the placeholder while the picture loads and the pph drawable if
                    // loading fails.
                    Ion.with(iv_pdp)
                            .placeholder(R.drawable.placeholder_image)
                            .error(R.drawable.pph)
                            .load("https://app-backend.example/collectionapp/"+folderName+"/mydp.png");
                    edtEmail.setText(jobj.getString("u_email"));
                    edtmobile.setText(jobj.getString("u_mobile"));
                    edtstatus.setText(jobj.getString("u_status"));
                    edtfullname.setText(jobj.getString("u_fullname"));
                }
                catch (Exception ec)
                {
                    ec.printStackTrace();
                    Toast.makeText(this,"Plz Try Later!",Toast.LENGTH_LONG).show();
                }

            }
        }
    }

    public void saveProfile(View v)
    {
        // Shown before the checks, so every rejecting branch below must cancel it itself.
        dialog.show();
        Ion.getDefault(this).getConscryptMiddleware().enable(false);
        if (mode.equalsIgnoreCase("insert"))
        {
            if(selectedimg !=null) {

                if (edtfullname.getText().toString().length() > 0 && edtstatus.getText().toString().length()>0  &&
                        edtmobile.getText().toString().length()>=10    && edtEmail.getText().toString().length()>5)
                {
                    Ion.with(this)
                            .load("https://app-backend.example/collectionapp/insertprofile.php")

                            .progressDialog(dialog)
                            .setMultipartParameter("email", edtEmail.getText().toString())
                            .setMultipartParameter("fullname", edtfullname.getText().toString())
                            .setMultipartParameter("status",edtstatus.getText().toString())
                            .setMultipartParameter("mobile", edtmobile.getText().toString())
                            .setMultipartFile("mydp","image/png",selectedimg)
                            .asString()
                            .setCallback(new FutureCallback<String>() {
                                @Override
                                public void onCompleted(Exception e, String result) {
                                    dialog.cancel();
                                    showResults(e, result);
                                }

                            });
                }
                else
                {
                    Toast.makeText(this,"All fields are mandatory!",Toast.LENGTH_LONG).show();
                    dialog.cancel();
                }
            }
            else
            {
                Toast.makeText(this,"All fields are mandatory!",Toast.LENGTH_LONG).show();
                dialog.cancel();
            }


        }
        else if (mode.equalsIgnoreCase("update"))
        {

            // Without a new picture the fields go as a plain form body; with one they go as
            // multipart along with the mydp file.
            if(selectedimg == null)
            {
                Ion.with(this)
                        .load("https://app-backend.example/collectionapp/updateprofile.php")
                        .progressDialog(dialog)
                        .setBodyParameter("email", edtEmail.getText().toString())
                        .setBodyParameter("fullname", edtfullname.getText().toString())
                        .setBodyParameter("status",edtstatus.getText().toString())
                        .setBodyParameter("mobile", edtmobile.getText().toString())
                        .asString()
                        .setCallback(new FutureCallback<String>() {
                            @Override
                            public void onCompleted(Exception e, String result) {
                                dialog.cancel();
                                showUpdateResults(e, result);
                            }

                        });
            }

            else
            {
                Ion.with(this)
                        .load("https://app-backend.example/collectionapp/updateprofile.php")
                        .progressDialog(dialog)
                        .setMultipartParameter("email", edtEmail.getText().toString())
                        .setMultipartParameter("fullname", edtfullname.getText().toString())
                        .setMultipartParameter("status",edtstatus.getText().toString())
                        .setMultipartParameter("mobile", edtmobile.getText().toString())
                        .setMultipartFile("mydp","image/png",selectedimg)
                        .asString()
                        .setCallback(new FutureCallback<String>() {
                            @Override
                            public void onCompleted(Exception e, String result) {
                                dialog.cancel();
                                showUpdateResults(e, result);
                            }

                        });
            }

        }
    }

    private void showUpdateResults(Exception e, String result) {
        // Any reply other than "success" counts as failure; both close the screen, and if reply
        // and error are both null nothing happens and the screen stays open.
        if(result!=null)
        {
            if(result.equalsIgnoreCase("success"))
            {
                Toast.makeText(this,"Profile Info Saved!",Toast.LENGTH_LONG).show();
                finish();
            }
            else
            {
                Toast.makeText(this,"Failed Saving Profile Info!",Toast.LENGTH_LONG).show();
                finish();
            }

        }
        else if(e !=null)
        {
            Toast.makeText(this,"Failed Try Again Later!",Toast.LENGTH_LONG).show();
            finish();
        }
    }

    public void showResults(Exception e, String result) {
        // A null reply with a null error lands in the last branch, so every outcome here closes
        // the screen.
        if(result!=null && result.equalsIgnoreCase("success"))
        {
            Toast.makeText(this,"Profile Info Saved!",Toast.LENGTH_LONG).show();
            try {
                ed = sharedPrefs.edit();
                // The e-mail as typed is Base64-encoded with DEFAULT flags, so the stored key ends
                // with a newline, which Base64.decode ignores when other screens read it.
                ed.putString("userkey",Base64.encodeToString(edtEmail.getText().toString().getBytes("UTF-8"),Base64.DEFAULT));
                ed.commit();
            } catch (UnsupportedEncodingException ex) {
                ex.printStackTrace();
                finish();
            }
            finish();
        }
        else if(e !=null)
        {
            Toast.makeText(this,"Failed Saving Profile Info!",Toast.LENGTH_LONG).show();
            finish();
        }
        else
        {
            Toast.makeText(this,"Failed Try Again Later!",Toast.LENGTH_LONG).show();
            finish();
        }
    }


    public void openImageChooser(View v) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        // The pick intent is wrapped in a chooser, and the result comes back to onActivityResult
        // tagged with SELECT_PICTURE.
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE); }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with another code, or that were cancelled, are ignored; any failure below is
        // only logged and leaves selectedimg as it was.
        if (resultCode == RESULT_OK) if (requestCode == SELECT_PICTURE) try {
            //the selected image's uri
            Uri uri = data.getData();
            if(uri!=null)
            {
                InputStream imageStream = getContentResolver().openInputStream(uri);
                // decodeStream returns null for data it cannot decode, and the resize then throws,
                // which the catch absorbs.
                Bitmap selectedImage = BitmapFactory.decodeStream(imageStream);
                imageStream.close();


                Bitmap scaledBitmap = getResizedBitmap(selectedImage, 500);



                String finalfolder = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/CA_DATA";
                File myDirectory = new File(finalfolder);

                if(!myDirectory.exists()) {
                    myDirectory.mkdirs();
                }

                // Always the same file name, so each pick overwrites the previous picture.
                File picture = new File(finalfolder+ "/mydp.png");
                OutputStream outStream = new BufferedOutputStream(new FileOutputStream(picture));
                scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                outStream.close();
                selectedimg = picture; // only once the picture is written
                // Finished Image Compression

                iv_pdp.setImageBitmap(scaledBitmap);
            }


        } catch (Exception e) {
            e.printStackTrace();
        } }

    /**
     * Scales so the longer side equals maxSize and keeps the aspect ratio; for example 1000x500
     * has ratio 2 and becomes 500x250, 500x1000 becomes 250x500, and a square goes through the
     * else branch to 500x500. Smaller images are scaled up the same way, so 100x50 also becomes
     * 500x250.
     */
    public Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();
        float ratioBitmap = (float) width / (float) height;

        int finalWidth = maxSize;
        int finalHeight = maxSize;
        if (ratioBitmap > 1) {
            finalWidth = maxSize;
            finalHeight = (int) (maxSize / ratioBitmap);
        } else {
            finalHeight = maxSize;
            finalWidth = (int) (maxSize * ratioBitmap);
        }
        return Bitmap.createScaledBitmap(image, finalWidth, finalHeight, true);
    }
}
