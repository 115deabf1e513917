/*
 * Shows the selectable periods as a checklist and writes the checked day indexes into one
 * VscreenSets field, picked by the "type" extra. onActivityCreated pre-checks the periods whose
 * indexes are stored in that field, sorts the list and hands it to the adapter. Row clicks keep
 * each period's check flag in step with its checkbox. On confirm, the bright type returns the
 * settings to the caller at once, while every other type sends them to the server through
 * TerminalManager and returns them only after a successful response.
 */
package cn.soldalix.hardware.terminal.vscreen;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.TerminalManager;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.VScreenCategorySetsResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.SimpleAdapterFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 选择时间段
 */
@FragmentName("VScreenPeriodsSettingsFragment")
public class VScreenPeriodsSettingsFragment extends SimpleAdapterFragment<VScreenCategorySetsResp.DefaultPeriod> {
    /**
     * Selects which day field is read and written; it is compared against TYPE_BRIGHT and
     * TYPE_POWER_OFF with equals.
     */
    @SimpleAutowire("type")
    private Integer mType;
    public static final Integer TYPE_BRIGHT = 1;
    public static final Integer TYPE_POWER_OFF = 2;


    private TerminalManager requestSender;

    @SimpleAutowire("datas")
    private ArrayList<VScreenCategorySetsResp.DefaultPeriod> mDefaultPeriods;
    @SimpleAutowire("data")
    private VScreenCategorySetsResp.VscreenSets mVscreenSets;

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        BaseResp2 resp2 = (BaseResp2) response.getData();
        if (resp2 == null || resp2.getCode() != 1) {
            dismissLoading();
            UIAction.handleFailedResponse(this, getActivity(), response, 0);
            return;
        }

        if (requestId == 17159) {
            dismissLoading();
            Intent intent = new Intent();
            intent.putExtra("data", mVscreenSets);
            finishWithResult(intent);
        } else {
            super.handleResponse(response);
        }
    }

    @Override
    protected void onRightImageButtonClick(View v, int position) {
        super.onRightImageButtonClick(v, position);
        List<VScreenCategorySetsResp.DefaultPeriod> datas = adapter.getData();
        List<Integer> days = new ArrayList<>();
        for (VScreenCategorySetsResp.DefaultPeriod item : datas) {
            if (item.isCheck()) {
                days.add(item.getDayIndex());
            }
        }
        Collections.sort(days);
        if (mVscreenSets != null) {
            VScreenCategorySetsResp rp = new VScreenCategorySetsResp();
            rp.setVscreenSets(mVscreenSets);
            if (TYPE_BRIGHT.equals(mType)) {
                if (days.isEmpty()) {
                    showToastRes(R.string.smart_terminal_vscreen_select_periods_empty);
                } else {
                    mVscreenSets.setBrightDays(Utility.joinWithComma(days));
                    Intent intent = new Intent();
                    intent.putExtra("data", mVscreenSets);
                    finishWithResult(intent);
                }
            } else {
                if (TYPE_POWER_OFF.equals(mType)) {
                    mVscreenSets.setPowerOffDays(Utility.joinWithComma(days));
                }
                requestSender = new TerminalManager(getAppContext());
                initHandler();
                showProgress(R.string.submitting_data);
                requestSender.updateVScreenSets(rp, new WeakRefResponseListener(this));
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (mVscreenSets != null && mDefaultPeriods != null) {
            String brightDays = null;
            if (TYPE_BRIGHT.equals(mType)) {
                brightDays = mVscreenSets.getBrightDays();
            } else if (TYPE_POWER_OFF.equals(mType)) {
                brightDays = mVscreenSets.getPowerOffDays();
            }
            List<Integer> days = new ArrayList<>();

            if (StringUtils.isNotEmpty(brightDays)) {
                String[] split = brightDays.split(",");
                for (String s : split) {
                    days.add(Integer.valueOf(s));
                }
            }
            if (Utility.isNotEmpty(mDefaultPeriods) && !days.isEmpty()) {
                for (VScreenCategorySetsResp.DefaultPeriod period : mDefaultPeriods) {
                    if (days.contains(period.getDayIndex())) {
                        period.setCheck(true);
                    }
                }
            }
            Collections.sort(mDefaultPeriods);

            adapter.setNewData(mDefaultPeriods);
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter1, View view, int position) {
        super.onItemClick(adapter1, view, position);
        VScreenCategorySetsResp.DefaultPeriod defaultPeriod = adapter.getData().get(position);
        CheckBox checkbox = (CheckBox) view.findViewById(R.id.checkbox);
        checkbox.toggle();
        defaultPeriod.setCheck(checkbox.isChecked());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.smart_terminal_vscreen_select_periods);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
    }

    public static void open(Fragment fragment, ArrayList<VScreenCategorySetsResp.DefaultPeriod> datas, int type, VScreenCategorySetsResp.VscreenSets data,
                            int requestCode) {
        Intent intent = BaseFragment.createIntent(fragment.getActivity(), VScreenPeriodsSettingsFragment.class);
        intent.putExtra("datas", datas);
        intent.putExtra("data", data);
        intent.putExtra("type", type);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public void bindItem(BaseRVHolderWrapper data, VScreenCategorySetsResp.DefaultPeriod item) {
        super.bindItem(data, item);
        data.setText(R.id.key, item.getDayName());
        CheckBox checkbox = (CheckBox) data.getView(R.id.checkbox);
        checkbox.setChecked(item.isCheck());
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.pref_item_with_check;
    }
}
