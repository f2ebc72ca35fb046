/*
 * Shows the user's alert messages as a generated HTML page in a WebView and keeps a stored alert
 * count and the main tab badge in step with the server. Requests go out through
 * NotificationAction, and every answer comes back into refresh, which tells them apart by the
 * request command and wraps them in a ResponseHandler with success, timeout and server-error
 * callbacks. The page calls back into the fragment through the JavaScript bridge named moa to
 * change page, open a mail and mark alerts as not to be reminded. currentPage and the stored
 * SYS_ALERT_MESSAGE count are shared state: paging moves the page, and getMaxPage derives the last
 * page from the count on each call.
 */
package com.quaralia.mobileoa.frgs;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import butterknife.InjectView;

import com.quaralia.frame.R;
import com.quaralia.frame.app.ResponseHandler;
import com.quaralia.frame.app.startup.StartupHelper;
import com.quaralia.frame.core.config.store.ConfigManager;
import com.quaralia.frame.core.task.BaseCallTask;
import com.quaralia.frame.core.controls.ToastUtil;
import com.quaralia.frame.core.app.BaseActivity;
import com.quaralia.mobileoa.action.NotificationAction;
import com.quaralia.mobileoa.actys.MOABaseFragment;
import com.quaralia.mobileoa.actys.MOAMailDetailActivity;
import com.quaralia.mobileoa.model.MOAMessageInfoModel;
import com.quaralia.suqian.fragments.FrmMainTabbarFragment;
import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * 描述:消息提醒的fragment
 * <p>
 * 约束：依赖于 MOABaseFragment
 */
public class FrmMessageAlertsFragment extends MOABaseFragment
        implements BaseCallTask.Callback2 {

    @InjectView(R.id.moa_message_alert_webview)
    WebView webView;

    /**
     * Messages from the latest list response; stays null until one arrives, and the new-message
     * check then reads it to choose between a toast and a full status view.
     */
    ArrayList<MOAMessageInfoModel> data;

    NotificationAction notificationAction;

    /**
     * Page size as text: it is sent unchanged with each list request and parsed to an int in
     * getMaxPage, so it must stay a numeric string.
     */
    String PgeSize = "15";

    /**
     * Last page number; the starting value holds only until getMaxPage runs, which overwrites it
     * on every call.
     */
    int maxPage = 1024;

    /**
     * One-based page shown or being requested; the list response stores the first guid only when
     * this is 1.
     */
    int currentPage;

    /**
     * State toggled by the right bar button and forwarded to the page's showWarn.
     */
    boolean isWarn;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setLayout(R.layout.moa_message_alert);

        // JavaScript must be on for the generated page's scripts and for the bridge below, whose
        // name moa is what window.moa.lastPage and the other page callbacks call.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.addJavascriptInterface(this, "moa");

        getNbBar().setNBTitle("消息提醒");
        getNbBar().nbBack.setVisibility(View.GONE);
        getNbBar().nbRight.setImageResource(R.drawable.never_remend_btn);
        getNbBar().nbRight.setVisibility(View.VISIBLE);

        notificationAction = new NotificationAction(this);
        showProgress();
        //发起请求
        currentPage = 1;
        // currentPage is set to 1 before the answer arrives so that refresh records the first guid
        // for this load.
        notificationAction.getAlertList(PgeSize, 1 + "");

    }
    /**
     * Number of guids in the last noReMind call, kept so the success callback can subtract it from
     * the stored count.
     */
    int noRemindCount;
    /**
     * Called by the page with guids joined by ';', so 'a;b;c' gives three guids and a count of 3.
     * Bridge calls arrive off the UI thread, so the loading view is shown through runOnUiThread
     * while the request is started directly.
     */
    @JavascriptInterface
    public void noReMind(String str) {
        final String[] guids = str.split(";");
        noRemindCount = guids.length;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoading();
            }
        });

        notificationAction.noRemind(guids);
    }


    /**
     * 接口回调
     * <p>
     * 注：请根据不同的请求发来的消息类型区分是哪个请求
     *
     * @param requestCommand
     * @param result
     */
    @Override
    public void refresh(int requestCommand, Object result) {
        // Loading is hidden for every command before dispatch; each branch only builds a handler,
        // and the shared call at the end runs it.
        hideLoading();
        ResponseHandler handler = null;
        if (196611 == requestCommand) {//不再提醒
            handler = new ResponseHandler((BaseActivity) getActivity(), (JsonObject) result, new ResponseHandler.OnSuccessCallback() {
                @Override
                public void deal() {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Example: a stored count of 20 with 3 guids removed gives 17.
                            // Clamping keeps the badge from going negative. A count never stored
                            // counts as 0; a stored value that is not numeric makes parseInt throw.
                            String stored = ConfigManager.getConfigValue("SYS_ALERT_MESSAGE");
                            int rema = (TextUtils.isEmpty(stored) ? 0 : Integer.parseInt(stored)) - noRemindCount;
                            if (rema < 0) {
                                rema = 0;
                            }
                            ConfigManager.setConfigValue("SYS_ALERT_MESSAGE", rema + "");
                            FrmMainTabbarFragment.instance.setBadge(0, rema + "");
                        }
                    });
                    // After the count update the list is reloaded from page 1, so the page matches
                    // the alerts just marked.
                    currentPage = 1;
                    notificationAction.getAlertList(PgeSize, 1 + "");
                }
            }, null, new ResponseHandler.OnErrorCallback() {
                @Override
                public void deal() {
                    ToastUtil.show(getContext(), "网络请求超时");
                }
            }, new ResponseHandler.OnOkCallback() {
                @Override
                public void deal() {
                    ToastUtil.show(getContext(), "服务器请求失败");
                }
            });
        } else if (196609 == requestCommand) {//消息数量
            handler = new ResponseHandler((BaseActivity) getActivity(), (JsonObject) result, new ResponseHandler.OnSuccessCallback() {
                @Override
                public void deal() {
                    // Reads UserArea.SysAlertNum.SystemMessageNum from the reply; the stored value
                    // becomes the count that getMaxPage and the no-remind subtraction use.
                    JsonObject realData = (JsonObject) result;
                    JsonObject UserArea = realData.getAsJsonObject("UserArea");
                    JsonObject SysAlertNum = UserArea.getAsJsonObject("SysAlertNum");
                    String sysAlertNum = SysAlertNum.get("SystemMessageNum").getAsString();

                    ConfigManager.setConfigValue("SYS_ALERT_MESSAGE", sysAlertNum);
                    FrmMainTabbarFragment.instance.setBadge(0, sysAlertNum);

                }
            }, null, new ResponseHandler.OnErrorCallback() {
                @Override
                public void deal() {
                    ToastUtil.show(getContext(), "网络请求超时");
                }
            }, new ResponseHandler.OnOkCallback() {
                @Override
                public void deal() {
                    ToastUtil.show(getContext(), "服务器请求失败");
                }
            });
        } else if (196612 == requestCommand) {//检查是否有新消息
            handler = new ResponseHandler((BaseActivity) getActivity(), (JsonObject) result, new ResponseHandler.OnSuccessCallback() {
                @Override
                public void deal() {
                    ArrayList<MOAMessageInfoModel> infos = notificationAction.parseMessages((JsonObject) result);
                    if (infos != null && infos.size() > 0) {
                        MOAMessageInfoModel model = infos.get(0);
                        // Compares the newest message guid with the one saved when page 1 was last
                        // drawn; only a different guid, including a missing saved one, triggers a
                        // reload of page 1.
                        String str = ConfigManager.getConfigValue("Notificaton_First_Guid");
                        if (!model.InfoGuid.equals(str)) {
                            //发起请求
                            currentPage = 1;
                            notificationAction.getAlertList(PgeSize, 1 + "");
                        }
                    }
                }
            }, null, new ResponseHandler.OnErrorCallback() {
                @Override
                public void deal() {
                    // With messages already on screen a failure only shows a toast; with none, the
                    // page is replaced by a status view.
                    if (data != null && data.size() >= 1) {
                        ToastUtil.show(getContext(), "网络请求超时");
                    } else {
                        showStatus(StartupHelper.getTimeoutImage(), StartupHelper.getTimeoutText());
                    }
                }
            }, new ResponseHandler.OnOkCallback() {
                @Override
                public void deal() {
                    if (data != null && data.size() >= 1) {
                        ToastUtil.show(getContext(), "服务器请求失败");
                    } else {
                        showStatus(StartupHelper.getServerErrorImage(), "服务器请求失败");
                    }
                }
            });
        } else if (196610 == requestCommand) {//消息列表
            handler = new ResponseHandler((BaseActivity) getActivity(), (JsonObject) result, new ResponseHandler.OnSuccessCallback() {
                @Override
                public void deal() {
                    // Parsing and drawing are posted to the WebView so they run on the UI thread.
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            data = notificationAction.parseMessages((JsonObject) result);
                            // An empty result shows the empty-state view and leaves the old HTML
                            // loaded; otherwise the progress view is removed.
                            if (data.size() == 0) {
                                showStatus(R.drawable.ico_message_bubble, "暂无消息提醒");
                                return;
                            } else {
                                hideProgress();
                                // Only page 1 saves the first guid, because the new-message check
                                // compares it with the newest message.
                                if (currentPage == 1)
                                    ConfigManager.setConfigValue("Notificaton_First_Guid", data.get(0).InfoGuid);
                            }

                            String htmlStr = getHtmlContent(data);
                            webView.loadDataWithBaseURL(null, htmlStr, "text/html", "utf-8", null);
                        }
                    });
                }
            }, null, new ResponseHandler.OnErrorCallback() {
                @Override
                public void deal() {
                    showStatus(StartupHelper.getTimeoutImage(), StartupHelper.getTimeoutText());
                }
            }, new ResponseHandler.OnOkCallback() {
                @Override
                public void deal() {
                    showStatus(StartupHelper.getServerErrorImage(), "服务器请求失败");
                }
            });
        }
        // Commands that match no branch leave handler null and are ignored.
        if (handler != null)
            handler.handleResponse();
    }

    @Override
    public void onVisible() {
        // Each time the fragment becomes visible, it checks for a newer message and refreshes the
        // count, which also updates the badge.
        notificationAction.checkNewMessage();
        notificationAction.getMessageNum();
    }

    @Override
    public void onNBRight() {
        // Flips isWarn and passes the new value to the page's showWarn, which hands it to
        // showPage.
        if (isWarn) {
            isWarn = false;
            webView.loadUrl("javascript:showWarn(false)");
        } else {
            isWarn = true;
            webView.loadUrl("javascript:showWarn(true)");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // isCurrentFragment is true from onResume until onStop.
        isCurrentFragment = true;
    }

    @Override
    public void onStop() {
        super.onStop();

        isCurrentFragment = false;
    }

    boolean isCurrentFragment;

    @JavascriptInterface
    public void itemClick(String mailGuid) {
        // Opens the mail detail for the guid passed from the page, under the MAILGUID extra.
        Intent detailIntent = new Intent(getContext(), MOAMailDetailActivity.class);
        detailIntent.putExtra("MAILGUID", mailGuid);
        startActivity(detailIntent);
    }

    //网页调用，向上翻页
    @JavascriptInterface
    public void lastPage() {
        // Pre-decrement: from page 1 the value would reach 0, so it is reset to 1 and no request
        // is sent.
        if (--currentPage < 1) {
            currentPage = 1;
            ToastUtil.show(getContext(), "已经是第一页");
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoading();
            }
        });
        notificationAction.getAlertList(PgeSize, currentPage + "");
    }

    //网页调用，向下翻页
    @JavascriptInterface
    public void nextPage() {
        // The bound comes from the stored alert count as it is now: the count may arrive after the
        // first page was drawn.
        if (++currentPage > getMaxPage()) {
            // getMaxPage in the condition has just refreshed maxPage, so the page is pinned to the
            // current last page; with 31 alerts at 15 per page that is 3, so a move from 3 to 4 is
            // set back to 3.
            currentPage = maxPage;
            ToastUtil.show(getContext(), "已经是最后一页");
            return;
        }
        // Only an in-range page gets here; the loading view goes through the UI thread because
        // bridge calls come from another thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoading();
            }
        });
        notificationAction.getAlertList(PgeSize, currentPage + "");
    }

    /**
     * Ceiling of count over page size, with at least one page: 0 or 7 alerts give 1, 15 gives 1,
     * 16 gives 2, 31 gives 3. A missing or empty count counts as 0, and the result is also written
     * to maxPage.
     */
    int getMaxPage() {
        String str = ConfigManager.getConfigValue("SYS_ALERT_MESSAGE");
        if (str == null || "".equals(str)) {
            str = "0";
        }
        int maxpage = Integer.parseInt(str) / Integer.parseInt(PgeSize);
        if (Integer.parseInt(str) % Integer.parseInt(PgeSize) != 0 && Integer.parseInt(str) > Integer.parseInt(PgeSize)) {
            maxpage = maxpage + 1;
        } else if (Integer.parseInt(str) < Integer.parseInt(PgeSize)) {
            maxpage = 1;
        }
        return maxPage = maxpage;
    }

    /**
     * Builds the whole page: a fixed head with styles and scripts from the app assets, one section
     * per message, then a pager showing currentPage over getMaxPage whose links call the moa
     * bridge.
     */
    String getHtmlContent(ArrayList<MOAMessageInfoModel> infos) {
        StringBuffer sb = new StringBuffer();

        //1.添加固定的部分
        sb.append("<html lang='zh-CN'>" +
                "<head><meta charset='UTF-8'><meta http-equiv='X-UA-Compatible' content='IE=Edge'>" +
                "<meta name='renderer' content='webkit'>" +
                "<meta content='width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=0' name='viewport' /><title>消息中心-系统提醒</title>" +
                "<link rel='stylesheet' href='file:///android_asset/css/common.css'><link rel='stylesheet' href='file:///android_asset/css/message.css'>" +
                "<script type='text/javascript'" +
                " src='file:///android_asset/js/zepto.min.js'></script><script type='text/javascript' src='file:///android_asset/js/touch.js'></script>" +
                "</head><body>" +
                "<div class='message' id='msg-list'>");

        //2.添加每项不同的内容
        for (MOAMessageInfoModel info : infos) {

            // The subject and every other message value go through htmlText, so markup in them is
            // shown as text and cannot break out of the quoted attributes.
            String content = "来自邮件《" + htmlText(info.Subject) + "》的反馈";

            sb.append("<div class='message' id='msg-list'>" +
                    "<section class='message-block edit'>" +
                    "<h3 class='message-title' data-mailid='" + htmlText(info.MailGuid) + "'>" +
                    "<a class='unread' ><i class='messtage-ticon'></i>");
            sb.append(htmlText(info.Content));
            sb.append("</a>" +
                    "</h3>" +
                    "<p class='message-con'>");
            sb.append(content);
            sb.append("</p>" +
                    "<div class='message-note'>" +
                    "<span class='message-from'>");
            sb.append(htmlText(info.DisplayName));
            sb.append("</span><i class='message-time'>");
            sb.append(htmlText(info.FeedBackTime));
            // The info guid goes in data-id and the mail guid in data-mailid, the kinds of id that
            // noReMind and itemClick take.
            sb.append("</i>" +
                    "</div>" +
                    "<div class='select-area'>" +
                    "<span class='edit-icon' data-id='" + htmlText(info.InfoGuid) + "'></span>" +
                    "</div>" +
                    "</section>");
        }
        //3.添加内容结束部分
        sb.append(" <div class='mui-content-padded'>" +
                "<ul class='mui-pager'>" +
                "<li class='mui-previous'>" +
                "<a href='#' onclick='window.moa.lastPage();'>上一页</a>" +
                "</li>" +
                "<li class='mui-pagination'><span class='mui-active'>" + currentPage + "</span>/" + getMaxPage() + "</li>" +
                "<li class='mui-next'>" +
                "<a href='#' onclick='window.moa.nextPage();'>下一页</a>" +
                "</li>" +
                "</ul>" +
                "</div>" +
                "</div>" +
                "<a href='#' class='noremind-btn hidden' id='noremind-btn'>不再提醒</a>" +
                "<script>" +
                "var targetUrl = 'demo.html'" +
                "</script>" +
                "<script src='file:///android_asset/js/msg.js'></script>" +
                "<script type='text/javascript'>" +
                "function showWarn(flag){" +
                "showPage(flag);" +
                "}" +
                "</script>" +
                "</body></html>");

        return sb.toString();
    }

    /**
     * String.valueOf turns a null field into the text null before encoding, so a null value does
     * not make this throw.
     */
    private static String htmlText(Object value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

}
