/*
 * Shows one contact's profile and lets the user call, email, write an OA mail or start a chat with
 * them. The contact comes either as a serialized "userMap" extra or, when that is absent, is
 * looked up by the "userguid" extra through OuSyncManager. initData fills the views from that map
 * and closes the screen when it is null or empty. onClick picks its action by comparing the
 * clicked view with each injected view. The call buttons dial whatever digits the text fields
 * display.
 */
package com.quaralia.mobileoa.actys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.InjectView;

import com.quaralia.frame.R;
import com.quaralia.frame.app.ServiceHelper;
import com.quaralia.frame.text.XmlUtils;
import com.quaralia.frame.file.TelephonyUtils;
import com.quaralia.frame.utils.ui.MessageUtil;
import com.quaralia.frame.core.controls.ToastUtil;
import com.quaralia.mobileoa.action.AvatarAction;
import com.quaralia.mobileoa.action.OuSyncManager;
import com.quaralia.mobileoa.model.MOAEmailDetailModel;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.quaralia.mobileim.action.ChatUtils;
import com.quaralia.easeim.EaseChatUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

public class MOAContactsDetailActivity extends MOABaseActivity implements View.OnClickListener {

	// 标题顶部
	@InjectView(R.id.moa_contact_detail_header_backbtn)
	ImageButton backBtn;

	// 收藏
	@InjectView(R.id.moa_contact_detail_header_collection)
	LinearLayout collectionView;
	// 微xx
	@InjectView(R.id.moa_contact_detail_header_micro_message)
	LinearLayout microMessageView;
	// oa邮箱
	@InjectView(R.id.moa_contact_detail_header_oa_mail)
	LinearLayout oaMailView;

	// 头像
	@InjectView(R.id.moa_contact_detail_header_headImageView)
	RoundedImageView headIv;

	// 姓名
	@InjectView(R.id.moa_contact_detail_header_name)
	TextView nameTv;
	// 性别
	@InjectView(R.id.moa_contact_detail_sex)
	TextView sexTv;
	// 部门
	@InjectView(R.id.moa_contact_detail_deptname)
	TextView deptTv;
	// 职务
	@InjectView(R.id.moa_contact_detail_title)
	TextView titleTv;

	// 移动电话
	@InjectView(R.id.moa_contact_detail_moible)
	TextView mobileTv;
	// 移动电话拨打Button
	@InjectView(R.id.moa_contact_detail_moible_call)
	RelativeLayout mobileCallBtn;

	// 公司短号
	@InjectView(R.id.moa_contact_detail_office_shortNo)
	TextView officeShortNoTv;

	// 公司短号拨打Button
	@InjectView(R.id.moa_contact_detail_work_call)
	RelativeLayout officeCallBtn;

	// 住宅电话
	@InjectView(R.id.moa_contact_detail_home_phone)
	TextView homePhoneTv;

	// 住宅电话拨打Button
	@InjectView(R.id.moa_contact_detail_homephone_call)
	RelativeLayout homePhoneCallBtn;

	// 公司邮箱 直接采用系统发邮箱代替掉
	@InjectView(R.id.moa_contact_detail_mail)
	TextView mailTv;

	// 公司邮箱发送Button
	@InjectView(R.id.moa_contact_detail_mail_call)
	RelativeLayout mailBtn;

	// 用户HashMap信息
	HashMap<String, Object> userMap;

	// 联系人管理类
	OuSyncManager contactAction;

	ImageLoader imageLoader;

	/**
	 * A null or empty number is ignored, so the button does nothing for a contact without that
	 * phone.
	 */
	private void callPhoneNo(String phoneNo) {
		if (phoneNo == null || "".equals(phoneNo))
			return;
		TelephonyUtils.callNumber(this, phoneNo);
	}

	/**
	 * Opens a chooser of apps that handle ACTION_SEND, with the address as the only recipient; a
	 * null or empty address does nothing.
	 */
	private void sendSysEmail(String returnAddress) {
		if (returnAddress == null || "".equals(returnAddress))
			return;
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("plain/text");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { returnAddress });
		startActivity(Intent.createChooser(emailIntent, "请选择邮件发送软件"));
	}

	void initData() {
		// Both the extra and the lookup can come back empty; without a map nothing can be shown,
		// so the screen closes after a toast.
		if (userMap == null || userMap.isEmpty()) {
			ToastUtil.showShort(getActivity(), "信息获取失败,请同步数据");
			finish();
			return;
		}
		// Every field is read with toString, so each key used here must be present and non-null in
		// the map.
		String userGuid = userMap.get("UserGuid").toString();
		String headUrl = AvatarAction.getHeadUrl(userGuid);
		imageLoader.displayImage(headUrl, headIv,
				ServiceHelper.createDisplayOptions(R.drawable.img_man_head_bg, R.drawable.img_man_head_bg, false, true));

		nameTv.setText(userMap.get("DisplayName").toString());
		// OUGuid is turned into a department name through the contact manager.
		deptTv.setText(contactAction.getOuName(userMap.get("OUGuid").toString()));
		titleTv.setText(userMap.get("Title").toString());
		sexTv.setText(userMap.get("Sex").toString());
		// Phone fields keep only their digits, and the call buttons later dial exactly this
		// displayed text.
		mobileTv.setText(XmlUtils.extractDigits(userMap.get("Mobile").toString()));
		officeShortNoTv.setText(XmlUtils.extractDigits(userMap.get("TelephoneOffice").toString()));
		homePhoneTv.setText(XmlUtils.extractDigits(userMap.get("TelephoneHome").toString()));
		mailTv.setText(userMap.get("Email").toString());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title feature and fullscreen flags are set before super.onCreate because
		// requestWindowFeature must run before any content is added.
		imageLoader = ImageLoader.getInstance();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setLayout(R.layout.moa_contact_detail);
		getNbBar().hide();
		contactAction = new OuSyncManager(this);

		// The extra is cast unchecked to the map type; the guid lookup below runs only when it is
		// absent.
		userMap = (HashMap<String, Object>) this.getIntent().getSerializableExtra("userMap");
		if (userMap == null) {
			String userGuid = this.getIntent().getStringExtra("userguid");
			userMap = contactAction.getUserByGuid(userGuid);
		}
		backBtn.setOnClickListener(this);
		collectionView.setOnClickListener(this);
		microMessageView.setOnClickListener(this);
		// A value of 0 turns chat off and hides its entry; values 1 and 2 choose the chat utility
		// in onClick.
		if (MOABaseInfo.isWxxEnable() == 0)
			microMessageView.setVisibility(View.GONE);
		oaMailView.setOnClickListener(this);
		mobileCallBtn.setOnClickListener(this);
		officeCallBtn.setOnClickListener(this);
		homePhoneCallBtn.setOnClickListener(this);
		mailBtn.setOnClickListener(this);
		// The collect entry is always hidden here, even though it has a click listener.
		collectionView.setVisibility(View.GONE);
		initData();
	}

	@Override
	public void onClick(View v) {
		if (v == backBtn) {
			finish();
		} else if (v == collectionView) {
			// 收藏
			MessageUtil.showMessage(this, "收藏");

		} else if (v == oaMailView) {
			// OA邮箱
			MOAEmailDetailModel item = new MOAEmailDetailModel();
			// Prefills the mail editor's detail model with this contact's display name and guid.
			item.FROMDISPNAME = userMap.get("DisplayName").toString();
			item.FromUserGuid = userMap.get("UserGuid").toString();
			Intent intent = new Intent(getContext(), MOAMailEditActivity.class);
			intent.putExtra("viewtitle", "写邮件");
			intent.putExtra("detailInfo", item);
			startActivity(intent);
		} else if (v == mobileCallBtn) {
			// 移动电话拨号
			callPhoneNo(mobileTv.getText().toString());
		} else if (v == officeCallBtn) {
			// 办公电话拨号
			callPhoneNo(officeShortNoTv.getText().toString());
		} else if (v == homePhoneCallBtn) {
			// 家庭电话拨号
			callPhoneNo(homePhoneTv.getText().toString());
		} else if (v == mailBtn) {
			// 发送邮件
			sendSysEmail(userMap.get("Email").toString());

		} else if (v == microMessageView) {
			// 微xx 启动聊天

			if (MOABaseInfo.isWxxEnable() > 0) {
				// Chatting with yourself is refused by comparing the signed-in user's guid with
				// the contact's.
				if (!MOABaseInfo.getUserGuid().equals(userMap.get("UserGuid").toString())) {
					// Value 1 opens the chat through ChatUtils with the whole map, and 2 through
					// EaseChatUtils keyed by LoginID; other positive values do nothing.
					if (MOABaseInfo.isWxxEnable() == 1) {
						ChatUtils.openChatWithSender(getActivity(), getIntent(), userMap);
					} else if (MOABaseInfo.isWxxEnable() == 2) {
						EaseChatUtils.openChat(getActivity(), getIntent(), userMap.get("LoginID").toString());
					}
				} else {
					ToastUtil.showShort(getActivity(), "您无法与自己聊天");
				}
			} else {
				ToastUtil.showShort(getActivity(), "功能未开放");
			}
		}
	}
}
