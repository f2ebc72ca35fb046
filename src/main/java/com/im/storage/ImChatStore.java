/*
 * Keeps the local chat history and group data in SQLite and returns models, maps or counts.
 * Messages enter through saveMessage, which skips repeated message ids and records the
 * conversation in im_friends. getRecentChats lists only conversations recorded there, so deleting
 * a chat's messages and removing it from the list are separate calls. Conversation queries pair
 * chatWhere with chatArgs, whose arguments must stay in placeholder order, and with() appends any
 * further arguments after them. Users' names, avatars and guids come from MOA_User in the app
 * database, with the id or an empty string as fallback.
 */
package com.im.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.app.im.db.ImDatabaseHelper;
import com.quaralia.frame.common.db.AppDatabaseManager;
import com.quaralia.mobileim.model.IMChatMsgModel;
import com.quaralia.mobileim.model.IMGroupInfoModel;
import com.quaralia.mobileim.model.IMGroupMemberModel;
import com.quaralia.mobileim.model.IMRoomInfoModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The chat store over ImDatabaseHelper's tables: messages (im_imessage), groups and rooms
 * (im_groups) and their members (im_groupmembers). A conversation is keyed by chat type and the
 * other side: the peer for one-to-one chats, the group or room otherwise. Names of users come from
 * the directory (MOA_User).
 */
public class ImChatStore {

    /**
     * The database is fetched on every call rather than held, so each statement uses whatever
     * writable database the helper returns at that moment.
     */
    private static SQLiteDatabase db() {
        return ImDatabaseHelper.getInstance().getWritableDatabase();
    }

    /** Selection of the messages of one conversation of the current user (me). */
    private static String chatWhere(String chatType) {
        // For one-to-one chats (type "0") a conversation is both directions between me and the
        // peer. Group and room messages are addressed to the group, so the receiver alone
        // identifies the conversation. Because the first branch contains "or", callers that add
        // conditions wrap it in parentheses.
        return "0".equals(chatType)
                ? "ChatType='0' and ((Sender_UserId=? and Receiver_UserId=?) or (Sender_UserId=? and Receiver_UserId=?))"
                : "ChatType=? and Receiver_UserId=?";
    }

    private static String[] chatArgs(String chatWith, String chatType) {
        // The order matches chatWhere's placeholders. With me "A" and peer "B", a one-to-one chat
        // gives A, B, B, A; a group "G" of type "1" gives 1, G.
        String me = ApiUrls.getSequenceId();
        return "0".equals(chatType) ? new String[]{me, chatWith, chatWith, me} : new String[]{chatType, chatWith};
    }

    private static IMChatMsgModel read(Cursor c) {
        IMChatMsgModel m = new IMChatMsgModel();
        // Columns are looked up by name, so the column order of select * does not matter.
        m.rowid = c.getInt(c.getColumnIndex("Id"));
        m.msgid = c.getString(c.getColumnIndex("MsgId"));
        m.sender_userid = c.getString(c.getColumnIndex("Sender_UserId"));
        m.receiver_userid = c.getString(c.getColumnIndex("Receiver_UserId"));
        m.sendtime = c.getString(c.getColumnIndex("SendTime"));
        m.content = c.getString(c.getColumnIndex("Content"));
        m.duration = c.getString(c.getColumnIndex("Duration"));
        m.msgtype = c.getString(c.getColumnIndex("MsgType"));
        m.issend = c.getString(c.getColumnIndex("IsSend"));
        m.isshow = c.getString(c.getColumnIndex("IsShow"));
        m.filesize = c.getString(c.getColumnIndex("FileSize"));
        m.filestate = c.getString(c.getColumnIndex("FileState"));
        m.chattype = c.getString(c.getColumnIndex("ChatType"));
        return m;
    }

    /**
     * Each row becomes a model through read. The cursor is closed once all rows are read, and an
     * empty result gives an empty list.
     */
    private static List<IMChatMsgModel> query(String sql, String[] args) {
        List<IMChatMsgModel> list = new ArrayList<IMChatMsgModel>();
        Cursor c = db().rawQuery(sql, args);
        while (c.moveToNext()) {
            list.add(read(c));
        }
        c.close();
        return list;
    }

    private static String one(SQLiteDatabase database, String sql, String[] args) {
        Cursor c = database.rawQuery(sql, args);
        // Returns the first column of the first row, or null when the query returns no row.
        // Callers turn null into -1, 0, an empty string or the id itself.
        String value = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return value;
    }

    /** Stores a message unless one with the same id is stored already; its row id, or -1. */
    public static long saveMessage(IMChatMsgModel m, String mySequenceId) {
        // Duplicates are detected by MsgId only, and only when it is non-empty, so messages
        // without an id are always inserted.
        if (m.msgid != null && !m.msgid.isEmpty()
                && one(db(), "select Id from im_imessage where MsgId=?", new String[]{m.msgid}) != null) {
            return -1;
        }
        ContentValues v = new ContentValues();
        v.put("MsgId", m.msgid);
        v.put("Sender_UserId", m.sender_userid);
        v.put("Receiver_UserId", m.receiver_userid);
        v.put("SendTime", m.sendtime);
        v.put("Content", m.content);
        v.put("Duration", m.duration);
        v.put("MsgType", m.msgtype);
        v.put("IsSend", m.issend);
        v.put("IsShow", m.isshow);
        v.put("FileSize", m.filesize);
        v.put("FileState", m.filestate);
        v.put("ChatType", m.chattype);
        long id = db().insert("im_imessage", null, v);
        // The model receives its new row id. SQLiteDatabase.insert returns -1 on failure, and that
        // value would be stored here too.
        m.rowid = (int) id;
        // the conversation comes (back) into the list
        String with = chatWith(m, mySequenceId);
        // Without this row getRecentChats would not list the conversation. The check keeps one row
        // per conversation, keyed by chat type and the other side.
        if (one(db(), "select Id from im_friends where UserId=? and UserType=?", new String[]{with, m.chattype}) == null) {
            ContentValues f = new ContentValues();
            f.put("UserId", with);
            f.put("UserType", m.chattype);
            db().insert("im_friends", null, f);
        }
        return id;
    }

    /** Stores each new message; how many were new. */
    public static int saveMessages(List<IMChatMsgModel> messages, String mySequenceId) {
        int n = 0;
        for (IMChatMsgModel m : messages) {
            // A duplicate returns -1 and is not counted; a failed insert also returns -1.
            if (saveMessage(m, mySequenceId) > 0) {
                n++;
            }
        }
        return n;
    }

    /** Sets the send state of a message, or of every message still sending ("2") when msgId is null. */
    public static void updateSendStatus(String status, String msgId) {
        ContentValues v = new ContentValues();
        v.put("IsSend", status);
        if (msgId == null) {
            db().update("im_imessage", v, "IsSend='2'", null);
        } else {
            db().update("im_imessage", v, "MsgId=?", new String[]{msgId});
        }
    }

    /**
     * Targets one row by its row id, passed as text. Nothing changes when no row matches.
     */
    public static void updateFileStateById(String rowId, String state) {
        ContentValues v = new ContentValues();
        v.put("FileState", state);
        db().update("im_imessage", v, "Id=?", new String[]{rowId});
    }

    /** Sets a message's file state; its row id, or -1 when there is no such message. */
    public static int updateFileStateByMsgId(String msgId, String state) {
        ContentValues v = new ContentValues();
        v.put("FileState", state);
        db().update("im_imessage", v, "MsgId=?", new String[]{msgId});
        return getRowIdByMsgId(msgId, null);
    }

    /** Moves every file in state from (any state when from is empty) to state to; transfers cut off stay failed. */
    public static void updateAllFileStates(String from, String to) {
        ContentValues v = new ContentValues();
        v.put("FileState", to);
        // from must not be null. With an empty from, only file messages (MsgType other than "0")
        // in state "0" or "3" change; text messages are never touched.
        if (from.isEmpty()) {
            db().update("im_imessage", v, "MsgType<>'0' and FileState in ('0','3')", null);
        } else {
            db().update("im_imessage", v, "FileState=?", new String[]{from});
        }
    }

    public static String getFileStateById(int rowId) {
        String s = one(db(), "select FileState from im_imessage where Id=?", new String[]{rowId + ""});
        // An unknown row id gives an empty string rather than null.
        return s == null ? "" : s;
    }

    /** Row id of the message with msgId (and content when given); -1 when not found. */
    public static int getRowIdByMsgId(String msgId, String content) {
        // When content is given, a row matches on either MsgId or Content, and the first row the
        // query returns is used.
        String s = content == null
                ? one(db(), "select Id from im_imessage where MsgId=?", new String[]{msgId})
                : one(db(), "select Id from im_imessage where MsgId=? or Content=?", new String[]{msgId, content});
        return s == null ? -1 : Integer.parseInt(s);
    }

    /** The stored columns of one message by name; empty when there is none. */
    public static Map<String, Object> getMessageInfo(String msgId) {
        Map<String, Object> map = new HashMap<String, Object>();
        Cursor c = db().rawQuery("select * from im_imessage where MsgId=?", new String[]{msgId});
        // Each value is read with getString, so numbers come back as text. When there is no row
        // the map stays empty.
        if (c.moveToFirst()) {
            for (int i = 0; i < c.getColumnCount(); i++) {
                map.put(c.getColumnName(i), c.getString(i));
            }
        }
        c.close();
        return map;
    }

    /**
     * Returns how many rows were deleted, which is 0 when the row id is unknown.
     */
    public static int deleteMessageById(int rowId) {
        return db().delete("im_imessage", "Id=?", new String[]{rowId + ""});
    }

    /**
     * Deletes every row with that MsgId and returns the count.
     */
    public static int deleteMessageById(String msgId) {
        return db().delete("im_imessage", "MsgId=?", new String[]{msgId});
    }

    public static void deleteChat(String chatWith, String chatType) {
        // Deletes only the messages. The conversation's im_friends row stays, so removeFriendChat
        // is the separate call that drops it from the list.
        db().delete("im_imessage", chatWhere(chatType), chatArgs(chatWith, chatType));
    }

    /** Removes a conversation from the list, its records kept (all of them when both are null); 1 when something went. */
    public static int removeFriendChat(String chatWith, String chatType) {
        if (chatWith == null && chatType == null) {
            // Only when both are null is the whole list cleared. The result is 1 or 0, not the
            // number of rows removed.
            return db().delete("im_friends", null, null) > 0 ? 1 : 0;
        }
        return db().delete("im_friends", "UserId=? and UserType=?", new String[]{chatWith, chatType}) > 0 ? 1 : 0;
    }

    public static void clearAllChats() {
        // Empties the message table but not im_friends. A listed conversation therefore shows in
        // getRecentChats again once a new message for it is saved.
        db().delete("im_imessage", null, null);
    }

    /** The newest message of each conversation in the list, newest first. */
    public static List<IMChatMsgModel> getRecentChats() {
        String me = ApiUrls.getSequenceId();
        // All messages are read newest first, so the first one met for each conversation is its
        // newest.
        List<IMChatMsgModel> all = query("select * from im_imessage order by SendTime desc, Id desc", null);
        java.util.Set<String> listed = new java.util.HashSet<String>();
        Cursor c = db().rawQuery("select UserType, UserId from im_friends", null);
        while (c.moveToNext()) {
            // Keys take the form chat type, slash, other side, which is the same form built for
            // each message below.
            listed.add(c.getString(0) + "/" + c.getString(1));
        }
        c.close();
        List<IMChatMsgModel> recent = new ArrayList<IMChatMsgModel>();
        java.util.Set<String> seen = new java.util.HashSet<String>();
        for (IMChatMsgModel m : all) {
            String key = m.chattype + "/" + chatWith(m, me);
            // A conversation appears only if it is listed and only once, because Set.add returns
            // false for a key already seen. For example, messages m3 and m2 for B and m1 for C,
            // newest first, give m3 then m1. A listed conversation with no stored messages does
            // not appear.
            if (listed.contains(key) && seen.add(key)) {
                recent.add(m);
            }
        }
        return recent;
    }

    /** Whom a message's conversation is with: the other user, or the group or room. */
    private static String chatWith(IMChatMsgModel m, String me) {
        // With me "A", a one-to-one message from A to B and one from B to A both give B. A group
        // message always gives its receiver, which is the group.
        return "0".equals(m.chattype) && me.equals(m.receiver_userid) ? m.sender_userid : m.receiver_userid;
    }

    public static int countUnreadMessages() {
        // Returns 0 without touching the database when the helper has no instance.
        if (ImDatabaseHelper.getInstance() == null) {
            return 0;
        }
        // Counts unread messages across all conversations, leaving out those sent by me.
        String s = one(db(), "select count(*) from im_imessage where IsShow='0' and Sender_UserId<>?",
                new String[]{ApiUrls.getSequenceId()});
        return s == null ? 0 : Integer.parseInt(s);
    }

    public static int getUnreadCount(String chatWith, String chatType) {
        // chatWhere is parenthesised because its "or" would otherwise bind with the added
        // conditions. with() appends my id after the chat arguments, giving A, B, B, A, A for me
        // "A" and peer "B".
        String s = one(db(), "select count(*) from im_imessage where IsShow='0' and (" + chatWhere(chatType)
                + ") and Sender_UserId<>?", with(chatArgs(chatWith, chatType), ApiUrls.getSequenceId()));
        return s == null ? 0 : Integer.parseInt(s);
    }

    /**
     * The argument order here is chat type first, unlike most methods of this class. Every message
     * of the conversation is marked read.
     */
    public static void markMessagesShown(String chatType, String chatWith) {
        ContentValues v = new ContentValues();
        v.put("IsShow", "1");
        db().update("im_imessage", v, chatWhere(chatType), chatArgs(chatWith, chatType));
    }

    public static void markAllMessagesShown() {
        ContentValues v = new ContentValues();
        v.put("IsShow", "1");
        db().update("im_imessage", v, null, null);
    }

    /** The newest pageSize messages of a conversation, oldest first, marked read. */
    public static List<IMChatMsgModel> getRecentMessagesMarkRead(String chatWith, String chatType, int pageSize) {
        List<IMChatMsgModel> list = query("select * from im_imessage where " + chatWhere(chatType)
                + " order by SendTime desc, Id desc limit " + pageSize, chatArgs(chatWith, chatType));
        Collections.reverse(list);
        // The whole conversation is marked read, not only the returned page.
        markMessagesShown(chatType, chatWith);
        return list;
    }

    /** The page (20) of messages sent before message, oldest first. */
    public static List<IMChatMsgModel> loadMessagesBefore(IMChatMsgModel message, String chatWith, String chatType) {
        // The page size is fixed at 20, and the anchor is found by looking up message.msgid.
        return loadMessagesRelative(chatWith, 20, message.msgid, 0, chatType);
    }

    /** Messages sent after time, oldest first, marked read. */
    public static List<IMChatMsgModel> getMessagesAfterTime(String chatWith, String chatType, String time) {
        List<IMChatMsgModel> list = query("select * from im_imessage where (" + chatWhere(chatType)
                + ") and SendTime>? order by SendTime, Id", with(chatArgs(chatWith, chatType), time));
        markMessagesShown(chatType, chatWith);
        return list;
    }

    private static String[] with(String[] args, String... more) {
        // Returns a new array with args first and then more, which keeps the placeholder order.
        // Neither input is changed.
        String[] all = new String[args.length + more.length];
        System.arraycopy(args, 0, all, 0, args.length);
        System.arraycopy(more, 0, all, args.length, more.length);
        return all;
    }

    public static int countChatMessages(String chatWith, String chatType) {
        // No parentheses are needed here, since nothing follows the chat condition.
        String s = one(db(), "select count(*) from im_imessage where " + chatWhere(chatType), chatArgs(chatWith, chatType));
        return s == null ? 0 : Integer.parseInt(s);
    }

    /** How many messages of the conversation were sent before time: the zero-based place of one sent then. */
    public static int countMessagesBeforeTime(String chatWith, String time, String chatType) {
        // The comparison is strict, so a message sent exactly at time is not counted. With three
        // earlier messages the result is 3, which is that message's zero-based place.
        String s = one(db(), "select count(*) from im_imessage where (" + chatWhere(chatType) + ") and SendTime<?",
                with(chatArgs(chatWith, chatType), time));
        return s == null ? 0 : Integer.parseInt(s);
    }

    /** Page pageNum (from 1) of the conversation, counted from the oldest message, oldest first. */
    public static List<IMChatMsgModel> getMessagesPage(String chatWith, int pageSize, int pageNum, String chatType) {
        // Sorts ascending with offset (pageNum - 1) * pageSize, clamped at 0. Page 3 of size 20
        // starts at row 40, and page 0 or below starts at row 0.
        return query("select * from im_imessage where " + chatWhere(chatType) + " order by SendTime, Id limit "
                + pageSize + " offset " + Math.max(0, (pageNum - 1) * pageSize), chatArgs(chatWith, chatType));
    }

    /** pageSize messages next to the message msgId: older ones (relative 0) or newer ones (1), oldest first. */
    public static List<IMChatMsgModel> loadMessagesRelative(String chatWith, int pageSize, String msgId, int relative,
                                                            String chatType) {
        // messages of the same second keep their order by row id, as a page has them
        Cursor c = db().rawQuery("select SendTime, Id from im_imessage where MsgId=?", new String[]{msgId});
        // The anchor is looked up by MsgId alone, not within the conversation. Its Id is read only
        // when a row exists.
        String time = c.moveToFirst() ? c.getString(0) : null;
        String id = time == null ? null : c.getString(1);
        c.close();
        if (time == null) {
            // An unknown anchor gives an empty list.
            return new ArrayList<IMChatMsgModel>();
        }
        boolean older = relative == 0;
        String than = older ? "<" : ">";
        // A row counts as older when its SendTime is smaller, or equal with a smaller Id. This
        // matches the page sort order, so no same-second neighbour is skipped or repeated. Older
        // pages sort descending, so the limit keeps the nearest ones.
        List<IMChatMsgModel> list = query("select * from im_imessage where (" + chatWhere(chatType) + ") and (SendTime" + than
                + "? or (SendTime=? and Id" + than + "?)) order by SendTime" + (older ? " desc, Id desc" : ", Id") + " limit " + pageSize,
                with(chatArgs(chatWith, chatType), time, time, id));
        if (older) {
            // Reversed so that both directions come back oldest first.
            Collections.reverse(list);
        }
        return list;
    }

    /** The conversation's messages whose text holds the key, oldest first. */
    public static List<IMChatMsgModel> searchMessages(String chatWith, String chatType, String key) {
        // Only text messages (MsgType "0") are searched. The key is wrapped in % for a substring
        // match, so a % or _ in the key acts as a wildcard.
        return query("select * from im_imessage where (" + chatWhere(chatType) + ") and MsgType='0' and Content like ?"
                + " order by SendTime, Id", with(chatArgs(chatWith, chatType), "%" + key + "%"));
    }

    /** The groups ("1") or rooms ("2") stored, by name. */
    public static List<IMGroupInfoModel> getGroupsByType(String type) {
        List<IMGroupInfoModel> list = new ArrayList<IMGroupInfoModel>();
        Cursor c = db().rawQuery("select * from im_groups where Type=? order by GroupName", new String[]{type});
        while (c.moveToNext()) {
            IMGroupInfoModel g = new IMGroupInfoModel();
            g.groupid = c.getString(c.getColumnIndex("GroupId"));
            g.groupname = c.getString(c.getColumnIndex("GroupName"));
            g.introduction = c.getString(c.getColumnIndex("Introduction"));
            g.notice = c.getString(c.getColumnIndex("Notice"));
            g.creatorid = c.getString(c.getColumnIndex("CreatorId"));
            g.ownerid = c.getString(c.getColumnIndex("OwnerId"));
            g.createtime = c.getString(c.getColumnIndex("CreateTime"));
            // type is taken from the argument rather than from the row.
            g.type = type;
            list.add(g);
        }
        c.close();
        return list;
    }

    /** The stored members of a group or room become the given ones. */
    public static void replaceGroupMembers(List<IMGroupMemberModel> members, String groupId, String type) {
        // Deleting first makes the stored members exactly the given ones. An empty list leaves the
        // group or room with no members.
        db().delete("im_groupmembers", "GroupId=? and Type=?", new String[]{groupId, type});
        for (IMGroupMemberModel m : members) {
            ContentValues v = new ContentValues();
            v.put("MemberId", m.memberid);
            v.put("GroupId", groupId);
            v.put("IsManager", m.ismanager);
            v.put("JoinTime", m.jointime);
            // The stored card name is the member's name when that is non-empty, and card_nname
            // otherwise.
            v.put("Card_Nname", m.name.isEmpty() ? m.card_nname : m.name);
            v.put("Type", type);
            db().insert("im_groupmembers", null, v);
        }
    }

    public static List<IMGroupMemberModel> getGroupMembers(String groupId, String type) {
        List<IMGroupMemberModel> list = new ArrayList<IMGroupMemberModel>();
        Cursor c = db().rawQuery("select * from im_groupmembers where GroupId=? and Type=?", new String[]{groupId, type});
        while (c.moveToNext()) {
            IMGroupMemberModel m = new IMGroupMemberModel();
            m.memberid = c.getString(c.getColumnIndex("MemberId"));
            m.groupid = groupId;
            m.ismanager = c.getString(c.getColumnIndex("IsManager"));
            m.jointime = c.getString(c.getColumnIndex("JoinTime"));
            m.card_nname = c.getString(c.getColumnIndex("Card_Nname"));
            // An empty or null card name falls back to the directory's display name, and that in
            // turn falls back to the member id.
            m.name = m.card_nname == null || m.card_nname.isEmpty() ? getUserName(m.memberid) : m.card_nname;
            m.type = type;
            list.add(m);
        }
        c.close();
        return list;
    }

    public static void saveGroups(List<IMGroupInfoModel> groups) {
        for (IMGroupInfoModel g : groups) {
            // Groups are stored with type "1" and rooms below with "2"; both share im_groups.
            saveGroup(g.groupid, g.groupname, g.introduction, g.notice, g.creatorid, g.ownerid, g.createtime, "1");
        }
    }

    public static void saveRooms(List<IMRoomInfoModel> rooms) {
        for (IMRoomInfoModel r : rooms) {
            saveGroup(r.roomid, r.roomname, r.introduction, r.notice, r.creatorid, r.ownerid, r.createtime, "2");
        }
    }

    private static void saveGroup(String id, String name, String introduction, String notice, String creator,
                                  String owner, String createTime, String type) {
        // Deleting and then inserting replaces any earlier row for the same id and type. Members
        // in im_groupmembers are left as they are.
        db().delete("im_groups", "GroupId=? and Type=?", new String[]{id, type});
        ContentValues v = new ContentValues();
        v.put("GroupId", id);
        v.put("GroupName", name);
        v.put("Introduction", introduction);
        v.put("Notice", notice);
        v.put("CreatorId", creator);
        v.put("OwnerId", owner);
        v.put("CreateTime", createTime);
        v.put("Type", type);
        db().insert("im_groups", null, v);
    }

    public static void clearGroups() {
        // Clears every group and room but leaves im_groupmembers untouched.
        db().delete("im_groups", null, null);
    }

    public static void deleteGroup(String groupId, String type) {
        db().delete("im_groups", "GroupId=? and Type=?", new String[]{groupId, type});
        db().delete("im_groupmembers", "GroupId=? and Type=?", new String[]{groupId, type});
    }

    public static void deleteGroupMember(String groupId, String memberId, String type) {
        db().delete("im_groupmembers", "GroupId=? and MemberId=? and Type=?", new String[]{groupId, memberId, type});
    }

    public static boolean hasGroupId(String groupId, String type) {
        return one(db(), "select Id from im_groups where GroupId=? and Type=?", new String[]{groupId, type}) != null;
    }

    public static boolean isGroupExists(String groupId, String type) {
        return hasGroupId(groupId, type);
    }

    /** Name of a user (chat type "0", by sequence id) or of a group or room. */
    public static String getDisplayName(String id, String chatType) {
        if ("0".equals(chatType)) {
            return getUserName(id);
        }
        String name = one(db(), "select GroupName from im_groups where GroupId=? and Type=?", new String[]{id, chatType});
        // A group or room missing from im_groups shows its id instead.
        return name == null ? id : name;
    }

    public static String getChatName(String chatWith, String chatType) {
        return getDisplayName(chatWith, chatType);
    }

    private static String user(String column, String sequenceId) {
        // Reads MOA_User from the app database, not the chat database. The column is put into the
        // SQL text, and the callers here pass only fixed column names.
        return one(AppDatabaseManager.getInstance().getReadableDatabase(),
                "select " + column + " from MOA_User where SequenceId=?", new String[]{sequenceId});
    }

    public static String getUserName(String sequenceId) {
        String name = user("DisplayName", sequenceId);
        // An unknown user shows their sequence id.
        return name == null ? sequenceId : name;
    }

    public static String getUserAvatar(String sequenceId) {
        String url = user("PhotoUrl", sequenceId);
        // A missing avatar, or a missing guid below, gives an empty string.
        return url == null ? "" : url;
    }

    public static String getUserGuidBySequenceId(String sequenceId) {
        String guid = user("UserGuid", sequenceId);
        return guid == null ? "" : guid;
    }

    public static String getSequenceIdByGuid(String userGuid) {
        String s = one(AppDatabaseManager.getInstance().getReadableDatabase(),
                "select SequenceId from MOA_User where UserGuid=?", new String[]{userGuid});
        // An unknown guid gives an empty string.
        return s == null ? "" : s;
    }
}
