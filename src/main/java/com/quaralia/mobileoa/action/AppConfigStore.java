/*
 * Keeps the app module list in the Frame_AppInfo table of the shared app database and filters it
 * for the current user. saveAppConfigs replaces the table contents. loadAppConfigs reads every row
 * back into models. getUserAppConfigs builds on loadAppConfigs by checking a per-user, per-module
 * flag held in ConfigManager. All three methods are synchronized on the class, so a read cannot
 * interleave with a replace.
 */
package com.quaralia.mobileoa.action;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quaralia.frame.common.db.AppDatabaseManager;
import com.quaralia.frame.core.config.store.ConfigManager;
import com.quaralia.mobileoa.model.MOAAppConfigModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用配置
 */
public class AppConfigStore {
    /**
     * 读取应用配置
     * ModuleId ModuleName Type ClassName PackageName ImageUrl WebUrl AppUrl Params
     */
    public synchronized static List<MOAAppConfigModel> loadAppConfigs() {
        // The nine columns are named in the same order as the getString indexes 0 to 8 below, so
        // each index maps to one model field.
        String sql = "SELECT ModuleId,ModuleName,Type,ClassName,PackageName,ImageUrl,WebUrl,AppUrl,Params " +
                "FROM Frame_AppInfo";
        AppDatabaseManager dbHelper = AppDatabaseManager.getInstance();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(sql, null);

        List<MOAAppConfigModel> apps = new ArrayList<>();
        while (cursor.moveToNext()) {
            MOAAppConfigModel app = new MOAAppConfigModel();

            app.moduleId = cursor.getString(0);
            app.moduleName = cursor.getString(1);
            app.type = cursor.getString(2);
            app.className = cursor.getString(3);
            app.packageName = cursor.getString(4);
            app.imageUrl = cursor.getString(5);
            app.webUrl = cursor.getString(6);
            app.appUrl = cursor.getString(7);
            app.params = cursor.getString(8);

            apps.add(app);
        }
        cursor.close();
        return apps;
    }

    public synchronized static void saveAppConfigs(List<MOAAppConfigModel> oaAppConfigs) {
        AppDatabaseManager dbHelper = AppDatabaseManager.getInstance();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql;
        // An empty list leaves the stored rows untouched; any other list first clears the whole
        // table and then refills it from the list.
        if (oaAppConfigs.size() > 0) {
            sql = "delete from Frame_AppInfo";
            db.execSQL(sql);
            MOAAppConfigModel o;
            for (int i = 0; i < oaAppConfigs.size(); i++) {
                o = oaAppConfigs.get(i);
                db.execSQL("delete from Frame_AppInfo where ModuleId = ?", new String[]{o.moduleId});// 先删记录
                // The INSERT names no columns, so it depends on Frame_AppInfo having exactly these
                // nine columns in this order, the same order loadAppConfigs selects.
                sql = "INSERT INTO Frame_AppInfo VALUES(?,?,?,?,?,?,?,?,?)";
                db.execSQL(sql, new String[]{o.moduleId, o.moduleName, o.type, o.className, o.packageName,
                        o.imageUrl,  o.webUrl, o.appUrl, o.params});// 再存新值
            }
        }
    }

    /**
     * 获取当前用户在 OA配置中开启的应用
     */
    public synchronized static List<MOAAppConfigModel> getUserAppConfigs() {
        List<MOAAppConfigModel> userOaAppConfigs = new ArrayList<>();

        List<MOAAppConfigModel> oaAppConfigs = loadAppConfigs();
        for (int i = 0; i < oaAppConfigs.size(); i++) {
            MOAAppConfigModel model = oaAppConfigs.get(i);
            // The flag key is the user guid config value followed by the module id. A module is
            // kept when that value is "1" or the empty string, and any other value, such as "0",
            // drops it.
            String key = ConfigManager.getConfigValue("MOA_KEY_UserGuid");
            String value = ConfigManager.getConfigValue(key + model.moduleId);
            if (value.equals("1") || value.equals("")) {
                userOaAppConfigs.add(model);
            }
        }
        return userOaAppConfigs;
    }

}
