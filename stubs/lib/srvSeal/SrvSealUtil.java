package srvSeal;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the seal and PDF renderer SDK (srvSeal). It opens a document (its pages counted from
 * the PDF's page objects), saves its bytes again and hands them out; it draws nothing, and its
 * licence check always refuses, so every licensed operation (login, notes, pen strokes, seals,
 * page edits) answers 0 and stays locked.
 */
public class SrvSealUtil {
    public int objID;
    public int numPages;
    public int pageWidth;
    public int pageHeight;
    private byte[] document;

    /** The licence is never granted here. */
    public int verifyLic(String machineInfo, String key) {
        return 0;
    }

    public int login(int id, String userName, int showError, String password) {
        return 0;
    }

    public int openFile(String path) {
        try {
            return openFile(Files.readAllBytes(new File(path).toPath()));
        } catch (IOException e) {
            return 0;
        }
    }

    public int openFile(String path, int listLimit) {
        return openFile(path);
    }

    public int openFile(byte[] data) {
        if (data == null || data.length == 0) {
            return 0;
        }
        document = data;
        Matcher pages = Pattern.compile("/Type\\s*/Page[^s]").matcher(new String(data, java.nio.charset.StandardCharsets.ISO_8859_1));
        numPages = 0;
        while (pages.find()) {
            numPages++;
        }
        numPages = Math.max(numPages, 1);
        pageWidth = 595;
        pageHeight = 842;
        objID = 1;
        return 1;
    }

    public int openFile() {
        return 0;
    }

    public int openTempFile(String path) {
        return openFile(path);
    }

    public int openTempFile(byte[] data) {
        return openFile(data);
    }

    public int opensealFile() {
        return 0;
    }

    public int getPageCount(int id) {
        return numPages;
    }

    /** Writes the open document to the path. */
    public int saveFile(int id, String path) {
        if (document == null || path == null || path.isEmpty()) {
            return 0;
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(document);
            return 1;
        } catch (IOException e) {
            return 0;
        }
    }

    public int saveFileEx(int id, String path, int mode) {
        return saveFile(id, path);
    }

    public byte[] getData(int id) {
        return document == null ? new byte[0] : document;
    }

    public byte[] getAIPData(int id) {
        return getData(id);
    }

    public byte[] getAttachData(int id, int index) {
        return new byte[0];
    }

    public int setValue(int id, String name, String value) {
        return 0;
    }

    public int setValueEx(int id, String node, int key, int part, String text) {
        return 0;
    }

    /** Node properties: none are kept, so numbers read 0. */
    public String getValueEx(int id, String node, int key, String sep, int part, String type) {
        return "0";
    }

    public String hitTest(int id, int x, int y) {
        return "";
    }

    public int insertNote(int id, String name, int type, int page, int x, int y, int w, int h) {
        return 0;
    }

    public int insertEmbFile(int id, String path, String name, int x, int y, int type) {
        return 0;
    }

    public int insertEmptyPage(int width, int height, int fontSize) {
        return 0;
    }

    public int mergeFile(int id, String path, int index) {
        return 0;
    }

    public int delNode(int id, String name) {
        return 0;
    }

    public String copyNodes(int id) {
        return "";
    }

    public int pasteNodes(int id, String nodes) {
        return 0;
    }

    public int pasteNodesEx(int id, String nodes, int page, int xoff, int yoff, int moveX, int moveY) {
        return 0;
    }

    public int pasteNodesToArea(int id, String area, String nodes) {
        return 0;
    }

    public String findText(int id, String text, int matchCase, int wholeWord, int page, int pos) {
        return "";
    }

    public String findTextEx(int id, String text, int matchCase, int wholeWord, int page, int pos, int flag) {
        return "";
    }

    public String getNextNote(int id, String user, int type, String after) {
        return "";
    }

    public String getNextUser(int id, String user, int type) {
        return "";
    }

    public String getNextSeal(int id, String after) {
        return "";
    }

    public String getNoteByIndex(int id, int index, int type) {
        return "";
    }

    public int getNoteNum(int id, int page, int type) {
        return 0;
    }

    public String getSealInfo(int id, String seal, int type) {
        return "";
    }

    public byte[] getSealP7(int id, String seal) {
        return new byte[0];
    }

    public byte[] getSealSignSHAData(int id, String seal) {
        return new byte[0];
    }

    public int setSealBmpData(int id, String data, int quality) {
        return 0;
    }

    public int setSealMode(int id, int mode) {
        return 0;
    }

    public int addSeal(int id, String pos, String info, String mode) {
        return 0;
    }

    public boolean addSealNew(int page, int x, int y, String seal, String pfx, String pwd, String sealId, int mode) {
        return false;
    }

    public int setPenProp(int width, int color) {
        return 0;
    }

    public int[] drawPen(int id, int sign, float x, float y, int pressure) {
        return new int[4];
    }

    public int setUserInfoEx(int id, String user, int writeOk, int noteEditOk, String info) {
        return 0;
    }

    public int setNotePos(int id, String name, int x, int y, int w, int h) {
        return 0;
    }

    public int setNotePosEx(int id, String name, int x0, int y0, int x1, int y1, int flag) {
        return 0;
    }

    public int undo(int id) {
        return 0;
    }

    public int undoAll(int id) {
        return 0;
    }

    public int gotoPageNew(int page) {
        return 0;
    }

    public int setAndroidPageInfo(int id, float scaleX, float scaleY, int x, int y, int w, int h) {
        return 0;
    }

    public int attachPageBmp(Bitmap bitmap, int id) {
        return 0;
    }

    public int detachPageBmp(Bitmap bitmap, int id) {
        return 0;
    }

    public int drawAndroidPage(int id) {
        return 0;
    }

    public int drawDraftPage(int id) {
        return 0;
    }

    public int cancelDrawPage(int id) {
        return 0;
    }
}
