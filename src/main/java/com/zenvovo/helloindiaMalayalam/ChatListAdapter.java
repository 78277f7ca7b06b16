/*
 * Binds a list of conversation rows to a RecyclerView, inflating one list_item_user view per row.
 * Each row is an Object array read by position. Index 1 is shown as the nickname. Index 2 is cast
 * to int, and any value other than 1 shows the blocked overlay. The adapter keeps the passed list
 * by reference, so getItemCount reports that list's current size.
 */
package com.zenvovo.helloindiaMalayalam;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class ChatListAdapter extends RecyclerView.Adapter<ChatListAdapter.ViewHolder> {

    private final List<Object[]> mValues;
    private final ChatFragment.OnListFragmentInteractionListener mListener;

    public ChatListAdapter(List<Object[]> items, ChatFragment.OnListFragmentInteractionListener listener)
    {
        mValues = items;
        mListener = listener;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_user, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The row layout matches MessageStore.addConversation: timestamp, name, status.
        Object []obj=mValues.get(position);
        holder.text_user_list_nickname.setText(String.valueOf(obj[1]));
        // The cast unboxes an Integer, so a row whose index 2 holds another type throws here. Rows
        // made by addConversation carry 1 and keep the overlay hidden.
        if((int)obj[2]!=1)
        {
            holder.relative_layout_blocked_by_me.setVisibility(View.VISIBLE);
        }
        else
        {
            // Holders are recycled, so the overlay must be hidden explicitly. Otherwise a row
            // bound after a blocked one would keep showing it.
            holder.relative_layout_blocked_by_me.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        View relative_layout_blocked_by_me;
        ImageView image_user_list_profile;
        ImageView image_user_list_blocked;
        TextView text_user_list_nickname;
        TextView text_view_blocked;

        public ViewHolder(View view) {
            super(view);
            image_user_list_profile = view.findViewById(R.id.image_user_list_profile);
            image_user_list_blocked = view.findViewById(R.id.image_user_list_blocked);
            text_user_list_nickname = view.findViewById(R.id.text_user_list_nickname);
            text_view_blocked = view.findViewById(R.id.text_view_blocked);
            relative_layout_blocked_by_me=view.findViewById(R.id.relative_layout_blocked_by_me);
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }
}
