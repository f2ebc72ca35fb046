/*
 * Starts downloads of chat attachments through the shared DownloadManager and turns its callbacks
 * into file-state writes in ImChatStore plus row-id broadcasts. sendFile registers this object as
 * the manager's listener, queues the download, then caches the message model and its DownloadInfo
 * under the download id. onStart, onError and onFinish look the model up by that id, write a state
 * and broadcast the row id; onError and onFinish also drop both cache entries.
 */
package com.quaralia.mobileim.action;

import android.content.Context;

import com.im.storage.ImChatStore;
import com.quaralia.frame.download.DownloadInfo;
import com.quaralia.frame.download.DownloadListener;
import com.quaralia.frame.download.DownloadManager;
import com.quaralia.mobileim.model.IMChatMsgModel;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class ChatFileTransferListener implements DownloadListener {
	/**
	 * Holds two entries per download: the message model under the bare id, e.g. "42", and its
	 * DownloadInfo under the id plus an underscore, "42_".
	 */
	private HashMap<String, Object> cacher = new HashMap<String, Object>();
	private IMMessageSender pub;
	private Context context;

	public ChatFileTransferListener(Context context) {
		this.context = context;
		pub = new IMMessageSender(context);
	}

	public void sendFile(IMChatMsgModel msgModel) {
		String path = ChatUtils.getMessageContent(msgModel.content);
		String fileUrl = ChatUtils.getDownloadUrl(context, msgModel);
		String localDir = ChatUtils.getImageCachePath();

		DownloadInfo downloadInfo = new DownloadInfo();
		// The stored name is kept inside localDir by fileNameInDir.
		downloadInfo.name = fileNameInDir(localDir, path);
		downloadInfo.url = fileUrl;
		downloadInfo.type = "微消息";
		downloadInfo.status = 0;
		// One trailing slash is stripped, e.g. "/sd/cache/" becomes "/sd/cache".
		downloadInfo.fileDir = localDir.endsWith("/") ? localDir.substring(0,
				localDir.length() - 1) : localDir;
		downloadInfo.fileSize = msgModel.filesize;// 获取真实文件大小

		DownloadManager dm = DownloadManager.getInstance(context);
		dm.setListener(this);

		dm.addDownload(downloadInfo, true);
		// The id is read only after addDownload returns, and the cache entries are written after
		// that, so a callback for this id finds the model only from then on.
		long downloadId = downloadInfo.downloadId;
		cacher.put("" + downloadId, msgModel);
		cacher.put(downloadId + "_", downloadInfo);
	}

	/**
	 * Returns name unchanged when, after canonicalisation, it resolves strictly inside dir;
	 * otherwise returns only its last path segment. With dir "/cache", "a/b.jpg" stays "a/b.jpg",
	 * while "../x.jpg" resolves to "/x.jpg" and becomes "x.jpg". A bare "." or ".." becomes an
	 * empty string, and an IOException also takes the fallback.
	 */
	private static String fileNameInDir(String dir, String name) {
		if (name == null) {
			return null;
		}
		try {
			File base = new File(dir == null ? "" : dir).getCanonicalFile();
			File target = new File(base, name).getCanonicalFile();
			// Appending the separator stops a sibling such as "/cache2/x" from matching the base
			// "/cache".
			if (target.getPath().startsWith(base.getPath() + File.separator)) {
				return name;
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		String baseName = new File(name).getName();
		if ("..".equals(baseName) || ".".equals(baseName)) {
			return "";
		}
		return baseName;
	}

	@Override
	public void onError(long id, String error) {
		IMChatMsgModel msgModel = (IMChatMsgModel) cacher.get("" + id);
		// The download listener is shared: another screen's download is not this chat's.
		if (msgModel == null) {
			return;
		}
		// A non-negative rowid updates the row directly; otherwise the row is found by msgid and,
		// if found, its rowid is copied into the model so the broadcast below carries it.
		if (msgModel.rowid >= 0) {
			ImChatStore.updateFileStateById(msgModel.rowid + "", "2");
		}
		else {
			int rowid = ImChatStore.updateFileStateByMsgId(msgModel.msgid, "2");
			if (rowid > -1) {
				msgModel.rowid = rowid;
			}
		}
		pub.sendIdBroadcast(msgModel.rowid);
		// Both entries are removed, so a failed id no longer matches any later callback.
		cacher.remove(id + "");
		cacher.remove(id + "_");
	}

	@Override
	public void onFinish(long id, String localPath) {
		IMChatMsgModel msgModel = (IMChatMsgModel) cacher.get(id + "");
		// The download listener is shared: another screen's download is not this chat's.
		if (msgModel == null) {
			return;
		}
		if (msgModel.rowid >= 0) {
			if (ChatUtils.isFileMessage(msgModel.content)) {
				DownloadInfo downloadInfo = (DownloadInfo) cacher.get(id + "_");

				// Only chattype "0" messages send a report back to the sender.
				if ("0".equals(msgModel.chattype)) {
					pub.sendReport(msgModel.msgid, msgModel.sender_userid);
				}
			}
			ImChatStore.updateFileStateById(msgModel.rowid + "", "3");
		}
		else {
			int rowid = ImChatStore.updateFileStateByMsgId(msgModel.msgid, "3");
			if (rowid > -1) {
				msgModel.rowid = rowid;
			}
		}
		pub.sendIdBroadcast(msgModel.rowid);
		cacher.remove(id + "");
		cacher.remove(id + "_");
	}

	@Override
	public void onPaused(long downloadId) {

	}

	@Override
	public void onPercent(long downloadId, int finishedSize, int totalSize) {
	}

	@Override
	public void onStart(long id, int status) {
		IMChatMsgModel msgModel = (IMChatMsgModel) cacher.get(id + "");
		// The download listener is shared: another screen's download is not this chat's.
		if (msgModel == null) {
			return;
		}
		// Unlike the error and finish callbacks, a model without a rowid only has its state
		// written here: nothing is broadcast and the looked-up rowid is not kept.
		if (msgModel.rowid >= 0) {
			ImChatStore.updateFileStateById(msgModel.rowid + "", "4");
			pub.sendIdBroadcast(msgModel.rowid);
		}
		else {
			ImChatStore.updateFileStateByMsgId(msgModel.msgid, "4");
		}
	}
}
