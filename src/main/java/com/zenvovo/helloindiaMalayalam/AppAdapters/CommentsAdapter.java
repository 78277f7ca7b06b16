/*
 * Builds one list row per comment, showing the comment text and its author taken from two parallel
 * arrays by the same index. Only the comment array goes to the base ArrayAdapter, so it sets the
 * row count, and the author array must be at least as long.
 */
package com.zenvovo.helloindiaMalayalam.AppAdapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenvovo.helloindiaMalayalam.R;

public class CommentsAdapter extends ArrayAdapter<String> {

    private final Activity context;
    private final String[] txtcomment;
    private final String[] byuser;

    public CommentsAdapter(Activity context,  String[] txtcomment, String[] byuser ) {
        super(context, R.layout.row_comment, txtcomment);

        this.context = context;
        this.txtcomment = txtcomment;
        this.byuser = byuser;

    }
    /**
     * Inflates a new row on every call instead of reusing the passed-in view, then fills both text
     * views at this position, adding "By - " before the author.
     */
    public View getView(int position,View view,ViewGroup parent) {
        LayoutInflater inflater=context.getLayoutInflater();
        View rowView=inflater.inflate(R.layout.row_comment, null,true);

        TextView cmttxt = rowView.findViewById(R.id.tv_txtcomment);
        TextView usertxt = rowView.findViewById(R.id.tv_byuser);

        cmttxt.setText(txtcomment[position]);
        usertxt.setText("By - "+byuser[position]);

        return rowView;

    }
}
