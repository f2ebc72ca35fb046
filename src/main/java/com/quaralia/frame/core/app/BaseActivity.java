package com.quaralia.frame.core.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.frame.app.startup.StartupHelper;
import com.quaralia.frame.core.controls.NavigationBarListener;
import com.quaralia.frame.utils.resource.ResourceUtils;
import com.quaralia.frame.core.controls.LoadingDialog;

import butterknife.ButterKnife;

/**
 * Base screen: the navigation bar above a content area that setLayout fills (and injects the
 * views into), a loading dialog, and a status view that replaces the content with an icon and
 * a text.
 */
public class BaseActivity extends Activity implements NavigationBarListener {
    public Context context;
    private BaseNavigationBar nbBar;
    private ViewGroup content;
    private View statusView;
    private LoadingDialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        super.setContentView(R.layout.frm_base);
        content = (ViewGroup) findViewById(R.id.baseContent);
        statusView = findViewById(R.id.baseStatus);
        nbBar = new BaseNavigationBar(findViewById(R.id.baseNavBar), this);
        initNB();
    }

    /** Sets up the navigation bar in the theme's colour; screens with their own bar override it. */
    public void initNB() {
        nbBar.setNBBackground(ResourceUtils.getDrawableId(StartupHelper.getInstance().theme));
    }

    public void setLayout(int layoutId) {
        content.removeAllViews();
        LayoutInflater.from(this).inflate(layoutId, content, true);
        ButterKnife.inject(this);
    }

    public View getRootView() {
        return findViewById(R.id.baseRoot);
    }

    public BaseNavigationBar getNbBar() {
        return nbBar;
    }

    public Activity getActivity() {
        return this;
    }

    public Context getContext() {
        return this;
    }

    public void showLoading() {
        if (loading == null) {
            loading = new LoadingDialog(this);
        }
        if (!isFinishing()) {
            loading.show();
        }
    }

    public void hideLoading() {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
    }

    public void showProgress() {
        showLoading();
    }

    public void hideProgress() {
        hideLoading();
    }

    /** Shows the status view (title over message) in place of the content. */
    public void showStatus(String title, String message) {
        ((TextView) findViewById(R.id.baseStatusText)).setText(title + "\n" + message);
        ((ImageView) findViewById(R.id.baseStatusIcon)).setImageDrawable(null);
        statusView.setVisibility(View.VISIBLE);
    }

    public void showStatus(int iconId, String message) {
        ((TextView) findViewById(R.id.baseStatusText)).setText(message);
        ((ImageView) findViewById(R.id.baseStatusIcon)).setImageResource(iconId);
        statusView.setVisibility(View.VISIBLE);
    }

    /** The status view for a request that reached no server. */
    public void showNetStatus() {
        showStatus(StartupHelper.getErrorTitle(), StartupHelper.getErrorMessage());
    }

    public void hideStatus() {
        statusView.setVisibility(View.GONE);
    }

    @Override
    public void onNBBack() {
        finish();
    }

    @Override
    public void onNBRight() {
    }

    @Override
    protected void onDestroy() {
        hideLoading();
        super.onDestroy();
    }
}
