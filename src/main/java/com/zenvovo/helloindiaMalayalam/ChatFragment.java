package com.zenvovo.helloindiaMalayalam;

import android.support.v4.app.Fragment;

public class ChatFragment extends Fragment {

    public interface OnListFragmentInteractionListener {
    }
}
