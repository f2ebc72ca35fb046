/*
 * Downloads the organization directory and stores it in the local SQLite tables MOA_OU,
 * MOA_PartTimeJober and MOA_User, then answers directory queries from those tables. A sync is a
 * chain of requests that all call back into refresh: the OU list (12289), then part-time entries
 * (12294), then user pages (12290) until a short page arrives. Each step saves its rows in one
 * transaction and starts the next request. Progress goes out as a BroadCast_SynPercent_Action
 * broadcast. The query methods turn rows into string maps tagged with a "type" of "ou" or "user".
 */
package com.quaralia.mobileoa.action;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.app.moa.request.PartTimeJoberRequest;
import com.app.moa.request.UserListRequest;
import com.app.moa.request.UserMoveRequest;
import com.app.moa.request.OuListRequest;
import com.quaralia.frame.common.db.AppDatabaseManager;
import com.quaralia.frame.core.config.store.ConfigManager;
import com.quaralia.frame.core.task.BaseCallTask;
import com.quaralia.frame.base.util.JsonListParser;
import com.quaralia.frame.base.util.PinyinUtil;
import com.quaralia.frame.date.DateUtils;
import com.quaralia.frame.service.FrmMqttService;
import com.quaralia.mobileim.action.GroupListController;
import com.quaralia.mobileoa.actys.MOABaseActivity;
import com.quaralia.mobileoa.model.MOAMyAddressBookModel;
import com.quaralia.mobileoa.model.MOAMyAddressGroupModel;
import com.quaralia.mobileoa.model.MOAOUModel;
import com.quaralia.mobileoa.model.MOASecondOUModel;
import com.quaralia.mobileoa.model.MOAUserModel;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 同步组织架构、人员并存库
 */
public class OuSyncManager extends ActionBase implements BaseCallTask.Callback2
{
	/**
	 * 1-based page of the user request; startSync resets it and each full page moves it on by one.
	 */
	private int pageIndex = 1;
	AppDatabaseManager dbHelper = AppDatabaseManager.getInstance();
	/**
	 * Shared handle that each database method fetches again before use, so no method relies on an
	 * earlier one having opened it.
	 */
	private SQLiteDatabase db;
	/**
	 * Set when a request starts and again after its rows are saved, giving the elapsed time of
	 * each step.
	 */
	long syncStartTime, syncEndTime;
	/**
	 * Expected user total, taken from the first user page's UserCount and reset to 0 by startSync.
	 */
	private long totalUserCount;
	private long syncedUserCount;
	private float syncPercent;

	public OuSyncManager(MOABaseActivity activity)
	{
		super(activity);

	}

	/**
	 * 根据OrderNumber字段值将传入的list排序，字段有可能为空
	 */
	private static void sortByOrderNumber(List<Map<String, Integer>> list) {
		// Orders users by OrderNumber from largest to smallest, so "5" comes before "2", and a
		// missing number counts as 0.
		Collections.sort(list, new Comparator<Map>()
		{

			@Override
			public int compare(Map o1, Map o2) {
				// A user stored without an OrderNumber has null there, read as empty.
				String num1 = o1.get("OrderNumber") == null ? "" : o1.get("OrderNumber").toString();
				String num2 = o2.get("OrderNumber") == null ? "" : o2.get("OrderNumber").toString();

				// A blank value becomes "0" so parseInt does not get an empty string; a user with
				// no number then sorts after any positive number.
				if (num1.isEmpty())
				{
					num1 = "0";
				}
				if (num2.isEmpty())
				{
					num2 = "0";
				}
				Integer ou1 = Integer.parseInt(num1);
				Integer ou2 = Integer.parseInt(num2);

				// The arguments are reversed in the comparison, which gives descending order.
				return ou2.compareTo(ou1);
			}

		});
	}

	@SuppressWarnings("unchecked")
	@Override
	public void refresh(int what, Object obj)
	{
		// Each request in the sync chain carries its own code, and this callback moves to the next
		// step by code. On a failed result it broadcasts -1 and the chain stops there.
		if (what == 12289)
		{
			if (!AvatarAction.checkResult(obj, true, activity))
			{
				sendPercentBroadcast();
				return;
			}
			// 解析组织架构列表
			JsonObject jobj = ((JsonObject) obj).get("UserArea").getAsJsonObject();
			ArrayList<MOAOUModel> ouLists = (ArrayList<MOAOUModel>) JsonListParser.parseList(
					jobj.get("OuList").getAsJsonArray(), MOAOUModel.class, "OuInfo");
			// The OU rows must be saved before the part-time step starts, because later name
			// lookups read MOA_OU.
			db = dbHelper.getWritableDatabase();
			saveOuList(ouLists);

			// 获取兼职人员列表
			startSecondOuSync();
			return;
		}
		else if (what == 12294)
		{
			if (!AvatarAction.checkResult(obj, true, activity))
			{
				sendPercentBroadcast();
				return;
			}
			@SuppressWarnings("unchecked")
			ArrayList<MOASecondOUModel> secondOuList = (ArrayList<MOASecondOUModel>) (AvatarAction.toModelList(obj,
					MOASecondOUModel.class));
			String logInfor = "secondOuList.size=" + secondOuList.size();
			db = dbHelper.getWritableDatabase();
			saveSecondOuList(secondOuList);

			// 获取个人同步信息
			startUserSync();
			return;
		}

		if (what == 12290)
		{
			if (!AvatarAction.checkResult(obj, true, activity))
			{
				sendPercentBroadcast();
				return;
			}
			// 获取个人资料列表
			JsonObject jobj = ((JsonObject) obj);
			JsonArray jsonArray = jobj.get("UserArea").getAsJsonObject().get("UserList").getAsJsonArray();
			String totalStr = jobj.get("UserArea").getAsJsonObject().get("UserCount").getAsString();

			// UserCount is read only while the total is still 0, so the first page of a sync sets
			// it and later pages do not change it.
			if (totalUserCount == 0 && totalStr != null && !"".equals(totalStr))
			{
				totalUserCount = Long.parseLong(totalStr);
			}
			ArrayList<MOAUserModel> userLists = (ArrayList<MOAUserModel>) JsonListParser.parseList(jsonArray,
					MOAUserModel.class, "UserInfo");

			db = dbHelper.getWritableDatabase();
			saveUserList(userLists);
			// A page of exactly 1000 means more may follow. For example, 2500 users arrive as
			// 1000, 1000 and 500, and the 500-row page ends the loop and starts the MQTT service.
			// If the total is an exact multiple of 1000, one more request returns an empty page
			// and ends the loop.
			if (userLists.size() == 1000)
			{
				pageIndex++;
				startUserSync();
			}
			else
			{
				// 人员同步完成
				FrmMqttService.start(activity);
			}
			syncedUserCount += userLists.size();
			// Fraction done. For 2500 users the pages give 1000/2500 = 0.4, then 0.8, then 1.0.
			syncPercent = syncedUserCount / (totalUserCount * 1.0f);
			String logInfor = "同步进度＝" + syncPercent;
			// The sync time is written again after every page, so it holds the time of the latest
			// page saved.
			ConfigManager.setConfigValue("Key_Syn_Time",
					DateUtils.format(new Date(System.currentTimeMillis()), "yyyy-MM-dd HH:mm:ss"));
			Intent intent = new Intent();
			intent.setAction("BroadCast_SynPercent_Action");
			intent.putExtra("Percent", syncPercent);
			activity.sendBroadcast(intent);

			return;
		}

	}

	/**
	 * 将拉取下来的ou新增到SQLite里
	 */
	private void saveOuList(ArrayList<MOAOUModel> ouLists) {
		// All inserts share one transaction. It is marked successful before endTransaction, so the
		// whole batch commits at once.
		db.beginTransaction();

		for (MOAOUModel oumodel : ouLists)
		{
			ContentValues values = new ContentValues();
			values.put("OUGuid", oumodel.OUGuid);
			values.put("OUName", oumodel.OUName);
			values.put("ParentOUGuid", oumodel.ParentOUGuid);
			values.put("HasChildOu", oumodel.HasChildOu);
			values.put("HasChildUser", oumodel.HasChildUser);
			values.put("OrderNum", oumodel.OrderNum);
			values.put("NamePYShou", oumodel.NamePYShou);
			values.put("Mark", oumodel.Mark);

			db.insert("MOA_OU", null, values);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		syncEndTime = System.currentTimeMillis();
		String logInfor = "synOuList用时time=" + (syncEndTime - syncStartTime) / 1000 + "s";
	}

	/**
	 * 将拉取下来的兼职移动结构新增到SQLite里
	 */
	private void saveSecondOuList(ArrayList<MOASecondOUModel> secondOuLists) {
		db.beginTransaction();
		for (MOASecondOUModel secondOuModel : secondOuLists)
		{
			ContentValues values = new ContentValues();
			values.put("OUGuid", secondOuModel.OUGuid);
			values.put("OrderNumber", secondOuModel.OrderNumber);
			values.put("Tel", secondOuModel.Tel);
			values.put("Title", secondOuModel.Title);
			values.put("UserGuid", secondOuModel.UserGuid);
			values.put("User_OrderNumber", secondOuModel.User_OrderNumber);
			db.insert("MOA_PartTimeJober", null, values);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		syncEndTime = System.currentTimeMillis();
		String logInfor = "synSecondOuList用时time=" + (syncEndTime - syncStartTime) / 1000 + "s";
	}

	/**
	 * 开始同步用户通讯录
	 */
	private void startUserSync() {
		// Requests one page of up to 1000 users at pageIndex. The reply comes back to refresh as
		// 12290.
		syncStartTime = System.currentTimeMillis();

		UserListRequest request = new UserListRequest(12290, this);
		request.pageIndex = String.valueOf(pageIndex);
		request.pageSize = 1000;
		request.start();
	}

	/**
	 * 获取用户列表成功之后，将人员信息入库
	 */
	private void saveUserList(ArrayList<MOAUserModel> userLists) {
		db.beginTransaction();

		for (MOAUserModel usermodel : userLists)
		{
			ContentValues values = new ContentValues();

			values.put("UserGuid", usermodel.UserGuid);
			values.put("LoginID", usermodel.LoginID);
			values.put("DisplayName", usermodel.DisplayName);
			values.put("OUGuid", usermodel.OUGuid);
			values.put("OrderNumber", usermodel.OrderNumber);
			values.put("Title", usermodel.Title);
			values.put("TelephoneOffice", usermodel.TelephoneOffice);
			values.put("TelephoneHome", usermodel.TelephoneHome);
			values.put("Mobile", usermodel.Mobile);
			values.put("Email", usermodel.Email);
			values.put("Sex", usermodel.Sex);
			values.put("Fax", usermodel.Fax);
			values.put("PostalAddress", usermodel.PostalAddress);
			values.put("PostalCode", usermodel.PostalCode);
			values.put("PhotoUrl", usermodel.PhotoUrl);
			values.put("Description", usermodel.Description);
			values.put("ShortMobile", usermodel.ShortMobile);
			values.put("QQNumber", usermodel.QQNumber);
			values.put("NTXExtNumber", usermodel.NTXExtNumber);
			try
			{
				// Stores the name's initials for searching. If PinyinUtil throws, the user is
				// stored with an empty value, so the search cannot match on it.
				usermodel.NamePYShou = PinyinUtil.getInitials(usermodel.DisplayName);
			}
			catch (Exception e)
			{
				usermodel.NamePYShou = "";
			}
			values.put("NamePYShou", usermodel.NamePYShou);
			values.put("SequenceId", usermodel.SequenceId);
			values.put("Mark", usermodel.Mark);

			db.insert("MOA_User", null, values);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		syncEndTime = System.currentTimeMillis();
		String logInfor = "synUserList用时time=" + (syncEndTime - syncStartTime) / 1000 + "s";
	}

	/**
	 * 开始同步兼职结构OU
	 */
	private void startSecondOuSync() {
		syncStartTime = System.currentTimeMillis();

		PartTimeJoberRequest partTimeR = new PartTimeJoberRequest(12294, this);
		partTimeR.start();
	}

	/**
	 * Starts the directory sync: OUs (12289), then part-time entries, then user pages.
	 */
	public void startSync() {
		// Resets the paging and progress counters so a second sync does not carry over the last
		// total or count.
		pageIndex = 1;
		totalUserCount = 0;
		syncedUserCount = 0;
		new OuListRequest(12289, this).start();
	}

	private void sendPercentBroadcast() {
		Intent intent = new Intent();
		intent.setAction("BroadCast_SynPercent_Action");
		// -1 tells receivers that the sync stopped on a failed response, as opposed to a fraction
		// from 0 to 1.
		intent.putExtra("Percent", -1f);
		activity.sendBroadcast(intent);
	}

	/**
	 * @param attributes
	 * @return 将指定的hashMap对象，转化为获取通讯录返回来的人员信息的Model类型
	 */
	public MOAUserModel toUserModel(HashMap<String, Object> attributes) {
		// Uses reflection on the model's declared fields. For each field whose name is a key with
		// a non-null value, it assigns the value's toString(). Keys with no matching field are
		// ignored.
		MOAUserModel user = new MOAUserModel();

		Field[] fields = user.getClass().getDeclaredFields();
		for (Field field : fields)
		{
			if (attributes.get(field.getName().toString()) != null)
			{
				String value = attributes.get(field.getName()).toString();
				try
				{
					field.set(user, value);
				}
				catch (IllegalAccessException e)
				{
					e.printStackTrace();
				}
			}

		}

		return user;

	}

	/**
	 * @return 读出所有的user表
	 */
	public ArrayList loadAllUsers() {
		// Each row becomes a map of column name to string value, tagged "user". Its OUName comes
		// from a separate MOA_OU lookup per row.
		ArrayList resultList = new ArrayList();
		db = dbHelper.getWritableDatabase();
		Cursor cursor = null;
		cursor = db.rawQuery("select * from MOA_User", null);

		String[] columnNames = cursor.getColumnNames();
		while (cursor.moveToNext())
		{
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("type", "user");
			for (String name : columnNames)
			{
				hashMap.put(name, cursor.getString(cursor.getColumnIndex(name)));
			}
			String ouName = getOuName(hashMap.get("OUGuid").toString());
			hashMap.put("OUName", ouName);
			resultList.add(hashMap);
		}
		cursor.close();

		return resultList;
	}

	/**
	 * 解析UserArea中的UserList为通讯录人员列表
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<MOAMyAddressBookModel> parseUserList(JsonObject jobj) {
		// Returns an empty list if the UserList array is missing or cannot be parsed.
		ArrayList<MOAMyAddressBookModel> userlist = new ArrayList<MOAMyAddressBookModel>();
		JsonObject fjobj = jobj.get("UserArea").getAsJsonObject();
		try
		{
			JsonArray jsonArray = fjobj.getAsJsonArray("UserList");
			userlist = (ArrayList<MOAMyAddressBookModel>) JsonListParser.parseList(jsonArray,
					MOAMyAddressBookModel.class, "UserInfo");
		}
		catch (Exception e)
		{
			userlist = new ArrayList<MOAMyAddressBookModel>();
		}

		return userlist;
	}

	/**
	 * @param ouguid
	 *            父级OU的guid
	 * @return 该OU下的子OU及人员（含兼职人员）
	 */
	public ArrayList<HashMap<String, Object>> loadOuContents(String ouguid) {
		// The child OUs come first, in query order. After them come the OU's own users and then
		// its part-time users, sorted together by OrderNumber in descending order.
		ArrayList contents = new ArrayList();

		db = dbHelper.getWritableDatabase();
		Cursor ouCursor = db.rawQuery("select * from MOA_OU where ParentOUGuid= ?", new String[]
		{ ouguid });
		String[] ouColN = ouCursor.getColumnNames();
		while (ouCursor.moveToNext())
		{
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("type", "ou");
			for (String name : ouColN)
			{
				hashMap.put(name, ouCursor.getString(ouCursor.getColumnIndex(name)));
			}
			contents.add(hashMap);
		}
		ouCursor.close();

		ArrayList resultList = new ArrayList();
		Cursor userCursor = db.rawQuery("select * from MOA_User where OUGuid = ?", new String[]
		{ ouguid });
		String[] columnNames = userCursor.getColumnNames();
		while (userCursor.moveToNext())
		{
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("type", "user");
			for (String name : columnNames)
			{
				hashMap.put(name, userCursor.getString(userCursor.getColumnIndex(name)));
			}
			String ouName = getOuName(hashMap.get("OUGuid").toString());
			hashMap.put("OUName", ouName);
			resultList.add(hashMap);
		}
		userCursor.close();

		Cursor PartTimeJobUserGuid = db.rawQuery("select * from MOA_PartTimeJober where OUGuid = ?", new String[]
		{ ouguid });
		ArrayList secondOuInfo = new ArrayList();
		while (PartTimeJobUserGuid.moveToNext())
		{
			secondOuInfo.add(PartTimeJobUserGuid.getString(PartTimeJobUserGuid.getColumnIndex("UserGuid")));
		}
		PartTimeJobUserGuid.close();

		// Each part-time entry points at a user row elsewhere. That row keeps its home OUGuid and
		// home OU name, but its OrderNumber is replaced by the part-time entry's number for
		// sorting.
		for (String userGuid : (ArrayList<String>) secondOuInfo)
		{
			HashMap<String, Object> aimUser = getUserByGuid(userGuid);
			// A part-time entry whose user is not in the user table has nobody to list.
			if (aimUser.isEmpty())
			{
				continue;
			}
			String partTimeUserOuName = getOuName(aimUser.get("OUGuid").toString());
			aimUser.put("OUName", partTimeUserOuName);

			String PartTimeJober_OrderNumber = getPartTimeOrderNumber(userGuid);
			aimUser.put("OrderNumber", PartTimeJober_OrderNumber);

			resultList.add(aimUser);
		}

		sortByOrderNumber(resultList);

		contents.addAll(resultList);

		return contents;
	}

	public ArrayList<HashMap<String, Object>> toAddressItems(ArrayList list) {
		ArrayList<HashMap<String, Object>> addItems = new ArrayList<HashMap<String, Object>>();
		// Group models become "ou" entries. Every other element is cast to MOAMyAddressBookModel
		// and becomes a "user" entry with a blank OUName and Title.
		for (Object temp : list)
		{
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			if (temp instanceof MOAMyAddressGroupModel)
			{
				MOAMyAddressGroupModel ou = (MOAMyAddressGroupModel) temp;
				hashMap.put("type", "ou");
				hashMap.put("OUName", ou.GroupName);
				hashMap.put("OUGuid", ou.GroupGuid);
			}
			else
			{
				MOAMyAddressBookModel user = (MOAMyAddressBookModel) temp;
				hashMap.put("type", "user");
				hashMap.put("OUName", "");
				hashMap.put("Title", "");
				hashMap.put("DisplayName", user.ObjectName);
				hashMap.put("UserGuid", user.ObjectGuid);
			}
			addItems.add(hashMap);

		}

		return addItems;
	}

	/**
	 * JsonObject 转 MOAMyAddressGroupModel List
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<MOAMyAddressGroupModel> parseGroupList(JsonObject jsonObject) {
		ArrayList<MOAMyAddressGroupModel> groupList = new ArrayList<MOAMyAddressGroupModel>();
		JsonObject jobj = jsonObject.get("UserArea").getAsJsonObject();
		try
		{
			// If GroupList is absent or not an array, or parsing throws, the method returns an
			// empty list.
			if (jobj.get("GroupList") instanceof JsonArray)
			{

				JsonArray jsonArray = jobj.getAsJsonArray("GroupList");
				groupList = (ArrayList<MOAMyAddressGroupModel>) JsonListParser.parseList(jsonArray,
						MOAMyAddressGroupModel.class, "GroupInfo");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return groupList;
	}

	public void requestAddressInfo()
	{
		// The callback is the activity, not this object, so the 12291 reply goes to the activity's
		// own refresh. The current user's OU and user GUIDs come from ConfigManager.
		PartTimeJoberRequest r = new PartTimeJoberRequest(12291, (BaseCallTask.Callback2) activity);
		r.action = "Frame_MyAddressGroupList_V6";
		r.type = "";
		r.ouGuid = ConfigManager.getConfigValue("MOA_KEY_OUGuid");
		r.userGuid = ConfigManager.getConfigValue("MOA_KEY_UserGuid");
		r.start();
	}

	public void requestUserMove(String targetOuguid) {
		// Like requestAddressInfo, this reports to the activity with code 12292. It sends the
		// current user's GUIDs and the target OU.
		UserMoveRequest r = new UserMoveRequest(12292, (BaseCallTask.Callback2) activity);
		r.type = "";
		r.userGuid = ConfigManager.getConfigValue("MOA_KEY_UserGuid");
		r.targetOuGuid = targetOuguid;
		r.ouGuid = ConfigManager.getConfigValue("MOA_KEY_OUGuid");
		r.start();
	}

	public String getPartTimeOrderNumber(String userguid) {
		String OrderNumber = "";
		db = dbHelper.getWritableDatabase();
		// Reads column index 5 of each row with this UserGuid, so the last row wins if there are
		// several. It returns "0" when no row matches.
		Cursor cursor = db.rawQuery("select * from MOA_PartTimeJober where UserGuid = ?", new String[]
		{ userguid });
		while (cursor.moveToNext())
		{
			OrderNumber = cursor.getString(5);
		}
		cursor.close();
		if (OrderNumber.isEmpty())
		{
			OrderNumber = "0";
		}
		return OrderNumber;
	}

	public void clearLocalData()
	{
		// Removes every row from the three directory tables. The save methods call insert, not a
		// replace, so rows from an earlier sync stay unless they are cleared here.
		db = dbHelper.getWritableDatabase();
		db.delete("MOA_OU", null, null);
		db.delete("MOA_User", null, null);
		db.delete("MOA_PartTimeJober", null, null);
		if (MOABaseInfo.isWxxEnable() == 1)
		{
			GroupListController.syncGroups(activity);
		}
	}

	public String getOuName(String userOuGuid) {
		String ouName = "";
		db = dbHelper.getWritableDatabase();
		// Returns "" when no OU matches, and the last match when several share the GUID.
		Cursor cursor = db.rawQuery("select OUName from MOA_OU where OUGuid= ?", new String[]
		{ userOuGuid });
		while (cursor.moveToNext())
		{
			ouName = cursor.getString(0);
		}
		cursor.close();

		return ouName;

	}

	public ArrayList searchUsers(String colValue) {
		ArrayList resultList = new ArrayList();
		db = dbHelper.getWritableDatabase();
		// The same pattern, %value%, is bound to all five placeholders, so a user matches if any
		// of the five columns contains the text. For example, "138" matches a Mobile value that
		// contains 138.
		Cursor cursor = db.rawQuery(
				"select * from MOA_User where DisplayName like ? or NamePYShou like ? or Mobile like ? or TelephoneOffice like ? or ShortMobile like ?",
				new String[]
				{ "%" + colValue + "%", "%" + colValue + "%", "%" + colValue + "%", "%" + colValue + "%",
						"%" + colValue + "%" });
		String[] columnNames = cursor.getColumnNames();
		while (cursor.moveToNext())
		{
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("type", "user");
			for (String name : columnNames)
			{
				hashMap.put(name, cursor.getString(cursor.getColumnIndex(name)));
			}
			String ouName = getOuName(hashMap.get("OUGuid").toString());
			hashMap.put("OUName", ouName);
			resultList.add(hashMap);

		}
		cursor.close();
		return resultList;
	}

	public HashMap<String, Object> getUserByGuid(String userGuid) {
		db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from MOA_User where UserGuid = ?", new String[]
		{ userGuid });
		String[] columnNames = cursor.getColumnNames();
		// Stays empty when no row matches, which loadOuContents checks for. OUName is left blank
		// here for the caller to fill in.
		HashMap<String, Object> aimUser = new HashMap<String, Object>();
		while (cursor.moveToNext())
		{
			aimUser.put("type", "user");
			for (String name : columnNames)
			{
				aimUser.put(name, cursor.getString(cursor.getColumnIndex(name)));
			}
			String partTimeUserOuName = "";
			aimUser.put("OUName", partTimeUserOuName);
		}
		cursor.close();

		return aimUser;
	}
}
