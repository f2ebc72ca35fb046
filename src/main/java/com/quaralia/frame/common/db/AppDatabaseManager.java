/*
 * Keeps one SQLiteOpenHelper for the database file frame.db at version 1, with six tables created
 * in onCreate, which SQLite runs once when the file does not yet exist. getInstance hands out the
 * shared helper, and rebuilds it whenever the application context that AppUtil reports is no
 * longer the one the helper was made with.
 */
package com.quaralia.frame.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quaralia.frame.core.app.AppUtil;

/**
 * The app's own database: downloads, the app config, the directory (OUs, users, part-time posts)
 * and the news categories. Column order matters where callers insert or read by position.
 */
public class AppDatabaseManager extends SQLiteOpenHelper {
    /**
     * The shared helper; only getInstance assigns it, and nothing clears it.
     */
    private static AppDatabaseManager instance;
    /**
     * The context this helper was built with, compared by identity in getInstance.
     */
    private final Context context;

    private AppDatabaseManager(Context context) {
        super(context, "frame.db", null, 1);
        this.context = context;
    }

    /** The database of the running application. */
    public static synchronized AppDatabaseManager getInstance() {
        // A null or re-initialised AppUtil context gives a new helper. Being synchronized keeps
        // two threads from building two helpers at once.
        if (instance == null || instance.context != AppUtil.getApplicationContext()) {
            instance = new AppDatabaseManager(AppUtil.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLite assigns DownLoadId itself when an insert gives no value for it.
        db.execSQL("create table Frame_DownLoad(DownLoadId integer primary key autoincrement, Name text,"
                + " Url text, LocalPath text, FileDir text, FileSize text, FileType text, Type text, Status integer)");
        db.execSQL("create table Frame_AppInfo(ModuleId text, ModuleName text, Type text, ClassName text,"
                + " PackageName text, ImageUrl text, WebUrl text, AppUrl text, Params text)");
        db.execSQL("create table MOA_OU(OUGuid text, OUName text, ParentOUGuid text, HasChildOu text,"
                + " HasChildUser text, OrderNum integer, NamePYShou text, Mark text)");
        db.execSQL("create table MOA_User(UserGuid text, LoginID text, DisplayName text, OUGuid text,"
                + " OrderNumber integer, Title text, TelephoneOffice text, TelephoneHome text, Mobile text,"
                + " Email text, Sex text, Fax text, PostalAddress text, PostalCode text, PhotoUrl text,"
                + " Description text, ShortMobile text, QQNumber text, NTXExtNumber text, NamePYShou text,"
                + " SequenceId text, Mark text)");
        db.execSQL("create table MOA_PartTimeJober(UserGuid text, OUGuid text, OrderNumber integer, Tel text,"
                + " Title text, User_OrderNumber integer)");
        db.execSQL("create table MOA_Webinfo_Category(CategoryGuid text, CategoryName text,"
                + " ParentCategoryGuid text, IsTongzhiGongGao text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
