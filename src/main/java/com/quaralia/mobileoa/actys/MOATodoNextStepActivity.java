/*
 * onCreate keeps the chosen target steps in targets, which backs the list, and each step's
 * handlers in handlers, keyed by ActivityGuid. Each row shows a step's name and its handlers'
 * names from that map. Tapping a row opens the person picker, whose answer comes back through
 * checkedCallBack and replaces that step's entry. The nav-bar right button checks the opinion and
 * each step, then builds and sends one request under what 5. refresh treats 5 as a finished submit
 * and reads any other reply as an opinion list to pick from.
 */
package com.quaralia.mobileoa.actys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.moa.request.HandleWaitTaskRequest;
import com.google.gson.JsonObject;
import com.quaralia.frame.R;
import com.quaralia.frame.app.ResponseHandler;
import com.quaralia.frame.core.controls.ToastUtil;
import com.quaralia.frame.core.task.BaseCallTask;
import com.quaralia.mobileoa.action.TodoAction;
import com.quaralia.mobileoa.model.MOADealTargetActivityModel;
import com.quaralia.mobileoa.model.MOAOperationModel;
import com.quaralia.mobileoa.model.MOATargetActivityInfoModel;
import com.quaralia.mobileoa.model.MOATodoOpinionModel;
import com.quaralia.mobileoa.model.MOATransactorModel;
import com.quaralia.mobileoa.model.MOAUserModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import butterknife.InjectView;
import butterknife.OnClick;

/**
 * 事项处理: handles a to-do with the operation chosen in its detail ("operationmodel"). The
 * opinion is typed or picked from the common and the user's own opinions; each target step
 * ("choosetargetguids" when several were chosen) gets its handlers from the person picker, within
 * the step's allowed handlers; Handle_DealWaitHandle_V6 then sends it on, and the screen closes
 * with RESULT_OK.
 */
public class MOATodoNextStepActivity extends MOABaseActivity implements BaseCallTask.Callback2,
        MOAChoosePersonActivity.CheckCallBack, AdapterView.OnItemClickListener {
    @InjectView(R.id.etOpinion)
    EditText etOpinion;
    @InjectView(R.id.lvTargets)
    ListView lvTargets;

    TodoAction moaTodoAction;
    MOAOperationModel operation;
    /**
     * Steps kept for this handling, in the operation's order; the adapter shows this list
     * directly, so it must be filled before setAdapter.
     */
    List<MOATargetActivityInfoModel> targets = new ArrayList<MOATargetActivityInfoModel>();
    /** Handlers chosen per target step, by its ActivityGuid. */
    HashMap<String, MOATransactorModel> handlers = new HashMap<String, MOATransactorModel>();
    ArrayAdapter<MOATargetActivityInfoModel> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.moa_todo_nextstep);
        moaTodoAction = new TodoAction(this);
        // Must be present, because operation is dereferenced a few lines below.
        operation = (MOAOperationModel) getIntent().getSerializableExtra("operationmodel");
        String title = getIntent().getStringExtra("viewtitle");
        getNbBar().setNBTitle(TextUtils.isEmpty(title) ? operation.OperationName : title);
        getNbBar().nbRightText.setText("提交");
        getNbBar().nbRightText.setVisibility(View.VISIBLE);
        etOpinion.setText(operation.DefaultOpinion);
        // Holds guids each followed by ";". For example, "A;C;" keeps steps A and C and drops B;
        // with no extra, every step is kept.
        String chosen = getIntent().getStringExtra("choosetargetguids");
        for (MOATargetActivityInfoModel target : operation.TargetActivityList) {
            if (chosen == null || chosen.contains(target.ActivityGuid + ";")) {
                targets.add(target);
                // Each kept step starts with the server's default handlers, so a step the user
                // never taps is still sent with them.
                handlers.put(target.ActivityGuid, target.DefaultTransactorList);
            }
        }
        adapter = new ArrayAdapter<MOATargetActivityInfoModel>(this, R.layout.moa_todo_target_item, R.id.tvTarget, targets) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                MOATargetActivityInfoModel target = getItem(position);
                // Reads the map on every bind, so notifyDataSetChanged after a pick shows the new
                // names.
                MOATransactorModel chosen = handlers.get(target.ActivityGuid);
                ((TextView) row.findViewById(R.id.tvTarget)).setText(target.ActivityName);
                ((TextView) row.findViewById(R.id.tvHandlers)).setText(chosen == null ? "" : chosen.UserName);
                return row;
            }
        };
        lvTargets.setAdapter(adapter);
        lvTargets.setOnItemClickListener(this);
    }

    /** 常用意见 */
    @OnClick(R.id.btnCommonOpinion)
    public void onCommonOpinion() {
        showProgress();
        moaTodoAction.submitRoute();
    }

    /** 个人意见 */
    @OnClick(R.id.btnMyOpinion)
    public void onMyOpinion() {
        showProgress();
        moaTodoAction.submitWithdraw();
    }

    /** A step whose handlers may be chosen opens the person picker, limited to its allowed handlers. */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MOATargetActivityInfoModel target = targets.get(position);
        // Steps not marked "1" keep their default handlers and ignore taps.
        if (!"1".equals(target.Is_ShowSelectUser)) {
            return;
        }
        Intent intent = new Intent(this, MOAChoosePersonActivity.class);
        intent.putExtra(MOAChoosePersonActivity.CheckTag, target.ActivityGuid);
        // Filter extras are sent only when the step has a non-empty allowed-guid list.
        if (target.TransactorFilterList != null && !target.TransactorFilterList.UserGuid.isEmpty()) {
            intent.putExtra(MOAChoosePersonActivity.TransactorFilterUserGuidsTAG, target.TransactorFilterList.UserGuid);
            intent.putExtra(MOAChoosePersonActivity.TransactorFilterUserNamesTAG, target.TransactorFilterList.UserName);
        }
        // The picker reports through this static field rather than an activity result, so the
        // field must be set before startActivity. The CheckTag extra comes back as tag and selects
        // the map entry.
        MOAChoosePersonActivity.checkCallBack = this;
        startActivity(intent);
    }

    @Override
    public void checkedCallBack(String tag, ArrayList<MOAUserModel> users, HashMap<String, Object> checkUsers) {
        MOATransactorModel chosen = new MOATransactorModel();
        for (MOAUserModel user : users) {
            // Joins guids and names with ";"; for example, users u1 and u2 give UserGuid "u1;u2".
            chosen.UserGuid += (chosen.UserGuid.isEmpty() ? "" : ";") + user.UserGuid;
            chosen.UserName += (chosen.UserName.isEmpty() ? "" : ";") + user.DisplayName;
        }
        // Replaces, rather than merges, the step's earlier handlers, including the server
        // defaults.
        handlers.put(tag, chosen);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onNBRight() {
        // Trimmed, so an opinion of only spaces counts as empty.
        String opinion = etOpinion.getText().toString().trim();
        if ("1".equals(operation.Is_RequireOpinion) && opinion.isEmpty()) {
            ToastUtil.showShort(this, "请填写处理意见");
            return;
        }
        // what 5 marks the submit reply in refresh.
        HandleWaitTaskRequest request = new HandleWaitTaskRequest(5, this);
        for (MOATargetActivityInfoModel target : targets) {
            MOATransactorModel chosen = handlers.get(target.ActivityGuid);
            // Validation stops at the first step that needs handlers and has none, before anything
            // is sent; the half-built request is dropped.
            if ("1".equals(target.Is_ShowSelectUser) && (chosen == null || chosen.UserGuid.isEmpty())) {
                ToastUtil.showShort(this, "请选择" + target.ActivityName + "的处理人");
                return;
            }
            // The step with guid "yuedu" is not sent as a target; its handler guids go in
            // yueDuUserGuidList instead.
            if ("yuedu".equals(target.ActivityGuid)) {
                request.yueDuUserGuidList = chosen == null ? "" : chosen.UserGuid;
                continue;
            }
            MOADealTargetActivityModel deal = new MOADealTargetActivityModel();
            deal.ActivityGuid = target.ActivityGuid;
            // A step with no choice is sent with an empty HandlePerson.
            deal.HandlePerson = chosen == null ? "" : chosen.UserGuid;
            request.targetActivityList.add(deal);
        }
        // These values pass through from the starting screen's extras unchanged.
        request.messageItemGuid = getIntent().getStringExtra("messageitemguid");
        request.opinion = opinion;
        request.operationGuid = operation.OperationGuid;
        // SMS is off and the remaining lists are sent empty.
        request.sendSms = "0";
        request.sendSmsJjcd = "";
        request.piBanUserGuidList = "";
        request.pdfOrNodes = getIntent().getStringExtra("pdfornodes");
        request.pdfContent = getIntent().getStringExtra("pdfcontent");
        // Progress is shown only after validation, so an early return never leaves it up.
        showProgress();
        request.start();
    }

    @Override
    public void refresh(int what, final Object result) {
        // Hidden first for every reply, whether or not it succeeds.
        hideProgress();
        new ResponseHandler(this, (JsonObject) result, new ResponseHandler.OnSuccessCallback() {
            @Override
            public void deal() {
                // RESULT_OK reports the handling to the screen that started this one before it
                // closes.
                if (what == 5) {
                    ToastUtil.showShort(getActivity(), "处理成功");
                    setResult(RESULT_OK);
                    finish();
                    return;
                }
                // Any reply other than 5 is read as an opinion list. An empty list only shows a
                // toast; otherwise its texts go to the picker along with etOpinion.
                List<MOATodoOpinionModel> list = moaTodoAction.parseOpinionList((JsonObject) result);
                if (list.isEmpty()) {
                    ToastUtil.showShort(getActivity(), "暂无意见");
                    return;
                }
                String[] options = new String[list.size()];
                for (int i = 0; i < options.length; i++) {
                    options[i] = list.get(i).OpinionText;
                }
                moaTodoAction.showOpinionPicker(options, etOpinion);
            }
        }, null, null, null).handleResponse();
    }
}
