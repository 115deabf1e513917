/*
 * Builds a course change request for one group's course table and sends it as a message to chosen
 * approvers. classType "1" or "2" picks the title and what a cell tap does. onActivityCreated
 * reads the table id and two school settings from local content, then loads the periods. The first
 * period's table is shown, and a tapped cell becomes the source of a ChangeApply sent through
 * courseRequest. Every server reply comes back through handleResponse, keyed by request id.
 * canPublish and exchangeMode mark pending work: back, the left button and the date title then ask
 * first, and confirming calls revertChanges before the screen leaves or reloads.
 */
package cn.soldalix.architecture.course;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CourseTableRequest;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.ChangeApply;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.ContactData;
import cn.soldalix.groups.logic.transport.data.CourseTable;
import cn.soldalix.groups.logic.transport.data.CourseTablePeriodResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.SubstitutionCourseUserResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.MgAlertDialog;
import cn.soldalix.groups.ui.view.table.MediationCourseTableViewInfo;
import cn.soldalix.groups.utils.AlertDialogExt;
import cn.soldalix.groups.utils.EditableFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtil;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

@FragmentName("PublishMediationCourseMessageFragment")
public class PublishMediationCourseMessageFragment extends BaseFragment implements MediationCourseTableViewInfo.CellClickListener, EditableFragment, DialogInterface.OnClickListener {
    /**
     * Hidden until a successful reply under request id 15878; tapping it reaches
     * onRightImageButtonClick, which sends only while canPublish is set.
     */
    protected ImageButton okButton;
    protected String groupNumber;
    protected String groupId;
    protected String groupName;
    /**
     * Created in onActivityCreated only once a course table id is found; every load and submit
     * below goes through it.
     */
    protected CourseTableRequest courseRequest;
    protected MediationCourseTableViewInfo timeTableView;
    /**
     * The group's getPId(); when it is empty the screen closes itself.
     */
    protected String courseTableId;
    protected TextView titleDateView;
    protected TextView membersCountView;

    /**
     * Copied from the shown period by showPeriod and reused for the table load, the exchange
     * lookup, the substitute pickers, the apply and the message.
     */
    protected String startDate;
    protected String endDate;
    protected View emptyView;
    /**
     * Source cell picked outside exchange mode; its id becomes the apply's source id.
     */
    protected CourseTable.TableData.TableCell selectedItem;
    /**
     * The first loaded period, or the one returned by the period picker under request code 1.
     */
    protected CourseTablePeriodResp.Data selectedPeriod;
    protected View approvalPersonView;
    /**
     * Both lists are set to the same parsed result from the member picker; selectedMembers
     * preselects users when the picker reopens, and approvalPersons feeds buildReceivers.
     */
    protected List<GroupRelationInfo> approvalPersons;
    protected List<GroupRelationInfo> selectedMembers;
    protected String classType;
    protected SubstitutionCourseUserResp.User substituteUser;
    /**
     * The server's period list, passed to both period pickers; neither picker opens while it is
     * null or empty.
     */
    protected ArrayList<CourseTablePeriodResp.Data> periods;
    protected View changeBtnView;
    /**
     * Number of a group sharing courseTableId, or groupNumber if none; used as the key for both
     * school settings.
     */
    protected String schoolId;
    /**
     * Set after success under 15878; together with exchangeMode it decides whether leaving needs a
     * confirmation.
     */
    protected boolean canPublish = false;
    /**
     * True once an exchange table is shown; from then on a cell tap picks the target instead of
     * the source.
     */
    protected boolean exchangeMode = false;
    /**
     * True only when the stored exchange-control setting is exactly "0"; it hides the approver row
     * and drops the approver check before sending.
     */
    protected boolean exchangeDisabled;
    /**
     * Set when the user confirms clearing from the date title, so the next success under 15876
     * reopens the period picker instead of finishing.
     */
    protected boolean clearPending = false;
    protected AlertDialogExt cancelEditDialog;
    /**
     * True only when the cross-subject setting is exactly "1"; substitution then goes through
     * SelectCourseFragment first.
     */
    private boolean crossSubjectEnabled;

    /**
     * The extra keys written here must match the ones onCreate reads.
     */
    public static Intent newIntent(Context context, String groupId, String groupNumber, String groupName, String classType) {
        Intent intent = NormalActivity.createIntent(context, PublishMediationCourseMessageFragment.class);
        NormalActivity.configureIntent(intent);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("type", classType);
        return intent;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes a cancel-edit dialog that is still showing when the view is torn down.
        if (cancelEditDialog != null && cancelEditDialog.isShowing()) {
            cancelEditDialog.dismiss();
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        // Reads the keys written by newIntent.
        groupNumber = data.getString("group_number");
        groupId = data.getString("group_id");
        groupName = data.getString("group_name");
        classType = data.getString("type");
    }

    @Override
    public boolean onBackPressed() {
        // Returns true, consuming the back press, only while the cancel-edit dialog is shown for
        // pending work.
        return showUnsavedDialog();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.publish_create_mediation_class_frag;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Any classType other than "1" or "2" leaves the title unchanged.
        if ("1".equals(classType)) {
            setTitle(getString(R.string.create_adjust_class));
        } else if ("2".equals(classType)) {
            setTitle(getString(R.string.create_replace_class));
        }
        UIAction.setSubTitleText(this, groupName);
        okButton = UIAction.setRightTitleImageButton(view, R.drawable.ic_ok, this);
        // Stays hidden until a change has been applied and the request can be published.
        okButton.setVisibility(View.GONE);

        titleDateView = (TextView) findViewByIdSafe(R.id.title_date);
        titleDateView.setOnClickListener(this);
        timeTableView = (MediationCourseTableViewInfo) findViewByIdSafe(R.id.time_table);
        emptyView = view.findViewById(R.id.empty_view);
        UIAction.setEmptyIcon(emptyView, R.drawable.ico_curriculum);
        UIAction.setEmptyText(emptyView, R.string.empty_time_table_text);
        UIAction.setEmptyTipText(emptyView, R.string.empty_time_table_tip);

        approvalPersonView = view.findViewById(R.id.approval_person_view);
        approvalPersonView.setOnClickListener(this);
        ((TextView) approvalPersonView.findViewById(R.id.key)).setText(R.string.crm_audit);
        membersCountView = (TextView) approvalPersonView.findViewById(R.id.value);
        membersCountView.setHint(R.string.hint_should);
        changeBtnView = findViewByIdSafe(R.id.change_btn);
        changeBtnView.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ContentQueries.GroupInfo2 group = ContentQueries.GroupInfo2.findGroupByNumber(getActivity(), ContentUris2.GroupUris.uri, groupNumber, getCurrentUserId());
        // An unknown group returns here before courseRequest is created, so nothing loads.
        if (group == null) {
            return;
        }

        courseTableId = group.getPId();
        if (StringUtils.isEmpty(courseTableId)) {
            // 课程表不存在
            this.finishSelf();
            return;
        }

        Context context = getAppContext();
        // The handler and the request object are set up before the first load starts.
        initHandler();
        courseRequest = new CourseTableRequest(context);
        loadInitialData();

        ArrayList<ContentQueries.GroupInfo2> groups = ContentQueries.GroupInfo2.listGroups(getActivity(),
                ContentUris2.GroupUris.uri, getCurrentUserId());
        if (groups != null && !groups.isEmpty()) {
            // The loop does not stop at a match, so the last group sharing the table wins: if
            // groups A and B both use table T, schoolId becomes B's number.
            for (ContentQueries.GroupInfo2 groupInfo : groups) {
                if (!StringUtils.isEmpty(groupInfo.getPId()) && StringUtils.isEqual(groupInfo.getPId(), courseTableId)) {
                    schoolId = groupInfo.getNumber();
                }
            }
        }
        if (StringUtils.isEmpty(schoolId)) {
            schoolId = groupNumber;
        }

        // 获取调课审批学校设置
        String value = ContentQueries.MessageRecord2.queryObjByMtEx(getActivity(), getCurrentUserId(), "m_coursetable_exchange_control", schoolId);
        // Null or any value other than "0" keeps approvals required.
        exchangeDisabled = "0".equals(value);
        ViewUtil.setVisible(approvalPersonView, !exchangeDisabled);

        // 获取跨科设置
        String value1 = ContentQueries.MessageRecord2.queryObjByMtEx(getActivity(), getCurrentUserId(), "m_substitute_cross_subject", schoolId);
        crossSubjectEnabled = "1".equals(value1);
    }

    protected void loadInitialData() {
        // The loading indicator is dismissed in handleResponse when the periods reply arrives.
        showLoadingRes(R.string.loading_data, true);
        courseRequest.getCoursePeriods(new WeakRefResponseListener(this));
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.title_date) {
            // With pending work, picking another period first asks to clear it. OK sets
            // clearPending and reverts, and the picker opens only after the revert succeeds.
            if (canPublish || exchangeMode) {
                MgAlertDialog dialog = (MgAlertDialog) UIAction.createCustomDialog(getActivity());
                dialog.setMessageRes(R.string.dialog_message_exchage_course_clear);
                dialog.setMessageGravity(Gravity.CENTER);
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        clearPending = true;
                        dialog.dismiss();
                        loadCourseTable();
                    }
                });
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            } else {
                if (Utility.isNotEmpty(periods)) {
                    // Request code 1 is handled in onActivityResult.
                    SelectCoursePeriodsFragment.launchForResult(PublishMediationCourseMessageFragment.this, 1, periods);
                }
            }
        } else if (id == R.id.approval_person_view) {
            ArrayList<String> c = null;
            // Collects the unique user ids of the current approvers so the picker can preselect
            // them; c stays null when none are chosen.
            if (selectedMembers != null && !selectedMembers.isEmpty()) {
                c = new ArrayList<>();
                for (GroupRelationInfo gri : selectedMembers) {
                    String userId = gri.getUserId();
                    if (!c.contains(userId)) {
                        c.add(userId);
                    }
                }
            }
            Intent intent = GroupMembers.createMultiSelectIntent(getActivity(), groupId, groupNumber,
                    groupName, true, c, null);
            GroupMembers.putSelectType(intent, 6);
            GroupMembers.putShowSelectAll(intent, true);
            // The picker's result comes back under 0x4002 in onActivityResult.
            startActivityForResult(intent, 0x4002);
        } else if (id == R.id.change_btn) {
            if (Utility.isNotEmpty(periods)) {
                // This button is made visible only after a cell tap for classType "1". It relies
                // on selectedItem and selectedPeriod being set and returns under request code 3.
                SelectStrideWeekCoursePeriodsDateFragment.start(this, 3, periods, groupNumber, groupId, groupName, selectedItem, selectedPeriod.startTime, selectedItem.getDate());
            }
        }
    }

    private void loadCourseTableByDate(String startDate, String endDate) {
        // Runs initHandler again before each table request.
        initHandler();
        courseRequest.getCourseTableByDate(courseTableId, getCurrentUserId(), startDate, endDate, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies that arrive after the fragment is detached are dropped.
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        // Every reply is cast to BaseResp2, and each handled case below treats code 1 as success.
        BaseResp2 r = (BaseResp2) response.getData();
        switch (requestId) {
            // Success shows the table in normal mode, where a cell tap picks the source.
            case 15873:
                dismissLoading();
                if (r != null && r.getCode() == 1) {
                    showCourseTable((CourseTable) r);
                } else {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                }
                return;

            case 15875:
                dismissLoading();
                if (r != null && r.getCode() == 1) {
                    onPeriodsLoaded((CourseTablePeriodResp) r);
                } else {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                }
                return;

            // Success reloads the shown period so the table reflects the change, and enables
            // publishing. Setting exchangeMode back to false makes the next cell tap pick a new
            // source.
            case 15878:
                dismissLoading();
                if (r != null && r.getCode() == 1) {
                    if (selectedPeriod != null) {
                        showPeriod(selectedPeriod);
                    }
                    canPublish = true;
                    exchangeMode = false;
                    ViewUtil.show(okButton);
                } else {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                }
                return;

            // exchangeMode is set before drawing, so taps on the table shown here choose the
            // target cell.
            case 15874:
                dismissLoading();
                if (r != null && r.getCode() == 1) {
                    exchangeMode = true;
                    showCourseTable((CourseTable) r);
                } else {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                }
                return;

            // Success clears the pending state. After a date-title clear, the period picker opens
            // and the current period reloads; otherwise the screen closes.
            case 15876:
                dismissLoading();
                if (r != null && r.getCode() == 1) {
                    resetPublishState();
                    if (clearPending) {
                        clearPending = false;
                        if (Utility.isNotEmpty(periods)) {
                            SelectCoursePeriodsFragment.launchForResult(PublishMediationCourseMessageFragment.this, 1, periods);
                        }
                        showPeriod(selectedPeriod);
                    } else {
                        finishSelf();
                    }
                } else {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                }
                return;

            // Success closes the screen.
            case 1026:
                dismissLoading();
                if (r != null && r.getCode() == 1) {
                    finishSelf();
                } else {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                }
                break;

            default:
                super.handleResponse(response);
                break;
        }
    }

    protected void showCourseTable(CourseTable table) {
        // A missing table or missing titles shows the empty view instead.
        if (table == null || table.getTable() == null) {
            timeTableView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        timeTableView.clear();
        final List<String> titles = table.getTable().getTitles();
        if (Utility.isEmpty(titles)) {
            timeTableView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        timeTableView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        timeTableView.setCellClickListener(this);

        int screenWidth = UiUtils.getScreenWidth(getActivity());
        Resources r = getResources();
        // Column width is the screen width minus both side margins and 5 pixels, split evenly. For
        // example, 1080 px with a 30 px margin leaves 1015, and 8 titles give 126 px each because
        // integer division drops the remainder.
        screenWidth -= r.getDimensionPixelOffset(R.dimen.pref_item_key_margin_left) * 2;
        screenWidth -= 5;
        int width = screenWidth / titles.size();
        int length = titles.size();
        int[] widthArray = new int[length];
        for (int i = 0; i < length; i++) {
            widthArray[i] = width;
        }
        timeTableView.setHeaders(titles.toArray(new String[titles.size()]), widthArray);

        List<List<CourseTable.TableData.TableCell>> tabledata = table.getTable().getDatas();
        if (Utility.isEmpty(tabledata)) {
            return;
        }
        for (List<CourseTable.TableData.TableCell> d : tabledata) {
            // Each row is cast to ArrayList, so rows must be ArrayList instances.
            timeTableView.setData((ArrayList<CourseTable.TableData.TableCell>) d);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        showLoadingRes(R.string.loading_data, true);
        loadCourseTable();
    }

    private void loadCourseTable() {
        showLoadingRes(R.string.loading_data, true);
        // Asks the server to revert changes for this table, user and classType.
        courseRequest.revertChanges(courseTableId, getCurrentUserId(), classType, new WeakRefResponseListener(this));
    }

    private void onPeriodsLoaded(CourseTablePeriodResp resp) {
        periods = resp.datas;
        if (Utility.isNotEmpty(periods)) {
            // The first period is selected and loaded by default.
            selectedPeriod = periods.get(0);
            showPeriod(selectedPeriod);
        }
    }

    private void resetPublishState() {
        canPublish = false;
        exchangeMode = false;
        ViewUtil.hide(okButton);
    }

    private boolean showUnsavedDialog() {
        if (canPublish || exchangeMode) {
            cancelEditDialog = UIAction.createCancelEditDialog(getActivity(), (DialogInterface.OnClickListener) this);
            cancelEditDialog.show();
            return true;
        }
        return false;
    }

    protected void showPeriod(CourseTablePeriodResp.Data period) {
        // A null period leaves the title, dates and table unchanged.
        if (period == null) {
            return;
        }

        String d = period.name;
        // An empty name keeps the old title. The dates are always replaced, but the table loads
        // only when both are non-empty.
        if (StringUtils.isNotEmpty(d)) {
            titleDateView.setText(d);
        }
        startDate = period.startTime;
        endDate = period.endTime;
        if (StringUtils.isNotEmpty(startDate) && StringUtils.isNotEmpty(endDate)) {
            showLoadingRes(R.string.loading_data, true);
            loadCourseTableByDate(startDate, endDate);
        }
    }

    private void confirmChangeCourse(final CourseTable.TableData.TableCell cell) {
        AlertDialogExt dialog = UIAction.createCustomDialog(getActivity());
        dialog.setMessageRes(R.string.changing_course_confirm_msg);
        // OK submits with the given cell as the target; the source is still selectedItem.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok),
                (dialog1, which) -> {
                    showLoadingRes(R.string.loading_data, true);
                    submitCourseChange(cell);
                });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), null);
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results that carry data are handled here; anything else goes to the superclass.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 0x4002:
                    String result = data.getStringExtra("text");
                    // The picker returns the selection as JSON text. approvalPersons follows the
                    // parsed list even when it is null, while the count label then keeps its old
                    // text.
                    selectedMembers = GroupRelationInfo.parseList(result);
                    if (selectedMembers != null) {
                        membersCountView.setText(getString(R.string.publish_notice_members_fmt, selectedMembers.size()));
                    }
                    approvalPersons = selectedMembers;
                    break;
                case 1:
                    selectedPeriod = (CourseTablePeriodResp.Data) data.getSerializableExtra("select_course_period");
                    // A new period discards pending publish state, hides OK and loads that
                    // period's table.
                    if (selectedPeriod != null) {
                        resetPublishState();
                        showPeriod(selectedPeriod);
                    }
                    break;
                case 2:
                    // The substitute comes back either straight from
                    // SelectSubstituteTeacherFragment or forwarded by SelectCourseFragment. The
                    // apply uses selectedItem for both the source id and the date.
                    substituteUser = (SubstitutionCourseUserResp.User) data.getSerializableExtra("select_course_substitution_user");
                    showLoadingRes(R.string.loading_data, true);
                    submitCourseChange(selectedItem);
                    break;
                case 3:
                    // The date picker returns the target cell as JSON. Empty JSON, a failed parse
                    // or no source cell ends handling, and only classType "1" moves on to
                    // confirmation.
                    String json = data.getStringExtra("json_string");
                    if (StringUtils.isEmpty(json)) {
                        return;
                    }
                    CourseTable.TableData.TableCell cell = CourseTable.TableData.TableCell.fromJson(json);
                    if (selectedItem == null || cell == null) {
                        return;
                    }
                    if ("1".equals(classType)) {//换课
                        confirmChangeCourse(cell);
                    }
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCellClick(CourseTable.TableData.TableCell cell) {
        // Outside exchange mode the tapped cell becomes the source.
        if (!exchangeMode) {
            selectedItem = cell;
            if ("1".equals(classType)) {//调课
                showLoadingRes(R.string.loading_data, true);
                // Loads the exchange table for the source cell within the current dates; its reply
                // turns on exchangeMode.
                courseRequest.getExchangeCourseTable(String.valueOf(cell.getId()), startDate, endDate, new WeakRefResponseListener(this));
                changeBtnView.setVisibility(View.VISIBLE);
            } else if ("2".equals(classType)) {//代课

                //跨科
                if (crossSubjectEnabled) {
                    // Cross-subject substitution picks a course first; both paths return under
                    // request code 2.
                    Intent intent = SelectCourseFragment.newIntent(getActivity(), groupNumber, String.valueOf(cell.getId()), startDate, endDate);
                    startActivityForResult(intent, 2);
                } else {//不跨科
                    // The last argument is null here, where SelectCourseFragment passes the chosen
                    // category id.
                    SelectSubstituteTeacherFragment.startSelect(this, 2, String.valueOf(cell.getId()), startDate, endDate, null);
                }
            }
        } else {
            // In exchange mode the tap is the target and needs a source cell already chosen.
            if (selectedItem == null) {
                return;
            }
            confirmChangeCourse(cell);
        }
    }

    /**
     * 提交调课申请
     */
    private void submitCourseChange(CourseTable.TableData.TableCell cell) {
        ChangeApply apply = new ChangeApply();
        ChangeApply.ApplyDetail detail = apply.new ApplyDetail();
        // The source always comes from selectedItem, while the date comes from the cell passed in.
        detail.setSourceId(String.valueOf(selectedItem.getId()));
        detail.setDate(cell.getDate());
        apply.setGroupNumber(groupNumber);
        apply.setUserId(getCurrentUserId());
        if ("1".equals(classType)) {
            detail.setTargetId(String.valueOf(cell.getId()));
        } else if ("2".equals(classType)) {
            // Without a chosen substitute, no apply is sent.
            if (substituteUser == null) {
                return;
            }
            detail.setSubstituteUserId(substituteUser.userId);
            // The substitute course id is set only when the chosen user carries one.
            if (!StringUtils.isEmpty(substituteUser.courseId)) {
                detail.setSubstituteCourseId(substituteUser.courseId);
            }
        }

        // Hides the change button once the apply is built.
        changeBtnView.setVisibility(View.GONE);

        detail.setUserId(getCurrentUserId());
        detail.setType(classType);
        detail.setStartDate(startDate);
        detail.setEndDate(endDate);
        apply.setDetail(detail);
        courseRequest.submitApply(apply, new WeakRefResponseListener(this));
    }

    public List<ContactData> buildReceivers() {
        // Returns null rather than an empty list when no approvers are chosen.
        if (Utility.isEmpty(approvalPersons)) {
            return null;
        }

        List<ContactData> c = new ArrayList<>();
        for (GroupRelationInfo gri : approvalPersons) {
            ContactData data = new ContactData();
            data.setRelationId(gri.getRelationId());
            data.setType("3");
            data.setAvatar(gri.getAvatar());
            data.setName(gri.getName());
            // Long.valueOf throws NumberFormatException on a non-numeric user id.
            data.setUserId(Long.valueOf(gri.getUserId()));
            data.setRecipientType("to");
            c.add(data);
        }
        return c;
    }

    @Override
    protected void onLeftButtonClick(View v, int type) {
        // Same guard as the back press: pending work shows the dialog and stops here.
        if (showUnsavedDialog()) {
            return;
        }
        super.onLeftButtonClick(v, type);
    }

    @Override
    protected void onRightImageButtonClick(View v, int type) {
        super.onRightImageButtonClick(v, type);
        // Runs only after a change has been applied. Approvers are required unless the school
        // setting disabled them.
        if (canPublish) {
            if (Utility.isEmpty(approvalPersons) && !exchangeDisabled) {
                // 请选择审批人
                ToastUtil.showShort(getActivity(), R.string.publish_approval_person_empty);
                return;
            }

            Message message = new Message();
            message.setState("1");
            String currentUserId = getCurrentUserId();
            message.setUserId(Long.valueOf(currentUserId));
            // The fields set after initMessage override any of the same fields it filled.
            Utility.initMessage(getActivity(), message, groupNumber, currentUserId);
            message.setSendFlag("1");
            String thumbUrl = MGApp.getThumbUrl(getActivity());
            message.setThumbUrl(thumbUrl);

            // Gets the message id from MessageManager.getMessage().
            message.setMessageId(MessageManager.getMessage());
            message.setTemplateId("1234");
            message.setType(classType);
            message.setGroupNumber(groupNumber);
            message.setStartDate(startDate);
            message.setEndDate(endDate);
            message.setReceivers(buildReceivers());

            MessageManager.getInstance(getAppContext()).sendMessage(message, currentUserId, new WeakRefResponseListener(this));
        }
    }
}
