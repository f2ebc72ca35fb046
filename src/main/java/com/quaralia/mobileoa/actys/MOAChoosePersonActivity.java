/*
 * Lets the user pick people from a department tree, from address-book groups, or from a fixed list
 * passed in by the caller. Rows are maps held in data, and chosen users are kept in checkObject,
 * keyed by UserGuid. After every reload of data, initCheckStatus runs so each row's "check" flag
 * matches checkObject. In multi-select mode the bar's right button hands the selection to the
 * static checkCallBack. In single-select mode, tapping a user calls singleCheckCallBack and
 * finishes, sometimes after a dialog that previews a message. Department lists load at once, while
 * group lists arrive later through refresh.
 */
package com.quaralia.mobileoa.actys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.InjectView;

import com.quaralia.frame.R;
import com.quaralia.frame.app.ResponseHandler;
import com.quaralia.frame.app.ServiceHelper;
import com.quaralia.frame.core.task.BaseCallTask;
import com.quaralia.frame.core.controls.ToastUtil;
import com.quaralia.frame.core.controls.IconClickListener;
import com.quaralia.frame.core.controls.IconPopup;
import com.quaralia.frame.core.controls.SearchBar;
import com.quaralia.mobileoa.action.OuSyncManager;
import com.quaralia.mobileoa.model.MOAUserModel;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.google.gson.JsonObject;
import com.ixsalio.ui.adapter.PersonAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class MOAChoosePersonActivity extends MOABaseActivity implements
		View.OnClickListener, SearchBar.SearchBarListener,
		AdapterView.OnItemClickListener, BaseCallTask.Callback2 {

	@InjectView(R.id.moa_chooseperson_back_tv)
	TextView backTv;
	@InjectView(R.id.moa_chooseperson_checkall_tv)
	TextView checkAllTv;
	@InjectView(R.id.moa_chooseperson_clear_tv)
	TextView clearTv;
	@InjectView(R.id.moa_chooseperson_line)
	View line;
	@InjectView(R.id.moa_chooseperson_listview)
	ListView listView;
	@InjectView(R.id.moa_chooseperson_bar)
	LinearLayout topBar;
	/**
	 * The presence of this extra switches the screen to single-choose mode, and its value is the
	 * message shown in the confirm dialog.
	 */
	public final static String Choose_Tag_Single = "Choose_Tag_Single";
	public final static String TransactorFilterUserGuidsTAG = "TransactorFilterUserGuids";
	public final static String TransactorFilterUserNamesTAG = "TransactorFilterUserNames";
	public final static String CheckTag = "CheckTag";
	public final static String CheckObjct = "CheckObjct";
	public final static String MsgType = "MsgType";
	@InjectView(R.id.moa_chooseperson_opterator_iv)
	ImageView operatorIv;
	PersonAdapter adapter;
	/**
	 * Values are the row maps themselves, so a row shown in "已选" and its entry here are the same
	 * object.
	 */
	HashMap<String, Object> checkObject;
	boolean isSingleChoose; // 单选
	boolean isGroup; // 群组
	String groupGuid;
	/**
	 * Each row holds DisplayName, UserGuid, type ("user" or "ou"), and OUGuid for "ou" rows, plus
	 * a Boolean "check" that initCheckStatus sets on user rows.
	 */
	ArrayList<HashMap<String, Object>> data;
	OuSyncManager contactAction;
	ArrayList<String> ouGuidCacheList;
	IconPopup popupWindow;
	/**
	 * The caller sets these before starting the screen, and they are read when the user confirms.
	 */
	public static CheckCallBack checkCallBack;
	public static SingleCheckCallBack singleCheckCallBack;
	String Tag;
	String TransactorFilterUserNames;
	String TransactorFilterUserGuids;
	String singleChooseMsg;
	/**
	 * Stays -1 unless the MsgType extra is present in single-choose mode; 0, 1, 2 and 3 choose
	 * what the confirm dialog shows in onItemClick.
	 */
	int singleChooseMsgType = -1;

	public interface CheckCallBack {
		public void checkedCallBack(String tag, ArrayList<MOAUserModel> users,
				HashMap<String, Object> checkUsers);
	}

	public interface SingleCheckCallBack {
		public void singleCheckCallBack(String tag, MOAUserModel user);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.moa_chooseperson);
		initView();
	}

	@Override
	public void onNBBack() {
		// ouGuidCacheList is the navigation stack. Empty, or holding only the top list's "", it
		// means the user is at the top level, so back leaves the screen instead of going up a
		// level. A single department or group entered from an emptied stack goes back up.
		if (ouGuidCacheList.isEmpty()
				|| (ouGuidCacheList.size() == 1 && "".equals(ouGuidCacheList.get(0))))
			super.onNBBack();
		else
			backAction();
	}

	@SuppressWarnings({ "deprecation", "unchecked" })
	private void initView() {
		/* 右上角搜索框 */
		new SearchBar(getRootView(), this);
		/* 初始化标题栏 */
		getNbBar().setNBTitle("人员选择");
		backTv.setOnClickListener(this);
		checkAllTv.setOnClickListener(this);
		clearTv.setOnClickListener(this);
		operatorIv.setOnClickListener(this);
		Tag = getIntent().getStringExtra(CheckTag);
		TransactorFilterUserNames = getIntent().getStringExtra(
				TransactorFilterUserNamesTAG);
		TransactorFilterUserGuids = getIntent().getStringExtra(
				TransactorFilterUserGuidsTAG);
		singleChooseMsg = getIntent().getStringExtra(Choose_Tag_Single);

		// A caller may pass an earlier selection so those users start checked; without one the
		// selection starts empty.
		checkObject = (HashMap<String, Object>) getIntent().getSerializableExtra(
				CheckObjct);
		if (null == checkObject) {
			checkObject = new HashMap<String, Object>();
		}
		// The "" pushed here stands for the top-level list that loadOuContents("") returns.
		ouGuidCacheList = new ArrayList<String>();
		ouGuidCacheList.add("");
		listView.setOnItemClickListener(this);
		contactAction = new OuSyncManager((MOABaseActivity) getActivity());
		if (TransactorFilterUserNames != null
				&& !"".equals(TransactorFilterUserNames.trim())) {
			dealTransactorFilter();
		} else {
			data = contactAction.loadOuContents("");
		}
		// Runs before the adapter is built so preselected users appear checked on first draw.
		initCheckStatus();
		adapter = new PersonAdapter(data, getActivity());
		// In single-choose mode the confirm button is hidden, because tapping a user ends the
		// screen.
		if (singleChooseMsg != null) {
			if (getIntent().hasExtra(MsgType)) {
				// hasExtra guards this read, so the default 0 is never used in place of a missing
				// value.
				singleChooseMsgType = getIntent().getIntExtra(MsgType, 0);
			}
			isSingleChoose = true;
			adapter.setSingleChoose();
			getNbBar().nbRightText.setVisibility(View.GONE);

		} else {
			isSingleChoose = false;
			getNbBar().nbRightText.setVisibility(View.VISIBLE);
			getNbBar().nbRightText.setText("确定(" + checkObject.size() + ")");
		}
		listView.setAdapter(adapter);
	}

	/**
	 * Splits the two ';'-separated strings in parallel, so "A;B" and "g1;g2" become two user rows,
	 * A with g1 and B with g2. The guid string needs at least as many entries as the name string.
	 */
	@SuppressWarnings({ "unchecked" })
	private void dealTransactorFilter() {
		topBar.setVisibility(View.GONE);
		/* 选择人 */
		String can_names[] = TransactorFilterUserNames
				.split(";");
		String can_guids[] = TransactorFilterUserGuids
				.split(";");
		// On the call from initView, data has not been set yet.
		if (data == null)
			data = new ArrayList<HashMap<String, Object>>();
		data.clear();
		for (int i = 0; i < can_names.length; i++) {
			HashMap<String, Object> can_item = new HashMap<String, Object>();
			can_item.put("DisplayName", can_names[i]);
			can_item.put("UserGuid", can_guids[i]);
			can_item.put("Title", "");
			can_item.put("type", "user");
			data.add(can_item);
		}
	}

	/**
	 * In group mode, back reloads the group list and its rows arrive in refresh. With one entry or
	 * none on the stack, it resets to the top list. Otherwise it peeks the parent, pops the
	 * current level and loads the parent. For example, ["", A, B] shows A and leaves ["", A].
	 * Another back loads "", and the stack is then emptied so the next back leaves the screen.
	 */
	void backAction() {
		if (isGroup) {
			ouGuidCacheList.clear();
			showProgress();
			contactAction.requestAddressInfo();
		} else if (ouGuidCacheList.size() <= 1) {
			ouGuidCacheList.clear();
			data = contactAction.loadOuContents("");
			initCheckStatus();
			adapter.updateData(data);
		} else {
			String lastOuGuid = ouGuidCacheList.get(ouGuidCacheList.size() - 2);
			ouGuidCacheList.remove(ouGuidCacheList.size() - 1);
			data = contactAction.loadOuContents(lastOuGuid);
			initCheckStatus();
			adapter.updateData(data);
			if ("".equals(lastOuGuid)) {
				ouGuidCacheList.clear();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (operatorIv == v) {
			// The popup is built once and reused; the icon is tinted while it is open and the
			// dismiss listener clears the tint.
			if (null == popupWindow) {
				final String[] titles = new String[] { "所有部门", "我的部门",
						"我的地址簿", "已选" };
				final int[] iconResIds = new int[] { R.drawable.moa_branch_btn,
						R.drawable.moa_my_branch_btn,
						R.drawable.moa_my_address_btn,
						R.drawable.moa_all_checked_btn };
				popupWindow = new IconPopup(getActivity(), line, titles,
						iconResIds, new IconClickListener() {

							@Override
							public void iconClick(int position) {
								if ("所有部门".equals(titles[position])) {
									isGroup = false;
									data = contactAction.loadOuContents("");
								} else if ("我的部门".equals(titles[position])) {
									isGroup = false;
									data = contactAction
											.loadOuContents(MOABaseInfo
													.getOUGuid());
								} else if ("我的地址簿".equals(titles[position])) {
									// Group contents load asynchronously, so this branch returns
									// before the shared list refresh below; refresh fills data
									// later.
									ouGuidCacheList.clear();
									groupGuid = "";
									isGroup = true;
									showProgress();
									contactAction.requestAddressInfo();
									operatorIv.setColorFilter(null);
									return;
								} else if ("已选".equals(titles[position])) {
									// Shows the current selection by refilling the displayed list
									// with checkObject's row maps.
									Iterator<String> keys = checkObject
											.keySet().iterator();
									data.clear();
									while (keys.hasNext()) {
										String key = keys.next();
										HashMap<String, Object> value = (HashMap<String, Object>) checkObject
												.get(key);
										data.add(value);
									}
								} else {
									operatorIv.setColorFilter(null);
									return;
								}
								initCheckStatus();
								// checkMode is set false after the list content changes and true
								// after a check change.
								adapter.checkMode = false;
								adapter.updateData(data);
								operatorIv.setColorFilter(null);
							}
						});
				popupWindow.setColumnCount(4);
			}
			operatorIv.setColorFilter(Color.parseColor("#7bbfea"));
			topBar.setBackgroundColor(Color.WHITE);
			popupWindow.toggle();
			line.clearAnimation();
			popupWindow.dimWindow(1f);
			popupWindow.setDismissListener(new IconPopup.PopupDismissCallback() {

				@Override
				public void onPopDismiss() {
					operatorIv.setColorFilter(null);
					line.clearAnimation();
					topBar.setBackgroundColor(Color.TRANSPARENT);
				}
			});
		} else if (backTv == v) {
			backAction();
		} else if (checkAllTv == v) { // 全选
			checkAllAction();
		} else if (clearTv == v) { // 清空
			clearAction();
		}
	}

	/**
	 * Only user rows are touched, and a user already chosen is just stored again under the same
	 * UserGuid.
	 */
	void checkAllAction() {
		for (HashMap<String, Object> m : data) {
			if ("user".equals(m.get("type"))) {
				m.put("check", true);
				checkObject.put(m.get("UserGuid").toString(), m);
			}
		}
		adapter.checkMode = true;
		adapter.updateData(data);
		updateCheckSize();
	}

	void clearAction() {
		for (HashMap<String, Object> m : data) {
			if ("user".equals(m.get("type"))) {
				m.put("check", false);
			}
		}
		// Clears selections from every list, not just the one shown; other lists pick up the
		// cleared state through initCheckStatus when they load.
		checkObject.clear();
		adapter.checkMode = true;
		adapter.updateData(data);
		updateCheckSize();
	}

	/**
	 * Recomputes each user row's flag from membership in checkObject, so a user chosen in one list
	 * shows checked wherever the user appears again. Department rows get no flag.
	 */
	void initCheckStatus() {
		for (HashMap<String, Object> item : data) {
			if ("user".equals(item.get("type"))) {
				item.put("check", checkObject.containsKey(item.get("UserGuid")));
			}
		}
	}

	void updateCheckSize() {
		getNbBar().nbRightText.setText("确定(" + checkObject.size() + ")");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		final HashMap<String, Object> m = data.get(position);
		// Opening a department or group pushes its guid on the stack. Groups load asynchronously,
		// while departments load here at once.
		if ("ou".equals(m.get("type"))) {
			/* 进入下一级，移动处理 */
			if (isGroup) {
				showProgress();
				groupGuid = m.get("OUGuid").toString();
				contactAction.requestUserMove(groupGuid);
				ouGuidCacheList.add(groupGuid);
			} else {
				String ouGuid = m.get("OUGuid").toString();
				ouGuidCacheList.add(ouGuid);
				data = contactAction.loadOuContents(ouGuid);
				initCheckStatus();
				adapter.checkMode = false;
				adapter.updateData(data);
			}
		} else {
			// singleChooseMsgType is only set in single-choose mode, so here isSingleChoose is
			// also true.
			if (singleChooseMsgType != -1) {
				if (isSingleChoose) {
					final MOAUserModel user = contactAction.toUserModel(m);
					AlertDialog.Builder sure = new AlertDialog.Builder(this);
					sure.setTitle("发送到: " + user.DisplayName);
					// The positive button is labelled "取消" and only closes the dialog; the
					// negative "发送" button returns the user and finishes.
					sure.setPositiveButton("取消", null);
					sure.setNegativeButton("发送",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									if (singleCheckCallBack != null) {
										singleCheckCallBack.singleCheckCallBack(
												Tag, user);
									}
									finish();
								}
							});
					String chatContent = "";
					if (singleChooseMsgType == 0) {
						chatContent = singleChooseMsg;
						sure.setMessage(chatContent);
					} else if (singleChooseMsgType == 1) {
						ImageView image = new ImageView(this);
						ImageLoader.getInstance().displayImage("file://" + singleChooseMsg, image,
								ServiceHelper.createDisplayOptions(0,
										R.drawable.img_loading, false, false));
						sure.setView(image);
					} else if (singleChooseMsgType == 3) {
						chatContent = "[语音]";
						sure.setMessage(chatContent);
					} else if (singleChooseMsgType == 2) {
						// Keeps the text after the last '/', so "/sdcard/docs/plan.pdf" shows "文件:
						// plan.pdf".
						chatContent = singleChooseMsg.substring(singleChooseMsg
								.lastIndexOf("/") + 1, singleChooseMsg.length());
						chatContent = "文件: " + chatContent;
						sure.setMessage(chatContent);
					}
					sure.show();
				}
			} else {
				/* 修改选择状态 */
				if (isSingleChoose) {
					MOAUserModel user = contactAction.toUserModel(m);
					if (singleCheckCallBack != null) {
						singleCheckCallBack.singleCheckCallBack(Tag, user);
					}
					finish();
				} else {
					// Every user row has "check" set, because initCheckStatus runs after each
					// load.
					Boolean isChecked = (Boolean) m.get("check");
					if (isChecked) {
						m.put("check", false);
						checkObject.remove(m.get("UserGuid").toString());
					} else {
						m.put("check", true);
						checkObject.put(m.get("UserGuid").toString(), m);
					}
					adapter.checkMode = true;
					adapter.updateData(data);
					updateCheckSize();
				}
			}
		}
	}

	@Override
	public void onNBRight() {
		callBackActivity();
		this.finish();
	}

	/**
	 * Turns every selected map into a user model and passes both the list and the raw map; the map
	 * has the same type that initView accepts as the CheckObjct extra.
	 */
	void callBackActivity() {
		ArrayList<MOAUserModel> users = new ArrayList<MOAUserModel>();
		Iterator<String> iter = checkObject.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			HashMap<String, Object> ui = (HashMap<String, Object>) checkObject
					.get(key);
			MOAUserModel user = contactAction.toUserModel(ui);
			users.add(user);
		}
		if (checkCallBack != null) {
			checkCallBack.checkedCallBack(Tag, users, checkObject);
		}
	}

	@Override
	public void refresh(final int taskId, final Object object) {
		// The progress shown before a group request is hidden before the response is parsed,
		// whether or not it succeeded.
		hideProgress();
		new ResponseHandler(this, (JsonObject) object,
				new ResponseHandler.OnSuccessCallback() {
					@Override
					public void deal() {
						switch (taskId) {
						/* 地址簿群组 */
						case 12291:
							JsonObject groupListResult = (JsonObject) object;
							data = contactAction
									.toAddressItems(contactAction
											.parseGroupList(groupListResult));
							initCheckStatus();
							adapter.updateData(data);
							if (data.size() == 0) {
								ToastUtil.showToast(getContext(), "暂无人员信息");
							}
							break;
						case 12292:
							JsonObject userListResult = (JsonObject) object;
							data = contactAction
									.toAddressItems(contactAction
											.parseUserList(userListResult));
							initCheckStatus();
							adapter.updateData(data);
							if (data.size() == 0) {
								ToastUtil.showToast(getContext(), "暂无人员信息");
							}
							break;

						}
					}

				}, null, null, null).handleResponse();
	}

	@Override
	public void search(String searchKey) {
		// An empty key brings back the top-level list; any other key replaces the list with
		// matching users.
		if (TextUtils.isEmpty(searchKey)) {
			data = contactAction.loadOuContents("");
			initCheckStatus();
		} else {
			data = contactAction.searchUsers(searchKey);
			initCheckStatus();
		}
		adapter.updateData(data);
		// Puts back the top marker if the stack was emptied, so back from a department opened out
		// of search results returns to the top list.
		if (ouGuidCacheList.size() == 0) {
			ouGuidCacheList.add("");
		}
	}
}
