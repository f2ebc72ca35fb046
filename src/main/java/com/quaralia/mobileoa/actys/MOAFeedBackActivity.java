/*
 * Feedback form that sends the typed text for either a mail or a web-info item, chosen by the
 * caller's class name passed as "fromClassName" along with the item's "guid". The right nav button
 * checks the text, starts the matching request and disables itself. refresh re-enables it, and on
 * a successful response returns RESULT_OK and closes the screen. The notify-others toggle is shown
 * only when the caller asks for it.
 */
package com.quaralia.mobileoa.actys;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.InjectView;

import com.app.moa.request.MailFeedBackRequest;
import com.app.moa.request.WebInfoFeedBackRequest;
import com.quaralia.frame.R;
import com.quaralia.frame.app.ResponseHandler;
import com.quaralia.frame.core.task.BaseCallTask;
import com.quaralia.frame.core.controls.ToastUtil;
import com.google.gson.JsonObject;
import com.zcw.togglebutton.ToggleButton;

public class MOAFeedBackActivity extends MOABaseActivity implements
		BaseCallTask.Callback2 {
	@InjectView(R.id.etFeedback)
	EditText etFeedBack;
	@InjectView(R.id.rlBottomBar)
	RelativeLayout rlBottomBar;
	@InjectView(R.id.tbNotice)
	ToggleButton tbNotice;
	private String guid;
	private String fromClassName;
	/**
	 * Passed to each request and returned as taskID in refresh.
	 */
	private final int AddFeedBackTask_ID = 1;
	/**
	 * Replaced in onCreate by the intent's "showNotice" value, which defaults to false.
	 */
	private boolean showNotice = true;
	/**
	 * Starts true, matching the toggle being switched on. Only the mail request sends it, as "1"
	 * or "0".
	 */
	private boolean isNotice = true; // 是否通知其他人员

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.moa_emailfeedback_layout);
		getNbBar().setNBTitle("反馈");
		getNbBar().nbRightText.setText("确定");
		getNbBar().nbRightText.setVisibility(View.VISIBLE);
		guid = getIntent().getStringExtra("guid");
		fromClassName = getIntent().getStringExtra("fromClassName");
		showNotice = getIntent().getBooleanExtra("showNotice", false);
		if (!showNotice) {
			rlBottomBar.setVisibility(View.GONE);
		} else {
			tbNotice.setToggleOn();
			tbNotice.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
				@Override
				public void onToggle(boolean on) {
					isNotice = on;
				}
			});
		}
	}

	@Override
	public void onNBRight() {
		String feedBackContent = etFeedBack.getText().toString();
		// Whitespace-only text is rejected, but accepted text is sent untrimmed.
		if (TextUtils.isEmpty(feedBackContent.trim())) {
			ToastUtil.showShort(getContext(), "反馈信息不能为空");
		} else {
			if (MOAMailDetailActivity.class.getName().equals(fromClassName)) {
				MailFeedBackRequest request = new MailFeedBackRequest(
						AddFeedBackTask_ID, this);
				request.feedBackContent = feedBackContent;
				request.mailGuid = guid;
				request.notifyOtherUser = isNotice ? "1" : "0";
				request.start();
			} else if (MOAWebInfoDetailActivity.class.getName().equals(
					fromClassName)) {
				WebInfoFeedBackRequest request = new WebInfoFeedBackRequest(
						AddFeedBackTask_ID, this);
				request.infoGuid = guid;
				request.feedBackContent = feedBackContent;
				request.start();
			} else {
				return;
			}
			// Kept disabled until refresh runs, which blocks duplicate submissions.
			getNbBar().nbRightText.setEnabled(false);
		}
	}

	@Override
	public void refresh(int taskID, Object obj) {
		// Re-enabled whatever the response. Only the success callback is given to ResponseHandler;
		// the other callbacks are null.
		getNbBar().nbRightText.setEnabled(true);
		JsonObject jb = (JsonObject) obj;
		new ResponseHandler(this, jb, new ResponseHandler.OnSuccessCallback() {
			@Override
			public void deal() {
				setResult(RESULT_OK);
				finish();
			}
		}, null, null, null).handleResponse();
	}
}
