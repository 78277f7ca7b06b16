/*
 * Shows the stored conversations in a RecyclerView built in code. It loads a MessageStore from the
 * fragment's context, then hands ChatListAdapter the conversation list and the activity as
 * listener, or null when the activity doesn't implement the interface.
 */
package com.zenvovo.helloindiaMalayalam;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.MessageStore;

/**
 * Lists the conversations MessageStore keeps; ChatListAdapter binds them.
 */
public class ChatFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MessageStore store = new MessageStore(getContext());
        store.load();
        // The list is read only after load, so the rows show what an earlier save wrote.
        RecyclerView recyclerView = new RecyclerView(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new ChatListAdapter(store.getConversationList(),
                getActivity() instanceof OnListFragmentInteractionListener ? (OnListFragmentInteractionListener) getActivity() : null));
        return recyclerView;
    }

    public interface OnListFragmentInteractionListener {
    }
}
