/*
 * Sample screen that animates a circular progress bar from 0 to 100 percent when its button is
 * tapped, by using a Handler that sends itself one message per step.
 */
package com.quaralia.frame.smp;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.circleprogressbar.CircleProgressbar;
import com.quaralia.frame.R;
import com.quaralia.frame.actys.SMPBaseFragment;

public class SMPCircleProgressbarFragment extends SMPBaseFragment implements View.OnClickListener {
    private CircleProgressbar circleProgressbar;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The layout must be set before findViewById, or the lookups find no views.
        setLayout(R.layout.smp_circleprogressbar);
        Button testBtn = (Button) findViewById(R.id.testBtn);
        testBtn.setOnClickListener(this);
        circleProgressbar = (CircleProgressbar) findViewById(R.id.circleProgressbar);
        circleProgressbar.setNormalBorderColor(Color.LTGRAY);
        circleProgressbar.setFinishedBorderColor(Color.WHITE);
        circleProgressbar.setTextVisibility(true);
    }

    /**
     * Each message holds the current percent. The handler draws it and schedules percent + 1 after
     * 10 ms, stopping once 100 is drawn, so one run is 101 steps of roughly a second.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            int percent = (Integer) msg.obj;
            circleProgressbar.setPercent(percent);
            if (percent < 100) {
                Message next = new Message();
                next.obj = ++percent;
                handler.sendMessageDelayed(next, 10);
            }
        }
    };

    @Override
    public void onClick(View v) {
        start(v);
    }

    public void start(View view) {
        Message msg = new Message();
        msg.obj = 0;
        // The first step is delayed 100 ms and begins at 0, which starts the chain in the handler.
        handler.sendMessageDelayed(msg, 100);
    }
}
