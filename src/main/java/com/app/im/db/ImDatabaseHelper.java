/*
 * Opens a per-user SQLite database for chat data, named from a fixed prefix plus the login id, and
 * creates its four tables the first time the file is opened. One shared instance is built lazily
 * from the stored login id and the application context. releaseInstance closes and clears it, so
 * the next getInstance opens the database of whichever user is logged in then. getInstance returns
 * null while no login id is stored.
 */
package com.app.im.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.quaralia.frame.core.config.store.ConfigManager;
import com.quaralia.frame.core.app.AppUtil;

public class ImDatabaseHelper extends SQLiteOpenHelper
{

	/**
	 * Shared instance: null before the first successful getInstance and after releaseInstance.
	 */
	public static ImDatabaseHelper instance = null;

	private ImDatabaseHelper(Context context,String userGuid)
	{
		super(context, "epointim_"+userGuid, null, 1);
		System.out.println("初始化IM数据库:"+"epointim_"+userGuid);
	}

	public static void releaseInstance()
	{
		if (instance != null)
		{
			instance.close();
			instance = null;
		}
	}

	public static ImDatabaseHelper getInstance()
	{
		if (instance == null)
		{
			// The login id selects the database file, so each user's messages, contacts, groups
			// and members are kept in a separate file.
			String userGUID = ConfigManager.getConfigValue("MOA_KEY_LoginId");
			if(TextUtils.isEmpty(userGUID))
			{
				return null;
			}
			instance = new ImDatabaseHelper(AppUtil.getApplicationContext(),userGUID);
		}
		return instance;
	}

	/**
	 * 消息表
	 * **/
	private static final String CREATE_TABLE_IMESSAGE_SQL = "create table im_imessage"
			+ "(Id integer PRIMARY KEY autoincrement,"
			+ "MsgId text,Sender_UserId text,SendTime text,Receiver_UserId text,"
			+ "Content text,Duration text,MsgType text,IsSend text,"
			+ "IsShow text,FileSize text, FileState text,ChatType text)";

	/**
	 * 联系人表
	 * ***/
	private static final String CREATE_TABLE_IMFRIENDS_SQL = "create table im_friends"
			+ "(Id integer PRIMARY KEY autoincrement,"
			+ "UserId text,UserType text)";

	/**
	 * 组织表
	 * **/
	private static final String CREATE_TABLE_IMGROUPS_SQL = "create table im_groups"
			+ "(Id integer PRIMARY KEY autoincrement,"
			+ "GroupId text,"
			+ "GroupName text,"
			+ "Introduction text,"
			+ "Notice text,"
			+ "JoinSetting text,"
			+ "CreatorId text,"
			+ "OwnerId text,"
			+ "OwneruserType text,"
			+ "Namepy text,"
			+ "Type text,"
			+ "CreateTime text)";

	/**
	 * 组织成员表
	 * **/
	private static final String CREATE_TABLE_IMGROUPMEMBERS_SQL = "create table im_groupmembers"
			+ "(Id integer PRIMARY KEY autoincrement,"
			+ "MemberId text,"
			+ "GroupId text,"
			+ "IsManager text,"
			+ "LastRecvMsgId text,"
			+ "MsgHintSetting text,"
			+ "JoinTime text,"
			+ "ModifyCardByMng text,"
			+ "Card_Nname text,"
			+ "Card_Sex text,"
			+ "Card_NUMBER text,"
			+ "Card_EMAIL text,"
			+ "Card_REMARK text,"
			+ "Type text)";

	/**
	 * Runs only when the database file is first created. Every column except the autoincrement Id
	 * is stored as text, including times, flags and sizes, so callers compare them as strings.
	 */
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL(CREATE_TABLE_IMESSAGE_SQL);
		db.execSQL(CREATE_TABLE_IMFRIENDS_SQL);
		db.execSQL(CREATE_TABLE_IMGROUPS_SQL);
		db.execSQL(CREATE_TABLE_IMGROUPMEMBERS_SQL);
	}

	public void onUpgrade(SQLiteDatabase db, int i, int j)
	{
	}
}
