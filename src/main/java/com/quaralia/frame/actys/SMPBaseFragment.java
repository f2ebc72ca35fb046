package com.quaralia.frame.actys;

import android.view.View;
import android.view.ViewGroup;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.actys.MOABaseFragment;

/**
 * Base of the library's sample screens: the office fragment, whose content may also be a view
 * built in code.
 */
public class SMPBaseFragment extends MOABaseFragment {

    public void setLayout(View view) {
        ViewGroup content = (ViewGroup) getRootView().findViewById(R.id.baseContent);
        content.removeAllViews();
        content.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
