/*
 * Static helpers for the chat screens. They classify message bodies by their tag markers (image,
 * file or voice), pull the file name out of a body, and turn it into a local cache path or a
 * server download or upload URL. They also drive forwarding, offline-message sync, notifications
 * and broadcast registration. A file send runs through dispatchMessage or uploadChatFile, then
 * uploadFileInBackground, which posts on a new thread through postMultipart and reports the
 * outcome to an IMMessageSender. Shared state is the static messageHandler,
 * ImagePickerCache.selectedImages, the OFFMSG_STATE config value and the static callback field on
 * MOAChoosePersonActivity.
 */
package com.quaralia.mobileim.action;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.im.storage.ApiUrls;
import com.im.storage.DateUtils;
import com.im.storage.ImChatStore;
import com.app.im.task.LoginStatusTask;
import com.app.im.task.OfflineMessageSyncTask;
import com.photopicker.cache.ImagePickerCache;
import com.quaralia.frame.R;
import com.quaralia.frame.core.config.store.ConfigManager;
import com.quaralia.frame.file.FileOpener;
import com.quaralia.frame.core.task.BaseCallTask;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.controls.ToastUtil;
import com.quaralia.mobileim.actys.IMChattingActivity;
import com.quaralia.mobileim.frgs.IMChatFragment;
import com.quaralia.mobileim.model.IMChatMsgModel;
import com.quaralia.mobileoa.action.MOASettingAction;
import com.quaralia.mobileoa.actys.MOAChoosePersonActivity;
import com.quaralia.mobileoa.model.MOASetMessagePushModel;
import com.quaralia.mobileoa.model.MOAUserModel;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.quaralia.suqian.activity.SQ_MainActivity;
import com.quaralia.suqian.fragments.FrmMainTabbarFragment;
import com.selectphotos.model.ImageItem;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Every member is static, so the only state kept between calls is messageHandler plus the external
 * caches and config values these methods write.
 */
public class ChatUtils {

    /**
     * Created lazily by dispatchMessage with the context passed on that first call, then reused by
     * every later call; contexts passed later are ignored.
     */
    public static ChatFileTransferListener messageHandler;

    /**
     * 获取状态栏高度
     *
     * @param activity activity
     * @return 状态栏高度
     */
    public static int getStatusBarHeight(Activity activity) {
        // The visible display frame begins below the status bar, so its top coordinate is taken as
        // the bar's height.
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame.top;
    }

    /**
     * 获取新消息视图类型
     *
     * @param message     IM消息
     * @param myUserGuid  我的guid
     * @return 视图类型
     */
    public static int getMessageViewType(IMChatMsgModel message, String myUserGuid) {
        String messageBody = message.content;
        String messageType = message.msgtype;
        // myUserGuid must be non-null; a null sender_userid makes the message count as sent by
        // others.
        boolean sendByOthers = !(myUserGuid.equals(message.sender_userid));

        // An image needs msgtype "0", while file and voice need msgtype "1". A body with image
        // tags but msgtype "1" therefore falls through to text, and file is tested before voice.
        if ("0".equals(messageType) && isImageMessage(messageBody)) {
            //图片消息
            return sendByOthers ? 1 : 5;
        } else if ("1".equals(messageType) && isFileMessage(messageBody)) {
            //文件消息
            return sendByOthers ? 2 : 6;
        } else if ("1".equals(messageType) && isVoiceMessage(messageBody)) {
            //语音消息
            return sendByOthers ? 3 : 7;
        } else {
            //文本消息
            return sendByOthers ? 0 : 4;
        }
    }

    /**
     * 准备图片列表
     *
     * @param dataList      数据列表
     * @param clickPosition 点击的位置
     * @return 点击的图片在新列表中的位置，小于0表示失败
     */
    public static int prepareImageList(List<IMChatMsgModel> dataList, int clickPosition) {
        // The index is derived by counting existing image files at or before clickPosition, minus
        // one. Image rows at 1, 3 and 5 with a click on row 3 give increments at i=1 and i=3, so
        // the result is 1.
        int thisPos = -1;
        List<ImageItem> imageList = new ArrayList<>();
        for (int i = 0; i < dataList.size(); i++) {
            IMChatMsgModel message = dataList.get(i);
            String messageBody = message.content;
            // Non-image rows never enter the list. If the click lands on a text row, the result is
            // the index of the last existing image before it, which is still a success.
            if (isImageMessage(messageBody)) {
                String imagePath = getLocalFilePath(messageBody);
                if (new File(imagePath).exists()) {
                    if (i <= clickPosition)
                        thisPos++;
                    ImageItem item = new ImageItem();
                    item.imagePath = imagePath;
                    item.type = 1;
                    imageList.add(item);
                } else {
                    // A missing file at the clicked row aborts at once with -1. Missing files at
                    // other rows are skipped, so they do not shift the index.
                    if (i == clickPosition) {
                        thisPos = -1;
                        break;
                    }
                }
            }
        }
        // The shared ImagePickerCache list is replaced only on success; on failure it keeps its
        // previous contents.
        if (thisPos == -1) {
            imageList.clear();
        } else {
            ImagePickerCache.selectedImages.clear();
            ImagePickerCache.selectedImages.addAll(imageList);
        }
        return thisPos;
    }

    /**
     * 获取图片缓存路径
     *
     * @return 图片缓存路径
     */
    public static String getImageCachePath() {
        // Storage path + "/im/" + current user guid + "/", created if absent. The trailing slash
        // lets callers append a bare file name directly.
        String diskCachePath = AppUtil.getStoragePath() + "/im/" + ConfigManager.getConfigValue("MOA_KEY_UserGuid") + "/";
        FileOpener.ensureDirectory(diskCachePath);
        return diskCachePath;
    }

    /**
     * 获取剪贴板文本
     *
     * @param context 上下文
     * @return 文本
     */
    public static String getClipboardText(Context context) {
        // Every clip item is coerced to text and joined with no separator. A null clip gives count
        // 0, so the result is "".
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        int count = clip == null ? 0 : clip.getItemCount();
        String text = "";
        for (int i = 0; i < count; i++) {
            CharSequence str = clip.getItemAt(i).coerceToText(context);
            text = text + str;
        }
        return text;
    }

    /**
     * 复制文本到剪贴板
     *
     * @param text    文本
     * @param context 上下文
     */
    public static void copyToClipboard(String text, Context context) {
        ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("simple text", text.trim()));
    }

    /**
     * 获得下载文件的地址
     *
     * @param context 上下文
     * @param message 消息对象
     * @return 下载地址
     */
    public static String getDownloadUrl(Context context, IMChatMsgModel message) {
        // The path segment is chosen by chattype ("0" one-to-one, "1" group, anything else room)
        // and by whether msgtype is "1". For example, a group image yields base + group photo path
        // + receiver + "/" + encoded name.
        String messageContent = getMessageContent(message.content);
        String baseUrl = ApiUrls.getBaseUrl();
        String chatType = message.chattype;

        // msgtype "1" covers both file and voice messages; anything else is treated as an image.
        boolean isFile = "1".equals(message.msgtype);

        //1-1文件下载地址接口
        if ("0".equals(chatType) && isFile) {
            // One-to-one file downloads are keyed by the sender's id, while group and room
            // downloads are keyed by the receiver (the group or room) id.
            baseUrl += context.getString(R.string.im_downloadFileURL) + message.sender_userid;
        }
        //群聊文件下载地址接口
        else if ("1".equals(chatType) && isFile) {
            baseUrl += context.getString(R.string.im_downloadGroupFileURL) + message.receiver_userid;
        }
        //聊天室文件下载地址接口
        else if (isFile) {
            baseUrl += context.getString(R.string.im_downloadRoomFileURL) + message.receiver_userid;
        }

        //1-1图片下载地址接口
        else if ("0".equals(chatType) && !isFile) {
            baseUrl += context.getString(R.string.im_downloadPhotoURL);
        }
        //群聊图片下载地址接口
        else if ("1".equals(chatType) && !isFile) {
            baseUrl += context.getString(R.string.im_downloadGroupPhotoURL) + message.receiver_userid + "/";
        }
        //聊天室图片下载地址接口
        else {
            baseUrl += context.getString(R.string.im_downloadRoomPhotoURL) + message.receiver_userid + "/";
        }
        // File URLs carry the message id as an extra path segment before the name; image URLs
        // append the name directly. In both cases Uri.encode escapes spaces and reserved
        // characters.
        if (isFile) {
            //文件下载加入msgid
            return baseUrl + "/" + message.msgid + "/" + Uri.encode(messageContent);
        } else {
            return baseUrl + Uri.encode(messageContent);
        }
    }

    /**
     * 从消息中解析出文件名
     *
     * @param messageBody 消息内容
     * @return 文件名
     */
    public static String getFileNameFromMsg(String messageBody) {
        // Only voice bodies yield a name; every other body returns "".
        String fileName = "";
        if (isVoiceMessage(messageBody)) {
            // The text between the first "]" and the last "[" is the wrapped file name. The part
            // between its last "_" and last "." is returned, so "rec_12.amr" gives "12", and a
            // name without "." makes substring throw.
            String voiceInfo = messageBody.substring(messageBody.indexOf("]") + 1, messageBody.lastIndexOf("["));
            fileName = voiceInfo.substring(voiceInfo.lastIndexOf("_") + 1, voiceInfo.lastIndexOf("."));
        }
        return fileName;
    }

    /**
     * 替换消息中的模板
     *
     * @param message 消息文本
     * @param tag     模板
     * @return 替换后的消息
     */
    public static String replaceBbcodeTags(String message, String tag) {
        // tag is an opening marker such as "[b]", and t is its inner text "b". Every "[b]" and
        // "[/b]" becomes the full-width 【b】 and 【/b】.
        try {
            String t = tag.substring(1, tag.length() - 1);
            // Replacement happens only when both markers are present and the first opening
            // precedes the first closing. If either is missing, the index test or contains()
            // blocks it.
            if (message.indexOf(tag) < message.indexOf("[/" + t + "]")) {
                if (message.contains(tag)) {
                    message = message.replace(tag, "【" + t + "】");
                    message = message.replace("[/" + t + "]", "【/" + t + "】");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return message;
    }

    /**
     * 获取文件下载状态文字
     *
     * @param senderId      发送人
     * @param currentUserId 当前用户
     * @param fileState     文件状态
     * @return 两者不同时返回状态对应的文字，否则为空
     */
    public static String getDownloadStateText(String senderId, String currentUserId, String fileState) {
        // Only messages from someone else get a state label; my own messages and unknown state
        // codes return "". senderId must be non-null.
        String appendText = "";
        // "1-未下载，2-下载失败，3-下载成功，4-正在下载"
        if (!senderId.equals(currentUserId)) {
            if ("1".equals(fileState)) {
                appendText = "　未下载";
            } else if ("2".equals(fileState)) {
                appendText = "下载失败";
            } else if ("3".equals(fileState)) {
                appendText = "下载成功";
            } else if ("4".equals(fileState)) {
                appendText = "正在下载";
            }
        }
        return appendText;
    }

    /**
     * 以multipart表单方式上传文件
     *
     * @param actionUrl 地址
     * @param params    参数值
     * @param file      文件
     * @return 服务端返回内容，请求失败时为null
     * @throws IOException 异常
     */
    public static String postMultipart(String actionUrl, Map<String, String> params, File file) throws IOException {
        // A fresh random boundary per request keeps the delimiter from colliding with the body.
        String BOUNDARY = UUID.randomUUID().toString();
        String PREFIX = "--";
        String LINE_END = "\r\n";
        String CONTENT_TYPE = "multipart/form-data";
        String CHARSET = "UTF-8";

        URL uri = new URL(actionUrl);
        HttpURLConnection conn = (HttpURLConnection) uri.openConnection();
        // Chunked streaming in 50 KB pieces stops the connection from buffering the whole file in
        // memory to compute a length. Connect and read each time out after 20 s.
        conn.setChunkedStreamingMode(50 * 1024);
        conn.setReadTimeout(20000);
        conn.setConnectTimeout(20000);
        conn.setDoInput(true);// 允许输入流
        conn.setDoOutput(true);// 允许输出流
        conn.setUseCaches(false);// 不允许使用缓存 
        conn.setRequestMethod("POST");// 请求方式 
        conn.setRequestProperty("Connection", "keep-alive");// 长连接 
        conn.setRequestProperty("Charsert", CHARSET);// 编码 
        conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);// 表单类型 

        StringBuilder sb = new StringBuilder();

        // 上传的表单参数部分
        for (Map.Entry<String, String> entry : params.entrySet()) {
            sb.append(PREFIX);
            sb.append(BOUNDARY);
            sb.append(LINE_END);
            sb.append("Content-Disposition: form-data; name=" + "\"" + entry.getKey() + "\"" + LINE_END);
            sb.append("Content-Type: text/plain; charset=" + CHARSET + LINE_END);
            sb.append("Content-Transfer-Encoding: 8bit" + LINE_END);
            // A blank line must separate part headers from part content for the server to parse
            // the part.
            sb.append(LINE_END);// 参数头设置完以后需要两个换行，然后才是参数内容 
            sb.append(entry.getValue());
            sb.append(LINE_END);
        }
        // 上传文件 
        DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
        //写入参数
        outStream.write(sb.toString().getBytes());

        // If the file does not exist, only the parameter parts and the closing delimiter are sent.
        if (file.exists()) {
            String filename = "upfile";
            String contentType = "application/octet-stream";

            StringBuilder fileInfo = new StringBuilder();
            fileInfo.append(PREFIX);
            fileInfo.append(BOUNDARY);
            fileInfo.append(LINE_END);
            // The file travels under the form field "upfile" and keeps its own name as the
            // filename.
            fileInfo.append("Content-Disposition: form-data; name=" + "\"" + filename + "\"" + "; filename=" + "\"" + file.getName() + "\"" + LINE_END);
            fileInfo.append("Content-Type: " + contentType + "; charset=" + CHARSET + LINE_END);
            fileInfo.append(LINE_END);// 参数头设置完以后需要两个换行，然后才是参数内容
            //写入参数
            outStream.write(fileInfo.toString().getBytes());


            InputStream is = new FileInputStream(file);
            // Copied in 1 KB reads until read() returns -1.
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = is.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
            is.close();
            outStream.write(LINE_END.getBytes());
        }
        // The closing delimiter is the boundary with a trailing "--", which marks the end of the
        // multipart body.
        byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
        outStream.write(end_data);
        // the body is closed before the answer is read: a stream closed after it cannot flush
        outStream.close();

        String result = null;
        // Only HTTP 200 yields a body; any other status leaves result null, which callers treat as
        // a failure.
        int res = conn.getResponseCode();
        if (res == HttpURLConnection.HTTP_OK) {
            InputStream input = conn.getInputStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int ch;
            byte[] b = new byte[256];
            while (true) {
                // Reads the response in 256-byte pieces; the bytes are decoded with the platform
                // default charset.
                ch = input.read(b);
                if (ch < 0)
                    break;
                baos.write(b, 0, ch);
            }
            byte[] bytes = baos.toByteArray();
            input.close();
            result = new String(bytes);
        }
        conn.disconnect();

        return result;
    }

    /**
     * 获取消息内容
     *
     * @param sourceMsg 源消息
     * @return 消息内容
     */
    public static String getMessageContent(String sourceMsg) {
        // Three shapes are handled. A body starting "[Msg_" and ending "]" yields the text between
        // the first "]" and the last "[", so "[Msg_F]a.doc[/Msg_F]" gives "a.doc". An image body
        // yields the text between the image tags, and anything else gives "".
        int beginIndex, endIndex;
        if (sourceMsg.startsWith("[Msg_") && sourceMsg.endsWith("]")) {
            // The voice and file branches compute the same indices.
            if (isVoiceMessage(sourceMsg)) {
                //语音消息
                beginIndex = sourceMsg.indexOf("]") + 1;
                endIndex = sourceMsg.lastIndexOf("[");
            } else {
                //文件消息
                beginIndex = sourceMsg.indexOf("]") + 1;
                endIndex = sourceMsg.lastIndexOf("[");
            }
        } else if (isImageMessage(sourceMsg)) {
            //图片消息
            beginIndex = sourceMsg.indexOf(MsgTags.imageStart) + MsgTags.imageStart.length();
            endIndex = sourceMsg.indexOf(MsgTags.imageEnd);
        } else {
            return "";
        }
        return sourceMsg.substring(beginIndex, endIndex);
    }

    /**
     * 显示未读消息通知
     */
    public static void showUnreadNotification() {
        MOASetMessagePushModel model = MOASettingAction.getMessagePushSetting();

        // Nothing is shown when notifications are disabled in the push settings.
        if (model.isNotifyEnable()) {
            Context context = AppUtil.getApplicationContext();
            Intent notificationIntent = new Intent();
            notificationIntent.setClass(context, SQ_MainActivity.class);
            // A new timestamp action on each call makes the intent differ from earlier ones, so
            // flag 0 yields a new PendingIntent rather than a matched existing one.
            notificationIntent.setAction(System.currentTimeMillis() + "");
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            PendingIntent contentIntent = PendingIntent.getActivity(context, 3, notificationIntent, 0);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
            mBuilder.setAutoCancel(true);
            mBuilder.setContentTitle("您有新的未读消息");
            mBuilder.setContentIntent(contentIntent);
            mBuilder.setContentText("打开应用查看");
            mBuilder.setTicker("您有新的未读消息");
            mBuilder.setWhen(System.currentTimeMillis());
            mBuilder.setSmallIcon(R.drawable.img_icon_chat); //small icon
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
            Notification notification = mBuilder.build();
            //设置提示音与震动
            if (model.isSoundEnable() && model.isVibrateEnable()) {
                notification.defaults = Notification.DEFAULT_ALL;
            } else {
                if (model.isSoundEnable()) {
                    notification.defaults = Notification.DEFAULT_SOUND;
                } else if (model.isVibrateEnable()) {
                    notification.defaults = Notification.DEFAULT_VIBRATE;
                }
            }
            // Assigning flags replaces any the builder set, leaving only auto-cancel.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            // The fixed id 1 means each call replaces the previous unread notification instead of
            // stacking.
            manager.notify(1, notification);
        }
    }

    /**
     * 获得文件的本地地址
     *
     * @param fileName 文件名
     * @return 本地地址
     */
    public static String getLocalPath(String fileName) {
        return FileOpener.resolvePath(fileName);
    }

    /**
     * 获取消息的本地文件路径
     *
     * @param sourceMsg 源消息
     * @return 本地文件路径
     */
    public static String getLocalFilePath(String sourceMsg) {
        String fileName;
        // Image tags are checked first here, unlike getMessageContent, so an image body is read
        // through its tags even if it also matches the bracket shape.
        if (isImageMessage(sourceMsg)) {
            int beginIndex = sourceMsg.indexOf(MsgTags.imageStart) + MsgTags.imageStart.length();
            int endIndex = sourceMsg.indexOf(MsgTags.imageEnd);
            fileName = sourceMsg.substring(beginIndex, endIndex);
        } else {
            fileName = getMessageContent(sourceMsg);
        }
        // Absolute names are returned unchanged. Relative names are resolved against the user's
        // cache directory.
        if (!fileName.startsWith("/")) {
            String cachePath = ChatUtils.getImageCachePath();
            // The joined path must stay inside the cache directory after canonicalisation.
            // "../x.jpg" escapes, so it is cut to "x.jpg", giving cachePath + "x.jpg".
            if (!isInsideDirectory(cachePath, cachePath + fileName)) {
                fileName = new File(fileName).getName();
                if (!isInsideDirectory(cachePath, cachePath + fileName)) {
                    // If even the base name escapes, the name becomes "" and the result is the
                    // cache directory path itself.
                    fileName = "";
                }
            }
            fileName = cachePath + fileName;
        }
        return fileName;
    }

    /**
     * Canonical paths resolve "..", "." and symlinks before comparison. An IOException counts as
     * outside.
     */
    private static boolean isInsideDirectory(String dir, String path) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The separator suffix stops a sibling such as ".../ab" matching ".../a", and means
            // the directory itself does not count as inside.
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 获取消息的内容分类
     *
     * @param sourceMsg 源消息
     * @return 消息的内容分类，0是图片，1是文件（包括语音）
     */
    public static String getContentCategory(String sourceMsg) {
        // Plain text bodies also get "0", the same as images.
        return isVoiceMessage(sourceMsg) || isFileMessage(sourceMsg) ? "1" : "0";
    }

    /**
     * 检查是否是图片消息
     *
     * @param sourceMsg 源消息
     * @return boolean
     */
    public static boolean isImageMessage(String sourceMsg) {
        // Uses the first occurrence of each tag; the start tag must come before the first end tag.
        return sourceMsg.contains(MsgTags.imageStart)
                && sourceMsg.indexOf(MsgTags.imageStart) < sourceMsg.indexOf(MsgTags.imageEnd);
    }

    /**
     * 检查是否是文件消息
     *
     * @param sourceMsg 源消息
     * @return boolean
     */
    public static boolean isFileMessage(String sourceMsg) {
        // Two tag pairs count as files: plain file tags and share-file tags, each required at both
        // ends.
        return (sourceMsg.startsWith(MsgTags.fileStart) && sourceMsg.endsWith(MsgTags.fileEnd))
                || (sourceMsg.startsWith(MsgTags.shareFileStart) && sourceMsg.endsWith(MsgTags.shareFileEnd));
    }

    /**
     * 语音消息的时长：文件名中最后一个"_"与最后一个"."之间的文字，如 "rec_12.amr" 得 "12"
     */
    public static String getVoiceDuration(String sourceMsg) {
        String name = getMessageContent(sourceMsg);
        // Throws when the name has no "."; with no "_" the text from the start up to the last "."
        // is returned.
        return name.substring(name.lastIndexOf("_") + 1, name.lastIndexOf("."));
    }

    /**
     * 检查是否是语音消息
     * @param sourceMsg 消息
     * @return boolean
     */
    public static boolean isVoiceMessage(String sourceMsg) {
        // Voice bodies must both start and end with the record tags.
        return sourceMsg.startsWith(MsgTags.recordStart) && sourceMsg.endsWith(MsgTags.recordEnd);
    }


    /**
     * 与发送人聊天
     *
     * @param activity   上下文
     * @param intent     意图
     * @param model      用户对象
     */
    public static void openChatWithSender(Activity activity, Intent intent, HashMap<String, Object> model) {
        // model must contain UserGuid and DisplayName, or toString() on a missing entry throws.
        // The guid is mapped to a sequence id through the local store.
        String toGuid = ImChatStore.getSequenceIdByGuid(model.get("UserGuid").toString());
        String displayName = model.get("DisplayName").toString();

        String failText = "";

        // An empty sequence id means the person is not in the store. An id equal to my own is
        // refused.
        if (TextUtils.isEmpty(toGuid)) {
            //为空说明此人不存在
            failText = "数据异常!";
        } else if (toGuid.equals(ConfigManager.getConfigValue("MOAConfigKeys_SequenceId"))) {
            //不能和自己聊天
            failText = "您无法与自己聊天!";
        } else {
            Intent chatIntent = new Intent(activity, IMChattingActivity.class);
            chatIntent.putExtra("fromSequenceId", toGuid);
            chatIntent.putExtra("fromName", displayName);
            // Type "0" opens a one-to-one chat. The calling activity is finished only when it was
            // started with a non-empty "from" extra.
            chatIntent.putExtra("type", "0");
            activity.startActivity(chatIntent);
            if (!TextUtils.isEmpty(intent.getStringExtra("from"))){
                activity.finish();
            }
            return;
        }

        // Reached only on failure, because the success branch returns.
        ToastUtil.showShort(activity, failText);
    }

    /**
     * 隐藏键盘
     *
     * @param context 上下文
     * @param view    视图
     */
    public static void hideKeyboard(Context context, View view) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 跳转转发消息主页面
     *
     * @param context 上下文
     * @param model   模型
     * @param handler 事件动作
     */
    public static void forwardMessage(final Context context, final IMChatMsgModel model, final Handler handler) {
        // choosetag says what is forwarded: 0 text, 1 pure image, 2 file, 3 voice (duration
        // present). resultTag becomes a local path for a pure image, a bare name for file or
        // voice, and text otherwise.
        int choosetag = 0;
        String resultTag = model.content;
        if ("0".equals(model.msgtype) && isImageMessage(resultTag)) {
            // A pure image needs exactly one start tag, at index 0, and the body must end with the
            // end tag.
            if (resultTag.endsWith(MsgTags.imageEnd) && resultTag.lastIndexOf(MsgTags.imageStart) == 0) {
                //可以转发图片
                resultTag = getLocalFilePath(resultTag);
                choosetag = 1;
            } else {
                // For mixed text and image, the first image segment's exact text is replaced by
                // "[图片]" wherever it occurs. Segments with different content keep their tags, and
                // the forward is sent as text.
                int startIndex = resultTag.indexOf(MsgTags.imageStart);
                int endIndex = resultTag.indexOf(MsgTags.imageEnd) + MsgTags.imageEnd.length();
                resultTag = resultTag.replace(resultTag.substring(startIndex, endIndex), "[图片]");
            }
        } else if ("1".equals(model.msgtype)) {
            //文件
            resultTag = getMessageContent(resultTag);
            if (TextUtils.isEmpty(model.duration)) {
                choosetag = 2;
            } else {
                choosetag = 3;
            }
        }
        //处理跳转之前
        final int fchoosetag = choosetag;
        final String fresultTag = resultTag;
        Intent intent = new Intent(context, MOAChoosePersonActivity.class);
        intent.putExtra("Choose_Tag_Single", resultTag);
        intent.putExtra("MsgType", choosetag);
        // The callback lives in a static field set before the chooser starts, so a later forward
        // overwrites an earlier pending one.
        MOAChoosePersonActivity.singleCheckCallBack = new MOAChoosePersonActivity.SingleCheckCallBack() {
            @Override
            public void singleCheckCallBack(String chatId, MOAUserModel resultModel) {
                String sendId = ApiUrls.getSequenceId();
                // Picking oneself only shows a toast; no message is built.
                if (sendId.equals(resultModel.SequenceId)) {
                    ToastUtil.showShort(context, "您无法与自己聊天");
                } else {
                    String receiverId = resultModel.SequenceId;
                    Message message = handler.obtainMessage();
                    // The forwarded copy is always a one-to-one message ("0") from me to the
                    // chosen person, keeping the original msgtype.
                    IMChatMsgModel lastModel = createMessage(sendId, receiverId, "0");
                    lastModel.msgtype = model.msgtype;
                    int what;
                    // What codes 7, 8 and 9 mean text, image and file/voice. Images and files are
                    // rewrapped in their tags around the extracted path or name.
                    if (fchoosetag == 0) {
                        lastModel.content = fresultTag;
                        message.obj = lastModel;
                        what = 7;
                    } else if (fchoosetag == 1) {
                        lastModel.content = MsgTags.imageStart + fresultTag + MsgTags.imageEnd;
                        message.obj = lastModel;
                        what = 8;
                    } else {
                        lastModel.duration = model.duration;
                        lastModel.filesize = model.filesize;
                        if (TextUtils.isEmpty(lastModel.duration)) {
                            lastModel.content = MsgTags.fileStart + fresultTag + MsgTags.fileEnd;
                        } else {
                            lastModel.content = MsgTags.recordStart + fresultTag + MsgTags.recordEnd;
                        }
                        message.obj = lastModel;
                        what = 9;
                    }
                    message.what = what;
                    // handleMessage is called directly rather than sent, so it runs at once on the
                    // callback's thread instead of through the handler's queue.
                    handler.handleMessage(message);
                }
            }
        };
        context.startActivity(intent);
    }

    /**
     * 创建一条新消息
     *
     * @param sender_userid   发送人
     * @param receiver_userid 接收人
     * @param chattype        聊天类型
     * @return 消息对象
     */
    public static IMChatMsgModel createMessage(String sender_userid, String receiver_userid, String chattype) {
        IMChatMsgModel model = new IMChatMsgModel();
        // A UUID without dashes gives a 32-character hex message id.
        model.msgid = UUID.randomUUID().toString().replace("-", "");
        model.sender_userid = sender_userid;
        model.sendtime = DateUtils.getServerTime();
        model.receiver_userid = receiver_userid;
        model.isshow = "1";
        model.issend = "";
        // filestate "3" is the download-succeeded state in getDownloadStateText, so a new message
        // is marked as already having its file.
        model.filestate = "3";
        model.chattype = chattype;
        return model;
    }

    /**
     * 同步离线消息
     *
     * @param currentActivity 当前上下文
     * @param lastNewMessage  最新消息
     */
    public static void syncOfflineMessages(Context currentActivity, final String lastNewMessage) {
        //正在同步（06）时不再重复调用
        //06-离线消息同步中，07-离线消息同步完成，05-离线消息同步失败
        if ("06".equals(ConfigManager.getConfigValue("OFFMSG_STATE"))) {
            // While the state is "06" a sync is running, so the call returns to avoid overlapping
            // runs.
            return;
        }
        // A negative index skips the tab refresh after sync; a non-negative one selects a main
        // tab.
        int index=MOABaseInfo.needWXX();
        // The state is set before the task starts so that calls arriving during the run hit the
        // guard above. It ends at "07" on success or "05" on failure.
        ConfigManager.setConfigValue("OFFMSG_STATE", "06");
        OfflineMessageSyncTask task = new OfflineMessageSyncTask();
        task.userId = ApiUrls.getSequenceId();
        task.imAction = new IMMessageSender(currentActivity);
        task.callback = new BaseTask.RefreshCallback() {
            @Override
            public void refresh(Object result) {
                // The result must be a Boolean; null would throw on unboxing.
                if ((Boolean) result) {
                    ConfigManager.setConfigValue("OFFMSG_STATE", "07");
                    if (index >= 0) {
                        // The tab at this index must hold an IMChatFragment, or the cast fails.
                        // The badge is reset to the store's unread count.
                        IMChatFragment chatFragment = (IMChatFragment) FrmMainTabbarFragment.tabs[index].fragment;
                        chatFragment.receiveMessageAction(lastNewMessage);
                        FrmMainTabbarFragment.instance.setBadge(index,
                                String.valueOf(ImChatStore.countUnreadMessages()));
                    }
                } else {
                    ConfigManager.setConfigValue("OFFMSG_STATE", "05");
                    ToastUtil.showShort(currentActivity, "离线消息获取失败");
                }
            }
        };
        task.start();
    }

    /**
     * 发送音量
     * @param recorder 录音对象
     * @param handler handler
     * @param delay 延时
     */
    public static void sendVoiceLevel(MediaRecorder recorder, Handler handler,int delay) {
        if(recorder!=null){
            // Dividing by 1 leaves the raw peak amplitude since the previous call. Zero or 1 keeps
            // db at 0.
            double ratio = (double) recorder.getMaxAmplitude() / 1;
            double db = 0;// 分贝
            if (ratio > 1)
                db = 20 * Math.log10(ratio);
            // db is scaled to a level, then floored at 1. Amplitude 1000 gives 60 dB, 8.4 and
            // level 8; the peak 32767 gives about 90.3 dB and level 13.
            int level = (int) Math.rint(db * 14.0 / 100.0);
            if (level < 1)
                level = 1;
            Message message = handler.obtainMessage();
            message.what = 4;
            message.arg1 = level;
            // Posted as what 4 after delay ms, with the level in arg1.
            handler.sendMessageDelayed(message, delay);
        }
    }

    /**
     * 注册方法广播
     *
     * @param receiver 广播类
     * @param context  上下文
     */
    public static void registerUiReceiver(UIDataReceiver receiver, Context context) {
        // A null receiver is ignored. Only UIDataReceiver.ACTION is registered.
        if (receiver != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(UIDataReceiver.ACTION);
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * 交给文件传输监听处理消息
     *
     * @param model   数据模型
     * @param context 上下文
     */
    public static void dispatchMessage(IMChatMsgModel model, Context context) {
        if (messageHandler == null) {
            messageHandler = new ChatFileTransferListener(context);
        }
        // Every file dispatch goes through the single shared listener.
        messageHandler.sendFile(model);
    }

    /**
     * 上传聊天文件
     *
     * @param imModel     数据模型
     * @param currentStatu 上传所用的uid
     * @param context     上下文
     * @param chatType    聊天类型
     */
    public static void uploadChatFile(final IMChatMsgModel imModel, final String currentStatu, final Context context, String chatType) {
        // If the store has the message, its stored content, send flag, chat type and message type
        // replace the model's. The local path is then taken from that content.
        Map<String, Object> messageInfo = ImChatStore.getMessageInfo(imModel.msgid);
        String filePath = "";
        if (!messageInfo.isEmpty()) {
            imModel.content = messageInfo.get("Content").toString();
            imModel.issend = messageInfo.get("IsSend").toString();
            imModel.chattype = messageInfo.get("ChatType").toString();
            imModel.msgtype = messageInfo.get("MsgType").toString();
        }
        filePath = getLocalFilePath(imModel.content);
        final File file = new File(filePath);
        if (file.exists()) {
            // The chatType argument, not imModel.chattype, picks the endpoint; an unknown value
            // leaves just the base URL.
            String url = ApiUrls.getBaseUrl();
            // 单聊消息url
            if ("0".equals(chatType)) {
                url += context.getString(R.string.im_uploadfileURL);
            }
            // 群聊消息url
            else if ("1".equals(chatType)) {
                url += context.getString(R.string.im_uploadGroupfileURL);
            }
            // 聊天室消息url
            else if ("2".equals(chatType)) {
                url += context.getString(R.string.im_uploadRoomfileURL);
            }
            String uid = null;
            //只有在发送文件信息时才需要uid
            if ("0".equals(imModel.msgtype)) {
                uid = null;
            } else {
                uid = currentStatu;
            }
            // 上传文件
            try {
                // Any exception while starting the upload is only printed; the send state is not
                // updated.
                uploadFileInBackground(url, file, uid, imModel.msgid, context, imModel, chatType);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // A missing file is reported to the user and passed to updateSendState.
            ToastUtil.showShort(context, "您上传的文件不存在");
            new IMMessageSender(context).updateSendState(imModel.msgid, imModel.msgtype);
        }
    }

    /**
     * 在后台上传文件
     *
     * @param url         上传地址
     * @param file        文件
     * @param uid         获取到的uid
     * @param sid         消息id
     * @param context     上下文
     * @param model       数据模型
     * @param chatTypeOrg 聊天类型
     */
    public static void uploadFileInBackground(final String url, final File file, final String uid, String sid, final Context context, final IMChatMsgModel model, final String chatTypeOrg) {
        // A missing file does nothing here, with no toast and no state update.
        if (file.exists()) {
            final IMMessageSender sender = new IMMessageSender(context);
            final Map<String, String> params = new HashMap<String, String>();
            params.put("sid", sid);
            String uptype = "0";
            if (uid != null) {
                params.put("uid", uid);
                uptype = "1";
            }
            // 如果chattype为群
            if ("1".equals(chatTypeOrg)) {
                // Group sends add groupid and room sends add roomid, both taken from the receiver
                // id. One-to-one sends add neither.
                params.put("groupid", model.receiver_userid);
            } else if ("2".equals(chatTypeOrg)) {
                params.put("roomid", model.receiver_userid);
            }
            params.put("uptype", uptype);
            Thread thread = new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        // Runs off the calling thread. Only a response body of exactly "0" counts
                        // as success; a null or any other body, or an IOException, goes to
                        // updateSendState.
                        String result = postMultipart(url, params, file);
                        if ("0".equals(result)) {
                            // Images are sent on with mode 3 and files or voice with mode 2.
                            sender.sendMessage(model, "0".equals(model.msgtype) ? 3 : 2);
                        } else {
                            sender.updateSendState(model.msgid, model.msgtype);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        sender.updateSendState(model.msgid, model.msgtype);
                    }
                }
            };
            thread.start();
        }
    }

    /**
     * 显示或隐藏消息时间
     *
     * @param position        位置
     * @param convertView     条目视图
     * @param msgSendTime     本条消息发送时间
     * @param lastMsgSendTime 上一条消息发送时间
     */
    public static void showTimestamp(int position, View convertView, String msgSendTime, String lastMsgSendTime) {
        // 给time字段赋值
        TextView tvTimestamp = ((TextView) convertView.findViewById(R.id.timestamp));
        // The timestamp shows on the first row, or when DateUtils judges this time different from
        // the previous message's. Rows with an empty time hide it.
        if (!TextUtils.isEmpty(msgSendTime) && (position == 0 || DateUtils
                .isDifferentTime(msgSendTime, lastMsgSendTime))) {
            // Drops fractional seconds, then the last three characters, so "10:05:30.250" becomes
            // "10:05" before formatting.
            msgSendTime = msgSendTime.split("\\.")[0];
            tvTimestamp.setText(DateUtils.formatRelativeDateTime(msgSendTime.substring(0, msgSendTime.length() - 3)));
            tvTimestamp.setVisibility(View.VISIBLE);
        } else {
            tvTimestamp.setVisibility(View.GONE);
        }
    }

    /**
     * 执行异步任务
     *
     * @param region   任务标识
     * @param uid      用户唯一标识
     * @param callback 回调
     */
    public static void runAsyncTask(int region, String uid, final BaseCallTask.Callback2 callback) {
        // The region and callback go to the task's constructor; the user key is set before start.
        LoginStatusTask task = new LoginStatusTask(region, callback);
        task.userKey = uid;
        task.start();
    }

    /**
     * 更新消息接收状态
     *
     * @param model  消息数据
     * @param uid    用户uid
     * @param sender 发送实体
     */
    public static void updateMessageState(IMChatMsgModel model, String uid, IMMessageSender sender) {
        // The message is marked as shown locally before report "2" is sent for it.
        model.isshow = "1";
        sender.sendReportMessage(model, uid, "2");
    }

    /**
     * 取消注册广播
     *
     * @param receiver 广播类
     * @param context  上下文
     */
    public static void unregisterUiReceiver(UIDataReceiver receiver, Context context) {
        if (receiver != null) {
            try {
                // Unregistering a receiver that is not registered throws IllegalArgumentException;
                // it is caught and printed.
                context.unregisterReceiver(receiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 更新消息接收状态
     *
     * @param result 消息数据
     * @param uid    用户对象
     * @param sender 实体
     */
    public static void updateMessageStates(List<IMChatMsgModel> result, String uid, IMMessageSender sender) {
        // Reports each message in list order; the list must be non-null.
        for (IMChatMsgModel model : result) {
            ChatUtils.updateMessageState(model,uid, sender);
        }
    }
}
