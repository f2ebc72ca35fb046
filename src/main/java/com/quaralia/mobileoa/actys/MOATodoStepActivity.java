package com.quaralia.mobileoa.actys;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.InjectView;

import com.quaralia.frame.R;
import com.quaralia.frame.date.DateUtils;
import com.quaralia.mobileoa.action.TodoAction;
import com.quaralia.mobileoa.model.MOAFlowInfoModel;

import java.util.List;

public class MOATodoStepActivity extends MOABaseActivity {
    TodoAction moaTodoAction;

    @InjectView(R.id.webStep)
    WebView webStep;
    /**
     * Page template with one %s placeholder inside the timeline list. setStepView overwrites this
     * field with the formatted page, so the load in onCreate sees the finished HTML.
     */
    String htmlpage = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\"><html xmlns=\"http://www.w3.org/1999/xhtml\">" +
            "    <head>" +
            "        <meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />" +
            "        <title>时间轴 </title>" +
            "        <script src=\"file:///android_asset/js/modernizr.custom.js\"><" + "/script>" +
            "        <link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/css/default.css\" />" +
            "        <!--必要样式-->" +
            "        <link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/css/component.css\" />" +
            "    </head>" +
            "    <body>" +
            "        <div class=\"container\"> " +
            "            <div class=\"main\"> " +
            "                <ul id=\"ul\" class=\"cbp_tmtimeline\"> %s " +
            "               </ul> " +
            "            </div> " +
            "        </div> " +
            "    </body> " +
            "</html>";
    /**
     * Five placeholders, in order: the datetime attribute (raw handle time), the day text, the
     * hour:minute text, the heading (the opinion), and a line of "user[activity]". Each value is
     * HTML-encoded before it is inserted.
     */
    String StepItem =
            "<li style=\"margin-bottom:5em;\"><time class=\"cbp_tmtime\" datetime=\"%s\"><span>%s</span><span>%s</span></time><div class=\"cbp_tmicon cbp_tmicon-screen\"></div><div class=\"cbp_tmlabel\"><h2>%s</h2><p style=\"font-size: 2.5em;margin-bottom: -0.2em;margin-top: -0.8em;\">%s</p></div></li>";

    int StepSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        moaTodoAction = new TodoAction(this);
        setLayout(R.layout.moa_todo_step);
        getNbBar().setNBTitle("步骤");
        setWebView();
        setStepView();
        webStep.loadDataWithBaseURL(null, htmlpage, "text/html", "utf-8", null);
    }

    public void setStepView() {

        List<MOAFlowInfoModel> stepList = TodoAction.flowInfoList;
        if (stepList != null) {
            String allstepHtml = "";
            // Walks from the last index down to zero, so the list's last element becomes the first
            // entry of the timeline.
            for (int i = stepList.size() - 1; i >= 0; i--) {
                String date = "";
                String item;
                MOAFlowInfoModel flowinfo = stepList.get(i);
                if (!TextUtils.isEmpty(flowinfo.HandleDateTime)) {
                    date = DateUtils.friendlyDay(flowinfo.HandleDateTime);

                }
                // Keeps only the text before the first space. For example, "a b" becomes "a". With
                // no handle time, date is "", and "".split(" ") gives [""], so index 0 still
                // exists.
                date = date.split(" ")[0];
                String time = "";
                if (!TextUtils.isEmpty(flowinfo.HandleDateTime)) {
                    time = DateUtils.toHourMinute(flowinfo.HandleDateTime);
                }

                // A null HandleDateTime or Opinion reaches String.format as null and prints as
                // "null". A null user or activity name is concatenated as the text "null", for
                // example "null[x]".
                item = String.format(StepItem, htmlText(flowinfo.HandleDateTime), htmlText(date), htmlText(time),
                        htmlText(flowinfo.Opinion),
                        htmlText(flowinfo.HandleUserName + "[" + flowinfo.ActivityName + "]"));
                allstepHtml += item;

            }
            htmlpage = String.format(htmlpage, allstepHtml);
            // Runs after encoding, so the inserted <br> tags are not escaped. Newlines inside an
            // opinion show as line breaks.
            htmlpage = htmlpage.replace("\n", "<br>");
        }

    }

    /**
     * Passes null through unchanged and escapes HTML special characters in every other string.
     */
    private static String htmlText(String text) {
        return text == null ? null : TextUtils.htmlEncode(text);
    }

    public void setWebView() {
        WebSettings settings = webStep.getSettings();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int mDensity = metrics.densityDpi;

        // Only densities 120, 160 and 240 dpi pick a default zoom (close, medium, far). Any other
        // density keeps the WebView default.
        if (mDensity == 120) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (mDensity == 160) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (mDensity == 240) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        }
        settings.setJavaScriptEnabled(true);
        settings.setDisplayZoomControls(false);// 去除缩放按钮
        // The wide viewport together with overview mode lays the page out at its own width and
        // then zooms out to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webStep.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }
        });
    }

}
