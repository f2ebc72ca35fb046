package com.quaralia.webloader;

import android.os.Bundle;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.actys.MOABaseActivity;
import com.quaralia.webloader.model.EJSModel;
import com.quaralia.webloader.view.EJSFragment;

/**
 * The web page screen that the app opens with PAGE_URL (and PAGE_TITLE or viewtitle): the page
 * fragment with its own navigation bar and the bridge to Java.
 */
public class BaseWebLoader extends MOABaseActivity {
    public EJSFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getNbBar().hide();
        setLayout(R.layout.frm_webloader_host);
        // a caller may describe the whole page ("model"); PAGE_URL and the title override its own
        EJSModel model = getIntent().hasExtra("model") ? (EJSModel) getIntent().getSerializableExtra("model") : new EJSModel();
        if (getIntent().hasExtra("PAGE_URL")) {
            model.pageUrl = getIntent().getStringExtra("PAGE_URL");
        }
        String title = getIntent().hasExtra("PAGE_TITLE") ? getIntent().getStringExtra("PAGE_TITLE")
                : getIntent().getStringExtra("viewtitle");
        if (title != null) {
            model.pageTitle = title;
        }
        fragment = new EJSFragment();
        fragment.model = model;
        getFragmentManager().beginTransaction().replace(R.id.webLoaderContent, fragment).commit();
    }
}
