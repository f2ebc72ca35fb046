/*
 * Fills a text field with the current platform URL, which is the stored value or else the
 * settings.properties default. The bar's right button stores the trimmed text under PlatformURL
 * and closes the screen.
 */
package com.quaralia.suqian.activity;

import android.os.Bundle;
import android.widget.EditText;

import com.quaralia.frame.R;
import com.quaralia.frame.core.config.store.ConfigManager;
import com.quaralia.mobileoa.actys.MOABaseActivity;
import com.quaralia.mobileoa.utils.MOABaseInfo;

/**
 * Sets the platform's address; "保存" on the bar keeps it in the settings store.
 */
public class SQ_SetPlatformActivity extends MOABaseActivity {
    private EditText etPlatform;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.sq_setplatform);
        getNbBar().setNBTitle("平台地址");
        getNbBar().nbRightText.setText("保存");
        getNbBar().nbRightText.setVisibility(android.view.View.VISIBLE);
        etPlatform = (EditText) findViewById(R.id.etPlatform);
        etPlatform.setText(MOABaseInfo.getPlatformURL());
    }

    @Override
    public void onNBRight() {
        // An empty value saved here makes getPlatformURL fall back to the settings.properties
        // default, since getSetting skips empty stored values.
        ConfigManager.setConfigValue("PlatformURL", etPlatform.getText().toString().trim());
        finish();
    }
}
