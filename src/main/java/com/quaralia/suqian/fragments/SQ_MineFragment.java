package com.quaralia.suqian.fragments;

import com.quaralia.mobileoa.frgs.FrmContactsFragment;

/**
 * The main screen's "我的" tab: the contacts.
 */
public class SQ_MineFragment extends FrmContactsFragment {
}
