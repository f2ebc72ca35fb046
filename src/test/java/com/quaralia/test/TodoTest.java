package com.quaralia.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.config.store.ConfigManager;
import com.quaralia.mobileoa.actys.MOAAttachListActivity;
import com.quaralia.mobileoa.actys.MOAChoosePersonActivity;
import com.quaralia.mobileoa.actys.MOADJSettingActivity;
import com.quaralia.mobileoa.actys.MOATodoDetailActivity;
import com.quaralia.mobileoa.actys.MOATodoListActivity;
import com.quaralia.mobileoa.actys.MOATodoNextStepActivity;
import com.quaralia.mobileoa.actys.MOATodoStepActivity;
import com.quaralia.mobileoa.frgs.FrmMainAppFragment;
import com.quaralia.suqian.fragments.FrmMainTabbarFragment;
import com.quaralia.suqian.activity.SQ_MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Workflow to-dos from the home grid: lists, detail, steps, attachments, document edit, the
 * signing pad and pen settings, and handling a to-do on to its next step.
 */
@RunWith(RobolectricTestRunner.class)
public class TodoTest {

    private static MOATodoListActivity todoList() throws Exception {
        SQ_MainActivity main = StandIns.mainScreen();
        FrmMainAppFragment home = (FrmMainAppFragment) FrmMainTabbarFragment.tabs[1].fragment;
        StandIns.idleUntil(() -> home.adapter.getCount() > 0);
        ((GridView) home.findViewById(R.id.gv)).performItemClick(null, 1, 1);
        // next() fails unless the screen started last is the to-do list, then builds and shows it.
        MOATodoListActivity list = StandIns.next(main, MOATodoListActivity.class);
        StandIns.idleUntil(() -> titles(list).size() > 0);
        return list;
    }

    private static List<String> titles(MOATodoListActivity list) {
        // The rows are built from handleAdapter and not read from the ListView's children, so rows
        // that are off screen or not yet laid out count too; the titles come in adapter order.
        ListView lv = (ListView) list.findViewById(R.id.lv);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.handleAdapter.getCount(); i++) {
            out.add(((TextView) list.handleAdapter.getView(i, null, lv).findViewById(R.id.tvTodoAdapterTitle)).getText().toString());
        }
        return out;
    }

    /** Opens a to-do of the list, and waits for its workflow. */
    private static MOATodoDetailActivity open(MOATodoListActivity list, String title) throws Exception {
        // The title's index in adapter order is used as both the clicked position and its id.
        int row = titles(list).indexOf(title);
        ((ListView) list.findViewById(R.id.lv)).performItemClick(null, row, row);
        MOATodoDetailActivity detail = StandIns.next(list, MOATodoDetailActivity.class);
        StandIns.idleUntil(() -> detail.findViewById(R.id.btnOperate).getVisibility() == View.VISIBLE);
        return detail;
    }

    @Test
    public void listsFilterAndSearchAndPcOnlyItemsStayClosed() throws Exception {
        MOATodoListActivity list = todoList();
        assertEquals("[关于召开年度工作会议的通知, 办公用品采购申请, 年度预算调整审批]", titles(list).toString());
        // a to-do to be handled on a PC only toasts
        ((ListView) list.findViewById(R.id.lv)).performItemClick(null, 1, 1);
        assertEquals("该待办请在PC端处理!", StandIns.lastToast());
        // The PC-only row shows a toast and starts no screen.
        assertNull(shadowOf(list).getNextStartedActivity());
        // category 审批
        list.onNBRight();
        // The category popup is read back as the application's latest popup window, and the same
        // popup is used again for the second category below.
        android.widget.PopupWindow popup = shadowOf((android.app.Application) AppUtil.getApplicationContext()).getLatestPopupWindow();
        ((GridView) popup.getContentView().findViewById(R.id.gvIcon)).performItemClick(null, 2, 2);
        StandIns.idleUntil(() -> titles(list).size() == 1);
        assertEquals("年度预算调整审批", titles(list).get(0));
        list.search("会议");
        // The search applies to the chosen category, and nothing in it matches.
        StandIns.idleUntil(() -> titles(list).size() == 0);
        // another category keeps the search, as its later pages do
        ((GridView) popup.getContentView().findViewById(R.id.gvIcon)).performItemClick(null, 3, 3);
        // With the search still set, category 3 lists the meeting notice: the new category's load
        // keeps the search term.
        StandIns.idleUntil(() -> titles(list).size() == 1 && titles(list).get(0).equals("关于召开年度工作会议的通知"));
        list.search("");
        // Clearing the search lists all three to-dos again.
        StandIns.idleUntil(() -> titles(list).size() == 3);
        list.search("会议");
        StandIns.idleUntil(() -> titles(list).size() == 1 && titles(list).get(0).equals("关于召开年度工作会议的通知"));
        // the done tab, with the search kept
        list.segAction(1);
        // segAction(1) switches to the done tab, and the kept search term empties it until the
        // search is cleared.
        StandIns.idleUntil(() -> titles(list).isEmpty());
        list.search("");
        StandIns.idleUntil(() -> titles(list).contains("第三季度工作总结"));
    }

    @Test
    public void doneItemShowsItsFormPageAndSteps() throws Exception {
        MOATodoListActivity list = todoList();
        list.segAction(1);
        StandIns.idleUntil(() -> titles(list).contains("第三季度工作总结"));
        MOATodoDetailActivity detail = open(list, "第三季度工作总结");
        // A done item's detail has its own title, and its form page carries the item's GUID
        // (t-0004) as a query parameter.
        assertEquals("已办详情", detail.getNbBar().nbTitle.getText().toString());
        assertEquals("http://127.0.0.1:8090/platform/h5/form.html?MessageItemGuid=t-0004",
                shadowOf((android.webkit.WebView) detail.findViewById(R.id.webForm)).getLastLoadedUrl());
        // The right-hand action is hidden for a done item, and the attach entry of the operate
        // menu is INVISIBLE.
        assertEquals(View.GONE, detail.getNbBar().nbRightText.getVisibility());
        detail.OperateOnclick();
        android.widget.PopupWindow menu = shadowOf((android.app.Application) AppUtil.getApplicationContext()).getLatestPopupWindow();
        assertEquals(View.INVISIBLE, menu.getContentView().findViewById(R.id.btn_operatemenu_attach).getVisibility());
        menu.getContentView().findViewById(R.id.btn_operatemenu_step).performClick();
        MOATodoStepActivity steps = StandIns.next(detail, MOATodoStepActivity.class);
        // The steps page is loaded as HTML data with a base URL, not as a URL, so the page is read
        // from the web view's last loadDataWithBaseURL call.
        String page = shadowOf((android.webkit.WebView) steps.findViewById(R.id.webStep)).getLastLoadDataWithBaseURL().data;
        // the latest step first
        assertTrue(page.indexOf("李四[核稿]") < page.indexOf("张三[拟稿]"));
        assertTrue(page.contains("<h2>同意</h2>"));

        // flow data of another document, without attachments or steps: its own PDF, none of the last one's steps
        com.google.gson.JsonObject other = new com.google.gson.JsonParser().parse("{\"UserArea\":{\"Workflowinfo\":"
                + "{\"FormShowUrl\":\"f\",\"PDFDownloadUrl\":\"todo/pdf?MessageItemGuid=t-9\",\"FlowInfoLst\":\"\"}}}").getAsJsonObject();
        new com.quaralia.mobileoa.action.TodoAction(detail).loadFlowInfo(other);
        assertEquals("todo/pdf?MessageItemGuid=t-9", com.quaralia.mobileoa.action.TodoAction.pdfDownloadUrl);
        assertEquals(0, com.quaralia.mobileoa.action.TodoAction.flowInfoList.size());
    }

    @Test
    public void attachmentIsListedAndDeletedWithItsGuid() throws Exception {
        MOATodoListActivity list = todoList();
        MOATodoDetailActivity detail = open(list, "关于召开年度工作会议的通知");
        detail.OperateOnclick();
        android.widget.PopupWindow menu = shadowOf((android.app.Application) AppUtil.getApplicationContext()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.btn_operatemenu_attach).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        // The attachment screen is started with attachtype "40", and its list shows the two
        // attachments of this to-do.
        assertEquals("40", intent.getStringExtra("attachtype"));
        MOAAttachListActivity attach = Robolectric.buildActivity(MOAAttachListActivity.class, intent).setup().get();
        ListView lv = (ListView) attach.findViewById(R.id.lv);
        assertEquals(2, lv.getAdapter().getCount());
        // the swipe menu, beside the list's own long press (preview, download)
        StandIns.swipe(lv, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        StandIns.idleUntil(() -> "删除成功".equals(StandIns.lastToast()));
        assertEquals(1, lv.getAdapter().getCount());
        // the server no longer lists it
        open(list, "关于召开年度工作会议的通知");
        assertEquals(1, com.quaralia.mobileoa.action.TodoAction.materialList.size());
    }

    @Test
    public void documentOpensInTheOfficeAppAndIsUploadedOnSave() throws Exception {
        // A minimal package entry is enough for the package manager to report the office app as
        // installed, which shows the edit button.
        shadowOf(AppUtil.getApplicationContext().getPackageManager()).installPackage(packageInfo("cn.wps.moffice_eng"));
        MOATodoDetailActivity detail = open(todoList(), "关于召开年度工作会议的通知");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btnZwbj).getVisibility());
        detail.findViewById(R.id.btnZwbj).performClick();
        boolean[] opened = new boolean[1];
        // getNextStartedActivity removes each intent it returns, so the flag keeps a match once
        // seen while the looper goes on running.
        StandIns.idleUntil(() -> {
            Intent next = shadowOf(detail).getNextStartedActivity();
            opened[0] |= next != null && "cn.wps.moffice_eng".equals(next.getComponent().getPackageName());
            return opened[0];
        });
        // tempText is the static path where the app wrote the to-do's document before opening it
        // in the office app.
        File doc = new File(com.quaralia.mobileoa.action.TodoAction.tempText);
        assertEquals("会议通知正文：各部门于12月20日参加年度工作会议。", new String(Files.readAllBytes(doc.toPath()), "UTF-8"));
        // the office app saves and tells the app
        Files.write(doc.toPath(), "修改后的正文".getBytes("UTF-8"));
        // The broadcast stands for the office app saving; its ThirdPartyPackage extra names this
        // app, and the app then uploads the file.
        detail.sendBroadcast(new Intent("cn.wps.moffice.broadcast.AfterSaved").putExtra("ThirdPartyPackage", detail.getPackageName()));
        StandIns.idleUntil(() -> "正文编辑修改完成".equals(StandIns.lastToast()));
        try (java.io.InputStream in = new java.net.URL("http://127.0.0.1:8090/oa/OAWebService/todo/doc?MessageItemGuid=t-0001").openStream()) {
            assertEquals("修改后的正文", new String(in.readAllBytes(), "UTF-8"));
        }
    }

    private static android.content.pm.PackageInfo packageInfo(String name) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        // The package name is set on both the package and its application info.
        info.packageName = name;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = name;
        return info;
    }

    @Test
    public void signingPadShowsThePdfFormWithTheSealLockedAndSavesPenSettings() throws Exception {
        // MOA_Key_WriteSign "1" turns on the signing pad, which the detail adds as the single
        // child of linShouxie.
        ConfigManager.setConfigValue("MOA_Key_WriteSign", "1");
        MOATodoDetailActivity detail = open(todoList(), "关于召开年度工作会议的通知");
        LinearLayout pad = (LinearLayout) detail.findViewById(R.id.linShouxie);
        StandIns.idleUntil(() -> pad.getChildCount() == 1);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.pdfForm).getVisibility());
        com.caltemex.showpdf.DJContentView form = (com.caltemex.showpdf.DJContentView) ((LinearLayout) detail.findViewById(R.id.pdfForm)).getChildAt(0);
        // The PDF form has one page, so the next-page button below only toasts.
        assertEquals(1, form.getPageCount());
        // the features the user may sign with show; the seal stays locked without a licence
        assertEquals(View.VISIBLE, pad.findViewById(R.id.lingaizhang).getVisibility());
        pad.findViewById(R.id.lin_nextPage).performClick();
        assertEquals("已是最后一页", StandIns.lastToast());
        pad.findViewById(R.id.lingaizhang).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("请点击表单中的具体位置来放置签章", StandIns.lastToast());
        // the form waits for the tap that places the seal, and the unlicensed SDK refuses it
        assertEquals(5, form.getCurrAction());
        // -1 as the start value, so a 0 afterwards shows that a message did arrive.
        int[] sealed = {-1};
        // The form reports the seal's outcome to this handler through msg.arg1.
        form.setMyhandler(new android.os.Handler(android.os.Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                sealed[0] = msg.arg1;
            }
        });
        form.addSealEX("", "", "", 2, 0, 100, 100);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Without a licence the SDK answers the seal request with arg1 0.
        assertEquals(0, sealed[0]);
        // pen settings: a swatch and a width, saved and handed back
        pad.findViewById(R.id.linSetting).performClick();
        Intent open = shadowOf(detail).getNextStartedActivity();
        MOADJSettingActivity pen = Robolectric.buildActivity(MOADJSettingActivity.class, open).setup().get();
        pen.findViewById(R.id.ib_dj_red).performClick();
        ((android.widget.SeekBar) pen.findViewById(R.id.sb_widthpen)).setProgress(0);
        // A width of 0 is refused at once with a toast.
        assertEquals("宽度不能为0!", StandIns.lastToast());
        ((android.widget.SeekBar) pen.findViewById(R.id.sb_widthpen)).setProgress(5);
        pen.onNBRight();
        assertEquals("5", ConfigManager.getConfigValue("DJ_Write_Width"));
        // 0xFFFF0000 is the int -65536, so the red swatch is stored as the string "-65536".
        assertEquals(String.valueOf(0xFFFF0000), ConfigManager.getConfigValue("DJ_Write_Color"));
        // Robolectric does not hand results back by itself, so the pen screen's result is passed
        // to the detail here.
        shadowOf(detail).receiveResult(open, Activity.RESULT_OK, shadowOf(pen).getResultIntent());
        // Built with no intent, the settings screen reads the saved width back from ConfigManager.
        MOADJSettingActivity again = Robolectric.buildActivity(MOADJSettingActivity.class).setup().get();
        assertEquals(5, ((android.widget.SeekBar) again.findViewById(R.id.sb_widthpen)).getProgress());
        // only the width changed: the stored colour stays
        ((android.widget.SeekBar) again.findViewById(R.id.sb_widthpen)).setProgress(7);
        again.onNBRight();
        // Saving with only the width changed leaves the stored colour as it was.
        assertEquals(String.valueOf(0xFFFF0000), ConfigManager.getConfigValue("DJ_Write_Color"));
    }

    @Test
    public void handledTodoGoesOnToItsNextStepAndLeavesTheList() throws Exception {
        MOATodoListActivity list = todoList();
        MOATodoDetailActivity detail = open(list, "关于召开年度工作会议的通知");
        // An open to-do shows the right-hand action, which opens an action sheet of its steps.
        assertEquals(View.VISIBLE, detail.getNbBar().nbRightText.getVisibility());
        detail.onNBRight();
        StandIns.pickSheet(0);
        MOATodoNextStepActivity next = StandIns.next(detail, MOATodoNextStepActivity.class);
        EditText opinion = (EditText) next.findViewById(R.id.etOpinion);
        // The next-step screen opens with a default opinion already filled in.
        assertEquals("同意", opinion.getText().toString());
        // an opinion is required
        opinion.setText("");
        next.onNBRight();
        // An empty opinion is refused with a toast and the screen stays open.
        assertEquals("请填写处理意见", StandIns.lastToast());
        next.findViewById(R.id.btnCommonOpinion).performClick();
        StandIns.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        // Item 2 of the common-opinion list replaces the opinion text.
        assertEquals("请按程序办理", opinion.getText().toString());
        // the handler of 办理 is chosen among those allowed
        ListView targets = (ListView) next.findViewById(R.id.lvTargets);
        targets.performItemClick(null, 0, 0);
        Intent pick = shadowOf(next).getNextStartedActivity();
        // The chooser is started with the GUIDs of the users allowed for this target, joined with
        // ';'.
        assertEquals("u-0001;u-0003", pick.getStringExtra(MOAChoosePersonActivity.TransactorFilterUserGuidsTAG));
        com.quaralia.mobileoa.model.MOAUserModel wangwu = new com.quaralia.mobileoa.model.MOAUserModel();
        wangwu.UserGuid = "u-0003";
        wangwu.DisplayName = "王五";
        // checkCallBack is static and set by the next-step screen; calling it gives the screen the
        // pick without running the chooser's UI.
        MOAChoosePersonActivity.checkCallBack.checkedCallBack("act-do", new ArrayList<>(java.util.Collections.singletonList(wangwu)), new java.util.HashMap<>());
        assertEquals("王五", ((TextView) targets.getAdapter().getView(0, null, targets).findViewById(R.id.tvHandlers)).getText().toString());
        next.onNBRight();
        StandIns.idleUntil(next::isFinishing);
        assertEquals("处理成功", StandIns.lastToast());
        // The next-step screen's OK result, passed back by hand, finishes the detail.
        shadowOf(detail).receiveResult(next.getIntent(), Activity.RESULT_OK, null);
        assertTrue(detail.isFinishing());
        // An OK result for the detail class makes the list load again, and the handled to-do
        // leaves the to-do tab.
        shadowOf(list).receiveResult(new Intent(list, MOATodoDetailActivity.class), Activity.RESULT_OK, null);
        StandIns.idleUntil(() -> !titles(list).contains("关于召开年度工作会议的通知"));
        list.segAction(1);
        StandIns.idleUntil(() -> titles(list).contains("关于召开年度工作会议的通知"));
        // 王五 has it now, at 办理
        ConfigManager.setConfigValue("MOA_KEY_UserGuid", "u-0003");
        list.segAction(0);
        StandIns.idleUntil(() -> titles(list).contains("关于召开年度工作会议的通知"));
    }

    @Test
    public void multiRouteStepOffersEachTargetAndSendsTheChosenOnes() throws Exception {
        MOATodoDetailActivity detail = open(todoList(), "年度预算调整审批");
        detail.onNBRight();
        StandIns.pickSheet(0);
        AlertDialog routes = (AlertDialog) ShadowDialog.getLatestDialog();
        // This step has two routes, shown as a multi-choice dialog in which every route starts
        // checked.
        assertEquals(2, routes.getListView().getAdapter().getCount());
        // the routes start all chosen; 人事会签 is left out
        routes.getListView().getAdapter().getView(1, null, routes.getListView());
        routes.getListView().performItemClick(null, 1, 1);
        routes.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        // The chosen targets' GUIDs each end with ';', so one kept route gives "act-fin;".
        assertEquals("act-fin;", intent.getStringExtra("choosetargetguids"));
        MOATodoNextStepActivity next = Robolectric.buildActivity(MOATodoNextStepActivity.class, intent).setup().get();
        ListView targets = (ListView) next.findViewById(R.id.lvTargets);
        assertEquals(1, targets.getAdapter().getCount());
        // The next-step screen shows only the kept route, with its handler filled in.
        assertEquals("张三", ((TextView) targets.getAdapter().getView(0, null, targets).findViewById(R.id.tvHandlers)).getText().toString());
    }
}
