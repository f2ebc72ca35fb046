/*
 * Edits a schedule entry passed in the launching intent under "scheduleModel", or builds a new
 * one, and submits it through ScheduleSaveRequest. onCreate sets the layout, wires listeners in
 * initViews, then fills the fields in initData. The shared scheduleModel is the state all handlers
 * read and write. Toggle and importance taps change it at once, while subject, location, times,
 * content and mobile are copied in only when onNBRight passes validation. The request's reply
 * comes back through refresh, which closes the screen with RESULT_OK on success.
 */
package com.quaralia.mobileoa.actys;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.InjectView;

import com.app.moa.request.ScheduleSaveRequest;
import com.quaralia.frame.R;
import com.quaralia.frame.app.ResponseHandler;
import com.quaralia.frame.core.controls.ToastUtil;
import com.quaralia.frame.core.config.store.ConfigManager;
import com.quaralia.frame.date.DateUtils;
import com.quaralia.frame.core.task.BaseCallTask;
import com.quaralia.frame.common.util.DialogUtil;
import com.quaralia.mobileoa.action.ScheduleHelper;
import com.quaralia.mobileoa.model.MOAScheduleModel;
import com.google.gson.JsonObject;
import com.zcw.togglebutton.ToggleButton;

import java.util.Calendar;
import java.util.Date;

public class MOAScheduleEditActivity extends MOABaseActivity implements BaseCallTask.Callback2, View.OnClickListener {

    /**
     * Id given to the save request and checked again in refresh to recognise its reply.
     */
    private final int ScheduleAddTask_ID = 0;

    @InjectView(R.id.etSubject)
    EditText etSubject;

    @InjectView(R.id.etLocation)
    EditText etLocation;

    @InjectView(R.id.tvStartTime)
    TextView tvStartTime;

    @InjectView(R.id.tvEndTime)
    TextView tvEndTime;

    @InjectView(R.id.tvImportance_low)
    TextView tvImportance_low;

    @InjectView(R.id.tvImportance_middle)
    TextView tvImportance_middle;

    @InjectView(R.id.tvImportance_high)
    TextView tvImportance_high;

    @InjectView(R.id.etContent)
    EditText etContent;

    @InjectView(R.id.tbNotice)
    ToggleButton tbNotice;

    @InjectView(R.id.tvNoticeText)
    TextView tvNoticeText;

    @InjectView(R.id.tvNoticeMobileText)
    TextView tvNoticeMobileText;

    @InjectView(R.id.tvNoticeTime)
    TextView tvNoticeTime;

    @InjectView(R.id.etNoticeMobile)
    EditText etNoticeMobile;

    @InjectView(R.id.ivLine1)
    ImageView ivLine1;

    @InjectView(R.id.ivLine2)
    ImageView ivLine2;


    /**
     * Set in initData, from the intent or newly built; IFNotice holds "1" or "0" and Importance
     * one of "0", "1" or "2".
     */
    private MOAScheduleModel scheduleModel;


    /**
     * The loading indicator shown here is hidden in refresh when the task reports back; the same
     * request is sent whether the model came from the intent or was created in initData.
     */
    private void addOrUpdateScheduleTask() {
        showLoading();
        ScheduleSaveRequest task = new ScheduleSaveRequest(ScheduleAddTask_ID, this);
        task.schedule = scheduleModel;
        task.start();

    }

    private void initViews() {
        // Shows the right nav bar text as the save action handled in onNBRight.
        getNbBar().nbRightText.setText("保存");
        getNbBar().nbRightText.setVisibility(View.VISIBLE);

        // Writes IFNotice straight into the model so onNBRight can check the reminder state
        // without reading the toggle, and shows or hides the six reminder rows together.
        tbNotice.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                if (on) {
                    scheduleModel.IFNotice = "1";
                    tvNoticeTime.setVisibility(View.VISIBLE);
                    ivLine1.setVisibility(View.VISIBLE);
                    tvNoticeText.setVisibility(View.VISIBLE);
                    tvNoticeMobileText.setVisibility(View.VISIBLE);
                    ivLine2.setVisibility(View.VISIBLE);
                    etNoticeMobile.setVisibility(View.VISIBLE);
                } else {
                    scheduleModel.IFNotice = "0";
                    tvNoticeTime.setVisibility(View.GONE);
                    ivLine1.setVisibility(View.GONE);
                    tvNoticeText.setVisibility(View.GONE);
                    tvNoticeMobileText.setVisibility(View.GONE);
                    ivLine2.setVisibility(View.GONE);
                    etNoticeMobile.setVisibility(View.GONE);
                }
            }

        });


        // The time pickers and importance choices all go through this activity's onClick.
        tvStartTime.setOnClickListener(this);

        tvEndTime.setOnClickListener(this);

        tvImportance_low.setOnClickListener(this);
        tvImportance_middle.setOnClickListener(this);
        tvImportance_high.setOnClickListener(this);

        tvNoticeTime.setOnClickListener(this);


    }

    /**
     * "2" lights the high view red, "1" the low view green and "0" the middle view blue, greying
     * the other two; any other value, null included, leaves the backgrounds as they are.
     */
    private void updateImportanceBg() {

        if ("2".equals(scheduleModel.Importance)) {
            tvImportance_low.setBackgroundResource(R.drawable.moa_schedule_grey);
            tvImportance_middle.setBackgroundResource(R.drawable.moa_schedule_grey);
            tvImportance_high.setBackgroundResource(R.drawable.moa_schedule_red);
        } else if ("1".equals(scheduleModel.Importance)) {
            tvImportance_low.setBackgroundResource(R.drawable.moa_schedule_green);
            tvImportance_middle.setBackgroundResource(R.drawable.moa_schedule_grey);
            tvImportance_high.setBackgroundResource(R.drawable.moa_schedule_grey);
        } else if ("0".equals(scheduleModel.Importance)) {
            tvImportance_low.setBackgroundResource(R.drawable.moa_schedule_grey);
            tvImportance_middle.setBackgroundResource(R.drawable.moa_schedule_blue);
            tvImportance_high.setBackgroundResource(R.drawable.moa_schedule_grey);
        }
    }

    private void initData() {
        // A null extra means a new entry, handled in the else branch below.
        scheduleModel = (MOAScheduleModel) this.getIntent().getSerializableExtra("scheduleModel");
        if (scheduleModel != null) {
            etSubject.setText(scheduleModel.Subject);
            etLocation.setText(scheduleModel.Location);
            // Three replaceFirst calls turn "yyyy-MM-dd HH:mm" into "yyyy年MM月dd日 HH:mm": the first
            // dash becomes 年, the second 月, and the first space "日 ", which is the pattern onClick
            // parses back.
            tvStartTime.setText(scheduleModel.FromDateTime.replaceFirst("-", "年").replaceFirst("-", "月").replaceFirst(" ", "日 "));
            tvEndTime.setText(scheduleModel.ToDateTime.replaceFirst("-", "年").replaceFirst("-", "月").replaceFirst(" ", "日 "));
            //scheduleModel.IFNotice 是否提醒(1：是，0：否)
            etContent.setText(scheduleModel.ActivityDescription);
            // With the reminder off, empty SendTime and TXMobile get defaults (the start time and
            // the user's own mobile, looked up by the configured user guid), so turning the toggle
            // on later shows usable values.
            if ("1".equals(scheduleModel.IFNotice)) {
                tbNotice.setToggleOn();
                tvNoticeTime.setVisibility(View.VISIBLE);
                ivLine1.setVisibility(View.VISIBLE);
                tvNoticeText.setVisibility(View.VISIBLE);
                tvNoticeMobileText.setVisibility(View.VISIBLE);
                ivLine2.setVisibility(View.VISIBLE);
                etNoticeMobile.setVisibility(View.VISIBLE);
            } else {
                if (TextUtils.isEmpty(scheduleModel.SendTime)) {
                    scheduleModel.SendTime = scheduleModel.FromDateTime;
                }
                if (TextUtils.isEmpty(scheduleModel.TXMobile)) {
                    scheduleModel.TXMobile = ScheduleHelper.getUserMobile(ConfigManager.getConfigValue("MOA_KEY_UserGuid"));
                }
            }
            // Applied in both branches, so the mobile field always shows the formatted number.
            scheduleModel.TXMobile = ScheduleHelper.formatMobile(scheduleModel.TXMobile);
            tvNoticeTime.setText(scheduleModel.SendTime.replaceFirst("-", "年").replaceFirst("-", "月").replaceFirst(" ", "日 "));
            etNoticeMobile.setText(scheduleModel.TXMobile);
            updateImportanceBg();
        } else {
            // New entries start with low importance ("1") and the reminder off.
            scheduleModel = new MOAScheduleModel();
            scheduleModel.Importance = "1";
            scheduleModel.IFNotice = "0";
            scheduleModel.TXMobile = ScheduleHelper.getUserMobile(ConfigManager.getConfigValue("MOA_KEY_UserGuid"));
            scheduleModel.TXMobile = ScheduleHelper.formatMobile(scheduleModel.TXMobile);
            // The optional "date" extra must use "yyyy-MM-dd HH:mm"; without it the start is the
            // current time.
            String date = getIntent().getStringExtra("date");
            Date time = new Date();
            Calendar calendar = Calendar.getInstance();
            if (!TextUtils.isEmpty(date)) {
                time = DateUtils.parse(date, "yyyy-MM-dd HH:mm");
            }
            calendar.setTime(time);
            scheduleModel.FromDateTime = DateUtils.format(calendar.getTime(), "yyyy-MM-dd HH:mm");
            scheduleModel.SendTime = scheduleModel.FromDateTime;
            // The end is one hour after the start; Calendar carries the hour over, so a start at
            // 23:30 ends at 00:30 the next day.
            calendar.add(Calendar.HOUR_OF_DAY, 1);
            scheduleModel.ToDateTime = DateUtils.format(calendar.getTime(), "yyyy-MM-dd HH:mm");
            tvStartTime.setText(scheduleModel.FromDateTime.replaceFirst("-", "年").replaceFirst("-", "月").replaceFirst(" ", "日 "));
            tvEndTime.setText(scheduleModel.ToDateTime.replaceFirst("-", "年").replaceFirst("-", "月").replaceFirst(" ", "日 "));
            tvNoticeTime.setText(scheduleModel.SendTime.replaceFirst("-", "年").replaceFirst("-", "月").replaceFirst(" ", "日 "));
            etNoticeMobile.setText(scheduleModel.TXMobile);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the view setup and data fill that use its views.
        super.onCreate(savedInstanceState);
        setLayout(R.layout.moa_schedule_edit_layout);

        initViews();

        initData();
    }

    /**
     * Callback for the save request; ResponseHandler runs deal only on a successful response, and
     * the other handlers are left null.
     */
    @Override
    public void refresh(final int taskId, Object source) {
        hideLoading();
        new ResponseHandler(this, (JsonObject) source, new ResponseHandler.OnSuccessCallback() {
            @Override
            public void deal() {
                if (taskId == ScheduleAddTask_ID) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        }, null, null, null).handleResponse();
    }

    /**
     * Checks run in this order: subject, location, start not after end, mobile when the reminder
     * is on, reminder not after start; the first failure shows a toast and nothing is saved.
     */
    @Override
    public void onNBRight() {
        super.onNBRight();
        String subjectStr = etSubject.getText().toString().trim();
        String locationStr = etLocation.getText().toString().trim();
        String contentStr = etContent.getText().toString().trim();
        String mobileStr = ScheduleHelper.formatMobile(etNoticeMobile.getText().toString());

        // Times are read back from the text views, which hold the display format, and converted
        // for storage.
        String startTime = ScheduleHelper.toStorageFormat(tvStartTime.getText().toString());
        String endTime = ScheduleHelper.toStorageFormat(tvEndTime.getText().toString());
        String noticeTime = ScheduleHelper.toStorageFormat(tvNoticeTime.getText().toString());

        // A positive result is treated as the first time being later, as the toast messages state.
        int startEndResult = ScheduleHelper.compareTimes(startTime, endTime);
        int noticeStartResult = ScheduleHelper.compareTimes(noticeTime, startTime);

        if ("".equals(subjectStr)) {

            ToastUtil.showShort(getContext(), "请输入主题!");

        } else if ("".equals(locationStr)) {
            ToastUtil.showShort(getContext(), "请输入地点!");
        } else if (startEndResult > 0) {
            ToastUtil.showShort(getContext(), "开始时间不能晚于结束时间!");
        } else if ("1".equals(scheduleModel.IFNotice) && ("".equals(mobileStr))) {
            if (TextUtils.isEmpty(etNoticeMobile.getText().toString().trim()))
                ToastUtil.showShort(getContext(), "请输入号码!");
            else
                ToastUtil.showShort(getContext(), "号码格式不正确!");
        } else if ("1".equals(scheduleModel.IFNotice) && !"".equals(mobileStr) && noticeStartResult > 0) {
            ToastUtil.showShort(getContext(), "提醒时间不能晚于开始时间!");
        } else {

            // The model is only written once every check passes, so a failed save leaves these
            // fields as they were.
            scheduleModel.FromDateTime = startTime;
            scheduleModel.ToDateTime = endTime;
            scheduleModel.SendTime = noticeTime;
            scheduleModel.TXMobile = mobileStr;

            scheduleModel.Subject = subjectStr;
            scheduleModel.Location = locationStr;
            scheduleModel.ActivityDescription = contentStr;

            addOrUpdateScheduleTask();

        }
    }

    /**
     * Each time view holds its value in display format, so it is parsed back with the matching
     * Chinese pattern before opening the picker.
     */
    @Override
    public void onClick(View v) {
        Date selDate;
        switch (v.getId()) {
            case R.id.tvStartTime:

                selDate = DateUtils.parse(tvStartTime.getText().toString(), "yyyy年MM月dd日 HH:mm");

                // The reminder time view is passed along with the start view.
                DialogUtil.showDatePicker(this.getContext(), new View[]{tvStartTime, tvNoticeTime}, selDate);

                break;

            case R.id.tvEndTime:
                selDate = DateUtils.parse(tvEndTime.getText().toString(), "yyyy年MM月dd日 HH:mm");
                DialogUtil.showDatePicker(this.getContext(), new View[]{tvEndTime}, selDate);
                break;

            case R.id.tvImportance_low:
                // Importance codes: low "1", middle "0", high "2".
                scheduleModel.Importance = "1";
                updateImportanceBg();
                break;

            case R.id.tvImportance_middle:
                scheduleModel.Importance = "0";
                updateImportanceBg();
                break;

            case R.id.tvImportance_high:
                scheduleModel.Importance = "2";
                updateImportanceBg();
                break;

            case R.id.tvNoticeTime:
                selDate = DateUtils.parse(tvNoticeTime.getText().toString(), "yyyy年MM月dd日 HH:mm");

                DialogUtil.showDatePicker(this.getContext(), new View[]{tvNoticeTime}, selDate);
                break;
            default:

                break;


        }
    }

}
