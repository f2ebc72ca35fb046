/*
 * Shows one mail with its header, attachments and feedback thread, and lets the user collect it,
 * reply, forward, give feedback, add receivers or turn it into a task mail and end that task.
 * initData starts the network chain: unless boxType is "100001", the collect state is fetched
 * first, and every outcome of that reply requests the detail. A loaded detail fills the header and
 * requests the feedback list, and that reply renders mail body plus feedback into the WebView. All
 * requests report back through refresh, keyed by the task id they were built with, and menu
 * actions or child-screen results re-enter this chain. The collect state lives only in ivCollect's
 * tag, as a drawable id.
 */
package com.quaralia.mobileoa.actys;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.actionsheet.widget.ActionSheetDialog;
import com.app.moa.request.DeleteCollectTask;
import com.app.moa.request.GetHasCollectTask;
import com.app.moa.request.MailAddReceiverRequest;
import com.app.moa.request.MailDetailRequest;
import com.app.moa.request.MailFeedBackListRequest;
import com.app.moa.request.MailTaskConvertRequest;
import com.quaralia.frame.R;
import com.quaralia.frame.app.ResponseHandler;
import com.quaralia.frame.common.util.DialogUtil;
import com.quaralia.frame.core.task.BaseCallTask;
import com.quaralia.frame.core.controls.ToastUtil;
import com.quaralia.mobileoa.action.AvatarAction;
import com.quaralia.mobileoa.action.MailHelper;
import com.quaralia.mobileoa.model.MOAEmailAttachModel;
import com.quaralia.mobileoa.model.MOAEmailDetailModel;
import com.quaralia.mobileoa.model.MOAEmailFeedBackModel;
import com.quaralia.mobileoa.model.MOAFavModel;
import com.quaralia.mobileoa.model.MOAUserModel;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 邮件详情界面
 */
public class MOAMailDetailActivity extends MOABaseActivity implements
		BaseCallTask.Callback2, ActionSheetDialog.OnItemClickListener,
		MOAChoosePersonActivity.CheckCallBack {
	@InjectView(R.id.mail_detail_MailTitle)
	TextView tvTitle;
	@InjectView(R.id.mail_detail_receivePersons)
	TextView tvReceiverName;
	@InjectView(R.id.mail_detail_sendPersons)
	TextView tvSenderName;
	@InjectView(R.id.mail_detail_chaosongPersons)
	TextView tvCcName;// 抄送人
	@InjectView(R.id.mail_detail_misongPersons)
	TextView tvScName;// 密送人
	@InjectView(R.id.mail_detail_mailtime)
	TextView tvTime;

	@InjectView(R.id.mail_detail_webview)
	WebView wvDetail;
	@InjectView(R.id.mail_detail_llCC)
	LinearLayout llCC;// 抄送容器
	@InjectView(R.id.mail_detaul_ll_misong)
	LinearLayout llSC;// 密送容器
	@InjectView(R.id.mail_detail_top_hidden)
	LinearLayout llTopHidden;// 顶部隐藏

	@InjectView(R.id.mail_detail_btnHiddenInfo)
	TextView btnHiddenInfo;
	@InjectView(R.id.tvTips)
	TextView tvAttachTips;

	/** 收藏ivCollect */
	@InjectView(R.id.ivMiddle)
	ImageView ivCollect;
	/** 附件 */
	@InjectView(R.id.ivLeft)
	ImageView ivAttach;
	/**
	 * Each request gets one of these ids and refresh switches on it; convert and end share one
	 * request class, so only the id tells refresh which state to record.
	 */
	private final int GetEmailDetailTask_ID = 1;// 获取详情
	private final int GetEmailFeedBackTask_ID = 2;// 获取反馈列表
	private final int GetHasCollectTask_ID = 3;// 获取是否收藏
	private final int DeleteCollectTask_ID = 4;// 删除收藏
	private final int ConvertTask_ID = 5;// 转任务
	private final int EndTask_ID = 6;// 结束任务
	private final int AddReceiverTask_ID = 9;// 添加收件人
	/**
	 * Request codes for child screens, matched in onActivityResult, separate from the task ids
	 * above.
	 */
	private final int AddFavRequestCode = 7;
	private final int FeedBackRequestCode = 8;
	/**
	 * Only boxType "100001" sets this false; it picks the menu layout and the index shift in
	 * onItemClick.
	 */
	private boolean isReceiveMail = true;
	private String mailGuid;
	private MOAEmailDetailModel detailInfo;
	private List<MOAEmailFeedBackModel> feedBackList;
	private final String AddReceiverTag = "AddReceiverTag";// 添加收件人
	/**
	 * Two %s slots: the mail body first, then the concatenated feedback sections built in refresh.
	 */
	private String contentHtml = "<!DOCTYPE html><html lang=\"zh-CN\"><head><meta charset=\"UTF-8\">"
			+ "<meta http-equiv=\"X-UA-Compatible\" content=\"IE=Edge\"><meta name=\"renderer\" content=\"webkit\">"
			+ "<meta content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=0\" name=\"viewport\" />"
			// The mail and its feedback are other people's markup: only the page's own nofind
			// script and its onerror call (by their SHA-256) may run, none that they carry.
			+ "<meta http-equiv=\"Content-Security-Policy\" content=\"script-src 'unsafe-hashes' "
			+ "'sha256-we0P/ThAM3oemV8Eva1mYOEciFhiTf6cM1R+0TkycAI=' 'sha256-41xK/NDa1Wg7u4EHR2NaxdKOThM7EnPDLt69wfTtaFc='\">"
			+ "<title>邮件详情</title><link rel=\"stylesheet\" href=\"file:///android_asset/css/common.css\">"
			+ "<link rel=\"stylesheet\" href=\"file:///android_asset/css/mail.css\">"
			+ "<script type=\"text/javascript\" charset=\"utf-8\">"
			+ "function nofind(){var img=event.srcElement;img.src=\"file:///android_asset/reply-heads.jpg\";img.onerror=null;}"
			+ "</script></head><body><div class=\"mail-detail\" style=\"font-size:16px;height:auto;margin:10px;\">%s</div>"
			+ "<p>&nbsp</p><div class=\"reply\">%s</div></body></html>";

	/**
	 * Five %s slots in order: avatar URL, display name, department (always "" here), content and
	 * time; a failed avatar load calls nofind, which swaps in the bundled placeholder.
	 */
	private String feedBackItemHtml = "<section class=\"reply-block\">"
			+ "<img src=\"%s\" onerror=\"nofind();\" alt=\"\" class=\"reply-heads\">"
			+ "<h5 class=\"reply-name\">%s</h5><p class=\"reply-dep\">%s</p>"
			+ "<p class=\"reply-con\">%s</p><i class=\"reply-time\">%s</i></section>";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Theme is set before setLayout so the views it inflates use it.
		getActivity().setTheme(R.style.ActionSheetStyleIOS7);
		setLayout(R.layout.moa_emaildetail_layout);
		initView();
		// This progress is hidden in refresh only when the feedback list arrives or a collect is
		// deleted.
		showProgress();
		initData();
	}

	private void initData() {
		mailGuid = getIntent().getStringExtra("MAILGUID");
		// For box type "100001" the collect check is skipped, its icon hidden and the detail
		// requested at once.
		if ("100001".equals(getIntent().getStringExtra("boxType"))) {
			isReceiveMail = false;
			ivCollect.setVisibility(View.INVISIBLE);
			getDetailData();
		} else {
			// The detail request is chained from this reply in refresh.
			getHasCollectData();
		}

	}

	/** 获取邮件详情 */
	private void getDetailData() {
		MailDetailRequest task = new MailDetailRequest(GetEmailDetailTask_ID,
				this);
		task.mailGuid = mailGuid;
		task.start();
	}

	/** 获取邮件反馈列表 */
	private void getFeedBackData() {
		MailFeedBackListRequest task = new MailFeedBackListRequest(
				GetEmailFeedBackTask_ID, this);
		task.mailGuid = mailGuid;
		task.start();
	}

	/** 获取当前邮件是否被收藏 */
	private void getHasCollectData() {
		GetHasCollectTask task = new GetHasCollectTask(GetHasCollectTask_ID,
				this);
		task.guid = mailGuid;
		task.start();
	}

	/** 删除收藏 */
	private void deleteCollect() {
		DeleteCollectTask task = new DeleteCollectTask(DeleteCollectTask_ID,
				this);
		task.guid = mailGuid;
		task.start();
	}

	/** 转任务/结束任务 */
	private void convertTask(int taskId) {
		MailTaskConvertRequest task = new MailTaskConvertRequest(taskId, this);
		task.mailGuid = mailGuid;
		// Needs detailInfo already loaded; the current NeedTaskMonitor value goes along whether
		// taskId is ConvertTask_ID or EndTask_ID.
		task.taskEndFlag = detailInfo.NeedTaskMonitor;
		task.start();
	}

	/** 添加收件人 */
	private void addReceiverTask(String receiverGuids) {
		MailAddReceiverRequest task = new MailAddReceiverRequest(
				AddReceiverTask_ID, this);
		task.mailGuid = mailGuid;
		// receiverGuids is the semicolon-terminated list built in checkedCallBack.
		task.userList = receiverGuids;
		task.start();
	}

	private void initView() {
		getNbBar().setNBTitle("邮件详情");
		// JavaScript has to be on for the page's nofind avatar fallback.
		wvDetail.getSettings().setJavaScriptEnabled(true);
		wvDetail.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		// Every link tap goes to MailHelper.handleUrl, and returning true keeps the WebView itself
		// from navigating away.
		wvDetail.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				MailHelper.handleUrl(view, url);
				return true;
			}
		});
	}

	@OnClick(R.id.ivMiddle)
	public void onClickIvCollect() {
		// Until both the collect state and the detail have arrived there is nothing to change.
		if (ivCollect.getTag() == null || detailInfo == null) {
			return;
		}
		// The tag is the drawable id set by changeCollectState, compared as text; collected asks
		// before deleting, not collected opens the collection screen, and the disabled tag matches
		// neither, so the tap does nothing.
		if (ivCollect.getTag().toString().equals("" + R.drawable.moa_email_collected_btn)) {
			DialogUtil.showDialog(getContext(), "取消收藏", "确定取消收藏?", true,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteCollect();
						}
					}, null);
		} else if (ivCollect.getTag().toString().equals("" + R.drawable.moa_email_collect_btn)) {
			MOAFavModel collectInfo = new MOAFavModel();
			collectInfo.FavName = detailInfo.Subject;
			// The favourite is typed "1" and linked by mailGuid, then handed to the collection
			// screen through addFav.
			collectInfo.FavType = "1";
			collectInfo.RelationGuid = mailGuid;
			addFav(collectInfo);
		}
	}

	@OnClick(R.id.ivLeft)
	public void onClickAttachBtn() {
		// Nothing to list until the detail has arrived.
		if (detailInfo == null) {
			return;
		}
		List<MOAEmailAttachModel> attachModelList = detailInfo.attachList;
		if (attachModelList == null || attachModelList.size() <= 0) {
			return;
		}
		// Each attachment becomes a map under the keys MOAAttachListActivity is given; the list
		// travels as a Serializable extra.
		ArrayList<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
		for (MOAEmailAttachModel model : detailInfo.attachList) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("AttachFileName", model.ATTACHFILENAME);
			map.put("AttachDownLoadUrl", model.DownLoadUrl);
			map.put("IsBigFile", model.isBigFile);
			map.put("AttachFileSize", model.AttachLength);
			mapList.add(map);
		}

		Intent i = new Intent(getActivity(), MOAAttachListActivity.class);
		i.putExtra("attachList", mapList);
		i.putExtra("type", "邮件");
		startActivity(i);
	}

	@OnClick(R.id.ivRight)
	public void onClickMoreBtn() {
		// Label of the last menu item: "1" offers ending the task, any other value, "2" included,
		// offers converting.
		String convert = "转任务邮件";
		if ("1".equals(detailInfo.NeedTaskMonitor)) {
			// 已转任务
			convert = "结束任务邮件";
		} else if ("2".equals(detailInfo.NeedTaskMonitor)) {
			// 已结束任务
		} else {
			// 普通邮件
		}
		ActionSheetDialog menu = new ActionSheetDialog(getActivity());
		menu.setCancelButtonTitle("取消");
		// Receive mode puts "回复" first; send mode has four items, so onItemClick shifts their
		// positions up by one.
		if (isReceiveMail) {
			menu.addItems("回复", "转发", "反馈", "添加收件人", convert);
		} else {
			menu.addItems("转发", "反馈", "添加收件人", convert);
		}
		menu.setItemClickListener(this);
		menu.setCanceledOnTouchOutside(true);
		menu.show();
	}

	@OnClick(R.id.mail_detail_btnHiddenInfo)
	public void onClickHiddenInfoBtn() {
		// Toggles the hidden header block and flips the button label to match.
		if (llTopHidden.getVisibility() == View.GONE) {
			llTopHidden.setVisibility(View.VISIBLE);
			btnHiddenInfo.setText("隐藏详情");
		} else {
			llTopHidden.setVisibility(View.GONE);
			btnHiddenInfo.setText("显示详情");
		}
	}

	@Override
	public void onItemClick(int position) {
		// Example: in send mode "反馈" sits at position 1, becomes 2 here and reaches case 2.
		if (isReceiveMail) {

		} else {
			// 发件箱菜单没有“回复”，下标后移一位
			position++;
		}
		switch (position) {
		case 0:
			Intent replayIntent = new Intent(getContext(),
					MOAMailEditActivity.class);
			replayIntent.putExtra("viewtitle", "回复");
			replayIntent.putExtra("detailInfo", detailInfo);
			startActivity(replayIntent);
			break;

		case 1:
			Intent forwardIntent = new Intent(getContext(),
					MOAMailEditActivity.class);
			forwardIntent.putExtra("viewtitle", "转发");
			forwardIntent.putExtra("detailInfo", detailInfo);
			startActivity(forwardIntent);
			break;
		case 2:
			Intent feedbackintent = new Intent(getContext(),
					MOAFeedBackActivity.class);
			feedbackintent.putExtra("guid", mailGuid);
			feedbackintent.putExtra("showNotice", true);
			feedbackintent.putExtra("fromClassName", getActivity().getClass()
					.getName());
			// A RESULT_OK return reloads the feedback in onActivityResult.
			startActivityForResult(feedbackintent, FeedBackRequestCode);
			break;
		case 3:

			// The chosen people come back through checkedCallBack under AddReceiverTag.
			MailHelper.openChoosePerson(getActivity(), AddReceiverTag, null,
					this);

			break;
		case 4:
			int convertTaskId;
			// "1" sends EndTask_ID; any other value, "2" included, sends ConvertTask_ID.
			if ("1".equals(detailInfo.NeedTaskMonitor)) {
				// 结束任务
				convertTaskId = EndTask_ID;
			} else {
				// 转任务
				convertTaskId = ConvertTask_ID;
			}
			convertTask(convertTaskId);
			break;
		default:
			break;
		}

	}

	/**
	 * "1" means collected and "0" not; anything else, such as "" after a failed check, shows the
	 * disabled icon, and the tag records which for onClickIvCollect.
	 */
	private void changeCollectState(String state) {
		if ("1".equals(state)) {
			ivCollect.setImageResource(R.drawable.moa_email_collected_btn);
			ivCollect.setTag(R.drawable.moa_email_collected_btn);
		} else if ("0".equals(state)) {
			ivCollect.setImageResource(R.drawable.moa_email_collect_btn);
			ivCollect.setTag(R.drawable.moa_email_collect_btn);
		} else {
			ivCollect.setImageResource(R.drawable.moa_email_collect_btn_unable);
			ivCollect.setTag(R.drawable.moa_email_collect_btn_unable);
		}
	}

	@Override
	public void refresh(final int taskId, final Object obj) {
		ResponseHandler handler = null;
		// 3 is GetHasCollectTask_ID; success, message, error and ok each request the detail, so
		// the page loads whatever the collect check returns.
		if (taskId == 3) {
			handler = new ResponseHandler(this, (JsonObject) obj,
					new ResponseHandler.OnSuccessCallback() {

						@Override
						public void deal() {
							getDetailData();
							// A missing UserArea or HasCollect, or a non-object UserArea, throws
							// here and leaves "", which shows the disabled icon.
							String hasCollectValue = "";
							try {
								JsonObject userObj = (JsonObject) ((JsonObject) obj)
										.get("UserArea");
								hasCollectValue = userObj
										.get("HasCollect")
										.getAsString();
							} catch (Exception e) {
								e.printStackTrace();
								hasCollectValue = "";
							}
							changeCollectState(hasCollectValue);
						}
					}, new ResponseHandler.OnMessageCallback() {

						@Override
						public void deal(String errMsg) {
							getDetailData();
							changeCollectState("");
						}
					}, new ResponseHandler.OnErrorCallback() {
						@Override
						public void deal() {
							getDetailData();
							changeCollectState("");
						}
					}, new ResponseHandler.OnOkCallback() {

						@Override
						public void deal() {
							getDetailData();
							changeCollectState("");
						}
					});
		} else {
			// Other tasks pass only a success callback; no message, error or ok callbacks are
			// given for them.
			handler = new ResponseHandler(this, (JsonObject) obj,
					new ResponseHandler.OnSuccessCallback() {

						@Override
						public void deal() {
							switch (taskId) {
							case GetEmailDetailTask_ID:
								// If parsing yields null, the header stays empty, feedback is
								// never requested and nothing here hides the progress.
								detailInfo = MailHelper.parseMailDetail(obj);

								if (detailInfo != null) {
									tvTitle.setText(detailInfo.Subject);
									tvSenderName
											.setText(detailInfo.FROMDISPNAME);
									tvReceiverName
											.setText(detailInfo.ToUserDispNameList);
									tvTime.setText(detailInfo.SENDTIME);
									if (TextUtils
											.isEmpty(detailInfo.ChaoSongUserDispNameList)) {
										// 隐藏抄送
										llCC.setVisibility(View.GONE);
									} else {
										tvCcName.setText(detailInfo.ChaoSongUserDispNameList);
									}
									// Box type "100000" always hides the BCC row, whatever names
									// the detail carries.
									if ("100000".equals(getIntent()
											.getStringExtra("boxType"))) {
										// 隐藏密送
										llSC.setVisibility(View.GONE);
									} else if (TextUtils
											.isEmpty(detailInfo.SecretUserDispNameList)) {
										// 隐藏密送
										llSC.setVisibility(View.GONE);
									} else {
										tvScName.setText(detailInfo.SecretUserDispNameList);
									}
									// A null list greys the icon; otherwise the count is shown,
									// e.g. three attachments show "3" and an empty list shows "0".
									if (detailInfo.attachList == null) {
										tvAttachTips.setVisibility(View.GONE);
										ivAttach.setImageResource(R.drawable.img_attach_grey);
									} else {
										tvAttachTips.setVisibility(View.VISIBLE);
										tvAttachTips
												.setText(""
														+ detailInfo.attachList
																.size());
									}
									// Feedback is fetched only after the detail so
									// detailInfo.MailContent exists when the page is rendered.
									getFeedBackData();
								}
								break;
							case GetEmailFeedBackTask_ID:
								hideProgress();
								feedBackList = MailHelper
										.parseFeedBackList(obj);
								String feedBackHtmlData = "";
								if (feedBackList != null) {
									for (MOAEmailFeedBackModel model : feedBackList) {
										// Each bare <p> gets the reply-con class, so "<p>ok</p>"
										// becomes "<p class=\"reply-con\">ok</p>".
										model.Content = model.Content
												.replaceAll("<p>",
														"<p class=\"reply-con\">");
										feedBackHtmlData += String
												.format(feedBackItemHtml,
														AvatarAction
																.getHeadUrl(model.UserGuid),
														model.DISPNAME,
														"",
														model.Content,
														model.BackTime);
									}
								}

								// Newlines become <br> in both parts; MailContent is rewritten in
								// place, so later re-renders find no newlines left.
								feedBackHtmlData = feedBackHtmlData.replace(
										"\n", "<br>");
								detailInfo.MailContent = detailInfo.MailContent
										.replace("\n", "<br>");
								wvDetail.loadDataWithBaseURL(
										null,
										String.format(contentHtml,
												detailInfo.MailContent,
												feedBackHtmlData), "text/html",
										"utf-8", null);
								break;
							case DeleteCollectTask_ID:
								hideProgress();
								changeCollectState("0");
								ToastUtil.showShort(getContext(), "已取消收藏！");
								break;
							case ConvertTask_ID:
								// The state is set locally instead of refetching the detail, so
								// the next menu shows the right label; the feedback reload
								// re-renders the page.
								detailInfo.NeedTaskMonitor = "1";
								getFeedBackData();
								ToastUtil.showShort(getContext(), "已转为任务邮件！");
								break;
							case EndTask_ID:
								detailInfo.NeedTaskMonitor = "2";
								getFeedBackData();
								ToastUtil.showShort(getContext(), "已结束任务邮件！");
								break;
							case AddReceiverTask_ID:
								// Refetching the detail also refreshes the header and, through it,
								// the feedback thread.
								getDetailData();
								ToastUtil.showShort(getContext(), "添加收件人成功！");
								break;
							default:
								break;
							}
						}
					}, null, null, null);
		}
		handler.handleResponse();
	}

	@Override
	public void checkedCallBack(String tag, ArrayList<MOAUserModel> mList,
			HashMap<String, Object> orgMap) {
		// Guids are joined with a trailing ";", e.g. two users give "a;b;"; an empty selection
		// sends no request.
		if (tag.equals(AddReceiverTag)) {
			String receiverIds = "";
			for (MOAUserModel model : mList) {
				receiverIds += model.UserGuid + ";";
			}
			if (!"".equals(receiverIds)) {
				addReceiverTask(receiverIds);
			}
		}

	}

	/**
	 * Flag "2" goes to the collection screen; a RESULT_OK return marks the mail collected in
	 * onActivityResult.
	 */
	public void addFav(MOAFavModel collectInfo) {
		Intent i = new Intent(this, MOACollectionActivity.class);
		i.putExtra("fileinfo", collectInfo);
		i.putExtra("flag", "2");
		startActivityForResult(i, AddFavRequestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The two request codes are checked independently, each only on RESULT_OK; other results
		// change nothing.
		if (requestCode == FeedBackRequestCode && resultCode == Activity.RESULT_OK) {
			getFeedBackData();
			ToastUtil.showShort(getContext(), "反馈成功！");
		}
		if (requestCode == AddFavRequestCode && resultCode == Activity.RESULT_OK) {
			changeCollectState("1");
			ToastUtil.showShort(getContext(), "收藏成功！");
		}
	}
}
