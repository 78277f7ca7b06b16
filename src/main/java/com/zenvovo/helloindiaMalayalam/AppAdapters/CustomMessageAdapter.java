/*
 * Binds a list of MessageDataModel posts into RecyclerView rows. Each row picks which media view
 * to show from the message type, loads pictures asynchronously with Ion, and prints the post's age
 * in relative form. Each row also gets click handlers. The like toggle posts to a server and, only
 * on a completed request, flips the local Database record and the in-memory model before redrawing
 * the list. The comments button hands the post to UserComments through Globals.cmtdata. The share
 * button sends text directly or first downloads the media to a fixed file. One ProgressDialog,
 * built in the constructor, is shared by every row and by the like and share requests. Rows 5, 10,
 * 15 and so on also show a banner ad.
 */
package com.zenvovo.helloindiaMalayalam.AppAdapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.zenvovo.helloindiaMalayalam.DataModels.CommentDataModel;
import com.zenvovo.helloindiaMalayalam.DataModels.MessageDataModel;
import com.zenvovo.helloindiaMalayalam.Database;
import com.zenvovo.helloindiaMalayalam.Globals;
import com.zenvovo.helloindiaMalayalam.PlayVideo;
import com.zenvovo.helloindiaMalayalam.R;
import com.zenvovo.helloindiaMalayalam.UserComments;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CustomMessageAdapter extends RecyclerView.Adapter<CustomMessageAdapter.MyViewHolder> {

    MediaController mediaController;


    /**
     * Held by reference, not copied, so changes the owner makes to this list show up at the next
     * bind. Every click handler reads its row from it again by position.
     */
    ArrayList<MessageDataModel> dataSet; //ArrayList containing raw data
    Context mContext;

    /**
     * Used only for posts ten or more days old: day, short month name and four-digit year.
     */
    private static final SimpleDateFormat sdfd = new SimpleDateFormat("dd MMM yyyy");
    /**
     * Timestamp format sent with each like or unlike request.
     */
    private static final SimpleDateFormat sdfdt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    //ViewHolder, holding components on which data is to be set
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        /**
         * Views looked up once per inflated row so that later binds reuse them instead of
         * searching the layout again.
         */
        TextView txtmsg;
        ImageView postimg;
        ImageView postvideo;
        ImageView comments;
        ImageView othershare;
        TextView txtdatetime;
        ImageView playbutton;
        ImageView dp;
        TextView uname;
        TextView ushort;
        RelativeLayout rlpostvideo;
        TextView likescount;
        ImageView like;

        AdView adView;

        public MyViewHolder(View itemView) {
            super(itemView);

            txtmsg = itemView.findViewById(R.id.tv_txtmsg);
            uname = itemView.findViewById(R.id.tv_uname);
            ushort = itemView.findViewById(R.id.tv_usubname);
            rlpostvideo = itemView.findViewById(R.id.rl_postvideo);
            postvideo = itemView.findViewById(R.id.vv_postvideo);
            dp = itemView.findViewById(R.id.iv_dp);
            postimg = itemView.findViewById(R.id.iv_postimg);
            // Holds the view with id iv_msgwhatsapp; onBindViewHolder gives it the open-comments
            // handler.
            comments = itemView.findViewById(R.id.iv_msgwhatsapp);
            othershare = itemView.findViewById(R.id.iv_msgshare);
            playbutton = itemView.findViewById(R.id.iv_playbutton);
            like = itemView.findViewById(R.id.iv_like);

            txtdatetime = itemView.findViewById(R.id.txtdatetime);

            likescount = itemView.findViewById(R.id.likescount);
            // Present in every row but made visible only at every fifth position by
            // onBindViewHolder.
            adView = itemView.findViewById(R.id.adView);
        }

    }

    /**
     * Scratch field for the truncated text of the row being bound; it is overwritten for each long
     * message and read right away.
     */
    String shmsg = "";

    public CustomMessageAdapter(ArrayList<MessageDataModel> data, Context context) {
        this.dataSet = data;
        this.mContext = context;

        // The dialog is created once, so every like and share request shows progress in the same
        // dialog. Being cancelable lets the user dismiss it during a slow download.
        dialog = new ProgressDialog(mContext);
        dialog.setMessage("Preparing to Share...");
        dialog.setCancelable(true);
        dialog.setIndeterminate(true);

    }

    /**
     * Inflates against the parent so layout params resolve, but passes false because RecyclerView
     * attaches the row itself.
     */
    @Override
    public CustomMessageAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.message_layout, parent, false);

        return new MyViewHolder(view);

    }

    /**
     * Rows are recycled, so every branch sets the visibility of both media views instead of
     * relying on the old state. Trace: "image" and "gif" show postimg and hide rlpostvideo;
     * "video" hides postimg in the first chain, then shows rlpostvideo; any other type, such as
     * "text", ends with both hidden.
     */
    @Override
    public void onBindViewHolder(final CustomMessageAdapter.MyViewHolder holder, final int listPosition) {
        //final for inner class to access

        if(dataSet.get(listPosition).getMsgtype().equalsIgnoreCase("image")){
            holder.postimg.setVisibility(View.VISIBLE);
            holder.rlpostvideo.setVisibility(View.GONE);

            Ion.with(holder.postimg)
                    .placeholder(R.drawable.place_holder)
                    .error(R.drawable.error_image)
                    .load(dataSet.get(listPosition).getImgurl());
        }else if(dataSet.get(listPosition).getMsgtype().equalsIgnoreCase("gif")){
            holder.postimg.setVisibility(View.VISIBLE);
            holder.rlpostvideo.setVisibility(View.GONE);

            // Only the GIF URL is trimmed of surrounding whitespace; the image URL is loaded as
            // given.
            Ion.with(holder.postimg)
                    .placeholder(R.drawable.place_holder)
                    .error(R.drawable.error_image)
                    .load(dataSet.get(listPosition).getGifurl().trim());
        }else{
            holder.postimg.setVisibility(View.GONE);
        }


        // A second, separate check that runs after the first chain, so a video row always ends
        // with the image view hidden.
        if(dataSet.get(listPosition).getMsgtype().equalsIgnoreCase("video")){
            holder.rlpostvideo.setVisibility(View.VISIBLE);
            holder.postimg.setVisibility(View.GONE);

            // The thumbnail URL is the video URL with ".jpg" appended, so a URL ending in clip.mp4
            // requests clip.mp4.jpg.
            Ion.with(holder.postvideo)
                    .placeholder(R.drawable.place_holder)
                    .error(R.drawable.error_image)
                    .load(dataSet.get(listPosition).getVdourl()+".jpg");

            // Starts PlayVideo with the full video URL under the extra "vdourl". Any exception
            // from the launch is caught and printed, so a failed start does not crash the list.
            holder.playbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try{
                        Intent playIntent = new Intent(mContext, PlayVideo.class);
                        playIntent.putExtra("vdourl", dataSet.get(listPosition).getVdourl());
                        mContext.startActivity(playIntent);
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                }
            });

        }else{
            holder.rlpostvideo.setVisibility(View.GONE);
        }



    // Captured as final so the like callback can read and change this same model object later.
    final MessageDataModel message = dataSet.get(listPosition);

        //Load the poster's profile picture
        Ion.with(holder.dp)
                .placeholder(R.drawable.place_holder)
                .error(R.drawable.error_image)
                .load(dataSet.get(listPosition).getDpurl());
        holder.uname.setText(dataSet.get(listPosition).getUsername());
        holder.ushort.setText(dataSet.get(listPosition).getUshortdesc());

        holder.txtmsg.setText(dataSet.get(listPosition).getTxtmsg()); //String content is set

        Date dt = dataSet.get(listPosition).datetime;

        if (dt != null) {
            // only when the post has a date

            long nowts = new Date().getTime();
            long chattime = dt.getTime();

            // Whole seconds since the post; integer division drops the remainder. A date in the
            // future gives a negative value, which falls into "Just Now".
            long seconds = (nowts - chattime) / 1000;
            String dtstr = null;

            // Each bucket divides down with truncation. For example, 5400 s gives 5400/60/60 = 1,
            // shown as "1 Hours ago"; 200000 s gives 200000/86400 = 2, shown as "2 Days ago". From
            // 864000 s (ten days) on, the absolute date is shown.
            if (seconds < 1 * 60) {
                // < 1 min ago
                dtstr = "Just Now";
            } else if (seconds < 60 * 60) {
                // < 1 hour ago
                dtstr = seconds / 60 + " Minutes ago";
            } else if (seconds < 24 * 60 * 60) {
                //< 1 day ago
                dtstr = seconds / 60 / 60 + " Hours ago";
            } else if (seconds < 10 * 24 * 60 * 60) {
                // < 10 days ago
                dtstr = seconds / 24 / 60 / 60 + " Days ago";
            } else {
                dtstr = sdfd.format(dt);
            }

            holder.txtdatetime.setText(dtstr);
        }

        holder.likescount.setText(String.valueOf(message.likescount));

        // Both icons are set explicitly because a recycled row may still show the other state.
        if (message.liked) {
            holder.like.setImageResource(R.drawable.like_blue);
        } else {
            holder.like.setImageResource(R.drawable.like);
        }

        // Text over 300 characters shows its first 300 characters plus "..." and a red underlined
        // Read More. A 450-character message shows characters 0 to 299. The message is
        // HTML-escaped, so any markup in it shows literally and only the appended tag is rendered.
        if(dataSet.get(listPosition).getTxtmsg().length() > 300 ){

            shmsg = dataSet.get(listPosition).getTxtmsg().substring(0,300) + "...";

            holder.txtmsg.setText(Html.fromHtml(Html.escapeHtml(shmsg)+"<font color='red'> "+"<u>Read More</u>"+"</font>"));

        }


        //When message text is clicked it shows full text
        holder.txtmsg.setOnClickListener(new View.OnClickListener() {

            // Replaces the preview with the full plain text. For short messages this sets the same
            // text again.
            @Override
            public void onClick(View view) {

                holder.txtmsg.setText(dataSet.get(listPosition).getTxtmsg());

            }
        });

        holder.like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Handle click of Like Button

                SharedPreferences sp = view.getContext().getSharedPreferences("sp_userinfo", Context.MODE_PRIVATE);

                // Must be numeric text, because the success callback passes it to
                // Integer.parseInt.
                final String id = dataSet.get(listPosition).id;

                // The operation is chosen from the liked flag at the moment of the click: a liked
                // post sends "unlike".
                String optype = "like";
                if (message.liked) {
                    optype = "unlike";
                }

                // The stored userkey is Base64-decoded into bytes and turned into a String with
                // the platform default charset; the result is sent as uemail.
                String user = new String(Base64.decode(sp.getString("userkey", "NA"), Base64.DEFAULT));

                Ion.with(view.getContext()).load("https://app-backend.example/collectionapp/likepost.php")
                        .progressDialog(dialog)
                        .setBodyParameter("postid", id)
                        .setBodyParameter("uemail", user)
                        .setBodyParameter("datetime", sdfdt.format(new Date()))
                        .setBodyParameter("optype", optype)
                        .asString()
                        .setCallback(new FutureCallback<String>() {
                            // Runs when the request finishes, with either an exception or the
                            // response body.
                            @Override
                            public void onCompleted(Exception e, String result) {
                                if (e != null) { // the like didn't reach the server: nothing changes
                                    Toast.makeText(mContext, "Plz Try Later!", Toast.LENGTH_LONG).show();
                                    return;
                                }
                                // Any completed response counts as success: the local like record
                                // and the model's count and flag flip together, and the body is
                                // only logged.
                                Database dbh = new Database(mContext);
                                if (message.liked) {
                                    dbh.removeLike(Integer.parseInt(id));
                                    Log.e("like", result);
                                    message.likescount--;
                                    message.liked = false;
                                } else {
                                    dbh.addLike(Integer.parseInt(id));
                                    Log.e("like", result);
                                    message.likescount++;
                                    message.liked = true;
                                }
                                dbh.close();
                                // Redraws every row so the new count and icon appear. The dialog
                                // attached to the request shows while it runs.
                                CustomMessageAdapter.this.notifyDataSetChanged();

                            }
                        });


            }
        });

        //Opens the comments screen for the post
        holder.comments.setOnClickListener(new View.OnClickListener() {
            // Opening comments requires a "userkey" in sp_userinfo; without it only a toast is
            // shown.
            @Override
            public void onClick(View view) {

                SharedPreferences preferences = mContext.getSharedPreferences("sp_userinfo", Context.MODE_PRIVATE);

                if(preferences.contains("userkey")){

                    // The post's fields are copied into a new CommentDataModel in the static
                    // Globals.cmtdata field just before UserComments starts, rather than being
                    // passed as intent extras.
                    Globals.cmtdata = new CommentDataModel(dataSet.get(listPosition).getUsername(),dataSet.get(listPosition).getTxtmsg(),dataSet.get(listPosition).getImgurl(),dataSet.get(listPosition).getVdourl(),dataSet.get(listPosition).getGifurl(), dataSet.get(listPosition).getMsgtype(), dataSet.get(listPosition).getId());

                    Intent intent = new Intent(mContext, UserComments.class);
                    mContext.startActivity(intent);

                }else{
                    Toast.makeText(mContext,"Plz complete your profile first",Toast.LENGTH_LONG).show();
                }

            }
        });

        //Other Share OnClicks
        holder.othershare.setOnClickListener(new View.OnClickListener() {


            // The switch compares the type case-sensitively, unlike the display checks above. A
            // type matching none of the four cases does nothing.
            @Override
            public void onClick(View view) {

                switch (dataSet.get(listPosition).getMsgtype()) {

                    case "text":

                        // Plain text goes straight to the system chooser, with the fixed suffix
                        // line appended after a newline.
                        Intent shareTextIntent = new Intent();
                        shareTextIntent.setAction(Intent.ACTION_SEND);
                        shareTextIntent.setType("text/plain");
                        shareTextIntent.putExtra(Intent.EXTRA_TEXT,dataSet.get(listPosition).getTxtmsg() +"\n"+"മലയാളം Status-2019...http://tiny.cc/p0739y");

                        mContext.startActivity(Intent.createChooser(shareTextIntent, "Share via"));
                        break;

                    case "image":

                        // Media is downloaded before sharing, into a fixed file in the external
                        // storage root: CA.png for images, CA.gif for GIFs, CA.mp4 for videos.
                        // Each share overwrites the previous file of that type.
                        dialog.show();

                        Ion.with(mContext)
                                .load(dataSet.get(listPosition).getImgurl())
                                .progressDialog(dialog)
                                .progress(new ProgressCallback() {
                                    @Override
                                    public void onProgress(long downloaded, long total) {
                                        Log.e("Progress", downloaded + " / " + total);
                                    }
                                })
                                .write(new File(Environment.getExternalStorageDirectory() + "/CA.png"))

                                .setCallback(new FutureCallback<File>() {

                                    @Override
                                    public void onCompleted(Exception e, File file) {

                                        // The dialog is closed first, whatever the outcome.
                                        dialog.cancel();

                                        // Shares only when the download reported no error and
                                        // produced a file; otherwise a failure toast is shown.
                                        if (e == null && file != null) {

                                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                            shareIntent.setType("image/png");
                                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                                            shareIntent.putExtra(Intent.EXTRA_TEXT, dataSet.get(listPosition).getTxtmsg() + "\nമലയാളം Status-2019...http://tiny.cc/p0739y");
                                            mContext.startActivity(Intent.createChooser(shareIntent, "Share Image"));

                                        } else {

                                            dialog.cancel();
                                            Toast.makeText(mContext, "Sharing Failed Try Later!", Toast.LENGTH_LONG).show();

                                        }


                                    }

                                });
                        break;

                    case "gif":

                        // Same flow as the image case, but with the GIF URL, CA.gif and type
                        // image/gif.
                        dialog.show();

                        Ion.with(mContext)
                                .load(dataSet.get(listPosition).getGifurl())
                                .progressDialog(dialog)
                                .progress(new ProgressCallback() {
                                    @Override
                                    public void onProgress(long downloaded, long total) {
                                        Log.e("Progress", downloaded + " / " + total);
                                    }
                                })
                                .write(new File(Environment.getExternalStorageDirectory() + "/CA.gif"))

                                .setCallback(new FutureCallback<File>() {

                                    @Override
                                    public void onCompleted(Exception e, File file) {

                                        dialog.cancel();

                                        if (e == null && file != null) {

                                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                            shareIntent.setType("image/gif");
                                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                                            shareIntent.putExtra(Intent.EXTRA_TEXT, dataSet.get(listPosition).getTxtmsg() + "\nമലയാളം Status-2019...http://tiny.cc/p0739y");
                                            mContext.startActivity(Intent.createChooser(shareIntent, "Share Gif"));

                                        } else {

                                            dialog.cancel();
                                            Toast.makeText(mContext, "Sharing Failed Try Later!", Toast.LENGTH_LONG).show();

                                        }


                                    }

                                });

                        break;

                    case "video":

                        // Same flow again, with the video URL, CA.mp4 and type video/mp4.
                        dialog.show();

                        Ion.with(mContext)
                                .load(dataSet.get(listPosition).getVdourl())
                                .progressDialog(dialog)
                                .progress(new ProgressCallback() {
                                    @Override
                                    public void onProgress(long downloaded, long total) {
                                        Log.e("Progress", downloaded + " / " + total);
                                    }
                                })
                                .write(new File(Environment.getExternalStorageDirectory() + "/CA.mp4"))

                                .setCallback(new FutureCallback<File>() {

                                    @Override
                                    public void onCompleted(Exception e, File file) {

                                        dialog.cancel();

                                        if (e == null && file != null) {

                                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                            shareIntent.setType("video/mp4");
                                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                                            // Only the video share adds the read-URI permission
                                            // flag to its intent.
                                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            shareIntent.putExtra(Intent.EXTRA_TEXT, dataSet.get(listPosition).getTxtmsg() + "\nമലയാളം Status-2019...http://tiny.cc/p0739y");
                                            mContext.startActivity(Intent.createChooser(shareIntent, "Share Video"));

                                        } else {

                                            dialog.cancel();
                                            Toast.makeText(mContext, "Sharing Failed Try Later!", Toast.LENGTH_LONG).show();

                                        }


                                    }

                                });

                        break;
                }
            }
        });

        // Ads appear at positions 5, 10, 15 and so on, never at 0. Every other row hides the ad
        // view because it may be a recycled ad row.
        if (listPosition > 0 && listPosition % 5 == 0) {
            holder.adView.setVisibility(View.VISIBLE);
            AdRequest request = new AdRequest.Builder().build();
            holder.adView.loadAd(request);
        } else {
            holder.adView.setVisibility(View.GONE);
        }


    }

    @Override
    public int getItemCount() {

        return dataSet.size();
    }

    /**
     * The id is just the position, so an item's id changes whenever items before it are inserted
     * or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The one dialog shared by the like request and all three download shares.
     */
    ProgressDialog dialog;

}
