/*
 * Turns a gesture lock on or off through a switch. Switching on launches LockPatternActivity to
 * create a pattern (request 1001); switching off asks the user to match the stored pattern
 * (request 1002). onActivityResult saves or clears the pattern in GesturePasswordStore, and on
 * failure or cancel resets the switch to whether a pattern is stored.
 */
package com.quaralia.mobileoa.actys;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

import butterknife.InjectView;

import com.quaralia.frame.R;
import com.quaralia.frame.app.GesturePasswordStore;
import com.quaralia.frame.utils.ui.MessageUtil;

import haibison.android.lockpattern.LockPatternActivity;

public class MOASecuritySettingActivity extends MOABaseActivity implements CompoundButton.OnCheckedChangeListener {

    @InjectView(R.id.swLockPattern)
    Switch swLockPattern;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The outer switch is on the result code; only RESULT_OK looks at which request finished.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case 1001: {
                        final char[] pattern = data.getCharArrayExtra(LockPatternActivity.EXTRA_PATTERN);
                        GesturePasswordStore.saveLockPattern(pattern);

                        break;
                    }
                    case 1002: {
                        MessageUtil.showMessage(getContext(), "验证成功");
                        // Turning the switch off triggers onCheckedChanged, which returns early
                        // while the stored pattern still exists and does not start a new check.
                        swLockPattern.setChecked(false);
                        GesturePasswordStore.clearLockPattern();
                    }
                    break;
                }
                break;
            case LockPatternActivity.RESULT_FAILED:
                swLockPattern.setChecked(GesturePasswordStore.hasLockPattern());
                MessageUtil.showMessage(getContext(), "手势密码验证失败");
                break;
            case RESULT_CANCELED:
            default:
                // Resets the switch to the stored state; the guard in onCheckedChanged keeps this
                // from launching another request.
                swLockPattern.setChecked(GesturePasswordStore.hasLockPattern());
                break;

        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {


        // Returning when the switch already matches the store stops programmatic setChecked calls,
        // here and in onCreate, from starting a new request.
        boolean hasPassword = GesturePasswordStore.hasLockPattern();

        Intent intent = null;
        int requestCode = 0;

        if (isChecked) {
            if (hasPassword)
                return;
            intent = LockPatternActivity.newIntentToCreatePattern(getActivity());
            requestCode = 1001;
        } else {
            if (!hasPassword)
                return;
            intent = LockPatternActivity.newIntentToComparePattern(getContext(),
                    GesturePasswordStore.loadLockPattern().toCharArray());
            requestCode = 1002;
        }

        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setLayout(R.layout.moa_securitysetting);

        getNbBar().setNBTitle("安全设置");

        swLockPattern.setOnCheckedChangeListener(this);

        // Runs after the listener is set, but the guard in onCheckedChanged makes it only restore
        // the switch.
        swLockPattern.setChecked(GesturePasswordStore.hasLockPattern());

    }

}
