/*
 * Edits one profile value or the password. The screen is opened with a "type" extra ("mobile",
 * "office", "home", "email" or "password") and an optional "value" used to prefill the field. The
 * type sets the title and hint; "password" hides the single field and shows the three-field
 * password block. The right navigation button validates the input and hands it to PhotoAction.
 * refresh receives the task results and, on a successful task 2 or 3, returns RESULT_OK and
 * closes.
 */
package com.quaralia.mobileoa.actys;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.InjectView;

import com.quaralia.frame.R;
import com.quaralia.frame.app.ResponseHandler;
import com.quaralia.frame.core.task.BaseCallTask;
import com.quaralia.frame.core.controls.ToastUtil;
import com.quaralia.mobileoa.action.PhotoAction;
import com.google.gson.JsonObject;

public class MOAUserInfoSetActivity extends MOABaseActivity implements BaseCallTask.Callback2 {
    PhotoAction moaUserSetAction;
    String Type = "";

    @InjectView(R.id.lin_setpwd)
    LinearLayout linSetPwd;

    @InjectView(R.id.et_setuserinfo)
    EditText etSetValue;

    @InjectView(R.id.et_oldpwd)
    EditText oldpwd;
    @InjectView(R.id.et_newpwd1)
    EditText newpwd1;
    @InjectView(R.id.et_newpwd2)
    EditText newpwd2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.moa_setuserinfo_layout);
        moaUserSetAction = new PhotoAction(this);
        // The caller must pass "type". Without it Type is null, and the equals calls below throw.
        Type = getIntent().getStringExtra("type");
        String Value = "";
        // The hasExtra check keeps Value as "" when no prefill is given.
        if (getIntent().hasExtra("value")) {
            Value = getIntent().getStringExtra("value");
        }
        if (!Value.equals("")) {
            etSetValue.setText(Value);
        }
        if (Type.equals("mobile")) {
            getNbBar().setNBTitle("修改手机号码");
            etSetValue.setHint("请输入手机号码");
        } else if (Type.equals("office")) {
            getNbBar().setNBTitle("办公室号码修改");
            etSetValue.setHint("请输入办公室号码");
        } else if (Type.equals("home")) {
            getNbBar().setNBTitle("家庭号码修改");
            etSetValue.setHint("请输入家庭号码");
        } else if (Type.equals("email")) {
            getNbBar().setNBTitle("邮箱修改");
            etSetValue.setHint("请输入邮箱");
            // Only email switches the field to plain text input. The other types keep the input
            // type set in the layout.
            etSetValue.setInputType(InputType.TYPE_CLASS_TEXT);
        } else if (Type.equals("password")) {
            linSetPwd.setVisibility(View.VISIBLE);
            etSetValue.setVisibility(View.GONE);
            getNbBar().setNBTitle("密码修改");
        }
        getNbBar().nbRightText.setText("保存");
        getNbBar().nbRightText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onNBRight() {
        super.onNBRight();
        // Only "mobile" rejects an empty value. Office, home and email are submitted even when
        // blank.
        if (Type.equals("password")) {
            CommitPassword();
        } else if (Type.equals("mobile")) {
            if (etSetValue.getText().toString().equals("")) {
                ToastUtil.showShort(getActivity(), "手机号码不能为空!");
            } else {
                CommitUserInfo();
            }
        } else {
            CommitUserInfo();
        }

    }

    public void CommitUserInfo() {
        moaUserSetAction.submitUpdate(Type, etSetValue.getText().toString());
    }

    /**
     * Checks run in order and stop at the first failure, showing one toast: old password filled,
     * new password filled, confirmation filled, new equals confirmation, new differs from old.
     * changePassword then receives the new password first and the old one second.
     */
    public void CommitPassword() {

        if (oldpwd.getText().toString().equals("")) {
            ToastUtil.showShort(getActivity(), "旧密码不能为空!");
        } else if (newpwd1.getText().toString().equals("")) {
            ToastUtil.showShort(getActivity(), "新密码不能为空!");
        } else if (newpwd2.getText().toString().equals("")) {
            ToastUtil.showShort(getActivity(), "确认新密码不能为空!");
        } else if (!newpwd1.getText().toString().equals(newpwd2.getText().toString())) {
            ToastUtil.showShort(getActivity(), "两次密码不同!请重新输入!");
        } else if (newpwd1.getText().toString().equals(oldpwd.getText().toString())) {
            ToastUtil.showShort(getActivity(), "新密码不能与旧密码相同");
        } else {
            moaUserSetAction.changePassword(newpwd1.getText().toString(), oldpwd.getText().toString());
        }


    }

    @Override
    public void refresh(int taskId, Object obj) {
        // Only task IDs 2 and 3 are handled; every other result is ignored.
        if (taskId == 2 || taskId == 3) {
            new ResponseHandler(this, (JsonObject) obj, new ResponseHandler.OnSuccessCallback() {
                @Override
                public void deal() {
                    ToastUtil.showShort(getActivity(), "修改完成");
                    // The result intent carries no extras. MOAUserInfoShowActivity only checks for
                    // RESULT_OK under request code 5.
                    setResult(RESULT_OK, new Intent(getActivity(), MOAUserInfoShowActivity.class));
                    finish();
                }
            }, null, null, null).handleResponse();
        }

    }

}
