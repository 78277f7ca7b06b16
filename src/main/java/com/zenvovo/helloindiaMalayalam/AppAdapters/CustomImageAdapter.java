/*
 * Shows a scrolling feed of posts from a list of ImagesDataModel, and binds only the items whose
 * message type is "image". Each bound row loads its picture asynchronously with Ion, shows a
 * relative post time and the like state, and sets three click handlers. Like sends a like or
 * unlike request to the server; on success it updates the local Database and the model, then
 * refreshes the list. Comments hands the post to UserComments through the static Globals.cmtdata.
 * Share downloads the image to a file and opens a share chooser. The like and share requests from
 * every row use the same ProgressDialog.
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
import com.zenvovo.helloindiaMalayalam.DataModels.CommentDataModel;
import com.zenvovo.helloindiaMalayalam.DataModels.ImagesDataModel;
import com.zenvovo.helloindiaMalayalam.Database;
import com.zenvovo.helloindiaMalayalam.Globals;
import com.zenvovo.helloindiaMalayalam.R;
import com.zenvovo.helloindiaMalayalam.UserComments;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CustomImageAdapter extends RecyclerView.Adapter<CustomImageAdapter.MyViewHolder> {

    /**
     * Date format used for posts older than ten days: day, short month name and four-digit year.
     */
    private static final SimpleDateFormat sdfd = new SimpleDateFormat("dd MMM yyyy");
    /**
     * Timestamp format for the moment of a like or unlike, sent with the request.
     */
    private static final SimpleDateFormat sdfdt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Adapter positions index straight into this list, and the click handlers change its models in
     * place.
     */
    ArrayList<ImagesDataModel> dataSet;
    Context mContext;
    ProgressDialog dialog;
    MediaController mediaController;
    String shmsg = "";

    /**
     * Builds the shared dialog once, so it must be built before any row can start a request. It
     * can be cancelled, and it is indeterminate, so no progress amount is shown.
     */
    public CustomImageAdapter(ArrayList<ImagesDataModel> dataSet, Context mContext) {
        this.dataSet = dataSet;
        this.mContext = mContext;
        dialog = new ProgressDialog(mContext);
        dialog.setMessage("Preparing to Share...");
        dialog.setCancelable(true);
        dialog.setIndeterminate(true);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row the RecyclerView's layout
        // params but leaves adding the view to the RecyclerView.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.images_layout, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        // The type check ignores case, so "Image" also matches; rows of any other type are not
        // bound here.
        if (dataSet.get(position).getMsgtype().equalsIgnoreCase("image")) {
            holder.postimg.setVisibility(View.VISIBLE);

            // Ion shows the placeholder while loading and the error drawable if the load fails.
            Ion.with(holder.postimg)
                    .placeholder(R.drawable.place_holder)
                    .error(R.drawable.error_image)
                    .load(dataSet.get(position).getImgurl());

            // The handlers below keep this same model instance, so their changes show up in
            // dataSet.
            final ImagesDataModel message = dataSet.get(position);
            holder.txtmsg.setText(dataSet.get(position).getTxtmsg());

            // When datetime is null, the time text is left unchanged.
            Date datetime=dataSet.get(position).datetime;
            if(datetime!=null) {
                Date now = new Date();
                // Age in whole seconds; integer division truncates each unit below.
                long diff = (now.getTime() - datetime.getTime()) / 1000;
                String strtime;
                if (diff < 60) {
                    strtime = "Posted Just Now";
                } else if (diff < 3600) {
                    diff = diff / 60;
                    strtime = "Posted " + diff + " Minutes ago";
                } else if (diff < 86400) {
                    diff = diff / 60 / 60;
                    strtime = "Posted " + diff + " Hours ago";
                } else if (diff < 86400 * 10) {
                    diff = diff / 86400;
                    strtime = "Posted " + diff + " Days ago";
                } else {
                    strtime = "Posted On " + sdfd.format(datetime);
                }
                holder.txtdatetime.setText(strtime);
            }

            holder.likescount.setText(String.valueOf(message.likescount));

            // The icon follows the model's liked flag, which the like callback toggles.
            if (message.liked) {
                holder.like.setImageResource(R.drawable.like_blue);
            } else {
                holder.like.setImageResource(R.drawable.like);
            }

            holder.like.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    SharedPreferences sp = v.getContext().getSharedPreferences("sp_userinfo", Context.MODE_PRIVATE);
                    // "NA" is the default when no userkey has been stored, and it counts as having
                    // no profile.
                    String strkey = sp.getString("userkey", "NA");

                    if (strkey.equalsIgnoreCase("NA")) {
                        Toast.makeText(mContext, "Please Create your profile!", Toast.LENGTH_LONG).show();
                    } else {

                        final String id = dataSet.get(position).id;
                        String optype = "like";
                        // The request type comes from the current state: a liked post sends
                        // "unlike".
                        if (message.liked) optype = "unlike";

                        Ion.with(v.getContext())
                                .load("https://app-server.example/collectionapp/likepost.php")
                                .progressDialog(dialog)
                                .setBodyParameter("postid", id)
                                .setBodyParameter("uemail", new String(Base64.decode(sp.getString("userkey", "NA"), Base64.DEFAULT)))
                                .setBodyParameter("datetime", sdfdt.format(new Date()))
                                .setBodyParameter("optype", optype)
                                .asString()
                                .setCallback(new FutureCallback<String>() {
                                    @Override
                                    public void onCompleted(Exception e, String result) {
                                        if (e != null) { // the like didn't reach the server: nothing changes
                                            Toast.makeText(mContext, "Plz Try Later!", Toast.LENGTH_LONG).show();
                                            return;
                                        }
                                        // Runs only after a successful request. It mirrors the
                                        // toggle in the local Database and in the model. The id is
                                        // parsed as an int, so a non-numeric id throws
                                        // NumberFormatException here.
                                        Database db = new Database(mContext);
                                        if (message.liked) {
                                            db.removeLike(Integer.parseInt(id));
                                            Log.e("like", result);
                                            message.likescount--;
                                            message.liked = false;
                                        } else {
                                            db.addLike(Integer.parseInt(id));
                                            Log.e("like", result);
                                            message.likescount++;
                                            message.liked = true;
                                        }
                                        db.close();
                                        // Rebinds every row so the icon and count show the new
                                        // state.
                                        notifyDataSetChanged();
                                    }
                                });
                    }
                }
            });

            holder.comments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // This check uses contains(), unlike the like handler, which compares the
                    // value against "NA".
                    SharedPreferences sp = mContext.getSharedPreferences("sp_userinfo", Context.MODE_PRIVATE);

                    if (sp.contains("userkey")) {

                        // The post goes through the static Globals.cmtdata, not Intent extras, and
                        // is set before the activity starts.
                        Globals.cmtdata = new CommentDataModel(dataSet.get(position).getUsername(),
                                dataSet.get(position).getTxtmsg(),
                                dataSet.get(position).getImgurl(),
                                "NA",
                                dataSet.get(position).getGifurl(),
                                dataSet.get(position).getMsgtype(),
                                dataSet.get(position).getId()
                        );

                        Intent intent = new Intent(mContext, UserComments.class);
                        mContext.startActivity(intent);

                    } else {

                        Toast.makeText(mContext, "Plz complete your profile first", Toast.LENGTH_LONG).show();
                    }
                }
            });


            holder.othershare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String type = dataSet.get(position).getMsgtype();
                    // Only the "image" type does anything; other types fall through without
                    // action.
                    switch (type) {
                        case "image":
                            // The dialog is also given to Ion below, so it stays up while the file
                            // downloads.
                            dialog.show();
                            Ion.with(mContext)
                                    .load(dataSet.get(position).getImgurl())
                                    .progressDialog(dialog)
                                    .progress(new ProgressCallback() {@Override public void onProgress(long downloaded, long total) {Log.e("Progress", downloaded + " / " + total);
                                        }})
                                    .write(new File(Environment.getExternalStorageDirectory()+"/CA.png"))
                                    .setCallback(new FutureCallback<File>() {
                                        @Override
                                        public void onCompleted(Exception e, File file) {
                                            // The dialog is dismissed before the result is
                                            // checked, so it closes on both success and failure.
                                            dialog.cancel();
                                            if(e == null && file != null) {
                                                Intent intent = new Intent(Intent.ACTION_SEND);
                                                // The wildcard type lets any app that accepts a
                                                // stream appear in the chooser; the caption is the
                                                // row's shown text plus a fixed suffix.
                                                intent.setType("*/*");
                                                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                intent.putExtra(Intent.EXTRA_TEXT, holder.txtmsg.getText().toString()+"\nമലയാളം Status-2019...http://tiny.cc/p0739y");
                                                mContext.startActivity(Intent.createChooser(intent, "Share Image"));
                                            }else {
                                                dialog.cancel();
                                                Toast.makeText(mContext,"Sharing Failed Try Later!",Toast.LENGTH_LONG).show();
                                            }

                                        }
                                    });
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
     * Returns the position itself as the id, so ids are not tied to the posts.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Looks up each row's views once per inflated row, so binding can reuse them without calling
     * findViewById again.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtmsg;
        ImageView postimg;
        ImageView comments;
        ImageView othershare;
        ImageView like;
        TextView txtdatetime;
        TextView likescount;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.txtmsg = itemView.findViewById(R.id.tv_txtmsg);
            this.postimg = itemView.findViewById(R.id.iv_postimg);
            this.comments = itemView.findViewById(R.id.iv_msgwhatsapp);
            this.othershare = itemView.findViewById(R.id.iv_msgshare);
            this.like = itemView.findViewById(R.id.iv_like);
            this.txtdatetime = itemView.findViewById(R.id.txtdatetime);
            this.likescount = itemView.findViewById(R.id.likescount);
        }
    }
}
