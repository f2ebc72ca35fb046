/*
 * Mutable record for one download. DownloadManager.addDownload fills in its directory, name, local
 * path, id and queue status, and resumeNext rebuilds one from a Frame_DownLoad row. Four static
 * lists group lower-case file extensions by kind.
 */
package com.quaralia.frame.download;

import java.util.ArrayList;

/**
 * 下载文件信息
 */
public class DownloadInfo {
    /**
     * 文件下载标识
     */
    public long downloadId;
    public String url = "";//下载url
    public String name = "";//文件名
    /**
     * Kept as a string; resumeNext reads it from the FileSize column, which DownloadTask writes as
     * a byte count.
     */
    public String fileSize = "";//文件大小
    /**
     * 文件存放目录，/sdcard/xxx/attach/
     */
    public String fileDir = "";
    /**
     * 存放文件的完整路径，/sdcard/xxx/attach//xxx.png
     */
    public String localPath = "";

    /**
     * Among the download classes, only resumeNext fills this, from the Type column.
     */
    public String type = "";//文件类型,如 png

    /**
     * Not set by addDownload; only resumeNext fills it, from the FileType column.
     */
    public String fileType = "";

    /**
     * The extension lists are static and are filled once when the class loads. Every entry is
     * lower-case, and ArrayList.contains compares case-sensitively, so a lookup needs a
     * lower-cased extension.
     */
    public static ArrayList<String> docExtensions = new ArrayList<String>();
    public static ArrayList<String> imageExtensions = new ArrayList<>();
    public static ArrayList<String> audioExtensions = new ArrayList<>();
    public static ArrayList<String> videoExtensions = new ArrayList<>();

    static {
        docExtensions.add("doc");
        docExtensions.add("docx");
        docExtensions.add("xlsx");
        docExtensions.add("xls");
        docExtensions.add("pptx");
        docExtensions.add("ppt");
        docExtensions.add("pdf");
        docExtensions.add("txt");
        docExtensions.add("xml");
        docExtensions.add("wps");

        imageExtensions.add("jpg");
        imageExtensions.add("jpeg");
        imageExtensions.add("bmp");
        imageExtensions.add("gif");
        imageExtensions.add("png");
        imageExtensions.add("ttf");

        audioExtensions.add("aac");
        audioExtensions.add("amr");
        audioExtensions.add("mp3");
        audioExtensions.add("oog");
        audioExtensions.add("wav");
        audioExtensions.add("wave");
        audioExtensions.add("ape");
        audioExtensions.add("flac");
        audioExtensions.add("m4a");
        audioExtensions.add("mid");
        audioExtensions.add("rtttl");

        videoExtensions.add("3gp");
        videoExtensions.add("asf");
        videoExtensions.add("avi");
        videoExtensions.add("f4a");
        videoExtensions.add("mkv");
        videoExtensions.add("mod");
        videoExtensions.add("mov");
        videoExtensions.add("mp4");
        videoExtensions.add("mpeg");
        videoExtensions.add("rm");
        videoExtensions.add("rmvb");
        videoExtensions.add("wma");
        videoExtensions.add("wmf");
        videoExtensions.add("wmv");
    }

    /**
     * addDownload sets 3 when five rows already have Status 0, and resumeNext starts a Status 3
     * row. DownloadTask writes 0 on start, 1 on pause, 2 on failure and 4 on completion to the
     * Frame_DownLoad row.
     */
    public int status;
}
