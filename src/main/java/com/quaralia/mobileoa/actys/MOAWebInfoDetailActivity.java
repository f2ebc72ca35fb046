/*
 * Shows one information item by chaining requests through the shared refresh callback: the collect
 * state is fetched first, and whatever its outcome the detail is fetched next. Only content-type
 * details go on to fetch the feedback list, which is then rendered. Link-type details load their
 * URL into the WebView, and attach-type details only stop the progress indicator; both get a
 * disabled feedback button. detailInfo, feedBackList and fontState hold what the HTML builder
 * needs, so the font toggle can re-render without a new request. The collect icon's tag carries
 * its drawable id and decides what a tap does, and results from the collection and feedback
 * screens update the icon or reload feedback.
 */
package com.quaralia.mobileoa.actys;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.app.moa.request.DeleteCollectTask;
import com.app.moa.request.GetHasCollectTask;
import com.app.moa.request.WebInfoDetailTask;
import com.app.moa.request.WebInfoFeedBackTask;
import com.quaralia.frame.R;
import com.quaralia.frame.app.ResponseHandler;
import com.quaralia.frame.app.ResponseHandler.OnErrorCallback;
import com.quaralia.frame.app.ResponseHandler.OnMessageCallback;
import com.quaralia.frame.app.ResponseHandler.OnOkCallback;
import com.quaralia.frame.app.ResponseHandler.OnSuccessCallback;
import com.quaralia.frame.common.util.DialogUtil;
import com.quaralia.frame.core.task.BaseCallTask.Callback2;
import com.quaralia.frame.core.controls.ToastUtil;
import com.quaralia.mobileoa.action.MailHelper;
import com.quaralia.mobileoa.action.WebInfoAction;
import com.quaralia.mobileoa.model.MOAFavModel;
import com.quaralia.mobileoa.model.MOAWebInfoDetailModel;
import com.quaralia.mobileoa.model.MOAWebInfoFeedBackModel;
import com.quaralia.mobileoa.model.MOAWebInfoAttachModel;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 信息详情
 */
public class MOAWebInfoDetailActivity extends MOABaseActivity implements
		Callback2 {
	@InjectView(R.id.ivLeft)
	ImageView ivAttach;
	@InjectView(R.id.ivMiddle)
	ImageView ivCollect;
	@InjectView(R.id.ivRight)
	ImageView ivFeedBack;
	@InjectView(R.id.mail_detail_webview)
	WebView wvDetail;
	@InjectView(R.id.tvTips)
	TextView tvAttachTips;
	/**
	 * Task ids let the single refresh callback tell the four requests apart; the two request codes
	 * do the same for onActivityResult.
	 */
	private final int GetHasCollectTask_ID = 1;
	private final int DeleteCollectTask_ID = 2;
	private final int GetWebInfoDetailTask_ID = 3;
	private final int GetWebInfoFeedBackTask_ID = 4;
	private final int AddFavRequestCode = 5;
	private final int FeedBackRequestCode = 6;
	private String infoGuid;// 信息标识
	/**
	 * Only "0" and "1" occur here: onNBRight flips between them, and the value is handed to the
	 * HTML builder on every render.
	 */
	private String fontState = "0";// 字体大小状态
	/**
	 * Null until the detail request succeeds; the attach, collect and font handlers check it
	 * before use.
	 */
	private MOAWebInfoDetailModel detailInfo;
	/**
	 * Filled only by the feedback request, which is made only for content details, so it stays
	 * null for link and attach details.
	 */
	private List<MOAWebInfoFeedBackModel> feedBackList;

	/**
	 * The page has six %s slots: a stylesheet file name under the asset css folder, then the
	 * title, two values on the reply-dep line, the body, and the rendered feedback items. The
	 * nofind script swaps a broken image for a bundled one and clears onerror so a failing
	 * fallback cannot loop; it needs JavaScript to be enabled in initViews.
	 */
	private String contentHtml = "<!DOCTYPE html><html lang=\"zh-CN\"><head><meta charset=\"UTF-8\"><meta http-equiv=\"X-UA-Compatible\" content=\"IE=Edge\"><meta name=\"renderer\" content=\"webkit\">"
			+ "<meta content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=0\" name=\"viewport\" />"
			+ "<title>邮件详情</title>"
			+ "<link rel=\"stylesheet\" href=\"file:///android_asset/css/common.css\">"
			+ "<link rel=\"stylesheet\" href=\"file:///android_asset/css/%s\">"
			+ "<script type=\"text/javascript\" charset=\"utf-8\">function nofind(){var img=event.srcElement;img.src=\"file:///android_asset/reply-heads.jpg\";img.onerror=null;}</script>"
			+ "</head><body><div class=\"mail-detail\" >"
			+ "<h5 style=\"font-weight:bold; padding-top:10px;padding-bottom:10px\">%s</h5>"// 标题
			+ "<p class=\"reply-dep\">%s %s</P>"
			+ "<hr style=\"margin-left:-10px;margin-right:-10px;\"/>"
			+ " %s" + "</div>" + "<p>&nbsp</p>" + "<div class=\"reply\">" + ""
			+ "%s"
			+ "</div>" + "</body></html>";
	/**
	 * One feedback entry with five %s slots: image URL, name, reply-dep line, text and time; its
	 * onerror calls the nofind function defined in the page template.
	 */
	private String feedBackItemHtml = "<section class=\"reply-block\"><img src=\"%s\" onerror=\"nofind();\" alt=\"\" class=\"reply-heads\">"
			+ "<h5 class=\"reply-name\">%s</h5><p class=\"reply-dep\">%s</p><p class=\"reply-con\">%s</p><i class=\"reply-time\">%s</i></section>";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.moa_webinfodetail_layout);
		initViews();
		// The indicator stays up through the collect and detail requests and is hidden in refresh
		// once a link or attach detail, or the feedback list, is handled.
		showProgress();
		initData();
	}

	private void initViews() {
		getNbBar().nbRight.setImageResource(R.drawable.img_font_big);
		ivFeedBack.setImageResource(R.drawable.moa_todo_sp);
		wvDetail.getSettings().setJavaScriptEnabled(true);
		// Cached copies are used whenever present, even if stale, and the network only on a miss.
		wvDetail.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		wvDetail.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				MailHelper.handleUrl(view, url);
				// Returning true keeps the WebView from navigating by itself; every link tap goes
				// to MailHelper instead.
				return true;
			}
		});
	}

	private void initData() {
		// The same guid keys the collect, detail, feedback and delete requests, the feedback
		// screen and the favourite model.
		infoGuid = getIntent().getStringExtra("InfoGuid");
		// Only the collect-state request starts here; the detail request is chained from its
		// response in refresh.
		getHasCollectData();
	}

	// 获取收藏状态
	private void getHasCollectData() {
		GetHasCollectTask getHasCollectTask = new GetHasCollectTask(
				GetHasCollectTask_ID, this);
		getHasCollectTask.guid = infoGuid;
		getHasCollectTask.start();
	}

	// 获取信息详情
	private void getDetailData() {
		// Called from every outcome of the collect-state response, so the detail loads even when
		// the collect state cannot.
		WebInfoDetailTask webInfoDetailTask = new WebInfoDetailTask(
				GetWebInfoDetailTask_ID, this);
		webInfoDetailTask.guid = infoGuid;
		webInfoDetailTask.start();
	}

	// 获取反馈列表
	private void getFeedBackData() {
		// Called for content details and again after a successful feedback submission; each result
		// rebuilds the whole page.
		WebInfoFeedBackTask feedBackTask = new WebInfoFeedBackTask(
				GetWebInfoFeedBackTask_ID, this);
		feedBackTask.guid = infoGuid;
		feedBackTask.start();
	}

	@OnClick(R.id.ivLeft)
	public void onClickAttachBtn() {
		// Nothing to list until the detail has arrived.
		if (detailInfo == null) {
			return;
		}
		List<MOAWebInfoAttachModel> attachList = detailInfo.attachList;
		if (attachList == null || attachList.size() <= 0) {
			return;
		}

		// Each attachment is flattened into a map with four fixed keys so the list can travel as a
		// Serializable extra; ArrayList and HashMap both implement Serializable.
		List<Map<String, Object>> attachListMap = new ArrayList<Map<String, Object>>();
		for (MOAWebInfoAttachModel mailAttach : detailInfo.attachList) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("AttachFileName", mailAttach.AttFileName);
			map.put("AttachDownLoadUrl", mailAttach.DownLoadUrl);
			map.put("IsBigFile", mailAttach.isBigFile);
			map.put("AttachFileSize", mailAttach.AttachLength);
			attachListMap.add(map);
		}

		Intent intent = new Intent(this.getActivity(),
				MOAAttachListActivity.class);
		intent.putExtra("attachList", (java.io.Serializable) attachListMap);
		intent.putExtra("type", "分类信息");
		startActivity(intent);
	}

	@OnClick(R.id.ivRight)
	public void onClickFeedBack() {
		Intent i = new Intent(getContext(), MOAFeedBackActivity.class);
		i.putExtra("guid", infoGuid);
		i.putExtra("showNotice", false);
		i.putExtra("fromClassName", getActivity().getClass().getName());
		// A RESULT_OK for this request code reloads the feedback list in onActivityResult.
		startActivityForResult(i, FeedBackRequestCode);
	}

	@OnClick(R.id.ivMiddle)
	public void onClickIvCollect() {
		// Until both the collect state and the detail have arrived there is nothing to change.
		if (ivCollect.getTag() == null || detailInfo == null) {
			return;
		}
		// The tag holds the drawable id set by changeCollectState, compared as a string. The
		// not-collected id opens the collection screen, the collected id asks to confirm removal,
		// and the unable id matches neither branch, so the tap does nothing.
		if (ivCollect.getTag().toString()
				.equals("" + R.drawable.moa_email_collect_btn)) {
			MOAFavModel storageModel = new MOAFavModel();
			storageModel.FavName = detailInfo.title;
			storageModel.FavType = "2";
			storageModel.RelationGuid = infoGuid;

			addFav(storageModel);
		} else if (ivCollect.getTag().toString()
				.equals("" + R.drawable.moa_email_collected_btn)) {
			// The icon flips back only once the delete request succeeds, in the
			// DeleteCollectTask_ID branch of refresh.
			DialogUtil.showDialog(getContext(), "取消收藏", "确定取消收藏?", true,
					new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							DeleteCollectTask deleteCollectTask = new DeleteCollectTask(
									DeleteCollectTask_ID,
									MOAWebInfoDetailActivity.this);
							deleteCollectTask.guid = infoGuid;
							deleteCollectTask.start();
						}
					}, null);
		}

	}

	// 根据收藏状态，改变图片状态
	private void changeCollectState(String hasCollect) {
		// Image and tag are always set together so onClickIvCollect can read the state back. "1"
		// shows collected and "0" not collected; anything else, such as the empty string used
		// after a failed lookup, shows the unable icon.
		int r;
		if ("1".equals(hasCollect)) {
			r = R.drawable.moa_email_collected_btn;
			ivCollect.setImageResource(r);
			ivCollect.setTag(r);
		} else if ("0".equals(hasCollect)) {
			r = R.drawable.moa_email_collect_btn;
			ivCollect.setImageResource(r);
			ivCollect.setTag(r);
		} else {// 获取状态出错，设置图片默认样式
			r = R.drawable.moa_email_collect_btn_unable;
			ivCollect.setImageResource(r);
			ivCollect.setTag(r);
		}
	}

	public void addFav(MOAFavModel storageModel) {
		Intent i = new Intent(this, MOACollectionActivity.class);
		i.putExtra("fileinfo", storageModel);
		i.putExtra("flag", "2");
		// On RESULT_OK onActivityResult marks the item collected; any other result leaves the icon
		// unchanged.
		startActivityForResult(i, AddFavRequestCode);
	}

	// 详情字体调整
	@Override
	public void onNBRight() {
		if ("0".equals(fontState)) {
			fontState = "1";
			getNbBar().nbRight.setImageResource(R.drawable.img_font_small);
		} else {
			fontState = "0";
			getNbBar().nbRight.setImageResource(R.drawable.img_font_big);
		}
		// Re-renders from the stored detail and feedback list without a new request; before the
		// detail arrives, only the state and the icon change.
		if (detailInfo != null) {
			String showFormat = WebInfoAction.buildMailHtml(feedBackList,
					detailInfo, feedBackItemHtml, contentHtml, fontState);
			wvDetail.loadDataWithBaseURL(null, showFormat, "text/html",
					"utf-8", null);
		}
	}

	@Override
	public void refresh(final int taskId, final Object obj) {
		ResponseHandler responseHandler = null;
		// The collect-state response gets its own handler because every outcome, not just success,
		// must go on to fetch the detail.
		if (taskId == GetHasCollectTask_ID) {
			responseHandler = new ResponseHandler(this, (JsonObject) obj,
					new OnSuccessCallback() {
						@Override
						public void deal() {
							// The detail is requested before the payload is parsed, so it goes out
							// however the parsing below turns out.
							getDetailData();
							String hasCollect = "";
							// A missing UserArea or HasCollect, or a value that is not a JSON
							// object, throws here and leaves hasCollect empty, which
							// changeCollectState shows as the unable icon.
							try {
								hasCollect = ((JsonObject) ((JsonObject) obj)
										.get("UserArea")).get("HasCollect")
										.getAsString();
							} catch (Exception e) {
								e.printStackTrace();
							}
							changeCollectState(hasCollect);
						}
					}, new OnMessageCallback() {
						@Override
						public void deal(String message) {
							getDetailData();// 获取收藏状态失败，还是获取详情数据
							changeCollectState("");// 没有收藏状态，默认
						}
					}, new OnErrorCallback() {// 发生错误
						@Override
						public void deal() {
							getDetailData();// 获取收藏状态失败，还是获取详情数据
							changeCollectState("");// 没有收藏状态，默认
						}
					}, new OnOkCallback() {
						@Override
						public void deal() {
							getDetailData();// 获取收藏状态失败，还是获取详情数据
							changeCollectState("");// 没有收藏状态，默认
						}
					});
		} else {
			// The detail, feedback and delete responses act only on success; the message, error
			// and ok callbacks are passed as null.
			responseHandler = new ResponseHandler(this, (JsonObject) obj,
					new OnSuccessCallback() {
						@Override
						public void deal() {
							switch (taskId) {
							case GetWebInfoDetailTask_ID:// 获取信息详情
								detailInfo = WebInfoAction.parseInfoDetail(obj);
								// When parseInfoDetail yields null, this response changes nothing
								// else on screen.
								if (detailInfo != null) {
									// A null list greys the attach icon and hides the count; a
									// non-null empty list still shows the count, as "0".
									if (detailInfo.attachList == null) {
										tvAttachTips
												.setVisibility(View.GONE);
										ivAttach.setImageResource(R.drawable.img_attach_grey);
									} else {
										tvAttachTips
												.setVisibility(View.VISIBLE);
										tvAttachTips
												.setText(""
														+ detailInfo.attachList
																.size());
									}
									// infoProperty must be non-null here. It is compared
									// case-insensitively, and any value other than link or attach
									// is treated as content.
									String viewtype = detailInfo.infoProperty
											.toLowerCase();
									if ("link".equals(viewtype)) {// 链接
										hideProgress();
										wvDetail.loadUrl(detailInfo.LinkUrl);
									} else if ("attach".equals(viewtype)) {// 附件
										hideProgress();
									} else {// content
										getFeedBackData();
										// Returning skips the disabling below, so content details
										// keep an active feedback button, and progress stays up
										// until the feedback list arrives.
										return;
									}
									ivFeedBack
											.setImageResource(R.drawable.moa_todo_sp_grey);
									ivFeedBack.setEnabled(false);
								}
								break;
							case GetWebInfoFeedBackTask_ID:// 获取信息反馈列表
								hideProgress();
								// Both the first load and the reload after a submitted feedback
								// come through here and re-render the full page with the current
								// fontState.
								feedBackList = WebInfoAction
										.parseFeedBackList(obj);
								String showFormat = WebInfoAction
										.buildMailHtml(feedBackList, detailInfo,
												feedBackItemHtml,
												contentHtml, fontState);
								wvDetail.loadDataWithBaseURL(null, showFormat,
										"text/html", "utf-8", null);
								// The font toggle is made visible here, after rendered content
								// first exists.
								getNbBar().nbRight.setVisibility(View.VISIBLE);
								break;
							case DeleteCollectTask_ID:// 取消收藏
								// Setting "0" also resets the tag, so the next tap offers to
								// collect again.
								changeCollectState("0");
								ToastUtil.showShort(getContext(), "已取消收藏！");
								break;
							}
						}
					}, null, null, null);
		}

		responseHandler.handleResponse();
	}

	/**
	 * 收藏/反馈 跳转到对应界面，获取处理结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The two checks are independent; other request codes or a non-OK result change nothing.
		if (requestCode == FeedBackRequestCode && resultCode == RESULT_OK) {
			getFeedBackData();// 刷新反馈信息
			ToastUtil.showShort(getContext(), "反馈成功！");
		}
		if (requestCode == AddFavRequestCode && resultCode == RESULT_OK) {
			changeCollectState("1");
			ToastUtil.showShort(getContext(), "收藏成功！");
		}
	}
}
