/*
 * Edits one periodical issue: its number, total number, volume and publishing date. createIntent
 * passes the issue as a JSON string under "text", onCreate parses it into cycleInfo, onViewCreated
 * binds the four fields, and onActivityCreated fills them once the views exist. The OK title
 * button copies the non-empty trimmed values back into cycleInfo and sends a modifyPeriodical
 * request. A code-1 response with request id 7959 broadcasts "periodical_cycle_list_refresh"
 * locally and closes the screen.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.BookLogic;
import cn.soldalix.groups.logic.transport.data.PeriodicalPage;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

@FragmentName("PeriodicalCycleEditFragment")
public class PeriodicalCycleEditFragment extends BaseFragment{

    /**
     * Parsed from the "text" argument. It stays null when that argument is missing or empty, and
     * fillForm then leaves every field blank.
     */
    private PeriodicalPage.Periodical cycleInfo;
    private TextView numberText;
    private TextView totalText;
    private TextView volumeText;
    private TextView dateText;

    /**
     * cycleInfor should be JSON of PeriodicalPage.Periodical, because onCreate parses it with that
     * class.
     */
    public static Intent createIntent(Context context, String cycleInfor) {
        Intent stag = createIntent(context, PeriodicalCycleEditFragment.class);
        stag.putExtra("text", cycleInfor);
        return stag;
    }

    /**
     * Writes into TextViews bound in onViewCreated, which is why onActivityCreated calls it and
     * not onCreate.
     */
    private void fillForm() {
        if (cycleInfo == null) {
            return;
        }
        numberText.setText(cycleInfo.getPeriodicalNo());
        totalText.setText(cycleInfo.getPeriodicalTotal());
        volumeText.setText(cycleInfo.getVolumeNo());
        dateText.setText(cycleInfo.getPublishingDate());
    }

    /**
     * A blank field keeps the old value: clearing the volume and submitting leaves the volume
     * unchanged. The whole cycleInfo is sent, including fields not shown on this form.
     */
    private void submitForm(){
        String trim = numberText.getText().toString().trim();
        if (StringUtils.isNotEmpty(trim)) {
            cycleInfo.setPeriodicalNo(trim);
        }
        trim = totalText.getText().toString().trim();
        if (StringUtils.isNotEmpty(trim)) {
            cycleInfo.setPeriodicalTotal(trim);
        }
        trim = volumeText.getText().toString().trim();
        if (StringUtils.isNotEmpty(trim)) {
            cycleInfo.setVolumeNo(trim);
        }
        trim = dateText.getText().toString().trim();
        if (StringUtils.isNotEmpty(trim)) {
            cycleInfo.setPublishingDate(trim);
        }
        PeriodicalPage page = new PeriodicalPage();
        page.setPeriodical(cycleInfo);
        // Loading stays until the 7959 branch in handleResponse dismisses it.
        showLoadingData();
        BookLogic logic = new BookLogic(MGApp.getInstance());
        logic.modifyPeriodical(page, createWeakResponseListener());

    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        if (7959 == requestId) {
            dismissLoading();
            PeriodicalPage periodicalPage = (PeriodicalPage) response.getData();
            // On failure only the message is shown and the form stays open, so the user can submit
            // again.
            if (periodicalPage == null || 1 != periodicalPage.getCode()) {
                UIAction.showResponseMessage(this, getActivity(), response, 0);
                return;
            }
            // The local broadcast reaches receivers in this app process. A list screen reloads
            // only if it registered this exact action string.
            Intent intent = new Intent("periodical_cycle_list_refresh");
            LocalBroadcastManager.getInstance(getAppContext()).sendBroadcast(intent);


            finishSelf();
        } else {
            super.handleResponse(response);
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fillForm();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The right title button is the OK icon set in onViewCreated. Any other click goes to the
        // base class.
        if (R.id.title_right_img_btn == id) {
            submitForm();
        }
        else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            String text = args.getString("text");
            if (StringUtils.isNotEmpty(text)) {
                cycleInfo = Utility.fromJsonString(text, PeriodicalPage.Periodical.class);
            }
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        showTitle(R.string.periodical_edit);

        UIAction.setRightTitleImageButton(view, R.drawable.ic_ok, this);

        numberText = UIAction.setItemValueRightAligned(view, R.id.item_number, R.string.journal_num);
        // TYPE_CLASS_PHONE brings up a phone-style keypad for the numeric fields. Volume and date
        // keep the default input type.
        numberText.setInputType(InputType.TYPE_CLASS_PHONE);
        totalText = UIAction.setItemValueRightAligned(view, R.id.item_total_number, R.string.journal_total_num);
        totalText.setInputType(InputType.TYPE_CLASS_PHONE);
        volumeText = UIAction.setItemValueRightAligned(view, R.id.item_volume_number, R.string.volume_number);
        dateText = UIAction.setItemValueRightAligned(view, R.id.item_data, R.string.v_book_house_time);
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.fragment_periodical_cycle_edit;
    }
}
