/*
 * A single-choice category picker that saves the pick on the server before returning it. onCreate
 * fixes the category type and the single mode and preselects the id given in the arguments.
 * returnSelection stores the first selected row in picked and sends the save. handleResponse, on
 * request 3848, returns that category. Because picked is shared between the two steps, the reply
 * must follow a save sent by the same instance.
 */
package cn.soldalix.architecture.crm;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CRMRequestSender;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.UIAction;

import common.app.arch.select.CategorySelector;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a CRM client's sales stage (CRMEditClientInfoField, type 1): one of the sales-cycle
 * categories (type "217", as the client form offers them), starting from "selected_category_id".
 * The pick is saved itself as the client's "m_stage" value (the category id in userId, request
 * 3848) before the screen returns it under "json_string".
 */
@FragmentName("CrmPickerFragment")
public class CrmPickerFragment extends CategorySelector {

    /**
     * Set by returnSelection and read when the save reply arrives. It is reset at each attempt, so
     * a pick from an earlier attempt is never returned.
     */
    private CategoryResp.Category picked;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned after super.onCreate, so these values replace whatever the base set there.
        categoryType = "217";
        selectMode = MODE_SINGLE;
        Bundle args = getArguments();
        if (args != null && args.containsKey("selected_category_id")) {
            // selectedIds holds strings, so the long is converted; for example, 12 becomes "12".
            selectedIds.add(String.valueOf(args.getLong("selected_category_id")));
        }
    }

    @Override
    protected void returnSelection() {
        picked = null;
        // Rows are scanned in adapter order and the first selected one wins.
        for (CategoryResp.Category c : adapter.getData()) {
            if (isSelected(c)) {
                picked = c;
                break;
            }
        }
        // With nothing selected, no request is sent and the screen stays open.
        if (picked == null) {
            return;
        }
        // The category id goes in the userId field, its name in obj, and the group number in
        // extension.
        MetaData md = new MetaData().setMetaType("m_stage").setExtension(groupNumber)
                .setObj(picked.getName()).setUserId(picked.getId());
        ArrayList<MetaData> metaDatas = new ArrayList<MetaData>(1);
        metaDatas.add(md);
        initHandler();
        showLoadingRes(R.string.submitting_data, false);
        new CRMRequestSender(getAppContext()).saveMetaData(metaDatas, groupNumber, getCurrentUserId(),
                new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies with any other request id go to the base class.
        if (response.getRequestInfo().getRequestId() != 3848) {
            super.handleResponse(response);
            return;
        }
        // If the fragment is detached, the reply is dropped without touching the UI.
        if (!isAdded()) {
            return;
        }
        dismissLoading();
        BaseResp2 resp = (BaseResp2) response.getData();
        // On failure the message is shown and the screen stays open, so the user can pick again.
        if (resp == null || resp.getCode() != 1) {
            UIAction.showResponseMessage(this, getActivity(), response, 0);
            return;
        }
        // The pick is wrapped in a one-element list, such as [picked], before it is serialized.
        List<CategoryResp.Category> list = new ArrayList<CategoryResp.Category>(1);
        list.add(picked);
        finishWithResult(new Intent().putExtra("json_string", JsonUtils.getGson().toJson(list)));
    }
}
