/*
 * Shows a loading dialog built from the loading_dialog style and layout. The back key can cancel
 * it, but touches outside it cannot.
 */
package com.quaralia.frame.core.controls;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.quaralia.frame.utils.resource.ResourceUtils;

public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context) {
        super(context, ResourceUtils.getStyleId("loading_dialog"));

        // 加载布局文件
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent. Only the dialog_view LinearLayout found inside it becomes the
        // content below, sized to wrap its children.
        View dialogview = inflater.inflate(ResourceUtils.getLayoutId("loading_dialog"), null);
        // 获得布局中的LinearLayout布局
        LinearLayout layout = (LinearLayout) dialogview.findViewById(ResourceUtils.getId("dialog_view"));
        // 点击外部不可取消
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(true);
        // 把此layout布局到父容器中
        this.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }
}
