package com.quaralia.mobileoa.actys;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.frame.app.startup.StartupHelper;
import com.quaralia.frame.core.controls.IconPopup;
import com.quaralia.frame.core.controls.NavigationBarListener;
import com.quaralia.frame.core.app.BaseActivity;
import com.quaralia.frame.core.app.BaseNavigationBar;
import com.quaralia.frame.utils.resource.ResourceUtils;

import butterknife.ButterKnife;

/**
 * Base of the office fragments: its own navigation bar over a content area that setLayout fills;
 * loading goes to the hosting screen.
 */
public class MOABaseFragment extends Fragment implements NavigationBarListener {
    private View rootView;
    private BaseNavigationBar nbBar;
    /** The nav-bar right button's popup, made on first use. */
    protected IconPopup popupWindow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frm_base, container, false);
        nbBar = new BaseNavigationBar(rootView.findViewById(R.id.baseNavBar), this);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The theme is applied on each resume, so a theme chosen elsewhere shows on return.
        nbBar.setNBBackground(ResourceUtils.getDrawableId(StartupHelper.getInstance().theme));
    }

    public void setLayout(int layoutId) {
        ViewGroup content = (ViewGroup) rootView.findViewById(R.id.baseContent);
        content.removeAllViews();
        LayoutInflater.from(getActivity()).inflate(layoutId, content, true);
        ButterKnife.inject(this, rootView);
    }

    public View findViewById(int id) {
        return rootView.findViewById(id);
    }

    public View getRootView() {
        return rootView;
    }

    public BaseNavigationBar getNbBar() {
        return nbBar;
    }

    public void showLoading() {
        Activity a = getActivity();
        if (a instanceof BaseActivity) {
            ((BaseActivity) a).showLoading();
        }
    }

    public void hideLoading() {
        Activity a = getActivity();
        if (a instanceof BaseActivity) {
            ((BaseActivity) a).hideLoading();
        }
    }

    /** Called when the fragment's tab is shown. */
    public void onVisible() {
    }

    /** The status view (icon over text) in place of the content; a tap on the icon may retry. */
    public void showStatus(int iconId, String message) {
        ((ImageView) rootView.findViewById(R.id.baseStatusIcon)).setImageResource(iconId);
        ((TextView) rootView.findViewById(R.id.baseStatusText)).setText(message);
        rootView.findViewById(R.id.baseStatus).setVisibility(View.VISIBLE);
    }

    /** The status view for a request or page that reached no server. */
    public void showNetStatus() {
        showStatus(StartupHelper.getTimeoutImage(), StartupHelper.getTimeoutText());
    }

    /** The content area that setLayout fills. */
    public View getBaseContent() {
        return rootView.findViewById(R.id.baseContent);
    }

    public void hideStatus() {
        rootView.findViewById(R.id.baseStatus).setVisibility(View.GONE);
    }

    public StatusItem getStatusItem() {
        return new StatusItem();
    }

    /** The status view's parts. */
    public class StatusItem {
        public ImageView getIvStatus() {
            return (ImageView) rootView.findViewById(R.id.baseStatusIcon);
        }
    }

    public void showProgress() {
        showLoading();
    }

    public void hideProgress() {
        hideLoading();
    }

    @Override
    public void onNBBack() {
        getActivity().finish();
    }

    @Override
    public void onNBRight() {
    }
}
