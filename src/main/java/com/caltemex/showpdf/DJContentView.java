/*
 * Shows a document rendered by a SrvSealUtil core on a SurfaceView and lets the user pan, zoom,
 * write, erase, stamp seals and move, resize or edit annotation nodes. The core draws the visible
 * part of the current page into a bitmap owned by the inner DJThread. That thread sleeps until
 * forceRedraw, changePage or gotoPage sets the shared action field, then renders and posts the
 * frame; surfaceChanged must start it before anything appears. Positions go to the core in page
 * units, where 50000 spans the full page width or height; getPageXY converts screen pixels to them
 * and getScreenXYFormPageXY converts back. Touches are routed by CurrAction: node editing, text
 * areas and rectangle capture are handled by the view, every other mode by DJThread.onTouchEvent,
 * and results reach the caller through an optional Handler. Helper methods post forms over HTTP to
 * fetch seals, certificates and licenses, and check seal signatures with Bouncy Castle.
 */
package com.caltemex.showpdf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.NetworkOnMainThreadException;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewConfiguration;
import android.widget.EditText;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.json.JSONException;
import org.json.JSONObject;

import srvSeal.Base64;
import srvSeal.EncUtil;
import srvSeal.SrvSealUtil;

/**
 * Implements SurfaceHolder.Callback so surfaceChanged can give the drawing loop its size and start
 * it once; until then, open and page calls only queue work on DJThread.
 */
public class DJContentView extends SurfaceView implements
	SurfaceHolder.Callback {
	/**
	 * Relative paths joined onto the base URL given to getPfx, getSealData and getSealList; each
	 * request is posted by PostThread with a single form field.
	 */
	private static String PFX_PATH = "/Seal/general/interface/AndroidGetPFX.jsp";
	private static String SEALDATA_PATH = "/Seal/general/interface/AndroidGetSeal.jsp";
	private static String SEAL_PATH = "/Seal/general/interface/AndroidGetSealList.jsp";
	/**
	 * Pixels of finger travel, on either axis, after which a pending long press in text modes 6
	 * and 7 is cancelled.
	 */
	private static final int TOUCH_SLOP = 20;

	/**
	 * Reply text written by PostThread and returned by getPfx, getSealData and getSealList after
	 * join. Being static, it is shared by every view instance, and some exception paths leave the
	 * previous reply in place.
	 */
	static String res = "";
	static String resPfx = "";

	/**
	 * Command word read by DJThread.run: SLEEP 0, REDRAW 1, DIE 2, GOTOPAGE 3 and REDRAWDRAFT 4.
	 * It is written from the UI thread, timer threads and the loop itself; the loop reads and
	 * resets it inside synchronized(thread).
	 */
	private int action; // 执行动作的命令
	private int currNodeType;
	private EditText editTextNote;
	private int fingerType;
	private boolean isMoved;
	private boolean isScreenChange;
	/**
	 * Copy of action taken while the thread's lock is held, so freshScreen can tell a full render
	 * from a draft one after action has already gone back to SLEEP.
	 */
	private int localAction; // 本次操作, 缓存需要执行的动作
	private int mLastMotionX, mLastMotionY;
	private String nodeInfos;
	private String pfxPath;
	private String pfxPwd;
	/**
	 * Each element is an int[5] of x, y, width, height and page index in page units. A touch
	 * strictly inside one on the current page sets ispopWrite, after which onTouchEvent consumes
	 * every event until the caller clears it.
	 */
	private List popAreas;
	private int sealMode;
	private String sealPath;
	private Timer t;
	public Timer t_hand;
	private int viewNo;
	/**
	 * Read by freshScreen, which frames this node in the style chosen by xukuangDraw; if the core
	 * answers with non-numeric text, Integer.parseInt throws and freshScreen's catch skips the
	 * rest of that frame.
	 */
	private String xukuangnode; // 绘制选中框的选中节点
	public DJThread thread = null;
	private boolean threadStarted = false;
	/**
	 * Request state shared with PostThread: getPfx, getSealData and getSealList build httpPost and
	 * list, set flag to true, start the thread and join it. PostThread clears flag first, so each
	 * start sends the request once.
	 */
	HttpPost httpPost = null;
	List<NameValuePair> list = null;
	private boolean flag = true;
	private Bundle bundle = null;
	public boolean ispopWrite = false;
	private byte[] docData = null;
	private String S_ID = "";
	/**
	 * False from pen lift until the t_hand timer fires up_time_togethand ms later; a new touch in
	 * that window cancels the timer, so strokes close together are reported as one.
	 */
	public boolean t_hand_up = true;
	public int up_time_togethand = 500; // 手写串起来的标准是笔抬起多少毫秒后笔迹保存到内存
	private boolean b = false;
	private boolean b_t_hand = false;
	private int fingerNum = 0;
	private int FileType = 0;
	/**
	 * Shares the value space of DJThread's SLEEP, REDRAW, DIE and REDRAWDRAFT, which is why those
	 * use 0, 1, 2 and 4.
	 */
	private final int GOTOPAGE = 3; // 跳转页面
	private boolean isUseFingerWrite = true;
	// 页面模式(0 适应窗口 1 适应宽度 2 适应高度)
	public int pageMode = 1;
	private boolean isCreated = false;
	/**
	 * Interaction mode driving both touch handlers: 0 idle, 1 pan, 2 pinch zoom, 3 erase, 4 pen, 5
	 * place seal on lift, 6 and 7 text areas, 8 move node, 9 resize node, 11 node editing, 12 and
	 * 13 rectangle capture.
	 */
	private int CurrAction = 0;
	/**
	 * Mode to return to after a temporary one: pen or eraser is saved here before a pinch, node
	 * move or resize, and ACTION_UP restores it.
	 */
	private int CurrOldAction = 0;
	/**
	 * Lower zoom bound; scalePageToScreen overwrites it with the fitted scale, so pinching cannot
	 * shrink the page below the fitted size.
	 */
	private float minZoom = 0;
	private float maxZoom = 3;
	/**
	 * Set before a rotation so the next surfaceChanged refits the page instead of redrawing at the
	 * old scale; surfaceChanged clears it.
	 */
	private boolean isScreeanChange = false; // 记录是不是屏幕旋转
	// 移动节点
	private boolean candragNode = false;
	// 缩放节点
	private boolean canZoomNode = false;
	public int currPopArea = -1; // 点中的PopArea
	private Handler myhandler = null;
	/**
	 * Screen-pixel rectangle captured from touch down to touch up in modes 6, 7, 12 and 13; when a
	 * text node is opened for editing it is moved to the node's on-screen top-left and height
	 * instead.
	 */
	private Rect luruText = new Rect();
	public String currNodeName = ""; // 当前节点名,可能为空
	public String currNodeText = "";
	public boolean canEditText = false;
	public boolean canInsertText = true;
	private boolean isDragTurnPage = false;
	/**
	 * 0 turns pages by vertical drags past a quarter of the screen height, 1 by horizontal drags
	 * past a sixth of the width; see setPageOriginTo.
	 */
	public int DragTurnPageType = 0; // 拖动翻页方式
	private boolean allowGesture = true;
	public boolean allzoom = true; // 是不是允许双指缩放
	private boolean oldallowGesture = true;
	/**
	 * When true, scalePageToScreen keeps the current pageScale across page changes and only refits
	 * while the scale is still -1.
	 */
	public boolean isSaveZoom = false;
	private Rect tempxukuang = null;
	public int xukuangColor = Color.BLUE;
	public boolean needDrawPageNum = false;
	private boolean isLongPress = false;
	private boolean isChaoxie = false;
	private String chaoxieContent = "";
	/**
	 * Half-size in screen pixels of the resize handle: the drawn circle and the hit zone around a
	 * node's right edge both use it.
	 */
	private int nodeSizeChange = 30;
	private String currUserName = "";
	/**
	 * Node size limits in a 793 by 1123 reference grid; insertNote rescales them to page units, so
	 * 200 wide becomes 200*50000/793 = 12610. zoomNode instead uses defaultNodeW directly as a
	 * minimum width in pixels.
	 */
	private int defaultNodeW = 200;
	private int defaultNodeH = 100;
	private int defaultNodeHMax = 280;
	/**
	 * Selection frame style drawn by freshScreen: 0 none, 1 plain frame, 2 frame with a resize
	 * handle.
	 */
	private int xukuangDraw = 0;
	/**
	 * Nodes owned by sys_admin that the current user may still edit in text mode, in addition to
	 * the user's own nodes.
	 */
	private List editNodes = new ArrayList();
	private boolean enableTranslate = false;
	/**
	 * setCurrAction and addSeal test these bits; the license and login methods overwrite the
	 * value, with 12 enabling both and 0 after a rejected license.
	 */
	private int seal_handwriting = 12; // 功能选择: 4手写, 8盖章
	public boolean zsh_changepagetoken = false;
	// 用于判断是否正在打开中
	private boolean isopening = false;
	/**
	 * Unscaled pen width and color as last set; setPenProp scales the width by the zoom, so
	 * freshScreen and setPageScaleTo reapply these after each open or zoom change.
	 */
	private int penWidth = 0;
	private int penColor = 0;
	private SrvSealUtil core;
	private SurfaceHolder holder;
	private Context context;
	private Runnable mLongPressRunnable;
	private String filePath;
	/**
	 * Page size and index handed to InsertEmptyPage by the empty-page constructors.
	 */
	private int w;
	private int h;
	private int index;

	/**
	 * Values matched against pageMode by scalePageToScreen: DEFAULT fits the whole page,
	 * HORIZONTAL fits the width, VERTICAL fits the height. For VERTICAL only the scale is set and
	 * the page origin keeps its previous value.
	 */
	private static final int HORIZONTAL = 1;

	private static final int DEFAULT = 0;

	private static final int VERTICAL = 2;

	/**
	 * Creates an empty view; nothing is shown until openFile, openTempFile or InsertEmptyPage
	 * loads a document, and the drawing loop only starts in surfaceChanged.
	 */
	public DJContentView(Context context) {
		super(context);
		core = new SrvSealUtil();
		holder = getHolder();
		holder.addCallback(this);
		thread = new DJThread(holder, core);
		this.context = context;
		setFocusable(true);
		// Fires after the system long-press timeout if the finger stays on a type 10 node in text
		// mode; it marks a long press and shows that node with a resize frame.
		mLongPressRunnable = new Runnable() {
			public void run() {
				isLongPress = true;
				xukuangDraw = 2;
				xukuangnode = currNodeName;
				freshPDF();
			}
		};
	}

	/**
	 * Layout-inflation constructor; it does not load a document.
	 */
	public DJContentView(Context context, AttributeSet set) {
		super(context, set);
		core = new SrvSealUtil();
		holder = getHolder();
		holder.addCallback(this);
		// Format -2 is PixelFormat.TRANSPARENT; together with setZOrderOnTop the surface sits
		// above the window, and areas the page leaves clear show what lies beneath.
		holder.setFormat(-2);
		setZOrderOnTop(true);
		thread = new DJThread(holder, core);
		this.context = context;
		setFocusable(true);
		mLongPressRunnable = new Runnable() {
			public void run() {
				isLongPress = true;
				xukuangDraw = 2;
				xukuangnode = currNodeName;
				freshPDF();
			}
		};
	}

	/**
	 * Opens the file at once, but the page load is only queued as GOTOPAGE and runs after
	 * surfaceChanged starts the loop; filePath is cleared afterwards, so the path is not kept.
	 */
	public DJContentView(Context context, String filePath) {
		super(context);
		this.filePath = filePath;
		FileType = 1;
		core = new SrvSealUtil();
		holder = getHolder();
		holder.addCallback(this);
		thread = new DJThread(holder, core);
		this.context = context;
		setFocusable(true);
		openFile(this.filePath);
		this.filePath = "";
		mLongPressRunnable = new Runnable() {
			public void run() {
				isLongPress = true;
				xukuangDraw = 2;
				xukuangnode = currNodeName;
				freshPDF();
			}
		};
	}

	/**
	 * Builds a new blank document with one inserted page of w by h and starts in pen mode, because
	 * InsertEmptyPage sets CurrAction 4.
	 */
	public DJContentView(Context context, boolean emptyPage, int w, int h, int index) {
		super(context);
		core = new SrvSealUtil();
		holder = getHolder();
		holder.addCallback(this);
		holder.setFormat(-2);
		setZOrderOnTop(true);
		FileType = 3;
		thread = new DJThread(holder, core);
		this.context = context;
		this.w = w;
		this.h = h;
		this.index = index;
		setFocusable(true);
		// index is passed both to the core's insertEmptyPage and to gotoPage, so the view opens on
		// the inserted page.
		InsertEmptyPage(this.w, this.h, this.index, false);
		mLongPressRunnable = new Runnable() {
			public void run() {
				isLongPress = true;
				xukuangDraw = 2;
				xukuangnode = currNodeName;
				freshPDF();
			}
		};
	}

	/**
	 * Same as the blank-page constructor, but with enableTranslate the bitmap gets a translucent
	 * white wash and doDraw paints no grey border.
	 */
	public DJContentView(Context context, boolean emptyPage, int w, int h, int index, boolean enableTranslate) {
		super(context);
		core = new SrvSealUtil();
		holder = getHolder();
		holder.addCallback(this);
		holder.setFormat(-2);
		setZOrderOnTop(true);
		this.enableTranslate = enableTranslate;
		FileType = 3;
		thread = new DJThread(holder, core);
		this.context = context;
		this.w = w;
		this.h = h;
		this.index = index;
		setFocusable(true);
		InsertEmptyPage(this.w, this.h, this.index, false);
		mLongPressRunnable = new Runnable() {
			public void run() {
				isLongPress = true;
				xukuangDraw = 2;
				xukuangnode = currNodeName;
				freshPDF();
			}
		};
	}

	/**
	 * Blank page drawn over a background picture: the bitmap is handed to the thread before
	 * InsertEmptyPage so freshScreen paints it, scaled to the patch width, into each new page
	 * bitmap.
	 */
	public DJContentView(Context context, boolean emptyPage, int w, int h, int index, boolean isSetbackGround, Bitmap bitmap) {
		super(context);
		core = new SrvSealUtil();
		holder = getHolder();
		holder.addCallback(this);
		FileType = 3;
		thread = new DJThread(holder, core);
		this.context = context;
		this.w = w;
		this.h = h;
		this.index = index;
		setFocusable(true);
		thread.background = bitmap;
		InsertEmptyPage(this.w, this.h, this.index, isSetbackGround);
	}

	/**
	 * Opens a document held in memory; the byte array reference is dropped right after the core
	 * has read it.
	 */
	public DJContentView(Context context, byte[] docData) {
		super(context);
		this.docData = docData;
		FileType = 2;
		core = new SrvSealUtil();
		holder = getHolder();
		holder.addCallback(this);
		thread = new DJThread(holder, core);
		this.context = context;
		setFocusable(true);
		openFile(docData);
		this.docData = null;
		mLongPressRunnable = new Runnable() {
			public void run() {
				isLongPress = true;
				xukuangDraw = 2;
				xukuangnode = currNodeName;
				freshPDF();
			}
		};
	}

	// 浅色判断：RGB三个分量都不小于220
	private boolean colorInRange(int pig) {
		// Masks out red, green and blue and ignores alpha: 0xFFDCDCDC has 220 in each channel and
		// counts as light, 0xFFDBFFFF does not.
		if ((((0x00ff0000) & pig) >> 16) >= 220
				&& (((0x0000ff00) & pig) >> 8) >= 220
				&& (((0x000000ff) & pig) >> 0) >= 220)
			return true;
		return false;
	}

	/**
	 * Writes the current page bitmap, which holds only the visible patch, to path as PNG.
	 */
	private void getHandPic(String path) {
		savePng(thread.bitmap, path);
	}

	private int getObjId() {
		return core.objID;
	}

	// 页面比例坐标转换成屏幕坐标
	private float[] getScreenXYFormPageXY(int pageX, int pageY) {
		// Inverse of getPageXY without rounding: page units become page pixels at the current
		// scale, then the scrolled patch offset and the draw position are applied. pageX 25000 on
		// a 600 wide page at scale 1.5 with no scroll gives 0.5*600*1.5 = 450 plus dstRect.left.
		float[] xy = new float[2];
		float x = pageX / 50000.0F * core.pageWidth * thread.pageScale - thread.patchX - thread.srcRect.left
				+ thread.dstRect.left;
		float y = pageY / 50000.0F * core.pageHeight * thread.pageScale - thread.patchY - thread.srcRect.top
				+ thread.dstRect.top;
		xy[0] = x;
		xy[1] = y;
		return xy;
	}

	/**
	 * 取移动设备的内存
	 */
	private long getAvailableMemory(Context mContext) {
		// 得到ActivityManager
		ActivityManager am = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		// 创建ActivityManager.MemoryInfo对象
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		// availMem is in bytes; the open methods divide it by 8 to choose the page image cache
		// size.
		am.getMemoryInfo(mi);
		// 取得剩余的内存空间
		return mi.availMem;
	}

	private String removeRecord(String text) {
		if (TextUtils.isEmpty(text)) {
			return "";
		}
		if (!text.endsWith("") && !text.endsWith("")) {
			return text;
		}
		return text.substring(0, text.lastIndexOf("\n"));
	}

	/**
	 * Lays out 24-bit pixel data the way the BMP format stores it: rows bottom-up and each pixel
	 * as blue, green, red.
	 */
	private void saveBmp(Bitmap bitmap, String path) {
		if (bitmap == null)
			return;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int rowBytes = width * 3;
		int padding = width % 4;
		try {
			// Each row carries width % 4 padding bytes, which is exactly what brings 3*width up to
			// a multiple of four: a 5 pixel row takes 15 + 1 = 16 bytes.
			int dataSize = (padding + rowBytes) * height;
			File file = new File(path);
			if (!file.exists()) {
				file.createNewFile();
			}
			FileOutputStream stream = new FileOutputStream(path);
			// 文件头
			writeWord(stream, 19778);
			writeDword(stream, dataSize + 54);
			writeWord(stream, 0);
			writeWord(stream, 0);
			writeDword(stream, 54L);
			// 信息头
			writeDword(stream, 40L);
			writeLong(stream, width);
			writeLong(stream, height);
			writeWord(stream, 1);
			writeWord(stream, 24);
			writeDword(stream, 0L);
			writeDword(stream, 0L);
			writeLong(stream, 0L);
			writeLong(stream, 0L);
			writeDword(stream, 0L);
			writeDword(stream, 0L);
			byte[] data = new byte[dataSize];
			int lineSize = rowBytes + width % 4;
			// BMP 按行从下往上存放，像素按 BGR 顺序
			int row = height - 1;
			for (int y = 0; y < height; y++, row--) {
				for (int x = 0, offset = 0; x < width; x++, offset += 3) {
					int pixel = bitmap.getPixel(x, y);
					int pos = row * lineSize + offset;
					data[pos] = (byte) Color.blue(pixel);
					data[pos + 1] = (byte) Color.green(pixel);
					data[pos + 2] = (byte) Color.red(pixel);
				}
			}
			stream.write(data);
			stream.flush();
			stream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The quality value 50 has no effect for PNG, which is lossless.
	 */
	private void savePng(Bitmap bitmap, String path) {
		try {
			FileOutputStream stream = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.PNG, 50, stream);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The key is prefixed with STR: before it reaches the core; callers treat a result of 1 as an
	 * accepted license.
	 */
	private int verifyLic(String mcinfo, String key) {
		int res = core.verifyLic(mcinfo, "STR:" + key);
		return res;
	}

	private void writeDword(FileOutputStream stream, long value) throws IOException {
		stream.write(new byte[] {});
	}

	private void writeLong(FileOutputStream stream, long value) throws IOException {
		stream.write(new byte[] {});
	}

	private void writeWord(FileOutputStream stream, int value) throws IOException {
		stream.write(new byte[] {});
	}

	// 去除左右两边的空白列，再按目标高度等比缩放
	private Bitmap zoomBitmap(Bitmap bitmap, int newWidth, int newHeight) {
		// A column counts as blank when every pixel equals -1, opaque white 0xFFFFFFFF. Ink in
		// columns 20 to 59 of a 100 wide image gives topx 20 and downx 60, a 40 pixel wide crop.
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		int topx = 0, downx = width;
		boolean isHavePix = false;
		for (int i = 0; i < width; i++) {
			boolean isOk = false;
			for (int j = 0; j < height; j++) {
				if (pixels[i + j * width] != -1) {
					isOk = true;
					isHavePix = true;
					break;
				}
			}
			if (isOk) {
				topx = i;
				break;
			}
		}
		// downx is an exclusive bound, so step i checks column i - 1; the loop stops at topx
		// because no ink lies further left.
		for (int i = width; i >= topx; i--) {
			boolean isOk = false;
			if (i <= 0)
				break;
			for (int j = 0; j < height; j++) {
				if (pixels[i - 1 + j * width] != -1) {
					isOk = true;
					isHavePix = true;
					break;
				}
			}
			if (isOk) {
				downx = i;
				break;
			}
		}
		// Both axes are scaled by newHeight / height, so the crop keeps its aspect ratio and comes
		// out newHeight tall; an image with no ink yields null.
		if (isHavePix) {
			Bitmap cropped = Bitmap.createBitmap(bitmap, topx, 0, downx - topx, height + 0);
			Matrix matrix = new Matrix();
			float scale = (float) newHeight / height;
			matrix.postScale(scale, scale);
			Bitmap scaled = Bitmap.createBitmap(cropped, 0, 0, cropped.getWidth(), cropped.getHeight(), matrix, true);
			cropped.recycle();
			return scaled;
		}
		return null;
	}

	/**
	 * Marks the view as a blank-page document and inserts a page without background; the third
	 * argument is both the page index handed to the core and the page then shown.
	 */
	public int InsertEmptyPage(int PageWidth, int PageHeight, int FontSize) {
		FileType = 3;
		return thread.InsertEmptyPage(PageWidth, PageHeight, FontSize, false);
	}

	public int InsertEmptyPage(int PageWidth, int PageHeight, int FontSize, boolean isSetbackGround) {
		return thread.InsertEmptyPage(PageWidth, PageHeight, FontSize, isSetbackGround);
	}

	public int MergeNodes(String nodeId) {
		return 0;
	}

	/**
	 * Creates a hidden node of type 13 at screen point (10, 10) on the current page and selects it
	 * with a resize frame. defaultNodeH stays 0 afterwards, so later insertNote calls no longer
	 * raise small heights.
	 */
	public void activeNode(String NodeName) {
		float tempx = 10;
		float tempy = 10;
		int posx;
		int posy;
		int[] posxy = getPageXY(tempx, tempy);
		posx = posxy[0];
		posy = posxy[1];
		defaultNodeH=0; // 清空实际高度,使高度自动
		// 插入一个隐藏域节点
		insertNote(NodeName, 13, thread.actionPageNum, posx, posy, 10000, 1500);
		// 设置自动拉伸标记
		setValue(NodeName, ":PROP:FREESIZE:2");
		xukuangDraw = 2; // 绘制选中框，框住当前的操作节点
		xukuangnode = NodeName; // 缩放的节点就是那个有边框的，选中的节点
		currNodeName = NodeName; // 当前的操作节点
		freshPDF();
	}

	/**
	 * Same as activeNode but inserts a node of type 4 and sets no FREESIZE property.
	 */
	public void activeTextNode(String NodeName) {
		float tempx = 10;
		float tempy = 10;
		int posx;
		int posy;
		int[] posxy = getPageXY(tempx, tempy);
		posx = posxy[0];
		posy = posxy[1];
		defaultNodeH=0; // 清空实际高度,使高度自动
		// 插入一个 TEXT 隐藏域节点
		insertNote(NodeName, 4, thread.actionPageNum, posx, posy, 10000, 1500);
		xukuangDraw = 2; // 绘制选中框，框住当前的操作节点
		xukuangnode = NodeName; // 缩放的节点就是那个有边框的，选中的节点
		currNodeName = NodeName; // 当前的操作节点
		freshPDF();
	}

	/**
	 * sealFileBase64Str is either inline data starting with STRDATA: or a folder, in which case
	 * the temp.bmp that bmpToSeal wrote there is loaded. The seal mode is set from imageType
	 * before the seal is added.
	 */
	public int addHandSeal(int pageNum, int x, int y, String sealFileBase64Str,
			String sealName, String unitName, int imageType) {
		String pos = String.format("", pageNum, x, y);
		String sealInfo = sealName;
		if (!unitName.equals(""))
			sealInfo = sealName + "" + unitName;

		String filENameStr = sealFileBase64Str;
		if (!sealFileBase64Str.startsWith("STRDATA:"))
			filENameStr = sealFileBase64Str + "/temp.bmp"; // 文件模式方式需要制定文件拓展名

		int ret = core.setSealBmpData(core.objID, filENameStr, 100);
		System.out.println("setSealBmpData:" + ret);
		core.setSealMode(core.objID, imageType);
		ret = core.addSeal(core.objID, pos, sealInfo,
				"AUTO_ADD_SEAL_FROM_PATH:");
		return ret;
	}

	/**
	 * Loads the whole image file, Base64-encodes it and stamps it centered on the given box on the
	 * current page: x 1000 with width 400 becomes 1200. Returns -1 when the core rejects the image
	 * and -2 when the file cannot be read.
	 */
	public int addPicSeal(String path, int imagetype, int x, int y, int width,
			int height) {
		FileInputStream fis;
		try {
			fis = new FileInputStream(path);
			byte[] buffer = new byte[fis.available()];
			fis.read(buffer);
			fis.close();
			String Base64Str = Base64.encodeToString(buffer);
			x = x + width / 2;
			y = y + height / 2;
			// Position string is page,x,0,y, built from the center point.
			String pos = getCurrPage() + "," + x + ",0," + y + ",";
			int nRet = -1;
			core.setSealMode(core.objID, 2);
			nRet = core.setSealBmpData(core.objID, "STRDATA:" + Base64Str, 100);
			if (nRet != 1) {
				return -1;
			}
			nRet = core.addSeal(core.objID, pos, "", "AUTO_ADD_SEAL_FROM_PATH");
			freshPDF();
			return nRet;

		} catch (IOException e) {
			e.printStackTrace();
			return -2;
		}
	}

	/**
	 * Places nothing yet: it stores the seal, certificate, password and mode and switches to mode
	 * 5, so DJThread.addSeal stamps the seal where the finger next lifts. Returns 0 and changes no
	 * mode when bit 8 of seal_handwriting is off.
	 */
	public int addSeal(String SealBase64Str, String Pfx, String Pwd,int sealOpMode) {
		sealPath = SealBase64Str;
		pfxPath = Pfx;
		pfxPwd = Pwd;
		sealMode = sealOpMode;
		if ((seal_handwriting & 8) == 8) {
			CurrAction = 5;
			return 1;
		} else
			return 0;
	}

	/**
	 * Stamps immediately at page coordinates and reports through the handler with what DJCode.SEAL
	 * and arg1 1 on success or 0 on failure; it is synchronized on the view so two calls do not
	 * interleave in the core.
	 */
	public void addSealEX(String SealBase64Str, String Pfx, String Pwd,
			int sealOpMode, int pageNum, int x, int y) {
		synchronized (this) {
			boolean bAddOk = core.addSealNew(pageNum, x, y, SealBase64Str, Pfx,Pwd, S_ID, sealOpMode);
			Message msg = null;
			if (myhandler != null) {
				msg = myhandler.obtainMessage();
				msg.what = DJCode.SEAL;
			}
			if (bAddOk) {
				freshPDF(); // 刷新一下
				if (msg != null && myhandler != null) {
					msg.arg1 = 1;
					myhandler.sendMessage(msg);
				}
			} else {
				if (myhandler != null) {
					msg.arg1 = 0;
					myhandler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * Saves the bitmap as temp.bmp in the folder so addHandSeal can load it by folder path.
	 */
	public void bmpToSeal(Bitmap bitmap, String path) {
		saveBmp(bitmap, path + "/temp.bmp");

	}

	/**
	 * Relative page move; see DJThread.changePage for the clamping.
	 */
	public void changePage(int offset) {
		thread.changePage(offset);
	}

	/**
	 * PorterDuff CLEAR sets every pixel to fully transparent instead of painting a color.
	 */
	public void clear(Canvas canvas) {
		Paint p = new Paint();
		PorterDuffXfermode xfermode = new PorterDuffXfermode(
				PorterDuff.Mode.CLEAR);
		p.setXfermode(xfermode);
		canvas.drawPaint(p);
	}

	public String copyNodes() {
		return core.copyNodes(core.objID);
	}

	public int delNode(String nodeName) {
		return core.delNode(core.objID, nodeName);
	}

	/**
	 * Key 120 yields the name of a node linked to the cursor node. If the core answers with an
	 * error string nothing is deleted and 1 is returned; otherwise the delete result is returned
	 * after a redraw.
	 */
	public int delNodeText(String cursorNodeName) {
		int res = 1;
		String rearNodeName;
		String ret = core.getValueEx(core.objID, cursorNodeName, 120, "", 0,
				"");
		if (!ret.startsWith("errorcode")) {
			rearNodeName = ret;
			res = core.delNode(core.objID, rearNodeName);
			freshPDF();
		}
		return res;
	}

	/**
	 * Frees the page bitmap only when no open is in progress and the core holds a document (objID
	 * > 0); freshScreen creates a new one on the next draw.
	 */
	public void disposeResource() {
		if (isopening == true)
			return;

		if (core != null) {
			if (thread.bitmap != null) {
				if (core.objID > 0 && thread.bitmap != null) {
					thread.bitmap.recycle();
					thread.bitmap = null;
				}
			}
		}
		System.gc();
	}

	public String findText(String srctxt, int matchcase, int wholeword,
			int searchdown, int nStartPage) {
		return core.findText(core.objID, srctxt, matchcase, wholeword,
				searchdown, nStartPage);
	}

	public String findTextEx(String srctxt, int matchcase, int wholeword,
			int searchdown, int nStartPage, int cursorPage) {
		return core.findTextEx(core.objID, srctxt, matchcase, wholeword,
				searchdown, nStartPage, cursorPage);
	}

	/**
	 * Re-applies the current origin, which clamps it to the current layout and queues a draft
	 * redraw.
	 */
	public void fresh() {
		int offx = thread.pageOriginX + 0;
		int offy = thread.pageOriginY + 0;
		thread.setPageOriginTo(offx, offy, true); // 刷新一下
	}

	/**
	 * Queues a full render with drawAndroidPage instead of a draft one.
	 */
	public void freshPDF() {
		thread.forceRedraw(false);
	}

	/**
	 * Converts a length in screen pixels to page units: 300 pixels at pageScale 1.5 on an 800
	 * pixel tall page is 300/1.5/800*50000 = 12500.
	 */
	public int getAipHeight(int yy) {
		return (int) ((yy / thread.pageScale) / core.pageHeight * 50000);
	}

	public int getAipWidth(int xx) {
		return (int) ((xx / thread.pageScale) / core.pageWidth * 50000);
	}

	/**
	 * Walks the core's user chain with getNextUser and, per user, chains getNextNote from each
	 * collected name. Both lists grow while they are iterated, and an empty name ends each chain;
	 * a null first user returns an empty list.
	 */
	public List<String> getAllNodeInfo() {
		List<String> list = new ArrayList<String>();
		List<String> userList = new ArrayList<String>();
		String userName = "";
		String nodeName = "";
		userName = getNextUser(userName);
		if (userName == null) {
			return list;
		} else if (!"".equals(userName)) {
			userList.add(userName);
		}
		for (int i = 0; i < userList.size(); i++) {
			userName = getNextUser(userName);
			if (!userName.equals(""))
				userList.add(userName);
			nodeName = getNextNote(userList.get(i), nodeName);
			if (!"".equals(nodeName)) {
				list.add(nodeName);

				for (int j = 0; j < list.size(); j++) {
					nodeName = getNextNote(userList.get(i), list.get(j));
					if (!nodeName.equals("")) {
						list.add(nodeName);
					}
				}

			}
		}
		return list;
	}

	public byte[] getAttachData(final int index) {
		return core.getAttachData(core.objID, index);
	}

	/**
	 * Renders any page into a new ARGB bitmap without moving the view. With both target sizes the
	 * smaller of the width and height ratios is used, so the page fits inside; with one size, that
	 * side is matched; with neither, multiple is used as given, and a non-positive multiple
	 * returns null.
	 */
	public Bitmap getBitmap(int pageNum, int sourceWidth, int sourceHeight,
			float multiple) {
		if (core.objID > 0 && pageNum >= 0 && pageNum <= core.numPages - 1) {
			int bitmapWidth = 0;
			int bitmapHeight = 0;
			if (sourceWidth > 0 && sourceHeight > 0) {
				float a = sourceWidth / core.pageWidth;
				float b = sourceHeight / core.pageHeight;
				if (b >= a) {
					multiple = a;
					bitmapWidth = (int) (core.pageWidth * multiple);
					bitmapHeight = (int) (core.pageHeight * multiple);
				} else if (b < a) {
					multiple = b;
					bitmapWidth = (int) (core.pageWidth * multiple);
					bitmapHeight = (int) (core.pageHeight * multiple);
				}
			} else if (sourceWidth > 0 && sourceHeight <= 0) {
				multiple = sourceWidth / core.pageWidth;
				bitmapWidth = (int) (core.pageWidth * multiple);
				bitmapHeight = (int) (core.pageHeight * multiple);
			} else if (sourceWidth <= 0 && sourceHeight > 0) {
				multiple = sourceHeight / core.pageHeight;
				bitmapWidth = (int) (core.pageWidth * multiple);
				bitmapHeight = (int) (core.pageHeight * multiple);
			} else if (multiple > 0) {
				bitmapWidth = (int) (core.pageWidth * multiple);
				bitmapHeight = (int) (core.pageHeight * multiple);
			} else {
				return null;
			}
			Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight,
					Bitmap.Config.ARGB_8888);
			bitmap.setHasAlpha(true);
			// The core is switched to the requested page only for this render; getCurrPage still
			// reports the view's page, which is restored afterwards.
			if (getCurrPage() != pageNum)
				core.gotoPageNew(pageNum);
			
			// Offset 0,0 and the full bitmap size render the whole page rather than the visible
			// patch.
			core.setAndroidPageInfo(core.objID, multiple, multiple, 0, 0,bitmapWidth, bitmapHeight);
			core.attachPageBmp(bitmap, core.objID);
			core.drawAndroidPage(core.objID);
			core.detachPageBmp(bitmap, core.objID);
			// Makes the view's bitmap the core's drawing target again, since freshScreen only
			// attaches a bitmap when it creates one.
			core.attachPageBmp(thread.bitmap, core.objID);
			if (getCurrPage() != pageNum)
				core.gotoPageNew(getCurrPage());
			return bitmap;
		}
		return null;
	}

	public SrvSealUtil getCore() {
		return core;
	}

	public int getCurrAction() {
		return CurrAction;

	}

	public int getCurrPage() {
		return thread.actionPageNum;

	}

	public float getCurrZoom() {
		return thread.pageScale;

	}

	public byte[] getFile() {
		return core.getData(core.objID);
	}

	/**
	 * Strips every line break the encoder may insert, so the result is one continuous string.
	 */
	public String getFileBase64() {
		byte[] data = core.getData(core.objID);
		String string = Base64.encodeToString(data);
		string = string.replaceAll("\r\n", "");
		string = string.replaceAll("\n", "");
		string = string.replaceAll("\r", "");
		return string;
	}

	/**
	 * Uses the count of type 1 notes as the index, so it picks the note at that position; with no
	 * such notes it returns an empty string. Key 14 is read with dateFormat passed as the
	 * separator argument.
	 */
	public String getLastSignPic(String dateFormat) {
		int snum = core.getNoteNum(core.objID, -1, 1);
		if (snum < 1)
			return "";
		String snodename = core.getNoteByIndex(core.objID, snum, 1);
		return core.getValueEx(core.objID, snodename, 14, dateFormat, 0, "");
	}

	/**
	 * Tries the stored license first and only goes online when it is missing or rejected. A reply
	 * starting android:x- or android:X- is an error, returned without its prefix; otherwise the
	 * rest is the license, which is verified, saved in preferences and enables both features (12).
	 * A rejected license yields the core's code.
	 */
	public String getLicOnline(String url, String userInfo) throws ClientProtocolException, IOException {
		SharedPreferences sp = context.getSharedPreferences("djsignDemo", 0);
		String licfilestr = sp.getString("", "");
		if (!licfilestr.equals("") && !licfilestr.startsWith("")) {
			int licres = verifyLic(licfilestr);
			if (licres == 1)
				return "";
		}
		String postUrl = url + "/KeyAuth/manage/getLicAndriod.jsp";
		// permitAll lifts StrictMode's network checks for the calling thread, so this blocking
		// request may run even on the UI thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		List<NameValuePair> nvpList = new LinkedList<NameValuePair>();
		String serialno = getserialno();
		nvpList.add(new BasicNameValuePair("machineInfo", serialno));
		nvpList.add(new BasicNameValuePair("", userInfo));
		HttpPost httpPost = new HttpPost(postUrl);
		String httpReply = "";
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nvpList, "utf-8"));
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
			httpReply = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
			if (httpReply.equals("")) {
				int res = verifyLic(serialno, httpReply);
				if (res == 1)
					return "";
				else
					return "x-未能生成授权";
			}
			if (!httpReply.startsWith("android:x-")
					&& !httpReply.startsWith("android:X-")) {
				// substring(8) drops the 8-character android: prefix.
				licfilestr = httpReply.substring(8);
				System.out.println("" + serialno);
				int res = verifyLic(serialno, licfilestr);
				if (res == 1) {
					seal_handwriting = 12;
					SharedPreferences.Editor edit = sp.edit();
					edit.putString("", licfilestr);
					edit.commit();
					return "";
				} else
					return "" + res;
			} else
				return httpReply.substring(8);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return httpReply;
	}

	/**
	 * Fetches and checks a license like getLicOnline but neither stores it nor changes
	 * seal_handwriting: it returns the license text on success, the core's code on rejection and 0
	 * if the request fails before any reply.
	 */
	public String getLicStrOnline(String url, String userInfo) {
		String postUrl = url + "/KeyAuth/manage/getLicAndriod.jsp";
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		List<NameValuePair> nvpList = new LinkedList<NameValuePair>();
		String serialno = getserialno();
		nvpList.add(new BasicNameValuePair("machineInfo", serialno));
		nvpList.add(new BasicNameValuePair("", userInfo));
		HttpPost httpPost = new HttpPost(postUrl);
		String httpReply = "0";
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nvpList, "utf-8"));
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
			httpReply = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
			if (httpReply.equals(""))
				return "x-未能生成授权";
			if (httpReply.startsWith(""))
				return httpReply;
			System.out.println("" + serialno);
			int res = verifyLic(serialno, httpReply);
			if (res == 1) {
				return httpReply;
			} else
				return "" + res;

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return httpReply;
	}

	public Rect getLuruText() {
		return luruText;
	}

	public float getMaxZoom() {
		return maxZoom;
	}

	public float getMinZoom() {
		return minZoom;
	}

	/**
	 * Called with the previous result to walk a user's nodes, as getTextNotes does; an empty
	 * result ends the walk.
	 */
	public String getNextNote(String userName, String nodeName) {
		return core.getNextNote(core.objID, userName, 0, nodeName);
	}

	public String getNextUser(final String userName) {
		return core.getNextUser(core.objID, userName, 0);
	}

	// 图片透明（去除文档图片四边的空白区域）
	public String getNoBackPicPngBase64() {
		// Re-renders with SET_DRAWPAGE_CLEARBK set to 1, which stays set on the core afterwards.
		// The result is cropped to the bounding box of pixels that are not opaque white (-1), then
		// every white or light pixel (see colorInRange) is made fully transparent.
		core.setValue(core.objID, "SET_DRAWPAGE_CLEARBK", "1");
		core.drawAndroidPage(core.objID);
		int width = thread.bitmap.getWidth();
		int height = thread.bitmap.getHeight();
		int[] pixels = new int[width * height];
		thread.bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		int topx = 0, topy = 0, downx = width, downy = height;
		boolean isHavePix = false;
		for (int i = 0; i < width; i++) {
			boolean isOk = false;
			for (int j = 0; j < height; j++) {
				if (pixels[i + j * width] != -1) {
					isOk = true;
					isHavePix = true;
					break;
				}
			}
			if (isOk) {
				topx = i;
				break;
			}
		}
		for (int i = 0; i < height; i++) {
			boolean isOk = false;
			for (int j = 0; j < width; j++) {
				if (pixels[i * width + j] != -1) {
					isOk = true;
					isHavePix = true;
					break;
				}
			}
			if (isOk) {
				topy = i;
				break;
			}
		}
		// Right and bottom bounds are exclusive, so column i - 1 is tested and downx - topx is the
		// crop width: ink in columns 10 to 19 gives topx 10 and downx 20.
		for (int i = width; i >= topx; i--) {
			boolean isOk = false;
			if (i <= 0)
				break;
			for (int j = 0; j < height; j++) {
				if (pixels[i - 1 + j * width] != -1) {
					isOk = true;
					isHavePix = true;
					break;
				}
			}
			if (isOk) {
				downx = i;
				break;
			}
		}
		for (int i = height; i >= topy; i--) {
			boolean isOk = false;
			if (i <= 0)
				break;
			for (int j = 0; j < width; j++) {
				if (pixels[(i - 1) * width + j] != -1) {
					isOk = true;
					isHavePix = true;
					break;
				}
			}
			if (isOk) {
				downy = i;
				break;
			}
		}
		// With no ink at all the full bitmap is encoded and nothing is made transparent.
		if (!isHavePix) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			thread.bitmap.compress(Bitmap.CompressFormat.PNG, 50, baos);
			return Base64.encodeToString(baos.toByteArray());
		} else {
			Bitmap bmp = Bitmap.createBitmap(thread.bitmap, topx, topy, downx - topx, downy - topy);
			bmp.setHasAlpha(true);
			int wp = bmp.getWidth();
			int hp = bmp.getHeight();
			for (int i = 0; i < wp; i++)
				for (int j = 0; j < hp; j++) {
					int pig = bmp.getPixel(i, j);
					if (pig == Color.WHITE || colorInRange(pig)) { // 白色背景和浅色背景变成无色
						bmp.setPixel(i, j, 0x00FFFFFF);
					}
				}
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.PNG, 50, baos);
			return Base64.encodeToString(baos.toByteArray());
		}
	}

	public String getNodeNameByIndex(int index, int type) {
		return core.getNoteByIndex(core.objID, index, type);
	}

	public String getNodes() {
		return core.copyNodes(core.objID);
	}

	/**
	 * Key 27; the other getters here read key 2 for text, 6 and 7 for position, 8 and 9 for size
	 * and 20 for the page index.
	 */
	public String getNoteCreateTime(String nodename) {
		return getValueEx(nodename, 27, "", 0, "");
	}

	/**
	 * Integer.parseInt throws NumberFormatException when the core answers with an error text
	 * instead of a number; the same holds for the other numeric getters.
	 */
	public int getNoteHeight(String nodeName) {
		return Integer.parseInt(core.getValueEx(core.objID, nodeName, 9, "", 0, ""));
	}

	public int getNoteNum(int nodetype) {
		return core.getNoteNum(core.objID, -1, nodetype);
	}

	public int getNotePageIndex(String notename) {
		return Integer.parseInt(core.getValueEx(core.objID, notename, 20, "", 0, ""));
	}

	public String getNoteText(String notename) {
		return getValueEx(notename, 2, "", 0, "");
	} // 节点文字内容

	public int getNoteWidth(String nodeName) {
		return Integer.parseInt(core.getValueEx(core.objID, nodeName, 8, "", 0, ""));
	}

	public int getNoteX(String notename) {
		return Integer.parseInt(core.getValueEx(core.objID, notename, 6, "", 0, ""));
	}

	public int getNoteY(String notename) {
		return Integer.parseInt(core.getValueEx(core.objID, notename, 7, "", 0, ""));
	}

	public int getPageCount() {
		return core.numPages;
	}

	// 屏幕坐标转换成页面比例坐标 (纠正滚动后坐标)
	public int[] getPageXY(float xx, float yy) {
		// Screen pixels to page units: remove the draw offset, add the scrolled patch offset,
		// divide by the scale and map the page size onto 50000, rounding half up. Screen x 460
		// with dstRect.left 10, no scroll, pageScale 1.5 and a 600 wide page gives
		// 450/1.5*50000/600 = 25000.
		int[] posxy = new int[2];
		posxy[0] = (int) (((((int) xx - thread.dstRect.left + thread.srcRect.left + thread.patchX) / thread.pageScale * 50000) / core.pageWidth) + 0.5);
		posxy[1] = (int) (((((int) yy - thread.dstRect.top + thread.srcRect.top + thread.patchY) / thread.pageScale * 50000) / core.pageHeight) + 0.5);
		return posxy;
	}

	/**
	 * Blocks the caller until PostThread finishes, up to 5 s to connect plus 5 s per read, then
	 * returns the shared res: the JSON reply, the text null; when the server reports an error, or
	 * an empty string on failure.
	 */
	public String getPfx(String uid, String url) {
		final String pfxUrl = url + PFX_PATH;
		flag = true;
		httpPost = new HttpPost(pfxUrl);
		final BasicNameValuePair basicNameValuePair = new BasicNameValuePair(
				"USER_ID", uid);
		list = new ArrayList<NameValuePair>();
		list.add(basicNameValuePair);

		try {
			final UrlEncodedFormEntity entity = new UrlEncodedFormEntity(list,
					"UTF-8");
			httpPost.setEntity(entity);
		} catch (final UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		final Thread pThread = new PostThread();
		pThread.start();
		try {
			pThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return res;
	}

	// 去除文档图片四边的空白区域
	public String getPngBase64() {
		// Same crop as getNoBackPicPngBase64 but on the bitmap as currently drawn, without
		// re-rendering and without making light pixels transparent; the bitmap covers only the
		// visible patch of the page.
		int width = thread.bitmap.getWidth();
		int height = thread.bitmap.getHeight();

		int[] pixels = new int[width * height];
		thread.bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		int topx = 0, topy = 0, downx = width, downy = height;
		boolean isHavePix = false;
		for (int i = 0; i < width; i++) {
			boolean isOk = false;
			for (int j = 0; j < height; j++) {

				if (pixels[i + j * width] != -1) {
					isOk = true;
					isHavePix = true;
					break;
				}
			}
			if (isOk) {
				topx = i;
				break;
			}
		}
		for (int i = 0; i < height; i++) {
			boolean isOk = false;
			for (int j = 0; j < width; j++) {
				if (pixels[i * width + j] != -1) {
					isOk = true;
					isHavePix = true;
					break;
				}
			}
			if (isOk) {
				topy = i;
				break;
			}
		}

		for (int i = width; i >= topx; i--) {
			boolean isOk = false;
			if (i <= 0)
				break;
			for (int j = 0; j < height; j++) {
				if (pixels[i - 1 + j * width] != -1) {
					isOk = true;
					isHavePix = true;
					break;
				}
			}
			if (isOk) {
				downx = i;
				break;
			}
		}

		for (int i = height; i >= topy; i--) {
			boolean isOk = false;
			if (i <= 0)
				break;
			for (int j = 0; j < width; j++) {
				if (pixels[(i - 1) * width + j] != -1) {
					isOk = true;
					isHavePix = true;
					break;
				}
			}
			if (isOk) {
				downy = i;
				break;
			}
		}

		if (!isHavePix) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			thread.bitmap.compress(Bitmap.CompressFormat.PNG, 50, baos);
			return Base64.encodeToString(baos.toByteArray());
		} else {
			Bitmap bmp = Bitmap.createBitmap(thread.bitmap, topx, topy, downx
					- topx, downy - topy);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.PNG, 50, baos);
			return Base64.encodeToString(baos.toByteArray());
		}
	}

	/**
	 * Same blocking PostThread exchange as getPfx, sending SEAL_ID to the seal data path.
	 */
	public String getSealData(String sid, String url) {
		final String dataUrl = url + SEALDATA_PATH;
		flag = true;
		httpPost = new HttpPost(dataUrl);
		final BasicNameValuePair basicNameValuePair = new BasicNameValuePair(
				"SEAL_ID", sid);
		list = new ArrayList<NameValuePair>();
		list.add(basicNameValuePair);

		try {
			final UrlEncodedFormEntity entity = new UrlEncodedFormEntity(list,
					"UTF-8");

			httpPost.setEntity(entity);
		} catch (final UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		final Thread pThread = new PostThread();
		pThread.start();
		try {
			pThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Same blocking exchange, sending USER_ID to the seal list path.
	 */
	public String getSealList(String uid, String url) {
		final String sealUrl = url + SEAL_PATH;
		flag = true;
		httpPost = new HttpPost(sealUrl);
		final BasicNameValuePair basicNameValuePair = new BasicNameValuePair(
				"USER_ID", uid);
		list = new ArrayList<NameValuePair>();
		list.add(basicNameValuePair);

		try {
			final UrlEncodedFormEntity entity = new UrlEncodedFormEntity(list,
					"UTF-8");
			httpPost.setEntity(entity);
		} catch (final UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		final Thread pThread = new PostThread();
		pThread.start();
		try {
			pThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * A new ARGB_8888 bitmap starts fully transparent, so this returns a blank square nWidth
	 * pixels on each side.
	 */
	public Bitmap getSpacebar(int nWidth) {
		int nHeight = nWidth;
		return Bitmap.createBitmap(nWidth, nHeight,
				Bitmap.Config.ARGB_8888);

	}

	/**
	 * Like getFileBase64 but encodes the core's getAIPData output instead of getData.
	 */
	public String getTempFileBase64() {
		byte[] data = core.getAIPData(core.objID);
		String string = Base64.encodeToString(data);
		string = string.replaceAll("\r\n", "");
		string = string.replaceAll("\n", "");
		string = string.replaceAll("\r", "");
		return string;
	}

	/**
	 * Walks the nodes of the owner passed as nodeName and returns null when there are none;
	 * otherwise it keeps names whose key 12 reads 10 and whose key 50 lacks the 4096 cover bit, so
	 * a key 50 value of 4097 is skipped.
	 */
	public List<String> getTextNotes(String nodeName) {
		String notename = "";
		notename = core.getNextNote(core.objID, nodeName, 0, notename);
		if (TextUtils.isEmpty(notename)) {
			return null;
		}
		List<String> textNotes = new ArrayList<String>();
		int tid = Integer.parseInt("10");
		int nodeCover = 4096;
		while (!TextUtils.isEmpty(notename)) {
			if (Integer.toString(tid).equals(
					core.getValueEx(core.objID, notename, 12, "", 0, ""))) {
				String nodeCoverType = "";
				nodeCoverType = core.getValueEx(core.objID, notename, 50, "", 0, "");
				if ((Integer.parseInt(nodeCoverType) & nodeCover) != nodeCover)// 封面节点不加入
				{
					textNotes.add(notename);
				}
			}
			notename = core.getNextNote(core.objID, nodeName, 0, notename);
		}
		return textNotes;
	}

	/**
	 * 根据键名获取键值属性
	 * 
	 * @param nodename
	 *            节点名
	 * @param keyname
	 *            键名
	 * @param SepStr
	 *            分割合并字符
	 * @return 键值
	 */
	public String getValueEx(String nodename, int keyname, String SepStr, int PartNo, String valueType) {
		return core.getValueEx(core.objID, nodename, keyname, SepStr, PartNo, valueType);
	}

	/**
	 * 获取签名数据
	 */
	public List<Map<String, Object>> getVerifyInfo() {
		// For every seal: parse its PKCS#7 data, take the first signer and the certificate
		// matching it, check the signature with that key, and compare the signed content with
		// getSealSignSHAData's bytes for the seal. A seal passes only if both hold and getSealInfo
		// key 0 reads 0; any exception escapes unchecked through sneakyThrow.
		try {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			String sealID = "";
			while (true) {
				// getNextSeal is chained from the previous ID; an empty ID ends the walk.
				sealID = core.getNextSeal(core.objID, sealID);
				if (sealID.equals("")) {
					break;
				}

				Map<String, Object> map = new HashMap<String, Object>();
				boolean verifyRes;
				byte[] sealP7Data = core.getSealP7(core.objID, sealID);
				CMSSignedData signedData = null;
				signedData = new CMSSignedData(sealP7Data);
				SignerInformation signerInfo = (SignerInformation) signedData
						.getSignerInfos().getSigners().iterator().next();
				// 获取证书
				X509CertificateHolder certHolder = (X509CertificateHolder) signedData.getCertificates()
						.getMatches(signerInfo.getSID()).iterator().next();
				X509Certificate certFromSignedData = (X509Certificate) CertificateFactory
						.getInstance("").generateCertificate(new ByteArrayInputStream(certHolder.getEncoded()));
				// 验证p7
				boolean signatureOk = signerInfo.verify(certFromSignedData.getPublicKey(),new BouncyCastleProvider());
				byte[] ss = core.getSealSignSHAData(core.objID, sealID);

				byte[] inSha1Data = (byte[]) signedData.getSignedContent().getContent();
				verifyRes = signatureOk && Arrays.equals(ss, inSha1Data);
				String revokecertstr = core.getSealInfo(core.objID, sealID, 0);
				if (revokecertstr.equals("0") == false)
					verifyRes = false;

				map.put("verifyRes", verifyRes);
				map.put("certInfo", certFromSignedData);
				list.add(map);
			}
			return list;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Renders with background clearing switched on, which stays on afterwards, and returns
	 * zoomBitmap's trimmed copy scaled to height; width is not enforced and a page with no ink
	 * gives null.
	 */
	public Bitmap getcurrSmallBitmap(int width, int height) {
		core.setValue(core.objID, "SET_DRAWPAGE_CLEARBK", "1");
		core.drawAndroidPage(core.objID);
		return zoomBitmap(thread.bitmap, width, height);
	}

	public String getserialno() {
		// 获取android系统分配的设备IMEI作为唯一标识
		String serialno = "";
		// Falls back to the Wi-Fi MAC address when no device ID is available; the result can still
		// be null when neither service exists. It is sent as machine info in license and login
		// requests.
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null)
			serialno = tm.getDeviceId();
		if (serialno == null || serialno.equals("")) {
			// 获取本地的MAC地址
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if (wifi != null) {
				WifiInfo info0 = wifi.getConnectionInfo();
				serialno = info0.getMacAddress();
			}
		}
		System.out.println("serialno:" + serialno);
		return serialno;
	}

	public void gotoPage(int pageNum) {
		thread.gotoPage(pageNum);
	}

	/**
	 * Computes the screen point of (xTopLeft - width/2, yTopLeft + height/2) from the layout
	 * before any page change, then scrolls just enough to show it: a point at y 1300 on a 1000
	 * pixel tall screen moves the origin up by 300.
	 */
	public void gotoPosition(int pagenum, int width, int height, int xTopLeft,
			int yTopLeft) {
		int width_1_2 = width / 2;
		int height_1_2 = height / 2;

		float[] xys = getScreenXYFormPageXY(xTopLeft - width_1_2,
				yTopLeft + height_1_2);

		if (pagenum != getCurrPage()) {
			gotoPage(pagenum);
		}

		int thpageOriginY = thread.pageOriginY;
		int thpageOriginX = thread.pageOriginX;

		if (xys[1] > thread.screenHeight) {
			thpageOriginY = thpageOriginY
					- ((int) xys[1] - thread.screenHeight);
		}

		if (-xys[0] > thread.screenWidth) {
			thpageOriginX = thpageOriginX
					- ((int) xys[0] + thread.screenWidth);
		}

		thread.setPageOriginTo(thpageOriginX, thpageOriginY, true);
	}

	/**
	 * Logs in with the device serial and user ID. A reply android:a;b;c sets seal_handwriting from
	 * b once license c verifies and core login of url2 returns 1, then returns an empty string. A
	 * rejected license clears seal_handwriting; error replies are returned without the prefix,
	 * replies without android: whole.
	 */
	public String httpLogin(String url, String url2) {
		String postUrl = url + "/Seal/general/interface/androidlogin.jsp";
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		List<NameValuePair> nvpList = new LinkedList<NameValuePair>();
		String serialno = getserialno();
		nvpList.add(new BasicNameValuePair("", serialno));
		nvpList.add(new BasicNameValuePair("USER_ID", url2));
		HttpPost httpPost = new HttpPost(postUrl);
		String httpReply = "0";
		try {
			// 把请求内容转化成实体类
			// 将实体放置到准备好的HttpPost中
			httpPost.setEntity(new UrlEncodedFormEntity(nvpList, ""));
			// 客户端执行发送
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
			// 将reponse如果正确信息的话，转换成字串
			httpReply = EntityUtils.toString(httpResponse.getEntity(), "");
			if (httpReply.equals(""))
				return "x-未能生成授权";
			if (!httpReply.startsWith("android:"))
				return httpReply;

			if (httpReply.startsWith("android:x-")
					|| httpReply.startsWith("android:X-")) {
				return httpReply.substring(8);
			}
			// Fields after the prefix are split on semicolons; fewer than three fields means a
			// reply that cannot be used.
			String[] infos = httpReply.substring(8).split(";");
			if (infos.length < 3)
				return "";
			int res = verifyLic(serialno, infos[2]);
			if (res == 1) {
				int res_login = login(url2, 2, "");
				if (res_login == 1) {
					seal_handwriting = Integer.valueOf(infos[1]);
					return "";
				} else
					return "" + res_login;
			} else {
				seal_handwriting = 0;
				return "" + res;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return httpReply;
	}

	/**
	 * Sends serial;user;time; encrypted with EncUtil as encdata and decrypts the reply. The
	 * reply's fourth field must equal the timestamp sent, so a reply belonging to another request
	 * is refused; otherwise handling matches httpLogin.
	 */
	public String httpLoginCanForword(String url, String userinfo)
			throws UnsupportedEncodingException {
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		String serialno = getserialno();
		long createtime = new Date().getTime();
		String encstr = serialno + ";" + userinfo + ";" + createtime + ";";
		encstr = new EncUtil().encDataBase64(encstr.getBytes(""));
		List<NameValuePair> nvpList = new LinkedList<NameValuePair>();
		nvpList.add(new BasicNameValuePair("encdata", encstr));
		HttpPost httpPost = new HttpPost(url);
		String httpReply = "0";
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nvpList, ""));
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
			httpReply = EntityUtils.toString(httpResponse.getEntity(), "").trim();
			if (httpReply.equals(""))
				return "x-未能生成授权";
			System.out.println("" + httpReply);
			byte[] decstr = new EncUtil().decData(httpReply);
			httpReply = new String(decstr, "");
			if (!httpReply.startsWith("android:"))
				return httpReply;

			if (httpReply.startsWith("android:x-")
					|| httpReply.startsWith("android:X-")) {
				return httpReply.substring(8);
			}

			String[] infos = httpReply.substring(8).split(";");
			if (infos.length < 4)
				return "";
			if (Long.parseLong(infos[3]) != createtime)
				return "x-授权过程出错,数据被篡改";

			int res = verifyLic(serialno, infos[2]);
			if (res == 1) {

				int res_login = login(userinfo, 2, "");
				if (res_login == 1) {
					seal_handwriting = Integer.valueOf(infos[1]);
					return "";
				} else
					return "" + res_login;
			} else {
				seal_handwriting = 0;
				return "" + res;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return httpReply;
	}

	public int insertEmbFile(String path, String embName, int x, int y,
			int imageType) {
		return core.insertEmbFile(core.objID, path, embName, x, y, imageType);
	}

	/**
	 * Clamps the box into the page, all in page units. Width is at least defaultNodeW*50000/793 =
	 * 12610 and at most 49990; a box reaching the right edge is shifted left when at minimum
	 * width, else narrowed. x 40000 with width 10000 gives width 12610 and x 49990 - 12610 =
	 * 37380.
	 */
	public int insertNote(String notename, int notetype, int pageNum, int x,
			int y, int width, int height) {
		int RealWidth = width;
		if (RealWidth < (defaultNodeW * 50000 / 793))
			RealWidth = defaultNodeW * 50000 / 793;// 实际宽度
		if (RealWidth > (49990))
			RealWidth = (49990);// 当前页面宽度最大设置49990

		if ((x + RealWidth) >= (49990)) {// 判断宽度，如果超出范围，则从x重新确定
			if (RealWidth <= (defaultNodeW * 50000 / 793))
				x = (49990) - RealWidth;
			else
				RealWidth = (49990) - x;
		}

		// Height limits come from defaultNodeH and defaultNodeHMax: 100 and 280 map to 4452 and
		// 12466.
		int RealHeight = height;
		if (RealHeight < (defaultNodeH * 50000 / 1123))
			RealHeight = (defaultNodeH * 50000 / 1123);// 实际高度
		if (RealHeight > (defaultNodeHMax * 50000 / 1123))
			RealHeight = (defaultNodeHMax * 50000 / 1123);// 实际高度最大值

		int RealX = x;
		int RealY = y;
		if (RealX <= (10))
			RealX = (10);// 当前x坐标最小值
		// A box reaching the bottom is moved up to end at 49990; the top is then raised a further
		// 700 units, and x is kept at least 10.
		if ((y + RealHeight) >= (49990)) {// 判断高度，如果超出范围，则从y重新确定
			RealY = (49990) - RealHeight;
		}
		RealY = RealY - 700;// 再次向上调整

		return core.insertNote(core.objID, notename, notetype, pageNum, RealX,
				RealY, RealWidth, 1500);
	}

	/**
	 * Inserts with the exact box, bypassing insertNote's clamping.
	 */
	public int insertNoteByWH(String notename, int notetype, int pageNum,
			int x, int y, int width, int height) {
		return core.insertNote(core.objID, notename, notetype, pageNum, x, y,
				width, height);
	}

	/**
	 * Bit 4096 of key 50 marks a cover node; an empty name returns false and a non-numeric answer
	 * throws.
	 */
	public boolean isCoverNote(String nodeName) {
		if (TextUtils.isEmpty(nodeName)) {
			return false;
		}
		String nodeCoverType = "";
		nodeCoverType = core.getValueEx(core.objID, nodeName, 50, "", 0, "");
		int nodeCover = 4096;
		if ((Integer.parseInt(nodeCoverType) & nodeCover) == nodeCover) {
			return true;
		}

		return false;
	}

	/**
	 * Remembers the user so touch handling can compare node owners (key 21) with it.
	 */
	public int login(String userName, int showerror, String PassWord) {
		currUserName = userName;
		return thread.login(userName, showerror, PassWord);
	}

	/**
	 * Refreshes the cached page count after the merge so page clamping sees the new pages.
	 */
	public int mergeFile(String filepath, int index) {
		int result = core.mergeFile(core.objID, filepath, index);
		core.numPages = core.getPageCount(core.objID);
		String string = "core.numPages=" + core.numPages;
		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    // Integer touch coordinates used by the text and node modes below; DJThread.onTouchEvent
	    // reads the float values itself.
	    int x=(int)event.getX();
	    int y=(int)event.getY();
		try {
			final int action = event.getAction();
			// While a pop-up area is being written, every event is swallowed until the caller
			// resets ispopWrite.
			if (ispopWrite)
				return true;
			// 判断是否要弹出框
			if (popAreas != null && popAreas.size() > 0) {
				boolean isOk = false;
				int[] xy = getPageXY(event.getX(), event.getY());
				for (int i = 0; i < popAreas.size(); i++) {
					// 区域数组: X, Y, w, h, pageNum
					int[] tempList = (int[]) popAreas.get(i);
					// Strict bounds: a touch exactly on an area's edge does not count.
					if (getCurrPage() == tempList[4]
							&& tempList[0] < xy[0]
							&& xy[0] < (tempList[0] + tempList[2])
							&& tempList[1] < xy[1]
							&& xy[1] < (tempList[1] + tempList[3])) {
						currPopArea = i;
						isOk = true;
						break;
					}
				}
	            // The first matching area wins; currPopArea tells the caller which one.
	            if (isOk) {   
	                ispopWrite=true;  
	                return super.onTouchEvent(event);  
	            }  
			}
			// Mode 11 edits the selected node (xukuangnode): drag it, resize it at its right edge,
			// or select another node the user owns.
			if(CurrAction==11)
			{
				switch (action & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:// 鼠标第一次触摸屏幕
					// Nothing selected: consume the event without panning.
					if(xukuangnode.equals(""))
						return true;
					String node_width=core.getValueEx(core.objID, xukuangnode, 8, "", 0, "");
					String node_height=core.getValueEx(core.objID, xukuangnode, 9, "", 0, "");
					String node_x=core.getValueEx(core.objID, xukuangnode, 6, "", 0, "");
					String node_y=core.getValueEx(core.objID, xukuangnode, 7, "", 0, "");
					int nodex=Integer.parseInt(node_x);
					int nodey=Integer.parseInt(node_y);
					int noew=Integer.parseInt(node_width);
					int noeh=Integer.parseInt(node_height);
					// Node corners in screen pixels; the core is then hit-tested at the node's
					// center to refresh nodeInfos for it.
					float[] xys=getScreenXYFormPageXY(nodex, nodey);
					float[] xyd=getScreenXYFormPageXY(nodex+noew, nodey+noeh);
					int xx=(int)xys[0];
					int xy=(int)xys[1];
					int yx=(int)xyd[0];
					int yy=(int)xyd[1];
					
					// When the page is narrower than the screen, pageOriginX is taken off x before
					// hit testing; every hitTest call in this method does the same.
					if(thread.pageWidth<thread.screenWidth){
						nodeInfos = core.hitTest(
								core.objID,
								(xx+((yx-xx)/2))
										-thread.pageOriginX, (xy+((yy-xy)/2)));
					}
					else{
						nodeInfos = core.hitTest(
								core.objID,
								(yx-xx)/2+xx, (xy+((yy-xy)/2)));
					}
					// With a positive origin both horizontal edges are shifted right by it before
					// they are compared with the touch.
					if(thread.pageOriginX>0)
					{
						xx=xx+thread.pageOriginX;
						yx=yx+thread.pageOriginX;
					}
					// Resize zone: within nodeSizeChange pixels of the right edge, between top and
					// bottom widened by the same margin; type 3 nodes are never resized.
					if (currNodeType != 3
							&& (x >= (yx - nodeSizeChange))
							&& (x <= (yx + nodeSizeChange))
							&& (y >= (xy - nodeSizeChange))
							&& (y <= (yy + nodeSizeChange))) {
						canZoomNode = true;
						thread.touchDragStartX = x;
						thread.touchDragStartY = y;
						thread.touchInitialOriginX = thread.pageOriginX;
						thread.touchInitialOriginY = thread.pageOriginY;
						xukuangDraw = 2;
						currNodeName = xukuangnode;
					} else if ((x >= xx)
							&& (x <= yx)
							&& (y >= xy)
							&& (y <= yy)) {

						// Touch inside the frame: remember start point and origin so later moves
						// drag the node by the finger's offset.
						thread.touchDragStartX = x;
						thread.touchDragStartY = y;
						thread.touchInitialOriginX = thread.pageOriginX;
						thread.touchInitialOriginY = thread.pageOriginY;

						candragNode = true;
						currNodeName =xukuangnode;
					}
					else{
						// Touch outside the frame: hit-test for another node. It is kept only if
						// the current user owns it and it is not type 3; a type 10 node is kept,
						// as type 1, only when flag 0x800000 of key 25 is clear.
						if (thread.pageWidth < thread.screenWidth) {
							nodeInfos = core.hitTest(
									core.objID,
									x
											-thread.pageOriginX, y);
						} else {
							nodeInfos = core.hitTest(
									core.objID, x, y);
						}
						if (!nodeInfos.startsWith("errorcode")) {
							String[] res = nodeInfos.split(";");
							currNodeName = res[0];
							currNodeType = Integer.parseInt(res[1]);
							String nodeUser = core.getValueEx(core.objID,
									currNodeName, 21, "", 0, "");
							if (nodeUser.equals(currUserName)) {
								if (currNodeType == 10) {
									String flags = core.getValueEx(
											core.objID, currNodeName,
											25, "", 0, "");
									if ((Integer.parseInt(flags) & 0x800000) == 0x800000) {
										currNodeType = 10;
									} else {
										currNodeType = 1;
									}
									if (currNodeType != 1)
										currNodeName = "";
								} else if (currNodeType == 3) {
									currNodeName = "";
								}
							} else {
								currNodeName = "";
							}
						} else {
							currNodeName = "";
						}

						thread.touchDragStartX = x;
						thread.touchDragStartY = y;
						thread.touchInitialOriginX = thread.pageOriginX;
						thread.touchInitialOriginY = thread.pageOriginY;
						// No usable node: keep the previous selection and consume the event.
						if(currNodeName.equals("")){
							currNodeName=xukuangnode;
							return true;
						}
						xukuangnode=currNodeName;
						String[] res = nodeInfos.split(";");
						// Fields 4 to 7 of the hit result are the node's left, top, right and
						// bottom in screen pixels, as the comparisons below use them.
						int x0 = Integer.parseInt(res[4]);
						int y0 = Integer.parseInt(res[5]);
						int x1 = Integer.parseInt(res[6]);
						int y1 = Integer.parseInt(res[7]);
						if(thread.pageOriginX>0)
						{
							x0=x0+thread.pageOriginX;
							x1=x1+thread.pageOriginX;
						}
						// Here the resize zone reaches twice nodeSizeChange past the right edge
						// and past the bottom.
						if (currNodeType != 3
								&& (x >= (x1 - nodeSizeChange))
								&& (x <= (x1 + (nodeSizeChange * 2)))
								&& (y >= (y0 - nodeSizeChange))
								&& (y <= (y1 + (nodeSizeChange * 2)))) {
							canZoomNode = true;
							xukuangDraw = 2;
							xukuangnode = currNodeName;
						} else if ((x >= x0)
								&& (x <= x1)
								&& (y >= y0)
								&& (y <= y1)) {

							candragNode = true;
							xukuangnode = currNodeName;
						}
						else{
							candragNode=false;
						}
					}
					// 按下后与移动一样，拖动文档、拖动节点或缩放节点
				case MotionEvent.ACTION_MOVE:// 当触点大小或位置变化时，进行比例缩放
					// Neither flag set: pan the page; otherwise move or resize from the offsets
					// recorded at touch down, using nodeInfos of the selected node.
					if (canZoomNode == false && candragNode == false) {
						thread.dragPDF(event);
					} else if (candragNode == true) {
						String[] res = nodeInfos.split(";");
						xukuangDraw = 1;// 0不绘制选中框,1绘制选中框,不缩放节点,2绘制有缩放功能的选中框,缩放节点
						thread.dragNode(event, res);
					} else {
						String[] res = nodeInfos.split(";");
						xukuangDraw = 2;
						thread.zoomNode(event, res, currNodeType);
					}
					break;
				// Lift: keep the resize frame on the node and end the drag or resize.
				case MotionEvent.ACTION_UP:// 鼠标离开屏幕的最后一瞬间
					xukuangDraw = 2;
					freshPDF();
					candragNode = false;
					canZoomNode = false;
					break;
				}
				return true;
			}
			else if (CurrAction == 6 || CurrAction == 7) {

				// Modes 6 and 7: tap a node to edit its text, or an empty spot to insert text;
				// luruText records the tapped rectangle.
				CurrOldAction = CurrAction;
				switch (action & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					luruText.left = 0;
					luruText.top = 0;
					luruText.right = 0;
					luruText.bottom = 0;
					luruText.left = x;
					luruText.top = y;
					canEditText = false;
					canInsertText = true;
					if (thread.pageWidth < thread.screenWidth) {
						nodeInfos = core.hitTest(core.objID, x
								- thread.pageOriginX, y);
					} else {
						nodeInfos = core.hitTest(core.objID, x, y);
					}
					System.out.println("nodeInfos:" + nodeInfos);
					// A node was hit: remember the start point so small moves still count as a
					// tap.
					if (!nodeInfos.startsWith("errorcode")) {
						canInsertText = false;
						mLastMotionX = x;  
	                    mLastMotionY = y;  
	                    isMoved = false;  
						String[] res = nodeInfos.split(";");
						thread.currX = x;
						thread.currY = y;
						thread.nodeinfoArr = res;
						currNodeName = res[0];
						currNodeType = Integer.parseInt(res[1]);
						// Type 10 is refined from the key 25 flags: 0x800000 keeps 10, otherwise
						// 0x8000 gives -1, ignored on lift, and anything else 1; a name starting
						// with cover becomes 1. Only a node still typed 10 arms the long-press
						// timer.
						if(currNodeType==10){
							String flags = core.getValueEx(
									core.objID, currNodeName,
									25, "", 0, "");
							if ((Integer.parseInt(flags) & 0x800000) == 0x800000) {
								currNodeType = 10;
							} else if((Integer.parseInt(flags) & 0x8000) == 0x8000) {
								currNodeType = -1;
							} else{
								currNodeType = 1;
							}
							if(currNodeName.startsWith("cover")){
								System.out.println("");
								currNodeType=1;
							}
							if(currNodeType == 10){
								postDelayed(mLongPressRunnable, ViewConfiguration.getLongPressTimeout());
							}
						}
					} else {
						currNodeName = "";
						currNodeText = "";
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if(!currNodeName.equals("") && currNodeType==10){
						// Once the long press has fired or the finger has moved, further moves
						// change nothing.
						if ((!isLongPress && isMoved)||(isLongPress)) break;
						 if (isLongPress ||
			                    (Math.abs(mLastMotionX - x) > TOUCH_SLOP ||
			                            Math.abs(mLastMotionY - y) > TOUCH_SLOP)) {  
			                isMoved = true;  
			                removeCallbacks(mLongPressRunnable);  
			            }
					}
					break;
				case MotionEvent.ACTION_UP:
					luruText.right = x;
					luruText.bottom = y;
					// Type -1 nodes are ignored on lift.
					if (currNodeType != -1) {
						// A node other than type 10: select it, switching to node-move mode 8 when
						// the user owns it; type 3 gets a frame without resize handle. Returning
						// false reports the event as not handled.
						if (currNodeType != 10 && !currNodeName.equals("")) {
							String nodeUser = core.getValueEx(core.objID,
								currNodeName, 21, "", 0, "");
							if (nodeUser.equals(currUserName))
								CurrAction = 8;
							String[] res = nodeInfos.split(";");
							thread.nodeinfoArr = res;
							if(currNodeType == 3)
								xukuangDraw = 1;
							else 
								xukuangDraw = 2;
							xukuangnode = currNodeName;
							freshPDF();
							isLongPress=false;
							canEditText=false;
							canInsertText=false;
							return false;
						}
						else{
							// Type 10 or nothing hit: a lift before the long-press delay cancels
							// it.
							removeCallbacks(mLongPressRunnable);
							
							if(!isLongPress&&!currNodeName.equals(""))
							{
								String[] res = nodeInfos.split(";");
								thread.nodeinfoArr = res;
								// 打开对话框并处理是否可以编辑,是否可以插入
								String nodeUser = core.getValueEx(core.objID,
										currNodeName, 21, "", 0, "");
								// Editable when it is not a cover node and the user owns it, or
								// sys_admin owns it and it is listed in editNodes.
								if (!isCoverNote(currNodeName) && (nodeUser.equals(currUserName)||(nodeUser.equals("sys_admin")&&this.editNodes.contains(currNodeName)))) {
									String text = core.getValueEx(core.objID,
											currNodeName, 2, currUserName, 0, "");
									if(currNodeType==10){//只有文字
										
										String width = core.getValueEx(core.objID, currNodeName, 8, "", 0, "");
										String height = core.getValueEx(core.objID, currNodeName, 9, "", 0, "");
										String onlyId = core.getValueEx(core.objID, currNodeName, 6, "", 0, "");
										String startId = core.getValueEx(core.objID, currNodeName, 7, "", 0, "");
										String contentType = core.getValueEx(core.objID, currNodeName, 17, "", 0, "");
										
										// Hit fields 5 and 7 are the node's top and bottom on
										// screen, so y0 - x0 is its height in pixels. Width is the
										// node's key 8 share of the scaled page: 25000 on a 600
										// pixel page at scale 1.5 gives 600*0.5*1.5 = 450.
										int x0 = Integer.parseInt(res[5]);
										int y0 = Integer.parseInt(res[7]);
										int w = (int) (core.pageWidth * ((float)Integer.parseInt(width) / 50000) * thread.pageScale);
										float[] ypos= getScreenXYFormPageXY(Integer.parseInt(onlyId), Integer.parseInt(startId));
										if (text.startsWith("errorcode"))
											text="";
										currNodeText = text;
										if (editTextNote != null) {
											editTextNote.setText(text);
											editTextNote.setWidth(w);
											editTextNote.setHeight(y0-x0);
											
										}
										// luruText is moved to the node's on-screen top-left with
										// the node's height, so the caller can place its editor
										// there.
										luruText.left=(int)ypos[0];
										luruText.top=(int)ypos[1];
										luruText.bottom=(int)ypos[1]+(y0-x0);
										canEditText = true;
									}
									
								} else {
									// Not editable: in mode 6 a new text may be inserted instead;
									// in mode 7 nothing happens.
									if (CurrAction == 6) {
										canInsertText = true;
									} else {
										isLongPress=false;
										canEditText=false;
										canInsertText=false;
									}
								}
								return false;
							}
							else if(isLongPress){
								// After a long press an owned node switches to mode 8, so the next
								// drag moves it.
								String nodeUser = core.getValueEx(core.objID, currNodeName, 21, "", 0, "");
								if (nodeUser.equals(currUserName))
									CurrAction = 8;
								isLongPress=false;
								canEditText=false;
								canInsertText=false;
							}
							else{
								// No node and no long press: an empty spot was tapped, so text may
								// be inserted.
								canInsertText = true;
							}
						}
					}
					break;
				}
				return true;
			} else if (CurrAction == 13) {
				// Mode 13 records only the touch-down point.
				CurrOldAction = CurrAction;
				switch (action & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					luruText.left = 0;
					luruText.top = 0;
					luruText.right = 0;
					luruText.bottom = 0;
					luruText.left = x;
					luruText.top = y;
				}
				return true;
			} else if (CurrAction == 12) {
				// Mode 12 records the rectangle from touch down to lift; the lift returns false so
				// it is reported as not handled.
				CurrOldAction = CurrAction;
				switch (action & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					luruText.left = 0;
					luruText.top = 0;
					luruText.right = 0;
					luruText.bottom = 0;
					luruText.left = x;
					luruText.top = y;
					break;
				case MotionEvent.ACTION_UP:
					luruText.right = x;
					luruText.bottom = y;
					return false;
				}
				return true;
			}

			else if (thread != null) {
				// All other modes go to the drawing thread's handler, which pans, zooms, writes,
				// erases or stamps.
				if (thread.onTouchEvent(event))
					return true;
			}
		} catch (Exception e) {
			// Any failure, for example a non-numeric core answer reaching Integer.parseInt, is
			// reported as handler message 10002 with arg1 1, and the event then goes to the base
			// SurfaceView handler.
			e.printStackTrace();
			if (myhandler != null) {
				Message msg = myhandler.obtainMessage();
				msg.what = 10002;
				msg.arg1 = 1;
				myhandler.sendMessage(msg);
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Only one open can be in flight: isopening stays true until freshScreen's next frame, and a
	 * second call meanwhile returns -99 without touching the core.
	 */
	public int openFile(String path) {
		if (isopening == true)
			return -99;
		isopening = true;
		return thread.openFile(path);
	}

	/**
	 * Same as openFile(path), passing nListLimit on to the core.
	 */
	public int openFile(String path, int nListLimit) {
		if (isopening == true)
			return -99;
		isopening = true;
		return thread.openFile(path, nListLimit);
	}

	public int openFile(byte[] data) {
		if (isopening == true)
			return -99;
		isopening = true;
		return thread.openFile(data);
	}

	/**
	 * Temp-file open; unlike openFile, the thread keeps its current bitmap until freshScreen finds
	 * a different size is needed.
	 */
	public int openTempFile(String path) {
		if (isopening == true)
			return -99;
		isopening = true;
		String a = "isopening=" + isopening;
		return thread.openTempFile(path);
	}

	public int openTempFile(byte[] data) {
		if (isopening == true)
			return -99;
		isopening = true;
		return thread.openTempFile(data);
	}

	/**
	 * Redraws at once so the pasted nodes appear; pasteNodesToArea below does not redraw.
	 */
	public int pasteNodes(String noteDat) {
		int ret = core.pasteNodes(core.objID, noteDat);
		thread.forceRedraw(false);
		return ret;
	}

	public int pasteNodesEx(String noteDat, int pageNum, int xoff, int yoff,
			int moveX, int moveY) {
		int ret = core.pasteNodesEx(core.objID, noteDat, pageNum, xoff, yoff,
				moveX, moveY);
		thread.forceRedraw(false);
		return ret;
	}

	public int pasteNodesToArea(String dat1, String dat2) {
		return core.pasteNodesToArea(core.objID, dat1, dat2);
	}

	/**
	 * Color.rgb sets alpha to 0xFF, which makes the int negative; the mask keeps only the 24 color
	 * bits, so rgb(255, 0, 0) gives 0x00FF0000, 16711680.
	 */
	public int rgb(int red, int green, int blue) {
		int ret = Color.rgb(red, green, blue);
		if (ret < 0)
			ret = ret & 0x00FFFFFF;
		return ret;
	}

	/**
	 * Waits 200 ms, refuses with -99 while an open is in progress, and detaches the view bitmap
	 * from the core before saving.
	 */
	public int saveFile(String path) {
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (isopening == true)
			return -99;
		core.detachPageBmp(thread.bitmap, core.objID);
		return core.saveFile(core.objID, path);
	}

	/**
	 * 保存当前文档
	 * 
	 * @param path
	 *            文件地址
	 */
	public int saveFileEx(String path, int MODE) {
		// Unlike saveFile there is no delay and no isopening check.
		core.detachPageBmp(thread.bitmap, core.objID);
		return core.saveFileEx(core.objID, path, MODE);
	}

	/**
	 * oldallowGesture is the value the thread restores at every touch down and lift, after a
	 * stylus or a blocked pinch switched gestures off.
	 */
	public void setAllowGesture(boolean isAllow) {
		allowGesture = isAllow;
		oldallowGesture = isAllow;
	}

	public void setChaoxie(boolean b) {
		isChaoxie = b;
	}

	public void setChaoxieContent(String content) {
		chaoxieContent = content;
	}

	/**
	 * Always hides the selection frame. Pen mode 4 needs bit 4 and seal mode 5 needs bit 8 of
	 * seal_handwriting; without it the mode drops to 0 and -1 or -2 is returned. Any other mode is
	 * accepted.
	 */
	public int setCurrAction(int action) {
		int ret = 1;
		xukuangDraw = 0;
		switch (action) {
		case 4:
			if ((seal_handwriting & 4) == 4) {
				CurrAction = action;
				ret = 1;
			} else {
				action = 0;
				CurrAction = action;
				ret = -1;
			}
			break;
		case 5:
			if ((seal_handwriting & 8) == 8) {
				CurrAction = action;
				ret = 1;
			} else {
				action = 0;
				CurrAction = action;
				ret = -2;
			}
			break;
		default:
			CurrAction = action;
			break;
		}
		return ret;
	}

	/**
	 * Sets the scale without recomputing page size or redrawing; with isSaveZoom true the next
	 * page fit keeps it.
	 */
	public void setDefaultZoom(float number) {
		thread.pageScale = number;
	}

	public void setEditNodes(List editNodes) {
		this.editNodes = editNodes;
	}

	public void setEditTextNote(EditText et) {
		this.editTextNote = et;
	}

	public void setIsDragTurnPage(boolean IsDragTurnPage) {
		this.isDragTurnPage = IsDragTurnPage;
	}

	public void setMaxZoom(float maxZoom) {
		this.maxZoom = maxZoom;
	}

	/**
	 * Writes each entry to every page: key name on a two-page document sets Page1.name and
	 * Page2.name. Always returns 1.
	 */
	public int setModelData(Map<String, String> objNameList) {
		int countPage = core.numPages;
		if (objNameList.isEmpty())
			return 1;
		for (String key : objNameList.keySet()) {
			String value = objNameList.get(key);
			for (int i = 1; i <= countPage; i++)
				thread.setValue("Page" + i + "." + key, value);
		}
		return 1;
	}

	public void setMyhandler(Handler handler) {
		this.myhandler = handler;
	}

	/**
	 * Swaps red and blue into the order the core takes and forces alpha to 0xFF: 0xFF112233
	 * becomes 0xFF332211.
	 */
	public int setPenAttr(int width, int color) {
		int red = Color.red(color);
		int green = Color.green(color);
		int blue = Color.blue(color);
		color = Color.rgb(blue, green, red);
		return setPenProp(width, color);
	}

	/**
	 * 设置手写笔的属性：笔宽和颜色
	 */
	public int setPenProp(int width, int color) {
		// Keeps the unscaled width so it can be reapplied after zoom changes; the core receives
		// width times the current zoom, so 4 at zoom 1.5 becomes 6. Before the first fit the scale
		// is -1 and the call only records the values and returns 1.
		if (penWidth != width) {
			penWidth = width;
		}
		if (penColor != color) {
			penColor = color;
		}
		if (getCurrZoom() > 0) {
			width = (int) (width * getCurrZoom());

			return core.setPenProp(width, color);
		} else {
			return 1;
		}
	}

	/**
	 * Elements must be int[5] arrays of x, y, width, height and page index, since onTouchEvent
	 * casts them.
	 */
	public void setPopAreas(List popareas) {
		this.popAreas = popareas;
	}

	public void setScreeanChange(boolean IsChange) {
		this.isScreeanChange = IsChange;
	}

	public void setUseFingerWrite(boolean UseFingerWrite) {
		isUseFingerWrite = UseFingerWrite;
	}

	public int setUserInfoEx(String userName, int isWriteok, int isNoteeditok,
			String notetypes) {
		return core.setUserInfoEx(core.objID, userName, isWriteok, isNoteeditok,
			notetypes);
	}

	public int setValue(String name, String value) {
		return thread.setValue(name, value);
	}

	public int setValueEx(String nodename, int keyname, int PartNo,
			String NewText) {
		return core.setValueEx(core.objID, nodename, keyname, PartNo, NewText);
	}

	public void setViewNo(int _No) {
		this.viewNo = _No;
	}

	/**
	 * -1 refits according to pageMode. Other values go through setPageScaleTo, which clamps them
	 * to minZoom..maxZoom and anchors on touchZoomMidpoint, the last pinch center, or (0, 0)
	 * before any pinch.
	 */
	public void setZoom(float number) {
		if (number == -1) {
			thread.pageScale = number;
			thread.scalePageToScreen();
		} else {
			thread.pageScale = number;
			PointF point = new PointF(0, 0);
			thread.setPageScaleTo(number, point, true);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// The loop is started on the first size notification only; later calls just update the
		// size and refit or redraw.
		thread.newScreenSize(width, height);
		if (!threadStarted) {
			threadStarted = true;
			thread.start();
		}
		// After a rotation the scale is reset to -1 so the page is refitted; otherwise every call
		// after the first queues a redraw.
		if (isScreeanChange == true) {
			isScreeanChange = false;
			thread.pageScale = -1;
			thread.scalePageToScreen();
		} else {
			if (isCreated)
				thread.forceRedraw(false);
			isCreated = true;
		}

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Fills the new surface white until the drawing loop posts the first page.
		Canvas canvas = null;
		try {
			canvas = holder.lockCanvas(null);
			synchronized (holder) {
				canvas.drawColor(Color.WHITE);
				Paint paint = new Paint();
				paint.setAlpha(100);
				paint.setTextSize(30);
				canvas.drawText("", canvas.getWidth() / 2 - 100,
						canvas.getHeight() / 2, paint);
			}
		} finally {
			if (canvas != null) {
				holder.unlockCanvasAndPost(canvas);
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	/**
	 * Same red and blue swap as setPenAttr, returned instead of applied.
	 */
	public int switchToBGR(int color) {
		int red = Color.red(color);
		int green = Color.green(color);
		int blue = Color.blue(color);
		return Color.rgb(blue, green, red);
	}

	/**
	 * After the undo the bitmap is repainted with the background picture, watermark or translucent
	 * wash and background clearing is switched off, matching how freshScreen prepares a new
	 * bitmap, before the full redraw.
	 */
	public void undoAll(boolean undoall) {
		if (undoall) {
			core.undoAll(core.objID);
		} else {
			core.undo(core.objID);
		}

		Matrix m = new Matrix();
		if (thread.isSetbackGround && thread.background != null) {
			core.setValue(core.objID, "SET_DRAWPAGE_CLEARBK", "0");
			Canvas background = new Canvas(thread.bitmap);
			float scale = (float) thread.patchW / (float) thread.background.getWidth();
			m.setScale(scale, scale);
			background.drawColor(Color.WHITE);
			background.drawBitmap(thread.background, m, null);
			if (isChaoxie && !chaoxieContent.equals("")) {
				Paint paint = new Paint();
				paint.setAlpha(100);
				paint.setTextSize(160);
				background.drawText(chaoxieContent,
						(thread.bitmap.getWidth() / 2) - 80,
						thread.bitmap.getHeight() / 2 + 40, paint);
			}
		} else {
			m.setScale(1, 1);
		}
		if (enableTranslate) {
			core.setValue(core.objID, "SET_DRAWPAGE_CLEARBK", "0");
			Canvas background = new Canvas(thread.bitmap);
			background.drawARGB(200, 255, 255, 255);
		}
		freshPDF();
	}

	/**
	 * Checks a license string against this device's serial; 1 means accepted.
	 */
	public int verifyLic(String key) {
		int res = core.verifyLic(getserialno(), "STR:" + key);
		return res;
	}

	/**
	 * Cancels any render in progress in the core, then, if the loop thread reports RUNNABLE, sets
	 * DIE and waits up to 1 s for it to end.
	 */
	public void waitTogoback() {
		if (core.objID > 0) {
			core.cancelDrawPage(core.objID);
		}
		if (thread != null && thread.getState().equals(Thread.State.RUNNABLE)) {
			try {
				action = 2; // 通知绘制线程退出
				thread.join(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Throws any Throwable, checked or not, without a throws clause: the cast to T is erased at
	 * run time. The declared return type lets callers write throw sneakyThrow(e); it never
	 * returns.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Handler message codes: SEAL carries addSealEX's result in arg1, OPEN_FILE is sent after the
	 * first frame of a newly opened document. Codes 10002, 10005 and viewNo are sent as literals
	 * elsewhere.
	 */
	public interface DJCode {

		int SEAL = 10001;
		int OPEN_FILE = 10003;

	}

	/**
	 * Owns the render bitmap and the page geometry: it sleeps until asked, works out which part of
	 * the scaled page is visible, has the core render it and copies it to the surface. Its touch
	 * handler runs on the UI thread and shares the fields below with the loop.
	 */
	class DJThread extends Thread {
		/**
		 * -1 means not fitted yet; scalePageToScreen fits again whenever it sees it.
		 */
		private float pageScale = -1;
		/**
		 * Size of the page in pixels at pageScale.
		 */
		private int pageWidth;
		private int pageHeight;
		/**
		 * Screen position of the page's top-left corner: negative when scrolled, positive when a
		 * smaller page is centered.
		 */
		private int pageOriginX;
		private int pageOriginY;
		private SurfaceHolder holder;
		private int screenWidth;
		private int screenHeight;
		/**
		 * Page shown or about to be shown; the loop's GOTOPAGE step hands it to core.gotoPageNew.
		 */
		public int actionPageNum;
		/**
		 * Touch position and page origin at drag start, so moves are applied as offsets from them.
		 */
		private float touchDragStartX;
		private float touchDragStartY;
		private float touchInitialOriginX;
		private float touchInitialOriginY;
		/**
		 * Finger spacing and scale when the pinch began; the new scale is touchInitialScale times
		 * the spacing ratio.
		 */
		private float touchInitialSpacing;
		private float touchInitialScale;
		/**
		 * Pinch center at the start; setPageScaleTo keeps the page point under it fixed.
		 */
		private PointF touchZoomMidpoint;
		private PointF newtouchZoomMidpoint = new PointF();
		private PointF oldtouchZoomMidpoint = new PointF();
		/**
		 * Set just before wait(), so changePage, gotoPage and forceRedraw know they must call
		 * notify.
		 */
		private boolean wakeMe = false;
		private final int SLEEP = 0;
		private final int REDRAW = 1;
		private final int DIE = 2;
		/**
		 * 4 because 3 is the outer GOTOPAGE; all five share the outer action field.
		 */
		private final int REDRAWDRAFT = 4;
		/**
		 * srcRect is the part of bitmap copied to the screen and dstRect where it lands;
		 * computePageInfo sets both.
		 */
		private Rect srcRect;
		private RectF dstRect;
		private SrvSealUtil core;
		/**
		 * Render target attached to the core, patchW by patchH: it holds the visible patch of the
		 * page, not the whole page.
		 */
		private Bitmap bitmap;
		/**
		 * Visible part of the scaled page in page pixels; patchX and patchY are its offset from
		 * the page's top-left.
		 */
		private int patchW = 0;
		private int patchH = 0;
		private int patchX = 0;
		private int patchY = 0;
		/**
		 * Counts incremental pen repaints; the first two copy the whole visible page to the
		 * surface, later ones only the changed rectangle.
		 */
		private int doubleBuffer = 0;
		private boolean isSetbackGround = false;
		private float oldX;
		private float oldY;
		private float currX;
		private float currY;
		/**
		 * Picture painted under the page when isSetbackGround is set, scaled to the patch width.
		 */
		private Bitmap background = null;
		private String[] nodeinfoArr = null;

		public DJThread(SurfaceHolder holder, SrvSealUtil core) {
			this.holder = holder;
			this.core = core;
			touchZoomMidpoint = new PointF(0, 0);
			srcRect = new Rect(0, 0, 0, 0);
			dstRect = new RectF(0, 0, 0, 0);
		}

		/**
		 * 计算页面信息
		 */
		private void computePageInfo() {

			// Derives the visible patch and both copy rectangles from page size, origin and screen
			// size. Screen 1080x1920 with page 1620x2200 at origin (-300, -100) gives a 1080x1920
			// patch at (300, 100) and dstRect covering the screen; a centered 800 wide page at
			// origin x 140 gets patchX 0, patchW 800 and dstRect from 140 to 940.
			patchW = pageWidth;
			patchH = pageHeight;

			patchX = -pageOriginX;
			patchY = -pageOriginY;

			if (patchX < 0) {
				patchX = 0;
			}
			if (patchW > screenWidth) {// 页面宽度大于屏幕宽度
				patchW = screenWidth;
			}
			srcRect.left = 0;
			// Scrolled past the right edge: the patch is pinned to the page end and the excess
			// moves the source rectangle instead.
			if (patchX + patchW > pageWidth) {// 运动位置
				srcRect.left += patchX + patchW - pageWidth;
				patchX = pageWidth - patchW;
			}
			if (patchY < 0) {
				patchY = 0;
			}
			if (patchH > screenHeight) {// 页面高度大于屏幕高度
				patchH = screenHeight;
			}
			srcRect.top = 0;
			if (patchY + patchH > pageHeight) {// 运动位置
				srcRect.top += patchY + patchH - pageHeight;
				patchY = pageHeight - patchH;
			}

			dstRect.left = pageOriginX;
			if (dstRect.left < 0) {
				dstRect.left = 0;
			}
			dstRect.top = pageOriginY;
			if (dstRect.top < 0) {
				dstRect.top = 0;
			}
			dstRect.right = dstRect.left + patchW;
			srcRect.right = srcRect.left + patchW;
			// Both rectangles are trimmed so neither extends past the screen; the same is done
			// vertically below.
			if (srcRect.right > screenWidth) { // 页面的xy坐标+宽高大于屏幕宽高
				dstRect.right = dstRect.right - (srcRect.right - screenWidth);
				srcRect.right = screenWidth;
			}
			if (dstRect.right > screenWidth) {
				srcRect.right -= (dstRect.right - screenWidth);
				dstRect.right = screenWidth;
			}

			dstRect.bottom = dstRect.top + patchH;
			srcRect.bottom = srcRect.top + patchH;
			if (srcRect.bottom > screenHeight) {
				dstRect.bottom = dstRect.bottom - (srcRect.bottom - screenHeight);
				srcRect.bottom = screenHeight;
			}
			if (dstRect.bottom > screenHeight) {
				srcRect.bottom -= (dstRect.bottom - screenHeight);
				dstRect.bottom = screenHeight;
			}
		}

		/**
		 * Wakes the loop if it sleeps. false requests a full render; true a draft render, used
		 * while dragging or zooming until the 100 ms timer asks for the full one.
		 */
		private synchronized void forceRedraw(boolean jiequNode) {
			if (wakeMe) {
				wakeMe = false;
				notify();
			}
			if (!jiequNode) {
				action = REDRAW;
			} else {
				action = REDRAWDRAFT;
			}
		}

		/**
		 * Runs on the loop thread. A bitmap of the wrong size is detached, recycled and replaced,
		 * then prefilled with background picture, watermark or translucent wash before being
		 * attached to the core. The patch is rendered, the selection frame drawn into it and the
		 * result posted to the surface.
		 */
		private void freshScreen() {
			Canvas canvas = null;
			try {
				if ((bitmap == null) || bitmap.getWidth() != patchW	|| bitmap.getHeight() != patchH) {
					if (bitmap != null) {
						core.detachPageBmp(bitmap, core.objID);
						bitmap.recycle();
						System.gc();
						bitmap = null;
					}
					bitmap = Bitmap.createBitmap(patchW, patchH, Bitmap.Config.ARGB_8888);
					if (isSetbackGround && background != null) {
						Canvas mycanvas = new Canvas(bitmap);
						Matrix m = new Matrix();
						float scale = (float) patchW / (float) background.getWidth();
						m.setScale(scale, scale);
						mycanvas.drawBitmap(background, m, null);
						if (isChaoxie && !chaoxieContent.equals("")) {
							Paint paint = new Paint();
							paint.setAlpha(100);
							paint.setTextSize(160);
							mycanvas.drawText(chaoxieContent,
									(bitmap.getWidth() / 2) - 80,
									bitmap.getHeight() / 2 + 40, paint);
						}
					}
					if (enableTranslate) {
						new Canvas(bitmap).drawARGB(200, 255, 255, 255);
					}
					core.attachPageBmp(bitmap, core.objID);
				}
				core.setAndroidPageInfo(core.objID, pageScale, pageScale, patchX, patchY, patchW, patchH);
				if (REDRAW == localAction) {
					core.drawAndroidPage(core.objID);
				} else {
					core.drawDraftPage(core.objID);
				}

				switch (xukuangDraw) {
				case 1:
					drawxukuang(xukuangnode, false);
					break;
				case 2:
					drawxukuang(xukuangnode, true);
					break;
				default:
					break;
				}
				try {
					canvas = holder.lockCanvas(null);
					synchronized (holder) {
						doDraw(canvas);
						//获取到大小后才回调
						if(isopening){
							// The first frame after an open reports OPEN_FILE with arg1 1 and
							// reapplies the pen, whose scaled width depends on the new fit.
							if(myhandler != null){
								Message msg = myhandler.obtainMessage();
								msg.what = DJCode.OPEN_FILE;
								msg.arg1 = 1;
								isopening = false;
								myhandler.sendMessage(msg);
							}
							if (penWidth > 0) {
								setPenProp(penWidth, penColor);
							}
						}
					}
				} finally {
					if (canvas != null) {
						holder.unlockCanvasAndPost(canvas);
					}
				}
			} catch (Exception ef) {
				ef.printStackTrace();
			} finally {
				// Cleared here as well, so a first frame that throws still lets later opens
				// through.
				if(isopening){
					isopening = false;
				}
			}
		}

		/**
		 * Maps pressure 0..1 to 1..1023: 0.5 gives 512, 0 is raised to 1 and 1.0 (1024) is capped
		 * at 1023.
		 */
		private int getPressure(float press) {
			int pre = (int) (1024 * press);
			if (pre < 1)
				pre = 1;
			else if (pre > 1023)
				pre = 1023;
			return pre;
		}

		private int getPressure(MotionEvent event) {
			float press = event.getPressure(0);
			return getPressure(press);
		}

		/**
		 * Center of the first two pointers; it is called only for events with a second pointer
		 * down.
		 */
		private void midpoint(PointF pt, MotionEvent event) {
			float x = (event.getX(0) + event.getX(1)) / 2;
			float y = (event.getY(0) + event.getY(1)) / 2;
			pt.set(x, y);
		}

		/**
		 * Same sequence as openFile: drop the bitmap, open, choose a cache size from an eighth of
		 * free memory, and queue page 0.
		 */
		private int openSealfile() {
			bitmap = null;
			int result = core.opensealFile();
			// With 512 MB free an eighth is 64 MB, above 32 MB, so the first tier applies; at 8 MB
			// or less no size is set at all.
			double m = getAvailableMemory(context);
			m = m / 8;
			if (m > (32 * 1024 * 1024)) {
				core.setValue(core.objID, "SET_PAGEIMGCACHE_MAXSIZE", "");
			} else if (m > (16 * 1024 * 1024)) {
				core.setValue(core.objID, "SET_PAGEIMGCACHE_MAXSIZE", "");
			} else if (m > (8 * 1024 * 1024)) {
				core.setValue(core.objID, "SET_PAGEIMGCACHE_MAXSIZE", "");
			}

			changePage(Integer.MIN_VALUE);

			return result;
		}
		
		/**
		 * Distance in pixels between the first two pointers.
		 */
		private float spacing(MotionEvent event) { // 触控手势，触点缩放
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			return FloatMath.sqrt(x * x + y * y);
		}

		/**
		 * Creates an empty document with one page. Clearing is set to 0 in the two cases where
		 * freshScreen paints into the bitmap before rendering, background picture or translucent
		 * wash, and to 1 otherwise. Ends in pen mode 4 without checking seal_handwriting.
		 */
		public int InsertEmptyPage(int PageWidth, int PageHeight, int FontSize, boolean useBackground) {
			core.openFile();
			if (useBackground) {
				core.setValue(core.objID, "SET_DRAWPAGE_CLEARBK", "0");
				isSetbackGround = true;
			} else if (enableTranslate) {
				core.setValue(core.objID, "SET_DRAWPAGE_CLEARBK", "0");
			} else {
				core.setValue(core.objID, "SET_DRAWPAGE_CLEARBK", "1");
			}
			int result = core.insertEmptyPage(PageWidth, PageHeight, FontSize);
			gotoPage(FontSize);
			CurrAction = 4;
			return result;
		}

		/**
		 * Converts the lift point to page units the same way getPageXY does and stamps the seal
		 * that addSeal stored onto the current page.
		 */
		public void addSeal(float touchX, float touchY) {
			float x = touchX - dstRect.left + srcRect.left + patchX;
			x = x / pageScale;
			x = (x * 50000 / core.pageWidth);
			float y = touchY - dstRect.top + srcRect.top + patchY;
			y = y / pageScale;
			y = (y * 50000 / core.pageHeight);
			core.addSealNew(actionPageNum, (int) (x + 0.5),
					(int) (y + 0.5), sealPath, pfxPath, pfxPwd, S_ID, sealMode);
		}

		/**
		 * Integer.MIN_VALUE and MAX_VALUE jump to the first and last page; any other value moves
		 * relative and is clamped, so +5 from zero-based page 2 of 5 ends on page 4.
		 */
		public synchronized void changePage(int mPage) {
			action = GOTOPAGE;
			if (mPage == Integer.MIN_VALUE) {
				actionPageNum = 0;
			} else if (mPage == Integer.MAX_VALUE) {
				actionPageNum = core.numPages - 1;
			} else {
				actionPageNum += mPage;
				if (actionPageNum < 0) {
					actionPageNum = 0;
				}
				if (actionPageNum > core.numPages - 1) {
					actionPageNum = core.numPages - 1;
				}
			}
			if (wakeMe) {
				wakeMe = false;
				notify();
			}
		}

		/**
		 * Paints a grey border unless enableTranslate, copies the patch, and with needDrawPageNum
		 * draws a one-based n/total label on a dark strip.
		 */
		protected void doDraw(Canvas canvas) {
			if (canvas == null || bitmap == null)
				return;
			if (!enableTranslate)
				canvas.drawRGB(128, 128, 128);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
			if (needDrawPageNum) {
				Paint paint1 = new Paint();
				String text = "";
				text = (getCurrPage() + 1) + "/" + getPageCount();
				paint1.setAntiAlias(true);
				paint1.setColor(Color.DKGRAY);
				canvas.drawRect(0, 100, paint1.measureText(text) + 30, 125, paint1);
				paint1.setColor(Color.WHITE);
				paint1.setTextSize(18);
				canvas.drawText(text, 10, 120, paint1);
			}
		}

		/**
		 * Moves the node's top-left from the hit result by the finger's offset since touch down;
		 * unlike zoomNode it passes 0, 0 as the far corner.
		 */
		public void dragNode(MotionEvent event, String[] res) {
			float x11 = event.getX() - touchDragStartX;
			float y11 = event.getY() - touchDragStartY;
			int x1 = Integer.parseInt(res[4]);
			int y1 = Integer.parseInt(res[5]);
			int x2 = Integer.parseInt(res[6]);
			int y2 = Integer.parseInt(res[7]);
			x1 = x1 + (int) x11;
			y1 = y1 + (int) y11;
			core.setNotePos(core.objID, res[0], x1, y1,
					0, 0);
			freshPDF();
		}

		/**
		 * Pans by the finger's offset from touch down with a draft redraw now and schedules a full
		 * redraw 100 ms later; each move cancels the pending timer, so only the last position gets
		 * the full render.
		 */
		public void dragPDF(MotionEvent event) {
			final float x = touchInitialOriginX + event.getX() - touchDragStartX; // 文档滚动位置的变化x
			final float y = touchInitialOriginY + event.getY() - touchDragStartY; // 文档滚动位置的变化y
			setPageOriginTo((int) (x + 0.5), (int) (y + 0.5), true);
			if (b) {
				t.cancel();
				b = false;
			}
			t = new Timer();
			t.schedule(new TimerTask() {
				@Override
				public void run() {
					setPageOriginTo((int) (x + 0.5), (int) (y + 0.5), false);
					t.cancel();
					b = false;
				}
			}, 100);
			b = true;
		}

		/**
		 * sign is 0 for a pen point, 1 for pen lift and 2 for the eraser, as the callers pass it.
		 * The point is moved into bitmap space by removing dstRect.left - srcRect.left, and the
		 * changed rectangle the core returns is moved back to screen space so only that area is
		 * locked and redrawn. In mode 3 the whole screen is redrawn.
		 */
		public void drawPen(float currX, float currY, int sign, int pressure) {
			float x = dstRect.left - srcRect.left;
			float y = dstRect.top - srcRect.top;
			int[] RectXY = core.drawPen(core.objID, sign, currX - x + 0.5F, currY - y + 0.5F, pressure);
			int top = -1;
			int left = -1;
			int right = -1;
			int bottom = -1;
			// Without a four-value answer the rectangle keeps its -1 edges and only gets the
			// offset added.
			if (RectXY != null && RectXY.length == 4) {
				left = RectXY[0];
				top = RectXY[1];
				right = RectXY[2];
				bottom = RectXY[3];
				RectXY = null;
			}
			Rect rect = new Rect(left, top, right, bottom);
			rect.left += (int) x;
			rect.top += (int) y;
			rect.right += (int) x;
			rect.bottom += (int) y;
			if (CurrAction != 3) {
				Canvas canvas = null;
				try {
					canvas = holder.lockCanvas(rect);
					synchronized (holder) {
						if (canvas != null) {
							Rect mdstRect = new Rect(rect.left
									- (int) x, rect.top
									- (int) y, rect.right
									- (int) x,
									rect.bottom
											- (int) y);
							doubleBuffer++;
							if (doubleBuffer > 2) {

								canvas.drawBitmap(bitmap, mdstRect, rect, null);
								mdstRect = null;
							} else {
								canvas.drawBitmap(bitmap, srcRect, dstRect,
										null);
							}
						}
					}
				} finally {
					if (canvas != null) {
						holder.unlockCanvasAndPost(canvas);
					}
				}
			} else {
				Canvas canvas = null;
				try {
					canvas = holder.lockCanvas(null);
					synchronized (holder) {
						doDraw(canvas);
					}
				} finally {
					if (canvas != null) {
						holder.unlockCanvasAndPost(canvas);
					}
				}
			}
		}

		/**
		 * Feeds every batched historical sample of a move event to the core, widening one changed
		 * rectangle over all of them, then repaints only that area.
		 */
		public void drawPenHistoryAll(MotionEvent event, int sign) {
			int historySize = event.getHistorySize();
			float x = dstRect.left - srcRect.left;
			float y = dstRect.top - srcRect.top;
			int top = -1;
			int left = -1;
			int right = -1;
			int bottom = -1;
			for (int i = 0; i < historySize; i++) {
				float currX = event.getHistoricalX(i);
				float currY = event.getHistoricalY(i);
				float press = event.getHistoricalPressure(i);
				int[] RectXY = core.drawPen(core.objID, sign,
						currX - x + 0.5F, currY - y + 0.5F, getPressure(press));
				if (RectXY != null && RectXY.length == 4) {
					if (left == -1) {
						left = RectXY[0];
					} else {
						if (left > RectXY[0])
							left = RectXY[0];
					}
					if (top == -1) {
						top = RectXY[1];
					} else {
						if (top > RectXY[1])
							top = RectXY[1];
					}

					if (right == -1) {
						right = RectXY[2];
					} else {
						if (right < RectXY[2])
							right = RectXY[2];
					}

					if (bottom == -1) {
						bottom = RectXY[3];
					} else {
						if (bottom < RectXY[3])
							bottom = RectXY[3];
					}
					RectXY = null;
				}
			}
			Rect rect = new Rect(left, top, right, bottom);
			rect.left += (int) x;
			rect.top += (int) y;
			rect.right += (int) x;
			rect.bottom += (int) y;
			Canvas canvas = null;
			try {
				canvas = holder.lockCanvas(rect);
				synchronized (holder) {
					if (canvas != null) {
						Rect mdstRect = new Rect(rect.left
								- (int) x, rect.top
								- (int) y, rect.right
								- (int) x,
								rect.bottom
										- (int) y);
						doubleBuffer++;
						if (doubleBuffer > 2) {
							// 复制部分内存
							canvas.drawBitmap(bitmap, mdstRect, rect, null);
							mdstRect = null;
						} else {
							canvas.drawBitmap(bitmap, srcRect, dstRect, null);
						}
					}
				}
			} finally {
				if (canvas != null) {
					holder.unlockCanvasAndPost(canvas);
				}
			}
		}

		/**
		 * Draws the four sides in xukuangColor into the bitmap, plus a filled circle of radius
		 * nodeSizeChange at the bottom-right when isdoc. In mode 11 a vertical line is also drawn
		 * 10 pixels right of the node linked through key 120.
		 */
		public void drawxukuang(int x01, int y01, int x02, int y02, boolean isdoc) {
			Canvas mycanvas = new Canvas(bitmap);
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.FILL);
			paint.setAlpha(125);
			paint.setColor(xukuangColor);
			Rect rect = new Rect();
			rect.left = x01 - 2;
			rect.top = y01 - 2;
			rect.right = x02 + 2;
			rect.bottom = y02 + 2;
			mycanvas.drawLine(x01, y01, x02, y01, paint);
			mycanvas.drawLine(x01, y01, x01, y02, paint);
			mycanvas.drawLine(x01, y02, x02, y02, paint);
			mycanvas.drawLine(x02, y01, x02, y02, paint);
			if (isdoc) {
				RectF oval = new RectF();
				oval.left = x02 - nodeSizeChange;
				oval.top = y02 - nodeSizeChange;
				oval.right = x02 + nodeSizeChange;
				oval.bottom = y02 + nodeSizeChange;
				mycanvas.drawOval(oval, paint);
			}
			if (CurrAction == 11) {
				String srcnotename = core.getValueEx(core.objID, xukuangnode,120, "", 0, "");
				if (!srcnotename.startsWith("errorcode")) {
					String node_width = core.getValueEx(core.objID, srcnotename, 8, "", 0, "");
					String node_height = core.getValueEx(core.objID, srcnotename, 9, "", 0, "");
					String node_x = core.getValueEx(core.objID, srcnotename, 6, "", 0, "");
					String node_y = core.getValueEx(core.objID, srcnotename, 7, "", 0, "");
					int nodex = Integer.parseInt(node_x);
					int nodey = Integer.parseInt(node_y);
					int noew = Integer.parseInt(node_width);
					int noeh = Integer.parseInt(node_height);
					float[] xys = getScreenXYFormPageXY((nodex + noew), (nodey));
					float[] xyd = getScreenXYFormPageXY((nodex + noew), (nodey+ noeh));
					mycanvas.drawLine(xys[0]+10, xys[1], xyd[0]+10, xyd[1], paint);
				}
			}
		}

		/**
		 * Converts the node's box to screen pixels, then removes the centering offset when the
		 * page is smaller than the screen, because the frame is drawn into the bitmap rather than
		 * onto the screen: a 1080 screen with an 800 page subtracts 140.
		 */
		public void drawxukuang(String nodeName, boolean isdoc) {
			String node_width = core.getValueEx(core.objID, nodeName, 8, "", 0, "");
			String node_height = core.getValueEx(core.objID, nodeName, 9, "", 0, "");
			String node_x = core.getValueEx(core.objID, nodeName, 6, "", 0, "");
			String node_y = core.getValueEx(core.objID, nodeName, 7, "", 0, "");
			int x0 = Integer.parseInt(node_x);
			int y0 = Integer.parseInt(node_y);
			int x1 = Integer.parseInt(node_width);
			int y1 = Integer.parseInt(node_height);
			float[] xys = getScreenXYFormPageXY(x0, y0);
			float[] xyd = getScreenXYFormPageXY((x0 + x1), (y0 + y1));
			int pageW = pageWidth;
			int pageH = pageHeight;
			int screenW = screenWidth;
			int screenH = screenHeight;
			if (pageW < screenW) {
				xys[0] = xys[0] - ((screenW - pageW) / 2);
				xyd[0] = xyd[0] - ((screenW - pageW) / 2);
			}
			if (pageH < screenH) {
				xys[1] = xys[1] - ((screenH - pageH) / 2);
				xyd[1] = xyd[1] - ((screenH - pageH) / 2);
			}
			drawxukuang((int) xys[0], (int) xys[1], (int) xyd[0], (int) xyd[1], isdoc);
		}

		/**
		 * Absolute jump, clamped: -3 goes to page 0 and anything past the end to the last page.
		 */
		public synchronized void gotoPage(int mPage) {
			action = GOTOPAGE;
			if (mPage < 0) {
				actionPageNum = 0;
			} else if (mPage > core.numPages - 1) {
				actionPageNum = core.numPages - 1;
			} else {
				actionPageNum = mPage;
			}
			if (wakeMe) {
				wakeMe = false;
				notify();
			}
		}

		public int login(String userName, int showerror, String PassWord) {
			return core.login(core.objID, userName, showerror, PassWord);
		}

		public void newScreenSize(int width, int height) {
			screenWidth = width;// 屏幕可显示宽度
			screenHeight = height;// 屏幕可显示高度
		}

		/**
		 * Handles pan, pinch zoom, pen, eraser, seal placement and node move or resize for modes
		 * the view's handler does not catch. currX and currY keep the last point for pen lift and
		 * seal placement.
		 */
		public boolean onTouchEvent(MotionEvent event) {

			fingerNum = event.getPointerCount();// 触点个数，多点触摸
			final int action = event.getAction();// 触摸屏事件
			fingerType = event.getToolType(0);// 手指类型
			oldX = currX;
			oldY = currY;
			currX = event.getX();
			currY = event.getY();
			final int act = action & MotionEvent.ACTION_MASK;// 触摸屏事件

			switch (act) {
			case MotionEvent.ACTION_DOWN:// 鼠标第一次触摸屏幕
				// Each touch down starts from the caller's gesture setting; a stylus below
				// switches gestures off for this stroke.
				allowGesture = oldallowGesture;
				// A new stroke before the handwriting timer fired: cancel it so the strokes are
				// reported together.
				if (b_t_hand != false)
					t_hand.cancel();
				// Pen or eraser is remembered so it is restored after this touch even if a tool
				// change or pinch alters the mode.
				if (CurrAction == 4 || CurrAction == 3)
					CurrOldAction = CurrAction;
				// The eraser end of a stylus erases; a finger pans when finger writing is off.
				if (fingerType == MotionEvent.TOOL_TYPE_ERASER)
					CurrAction = 3;
				else if (fingerType == MotionEvent.TOOL_TYPE_FINGER)
				{
					if (!isUseFingerWrite)
						CurrAction = 1;
				} else if (fingerType == MotionEvent.TOOL_TYPE_STYLUS) {
					allowGesture = false;
				}
				// Mode 0 becomes pan; 3 and 4 start a stroke and return; 8 decides between
				// resizing (mode 9) and dragging the selected node; other modes ignore the down.
				switch (CurrAction) {
				case 0:
					CurrAction = 1;
					break;
				case 1:
					break;
				case 3:
					drawPen(currX, currY, 2, 0);
					return true;
				case 4:
					drawPen(currX, currY, 0, getPressure(event));
					return true;
				case 8:
					nodeinfoArr = nodeInfos.split(";");
					int x0 = Integer.parseInt(nodeinfoArr[4]);
					int y0 = Integer.parseInt(nodeinfoArr[5]);
					int x1 = Integer.parseInt(nodeinfoArr[6]);
					int y1 = Integer.parseInt(nodeinfoArr[7]);
					// Same shift by a positive origin as in the view's node-edit handler.
					if(pageOriginX>0)
					{
						x0=x0+pageOriginX;
						x1=x1+pageOriginX;
					}
					core.setNotePosEx(core.objID, currNodeName, x0, y0, x1, y1, 1);
					// Near the right edge: resize; the drag start below is recorded after the
					// switch.
					if (currNodeType != 3
							&& (currX >= (x1 - nodeSizeChange))
							&& (currX <= (x1 + nodeSizeChange))
							&& (currY >= (y0 - nodeSizeChange))
							&& (currY <= (y1 + nodeSizeChange))) {
						CurrAction = 9;// 缩放节点
						break;
					}
					if ((currX >= x0)
							&& (currX <= x1)
							&& (currY >= y0)
							&& (currY <= y1)) {
						touchDragStartX = currX;
						touchDragStartY = currY;
						touchInitialOriginX = pageOriginX;
						touchInitialOriginY = pageOriginY;
						candragNode = true;
						xukuangDraw = 1;
						xukuangnode = currNodeName;
						dragNode(event, nodeinfoArr);
						return true;
					}
					candragNode = false;
					return true;
				default:
					return true;
				}
				// Reached for pan and resize, so later moves apply offsets from this point.
				touchDragStartX = currX;
				touchDragStartY = currY;
				touchInitialOriginX = pageOriginX;
				touchInitialOriginY = pageOriginY;
				break;
			case MotionEvent.ACTION_MOVE:// 当触点大小或位置变化时，进行比例缩放
				fingerNum = event.getPointerCount();// 触点个数，多点触摸
				// Events with more than two pointers are ignored.
				if (fingerNum > 2)
					break;
				fingerType = event.getToolType(0);// 手指类型
				// With gestures off, finger moves do nothing.
				if (!allowGesture && fingerType == MotionEvent.TOOL_TYPE_FINGER) {
					break;
				}
				// A stylus returning after a pinch resumes pen mode.
				if (fingerType == MotionEvent.TOOL_TYPE_STYLUS
						&& CurrOldAction == 4) {
					CurrAction = 4;
				}
				switch (CurrAction) {
				case 1:
					if (!candragNode) {
						dragPDF(event);
					} else {
						String[] res = nodeInfos.split(";");
						xukuangDraw = 1;// 0不绘制选中框,1绘制选中框,不缩放节点,2绘制有缩放功能的选中框,缩放节点
						xukuangnode = currNodeName;
						dragNode(event, res);
					}
					break;
				case 2:
					if (fingerNum == 1)
						break;
					float newSpacing;
					float newScale;
					newSpacing = spacing(event);
					// New scale is the start scale times the spacing ratio: 1.0 with spacing
					// growing from 200 to 300 gives 1.5.
					newScale = touchInitialScale * newSpacing / touchInitialSpacing;
					midpoint(newtouchZoomMidpoint, event);
					setPageScaleTo(newScale, newtouchZoomMidpoint, true);
					oldtouchZoomMidpoint.x = newtouchZoomMidpoint.x;
					oldtouchZoomMidpoint.y = newtouchZoomMidpoint.y;

					// 延时重画
					if (b) {
						t.cancel();
						b = false;
					}
					// Drawn as a draft now and fully 100 ms after the last pinch move, as in
					// dragPDF.
					t = new Timer();
					final float fanngnewScale = newScale;
					t.schedule(new TimerTask() {
						@Override
						public void run() {
							setPageScaleTo(fanngnewScale,
									newtouchZoomMidpoint, false);
							t.cancel();
							b = false;
						}
					}, 100);
					b = true;
					break;
				case 3:
					drawPen(currX, currY, 2, getPressure(event));
					break;
				case 4:
					// A stylus reports batched samples, so all of them are drawn; a finger draws
					// only the current point.
					if (fingerType == MotionEvent.TOOL_TYPE_STYLUS) {
						drawPenHistoryAll(event, 0);
					} else {
						drawPen(currX, currY, 0, getPressure(event));
					}
					break;
				case 8:
					if (!candragNode)
						break;
					nodeinfoArr = nodeInfos.split(";");
					xukuangDraw = 1;
					xukuangnode = currNodeName;
					dragNode(event, nodeinfoArr);
					break;
				case 9:
					nodeinfoArr = nodeInfos.split(";");
					xukuangDraw = 2;
					xukuangnode = currNodeName;
					zoomNode(event, nodeinfoArr, currNodeType);
					break;
				default:
					break;
				}
				break;
			// Every lift restarts the up_time_togethand timer, which sends what viewNo to the
			// handler when no new touch comes in time.
			case MotionEvent.ACTION_UP:
				allowGesture = oldallowGesture;
				if (b_t_hand != false)
					t_hand.cancel();
				t_hand_up = false;
				t_hand = new Timer();

				t_hand.schedule(new TimerTask() {
					@Override
					public void run() {
						// 触发事件确定笔迹
						if (myhandler != null) {
							Message msg = new Message();
							msg.what = viewNo;
							myhandler.sendMessage(msg);
						}
						t_hand_up = true;
						t_hand.cancel();
						b_t_hand = false;
					}
				}, up_time_togethand);

				b_t_hand = true;
				// 鼠标离开屏幕的最后一瞬间
				switch (CurrAction) {
				// Pen and eraser lift ends the stroke with sign 1.
				case 3:
				case 4:
					drawPen(currX, currY, 1, 0);
					break;
				// Mode 5 stamps the stored seal at the lift point and returns to idle.
				case 5:
					addSeal(currX, currY);
					CurrAction = 0;
					freshPDF();
					break;
				// Node move ends: frame hidden, full redraw, previous mode back.
				case 8:
					nodeinfoArr = nodeInfos.split(";");
					xukuangDraw = 0;// 0不绘制选中框,1绘制选中框,不缩放节点,2绘制有缩放功能的选中框,缩放节点
					forceRedraw(false);
					CurrAction = CurrOldAction;
					candragNode = false;
					canInsertText=false;
					tempxukuang=null;
					break;
				case 9:
					nodeinfoArr = nodeInfos.split(";");
					xukuangDraw = 0;
					zoomNode(event, nodeinfoArr, currNodeType);
					forceRedraw(false);
					CurrAction = CurrOldAction;
					tempxukuang=null;
					candragNode = false;
					canInsertText=false;
					break;
				default:
					candragNode = false;
					CurrAction = 0;
					break;
				}
				// Pen and eraser modes survive the lift; CurrOldAction is then reset.
				if (CurrOldAction == 3 || CurrOldAction == 4) {
					CurrAction = CurrOldAction;
				}
				CurrOldAction = 0;
				break;
			case MotionEvent.ACTION_POINTER_UP:
				break;
			// A second finger starts a pinch, saving pen or eraser for restoring on lift, unless
			// allzoom is off, which disables finger gestures until the next down or lift.
			case MotionEvent.ACTION_POINTER_DOWN:// 当屏幕上已经有触点(手指)，再有一个触点压下屏幕
				fingerType = event.getToolType(0);// 手指类型
				if (!allzoom) {
					allowGesture = false;
					break;
				} else {
					if (CurrAction == 4 || CurrAction == 3)
						CurrOldAction = CurrAction;
					touchInitialSpacing = spacing(event);
					touchInitialScale = pageScale;
					CurrAction = 2;// 双指缩放
					midpoint(touchZoomMidpoint, event);
					oldtouchZoomMidpoint.x = touchZoomMidpoint.x;
					oldtouchZoomMidpoint.y = touchZoomMidpoint.y;
				}
				break;
			}
			return true;
		}

		/**
		 * Drops the bitmap so freshScreen makes a new one, opens the file, sizes the page image
		 * cache from an eighth of free memory in tiers above 32, 16 and 8 MB, and queues page 0.
		 * It returns without waiting for the page to render.
		 */
		public int openFile(String fileName) {
			bitmap = null;
			int result;
			result = core.openFile(fileName);
			double m = getAvailableMemory(context);
			m = m / 8;
			if (m > (32 * 1024 * 1024)) {
				core.setValue(core.objID, "SET_PAGEIMGCACHE_MAXSIZE", "");
			} else if (m > (16 * 1024 * 1024)) {
				core.setValue(core.objID, "SET_PAGEIMGCACHE_MAXSIZE", "");
			} else if (m > (8 * 1024 * 1024)) {
				core.setValue(core.objID, "SET_PAGEIMGCACHE_MAXSIZE", "");
			}
			changePage(Integer.MIN_VALUE);
			return result;
		}
		
		/**
		 * Same as openFile(fileName), passing nListLimit on to the core.
		 */
		public int openFile(String fileName, int nListLimit) {
			bitmap = null;
			int result;
			result = core.openFile(fileName, nListLimit);
			double m = getAvailableMemory(context);
			m = m / 8;
			if (m > (32 * 1024 * 1024)) {
				core.setValue(core.objID, "SET_PAGEIMGCACHE_MAXSIZE", "");
			} else if (m > (16 * 1024 * 1024)) {
				core.setValue(core.objID, "SET_PAGEIMGCACHE_MAXSIZE", "");
			} else if (m > (8 * 1024 * 1024)) {
				core.setValue(core.objID, "SET_PAGEIMGCACHE_MAXSIZE", "");
			}
			changePage(Integer.MIN_VALUE);
			return result;
		}

		/**
		 * Same as openFile(fileName) for data held in memory.
		 */
		public int openFile(byte[] data) {
			bitmap = null;
			int result = core.openFile(data);
			double m = getAvailableMemory(context);
			m = m / 8;
			if (m > (32 * 1024 * 1024)) {
				core.setValue(core.objID, "SET_PAGEIMGCACHE_MAXSIZE", "");
			} else if (m > (16 * 1024 * 1024)) {
				core.setValue(core.objID, "SET_PAGEIMGCACHE_MAXSIZE", "");
			} else if (m > (8 * 1024 * 1024)) {
				core.setValue(core.objID, "SET_PAGEIMGCACHE_MAXSIZE", "");
			}

			changePage(Integer.MIN_VALUE);

			return result;
		}

		/**
		 * Temp-file open; the existing bitmap is kept and only replaced if the new page needs
		 * another size.
		 */
		public int openTempFile(String fileName) {
			int result = core.openTempFile(fileName);
			double m = getAvailableMemory(context);
			m = m / 8;
			if (m > (32 * 1024 * 1024)) {
				core.setValue(core.objID, "SET_PAGEIMGCACHE_MAXSIZE", "");
			} else if (m > (16 * 1024 * 1024)) {
				core.setValue(core.objID, "SET_PAGEIMGCACHE_MAXSIZE", "");
			} else if (m > (8 * 1024 * 1024)) {
				core.setValue(core.objID, "SET_PAGEIMGCACHE_MAXSIZE", "");
			}

			changePage(Integer.MIN_VALUE);

			return result;
		}

		/**
		 * Same as openTempFile(fileName) for data held in memory.
		 */
		public int openTempFile(byte[] data) {
			int result = core.openTempFile(data);
			double m = getAvailableMemory(context);
			m = m / 8;
			if (m > (32 * 1024 * 1024)) {
				core.setValue(core.objID, "SET_PAGEIMGCACHE_MAXSIZE", "");
			} else if (m > (16 * 1024 * 1024)) {
				core.setValue(core.objID, "SET_PAGEIMGCACHE_MAXSIZE", "");
			} else if (m > (8 * 1024 * 1024)) {
				core.setValue(core.objID, "SET_PAGEIMGCACHE_MAXSIZE", "");
			}

			changePage(Integer.MIN_VALUE);

			return result;
		}

		/**
		 * Under the lock: sleep while there is nothing to do or no pages, compute the visible
		 * patch for any draw or page change, then take the command and reset it to SLEEP.
		 * Rendering runs outside the lock so UI calls can queue the next command meanwhile.
		 */
		@Override
		public void run() {
			// The loop always begins with a page change, which loads the queued page and fits it.
			action = GOTOPAGE;
			while (action != DIE) {
				synchronized (this) {
					if (core.numPages == 0)
						action = SLEEP;
					while (action == SLEEP) {
						wakeMe = true;
						try {
							wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					if (action == REDRAW || action == REDRAWDRAFT
							|| action == GOTOPAGE) {
						computePageInfo();
					}
					localAction = action;
					if (action != DIE) {
						action = SLEEP;
					}
				}
				switch (localAction) {
				case REDRAW:
					freshScreen();
					break;
				case GOTOPAGE:
					// scalePageToScreen ends with forceRedraw, so the next pass renders the page
					// just loaded.
					core.gotoPageNew(actionPageNum);
					scalePageToScreen();
					break;
				case REDRAWDRAFT:
					freshScreen();
					break;
				default:
					break;
				}
			}
		}

		/**
		 * Chooses the scale by pageMode, the smaller ratio for DEFAULT so the whole page fits,
		 * unless isSaveZoom keeps the current one, and sets minZoom to it. HORIZONTAL then centers
		 * vertically and DEFAULT centers along the axis with room to spare: a 1080x1440 page on a
		 * 1080x1920 screen gets origin y (1920 - 1440)/2 = 240.
		 */
		public void scalePageToScreen() {
			float a = screenWidth / core.pageWidth;
			float b = screenHeight / core.pageHeight;

			synchronized (this) {
				if (!isSaveZoom || pageScale == -1) {
					switch (pageMode) {
					case HORIZONTAL:
						pageScale = a;
						break;
					case DEFAULT:
						if (a < b) {
							pageScale = a;
						} else {
							pageScale = b;
						}
						break;
					case VERTICAL:
						pageScale = b;
						break;
					}
					minZoom = pageScale;
				}
				pageWidth = (int) ((float) (core.pageWidth) * pageScale + 0.5);
				pageHeight = (int) ((float) (core.pageHeight) * pageScale + 0.5);
				switch (pageMode) {
				case HORIZONTAL:
					pageOriginX = 0;
					if (screenHeight > pageHeight) {
						pageOriginY = (screenHeight - pageHeight) / 2;
					} else {
						pageOriginY = 0;
					}
					break;
				case DEFAULT:
					if (a >= b) {
						pageOriginX = (screenWidth - pageWidth) / 2;
						pageOriginY = 0;
					} else {
						pageOriginX = 0;
						pageOriginY = (screenHeight - pageHeight) / 2;
					}
					break;
				}

			}
			forceRedraw(false);
		}

		/**
		 * Clamps the origin so the page cannot leave the screen and centers it on any axis where
		 * it is smaller: a 1620 wide page on a 1080 screen moved to x -700 stops at -540. In
		 * page-turn mode the turning axis is only limited on the first and last page, and a final,
		 * non-draft move past a quarter of the height, or a sixth of the width for type 1, changes
		 * page and sends 10005.
		 */
		public synchronized void setPageOriginTo(int x, int y, boolean jiequNode) {
			if (!isDragTurnPage) {
				if (pageWidth >= screenWidth) {
					if (pageWidth + x < screenWidth)
						x = screenWidth - pageWidth;
					if (x > 0)
						x = 0;
				} else {
					x = (screenWidth - pageWidth) / 2;

				}
				if (pageHeight >= screenHeight) {
					if (pageHeight + y < screenHeight)
						y = screenHeight - pageHeight;
					if (y > 0)
						y = 0;
				} else {
					y = (screenHeight - pageHeight) / 2;
				}

			} else {
				switch (DragTurnPageType) {
				case 0:
					if (pageWidth >= screenWidth) {
						if (pageWidth + x < screenWidth)
							x = screenWidth - pageWidth;
						if (x > 0)
							x = 0;
					} else {
						x = (screenWidth - pageWidth) / 2;
					}
					if (!zsh_changepagetoken) {
						if (actionPageNum == core.numPages - 1) { // 最后一页
							if (pageHeight >= screenHeight) {
								if (pageHeight + y < screenHeight)
									y = screenHeight - pageHeight;
							} else {
								// Last page shorter than the screen: it is re-centered only while
								// dragging upward.
								if ((currY - touchDragStartY) < 0)
									y = (screenHeight - pageHeight) / 2;
							}
						} else if (actionPageNum == 0) { // 第一页
							if (y > 0)
								y = 0;
						}
					}
					break;
				case 1:
					if (pageHeight >= screenHeight) {
						if (pageHeight + y < screenHeight)
							y = screenHeight - pageHeight;
						if (y > 0)
							y = 0;
					} else {
						y = (screenHeight - pageHeight) / 2;
					}
					if (!zsh_changepagetoken) {
						if (actionPageNum == core.numPages - 1) {
							if (pageWidth + x < screenWidth)
								x = screenWidth - pageWidth;
						} else if (actionPageNum == 0) {
							if (x > 0)
								x = 0;
						}
					}
					break;
				}
			}

			pageOriginX = x;
			pageOriginY = y;
			forceRedraw(jiequNode);
			if (!jiequNode) {
				if (isDragTurnPage) {
					Message msg;
					switch (DragTurnPageType) {
					case 0:
						// arg1 is the page after changePage's clamping, or with
						// zsh_changepagetoken the old page minus one without clamping.
						if (pageOriginY > (screenHeight / 4)) {
							int tempPageNum = getCurrPage();
							changePage(-1);
							// 改变页码修改成功后应发消息，记录拖动翻页改变页号
							if (myhandler != null) {
								msg = myhandler.obtainMessage();
								msg.what = 10005;
								if (!zsh_changepagetoken) {
									msg.arg1 = getCurrPage();
								} else {
									msg.arg1 = tempPageNum - 1;
								}
								myhandler.sendMessage(msg);
							}
						}
						// Bottom edge above three quarters of the screen height: go to the next
						// page.
						if (pageOriginY + pageHeight < (screenHeight * 3 / 4)) {
							int tempPageNum = getCurrPage();
							changePage(1);
							if (myhandler != null) {
								msg = myhandler.obtainMessage();
								msg.what = 10005;
								if (!zsh_changepagetoken) {
									msg.arg1 = getCurrPage();
								} else {
									msg.arg1 = tempPageNum + 1;
								}
								myhandler.sendMessage(msg);
							}
						}
						break;
					case 1:
						if (pageOriginX > (screenWidth / 6)) {
							int tempPageNum = getCurrPage();
							changePage(-1);
							if (myhandler != null) {
								msg = myhandler.obtainMessage();
								msg.what = 10005;
								if (!zsh_changepagetoken) {
									msg.arg1 = getCurrPage();
								} else {
									msg.arg1 = tempPageNum - 1;
								}
								myhandler.sendMessage(msg);
							}
						}
						if (pageOriginX + pageWidth < (screenWidth * 5 / 6)) {
							int tempPageNum = getCurrPage();
							changePage(1);
							if (myhandler != null) {
								msg = myhandler.obtainMessage();
								msg.what = 10005;
								if (!zsh_changepagetoken) {
									msg.arg1 = getCurrPage();
								} else {
									msg.arg1 = tempPageNum + 1;
								}
								myhandler.sendMessage(msg);
							}
						}
						break;
					}
				}
			}
		}

		/**
		 * Clamps to minZoom..maxZoom and keeps the page point under touchZoomMidpoint fixed:
		 * midpoint x 540, origin 0, scale going from 1 to 2 gives origin 540 - 540*2 = -540. The
		 * pen width is then reapplied for the new scale.
		 */
		public void setPageScaleTo(float scale, PointF point, boolean jiequNode) {
			synchronized (this) {
				if (scale < minZoom)
					scale = minZoom;
				if (scale > maxZoom)
					scale = maxZoom;
				float newPageSaveX = (touchZoomMidpoint.x - pageOriginX) / pageScale;
				float newPageSaveY = (touchZoomMidpoint.y - pageOriginY) / pageScale;
				pageWidth = (int) ((float) (core.pageWidth) * scale + 0.5);
				pageHeight = (int) ((float) (core.pageHeight) * scale + 0.5);
				pageScale = scale;

				int offsetX;
				int offsetY;
				offsetX = (int) (touchZoomMidpoint.x - newPageSaveX * pageScale);
				offsetY = (int) (touchZoomMidpoint.y - newPageSaveY * pageScale);
				if (penWidth > 0) {
					setPenProp(penWidth, penColor);
				}
				setPageOriginTo(offsetX, offsetY, jiequNode);
			}
		}

		public int setValue(String name, String value) {
			return core.setValue(core.objID, name, value);
		}

		/**
		 * Moves the bottom-right corner by the finger's offset; a corner that would cross the
		 * top-left is ignored, and type 10 nodes keep at least defaultNodeW pixels of width. The
		 * patch is then rendered at once on the calling thread instead of through the loop.
		 */
		public void zoomNode(MotionEvent event, String[] res, int notetype) {
			float x11 = event.getX() - touchDragStartX;
			float y11 = event.getY() - touchDragStartY;

			int x1 = Integer.parseInt(res[4]);
			int y1 = Integer.parseInt(res[5]);
			int x2 = Integer.parseInt(res[6]);
			int y2 = Integer.parseInt(res[7]);
			x2 = x2 + (int) x11;
			y2 = y2 + (int) y11;
			if (y2 > y1 && x2 > x1) {
				if (notetype == 10
						&& (x2 - x1) < defaultNodeW) {
					x2 = x1 + defaultNodeW;
					core.setNotePos(core.objID, res[0], x1, y1,
							x2, y2);
				} else {
					core.setNotePos(core.objID, res[0], x1, y1,
							x2, y2);
				}
			}
			computePageInfo();
			freshScreen();
		}
	}

	/**
	 * Performs one POST of the shared httpPost with 5 s connect and read timeouts and stores the
	 * outcome in the static res.
	 */
	public class PostThread extends Thread {
		@Override
		public void run() {
			// flag is cleared on entry, so the body runs once per start.
			while (flag) {
				try {
					flag = false;
					HttpClient httpClient = new DefaultHttpClient();
					HttpConnectionParams.setConnectionTimeout(
							httpClient.getParams(), 5000);// 5秒
					HttpConnectionParams.setSoTimeout(httpClient.getParams(),
							5000);// 5秒
					HttpResponse httpResponse = httpClient.execute(httpPost);
					// Only status 200 is parsed; any other status sets an empty reply, while
					// ClientProtocolException and ParseException leave res as it was.
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						final String strResult = EntityUtils
								.toString(httpResponse.getEntity());
						res = parseJson(strResult);
					} else {
						res = "";
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					res = "";
					e.printStackTrace();
				} catch (NetworkOnMainThreadException e) {
					res = "";
					e.printStackTrace();
				} catch (Exception e) {
					res = "";
					e.printStackTrace();
				}
				super.run();
			}
		}

		/**
		 * Returns the text unchanged when errorcode is 0, the text null; when it is not, and an
		 * empty string when the text is not JSON or has no integer errorcode.
		 */
		private String parseJson(String result) {
			String res = result;
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.getInt("errorcode") != 0) {
					jsonObject.getString("errormsg");
					res = "null;";
				}
			} catch (JSONException e) {
				res = "";
				e.printStackTrace();
			}
			return res;
		}
	}
}
