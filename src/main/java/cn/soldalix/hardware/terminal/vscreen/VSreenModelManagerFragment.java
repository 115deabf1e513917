/*
 * Lists the modes of one category, each with an on/off box, and saves every change right away. A
 * cached mode list can fill the list before the server reply arrives; the reply then replaces it.
 * Tapping a row flips its box, and a box change updates the mode's status locally and sends a save
 * request for that single mode.
 */
package cn.soldalix.hardware.terminal.vscreen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.TerminalManager;
import cn.soldalix.groups.logic.transport.data.ModeListResp;
import cn.soldalix.groups.logic.transport.data.VScreenSpacesResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.SimpleAdapterFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.List;

/**
 * 智能终端硬件-每一个vscreen的模式管理
 */
@FragmentName("VSreenModelManagerFragment")
public class VSreenModelManagerFragment extends SimpleAdapterFragment<ModeListResp.Mode> implements CompoundButton.OnCheckedChangeListener {

    /**
     * Read from the "data" extra set by start(). Its school and category ids key the cache and are
     * used by the list request and the save request.
     */
    @SimpleAutowire("data")
    private VScreenSpacesResp.Category mCategory;
    private TerminalManager service;

    @Override
    protected void loadCachedData() {
        super.loadCachedData();
        // The cache key is the list request id as a string, followed by the school and category
        // ids, so each category keeps its own cached list.
        ModeListResp list = getCacheByKeys(ModeListResp.class, Integer.toString(17166), Long.toString(mCategory.getSchoolId()),
                Long.toString(mCategory.getId()));
        if (list != null) {
            bindModels(list);
        }
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        Object result = response.getData();
        // The reply's code is not checked here. Any non-null reply for the list id is bound, and a
        // save reply only hides progress.
        switch (requestId) {
            case 17166: {
                hideProgress();
                if (result != null) {
                    bindModels((ModeListResp) result);
                }
                break;
            }
            case 17167: {
                hideProgress();
                break;
            }
            default: {
                super.handleResponse(response);
                break;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showProgress(R.string.loading_data);
        initHandler();
        service = new TerminalManager(getAppContext());
        service.getVSModeList(Long.toString(mCategory.getSchoolId()),
                Long.toString(mCategory.getId()), new WeakRefResponseListener(this));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Object tag = buttonView.getTag();
        if (tag instanceof ModeListResp.Mode) {
            ModeListResp.Mode mode = (ModeListResp.Mode) tag;
            mode.setStatus(isChecked ? "1" : "0");
            showProgress(R.string.submitting_data);


            ModeListResp category = new ModeListResp();
            category.setCategoryId(mCategory.getId());
            category.setSchoolId(mCategory.getSchoolId());
            List<ModeListResp.Mode> list = new ArrayList<>();
            ModeListResp.Mode m = new ModeListResp.Mode();
            m.setStatus(mode.getStatus());
            m.setType(mode.getType());
            m.setCategoryId(mode.getCategoryId());
            m.setSchoolId(mode.getSchoolId());
            list.add(m);
            category.setModes(list);
            service.saveVSMode(category, new WeakRefResponseListener(this));
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.modelStatusCheckBox);
        boolean checked = !checkBox.isChecked();
        checkBox.setChecked(checked);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        showTitle(R.string.smart_terminal_vscreen_category_setting_item_model_manager);
        // Registers this fragment for row taps, which onItemClick turns into box flips.
        getAdapter().setOnItemClickListener(this);
    }

    public static void start(Context context, VScreenSpacesResp.Category category) {
        Intent i = BaseFragment.createIntent(context, VSreenModelManagerFragment.class);
        i.putExtra("data", category);
        context.startActivity(i);
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, ModeListResp.Mode mode) {
        super.bindItem(holder, mode);
        holder.setText(R.id.modelNameTextView, StringUtils.emptyIfNull(mode.getName()));
        holder.setText(R.id.descriptionTextView, StringUtils.emptyIfNull(mode.getDescription()));
        CheckBox checkBox = (CheckBox) holder.getView(R.id.modelStatusCheckBox);
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked("1".equals(mode.getStatus()));
        checkBox.setTag(mode);
        checkBox.setOnCheckedChangeListener(this);
    }

    private void bindModels(ModeListResp list) {
        getAdapter().setNewData(list.getModes());
    }

    /**
     * Returns true to the base class's cache switch.
     */
    @Override
    protected boolean isCacheEnabled() {
        return true;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_vsreen_model_manager;
    }
}
