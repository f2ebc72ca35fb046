/*
 * Opening and closing markers that wrap the image, record, file and shared-file parts of a
 * message's content string; onServerMessage and buildNotifyText look for imageStart in content.
 */
package com.quaralia.mobileim.action;

public final class MsgTags {
	public static String imageStart = "[Msg_Image]";
	public static String imageEnd = "[/Msg_Image]";
	public static String recordStart = "[Msg_Record]";
	public static String recordEnd = "[/Msg_Record]";
	public static String fileStart = "[Msg_File]";
	public static String fileEnd = "[/Msg_File]";
	public static String shareFileStart = "[Msg_ShareFile]";
	public static String shareFileEnd = "[/Msg_ShareFile]";
}
