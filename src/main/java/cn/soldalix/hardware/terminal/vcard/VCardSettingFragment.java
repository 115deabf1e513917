/*
 * Shows a school's card spending limits as a sectioned list. onActivityCreated binds a
 * RemindSettingReceiver helper to the list for message type "1131" and then requests the consume
 * settings. When response 0x4103 arrives, each category is flattened into a header row followed by
 * one row per metadata entry. Tapping a metadata row opens VCardConsumeModifyFragment with request
 * code 1, and an OK result for that code reloads the list.
 */
package cn.soldalix.hardware.terminal.vcard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.architecture.comm.messageaction.RemindSettingReceiver;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.ConsumeCategoriesResp;
import cn.soldalix.groups.logic.transport.data.SectionWrapper;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.logic.TerminalManager;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.WithSectionAdapterFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.StringUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.List;

/**
 * 饭卡配置
 */

@FragmentName("VCardSettingFragment")
public class VCardSettingFragment extends WithSectionAdapterFragment<SectionWrapper> {

    @SimpleAutowire("school_id")
    private String mSchoolId;

    private TerminalManager mDataService;
    /**
     * A flat list of header and metadata rows handed to the adapter, so an adapter position equals
     * an index here. It stays null until a response with categories arrives.
     */
    private List<SectionWrapper> mSections;

    /**
     * Bound in onActivityCreated and unregistered in onDestroyView.
     */
    private RemindSettingReceiver mListHelper;

    public static Intent newIntent(Context context, String schoolId) {
        Intent intent = BaseFragment.createIntent(context, VCardSettingFragment.class);
        intent.putExtra("school_id", schoolId);
        return intent;
    }


    @Override
    public void onItemChanged(BaseRVHolderWrapper holder, SectionWrapper data) {
        super.onItemChanged(holder, data);
        holder.setText(R.id.section_title, data.header);
    }

    private void loadCategories() {
        showProgress(R.string.loading_data);
        mDataService.getConsumeSettings(mSchoolId, (Response.ResponseListener) new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        Request r = response.getRequestInfo();
        int requestId = r.getRequestId();
        BaseResp2 resp2 = (BaseResp2) response.getData();
        // Null data or any code other than 1 dismisses the spinner, shows the message and leaves
        // the list as it is.
        if (resp2 == null || resp2.getCode() != 1) {
            dismissLoading();
            UIAction.showResponseMessage(this, getActivity(), response, 0);
            return;
        }

        // Flattening example: category A with metadata m1 and m2, then category B with none,
        // becomes [A header, m1, m2, B header].
        if (requestId == 0x4103) {
            dismissLoading();
            ConsumeCategoriesResp resp = (ConsumeCategoriesResp) resp2;
            ArrayList<ConsumeCategoriesResp.Category> categories = resp.getCategories();
            // With a null or empty category list, mSections is not replaced. setNewData then gets
            // the previous list, or null if nothing has loaded yet.
            if (Utility.isCollectionNotEmpty(categories)) {
                mSections = new ArrayList<>();
                for (ConsumeCategoriesResp.Category c : categories) {
                    SectionWrapper<ConsumeCategoriesResp.Category> section = new SectionWrapper<>(c);
                    section.isHeader = true;
                    // A category with a null name gets an empty header instead of null.
                    section.header = StringUtils.nullToEmpty(c.getName());
                    mSections.add(section);
                    ArrayList<ConsumeCategoriesResp.MetaData> metaDatas = c.getMetaDatas();
                    if (Utility.isCollectionNotEmpty(metaDatas)) {
                        for (ConsumeCategoriesResp.MetaData m : metaDatas) {
                            SectionWrapper<ConsumeCategoriesResp.MetaData> metaData = new SectionWrapper<>(m);
                            mSections.add(metaData);
                        }
                    }
                }
            }
            this.adapter.setNewData(mSections);
        } else {
            super.handleResponse(response);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The group id is found from the school id through a local content query and handed to the
        // helper together with type "1131".
        String groupId = ContentQueries.GroupInfo2.queryPIdByNumberForUser(getActivity(), mSchoolId);
        mListHelper = new RemindSettingReceiver(this, getActivity(),
                groupId,
                "1131",
                getCurrentUserId());
        mListHelper.bindView(recyclerView, -1);

        // Created before loadCategories, which uses it straight away.
        mDataService = new TerminalManager(getActivity().getApplicationContext());
        initHandler();
        loadCategories();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            // Code 1 is the one onItemClick uses, so a confirmed edit reloads the limits.
            case 1: {
                loadCategories();
                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mListHelper != null) {
            mListHelper.unregister();
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        // Indexing mSections works because that same list was given to setNewData. Header rows
        // carry no setting to edit.
        SectionWrapper d = mSections.get(position);
        if (d.isHeader) {
            return;
        }
        ConsumeCategoriesResp.MetaData metaData = (ConsumeCategoriesResp.MetaData) d.t;
        // Request code 1 lets onActivityResult reload after a successful edit.
        VCardConsumeModifyFragment.start(this, metaData, mSchoolId, 1);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleAndSubTitleRes(R.string.group_switch_title, R.string.smart_terminal_vcard);
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, SectionWrapper data) {
        super.bindItem(holder, data);
        // key: day_limit为日限额，其余为单次限额
        ConsumeCategoriesResp.MetaData metaData = (ConsumeCategoriesResp.MetaData) data.t;
        String key = metaData.getKey();
        int res = R.string.smart_terminal_vcard_day_limit;
        // Because equals is called on the literal, a null key also gets the once-limit label.
        if (!"day_limit".equals(key)) {
            res = R.string.smart_terminal_vcard_once_limit;
        }
        holder.setText(R.id.key, res);
        // A null value is shown as empty text.
        holder.setText(R.id.value, StringUtils.nullToEmpty(metaData.getObj()));
    }

    @Override
    protected boolean hasSubTitle() {
        return true;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.pref_item_a;
    }
}
