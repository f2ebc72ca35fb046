/*
 * Builds the document-signing toolbar shown over a document view and turns its taps into numbered
 * operations sent to the hosting activity, which must implement OperationListener. The constructor
 * copies the bundled seal assets into app storage, wires every button to onClick, and waits for
 * the write area's first draw to build a second view, signView, for handwriting input. Strokes
 * finished in signView come back through messageHandler as operations 1, 2 or 3. Sealing is a
 * round trip: the confirm dialog asks the document view to add a seal, and that view's SEAL
 * message, caught by SealResetHandler, turns the seal tab into an undo button.
 */
package com.quaralia.mobileoa.action;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltemex.showpdf.DJContentView;
import com.quaralia.frame.R;
import com.quaralia.frame.core.config.store.ConfigManager;
import com.quaralia.frame.common.utils.DensityUtil;
import com.quaralia.mobileoa.utils.MOABaseInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;

public class HandwriteSignPanel implements View.OnClickListener {

	DJContentView pdfView;
	public View rootView;
	Context context;

	public OperationListener listener;
	LinearLayout nextPageLayout, prevPageLayout;
	public LinearLayout fullWriteBackLayout;
	LinearLayout areaWriteLayout, fullScreenWriteLayout, sealLayout, keyCodeLayout, catLayout, settingLayout;

	private boolean needInit = true;

	Button cleanButton, backButton;
	TextView writeText, catText, settingText;
	ImageView writeIcon, catIcon;

	/**
	 * Read only in the constructor, so it must be set before a panel is built; each feature is
	 * matched by substring and only ever switched to visible here.
	 */
	public static String enabledFeatures = "";

	/**
	 * Stays null until the write area's first pre-draw creates it, so code that uses it runs only
	 * after the panel has been drawn.
	 */
	private DJContentView signView = null;

	LinearLayout signTypeLayout;
	private int screenHeight;

	Button createButton, undoButton, enterButton, spaceButton, deleteButton;
	LinearLayout writeAreaLayout, operateLayout, operateButtonsLayout;

	// Set in the constructor: the seal files sit in the app's own storage, and the key store's
	// password is a setting.
	String savePath;
	String pfxPath;
	String pfxPassword;

	SealResetHandler dispatchHandler = new SealResetHandler();

	/**
	 * Holds only the latest key-code node name; names made for handwriting nodes are not kept.
	 */
	public String writeNodeName;

	public EditText keyCodeEdit;

	public interface OperationListener {
		void OperatedjContentView(int operate, HashMap<String, Object> centerParams);
	}

	/**
	 * Registered on the document view, so it receives that view's messages; after a SEAL message
	 * the seal tab's label becomes the undo label, which onClick then reads as state.
	 */
	class SealResetHandler extends Handler {

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if (msg.what == DJContentView.DJCode.SEAL) {
				if (sealLayout != null)
					sealLayout.setEnabled(true);
				TextView sealTv = (TextView) sealLayout.findViewById(R.id.tvgaizhang);
				sealTv.setText("撤销");
				// Sets the document view's current action to 0 after the seal is placed.
				pdfView.setCurrAction(0);
			}
		}

	};

	public HandwriteSignPanel(final Context _context, DJContentView dJContentView) {
		String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fonts/";

		pdfView = dJContentView;
		dJContentView.setMyhandler(dispatchHandler);

		// Throws ClassCastException unless the context implements OperationListener; it is also
		// cast to Activity below.
		listener = (OperationListener) _context;
		rootView = LayoutInflater.from(_context).inflate(R.layout.moa_todo_caltemex_layout, null);
		this.context = _context;
		savePath = new File(context.getFilesDir(), "caltemex/djtest.sel").getPath();
		pfxPath = new File(context.getFilesDir(), "caltemex/djseal.pfx").getPath();
		// Comes from app settings and goes unchecked to addSeal.
		pfxPassword = MOABaseInfo.getSetting("DJSealPfxPassword");

		try {
			File fontDir = new File(context.getFilesDir(), "caltemex");

			// Created before the copy because FileOutputStream cannot create missing parent
			// folders.
			if (!fontDir.exists()) {
				fontDir.mkdirs();
			}

			// Every file in the assets folder of the same name is copied, overwriting earlier
			// copies on each construction.
			String[] fonts = context.getAssets().list("caltemex");

			copyAssetFiles(fonts);
		} catch (IOException e) {
			// The panel is still built: without the copied files only the seal fails.
			e.printStackTrace();
		}

		Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
		screenHeight = display.getHeight();
		int btnheight = screenHeight / 3;

		rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(android.view.View v, int left, int top, int right, int bottom, int oldLeft,
					int oldTop, int oldRight, int oldBottom) {
				// Redraws the document after every size or position change of the panel.
				pdfView.freshPDF();
			}
		});

		signTypeLayout = (LinearLayout) rootView.findViewById(R.id.lin_signtype);
		nextPageLayout = (LinearLayout) rootView.findViewById(R.id.lin_nextPage);
		prevPageLayout = (LinearLayout) rootView.findViewById(R.id.lin_propage);
		fullWriteBackLayout = (LinearLayout) rootView.findViewById(R.id.linfullwritebackBtn);
		catLayout = (LinearLayout) rootView.findViewById(R.id.linCat);
		areaWriteLayout = (LinearLayout) rootView.findViewById(R.id.linAreaWrite);
		settingLayout = (LinearLayout) rootView.findViewById(R.id.linSetting);
		fullScreenWriteLayout = (LinearLayout) rootView.findViewById(R.id.linfullscrWrite);
		sealLayout = (LinearLayout) rootView.findViewById(R.id.lingaizhang);

		// Substring checks, so "fullwrite" does not switch on "areawrite", but any feature string
		// containing a name does.
		if (enabledFeatures.contains("areawrite"))
			areaWriteLayout.setVisibility(View.VISIBLE);
		if (enabledFeatures.contains("fullwrite"))
			fullScreenWriteLayout.setVisibility(View.VISIBLE);
		if (enabledFeatures.contains("gaizhang"))
			sealLayout.setVisibility(View.VISIBLE);

		prevPageLayout.setOnClickListener(this);
		nextPageLayout.setOnClickListener(this);

		backButton = (Button) rootView.findViewById(R.id.btn_back);
		cleanButton = (Button) rootView.findViewById(R.id.btn_clean);
		cleanButton.setOnClickListener(this);
		backButton.setOnClickListener(this);

		writeText = (TextView) rootView.findViewById(R.id.tvWrite);
		catText = (TextView) rootView.findViewById(R.id.tvCat);
		settingText = (TextView) rootView.findViewById(R.id.tvSetting);

		writeIcon = (ImageView) rootView.findViewById(R.id.ivWrite);
		catIcon = (ImageView) rootView.findViewById(R.id.ivCat);

		createButton = (Button) rootView.findViewById(R.id.btncreate);

		undoButton = (Button) rootView.findViewById(R.id.btnClean);
		enterButton = (Button) rootView.findViewById(R.id.btnEnter);
		spaceButton = (Button) rootView.findViewById(R.id.btnSpace);
		deleteButton = (Button) rootView.findViewById(R.id.btnDelete);
		keyCodeLayout = (LinearLayout) rootView.findViewById(R.id.linKeyCode);
		keyCodeEdit = (EditText) rootView.findViewById(R.id.et_KeyCode);

		if (enabledFeatures.contains("keycodewrite"))
			keyCodeLayout.setVisibility(View.VISIBLE);

		writeAreaLayout = (LinearLayout) rootView.findViewById(R.id.linWriteArea);
		operateLayout = (LinearLayout) rootView.findViewById(R.id.linOperateArea);
		operateLayout.setVisibility(View.GONE);
		operateButtonsLayout = (LinearLayout) rootView.findViewById(R.id.linOperateBtns);

		undoButton.setOnClickListener(this);
		createButton.setOnClickListener(this);
		enterButton.setOnClickListener(this);
		spaceButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);

		areaWriteLayout.setOnClickListener(this);
		settingLayout.setOnClickListener(this);
		catLayout.setOnClickListener(this);
		keyCodeLayout.setOnClickListener(this);
		sealLayout.setOnClickListener(this);
		fullScreenWriteLayout.setOnClickListener(this);

		// Done on the soft keyboard or an Enter key sends the typed text as operation 10 under
		// "write_nodevalue", then empties the field; returning false leaves the event unconsumed.
		keyCodeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if ((actionId == EditorInfo.IME_ACTION_DONE) || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					String keyCode = keyCodeEdit.getText().toString();
					HashMap<String, Object> keyCodeParam = new HashMap<String, Object>();
					keyCodeParam.put("write_nodevalue", keyCode);
					listener.OperatedjContentView(10, keyCodeParam);
					keyCodeEdit.setText("");
				}
				return false;
			}
		});

		// Runs on every pre-draw but does its work once: needInit makes later calls return at
		// once, and the null check stops a second signView being built.
		writeAreaLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				if (!needInit) {
					return true;
				}
				if (signView == null) {
					WindowManager wm = (WindowManager) _context.getSystemService(Context.WINDOW_SERVICE);
					int width = wm.getDefaultDisplay().getWidth();
					// Full display width, and 200 dp converted to pixels minus 20 px for height.
					signView = new DJContentView(_context, true, width, DensityUtil.dip2px(context, 200.0F) - 20, 0);
					// An alpha of 0 makes the background fully transparent.
					signView.setBackgroundColor(Color.argb(00, 255, 250, 227));

					signView.setPenProp(8, 0x000000);
					try {
						// A failed licence request is only logged; setup goes on to set the
						// handler and log in.
						String licOK = signView.getLicOnline(MOABaseInfo.getSetting("DJLicenseServer"), MOABaseInfo.getDJUserId());
						System.out.println("licOK:" + licOK);
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Stroke results from signView are handled by messageHandler, not by
					// SealResetHandler.
					signView.setMyhandler(messageHandler);
					signView.login(ConfigManager.getConfigValue("MOA_KEY_LoginId"), 2, "");
				}
				// Runs only in the call that built signView, because needInit is false afterwards.
				writeAreaLayout.addView(signView);
				needInit = false;
				return true;
			}
		});

		if (isCreateAllowed()) {
			createButton.setVisibility(View.VISIBLE);
		} else {
			createButton.setVisibility(View.GONE);
		}
	}

	/**
	 * The dialog has only a positive button; tapping it selects the seal tab, asks the document
	 * view to add the seal from the copied files, sends operation 13 and hides the operate area.
	 */
	private void showSealConfirmDialog(Context context, String title, String tips, String btnText) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).setTitle(title)
				.setPositiveButton(btnText, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						selectTab(sealLayout);
						pdfView.addSeal(savePath, pfxPath, pfxPassword, 2);
						listener.OperatedjContentView(13, null);
						operateLayout.setVisibility(View.GONE);
					}
				}).setMessage(Html.fromHtml(tips)).create();
		alertDialog.show();
	}

	/**
	 * Enables all five tabs and then disables the chosen one, so the selected tab is the one that
	 * is disabled; back and clean test this to know full-screen writing is active.
	 */
	private void selectTab(View tab) {
		fullScreenWriteLayout.setEnabled(true);
		areaWriteLayout.setEnabled(true);
		keyCodeLayout.setEnabled(true);
		sealLayout.setEnabled(true);
		catLayout.setEnabled(true);

		tab.setEnabled(false);
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1; a 2500-byte asset is written as 1024, 1024
	 * and 452 bytes. It closes both streams only when no exception is thrown, and otherwise
	 * returns true.
	 */
	public static boolean copyStreamToFile(InputStream inputStream, String out) throws IOException {

		File fileDescribe = new File(out);
		OutputStream opStream = new FileOutputStream(fileDescribe);
		byte[] buf = new byte[1024];
		int len = 0;

		while ((len = inputStream.read(buf)) != -1) {
			opStream.write(buf, 0, len);
		}

		opStream.flush();

		inputStream.close();
		opStream.close();

		return true;
	}

	private boolean isCreateAllowed() {
		return true;
	}

	public View getView() {
		return rootView;
	}

	/**
	 * signView may not exist yet, so each view is updated only if present.
	 */
	public void setPenAttributes(int size, int color) {
		if (signView != null) {
			signView.setPenAttr(size, color);
		}
		if (pdfView != null) {
			pdfView.setPenAttr(size, color);
		}
	}

	/**
	 * Each name is relative to the assets folder and lands under the same folder name in app
	 * storage.
	 */
	void copyAssetFiles(String[] names) throws IOException {
		for (String name : names) {
			String fontIn = "caltemex" + File.separator + name;
			InputStream fontStream = context.getAssets().open(fontIn);
			String fontOut = new File(context.getFilesDir(), "caltemex/" + name).getPath();

			copyStreamToFile(fontStream, fontOut);
		}
	}

	/**
	 * Only the area write, key code, catalogue and full-screen branches fall through to selectTab;
	 * every other branch returns and leaves the tab state unchanged.
	 */
	@Override
	public void onClick(View v) {
		if (v == areaWriteLayout) {
			operateLayout.setVisibility(View.VISIBLE);
			writeAreaLayout.setVisibility(View.VISIBLE);
			signView.setVisibility(View.VISIBLE);
			operateButtonsLayout.setVisibility(View.VISIBLE);
			fullWriteBackLayout.setVisibility(View.GONE);
			keyCodeEdit.setVisibility(View.GONE);

			Date timeDate = new Date();
			SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			// "Hand" plus a 14-digit timestamp to the second, so two taps in the same second give
			// the same node name.
			String nodeName = "Hand" + timeFormat.format(timeDate);

			HashMap<String, Object> centerParams = new HashMap<String, Object>();
			centerParams.put("write_nodename", nodeName);

			// Operation 4 also comes from createButton with a name built the same way.
			listener.OperatedjContentView(4, centerParams);
		} else if (v == keyCodeLayout) {
			operateLayout.setVisibility(View.VISIBLE);
			writeAreaLayout.setVisibility(View.GONE);
			fullWriteBackLayout.setVisibility(View.GONE);
			operateButtonsLayout.setVisibility(View.GONE);
			keyCodeEdit.setVisibility(View.VISIBLE);
			signView.setVisibility(View.GONE);

			Date timeDate = new Date();
			SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			// Same timestamp format as handwriting nodes, with an "Edit" prefix, and kept in
			// writeNodeName.
			writeNodeName = "Edit" + timeFormat.format(timeDate);

			HashMap<String, Object> centerParams = new HashMap<String, Object>();
			centerParams.put("write_nodename", writeNodeName);

			listener.OperatedjContentView(11, centerParams);
			// Refreshed before focusing the field so the new node appears on the document.
			pdfView.freshPDF();
			keyCodeEdit.requestFocus();
		} else if (v == catLayout) {
			operateLayout.setVisibility(View.GONE);
			signView.setVisibility(View.GONE);

			listener.OperatedjContentView(6, null);
		} else if (v == settingLayout) {
			listener.OperatedjContentView(7, null);
			return;
		} else if (v == createButton) {
			Date timeDate = new Date();
			SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			String nodeName = "Hand" + timeFormat.format(timeDate);

			HashMap<String, Object> createParams = new HashMap<String, Object>();
			createParams.put("write_nodename", nodeName);

			listener.OperatedjContentView(4, createParams);
			return;
		} else if (v == undoButton) {
			listener.OperatedjContentView(9, null);
			return;
		} else if (v == deleteButton) {
			listener.OperatedjContentView(5, null);
			return;
		} else if (v == enterButton) {
			listener.OperatedjContentView(3, null);
			return;
		} else if (v == spaceButton) {
			listener.OperatedjContentView(2, null);
			return;
		} else if (v == sealLayout) {
			TextView sealTv = (TextView) sealLayout.findViewById(R.id.tvgaizhang);
			String currText = sealTv.getText().toString();
			// The label is the state here: the undo label, set by SealResetHandler, sends
			// operation 9 and restores the seal label; any other label starts a new seal through
			// the dialog.
			if (currText.equals("撤销")) {
				listener.OperatedjContentView(9, null);
				sealTv.setText("盖章");
			} else {
				showSealConfirmDialog(context, "提示", "请先签批意见,再盖章,否则意见无效!", "知道了");
				// Hidden at once, while the dialog is still open, not after confirming.
				signView.setVisibility(View.GONE);
			}
			return;
		} else if (v == fullScreenWriteLayout) {
			operateLayout.setVisibility(View.VISIBLE);
			fullWriteBackLayout.setVisibility(View.VISIBLE);
			operateButtonsLayout.setVisibility(View.GONE);
			writeAreaLayout.setVisibility(View.GONE);
			keyCodeEdit.setVisibility(View.GONE);
			signView.setVisibility(View.GONE);
			pdfView.freshPDF();

			// Action 4 on the document view is set only when not already active.
			if (pdfView.getCurrAction() != 4) {
				pdfView.setCurrAction(4);
			}
		} else if (v == backButton) {
			// Full-screen writing is active only while its tab is disabled by selectTab; undoAll
			// is called with false here and with true for clean.
			if (!fullScreenWriteLayout.isEnabled())
				pdfView.undoAll(false);
			return;
		} else if (v == cleanButton) {
			if (!fullScreenWriteLayout.isEnabled())
				pdfView.undoAll(true);
			return;
		} else if (v == nextPageLayout) {
			listener.OperatedjContentView(14, null);
			return;
		} else if (v == prevPageLayout) {
			listener.OperatedjContentView(15, null);
			return;
		} else {
			return;
		}

		selectTab(v);
	}

	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Every message, whatever its what, is treated as a finished input: the nodes are
			// read, signView is cleared, then "-1" becomes operation 2, "-2" operation 3, and
			// anything else operation 1 with the text under "node".
			String str = signView.getNodes();
			HashMap<String, Object> centerParams = new HashMap<String, Object>();
			// Cleared after reading so the next stroke starts on an empty view.
			signView.undoAll(true);
			if (str.equals("-1")) {
				listener.OperatedjContentView(2, centerParams);
			} else if (str.equals("-2")) { // 回车

				listener.OperatedjContentView(3, centerParams);
			} else {
				centerParams.put("node", str);
				listener.OperatedjContentView(1, centerParams);
			}

			super.handleMessage(msg);
		}

	};

}
