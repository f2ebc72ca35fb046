/*
 * Static helpers for web info. They read organisation units and categories from the local SQLite
 * database, cache the category list from a server response, and parse Gson responses into detail,
 * feedback and list models. buildMailHtml ties these together: for each feedback it looks up the
 * poster's OU name and photo path, then fills the caller's format strings into one page. The parse
 * methods catch their own exceptions and return an empty list or null. The database readers return
 * an empty string when no row matches.
 */
package com.quaralia.mobileoa.action;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.quaralia.frame.common.db.AppDatabaseManager;
import com.quaralia.frame.base.util.JsonListParser;
import com.quaralia.mobileoa.model.MOAWebInfoCateGoryModel;
import com.quaralia.mobileoa.model.MOAWebInfoDetailModel;
import com.quaralia.mobileoa.model.MOAWebInfoFeedBackModel;
import com.quaralia.mobileoa.model.MOAWebInfoModel;
import com.quaralia.mobileoa.model.MOAWebInfoAttachModel;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class WebInfoAction
{
    /**
     * 获取OUName
     * */
    public static String getOuName(String userGuid) {
        // The subquery maps the user to an OUGuid and the outer query takes that unit's name; an
        // unknown user or unit gives "".
        SQLiteDatabase database = AppDatabaseManager
                .getInstance().getWritableDatabase();
        String sql = "SELECT OUName FROM MOA_OU WHERE OUGuid = (SELECT OUGuid FROM MOA_User WHERE UserGuid=?)";
        Cursor cursor = database.rawQuery(sql, new String[] { userGuid });
        String ouName = "";
        if (cursor.moveToNext()) {
            ouName = cursor.getString(0);
        }
        cursor.close();
        return ouName;
    }

    /**
     * 获取指定分类(父分类)下的子分类
     * 
     * @param parent
     * @return
     */
    public static List<MOAWebInfoCateGoryModel> getCategoriesByParent(
            String parent) {
        SQLiteDatabase database = AppDatabaseManager
                .getInstance().getWritableDatabase();
        // The column order in the SELECT fixes the indexes 0 to 3 read below; a parent without
        // children gives an empty list.
        String sql = "SELECT CategoryGuid,CategoryName,ParentCategoryGuid,IsTongzhiGongGao FROM MOA_Webinfo_Category WHERE ParentCategoryGuid=?";
        Cursor cursor = database
                .rawQuery(sql, new String[] { parent });
        List<MOAWebInfoCateGoryModel> result = new ArrayList<MOAWebInfoCateGoryModel>();
        while (cursor.moveToNext()) {
            MOAWebInfoCateGoryModel m = new MOAWebInfoCateGoryModel();
            m.CategoryGuid = cursor.getString(0);
            m.CategoryName = cursor.getString(1);
            m.ParentCategoryGuid = cursor.getString(2);
            m.IsTongzhiGongGao = cursor.getString(3);
            result.add(m);
        }
        cursor.close();
        return result;
    }

    /**
     * HTMl组成
     * */
    public static String buildMailHtml(List<MOAWebInfoFeedBackModel> feedBackModels,
            MOAWebInfoDetailModel detailModel,
            String replayFormatString, String htmlFormatString, String cssType) {
        // Stays empty when feedBackModels is null, so the page is built with no replies.
        String replayString = "";
        if (feedBackModels != null) {
            for (MOAWebInfoFeedBackModel replyModel : feedBackModels) {
                // The rewrite changes the caller's model in place; an already rewritten tag no
                // longer matches "<p>", so running it twice gives the same content.
                replyModel.FeedBackContent = replyModel.FeedBackContent
                        .replaceAll("<p>", "<p class=\"reply-con\">");
                String ouName = WebInfoAction.getOuName(replyModel.UserGuid);
                String photoPath = AvatarAction.getHeadUrl(replyModel.UserGuid);
                // replayFormatString takes five %s values in this order: photo path, name, OU
                // name, content and time; only the content goes in as HTML without escaping.
                replayString = replayString
                        + String.format(replayFormatString, photoPath,
                                htmlText(replyModel.DispName), htmlText(ouName),
                                replyModel.FeedBackContent, htmlText(replyModel.BackTime));
            }
        }
        // Newlines become <br> after assembly, so this covers the replies and any newline inside
        // the format string itself.
        replayString = replayString.replace("\n", "<br>");
        // This also writes the converted content back into detailModel.
        detailModel.content = detailModel.content.replace("\n", "<br>");
        // htmlFormatString takes six values: the stylesheet name (mail2.css when cssType is "1",
        // mail.css otherwise), then title, poster, date, raw content and the replies; a null text
        // field prints as null through String.format.
        String mailHtml = String.format(htmlFormatString,
                cssType.equals("1") ? "mail2.css" : "mail.css",
                htmlText(detailModel.title), htmlText(detailModel.postUserName),
                htmlText(detailModel.infoDate), detailModel.content, replayString);
        return mailHtml;
    }

    /**
     * Escapes HTML special characters with TextUtils.htmlEncode and passes null through unchanged.
     */
    private static String htmlText(String text) {
        return text == null ? null : TextUtils.htmlEncode(text);
    }

    public static MOAWebInfoDetailModel parseInfoDetail(Object data) {
        MOAWebInfoDetailModel result = null;
        // Any failure, including data that is not a JsonObject, is printed, and the method returns
        // whatever result held at that point.
        try {
            JsonObject userArea = ((JsonObject) data)
                    .getAsJsonObject("UserArea");
            JsonObject recordJsonObject = userArea
                    .getAsJsonObject("SigleInfoRecord");
            Object retObject = JsonListParser.parseObject(recordJsonObject,
                    MOAWebInfoDetailModel.class);
            if (retObject != null) {
                result = (MOAWebInfoDetailModel) retObject;
            }
            // A missing AttachFiles throws here and is caught, so the parsed detail comes back
            // without attachList; if the parse gave null, the assignment below throws and the
            // method returns null.
            Class cls = recordJsonObject.get("AttachFiles")
                    .getClass();
            if (JsonArray.class == cls) {
                result.attachList = JsonListParser.parseList(
                        recordJsonObject.getAsJsonArray("AttachFiles"),
                        MOAWebInfoAttachModel.class,
                        "SingleFile");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static List<MOAWebInfoFeedBackModel> parseFeedBackList(Object data) {
        List<MOAWebInfoFeedBackModel> result = new ArrayList<MOAWebInfoFeedBackModel>();
        try {
            JsonObject userArea = ((JsonObject) data)
                    .getAsJsonObject("UserArea");
            // Only a JSON array is parsed; any other value, a missing key or bad input leaves the
            // empty list.
            Class cls = userArea.get("FeedBackList").getClass();
            if (JsonArray.class == cls) {
                result = JsonListParser
                        .parseList(userArea
                                        .getAsJsonArray("FeedBackList"),
                                MOAWebInfoFeedBackModel.class,
                                "FeedBack");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static List<MOAWebInfoModel> parseInfoList(Object data) {
        List<MOAWebInfoModel> result = new ArrayList<MOAWebInfoModel>();
        try {
            JsonObject userArea = ((JsonObject) data)
                    .getAsJsonObject("UserArea");
            // Same rule as parseFeedBackList: anything but a JSON array under InfoList gives an
            // empty list.
            Class cls = userArea.get("InfoList").getClass();
            if (JsonArray.class == cls) {
                result = JsonListParser.parseList(userArea.getAsJsonArray("InfoList"),
                        MOAWebInfoModel.class, "Info");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void saveCategoryList(JsonObject data) {
        try {
            JsonObject userArea = data.getAsJsonObject("UserArea");
            Class cls = userArea.get("CateGoryList").getClass();
            if (JsonArray.class == cls) {
                List<MOAWebInfoCateGoryModel> list = JsonListParser.parseList(
                        userArea.getAsJsonArray("CateGoryList"),
                        MOAWebInfoCateGoryModel.class,
                        "CateGoryInfo");
                // 缓存分类信息
                SQLiteDatabase database = AppDatabaseManager
                        .getInstance().getWritableDatabase();
                // The cached table is replaced only when the response holds at least one category,
                // so an empty list keeps the old cache.
                if (list != null && list.size() > 0) {
                    database.execSQL("delete from MOA_Webinfo_Category");
                    for (int i = 0; i < list.size(); i++) {
                        MOAWebInfoCateGoryModel m = list.get(i);
                        // Values are bound by position, so the table's column order must be
                        // CategoryGuid, CategoryName, ParentCategoryGuid, IsTongzhiGongGao, as
                        // getCategoriesByParent reads them.
                        String sql = "INSERT INTO MOA_Webinfo_Category VALUES(?,?,?,?)";
                        database.execSQL(sql,
                                new String[] { m.CategoryGuid,
                                        m.CategoryName, m.ParentCategoryGuid,
                                        m.IsTongzhiGongGao });
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getParentCategoryGuid(String parent) {
        // An empty guid returns null without a query, while a guid with no matching row returns
        // "".
        if ("".equals(parent)) {
            return null;
        }
        SQLiteDatabase database = AppDatabaseManager
                .getInstance().getWritableDatabase();
        String sql = "SELECT ParentCategoryGuid FROM MOA_Webinfo_Category WHERE CategoryGuid=?";
        Cursor cursor = database.rawQuery(sql,
                new String[] { parent });
        String result = "";
        if (cursor.moveToNext()) {
            result = cursor.getString(0);
        }
        cursor.close();
        return result;
    }

}
