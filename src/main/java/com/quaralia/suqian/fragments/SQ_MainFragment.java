package com.quaralia.suqian.fragments;

import com.quaralia.mobileoa.frgs.FrmMainAppFragment;

/**
 * The main screen's "首页" tab: the home app grid.
 */
public class SQ_MainFragment extends FrmMainAppFragment {
}
