/*
 * Lets the user choose the weekdays and grades a course push goes out on, then submits them.
 * onActivityCreated builds a three-column week grid and section titles above the grade list, then
 * requests the current settings. handleResponse for request 16131 fills both lists and seeds
 * selectedWeeks and selectedGrades with the items whose isSelect is 1. Clicking a row in either
 * list toggles that item in its selection list and toggles its check mark. The OK button requires
 * both selections to be non-empty, joins them into comma-separated strings and submits them;
 * request 16132 then closes the loading dialog and the screen.
 */
package cn.soldalix.architecture.comm_curriculum;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import cn.soldalix.architecture.comm.messageaction.RemindSettingReceiver;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ThirdPartAppManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.CoursePushResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.adapter.SimpleAdapter;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.SimpleAdapterFragment;
import cn.soldalix.groups.utils.AutowireUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.ui.comm_view.CheckableLinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.List;

/**
 * 年级推送设置
 */
@FragmentName(value = "ThirdPartAppSettingFragment")
public class ThirdPartAppSettingFragment extends SimpleAdapterFragment<CoursePushResp.CoursePush.GradeSetting> {

    /**
     * Injected from the extras built by newIntent; it is sent as groupId on submit and used to
     * look up the group id for the reminder receiver.
     */
    @SimpleAutowire("group_number")
    String mGroupNumber;
    @SimpleAutowire("message_type")
    String mMessageType;
    private RemindSettingReceiver receiver;
    private SimpleAdapter weekAdapter;
    /**
     * The weeks and grades to submit; each list is created lazily on the first response or click,
     * so null and empty both mean nothing is selected.
     */
    private List<CoursePushResp.CoursePush.WeekSetting> selectedWeeks;
    private List<CoursePushResp.CoursePush.GradeSetting> selectedGrades;
    /**
     * Id of the setting loaded from the server, sent back on submit.
     */
    private Long settingId;
    private ThirdPartAppManager requester;

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId){
            case 16131:
                CoursePushResp coursePushResp = (CoursePushResp) response.getData();
                CoursePushResp.CoursePush coursePush = coursePushResp.coursePush;
                if (coursePush == null){
                    return;
                }
               settingId = coursePush.id;
                List<CoursePushResp.CoursePush.WeekSetting> weekSettings = coursePush.weekSettings;
                if (Utility.isCollectionNotEmpty(weekSettings)){
                    // Week settings go to the grid adapter in the header, and grade settings go to
                    // the fragment's own list adapter.
                    weekAdapter.setDataList(weekSettings);
                    if (selectedWeeks == null){
                        selectedWeeks = new ArrayList<>();
                    }
                    for (CoursePushResp.CoursePush.WeekSetting weekSetting : weekSettings){
                        // Only isSelect 1 counts as preselected; any other value starts
                        // unselected.
                        if (weekSetting.isSelect == 1){
                            selectedWeeks.add(weekSetting);
                        }
                    }
                }
                List<CoursePushResp.CoursePush.GradeSetting> gradeSettings = coursePush.gradeSettings;
                if (Utility.isCollectionNotEmpty(gradeSettings)){
                    adapter.setNewData(gradeSettings);
                    if (selectedGrades == null){
                        selectedGrades = new ArrayList<>();
                    }
                    for (CoursePushResp.CoursePush.GradeSetting gradeSetting : gradeSettings){
                        if (gradeSetting.isSelect == 1){
                            selectedGrades.add(gradeSetting);
                        }
                    }
                }
                break;
            case 16132:
                // Closes the non-cancellable loading dialog opened in onRightImageButtonClick and leaves the
                // screen.
                dismissLoading();
                finishSelf();
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    protected boolean isResponseEnabled() {
        return true;
    }

    @Override
    protected void onRightImageButtonClick(View view, int messageId) {
        super.onRightImageButtonClick(view, messageId);
        // Submitting needs at least one week and one grade; otherwise a hint names the missing
        // choice and nothing is sent.
        if (Utility.isCollectionEmpty(selectedWeeks)){
            showToast(getFormattedString(R.string.hint_input_what, R.string.push_every_week));
            return;
        }
        if (Utility.isCollectionEmpty(selectedGrades)){
            showToast(getFormattedString(R.string.hint_input_what, R.string.range));
            return;
        }
        CoursePushResp coursePushResp  = new CoursePushResp();
        CoursePushResp.CoursePush coursePush = new CoursePushResp.CoursePush();
        coursePushResp.coursePush = coursePush;
        coursePushResp.appType = mMessageType;
        coursePush.groupId = mGroupNumber;
        coursePush.ispush = "1";
        // A null or 0 settingId leaves id unset on the payload.
        if (settingId != null && settingId != 0){
            coursePush.id = settingId;
        }

        StringBuilder stringBuilder = new StringBuilder();
        for(CoursePushResp.CoursePush.WeekSetting e : selectedWeeks){
            stringBuilder.append(e.id).append(",");
        }
        // Each id is followed by a comma and the last comma is removed, so ids 1, 3 and 5 give
        // 1,3,5; the emptiness checks above keep the builder non-empty, so deleteCharAt has a
        // character to remove.
        coursePush.week = stringBuilder.deleteCharAt(stringBuilder.length() - 1).toString();
        StringBuilder gradeBuilder = new StringBuilder();
        for (CoursePushResp.CoursePush.GradeSetting e : selectedGrades){
            gradeBuilder.append(e.value).append(",");
        }
        // Grades are joined by value rather than id, in the order they were loaded or selected.
        coursePush.grades = gradeBuilder.deleteCharAt(gradeBuilder.length() - 1).toString();
        showLoadingRes(R.string.submitting_data,false);
        requester.pushApp(coursePushResp,new WeakRefResponseListener(this));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        UIAction.setTitle(this, R.string.exam_score_grade_set);
        View v = getView();
        UIAction.setRightImageButton(v, R.drawable.ic_ok, this);
        // The week grid is a separate RecyclerView that becomes a header of the grade list.
        RecyclerView rvPrefs = new RecyclerView(getActivity());
        setupRecyclerView(rvPrefs);
        receiver = new RemindSettingReceiver(
                this,
                getActivity(),
                ContentQueries.GroupInfo2.queryPIdByNumberForUser(getActivity(), mGroupNumber),
                mMessageType,
                getCurrentUserId()
        );
        receiver.bindView(rvPrefs, -1);
        // Both section rows hide their arrow and value views and show only a title.
        View weekSection = LayoutInflater.from(getActivity()).inflate(R.layout.list_enhance_section_item, recyclerView, false);
        weekSection.findViewById(R.id.ic_arrow).setVisibility(View.GONE);
        weekSection.findViewById(R.id.value).setVisibility(View.GONE);
        ((TextView)weekSection.findViewById(R.id.section_title)).setText(R.string.push_every_week);
        // Headers are added in the order week title, week grid, range title, so the grid sits
        // between the two titles above the grade rows.
        adapter.addHeaderView(weekSection);
        View rangeSection = LayoutInflater.from(getActivity()).inflate(R.layout.list_enhance_section_item, recyclerView, false);
        rangeSection.findViewById(R.id.ic_arrow).setVisibility(View.GONE);
        rangeSection.findViewById(R.id.value).setVisibility(View.GONE);
        ((TextView)rangeSection.findViewById(R.id.section_title)).setText(R.string.range);
        adapter.addHeaderView(rvPrefs);
        adapter.addHeaderView(rangeSection);

        // The manager gets the application context rather than the activity.
        requester = new ThirdPartAppManager(getActivity().getApplicationContext());
        initHandler();
        // The saved setting comes back as request 16131 in handleResponse.
        requester.getAppSettings(getCurrentUserId(),mGroupNumber,mMessageType,new WeakRefResponseListener(this));

    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.pref_item_with_check;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        if (selectedGrades  == null){
            selectedGrades = new ArrayList<>();
        }
        // A grade row's root view must be a CheckableLinearLayout, because it is cast directly.
        CheckableLinearLayout checkableLinearLayout = (CheckableLinearLayout) view;
        CoursePushResp.CoursePush.GradeSetting pref = (CoursePushResp.CoursePush.GradeSetting) adapter.getItem(position);
        // An unselected grade is added and checked, and a selected one is removed and unchecked;
        // contains and remove compare items with equals.
        if (!selectedGrades.contains(pref)){
            selectedGrades.add(pref);
            checkableLinearLayout.setChecked(true);
        }else {
            selectedGrades.remove(pref);
            checkableLinearLayout.setChecked(false);
        }
    }

    public static Intent newIntent(Context context, String groupNumber, String messageType) {
        Intent intent = BaseFragment.createIntent(context, ThirdPartAppSettingFragment.class);
        // The extras are given in the same order as the autowired fields are declared: group
        // number first, then message type.
        AutowireUtils.injectIntentExtras(intent, ThirdPartAppSettingFragment.class, groupNumber, messageType);
        return intent;
    }

    /**
     * 初始化列表
     */
    private void setupRecyclerView(RecyclerView rvPrefs) {
        rvPrefs.setBackgroundColor(getResources().getColor(R.color.white));

        rvPrefs.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        // Three weekdays per row.
        rvPrefs.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        weekAdapter = new SimpleAdapter<CoursePushResp.CoursePush.WeekSetting>(R.layout.pref_item_with_check) {
            @Override
            protected void convert(BaseRVHolderWrapper holder, CoursePushResp.CoursePush.WeekSetting pref) {
                super.convert(holder, pref);
                holder.setText(R.id.key, pref.name);
                CheckableLinearLayout checkableLinearLayout = (CheckableLinearLayout) holder.getView(R.id.group);
                Checkable checkable = holder.getView(R.id.checkbox);
                checkableLinearLayout.setCheckableChild(checkable);
                checkableLinearLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_pref_item_divider_none));
                // Week rows take their check state from isSelect, while a click changes the row's
                // check state directly.
                checkableLinearLayout.setChecked(pref.isSelect == 1);
            }
        };
        rvPrefs.setAdapter(weekAdapter);
        weekAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (selectedWeeks  == null){
                    selectedWeeks = new ArrayList<>();
                }
                // Week grid rows must also have a CheckableLinearLayout as their root view.
                CheckableLinearLayout checkableLinearLayout = (CheckableLinearLayout) view;
                CoursePushResp.CoursePush.WeekSetting pref = (CoursePushResp.CoursePush.WeekSetting) adapter.getItem(position);
                if (!selectedWeeks.contains(pref)){
                    selectedWeeks.add(pref);
                    checkableLinearLayout.setChecked(true);
                }else {
                    selectedWeeks.remove(pref);
                    checkableLinearLayout.setChecked(false);
                }
            }
        });
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, CoursePushResp.CoursePush.GradeSetting pref) {
        super.bindItem(holder, pref);
        holder.setText(R.id.key, pref.name);
        CheckableLinearLayout checkableLinearLayout = (CheckableLinearLayout) holder.getView(R.id.group);
        Checkable checkable = holder.getView(R.id.checkbox);
        checkableLinearLayout.setCheckableChild(checkable);
        checkableLinearLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_pref_item_divider_none));
        // The checked state follows selectedGrades, falling back to isSelect before it exists.
        checkableLinearLayout.setChecked(selectedGrades != null ? selectedGrades.contains(pref) : pref.isSelect == 1);
    }
}
