package com.quaralia.suqian.fragments;

import android.os.Bundle;
import android.view.View;

import com.quaralia.mobileoa.actys.MOABaseFragment;

/**
 * The main screen's "我的" tab.
 */
public class SQ_MineFragment extends MOABaseFragment {
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getNbBar().setNBTitle("我的");
        getNbBar().nbBack.setVisibility(View.GONE);
    }
}
