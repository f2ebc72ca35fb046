/*
 * Lists the sign status of one mail's recipients and lets the user recall the mail from selected
 * recipients. initData reads the mail guid from the "MailGuid" extra, requests the sign list, and
 * builds the adapter only when that response succeeds. The nav-bar popup then works on the
 * adapter's check state. Recall sends the selected receiver guids with the mail guid and closes
 * the screen after success, or closes it at once when nothing is selected.
 */
package com.quaralia.mobileoa.actys;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import butterknife.InjectView;

import com.app.moa.request.MailReturnRequest;
import com.app.moa.request.MailSignListRequest;
import com.quaralia.frame.R;
import com.quaralia.frame.app.ResponseHandler;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.frame.core.controls.IconClickListener;
import com.quaralia.frame.core.controls.ListPopup;
import com.quaralia.frame.core.controls.ToastUtil;
import com.quaralia.mobileoa.action.MailHelper;
import com.quaralia.mobileoa.model.MOAEmailSignModel;
import com.google.gson.JsonObject;
import com.ixsalio.adapter.MailSignAdapter;

import java.util.List;

//签收信息列表
public class MOAMailSignActivity extends MOABaseActivity{
    @InjectView(R.id.lv)
    ListView lv;

    private ListPopup popupWindow;
    private List<MOAEmailSignModel> list;
    private MailSignAdapter adapter;
    private String mailGuid;

    /**
     * The array is shared by the popup and its click handler; titles[0] flips between the
     * select-all and select-none labels, so it also records which action the next tap performs.
     */
    private final String[] titles = {"全选","收回"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setLayout(R.layout.moa_email_sign_layout);

        this.initViews();
        this.initData();
    }

    private void initData() {
        // This is the key MOAMailListActivity uses when it opens this screen from a sent mail's
        // sign item.
        mailGuid = getIntent().getStringExtra("MailGuid");
        showProgress();
        MailSignListRequest request = new MailSignListRequest();
        request.mailGuid = mailGuid;
        request.callback = new BaseTask.RefreshCallback() {
            @Override
            public void refresh(final Object obj) {
                hideProgress();
                new ResponseHandler(MOAMailSignActivity.this, (JsonObject) obj, new ResponseHandler.OnSuccessCallback() {
                    @Override
                    public void deal() {
                        // The adapter is created only here, so it stays null until the sign list
                        // has loaded.
                        list = MailHelper.parseSignList(obj);
                        adapter = new MailSignAdapter(getContext(),list);
                        lv.setAdapter(adapter);
                    }
                }, null, null, null).handleResponse();
            }
        };
        request.start();
    }

    private void initViews() {
        //导航栏右侧按钮
        this.getNbBar().setNBTitle("签收信息");
        this.getNbBar().nbRight.setImageResource(R.drawable.frm_nav_bulb);
        this.getNbBar().nbRight.setVisibility(View.VISIBLE);
    }

    @Override
    public void onNBRight() {
        // Built lazily; it is set to null after the select-all toggle so the next open rebuilds it
        // with the new titles[0] label.
        if(popupWindow == null){
            int[] icons = new int[]{R.drawable.moa_email_signselect,R.drawable.moa_email_signback};
            popupWindow = new ListPopup(this.getActivity(), this.getNbBar().nbRight, titles, icons, new IconClickListener() {
                @Override
                public void iconClick(int position) {
                    // Until the sign list has loaded there are no rows to select or recall.
                    if (adapter == null) {
                        return;
                    }
                    switch (position)
                    {
                        case 0:
                            // Example: the first tap sees "全选", checks every row with "1" and
                            // relabels to "全不选"; the next tap clears them with "0" and restores
                            // the label.
                            if ("全选".equals(titles[0])) {
                                titles[0] = "全不选";
                                adapter.setAllChecked("1");
                            }
                            else {
                                titles[0] = "全选";
                                adapter.setAllChecked("0");
                            }
                            popupWindow = null;
                            break;
                        case 1:
                            showLoading();
                            // The selected receivers' guids are sent unchanged as
                            // receiveUserGuidList; an empty result means there is nothing to
                            // recall, so the screen simply closes.
                            String selectIds = adapter.getSelectedGuids();
                            if (selectIds.isEmpty()) {
                                finish();
                            }
                            else {
                                MailReturnRequest returnRequest = new MailReturnRequest();
                                returnRequest.mailGuid = mailGuid;
                                returnRequest.receiveUserGuidList = selectIds;
                                returnRequest.callback = new BaseTask.RefreshCallback() {
                                    @Override
                                    public void refresh(Object obj) {
                                        hideLoading();
                                        new ResponseHandler(MOAMailSignActivity.this, (JsonObject) obj, new ResponseHandler.OnSuccessCallback() {
                                            @Override
                                            public void deal() {
                                                ToastUtil.showShort(getContext(),"收回成功!");
                                                finish();
                                            }
                                        },null,null,null).handleResponse();
                                    }
                                };
                                returnRequest.start();
                            }
                            break;
                    }
                }
            });
        }
        popupWindow.toggle();
    }

}
