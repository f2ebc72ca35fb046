/*
 * Sample screen that shows a light-bulb button in the navigation bar; tapping it opens an iOS 7
 * style action sheet, and the chosen item index is shown in a toast.
 */
package com.quaralia.frame.smp;

import android.os.Bundle;
import android.view.View;

import com.quaralia.frame.R;
import com.quaralia.frame.actys.SMPBaseFragment;
import com.quaralia.frame.core.controls.ToastUtil;
import com.actionsheet.widget.ActionSheetDialog;

public class SMPActionSheetFragment extends SMPBaseFragment implements ActionSheetDialog.OnItemClickListener
{

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The theme is set on the activity before any dialog is built, so the action sheet created
        // later uses this style.
        getActivity().setTheme(R.style.ActionSheetStyleIOS7);

        getNbBar().nbRight.setImageResource(R.drawable.frm_nav_bulb);
        getNbBar().nbRight.setVisibility(View.VISIBLE);
    }

    @Override
    public void onNBRight()
    {
        ActionSheetDialog dialog = new ActionSheetDialog(getActivity());
        dialog.setCancelButtonTitle("取消");
        // Items are numbered in the order they are added: 0 is 回复 and 1 is 转发. Cancel is a
        // separate button.
        dialog.addItems("回复", "转发");
        dialog.setItemClickListener(this);
        dialog.setCancelable(true);
        dialog.show();
    }

    @Override
    public void onItemClick(int position)
    {
        // position is the index of the item as added in onNBRight.
        ToastUtil.showShort(getContext(), "you select " + position);
    }
}
