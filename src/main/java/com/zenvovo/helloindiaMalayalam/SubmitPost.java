/*
 * Lets the signed-in user compose a post in one of four modes (text, image, gif, video) and upload
 * it to a server with Ion. The mode methods set post_mode, adjust the preview views and open a
 * media picker. onActivityResult turns the picked Uri into a File through getPath and stores it in
 * the field for that mode; a picked image is also sent through a crop step. The toolbar button
 * calls post_post, which checks the description and the selection, then sends either a
 * form-encoded text request or a multipart request with the file. Both reply handlers close the
 * activity once the server returns a body.
 */
package com.zenvovo.helloindiaMalayalam;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class SubmitPost extends AppCompatActivity {

ImageView iv_postimage;
/**
 * Paths of the picked media, one per mode. Each is set only in onActivityResult and is not cleared
 * when the mode changes, so a file picked earlier is still sent if the user returns to that mode.
 */
File selectedimage,selectedgif,selectedvideo;
/**
 * Request codes passed to startActivityForResult and matched in onActivityResult; the crop step
 * uses the literal 8 instead.
 */
private static final int SELECT_PICTURE=101,SELECT_GIF=102,SELECT_VIDEO=103;
EditText edt_postmsg;
VideoView vv_postvdo;
/**
 * Selects the branch in post_post. It starts as text, so a post sent before any mode is chosen
 * goes out as plain text.
 */
String post_mode="text";
TextView tv_postbutton;
ProgressDialog dialog;
/**
 * Holds the Base64-encoded user key and the language code that both upload requests send.
 */
SharedPreferences sharedPrefs;
MediaController mc;
Intent CropIntent;
Toolbar toolbar;
ActionBar actionBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_post);
        toolbar=findViewById(R.id.sp_toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true); // show or hide the default home button
        // Shared by both upload paths and handed to Ion's progressDialog. It is not cancelable, so
        // the user cannot dismiss it while an upload runs.
        dialog=new ProgressDialog(this);
        dialog.setMessage("Processing...");
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        sharedPrefs=getSharedPreferences("sp_userinfo",MODE_PRIVATE);
        iv_postimage=findViewById(R.id.iv_postimage);
        edt_postmsg=findViewById(R.id.edt_postmsg);
        vv_postvdo=findViewById(R.id.vv_postvdo);
        tv_postbutton=toolbar.findViewById(R.id.tv_postbutton);
        tv_postbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                post_post();
            }
        });

        // Anchored to the video view so the picked video preview gets playback controls.
        mc = new MediaController(this);
        vv_postvdo.setMediaController(mc);
        mc.setAnchorView(vv_postvdo);

        //initializing ads
        AdView mAdView = findViewById(R.id.adViewgifimagelist);
        AdRequest ar = new AdRequest.Builder().build();
        mAdView.loadAd(ar);

        AdView mAdViewtop= findViewById(R.id.adViewtop);
        AdRequest ar1 = new AdRequest.Builder().build();
        mAdViewtop.loadAd(ar1);
    }

    /**
     * Every mode needs a message of at least 3 characters: "hi" (length 2) is rejected and "hey"
     * passes. Media modes also need a picked file. A failed check only shows a toast. The
     * description is checked first, so an empty description is reported even when no file is
     * picked.
     */
    private void post_post() {
        switch (post_mode){
            case "text":if(edt_postmsg.getText().toString().length()>2){
                postText();
            }else{
                Toast.makeText(this,"Invalid Text Message!",Toast.LENGTH_LONG).show();
            }
                break;

            case "image":if(edt_postmsg.getText().toString().length()>2)
            {
               if(selectedimage!=null){
post(selectedimage,"image/*","image");
               }else{
                   Toast.makeText(this,"Invalid Image Selection!",Toast.LENGTH_LONG).show();
               }
            }else{
                Toast.makeText(this,"Invalid Image description!",Toast.LENGTH_LONG).show();
            }
                break;

            case "gif":if(edt_postmsg.getText().toString().length()>2)
            {
                if(selectedgif!=null){
                    post(selectedgif,"image/*","gif");
                }else{
                    Toast.makeText(this,"Invalid Gif Selection!",Toast.LENGTH_LONG).show();
                }
            }else{
                Toast.makeText(this,"Invalid Gif description!",Toast.LENGTH_LONG).show();
            }
                break;

            case "video":
                if(edt_postmsg.getText().toString().length()>2)
                {
                    if(selectedvideo!=null){
                        post(selectedvideo,"video/*","video");
                    }else{
                        Toast.makeText(this,"Invalid Video Selection!",Toast.LENGTH_LONG).show();
                    }
                }else{
                    Toast.makeText(this,"Invalid Video description!",Toast.LENGTH_LONG).show();
                }
                break;

            default:
                break;
        }
    }

    /**
     * The file goes under postimage with the given MIME type, and type becomes posttype. For
     * video, a MINI_KIND thumbnail is made from the file, JPEG-compressed at quality 100 and
     * Base64-encoded into imagestring; for image and gif, imagestring stays NA. The reply reaches
     * showPostResults after the dialog is closed.
     */
    private void post(File file, String mimeType,String type) {
        Log.e("PARAMS",mimeType+"-"+type);
        dialog.show();
        String imageString="NA";

        if(type.equalsIgnoreCase("video")){
            Bitmap bMap = ThumbnailUtils.createVideoThumbnail(file.getPath(), MediaStore.Video.Thumbnails.MINI_KIND);
            if(bMap!=null){ // else no thumbnail could be made: the video goes without one
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bMap.compress(Bitmap.CompressFormat.JPEG,100,stream);
                byte[] imageByte=stream.toByteArray();
                // Base64.DEFAULT breaks the encoded text into lines.
                imageString= Base64.encodeToString(imageByte,Base64.DEFAULT);
            }
        }

        // Turns off the Conscrypt middleware on the default Ion instance; the same call is made
        // before every request in these activities.
        Ion.getDefault(this).getConscryptMiddleware().enable(false);

        // The stored userkey is Base64-decoded to produce the email value.
        Ion.with(this)
                .load("https://posts.example/collectionapp/submitpost.php")
                .progressDialog(dialog)
                .setMultipartParameter("email",new String(Base64.decode(sharedPrefs.getString("userkey","NA"),Base64.DEFAULT)))
                .setMultipartParameter("posttype",type)
                .setMultipartParameter("desc",edt_postmsg.getText().toString())
                .setMultipartParameter("lang",sharedPrefs.getString("lang","NA"))
                .setMultipartParameter("imagestring",imageString)
                .setMultipartFile("postimage", mimeType,file)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        dialog.cancel();
                        showPostResults(e,result);
                    }
                });

    }

    /**
     * An error on its own only shows a toast. The activity closes only when a reply body arrives,
     * whether it reads success (in any letter case) or anything else, which is logged. With an
     * error and no body, the activity stays open with the typed message.
     */
    private void showPostResults(Exception e, String result) {
        if(e!=null){
            showToast("Plz Try Later!");
        }
        if(result!=null){
            if(result.equalsIgnoreCase("success")){
                showToast("Your Post Submitted Successfully!");
                finish();
            }
            else{
                Log.e("FURESULT",result);
                showToast("Failed to Submit Your Post!");
                finish();
            }
        }
    }

    /**
     * Text posts carry no file, so they are sent as form-encoded body parameters, with post_mode
     * (text on this path) as posttype.
     */
    private void postText() {
        Ion.getDefault(this).getConscryptMiddleware().enable(false);
        dialog.show();
       Ion.with(this)
                .load("https://posts.example/collectionapp/submitpost.php")
                .progressDialog(dialog)
                .setBodyParameter("email",new String(Base64.decode(sharedPrefs.getString("userkey","NA"),Base64.DEFAULT)))
                .setBodyParameter("posttype",post_mode)
                .setBodyParameter("desc",edt_postmsg.getText().toString())
               .setBodyParameter("lang",sharedPrefs.getString("lang","NA"))
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        dialog.cancel();
                        showPostTextResult(e,result);
                    }
                });
    }

    /**
     * Unlike showPostResults, an error here also closes the activity, and the exception message is
     * added to the toast.
     */
    private void showPostTextResult(Exception e, String result) {
        if(e!=null){
            showToast("Plz try later!" + e.getMessage());
            finish();
        }
        if(result!=null){
            if(result.equalsIgnoreCase("success")){
                showToast("Your Post Submitted Successfully!");
                finish();
            }
            else{
                showToast("Failed to Submit Your Post!");
                finish();
            }
        }
    }

    private void showToast(String message) {
        Toast.makeText(this,message,Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onSupportNavigateUp() {
        //Called when the up button is pressed; handled like back.
        onBackPressed();
        return true;
    }

    /**
     * The picked image comes back in onActivityResult under SELECT_PICTURE.
     */
    public void openImageChooser() {

        Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        );
        intent.setType("image/*");
            startActivityForResult(
                    Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);
    }

    /**
     * Uses the same image picker as openImageChooser. Only the request code tells the two apart,
     * so nothing here limits the pick to GIF files.
     */
    public  void openGifChooser(){
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Select Gif"),
                SELECT_GIF);
    }
    public void openVideoChooser(){
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        intent.setType("video/*");
        startActivityForResult(
                Intent.createChooser(intent, "Select Video"),
                SELECT_VIDEO);
    }

    /**
     * Only RESULT_OK replies are handled, so a cancelled pick keeps any earlier selection. For
     * each picker, getPath converts the Uri to a file path. A null path makes new File throw, and
     * the catch turns that into an error toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_PICTURE) {
                try {
                    // Get the url from data
                    final Uri selectedImageUri = data.getData();
                    if (null != selectedImageUri) {
                        // Get the path from the Uri
                        String path = getPath(selectedImageUri);
                        selectedimage = new File(path);
                        iv_postimage.setImageURI(selectedImageUri);
                        // The uncropped file is stored first. If the crop step returns, the
                        // request-code 8 branch replaces selectedimage with the cropped JPEG;
                        // otherwise the full image is uploaded.
                        ImageCropFunction(selectedImageUri);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("Invalid Image Selection!");
                }
            }
            if (requestCode==SELECT_GIF) {
                try {
                    // Get the url from data
                    final Uri selectedImageUri = data.getData();
                    if (null != selectedImageUri) {
                        // Get the path from the Uri
                        String path = getPath(selectedImageUri);
                        selectedgif = new File(path);
                        // The preview loads from the file path rather than the Uri, so getPath
                        // queries the resolver a second time.
                        Ion.with(iv_postimage)
                                .placeholder(R.drawable.place_holder)
                                .error(R.drawable.error_image)
                                .load(getPath(selectedImageUri));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("Invalid Gif Selection!");
                }
            }

            if (requestCode==SELECT_VIDEO) {
                try {
                    // Get the url from data
                    final Uri selectedImageUri = data.getData();
                    if (null != selectedImageUri) {
                        // Get the path from the Uri
                        String path = getPath(selectedImageUri);
                        selectedvideo = new File(path);
                        vv_postvdo.setVideoURI(selectedImageUri);
                        vv_postvdo.start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("Invalid Video Selection!");
                }
            }
            // Reply from the crop step started in ImageCropFunction. It carries the cropped bitmap
            // in the data extra because return-data is requested.
            if (requestCode == 8 && data != null && data.hasExtra("data")) {
                // get the returned data
                Bundle extras = data.getExtras();
// get the cropped bitmap
                Bitmap selectedBitmap = extras.getParcelable("data");
                iv_postimage.setImageBitmap(selectedBitmap);
                try{
                    // The bitmap is written at JPEG quality 100 to a fixed file in external
                    // storage, so each crop overwrites the last one. If writing fails,
                    // selectedimage keeps the uncropped file.
                    File destination=new File(Environment.getExternalStorageDirectory()+ File.separator+"temporary_file.jpg");
                    OutputStream outStream = new BufferedOutputStream(new FileOutputStream(destination));
                    selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                    outStream.close();
                    selectedimage=destination;
                }catch (Exception e){
                    Log.e("CROP",e.toString());
                    Toast.makeText(this, "ER-"+e.toString(), Toast.LENGTH_LONG).show();
                }

            }
        }
    }

    /**
     * Asks an external crop activity to crop the picked image and return it inline; the output
     * size and aspect extras are passed as given. If starting it throws, the exception is
     * swallowed and the uncropped selection stands.
     */
    private void ImageCropFunction(Uri uri) {
        try {
            CropIntent = new Intent("com.android.camera.action.CROP");
            CropIntent.setDataAndType(uri, "image/*");
            CropIntent.putExtra("crop", "true");
            CropIntent.putExtra("outputX", 180);
            CropIntent.putExtra("outputY", 180);
            CropIntent.putExtra("aspectX", 3);
            CropIntent.putExtra("aspectY", 4);
            CropIntent.putExtra("scaleUpIfNeeded", true);
            CropIntent.putExtra("return-data", true);
            startActivityForResult(CropIntent, 8);
        } catch (Exception anfe) {
        }
    }

    /**
     * Reads the DATA column of the media row behind the Uri and returns it as a file path, or null
     * when the query gives no cursor. The cursor is closed in finally even if the column lookup
     * throws.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null)
            return null;
        String s;
        try {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            s = cursor.getString(column_index);
        } finally {
            cursor.close();
        }
        Log.e("CF_PATH=",String.valueOf(s));
        return s;
    }


    /**
     * The mode switchers take a View so they can serve as click handlers. Each sets the hint,
     * shows the matching preview and sets post_mode, and the media modes then open their picker.
     * Text mode hides both previews but keeps any picked files.
     */
    public void textMode(View view) {
        edt_postmsg.setHint("Enter Your Message Here");
        iv_postimage.setVisibility(View.GONE);
        vv_postvdo.setVisibility(View.GONE);
        post_mode="text";
    }

    public void imageMode(View view) {
        edt_postmsg.setHint("Say Something About Image");
        iv_postimage.setVisibility(View.VISIBLE);
        vv_postvdo.setVisibility(View.GONE);
        post_mode="image";
        openImageChooser();
    }

    public void gifMode(View view) {
        edt_postmsg.setHint("Say Something About Gif");
        iv_postimage.setVisibility(View.VISIBLE);
        vv_postvdo.setVisibility(View.GONE);
        post_mode="gif";
        openGifChooser();
    }

    public void videoMode(View view) {
        edt_postmsg.setHint("Say Something About Video");
        iv_postimage.setVisibility(View.GONE);
        vv_postvdo.setVisibility(View.VISIBLE);
        post_mode="video";
        openVideoChooser();
    }
}
