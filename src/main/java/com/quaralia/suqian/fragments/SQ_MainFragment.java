package com.quaralia.suqian.fragments;

import android.os.Bundle;
import android.view.View;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.actys.MOABaseFragment;

/**
 * The main screen's "首页" tab.
 */
public class SQ_MainFragment extends MOABaseFragment {
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getNbBar().setNBTitle(getString(R.string.app_name));
        getNbBar().nbBack.setVisibility(View.GONE);
    }
}
