/*
 * Helps the mail screens by parsing server JSON replies, opening the person picker, routing links
 * tapped in a WebView and hiding the keyboard. Every parser reads the object under "UserArea" and
 * takes a list only when the field's class is exactly JsonArray. Each parser also catches any
 * exception, prints it and returns whatever it has built so far. The three list parsers start from
 * an empty list, so a malformed reply yields an empty list instead of null.
 */
package com.quaralia.mobileoa.action;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import com.quaralia.frame.common.util.DialogUtil;
import com.quaralia.frame.base.util.JsonListParser;
import com.quaralia.frame.file.TelephonyUtils;
import com.quaralia.mobileoa.actys.MOAChoosePersonActivity;
import com.quaralia.mobileoa.actys.MOAFilePreActivity;
import com.quaralia.mobileoa.model.MOAEmailListModel;
import com.quaralia.mobileoa.model.MOAEmailAttachModel;
import com.quaralia.mobileoa.model.MOAEmailDetailModel;
import com.quaralia.mobileoa.model.MOAEmailFeedBackModel;
import com.quaralia.mobileoa.model.MOAEmailSignModel;
import com.quaralia.mobileoa.utils.EpointEditTextView;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.quaralia.webloader.BaseWebLoader;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 邮件模块辅助类
 */
public class MailHelper {

	/**
	 * 解析邮件详情
	 * @param object
	 * @return
	 */
	public static MOAEmailDetailModel parseMailDetail(Object object) {
		MOAEmailDetailModel result = null;
		try {
			// The argument must be a Gson JsonObject. Any other type throws ClassCastException,
			// which the catch turns into a null result.
			JsonObject userArea = ((JsonObject) object).getAsJsonObject("UserArea");
			JsonObject mailInfo = userArea.getAsJsonObject("MailInfo");
			Object r = JsonListParser.parseObject(mailInfo, MOAEmailDetailModel.class);
			if (r != null) {
				result = (MOAEmailDetailModel) r;
			}
			// 解析附件明细
			if (JsonArray.class == mailInfo.get("ATTACHList").getClass()) {
				JsonArray attachJson = mailInfo.getAsJsonArray("ATTACHList");
				result.attachList = JsonListParser.parseList(attachJson, MOAEmailAttachModel.class,
						"SingleFile");
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 将控件获取到的联系人的信息通过guidList再筛选一次，防止编辑删除了guid对应的内容，但保存的数据存在出现脏值的问题
	 * @param noteValue
	 * @param map
	 * @return
	 */
	public static HashMap<String, Object> filterByGuidList(EpointEditTextView noteValue, HashMap<String, Object> map) {
		// Removing through the key set iterator removes entries from the map itself, so the map
		// passed in is changed in place and also returned. For example, keys a, b and c with guid
		// list [a, c] leave a and c. A null guid list or null map leaves the map untouched.
		List guidList = noteValue.getGuidList();
		if (guidList != null && map != null) {
			Set<String> keySet = map.keySet();
			Iterator<String> it = keySet.iterator();
			while (it.hasNext()) {
				String guid = it.next();
				if (!guidList.contains(guid)) {
					it.remove();
				}
			}
		}
		return map;
	}

	/**
	 * 隐藏键盘
	 * @param context
	 * @param v
	 */
	public static void hideKeyboard(Context context, View v) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The view only supplies the window token; flag 0 asks for no special hide behaviour.
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * 打开选人框
	 * @param context
	 * @param checkTag
	 * @param checkObjct
	 */
	public static void openChoosePerson(Context context, String checkTag, HashMap<String, Object> checkObjct,
			MOAChoosePersonActivity.CheckCallBack callBack) {
		Intent intent = new Intent(context, MOAChoosePersonActivity.class);
		intent.putExtra("CheckTag", checkTag);
		// The callback is passed through a static field on the picker activity rather than through
		// the intent, and it replaces any callback set earlier.
		MOAChoosePersonActivity.checkCallBack = callBack;
		if (checkObjct != null) {
			// HashMap is Serializable, so the map travels as a serializable extra; a null map
			// leaves the extra out.
			intent.putExtra("CheckObjct", checkObjct);
		}
		context.startActivity(intent);
	}

	/**
	 * 统一处理URL
	 * @param view
	 * @param url
	 */
	public static void handleUrl(final WebView view, final String url) {
		// Both "tel:" and "sms:" are four characters, so substring(4) leaves just the number, so
		// "tel:12345" gives "12345".
		if (url.startsWith("tel:")) {
			String phone = url.substring(4);
			TelephonyUtils.callNumber(view.getContext(), phone);
		}
		else if (url.startsWith("sms:")) {
			String phone = url.substring(4);
			TelephonyUtils.sendSms(view.getContext(), phone, "");
		}
		else if (url.startsWith("http")) {
			if (MOABaseInfo.isPreFileEnable()) {
				Intent intent = new Intent();
				intent.setClass(view.getContext(), MOAFilePreActivity.class);
				// The preview server address is placed directly in front of the full link, with no
				// separator or encoding added.
				intent.putExtra("PAGE_URL", MOABaseInfo.getPreFileServer() + url);
				view.getContext().startActivity(intent);
			}
			else {
				String[] items = new String[] { "内部EJS容器打开", "外部浏览器打开" };
				DialogUtil.showChoiceDialog(view.getContext(), "", true, items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						// Choice 0 opens the link in the in-app web loader, and choice 1 hands it
						// to whichever app handles ACTION_VIEW for that URI.
						if (which == 0) {
							intent.setClass(view.getContext(), BaseWebLoader.class);
							intent.putExtra("PAGE_URL", url);
						}
						else if (which == 1) {
							intent.setAction(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(url));
						}
						view.getContext().startActivity(intent);
					}
				});
			}

		}
	}

	/**
	 * 解析办理结果
	 * @param object
	 * @return
	 */
	public static List<MOAEmailFeedBackModel> parseFeedBackList(Object object) {
		// The empty list is what gets returned when FeedBackList is missing, is not an array, or
		// makes parsing throw, because a missing field makes getClass throw inside the try.
		List result = new ArrayList<MOAEmailFeedBackModel>();
		try {
			JsonObject userArea = ((JsonObject) object).getAsJsonObject("UserArea");
			if (JsonArray.class == userArea.get("FeedBackList").getClass()) {
				JsonArray feedBackListJson = userArea.getAsJsonArray("FeedBackList");
				result = JsonListParser.parseList(feedBackListJson, MOAEmailFeedBackModel.class,
						"FeedBackInfo");
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 邮箱列表页解析
	 * @param object
	 * @return
	 */
	public static List<MOAEmailListModel> parseMailList(Object object) {
		// The method follows the same steps as parseFeedBackList, reading the MailList array
		// instead.
		List result = new ArrayList<MOAEmailListModel>();
		try {
			JsonObject userArea = ((JsonObject) object).getAsJsonObject("UserArea");
			if (JsonArray.class == userArea.get("MailList").getClass()) {
				JsonArray mailListJson = userArea.getAsJsonArray("MailList");
				result = JsonListParser.parseList(mailListJson, MOAEmailListModel.class,
						"MailInfo");
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 签名列表解析
	 * @param object
	 * @return
	 */
	public static List<MOAEmailSignModel> parseSignList(Object object) {
		// The method follows the same steps as parseFeedBackList, reading the SignList array
		// instead.
		List result = new ArrayList<MOAEmailSignModel>();
		try {
			JsonObject userArea = ((JsonObject) object).getAsJsonObject("UserArea");
			if (JsonArray.class == userArea.get("SignList").getClass()) {
				JsonArray mailListJson = userArea.getAsJsonArray("SignList");
				result = JsonListParser.parseList(mailListJson, MOAEmailSignModel.class,
						"SignInfo");
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
