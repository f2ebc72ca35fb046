/*
 * Shows the personal settings screen: contact numbers, email, avatar and device ID. onCreate wires
 * each row to onClick, shows the loader and calls requestCamera. refresh then fills the rows from
 * the "UserArea" object of task 1 and displays the avatar. Contact and password rows open
 * MOAUserInfoSetActivity under request code 5, and a successful edit triggers the same reload. The
 * avatar row offers camera or album. Image paths returned under codes 0 and 1 go to cropImage, and
 * results under code 11 go to handleImageResult. Task 4 reports a changed avatar.
 */
package com.quaralia.mobileoa.actys;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.InjectView;

import com.actionsheet.widget.ActionSheetDialog;
import com.quaralia.frame.R;
import com.quaralia.frame.app.ResponseHandler;
import com.quaralia.frame.app.ServiceHelper;
import com.quaralia.frame.core.task.BaseCallTask;
import com.quaralia.frame.base.util.AppUtils;
import com.quaralia.frame.base.util.PhotoSelector;
import com.quaralia.frame.core.controls.ToastUtil;
import com.quaralia.frame.core.controls.ToastUtil;
import com.quaralia.mobileoa.action.AvatarAction;
import com.quaralia.mobileoa.action.MediaPickerHelper;
import com.quaralia.mobileoa.action.PhotoAction;
import com.google.gson.JsonObject;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MOAUserInfoShowActivity extends MOABaseActivity
        implements View.OnClickListener, BaseCallTask.Callback2, ActionSheetDialog.OnItemClickListener {

    @InjectView(R.id.userset_headImageView)
    RoundedImageView headimg;// 头像

    @InjectView(R.id.lin_userset_mobile)
    LinearLayout linMobile;// 手机号码

    @InjectView(R.id.lin_userset_home)
    LinearLayout linHome;// 家庭号码

    @InjectView(R.id.lin_userset_email)
    LinearLayout linEmail;// 电子邮件

    @InjectView(R.id.lin_userset_office)
    LinearLayout linOffice;// 办公号码

    @InjectView(R.id.lin_userset_password)
    LinearLayout linPassword;// 修改密码

    @InjectView(R.id.tv_userset_email)
    TextView tvEmail;

    @InjectView(R.id.tv_userset_home)
    TextView tvHome;

    @InjectView(R.id.tv_userset_mobile)
    TextView tvMobile;

    @InjectView(R.id.tv_userset_office)
    TextView tvOffice;

    @InjectView(R.id.lin_userset_deviceid)
    LinearLayout linDeviceId;

    @InjectView(R.id.lin_userset_headimg)
    LinearLayout linheadimg;

    @InjectView(R.id.tv_userset_deviceid)
    TextView tvDeviceId;

    ImageLoader imageLoader;

    PhotoAction moaUserSetAction;
    PhotoSelector photoSelector;

    String HeadImgUrl = "";

    /**
     * Request code 5 is the branch in onActivityResult that reloads the profile.
     */
    private void startSetActivity(String type, String value) {
        Intent intent = new Intent(getActivity(), MOAUserInfoSetActivity.class);
        intent.putExtra("type", type);

        intent.putExtra("value", value);
        startActivityForResult(intent, 5);
    }

    /**
     * Reads the URL from AvatarAction, not from HeadImgUrl. A null or blank URL leaves the current
     * image as it is. The default head drawable is passed for both image arguments.
     */
    public void displayPhoto() {
        String photoUrl = AvatarAction.getAvatarUrl();
        // 顶部图片加载
        if (photoUrl != null && !"".equals(photoUrl.trim())) {
            (imageLoader).displayImage(photoUrl, headimg,
                    ServiceHelper.createDisplayOptions(R.drawable.img_man_head_bg, R.drawable.img_man_head_bg,
                            false, true));

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String imagePath = null;
        // Code 0 is the camera request made in onItemClick. The path comes from the same
        // PhotoSelector that started the capture.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                imagePath = photoSelector.getPhotoPath();
            } else
                return;
        } else if (requestCode == 1) {
            // Code 1 resolves the returned content URI to a file path through its "_data" column.
            // A null cursor, or an empty one, stops without cropping.
            if (resultCode == RESULT_OK) {
                // 查询相册中所选图片的路径
                Cursor cursor = managedQuery(data.getData(), new String[]{"_data"}, null, null, null);
                if (cursor == null) {
                    return;
                }
                int columnIndex = cursor.getColumnIndexOrThrow("_data");
                if (cursor.getCount() <= 0 || !cursor.moveToFirst()) {
                    return;
                }
                imagePath = cursor.getString(columnIndex);
            } else {
                return;
            }

        } else if (requestCode == 11) {
            // Code 11 passes its result data straight to handleImageResult and returns before
            // cropImage.
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    moaUserSetAction.handleImageResult(data);
                }
            }
            return;
        } else if (requestCode == 5) {
            // After a successful edit, the profile is requested again so the rows show the saved
            // values. The loader is hidden in refresh.
            if (resultCode == RESULT_OK) {
                showLoading();
                // 重新获取头像
                moaUserSetAction.requestCamera();
            }
            return;
        } else {
            return;
        }
        // Only codes 0 and 1 that produced a path reach this line.
        moaUserSetAction.cropImage(imagePath);
    }

    @Override
    public void onClick(View v) {
        // The four contact rows pass their type and the text currently shown. The password row
        // passes an empty value. The avatar and device-ID rows act on the spot, and any other view
        // is ignored.
        String Value = "";
        String Type = "";
        if (v == linEmail) {
            Value = tvEmail.getText().toString();
            Type = "email";
        } else if (v == linheadimg) {
            String[] items = new String[]{"拍照", "相片选取"};
            ActionSheetDialog dialog = new ActionSheetDialog(this);
            dialog.setCancelButtonTitle("取消");

            dialog.addItems(items);

            // Choices arrive in onItemClick by position, in the order of items: 0 is the camera, 1
            // is the album.
            dialog.setItemClickListener(this);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            return;
        } else if (v == linHome) {
            Value = tvHome.getText().toString();
            Type = "home";
        } else if (v == linMobile) {
            Value = tvMobile.getText().toString();
            Type = "mobile";
        } else if (v == linOffice) {
            Value = tvOffice.getText().toString();
            Type = "office";
        } else if (v == linPassword) {
            startSetActivity("password", "");
            return;
        } else if (v == linDeviceId) {
            // Copies the displayed device ID to the clipboard as plain text.
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("text", tvDeviceId.getText().toString());
            clipboard.setPrimaryClip(clip);
            ToastUtil.showShort(this, "复制成功");
            return;
        } else {
            return;
        }

        startSetActivity(Type, Value);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置ActionSheet主题
        getActivity().setTheme(R.style.ActionSheetStyleIOS7);
        imageLoader = ImageLoader.getInstance();
        setLayout(R.layout.moa_userset_layout);
        getNbBar().setNBTitle("个人设置");

        moaUserSetAction = new PhotoAction(this);
        photoSelector = new PhotoSelector();

        linEmail.setOnClickListener(this);
        linheadimg.setOnClickListener(this);
        linHome.setOnClickListener(this);
        linMobile.setOnClickListener(this);
        linOffice.setOnClickListener(this);
        linPassword.setOnClickListener(this);
        linDeviceId.setOnClickListener(this);

        // Paired with the hideLoading at the start of refresh.
        showLoading();
        // 获取头像
        moaUserSetAction.requestCamera();

        tvDeviceId.setText(AppUtils.getDeviceId(getApplication()));
    }

    @Override
    public void onItemClick(int position) {
        if (position == 0) {
            // Uses request code 0, which matches the camera branch of onActivityResult.
            photoSelector.takePhoto(getActivity(), 0);

        } else if (position == 1) {
            MediaPickerHelper.pickFromAlbum(getActivity());
        }

    }

    @Override
    public void refresh(final int taskId, final Object obj) {
        // Every task result hides the loader first, whatever its ID.
        hideLoading();
        new ResponseHandler(this, (JsonObject) obj, new ResponseHandler.OnSuccessCallback() {
            @Override
            public void deal() {

                if (taskId == 1) {
                    JsonObject json = (JsonObject) obj;
                    // Assumes "UserArea" and all five fields are present and non-null. A missing
                    // key or a JSON null makes these calls throw.
                    JsonObject UserAreaJson = json.get("UserArea").getAsJsonObject();
                    String Mobile = UserAreaJson.get("Mobile").getAsString();
                    String Email = UserAreaJson.get("Email").getAsString();
                    String TelephoneHome = UserAreaJson.get("TelephoneHome").getAsString();
                    String TelephoneOffice = UserAreaJson.get("TelephoneOffice").getAsString();
                    HeadImgUrl = UserAreaJson.get("PhotoUrl").getAsString();
                    tvEmail.setText(Email);
                    tvHome.setText(TelephoneHome);
                    tvMobile.setText(Mobile);
                    tvOffice.setText(TelephoneOffice);
                    // An empty photo URL shows the default head drawable and skips displayPhoto.
                    if (HeadImgUrl.equals("")) {
                        headimg.setImageResource(R.drawable.img_man_head_bg);
                        return;
                    }
                } else if (taskId == 4) {
                    ToastUtil.showShort(getActivity(), "头像修改成功!");
                } else {
                    // Task IDs other than 1 and 4 do nothing.
                    return;
                }
                // 显示头像
                displayPhoto();
            }
        }, null, null, null).handleResponse();
    }

}
