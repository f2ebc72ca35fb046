/*
 * Hosts a web page described by an EJSModel in a WebView, setting up the navigation bar, search
 * bar and pull-to-refresh from that model, then loading model.pageUrl. Page script reaches Java
 * through onJsPrompt, which hands each message to JSBridge.callJava. Bridge handlers store a
 * Callback per function name through setEjsCallback. Refresh, resume, scan, photo and intent
 * results later look those callbacks up to answer the page. File-chooser requests go through
 * dealOpenFileChooser and an action sheet or a picker activity, and come back through
 * onActivityResult to whichever WebView callback is pending. onActivityCreated must run initView
 * before initData, because initData uses the search bar and WebView it sets up.
 */
package com.quaralia.webloader.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.InjectView;

import com.quaralia.frame.core.controls.ActionBarSeg;
import com.actionsheet.widget.ActionSheetDialog;
import com.photopicker.cache.ImagePickerCache;
import com.quaralia.frame.R;
import com.quaralia.frame.common.util.DialogUtil;
import com.quaralia.frame.app.startup.StartupHelper;
import com.quaralia.frame.core.config.store.ConfigManager;
import com.quaralia.frame.utils.resource.ResourceUtils;
import com.quaralia.frame.base.util.AppUtils;
import com.quaralia.frame.base.util.PhotoSelector;
import com.quaralia.frame.core.controls.NavigationBarListener;
import com.quaralia.frame.core.controls.SearchBar;
import com.quaralia.frame.core.controls.ToastUtil;
import com.quaralia.frame.download.DownloadListener;
import com.quaralia.frame.download.DownloadManager;
import com.quaralia.frame.file.FileOpener;
import com.quaralia.frame.file.FileUriUtils;
import com.quaralia.frame.file.TelephonyUtils;
import com.quaralia.mobileoa.action.AttachDownloadHelper;
import com.quaralia.mobileoa.actys.MOABaseFragment;
import com.quaralia.webloader.jsbridge.BridgeImpl;
import com.quaralia.webloader.jsbridge.Callback;
import com.quaralia.webloader.jsbridge.JSBridge;
import com.quaralia.webloader.model.EJSModel;
import com.briralin.FileChooseActivity;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.selectphotos.model.ImageItem;

import java.io.File;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for its own search bar, action sheet and navigation bar, so their events
 * arrive in the search, onItemClick, onNB* and segAction methods below.
 */
public class EJSFragment extends MOABaseFragment implements
        SearchBar.SearchBarListener, ActionSheetDialog.OnItemClickListener, NavigationBarListener {
    /**
     * Request codes for the camera, album and file pickers; onActivityResult tells results apart
     * by these values, so they must stay distinct from each other and from the scanner code.
     */
    private static final int CAMERA_REQUEST_CODE = 0x1001;
    private static final int IMAGE_REQUEST_CODE = 0x1002;
    /**
     * Status code placed in every result JSON sent back to the page by onResume and
     * onActivityResult; pull-to-refresh and resume events use 2 and 3 instead.
     */
    public static final int ActivityResult_CODE = 4;
    private static final int FILE_REQUEST_CODE = 0x1003;
    
    /**
     * 0 means items lists chooser sources (album, camera, file); 1 means items lists the two
     * choices for an intercepted link. onItemClick reads both fields together, so every place that
     * fills items sets whichTag as well.
     */
    private int whichTag;
    private String[] items;
    /**
     * Set by onShowFileChooser and answered with a Uri array; the raw filePathCallback below is
     * set by the openFileChooser overloads and answered with a single Uri.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    private ValueCallback filePathCallback;
    @InjectView(R.id.wv)
    public EJSWebView wv;
    @InjectView(R.id.swipeRefreshLayout)
    public SwipeRefreshLayout swipeRefreshLayout;
    @InjectView(R.id.llContent)
    public LinearLayout llContent;
    /**
     * Non-null only while a fullscreen view is attached to the window decor; hideCustomView
     * returns at once when it is null.
     */
    public View customView;
    private FrameLayout fullscreenContainer;
    private WebChromeClient.CustomViewCallback customViewCallback;
    public EJSModel model;
    ActionBarSeg actionBarSeg;
    private SearchBar searchBar;
    private PhotoSelector photoSelector;
    private AttachDownloadHelper downLoadAction;
    private DownloadListener downloadListener;
    /**
     * Loaded when the view is destroyed; onPageStarted shows no spinner for this URL.
     */
    private final String emptyUrl = "about:blank";
    /**
     * Load watchdog: armed in onPageStarted and cancelled by onPageFinished or loadError. If it is
     * still armed after loadUrlTimeout milliseconds (20000, i.e. 20 s), it shows a timeout status.
     */
    private Timer timer;
    private int loadUrlTimeout = 20000;
    /**
     * Set through setIsResumeRefreshPage; when true, onResume notifies the page or reloads it, and
     * the selectPics delivery is skipped.
     */
    private boolean isResumeRefreshPage = false;
    /**
     * Replaced by setIntentRequestCode. onActivityResult tests it only after the scanner, camera,
     * album and file codes, so a value equal to one of those goes to that earlier branch.
     */
    private int INTENT_REQUEST_CODE = 0x1010;
    private static final int SwipeOnRefresh_CODE = 2;
    private static final int ResumeOnRefresh_CODE = 3;
    /**
     * One Callback per bridge function name, so a second put under the same name replaces the
     * first. Entries are removed after selectPics or openLocal/openPage results are delivered,
     * when swipe refresh is disabled, and all at once in onDestroyView.
     */
    private HashMap<String, Callback> callbacks = new HashMap<String, Callback>();

    /**
     * False until the first onPageFinished after a load, and set back to false before each retry
     * or reload. While false, progress stays up on finish, http links load in place, and loadError
     * may show the failure page.
     */
    private boolean isLoadFinish = false;
    
    /**
     * Link kept by shouldOverrideUrlLoading for the open-externally or download choice made in
     * onItemClick.
     */
    private String downloadUrl;

    public EJSFragment() {

    }

    private void initView() {
        setLayout(R.layout.activity_base_web_loader);
        // An empty config value gives a transparent background; any other value goes to
        // Color.parseColor, which throws IllegalArgumentException if it cannot parse it.
        String bgColor = ConfigManager
                .getConfigValue("FrmConfigKeys_EjsBgColor");
        llContent.setBackgroundColor(TextUtils.isEmpty(bgColor) ? Color.TRANSPARENT
                : Color.parseColor(bgColor));
        // Stays hidden until onPageFinished makes it visible.
        wv.setVisibility(View.INVISIBLE);
        searchBar = new SearchBar(getRootView(), this);
        swipeRefreshLayout
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                    @Override
                    public void onRefresh() {
                        // Pull-to-refresh does not reload the WebView itself. It clears the search
                        // bar and sends code 2 to the page's setSwipeRefreshEnable callback, if
                        // one is registered; the spinner keeps turning until stopSwipeRefresh is
                        // called.
                        searchBar.reset();
                        Callback callback = callbacks.get("setSwipeRefreshEnable");
                        if(callback != null){
                            callback.apply(JSBridge.getJSONObject(SwipeOnRefresh_CODE, "", null));
                        }
                    }
                });
        getStatusItem().getIvStatus().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Retry from the status icon: clearing isLoadFinish makes the coming finish count
				// as the first one again, so the failure page and link interception behave as on
				// first load.
				hideStatus();
				isLoadFinish = false;
				wv.loadUrl(model.pageUrl);
			}
		});
        // Pull-to-refresh starts disabled with no callback registered; a bridge call with enable
        // true turns it on.
        setSwipeRefreshEnable(false,null,"setSwipeRefreshEnable");
        setUpWebViewDefaults();
        photoSelector = new PhotoSelector();
        downLoadAction = new AttachDownloadHelper(getActivity());
        // The listener is kept in downloadListener so onDestroyView can remove this same instance
        // from the shared DownloadManager. Every callback does its UI work through runOnUiThread.
        DownloadManager mgr = DownloadManager.getInstance(getActivity());
        mgr.setListener(downloadListener = new DownloadListener() {

				@Override
				public void onStart(long id, int totalSize) {
            		
					getActivity().runOnUiThread(new Runnable() {
            			
            			@Override
            			public void run() {
            				showLoading();
            			}
            		});
				}

				@Override
				public void onPercent(long id, int currentSize, int totalSize) {
            		
				}

				@Override
				public void onPaused(long id) {
            		getActivity().runOnUiThread(new Runnable() {

            			@Override
            			public void run() {
            				hideLoading();
            			}
            		});
				}

				@Override
				public void onFinish(long id, final String savePath) {
            		getActivity().runOnUiThread(new Runnable() {

            			@Override
            			public void run() {
            				hideLoading();
            				// Opens the finished download with FileOpener, or shows a "file does
            				// not exist" toast if nothing is at savePath.
            				File f = new File(savePath);
            				if(f.exists()){
            					FileOpener.open(getActivity(), f);
            				}else{
            					ToastUtil.showShort(getActivity(), "文件不存在");
            				}
            			}
            		});
				}

				@Override
				public void onError(long id, String error) {
            		getActivity().runOnUiThread(new Runnable() {

            			@Override
            			public void run() {
            				hideLoading();
            			}
            		});
				}
			});
    }

    /**
     * Registers bridge classes under the names the page calls. A model that was never set is
     * replaced by a default EJSModel. A custom bridge class name that cannot be found is only
     * printed, and the page still loads with the default bridge.
     */
    private void initData() {
        JSBridge.register("epoint_bridge", BridgeImpl.class);
        if(model == null) {
            model = new EJSModel();
        }
        if (!TextUtils.isEmpty(model.customAPIPath)) {
            try {
                Class customBridge = Class.forName(model.customAPIPath);
                JSBridge.register("custom_epoint_bridge", customBridge);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        if (!model.showNavigation) {
            getNbBar().hide();
        }
        if (!TextUtils.isEmpty(model.pageTitle)) {
            if (model.pageTitle.contains(",")) {
                actionBarSeg = new ActionBarSeg(getActivity(), this,
                        model.pageTitle.split(","), R.drawable.frm_nav_tab_bg,
                        0);
                actionBarSeg.build();
                getNbBar().addNBCustomView(actionBarSeg);
            } else {
                getNbBar().setNBTitle(model.pageTitle);
            }
        }
        if (!model.showBackButton) {
            getNbBar().nbBack.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(model.nbRightText)) {
            getNbBar().nbRightText.setVisibility(View.VISIBLE);
            getNbBar().nbRightText.setText(model.nbRightText);
        }
        if (!TextUtils.isEmpty(model.nbRightImage)) {
            getNbBar().nbRight.setVisibility(View.VISIBLE);
            getNbBar().nbRight.setImageResource(ResourceUtils
                    .getDrawableId(model.nbRightImage));
        }
        if (!model.showSearchBar) {
            searchBar.hide();
        }
        
        //先判断网络是否联通
        if(model.pageUrl.startsWith("http") && !TelephonyUtils.isNetworkAvailable(getContext())){
        	// Only URLs starting with http need the network; any other URL still loads offline.
        	// With no network, the network status is shown and loadUrl is skipped.
        	showNetStatus();
        	return;
        }
        // Starting the load fires onPageStarted, which shows progress and arms the timeout
        // watchdog.
        wv.loadUrl(model.pageUrl);
    }

    private void dealOpenFileChooser(String acceptType) {
        // Marks items as chooser sources for onItemClick.
        whichTag = 0;
        String tmpTypes = "image_camera";
        if (!TextUtils.isEmpty(acceptType)) {
            tmpTypes = "*/*".equals(acceptType) ? "image_camera_file"
                    : acceptType.split("/")[0];
        }
        // "image" is replaced first; the later words share no text with it, so each
        // underscore-separated part maps to exactly one label.
        items = tmpTypes.replace("image", "相册").replace("camera", "拍照")
                .replace("file", "文件").split("_");
        if (items.length == 1) {
            if ("拍照".equals(items[0])) {
                photoSelector.takePhoto(this, CAMERA_REQUEST_CODE);
                return;
            } else if ("相册".equals(items[0])) {
                photoSelector.pickPhoto(this, IMAGE_REQUEST_CODE);
                return;
            } else if ("文件".equals(items[0])) {
                FileChooseActivity.start(this, FILE_REQUEST_CODE,
                        StartupHelper.getInstance().fileChooseRoot, StartupHelper.getInstance().fileChooseFilter);
                return;
            }
        }
        // Reached with two or more labels, or with a single label that matches none of the three,
        // e.g. "/png" gives an empty label, which showSelect replaces with camera and album.
        showSelect();
    }

    private void setUpWebViewDefaults() {
        WebSettings settings = wv.getSettings();
        String UA = settings.getUserAgentString();
        // Appends an app tag and the app version name to the default user agent, so servers and
        // scripts can see the container version.
        settings.setUserAgentString(UA+" EpointEJS/"+AppUtils.getVersionName(getContext()));
        settings.setJavaScriptEnabled(true);
        settings.setSavePassword(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
        settings.setDisplayZoomControls(false);
        
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){//debug webview
        	WebView.setWebContentsDebuggingEnabled(true);
        }
        wv.setWebViewClient(new WebViewClient() {


			@Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The first finish shows the WebView but, unless model.autoHideLoading is set,
                // leaves the progress up; later finishes hide it. Either way the watchdog is
                // cancelled so it cannot fire after a successful load.
                if (null != wv) {
                    wv.setVisibility(View.VISIBLE);
                }
                if(isLoadFinish || model.autoHideLoading){
                	hideProgress();
                }
                isLoadFinish = true;
                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                    timer = null;
                }
            }

            @Override
            public void onPageStarted(final WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // No spinner for the blank page, when the model turns progress off, or during
                // pull-to-refresh, which shows its own indicator.
                if (!emptyUrl.equals(url) && model.showLoadProgress
                        && !swipeRefreshLayout.isRefreshing()) {//empty page时默认不转圈
                    showProgress();
                }
                // Any earlier watchdog is cancelled first, so only one is armed per navigation.
                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                    timer = null;
                }
                timer = new Timer();
                TimerTask tt = new TimerTask() {

                    // Runs on the Timer's thread, so it cancels its own timer, which stops the
                    // repeat given in schedule. The status change is posted to the UI thread
                    // through view.post.
                    @Override
                    public void run() {
                        timer.cancel();
                        timer.purge();
                        timer = null;
                        view.post(new Runnable() {

                            @Override
                            public void run() {
                                hideProgress();
                                showStatus(R.drawable.icon_404, "页面加载超时");
                            }
                        });
                    }
                };
                // First run after loadUrlTimeout milliseconds; the 1 ms period never repeats,
                // because the first run cancels the timer.
                timer.schedule(tt, loadUrlTimeout, 1);
            }

            @Override
            public void onReceivedError(WebView view, final int errorCode,
                    final String description, final String failingUrl) {
                // Each error route ends in loadError, which reports to the page, stops the
                // watchdog and may show the failure page.
                super.onReceivedError(view, errorCode, description, failingUrl);
                loadError(failingUrl, errorCode, description);
            }
            
            @SuppressLint("NewApi")
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            	super.onReceivedError(view, request, error);
            	// Forwards only on API 23 and above; below that, the older overload above reports
            	// errors.
            	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            		loadError(request.getUrl().toString(), error.getErrorCode(), error.getDescription().toString());
            	}
            }
            
            @SuppressLint("NewApi")
            @Override
            public void onReceivedHttpError(WebView view,
            		WebResourceRequest request, WebResourceResponse errorResponse) {
            	super.onReceivedHttpError(view, request, errorResponse);
            	// HTTP status errors are reported with the status code and reason phrase, e.g. 404
            	// and "Not Found".
            	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            		loadError(request.getUrl().toString(), errorResponse.getStatusCode(), errorResponse.getReasonPhrase());
            	}
            }

            @SuppressLint("NewApi")
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                    SslError error) {
                // reject pages whose certificate is not valid
                handler.cancel();
            }
            
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	// tel: and sms: links are handed to native calling and messaging: substring(4)
            	// drops the four-character scheme, so "tel:5550100" dials "5550100".
            	if(url.startsWith("tel:")){
            		String tel = url.substring(4);
            		TelephonyUtils.callNumber(getActivity(), tel);
            		return true;
            	}
            	else if(url.startsWith("sms:")){
            		String phone = url.substring(4);
            		TelephonyUtils.sendSms(getActivity(), phone, "");
            		return true;
            	}
               
                //去掉内链href跳转
                if(isLoadFinish && url.startsWith("http") && !model.hrefEnable) {
                	// After the first load, when the model disables hrefs, a followed http(s) link
                	// is not loaded. It is kept and an action sheet offers to open it in an
                	// external browser or to download it. Links followed before the first finish,
                	// such as redirects, load in place.
                	downloadUrl = url;
                	whichTag = 1;
            		items = new String[] {"外部浏览器打开", "本地下载"};
                    showSelect();
                    return true;
                }
                // Every other URL is loaded in this same WebView; returning true because loadUrl
                // has already been called by hand.
                view.loadUrl(url);
                return true;
            }
        });
        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin,
                    final GeolocationPermissions.Callback callback) {
                // The user answers for the asking page each time; the answer is not kept.
                DialogUtil.showDialog(getActivity(), "位置", origin + " 请求获取您的位置", true,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, true, false);
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, false, false);
                            }
                        });
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url,
                    String message, String defaultValue, JsPromptResult result) {
                // prompt() serves as the bridge channel: every message goes to JSBridge.callJava
                // and its return string becomes prompt's value. Returning true stops the default
                // prompt dialog, so pages in this container get no ordinary prompt boxes.
                String jsonResult = JSBridge.callJava(EJSFragment.this, view, message);
                result.confirm(jsonResult);
                return true;
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                mFilePathCallback = filePathCallback;
                // Below Lollipop the accept types stay empty, which gives the default album/camera
                // sheet; only the first accept type is used.
                String[] acceptTypes = new String[0];

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    acceptTypes = fileChooserParams.getAcceptTypes();
                }

                String acceptType = acceptTypes.length > 0 ? acceptTypes[0] : "";

                dealOpenFileChooser(acceptType);
                return true;
            }


            // These overloads carry no @Override; both keep a single-Uri callback and go through
            // the same chooser path as onShowFileChooser.
            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                filePathCallback = uploadMsg;
                dealOpenFileChooser(acceptType);
            }


            public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
                filePathCallback = uploadFile;
                dealOpenFileChooser(acceptType);
            }
        });
    }

    private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // if a view already exists then immediately terminate the new one
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        FrameLayout decor = (FrameLayout) getActivity().getWindow().getDecorView();
        fullscreenContainer = new FullscreenHolder(getActivity());
        fullscreenContainer.addView(view, params);
        
        decor.addView(fullscreenContainer, params);
        customView = view;

		setStatusBarVisibility(false);
        customViewCallback = callback;
    }

    /**
     * FLAG_FULLSCREEN is the mask, so visible clears the flag and hidden sets it; other window
     * flags are untouched.
     */
    private void setStatusBarVisibility(boolean visible) {
        int flag = visible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getActivity().getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Restores orientation from model.orientation: "1" portrait, "0" landscape, any other value
     * unspecified. It then brings back the status bar, detaches the fullscreen container, and
     * clears customView before telling the WebView the view is hidden.
     */
    public void hideCustomView() {
        if (customView == null) {
            return;
        }

        // Hide the custom view.
        if("1".equals(model.orientation)) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if("0".equals(model.orientation)) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        setStatusBarVisibility(true);
        FrameLayout decor = (FrameLayout) getActivity().getWindow().getDecorView();
        decor.removeView(fullscreenContainer);
        fullscreenContainer = null;
        customView = null;
        customViewCallback.onCustomViewHidden();
        wv.setVisibility(View.VISIBLE);
    }

    private void showSelect() {
        // Falls back to camera and album when no labels exist or the first one is empty.
        if (items == null || TextUtils.isEmpty(items[0])) {
            items = new String[] { "拍照", "相册" };
        }
        final ActionSheetDialog menuView = new ActionSheetDialog(getActivity());
        menuView.setCancelButtonTitle("取消");
        menuView.addItems(items);
        menuView.setItemClickListener(this);
        menuView.setCanceledOnTouchOutside(true);
        menuView.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Cancelling the sheet answers any pending chooser with null, which releases the
                // WebView's file request. For the link sheet, no chooser is pending and nothing is
                // sent.
                if (menuView.isCancelled()) {
                    filePathCallback(null);
                }
            }
        });
        menuView.show();
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The action-sheet theme is applied to the activity before any sheet is built.
		getActivity().setTheme(R.style.ActionSheetStyleIOS7);
		initView();
		initData();
	}

	@Override
	public void onResume() {
		super.onResume();
		// With resume refresh on, a registered setResumeCallback is sent code 3 instead of
		// reloading; without one, the page reloads as a first load. Otherwise a pending selectPics
		// callback gets the picked image paths as {"path":[...]} and is then removed, even if
		// building the JSON failed.
		if(isResumeRefreshPage) {
			Callback callback = callbacks.get("setResumeCallback");
			if(callback != null) {
				callback.apply(JSBridge.getJSONObject(ResumeOnRefresh_CODE, "", null));
			} else {
				isLoadFinish = false;
				wv.reload();
			}
		} else if(callbacks.get("selectPics") != null) {
			Callback callback = callbacks.get("selectPics");
			try {
				JSONArray jsa = new JSONArray();
				for(ImageItem item : ImagePickerCache.selectedImages) {
					jsa.put(item.imagePath);
				}
				JSONObject data = new JSONObject();
				data.putOpt("path", jsa);
				callback.apply(JSBridge.getJSONObject(ActivityResult_CODE, "", data));
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				callbacks.remove("selectPics");
			}
		}
	}

    @Override
    public void onNBBack() {
        // The page handles back only when the model asks for it and the base content is visible;
        // otherwise the activity finishes.
        if(model.isListenerNBBack && getBaseContent().getVisibility() == View.VISIBLE) {
            wv.loadUrl("javascript:onClickBackEJS()");
        } else {
            getActivity().finish();
        }
    }

    @Override
    public void onNBRight() {
        super.onNBRight();
        wv.loadUrl("javascript:onClickNBRightEJS()");
    }

    @Override
    public void segAction(int sel) {
        // The index is passed as a quoted string, e.g. 1 becomes onChangeSegEJS('1').
        wv.loadUrl("javascript:onChangeSegEJS('" + sel + "')");
    }

    @Override
    public void search(String val) {
        // Backslashes are doubled before quotes are escaped; reversing the order would double the
        // backslash added for each quote. For example, a'b\c becomes a\'b\\c inside the
        // single-quoted JS argument.
        val = val.replace("\\", "\\\\").replace("'", "\\'");
        wv.loadUrl("javascript:onSearchEJS('" + val + "')");
    }

	@Override
	public void onDestroyView() {
		if (wv != null) {
			// The blank page is loaded before the view is torn down.
			wv.loadUrl(emptyUrl);
		}
		super.onDestroyView();
		// The download manager outlives this page: it stops calling a page that is gone.
		DownloadManager.getInstance(getActivity()).removeListener(downloadListener);
		// Clears shared picked images and every registered page callback, so later events find
		// nothing to answer.
		ImagePickerCache.clear();
		callbacks.clear();
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// The scan callback is kept after use, so later scans answer the same page callback. A
    	// result other than OK is reported as a cancelled scan.
    	if(requestCode == IntentIntegrator.REQUEST_CODE){
    		Callback callback = callbacks.get("openScan");
    		if(callback == null){
    			return;
    		}
    		if(resultCode == Activity.RESULT_OK){
    			try {
    				IntentResult intentResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                    String resultContents = intentResult.getContents();
    				JSONObject jso = new JSONObject();
    				jso.put("content", resultContents);
    				callback.apply(JSBridge.getJSONObject(ActivityResult_CODE, "", jso));
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}
    		}
    		else{
    			callback.apply(JSBridge.getFailJSONObject("取消扫描"));
    		}
    	}
    	else if(requestCode == CAMERA_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // The camera writes to the path photoSelector chose, so the result intent is not
                // read; a cancelled capture answers the chooser with null.
                filePathCallback(file2Uri(photoSelector.getPhotoPath()));
            } else {
                filePathCallback(null);
            }
        } else if(requestCode == IMAGE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                filePathCallback(file2Uri(photoSelector.getPickedPhotoPath(getActivity(), data)));
            } else {
                filePathCallback(null);
            }
        } else if(requestCode == FILE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                filePathCallback(file2Uri(data.getStringExtra("path")));
            } else {
                filePathCallback(null);
            }
        } else if(requestCode == INTENT_REQUEST_CODE) {
        	// openLocal is preferred over openPage when both are registered. A null intent gives
        	// an empty resultData, and the callback is removed only after a successful send.
        	String funcName = "openLocal";
        	Callback callback = callbacks.get(funcName);
        	if(callback == null) {
        		funcName = "openPage";
        		callback = callbacks.get(funcName);
        		if(callback == null) return;
        	}
			try {
	        	String dataResult = data == null ? "" : data.getStringExtra("resultData");
	        	JSONObject resultJSO = new JSONObject();
	        	resultJSO.put("resultCode", resultCode);
	        	resultJSO.put("resultData", dataResult);
	    		JSONObject json = JSBridge.getJSONObject(ActivityResult_CODE, "", resultJSO);
	    		callback.apply(json);
	    		callbacks.remove(funcName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
    }

    /**
     * Gives null for an empty path, a missing file, or a file over 8 * 1024 * 1024 = 8388608 bytes
     * (exactly 8388608 is accepted). Null reaches filePathCallback as a cancellation.
     */
    private Uri[] file2Uri(String imagePath) {
        Uri[] result = null;
        if (!TextUtils.isEmpty(imagePath)) {
            File imgFile = new File(imagePath);
            if (imgFile.exists()) {
                if (imgFile.length() <= 8 * 1024 * 1024) {
                    result = new Uri[]{FileUriUtils.getUriForFile(imgFile)};
                } else {
                    ToastUtil.showShort(getContext(), "请选择小于8M的文件");
                }
            } else {
                ToastUtil.showShort(getActivity(), "您选择的文件不存在");
            }
        }

        return result;
    }

    /**
     * Answers both kinds of pending callback and clears each, so each chooser request is answered
     * at most once. The single-Uri kind gets the first element, or null.
     */
    private void filePathCallback(Uri[] results) {
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(results);
            mFilePathCallback = null;
        }
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(results == null ? null : results[0]);
            filePathCallback = null;
        }
    }

    @Override
    public void onItemClick(int whichButton) {
        // In source mode, the tapped label decides the picker. In link mode, button 0 opens
        // downloadUrl in an external browser through ACTION_VIEW, and button 1 starts a silent
        // download of it.
        if (items != null) {
            switch (whichTag) {
                case 0:
                    String choose = items[whichButton];
                    if ("相册".equals(choose)) {
                        photoSelector.pickPhoto(this, IMAGE_REQUEST_CODE);
                    } else if ("拍照".equals(choose)) {
                        photoSelector.takePhoto(this, CAMERA_REQUEST_CODE);
                    } else if ("文件".equals(choose)) {
                        FileChooseActivity.start(this, FILE_REQUEST_CODE,
                                StartupHelper.getInstance().fileChooseRoot, StartupHelper.getInstance().fileChooseFilter);
                    }
                    break;
                case 1:
                	if(whichButton == 0){//外部浏览器打开
                		Intent intent = new Intent();
    					intent.setAction(Intent.ACTION_VIEW);
    					intent.setData(Uri.parse(downloadUrl));
    					getActivity().startActivity(intent);
                	}else if(whichButton == 1){//本地下载
                		downLoadAction.downloadAttachSilently(downloadUrl, "", "", true);
                	}
                    break;
            }
        }
    }
   
    /**
     * set ejs callback
     * @param callback
     * @param funcName
     */
    public void setEjsCallback(Callback callback, String funcName){
    	// Replaces any callback already stored under funcName.
    	callbacks.put(funcName, callback);
    }
    
    public void setSwipeRefreshEnable(boolean enable, Callback callback, String funcName){
    	// Enabling stores the callback under funcName; disabling removes whatever callback that
    	// name held.
    	swipeRefreshLayout.setEnabled(enable);
    	if(enable){
    		setEjsCallback(callback, funcName);
    	}else{
    		callbacks.remove(funcName);
    	}
    }

    public void setIsResumeRefreshPage(boolean bool) {
        isResumeRefreshPage = bool;
    }

    public void setTips(String[] tips){
    	// Does nothing when the title produced no segmented control.
    	if(actionBarSeg != null){
    		actionBarSeg.setTips(tips);
    	}
    }
    
    /**
     * set intent request code and ejs callback
     * @param intentRequestCode
     * @param callback
     * @param funcName
     */
    public void setIntentRequestCode(int intentRequestCode, Callback callback, String funcName){
    	// Stores the request code that onActivityResult will match for this callback's activity
    	// result.
    	INTENT_REQUEST_CODE = intentRequestCode;
    	setEjsCallback(callback, funcName);
    }
    
    public void stopSwipeRefresh(){
    	swipeRefreshLayout.setRefreshing(false);
    }
    
    public void loadError(String failingUrl, int errorCode, String description){
    	// Builds a Callback keyed by the error code and reports the failing URL and description to
    	// the page. The failure page is shown only when the main page URL fails before its first
    	// finish, so a failed sub-resource or a later link leaves the page in place. The watchdog
    	// is stopped so a timeout status cannot follow.
    	hideProgress();
    	Callback callback = new Callback(wv, String.valueOf(errorCode));
        callback.applyError(failingUrl, description);
        if(!isLoadFinish && failingUrl.equals(model.pageUrl)){
        	showStatus(R.drawable.icon_404, "页面加载失败");
        }
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }
    
    /**
     * Black full-window frame for fullscreen views; onTouchEvent always returns true, so touches
     * that its child leaves unhandled stop here instead of reaching the views below.
     */
    static class FullscreenHolder extends FrameLayout {

        public FullscreenHolder(Context ctx) {
            super(ctx);
            setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            return true;
        }
    }

    /**
     * Exposes the search bar built in initView; it is null until initView has run.
     */
    public SearchBar getSearchBar() {
        return searchBar;
    }
}
