/*
 * Binds a list of video posts into RecyclerView rows, each with a thumbnail, caption, relative
 * post time, like count and buttons to play, like, comment on or share the video. onBindViewHolder
 * fills a row from the VideosDataModel at its position and attaches click listeners. These start
 * the player or comments screen, post a like toggle to a server through Ion, or download the video
 * to external storage and pass it to a share chooser. A single ProgressDialog, built in the
 * constructor, serves both the like request and the share download. After a like request
 * completes, the model and the local Database are updated and the whole list is rebound.
 */
package com.zenvovo.helloindiaMalayalam.AppAdapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.koushikdutta.ion.builder.Builders;
import com.zenvovo.helloindiaMalayalam.DataModels.CommentDataModel;
import com.zenvovo.helloindiaMalayalam.DataModels.VideosDataModel;
import com.zenvovo.helloindiaMalayalam.Database;
import com.zenvovo.helloindiaMalayalam.Globals;
import com.zenvovo.helloindiaMalayalam.PlayVideo;
import com.zenvovo.helloindiaMalayalam.R;
import com.zenvovo.helloindiaMalayalam.UserComments;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CustomVideoAdapter extends RecyclerView.Adapter<CustomVideoAdapter.MyViewHolder> {
    /**
     * Formats the full date shown for posts older than ten days.
     */
    private static final SimpleDateFormat sdfd = new SimpleDateFormat("dd MMM yyyy");
    /**
     * Formats the current time sent as the datetime field of a like request.
     */
    private static final SimpleDateFormat sdfdt=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    String shmsg="";
    /**
     * Created once in the constructor and reused by every row, so the like request and the share
     * download show and cancel the same dialog.
     */
    ProgressDialog dialog;
    /**
     * In practice this needs to be an Activity context, because the constructor builds a
     * ProgressDialog from it and the listeners call startActivity without a new-task flag.
     */
    Context mContext;
    MediaController mediaController;
    /**
     * Caches the row's views from videos_layout so binding does not repeat findViewById; postvideo
     * is an ImageView that shows the thumbnail, not a video player.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtmsg;
        ImageView postvideo,comments,othershare,like;
        TextView txtdatetime,likescount;
        ImageView playbutton;
        public MyViewHolder(View itemView) {
            super(itemView);
            this.txtmsg = itemView.findViewById(R.id.tv_txtmsg);
            this.postvideo = itemView.findViewById(R.id.vv_postvideo);
            this.comments=itemView.findViewById(R.id.iv_msgwhatsapp);
            this.othershare=itemView.findViewById(R.id.iv_msgshare);
            this.like=itemView.findViewById(R.id.iv_like);
            txtdatetime=itemView.findViewById(R.id.txtdatetime);
            likescount=itemView.findViewById(R.id.likescount);
            playbutton=itemView.findViewById(R.id.iv_playbutton);
        }
    }
    /**
     * The list belongs to the caller; the adapter reads it by position and changes the liked and
     * likescount fields of its items.
     */
    ArrayList<VideosDataModel> dataSet;
    /**
     * Keeps a reference to the caller's list rather than a copy, so later changes to that list
     * appear after a notify call; the dialog is cancelable and indeterminate.
     */
    public CustomVideoAdapter(ArrayList<VideosDataModel> data, Context c) {
        this.dataSet = data;
        this.mContext=c;
        dialog = new ProgressDialog(mContext);
        dialog.setMessage("Preparing to Share...");
        dialog.setCancelable(true);
        dialog.setIndeterminate(true);

    }
    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.videos_layout, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        // Only rows whose msgtype equals "video", ignoring case, are filled in; for other rows
        // this call sets no text, image or listener. A null msgtype makes this line throw.
        if(dataSet.get(position).getMsgtype().equalsIgnoreCase("video"))
        {
            // The thumbnail URL is the video URL with .jpg appended, e.g. .../clip.mp4 becomes
            // .../clip.mp4.jpg; place_holder shows while it loads and error_image if the load
            // fails.
            Ion.with(holder.postvideo)
                    .placeholder(R.drawable.place_holder)
                    .error(R.drawable.error_image)
                    .load(dataSet.get(position).getVdourl()+".jpg");
            final VideosDataModel message=dataSet.get(position);

            holder.txtmsg.setText(dataSet.get(position).getTxtmsg());

            // A null datetime leaves txtdatetime as it was.
            Date d=dataSet.get(position).datetime;
            if(d!=null)
            {
                Date now = new Date();
                // Age in whole seconds; a post time in the future gives a negative value and lands
                // in the first branch.
                long diff = (now.getTime() - d.getTime())/1000;
                String posteddate="";
                if(diff<60)
                {
                    posteddate="Posted Just Now";
                }
                else if(diff<3600)
                {
                    posteddate="Posted "+(diff/60)+" Minutes ago";
                }
                else if(diff<86400)
                {
                    // E.g. diff 7300 gives 7300/60 = 121 and 121/60 = 2, so the row reads "Posted
                    // 2 Hours ago".
                    posteddate="Posted "+(diff/60)/60+" Hours ago";
                }
                else if(diff<864000)
                {
                    // 864000 seconds is ten days, so ages of one to nine days show as a count,
                    // e.g. 200000 gives "Posted 2 Days ago".
                    posteddate="Posted "+(diff/86400)+" Days ago";
                }
                else
                {
                    posteddate="Posted On "+sdfd.format(d);
                }
                holder.txtdatetime.setText(posteddate);
            }
            holder.likescount.setText(String.valueOf(message.likescount));
            if(message.liked)
                holder.like.setImageResource(R.drawable.like_blue);
            else
                holder.like.setImageResource(R.drawable.like);
            // Passes only the video URL to PlayVideo, under the vdourl extra; any failure to start
            // the activity is printed and swallowed.
            holder.playbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent i = new Intent(mContext, PlayVideo.class);
                        i.putExtra("vdourl", dataSet.get(position).getVdourl());
                        mContext.startActivity(i);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
            holder.like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // A missing userkey in sp_userinfo reads as NA, which stops the like and asks
                    // the user to create a profile.
                    SharedPreferences SP=v.getContext().getSharedPreferences("sp_userinfo", Context.MODE_PRIVATE);
                    if(SP.getString("userkey","NA").equalsIgnoreCase("NA"))
                    {
                        Toast.makeText(mContext,"Please Create your profile!",Toast.LENGTH_LONG).show();
                        return;
                    }
                    final String postid=dataSet.get(position).id;
                    // The operation follows the current liked flag, so a liked post sends unlike
                    // and an unliked one sends like.
                    final String optype=message.liked?"unlike":"like";
                    // Sends postid, the Base64-decoded userkey as uemail, the current time and
                    // optype as form fields, while the shared dialog shows progress.
                    Ion.with(v.getContext())
                            .load("https://status-share.example/collectionapp/likepost.php")
                            .progressDialog(dialog)
                            .setBodyParameter("postid",postid)
                            .setBodyParameter("uemail",new String(Base64.decode(SP.getString("userkey","NA"), Base64.DEFAULT)))
                            .setBodyParameter("datetime",sdfdt.format(new Date()))
                            .setBodyParameter("optype",optype)
                            .asString()
                            .setCallback(new FutureCallback<String>() {
                                @Override
                                public void onCompleted(Exception e, String result) {
                                    if(e!=null) // the like didn't reach the server: nothing changes
                                    {
                                        Toast.makeText(mContext,"Plz Try Later!",Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                    // Any response without an exception counts as success: the
                                    // body is only logged before the local state flips.
                                    Database db=new Database(mContext);
                                    if(message.liked)
                                    {
                                        // Integer.parseInt throws NumberFormatException if the
                                        // post id is not numeric, so this callback needs numeric
                                        // ids.
                                        db.removeLike(Integer.parseInt(postid));
                                        Log.e("like",String.valueOf(result));
                                        message.likescount--;
                                        message.liked=false;
                                    }
                                    else
                                    {
                                        db.addLike(Integer.parseInt(postid));
                                        Log.e("like",String.valueOf(result));
                                        message.likescount++;
                                        message.liked=true;
                                    }
                                    db.close();
                                    // Rebinds every row so this row's icon and count redraw from
                                    // the flipped model.
                                    notifyDataSetChanged();
                                }
                            });
                }
            });
            holder.comments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This check only needs the userkey entry to exist, whatever its value, while
                    // the like button also rejects the value NA.
                    SharedPreferences sp=mContext.getSharedPreferences("sp_userinfo",Context.MODE_PRIVATE);
                    if (sp.contains("userkey")) {
                        // Hands the post to UserComments through the static Globals.cmtdata, with
                        // NA in the image and GIF URL slots.
                        Globals.cmtdata=new CommentDataModel(dataSet.get(position).getUsername(),dataSet.get(position).getTxtmsg(),"NA",dataSet.get(position).getVdourl(),"NA",dataSet.get(position).getMsgtype(),dataSet.get(position).getId());
                        Intent i = new Intent(mContext, UserComments.class);
                        mContext.startActivity(i);
                    } else {
                        Toast.makeText(mContext, "Plz complete your profile first", Toast.LENGTH_LONG).show();
                    }
                }
            });
            holder.othershare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The switch compares case-sensitively, so a type such as "Video" passes the
                    // bind check above but reaches default, and nothing is shared.
                    switch (dataSet.get(position).getMsgtype())
                    {
                        case "video":
                            // Shown before the download starts and cancelled in the callback
                            // whether the download succeeds or fails.
                            dialog.show();
                            // Download the video to external storage, then share the local file
                            Ion.with(mContext)
                                    .load(dataSet.get(position).getVdourl())
                                    .progressDialog(dialog)
                                    .progress(new ProgressCallback() {
                                        @Override
                                        public void onProgress(long downloaded, long total) {
                                            Log.e("Progress", downloaded+" / "+total);
                                        }
                                    })
                                    .write(new File(Environment.getExternalStorageDirectory()+"/CA.mp4"))
                                    .setCallback(new FutureCallback<File>() {
                                        @Override
                                        public void onCompleted(Exception e, File result) {
                                            dialog.cancel();
                                            // On success the file goes to a chooser for any app
                                            // that accepts video/mp4, with caption text attached;
                                            // every download writes the same CA.mp4 in the
                                            // external storage root, so each share overwrites the
                                            // previous file.
                                            if(e==null && result!=null)
                                            {
                                                Intent share = new Intent(Intent.ACTION_SEND);
                                                share.setType("video/mp4");
                                                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(result));
                                                share.putExtra(Intent.EXTRA_TEXT, "\nമലയാളം Status-2019...http://share-link.example/app");
                                                mContext.startActivity(Intent.createChooser(share, "Share Video"));
                                            }
                                            else
                                            {
                                                dialog.cancel();
                                                Toast.makeText(mContext, "Sharing Failed Try Later!", Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    });

                            break;
                        default:
                            break;
                    }

                }
            });

        }
    }
    @Override
    public int getItemCount() {
        return dataSet.size();
    }
    /**
     * The id is the position itself, so it changes whenever items shift.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
