/*
 * Shows a popup with two operation buttons above an anchor view and reports which one was tapped
 * to an IconClickListener. The PopupWindow is built on the first show and then reused, so the
 * button layout and visibility are fixed at that point. A tap dismisses the popup before the
 * listener receives 1 for the attach button or 0 for the step button, and showOrDismiss switches
 * between showing and hiding.
 */
package com.quaralia.mobileoa.frgs;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.quaralia.frame.R;
import com.quaralia.frame.common.utils.DensityUtil;
import com.quaralia.frame.core.controls.IconClickListener;

public class MOATodoOperateMenu implements OnClickListener {
    Activity activity;
    PopupWindow pop;
    View anchor;

    Button btn_attach, btn_step;

    String[] titles;

    IconClickListener iconClickListener;
    /**
     * Pixel sizes converted from dp, itemHeight 10dp and margin 5dp, used only to place the popup.
     */
    int itemHeight;
    int margin;

    public MOATodoOperateMenu(Activity activity, View anchor, String[] titles,
                              IconClickListener iconClickListener) {
        super();
        this.activity = activity;
        this.anchor = anchor;
        this.titles = titles;
        this.iconClickListener = iconClickListener;
        //通过dp2px算出各种尺寸
        itemHeight = DensityUtil.dip2px(activity, 10);
        margin = DensityUtil.dip2px(activity, 5);
    }

    public void dismiss() {

        if (pop == null)
            return;

        if (pop.isShowing())
            pop.dismiss();
    }

    public boolean isShowing() {

        return pop.isShowing();

    }


    @Override
    public void onClick(View v) {

        dismiss();

        if(v == btn_attach)

            iconClickListener.iconClick(1);

        else if(v == btn_step)

            iconClickListener.iconClick(0);

    }

    /**
     * 显示下拉菜单
     */
    public void show() {
        if (pop == null) {

            View popView = LayoutInflater.from(activity).inflate(
                    R.layout.moa_todo_pop, null);

            btn_attach = (Button) popView
                    .findViewById(R.id.btn_operatemenu_attach);

            btn_step = (Button) popView.findViewById(R.id.btn_operatemenu_step);

            btn_attach.setOnClickListener(this);

            btn_step.setOnClickListener(this);

            // With no titles or a single one, the attach button is hidden; INVISIBLE still keeps
            // its space in the layout.
            if (titles == null || ( titles.length == 1 )) {

                btn_attach.setVisibility(View.INVISIBLE);
            }else{
                btn_attach.setVisibility(View.VISIBLE);
            }

            // Created focusable so it takes input while shown; a background is set, which
            // PopupWindow needs on older Android versions for outside touches to dismiss it.
            pop = new PopupWindow(popView, LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, true);

            pop.setTouchable(true);
            pop.setBackgroundDrawable(new BitmapDrawable());
        }

        if (!pop.isShowing())

        {
            // The popup's top-left corner sits margin to the right of the anchor's left edge and
            // ten item heights, 100dp, above its top; for an anchor at y=1000px on a 2x screen it
            // opens at y=800.
            int[] location = new int[2];

            //anchor 就是出现菜单所依赖的view
            anchor.getLocationInWindow(location);// 获取在当前窗口内的绝对坐标，
            // 各位看官可自己决定如何设置菜单显示位置
            pop.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0]  + margin, location[1] - itemHeight*10);
        }


    }

    public void showOrDismiss() {

        // The null check comes first because isShowing calls pop directly; before the first show
        // this goes straight to show.
        if (pop != null && isShowing())
            dismiss();
        else
            show();

    }


}
