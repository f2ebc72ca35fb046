package com.quaralia.suqian.fragments;

import com.quaralia.mobileim.frgs.IMChatFragment;

/**
 * The main screen's "消息" tab: the chat conversations.
 */
public class SQ_MessageFragment extends IMChatFragment {
}
