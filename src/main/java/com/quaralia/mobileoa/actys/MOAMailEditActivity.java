/*
 * Mail compose screen for writing new mail, replies and forwards. For a reply or forward it fills
 * the subject, the receiver or the forwarded attachments from the detail model passed in the
 * intent. Receiver and CC picks come back through checkedCallBack and are kept in per-field maps
 * keyed by user GUID. New attachments come back through onActivityResult. On send, attachments are
 * uploaded first when any exist, and refresh then starts the mail request. Both requests carry the
 * same OutboxGuid, which is created once per screen.
 */
package com.quaralia.mobileoa.actys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.app.moa.request.MailSendRequest;
import com.app.mail.task.UploadAttachRequest;
import com.quaralia.frame.R;
import com.quaralia.frame.app.ResponseHandler;
import com.quaralia.frame.core.task.BaseCallTask;
import com.quaralia.frame.core.controls.ToastUtil;
import com.quaralia.mobileoa.action.MailHelper;
import com.quaralia.mobileoa.action.OuSyncManager;
import com.quaralia.mobileoa.model.MOAEmailAttachModel;
import com.quaralia.mobileoa.model.MOAEmailDetailModel;
import com.quaralia.mobileoa.model.MOAUserModel;
import com.quaralia.mobileoa.utils.EpointEditTextView;
import com.google.gson.JsonObject;
import com.zcw.togglebutton.ToggleButton;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * Serves as the task callback for both requests, the person-chooser callback and the chip-removal
 * callback of both address fields.
 */
public class MOAMailEditActivity extends MOABaseActivity implements
		BaseCallTask.Callback2, MOAChoosePersonActivity.CheckCallBack,
		EpointEditTextView.EpointEditTextCallBack {
	@InjectView(R.id.tbNotice)
	ToggleButton tbNotice;
	/**
	 * Mirrors the toggle state and is sent as "1" or "0" in ifNotice.
	 */
	private boolean isNotice = false;
	@InjectView(R.id.etReceiver)
	EpointEditTextView etReceiver;
	@InjectView(R.id.etCC)
	EpointEditTextView etCC;
	@InjectView(R.id.etSubject)
	EditText etSubject;
	@InjectView(R.id.etContent)
	EditText etContent;
	@InjectView(R.id.tvAddAttachTips)
	TextView tvAddAttachTips;

	/**
	 * Replaced as a whole by each OK result from the attachment screen, never merged.
	 */
	private List<HashMap<String, Object>> addNewAttachList = new ArrayList<HashMap<String, Object>>();// 新添加的附件

	private static final int SendEmailTask_ID = 1;
	private static final int UploadAttachTask_ID = 2;
	/**
	 * Shared by uploadAttachTask and sendMailTask, so the uploaded attachments and the sent mail
	 * use the same outbox id.
	 */
	private String OutboxGuid = "";// 每次编辑邮件都分配新的GUID
	/**
	 * Keyed by user GUID and handed to the chooser so earlier picks show as already checked;
	 * ccObject does the same for CC.
	 */
	private HashMap<String, Object> receiverObject = new HashMap<String, Object>();
	private HashMap<String, Object> ccObject = new HashMap<String, Object>();
	private static final String ReceiverTag = "ReceiverTag";
	private static final String CCTag = "CCTag";

	/**
	 * Set only when forwarding a mail that has at least one attachment; otherwise it stays null.
	 */
	private List<MOAEmailAttachModel> attachList;// 转发的邮件附件

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.moa_emailedit_layout);
		initViews();
		// initData writes into etSubject, etReceiver and tvAddAttachTips, so it runs after the
		// layout is set.
		initData();
	}

	private void initData() {
		// 每次编辑邮件都分配新的GUID
		OutboxGuid = UUID.randomUUID().toString();

		String ViewTitle = getIntent().getStringExtra("viewtitle");
		MOAEmailDetailModel detailInfo = (MOAEmailDetailModel) getIntent().getSerializableExtra("detailInfo");

		if (detailInfo != null) {
			String Subject = detailInfo.Subject;
			// A title of "转发" and a subject of "Plan" give "转发:Plan". An empty or null subject
			// leaves the field empty and drops the prefix as well.
			etSubject.setText(TextUtils.isEmpty(Subject) ? "" : ViewTitle
					+ ":" + detailInfo.Subject);

			// Any other title, including a missing one, takes the reply branch.
			if ("转发".equals(ViewTitle)) {
				// 转发的邮件附件
				if (detailInfo.attachList != null
						&& detailInfo.attachList.size() > 0) {
					attachList = detailInfo.attachList;
					// The badge shows the number of forwarded attachments, for example "2".
					tvAddAttachTips.setText(attachList.size() + "");
					tvAddAttachTips.setVisibility(View.VISIBLE);
				}
			} else {// 回复
				ArrayList<String> receiverNames = new ArrayList<String>();
				receiverNames.add(detailInfo.FROMDISPNAME);
				ArrayList<String> receiverGuids = new ArrayList<String>();
				receiverGuids.add(detailInfo.FromUserGuid);
				ArrayList<String> dps = new ArrayList<String>();
				// The single empty entry keeps the three lists the same length as the name and
				// GUID lists.
				dps.add("");
				etReceiver.setUsers(receiverNames, receiverGuids, dps);// 回复时，需要把原邮件的发件人自动填充过去
				// 需要把原邮件的发件人填充到选人接口数据中
				HashMap<String, Object> userInfo = new OuSyncManager(
						MOAMailEditActivity.this)
						.getUserByGuid(detailInfo.FromUserGuid);
				// Seeds the chooser map so the prefilled sender shows as checked when the chooser
				// opens.
				receiverObject.put(detailInfo.FromUserGuid, userInfo);
			}
		}
	}

	private void initViews() {
		getNbBar().nbRightText.setText("发送");
		getNbBar().nbRightText.setVisibility(View.VISIBLE);

		tbNotice.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

			@Override
			public void onToggle(boolean on) {
				isNotice = on;
			}
		});

		// 收件人 和抄送 的右侧箭头不需要显示
		etReceiver.setVisible(false);
		etCC.setVisible(false);
	}

	@OnClick(R.id.btnChooseReceiver)
	public void onClickChooseReceiver() {
		// 过滤掉删除后剩下的选人结果
		MailHelper.filterByGuidList(etReceiver, receiverObject);// 有些收件人已经选过了，但仍需要重新选择，所以需要把原先选过的那些人传过去选人接口

		MailHelper.openChoosePerson(getActivity(), ReceiverTag, receiverObject,
				this);

		// 选人界面隐藏输入法
		MailHelper.hideKeyboard(getActivity(), etReceiver);
	}

	@OnClick(R.id.btnChooseCC)
	public void onClickChooseCC() {
		MailHelper.filterByGuidList(etCC, ccObject);// 有些抄送人已经选过了，但仍需要重新选择，所以需要把原先选过的那些人传过去选人接口
		MailHelper.openChoosePerson(getActivity(), CCTag, ccObject, this);
		// 选人界面隐藏输入法
		MailHelper.hideKeyboard(getActivity(), etCC);
	}

	@Override
	public void checkedCallBack(String tag, ArrayList<MOAUserModel> list,
			HashMap<String, Object> checkedObject) {
		// 记录选人界面返回的数据，并转换为 EpointEditTextView.setUsers() 需要的列表
		ArrayList<String> nameList = new ArrayList<String>();
		ArrayList<String> guidList = new ArrayList<String>();
		ArrayList<String> dpList = new ArrayList<String>();
		// The three lists are built in step, so index i in each belongs to the same user.
		for (MOAUserModel user : list) {
			guidList.add(user.UserGuid);
			nameList.add(user.DisplayName);
			dpList.add(user.OUGuid);
		}

		// A tag that matches neither field is ignored.
		if (ReceiverTag.equals(tag)) {// 收件人
			// Clearing before putAll replaces the earlier picks, so people unchecked in the
			// chooser drop out.
			receiverObject.clear();
			receiverObject.putAll(checkedObject);
			etReceiver.setUsers(nameList, guidList, dpList);
		} else if (CCTag.equals(tag)) {// 抄送
			ccObject.clear();
			ccObject.putAll(checkedObject);
			etCC.setUsers(nameList, guidList, dpList);
		}

	}

	@OnClick(R.id.detail_attach_layout)
	public void onClickAddAttach() {
		Intent intent = new Intent(getContext(), MOAAttachUploadActivity.class);
		intent.putExtra("viewtitle", "附件");

		// Passes the current new attachments so the upload screen starts from them.
		intent.putExtra("selectedAttach", (Serializable) addNewAttachList);
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 matches onClickAddAttach. A cancelled result leaves addNewAttachList
		// unchanged.
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			addNewAttachList.clear();
			addNewAttachList.addAll((List<HashMap<String, Object>>) data
					.getSerializableExtra("selectedAttach"));
			// With 2 forwarded and 1 new attachment the badge reads "3". A total of zero hides it.
			int size = (attachList == null ? 0 : attachList.size())
					+ addNewAttachList.size();
			if (size > 0) {
				tvAddAttachTips.setText(size + "");
				tvAddAttachTips.setVisibility(View.VISIBLE);
			} else {
				tvAddAttachTips.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void removeUser(EpointEditTextView etv) {
		// The chooser's map keeps only the people still in the field.
		if (etv == etReceiver) {
			MailHelper.filterByGuidList(etv, receiverObject);
			receiverObject.putAll(receiverObject);
		} else {
			MailHelper.filterByGuidList(etv, ccObject);
			ccObject.putAll(ccObject);
		}

		// Redraws the field from its own name, GUID and dp lists after the map has been updated.
		etv.setUsers(etv.getNameList(), etv.getGuidList(), etv.getDpList());

	}

	// 点击发送按钮
	@Override
	public void onNBRight() {
		// Checks run in order: receiver first, then a trimmed non-empty subject. CC is optional.
		if (etReceiver.getGuidList() == null
				|| etReceiver.getGuidList().size() == 0) {
			ToastUtil.showShort(getContext(), "请选择收件人!");
		} else if (etSubject.getText().toString().trim().isEmpty()) {
			ToastUtil.showShort(getContext(), "主题不能为空!");
		} else {
			showLoading();
			// 先识别 附件上传任务，结果为true，再执行 邮件任务
			if (addNewAttachList.size() == 0
					&& (attachList == null || attachList.size() == 0)) {
				sendMailTask();
			} else {// 先上传附件 --> 邮件任务
				uploadAttachTask();
			}
		}
	}

	private void sendMailTask() {
		MailSendRequest request = new MailSendRequest(SendEmailTask_ID, this);
		request.ifNotice = isNotice ? "1" : "0";
		String tempStr = "";

		String CochaoName = "";
		// 抄送人
		if (etCC.getGuidList() != null) {
			Iterator<String> it = etCC.getGuidList().iterator();
			while (it.hasNext()) {
				// GUIDs A and B become "A;B;", with a trailing separator. An empty or null list
				// gives "".
				tempStr += (it.next() + ";");
			}
			CochaoName = tempStr;
		}

		// 收件人
		tempStr = "";
		if (etReceiver.getGuidList() != null) {
			Iterator<String> it = etReceiver.getGuidList().iterator();
			while (it.hasNext()) {
				tempStr += (it.next() + ";");
			}
		}
		String content = etContent.getText().toString();

		MOAEmailDetailModel detailInfo = (MOAEmailDetailModel) getIntent().getSerializableExtra("detailInfo");
		if (detailInfo != null) {
			String viewTitle = getIntent().getStringExtra("viewtitle");
			// For a forward or reply the original mail is appended as HTML after the typed text:
			// sender, send time, subject, then its body.
			if ("转发".equals(viewTitle) || "回复".equals(viewTitle)) {
				content += "<br><br><hr><br>";
				content += "<b>原始邮件:</b><br><br>";
				content += "<b>发件人：</b>" + detailInfo.FROMDISPNAME + "<br><br>";
				content += "<b>发件时间：</b>" + detailInfo.SENDTIME + "<br><br>";
				content += "<b>主题：</b>" + detailInfo.Subject + "<br><br>";
				content += detailInfo.MailContent;
			}
		}

		request.mailContent = content;
		request.chaoSongUserGuidList = CochaoName;
		request.toUserGuidList = tempStr;
		request.subject = etSubject.getText().toString();
		request.outboxGuid = OutboxGuid;

		request.start();

	}

	public void uploadAttachTask() {
		// This local list shadows the field, which is why the forwarded list is reached through
		// this.attachList below.
		List<HashMap<String, Object>> attachList = new ArrayList<HashMap<String, Object>>();
		// 添加新的 附件
		attachList.addAll(addNewAttachList);
		// 添加 转发的 原先的附件
		if (this.attachList != null) {
			for (MOAEmailAttachModel attach : this.attachList) {
				HashMap<String, Object> attachObj = new HashMap<String, Object>();
				attachObj.put("name", attach.ATTACHFILENAME);
				attachObj.put("attachGuid", attach.AttachGuid);
				// Forwarded entries carry their existing attachGuid and an empty path. New entries
				// are passed on exactly as the upload screen returned them.
				attachObj.put("path", "");
				attachList.add(attachObj);
			}
		}
		UploadAttachRequest request = new UploadAttachRequest(
				UploadAttachTask_ID, this);
		request.attachList = attachList;
		request.outboxGuid = OutboxGuid;
		request.tableName = "DBMail";
		request.start();
	}

	@Override
	public void refresh(final int taskId, Object obj) {
		if (taskId == UploadAttachTask_ID) {
			// The upload task reports a Boolean. On true, loading stays visible while the send
			// request runs.
			boolean result = (Boolean) obj;
			if (result) {
				// 上传附件成功，接着上传邮件任务
				sendMailTask();
			} else {
				hideLoading();
				ToastUtil.showShort(getContext(), "附件上传失败!");
			}
		} else {
			// Any other task id is handled as the send response, a JsonObject. The success
			// callback checks the id again before finishing.
			hideLoading();
			JsonObject result = (JsonObject) obj;
			new ResponseHandler(this, result, new ResponseHandler.OnSuccessCallback() {

				@Override
				public void deal() {
					if (taskId == SendEmailTask_ID) {
						// RESULT_OK tells the launching screen that the mail was sent.
						setResult(RESULT_OK);
						ToastUtil.showShort(getContext(), "邮件发送成功!");
						finish();
					}
				}
			}, null, null, null).handleResponse();
		}
	}
}
