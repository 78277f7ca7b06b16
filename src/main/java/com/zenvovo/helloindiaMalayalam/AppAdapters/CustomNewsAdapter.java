/*
 * Binds NewsDataModel items to rows showing an Ion-loaded image and a title. Tapping the image
 * opens FullNews with the title, image URL and full text as intent extras. The two share buttons
 * send the title, the full description and a fixed suffix as plain text. One is limited to a
 * single app package and the other is open to any app.
 */
package com.zenvovo.helloindiaMalayalam.AppAdapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.zenvovo.helloindiaMalayalam.DataModels.NewsDataModel;
import com.zenvovo.helloindiaMalayalam.FullNews;
import com.zenvovo.helloindiaMalayalam.R;

import java.util.ArrayList;

public class CustomNewsAdapter extends RecyclerView.Adapter<CustomNewsAdapter.MyViewHolder> {

    Context mContext;
    /**
     * Held by reference; each click handler reads its item from it again by position.
     */
    ArrayList<NewsDataModel> dataSet; //ArrayList containing raw data

    //ViewHolder, holding components on which data is to be set
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        TextView newstitle;
        ImageView postimg;
        ImageView iv_newswhatsappshare;
        ImageView iv_newsothershare;

        /**
         * Looks up the row's views once so that binds reuse them.
         */
        public MyViewHolder(View itemView) {
            super(itemView);

            this.postimg = itemView.findViewById(R.id.iv_newsimg);
            this.newstitle = itemView.findViewById(R.id.tv_newshead);
            this.iv_newsothershare =itemView.findViewById(R.id.iv_newsothershare);
            this.iv_newswhatsappshare =itemView.findViewById(R.id.iv_newswhatsappshare);

        }
    }

    public CustomNewsAdapter(ArrayList<NewsDataModel> data, Context context) {
        this.dataSet = data;
        this.mContext = context;

    }

    /**
     * Inflates news_layout against the parent for layout params, without attaching; RecyclerView
     * adds the row.
     */
    @Override
    public CustomNewsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.news_layout, parent, false);

        return new MyViewHolder(view);
    }

    /**
     * Sets the image and title, then replaces all three click listeners. A recycled row therefore
     * never keeps handlers bound to its previous item.
     */
    @Override
    public void onBindViewHolder(final CustomNewsAdapter.MyViewHolder holder, final int listPosition) {


//Load news image into ImageView using Ion
        Ion.with(holder.postimg)
                .placeholder(R.drawable.place_holder)
                .error(R.drawable.error_image)
                .load(dataSet.get(listPosition).getImgurl());

        //set text to news title
        holder.newstitle.setText(dataSet.get(listPosition).getNewstitle());

        holder.postimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // FullNews receives its content as the extras "title", "imgurl" and "newstxt".
                Intent intent = new Intent(mContext, FullNews.class);
                intent.putExtra("title",dataSet.get(listPosition).getNewstitle());
                intent.putExtra("imgurl",dataSet.get(listPosition).getImgurl());
                intent.putExtra("newstxt",dataSet.get(listPosition).getFulldesc());
                mContext.startActivity(intent);
            }
        });
        holder.iv_newswhatsappshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent shareNewsIntent = new Intent();
                shareNewsIntent.setAction(Intent.ACTION_SEND);
                shareNewsIntent.setType("text/plain");
                // setPackage limits the chooser to that one package's activities.
                shareNewsIntent.setPackage("com.whatsapp");
                // Title and description are separated by a blank line here, but by a single
                // newline in the other share.
                shareNewsIntent.putExtra(Intent.EXTRA_TEXT,dataSet.get(listPosition).getNewstitle()+"\n\n"+dataSet.get(listPosition).getFulldesc() +"\n"+"മലയാളം Status-2019...http://tiny.cc/p0739y" );

                mContext.startActivity(Intent.createChooser(shareNewsIntent, "Share via"));

            }
        });

        holder.iv_newsothershare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent shareOtherIntent = new Intent();
                shareOtherIntent.setAction(Intent.ACTION_SEND);
                shareOtherIntent.setType("text/plain");
                shareOtherIntent.putExtra(Intent.EXTRA_TEXT,dataSet.get(listPosition).getNewstitle()+"\n"+dataSet.get(listPosition).getFulldesc() +"\n"+"മലയാളം Status-2019...http://tiny.cc/p0739y" );
                mContext.startActivity(Intent.createChooser(shareOtherIntent, "Share via"));

            }
        });
}

    /**
     * Row count follows the list's current size.
     */
    @Override
    public int getItemCount() {
        return dataSet.size();
    }
}
