/*
 * Shows one post taken from Globals.cmtdata together with its comments, and lets the user add a
 * comment. onCreate lays out the post by its type (a play button for video; text plus an
 * Ion-loaded picture for image or gif) and then calls getComments. getComments fetches the list
 * for the post id, and onresult parses it into two parallel arrays for CommentsAdapter.
 * saveComment posts a new comment and, on success, calls getComments again so the list reloads.
 */
package com.zenvovo.helloindiaMalayalam;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.zenvovo.helloindiaMalayalam.AppAdapters.CommentsAdapter;
import com.zenvovo.helloindiaMalayalam.DataModels.CommentDataModel;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserComments extends AppCompatActivity {
/**
 * Read from Globals.cmtdata in onCreate, so it must be set before this activity starts; a null
 * value fails at the first getMsgtype call.
 */
CommentDataModel cdm;
    EditText edt_comment;
    ImageView iv_sendcomment,iv_playbutton,iv_postimg;
    ProgressDialog dialog;
    SharedPreferences sharedPrefs;
    TextView tv_txtmsg;
    RelativeLayout rl_postvideo;
    VideoView vv_postvideo;

    /**
     * Parallel arrays rebuilt on each load: index i holds the text and the author name of the same
     * comment.
     */
    String[] txtcomment,byuser;
    ListView list;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_comments);
        cdm=Globals.cmtdata;
        edt_comment=findViewById(R.id.edt_comment);
        iv_sendcomment=findViewById(R.id.iv_sendcomment);
        tv_txtmsg=findViewById(R.id.tv_txtmsg);
        iv_postimg=findViewById(R.id.iv_postimg);
        iv_playbutton=findViewById(R.id.iv_playbutton);
        rl_postvideo=findViewById(R.id.rl_postvideo);
        vv_postvideo=findViewById(R.id.vv_postvideo);

        dialog=new ProgressDialog(this);
        dialog.setMessage("Processing...");
        // Cancelable, so the user can dismiss it with back while a request runs.
        dialog.setCancelable(true);
        dialog.setIndeterminate(true);

        sharedPrefs=getSharedPreferences("sp_userinfo",MODE_PRIVATE);
        //setup post
        if(cdm.getMsgtype().equalsIgnoreCase("video")){
            rl_postvideo.setVisibility(View.VISIBLE);
        }else{
            rl_postvideo.setVisibility(View.GONE);

            tv_txtmsg.setText(cdm.getTxtmsg());
            if(cdm.getMsgtype().equalsIgnoreCase("image")){
                Ion.with(iv_postimg)
                        .placeholder(R.drawable.place_holder)
                        .error(R.drawable.error_image)
                        .load(cdm.getImgurl());
            }
            // The gif URL is trimmed before loading, while the image URL is used as given.
            if(cdm.getMsgtype().equalsIgnoreCase("gif")){
                Ion.with(iv_postimg)
                        .placeholder(R.drawable.place_holder)
                        .error(R.drawable.error_image)
                        .load(cdm.getGifurl().trim());
            }
        }
        iv_playbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playvideo();
            }
        });

        list=findViewById(R.id.lv_comments);
        getComments();

        iv_sendcomment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any non-empty text is accepted, even a single space.
                if(edt_comment.getText().toString().length()>0){
                    saveComment(edt_comment.getText().toString());
                }else{
                    Toast.makeText(UserComments.this,"Invalid Data",Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * Sets the post's video URI and starts playback, hiding the play button until playback
     * completes. The completion listener is registered again on each press.
     */
    private void playvideo() {
            try {
                Uri uri=Uri.parse(cdm.getVdourl());
                vv_postvideo.setVideoURI(uri);
                iv_playbutton.setVisibility(View.GONE);
                vv_postvideo.start();
                vv_postvideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        iv_playbutton.setVisibility(View.VISIBLE);
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }
    }

    private void saveComment(String comment) {
        Ion.getDefault(this).getConscryptMiddleware().enable(false);
        dialog.show();
        Ion.with(this)
                .load("https://posts.example/collectionapp/savecomments.php")
                .progressDialog(dialog)
                .setBodyParameter("useremail",new String(Base64.decode(sharedPrefs.getString("userkey","NA"),Base64.DEFAULT)))
                .setBodyParameter("txtcomment",comment)
                .setBodyParameter("postid",cdm.getId())
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        dialog.cancel();
                        showSaveResult(e,result);
                    }
                });
    }

    /**
     * A success reply (in any letter case) clears the input and reloads the comment list. An error
     * or any other reply only shows a toast and keeps the typed text.
     */
    private void showSaveResult(Exception e, String result) {
        if(e!=null){
            Toast.makeText(UserComments.this,"Plz try Later",Toast.LENGTH_LONG).show();
        }else {
            if(result.equalsIgnoreCase("success")){
                edt_comment.setText("");
                Toast.makeText(UserComments.this,"Success\nPlz wait loading comments",Toast.LENGTH_LONG).show();
                getComments();
            }else{
                Toast.makeText(UserComments.this,"Plz try Later",Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Sends the post id as a form field. Each call shows the shared dialog, so the reload after a
     * save shows it again.
     */
    private void getComments() {
        Ion.getDefault(this).getConscryptMiddleware().enable(false);
        dialog.show();
        Ion.with(this)
                .load("https://posts.example/collectionapp/getcomments.php")
                .progressDialog(dialog)
                .setBodyParameter("postid",""+cdm.getId())
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                dialog.cancel();
                        onresult(e,result);
                    }
                });
    }

    private void onresult(Exception e, String result) {
        // The error is checked first, so a failed request does not reach equalsIgnoreCase. An NRF
        // reply is handled the same way as an error.
        if(e!=null || result.equalsIgnoreCase("NRF")){
            Toast.makeText(this,"No Comments",Toast.LENGTH_LONG).show();
        }else {
            Log.e("CMTRES",result);
            try {
                // The old adapter is removed first, so if parsing fails the list is left empty
                // rather than showing stale comments.
                list.setAdapter(null);
                // Expects a JSON array of objects with uccomment and u_fullname; for example, two
                // objects give two arrays of length 2 and two rows. A missing key throws and lands
                // in the catch.
                JSONArray json=new JSONArray(result);
                txtcomment=new String[json.length()];
                byuser=new String[json.length()];
                for(int i=0;i<json.length();i++){
                    JSONObject temp=json.getJSONObject(i);
                    txtcomment[i]=temp.getString("uccomment");
                    byuser[i]=temp.getString("u_fullname");
                }
                CommentsAdapter adapter=new CommentsAdapter(UserComments.this,txtcomment,byuser);
                list.setAdapter(adapter);
            }catch (Exception ex){
                ex.printStackTrace();
                Toast.makeText(this,"Plz try Later",Toast.LENGTH_LONG).show();
            }
        }
    }


}
