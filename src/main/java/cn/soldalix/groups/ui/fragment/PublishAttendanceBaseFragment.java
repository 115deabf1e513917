/*
 * Builds and sends an attendance form for one group, with one HealthRecord per member. When the
 * activity is created it loads cached categories and cached member data, then requests fresh
 * copies. Responses arrive in handleResponse, which rebuilds the category map and the record list.
 * Tapping a row opens an OptionsDialog of categories keyed by status. A choice either updates the
 * record at once or opens a remark editor or a symptom picker, and onActivityResult writes that
 * screen's result back into the record with the same user id. The submit button turns each record
 * into a JSON row of a Message and hands it to MessageManager. Subclasses supply updateEmptyState
 * and can override hooks such as isAfterSchool, statusOf, onRecordReady and fillDefaultRecord.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.classmanage.request.GroupClassRequest;
import cn.soldalix.groups.e.request.invite.HealthRecord;
import cn.soldalix.groups.logic.CategoryRequest;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.transport.data.ActivityInfo;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.CategoryListResp2;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SelectSymptom;
import cn.soldalix.groups.ui.adapter.ContextListAdapter;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.PublishMessageFooter;
import cn.soldalix.groups.utils.AlertDialogExt;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Abstract base for the attendance publishing screens. It implements the view click, list item,
 * option selection and dialog button listeners itself, so the same instance is passed wherever a
 * callback is needed.
 */
@FragmentName("PublishAttendanceFragment")
public abstract class PublishAttendanceBaseFragment extends BaseFragment2 implements View.OnClickListener,
        AdapterView.OnItemClickListener, OptionsDialog.OnItemSelectedListener, DialogInterface.OnClickListener {

    /**
     * Read from the "group_id" argument in onCreate and passed on to the NormalActivity intent
     * opened from the empty view.
     */
    protected String groupId;

    /**
     * Read from the "group_number" argument. It is part of the member cache key, goes into the
     * member request and is set on the outgoing message.
     */
    protected String groupNumber;

    protected String groupName;

    /**
     * Copied into the message extension unless messageType is one of the types that build an
     * ActivityInfo instead; a 2054 response replaces it only with a non-empty value.
     */
    protected String groupExtension;

    /**
     * Drives the title, the outgoing message type, how records are serialized and which categories
     * open the symptom picker.
     */
    protected String messageType;

    /**
     * Rebuilt from scratch by loadGroupRelations and changed in place by selections, so the
     * adapter is handed this same list again after each edit.
     */
    protected ArrayList<HealthRecord> healthRecords;

    protected ListView listView;

    /**
     * Keyed by statusOf(category). Insertion order follows the server list, so the option dialog
     * shows categories in that order; with two categories of status "3", the later one replaces
     * the value but keeps the first one's position.
     */
    protected LinkedHashMap<String, CategoryResp.Category> categoryByStatus;

    private String groupType;

    private AlertDialogExt tipDialog;
    /**
     * Guards showEmptyView so the empty view is installed at most once per instance.
     */
    private boolean emptyViewShown;
    protected ContextListAdapter adapter;
    private PublishMessageFooter publishFooter;
    /**
     * Keyed by user id as a string; holds the symptom categories last picked or loaded for that
     * member, used to preselect ids when the symptom picker is reopened.
     */
    private HashMap<String, List<CategoryResp.Category>> categoryItemsMap;
    /**
     * Set by any row tap, even when no option is chosen afterwards, and not reset in this class,
     * so from then on the back button asks before leaving.
     */
    private boolean hasPendingChanges;// 表明是否有未提交的修改
    private OptionsDialog optionsDialog;//考勤项选择框
    /**
     * Filled in loadGroupRelations for members with status "6" or "1"; the stored value is the
     * composed name including any remark.
     */
    private HashMap<String, String> nameMap;//按用户ID缓存考勤名称
    private List<CategoryResp.Category> categories;//存储考勤项列表
    private AlertDialogExt cancelDialog; //确定取消考勤项
    /**
     * Set in onItemClick and read by onItemSelected and onActivityResult to find the matching
     * record by user id, so it must stay set across the child screen round trip.
     */
    private HealthRecord selectedRecord;
    /**
     * Must still be set when the remark or symptom screen returns, because the result handler
     * takes the status and name from it.
     */
    private CategoryResp.Category selectedCategory;//被选择的考勤项
    protected ImageButton submitButton;
    /**
     * Starts as "1" and becomes "2" when a 8448 response reports status "2"; it is sent as the
     * message subtype.
     */
    private String msgType =  "1";       //考勤消息类型

    /**
     * The negative button only closes the tip. The positive button stores a per-user preference,
     * so isClassOverTipEnabled stops returning true for this user. The dialog is kept in tipDialog
     * so onDestroyView can dismiss it.
     */
    private void showClassOverTipDialog() {
        tipDialog = UIAction.createAlertDialog((Context)getActivity());
        tipDialog.setMessageRes(R.string.publish_attendance_class_over_tip);
        tipDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.all_right), (DialogInterface.OnClickListener)null);
        tipDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.hide_tip_from_now), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UserPreferences.hideClassOverTip(getActivity(), getCurrentUserId());
            }
        });
        tipDialog.show();
    }

    /**
     * Called with true when the member list comes back empty and with false after records are
     * built or renamed; subclasses decide what to show.
     */
    public abstract void updateEmptyState(boolean showEmpty);


    /**
     * Passes this fragment as the click listener, so a tap on the empty text comes back to onClick
     * under R.id.empty_text.
     */
    protected void showEmptyView() {
        if (emptyViewShown) {
            return;
        }
        emptyViewShown = true;
        UIAction.setListEmptyView(listView, getActivity(), R.string.attendance_empty_value, this);
    }

    /**
     * Default false. When true, the category request type becomes "111", the default status
     * becomes "11", and a member's current status name is left out of the options.
     */
    public boolean isAfterSchool(){
        return false;
    }

    /**
     * Chooses the type used for both the category cache key and the category request in
     * onActivityCreated.
     */
    protected String getRequestType(){
        return isAfterSchool() ? "111":"2";
    }


    /**
     * Cache key for this user's member data of the group with type "4"; if an override returns an
     * empty key, onActivityCreated skips loading the cached member list.
     */
    protected String getFormKey() {
        return GroupClassRequest.getCacheKey(getCurrentUserId(), groupNumber, "4");
    }

    /**
     * Hook called at the end of onViewCreated once the list has its item click listener.
     */
    protected void onListViewReady(ListView listView) {
    }

    /**
     * Called only when messageType is "123701", "1198" or "128401"; the filled info becomes the
     * message extension as JSON.
     */
    protected void fillActivityInfo(ActivityInfo info) {
    }

    /**
     * Returns null after a toast when there are no records, which makes onClick stop before the
     * loading indicator appears. Each record has its title cleared, then goes through
     * onRecordReady, and is then serialized as one table row.
     */
    protected Message buildMessage() {
        if (healthRecords == null || healthRecords.isEmpty()) {
            showToastRes(R.string.attendance_empty_value);
            return null;
        }

        Message message = new Message();
        // Only "1143" is remapped, to "114301"; any other type, null included, is set unchanged.
        message.setMessageType("1143".equals(messageType) ? "114301" : messageType);
        Utility.initMessage(message);
        Message.TableData tableData = new Message.TableData();
        List<String> itemList = new ArrayList<String>();
        for (HealthRecord record : healthRecords) {
            // For type "1128", category ids are dropped before serialization, so they do not
            // appear in that row's JSON.
            if (StringUtils.equalsTo("1128", messageType))
                record.setCategoryIds(null);
            record.setTitle(null);
            if (!"1143".equals(messageType) || !"114301".equals(messageType)) {
                record.setCategoryIds(record.getCategoryIds());
            }

            // Runs after the common fields are cleared and before toJson, so any change a subclass
            // makes here ends up in the row.
            onRecordReady(record);
            itemList.add(record.toJson());
        }
        tableData.setRows(itemList);
        message.setTableData(tableData);
        message.setGroupNumber(groupNumber);
        // Long.valueOf throws NumberFormatException if the returned value is not a decimal number.
        message.setClientId(Long.valueOf(MessageManager.getMessage()));
        message.setSubType(msgType);
        // These three types carry a freshly filled ActivityInfo; every other type reuses the group
        // extension.
        if ("123701".equals(messageType) || "1198".equals(messageType) || "128401".equals(messageType)) {
            ActivityInfo info = new ActivityInfo();
            fillActivityInfo(info);
            message.setExtension(info.toJson());
        } else
            message.setExtension(groupExtension);

        // Runs last, after type, rows, group, client id, subtype and extension are all set.
        Utility.prepareMessage(getActivity(), message, groupNumber, getCurrentUserId());
        return message;
    }

    protected void onRecordReady(HealthRecord r) {
    }


    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view itself.
        return inflater.inflate(R.layout.publish_attendance_list, container, false);
    }

    /**
     * Hook with a default of false; onItemClick calls it for each listed category but does not use
     * the result.
     */
    protected boolean isCategorySelectable(CategoryResp.Category category){
        return false;
    }

    /**
     * The map is cleared before refilling, so categories from an earlier response do not survive.
     * An empty or null list leaves an empty map, and onItemClick then returns without showing
     * options.
     */
    protected void refreshCategoryMap() {
        if (categoryByStatus == null) {
            categoryByStatus = new LinkedHashMap<>();
        }
        categoryByStatus.clear();

        if (categories == null || categories.isEmpty()) return;

        for (CategoryResp.Category category : categories) {
            categoryByStatus.put(statusOf(category), category);
        }
    }

    /**
     * Hook that decides the map key and the status written into records; the default is the
     * category's own status.
     */
    protected String statusOf(CategoryResp.Category category) {
        return category.getStatus();
    }

    /**
     * Calls queryMembers with type "4" and the current message type, starting from 0; the result
     * is delivered to handleResponse through a listener that wraps this fragment.
     */
    protected void requestCategoryList() {
        initHandler();
        GroupClassRequest request = new GroupClassRequest(getActivity().getApplicationContext());
        request.queryMembers(groupNumber, "4", messageType, 0L, getCurrentUserId(), new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(final Response response) {
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // Publish result. Loading is dismissed first in both branches; code 1 finishes with an
            // empty result intent, and any other outcome goes to the shared error handler.
            case 1026:
                dismissLoading();
                BaseResp r = (MessageListResp) response.getData();
                if (r != null && r.getCode() == 1) {
                    finishWithResult(new Intent());
                } else
                    UIAction.handleResponseError(this, getActivity(), response, 0);
                break;
            // Accepted only with code 1 and status "2". That status becomes msgType, the tip may
            // show, and the categories replace the cached ones.
            case 8448: {
                CategoryListResp2 categoryResult = (CategoryListResp2) response.getData();
                if (categoryResult == null || categoryResult.getCode() != 1) return;
                String categoryArr = categoryResult.getStatus();
                if (!"2".equals(categoryArr))return;
                msgType = categoryArr;
                if (UserPreferences.isClassOverTipEnabled(getActivity(), getCurrentUserId())) {
                    showClassOverTipDialog();
                }
                List<CategoryResp.Category> categories = categoryResult.getCategories();

                this.categories = categories;
                refreshCategoryMap();
                // Returning here skips updateEmptyState while no members are loaded yet;
                // loadGroupRelations will apply the defaults later.
                if (healthRecords == null || healthRecords.isEmpty()) return;

                String defaultStatus = null;
                String defaultName = null;
                // Example: categories [A with status "3", B] set every record to status "3" with
                // name A; with no categories, every status and name becomes null.
                if (categories != null && !categories.isEmpty()) {
                    CategoryResp.Category entry = categories.get(0);
                    if (entry != null) {
                        defaultStatus = entry.getStatus();
                        defaultName = entry.getName();
                    }
                }

                for (HealthRecord r1 : healthRecords) {
                    r1.setStatus(defaultStatus);// 默认使用第一个考勤项
                    r1.setStatusName(defaultName);
                }
                updateEmptyState(false);
                break;
            }
            // A group response with code 1 rebuilds all records from its relations, which discards
            // selections made before it arrived.
            case 2054: {
                GroupResp r1 = (GroupResp) response.getData();
                if (r1 == null || r1.getCode() != 1) return;
                if (!StringUtils.isEmpty(r1.getExtension())) {
                    groupExtension = r1.getExtension();
                }
                loadGroupRelations(r1);
                break;
            }
            // Category query result. Records keep their status and only take the category name of
            // the matching status; a record with status "5" is renamed only if the map contains
            // "5".
            case 1280: {
                CategoryResp r1 = (CategoryResp) response.getData();
                if (r1 == null || r1.getCode() != 1) return;

                ArrayList<CategoryResp.Category> categories = r1.getCategories();
                if (categories == null || categories.isEmpty()) return;

                this.categories = categories;
                refreshCategoryMap();
                if (categoryByStatus == null || categoryByStatus.isEmpty()) return;

                if (healthRecords == null || healthRecords.isEmpty()) return;
                for (HealthRecord r2 : healthRecords) {
                    String status = r2.getStatus();
                    if (!categoryByStatus.containsKey(status)) continue;
                    r2.setStatusName(categoryByStatus.get(status).getName());
                }
                updateEmptyState(false);
                break;
            }
            // Request ids not handled here go to the base class.
            default:
                super.handleResponse(response);
                break;
        }

    }

    /**
     * Example: "12,,30" stores categories with ids 12 and 30 under the key, and empty pieces are
     * skipped. A non-numeric piece makes Long.parseLong throw NumberFormatException. An empty
     * input returns before touching any existing entry.
     */
    protected void putCategoryList(String key, String categoryIds) {
        if (StringUtils.isEmpty(categoryIds)) {
            return;
        }

        if (categoryItemsMap == null) {
            categoryItemsMap = new HashMap<>();
        }
        // The old entry is removed before parsing, so an input such as "," that yields no ids
        // leaves the key absent rather than stale.
        if (categoryItemsMap.containsKey(key)) {
            categoryItemsMap.remove(key);
        }
        String[] ids = categoryIds.split(",");
        if (ids == null || ids.length <= 0) {
            return;
        }

        List<CategoryResp.Category> categories = new ArrayList<>();
        for (String id : ids) {
            if (StringUtils.isEmpty(id)) continue;
            CategoryResp.Category category = new CategoryResp.Category();
            category.setId(Long.parseLong(id));
            categories.add(category);
        }

        if (categories.isEmpty()) return;
        categoryItemsMap.put(key, categories);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getString(R.string.publish_after_school);
        if (publishFooter != null) {
            publishFooter.bind(this, messageType, groupId, groupNumber, groupName, groupType, isStandalone(), getCurrentUserId());
        }
        if (groupName != null) {
            UIAction.setSubTitle(this, groupName);
        }

        // The same type is used for the cache key and the fresh request, so the cached version
        // matches what is asked for.
        String typeResp = getRequestType();
        String key = CategoryRequest.getCacheKey(getCurrentUserId(), null, null, typeResp, null, null, null, null);
        // Version 0 is sent when there is no cache or the cached version is null.
        long version = 0;
        CategoryResp catResp = Utility.loadCache(getActivity(), getCurrentUserId(), key, CategoryResp.class);
        if (catResp != null) {
            if (catResp.getVersion() != null) version = catResp.getVersion();
            categories = catResp.getCategories();
            // Cached categories are mapped before the cached member list is loaded below, so
            // loadGroupRelations can take the default status name from the map.
            refreshCategoryMap();
        }

        initHandler();
        CategoryRequest cr = new CategoryRequest(getActivity().getApplicationContext());
        // The response handlers, by request id, rebuild the category map when fresh data comes
        // back.
        cr.queryCategoryByTs(getCurrentUserId(), version, typeResp, new WeakRefResponseListener(this));

        String formkey = getFormKey();// 班级成员列表缓存key
        // With an empty key the cached member list is skipped and the screen waits for the member
        // request.
        if (!StringUtils.isEmpty(formkey)) {
            GroupResp groupResp = Utility.loadCache(getActivity(), getCurrentUserId(), formkey, GroupResp.class);
            if (groupResp != null) {
                loadGroupRelations(groupResp);
            }
        }

        // Issued after the cached data is shown, so the fresh member response rebuilds the records
        // on top of it.
        requestCategoryList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignored when detached. Only RESULT_OK reaches the handling below, and super is called
        // only in that case.
        if (!isAdded()) {
            return;
        }

        if (resultCode == Activity.RESULT_OK) {
            if (null != data) {
                // Remark editor result. The record with the selected user id takes the selected
                // category's status, name and single id, and the returned text becomes its remark.
                if (requestCode == 0x00003001) {
                    String remark = data.getStringExtra("text");

                    Long uid = selectedRecord.getUserId();
                    for (HealthRecord r : healthRecords) {
                        if (!r.getUserId().equals(uid)) continue;
                        r.setStatus(statusOf(selectedCategory));
                        r.setStatusName(selectedCategory.getName());
                        r.setRemark(remark);
                        r.setCategoryIds(String.valueOf(selectedCategory.getId()));
                        adapter.setItems(healthRecords);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                } else if(requestCode == 0x00003002) {
                    if (selectedCategory == null) {
                        return;
                    }

                    // The picker returns its chosen categories as a JSON list under "text".
                    String symptomsString = data.getStringExtra("text");
                    List<CategoryResp.Category> categories = Utility.parseList(symptomsString, CategoryResp.Category.class);

                    // Example: selected "Sick" with picks [T status "2" extension "37.5", D status
                    // "5" extension "cough"] gives name "Sick：" + formatted T + "、cough", ids
                    // "idT,idD", and sickData formatted T + "、" + D's name.
                    StringBuilder categoryName = new StringBuilder();
                    StringBuilder categoryIds = new StringBuilder();
                    StringBuilder sickData = new StringBuilder();// 反写就使用此字段
                    String sickDesc = null;
                    String temperature = null;
                    String categoryId = null;
                    String status = null;
                    String diagnosisText = null;
                    boolean diagnosisRead = false;
                    categoryName.append(selectedCategory.getName());
                    if (categories != null && !categories.isEmpty()) {
                        categoryName.append("：");
                        for (CategoryResp.Category category : categories) {
                            String temp = null;
                            // Status "2" treats the extension as a temperature.
                            if ("2".equals(category.getStatus())) {
                                temperature = category.getExtension();
                                if (StringUtils.isNotEmpty(temperature)) {
                                    temp = getString(R.string.temperature_name_fmt, category.getName(), temperature);
                                    categoryName.append(temp);
                                }
                            } else if ("5".equals(statusOf(category)) || "9".equals(statusOf(category))) {
                                sickDesc = category.getExtension();
                                categoryName.append(StringUtils.nullToEmpty(sickDesc));
                            } else {
                                categoryName.append(StringUtils.nullToEmpty(category.getName()));
                            }
                            // For status "9" the extension is stored, for a formatted temperature
                            // the formatted text, and otherwise the plain name.
                            if ("9".equals(statusOf(category))) {
                                sickData.append(category.getExtension());
                            } else if (temp != null) {
                                sickData.append(temp);
                            } else {
                                sickData.append(category.getName());
                            }

                            sickData.append("、");
                            categoryName.append("、");
                            categoryIds.append(String.valueOf(category.getId()));
                            categoryIds.append(",");

                        }
                        // Each loop pass appends one trailing separator; this block runs only when
                        // at least one category was picked, so there is always a separator to
                        // remove.
                        categoryName.deleteCharAt(categoryName.length() - 1);
                        categoryIds.deleteCharAt(categoryIds.length() - 1);
                        sickData.deleteCharAt(sickData.length() - 1);
                        // Diagnosis extras are read only when categories were picked; otherwise
                        // the record keeps its earlier diagnosis.
                        if (data.hasExtra("diagnosisCauseId")) {
                            categoryId = data.getStringExtra("diagnosisCauseId");
                            diagnosisText = data.getStringExtra("diagnosisCauseText");
                            status = data.getStringExtra("status");
                            diagnosisRead = true;
                            if (!StringUtils.isEmpty(diagnosisText)) {
                                categoryName.append(getString(R.string.leave_diagonse_fmt, StringUtils.nullToEmpty(diagnosisText)));
                            }
                        }
                    }
                    if(categoryItemsMap == null) {
                        categoryItemsMap = new HashMap<>();
                    }

                    Long uid = selectedRecord.getUserId();
                    // Stores the new picks, null included, so reopening the picker for this member
                    // preselects them.
                    categoryItemsMap.put(String.valueOf(uid), categories);

                    for (HealthRecord r1 : healthRecords) {
                        if (!r1.getUserId().equals(uid)) continue;
                        r1.setStatus(statusOf(selectedCategory));
                        r1.setStatusName(categoryName.toString());
                        r1.setCategoryIds(categoryIds.toString());//存放多条数据
                        if(!StringUtils.isEmpty(categoryId)){
                            r1.setDiagnosisCauseId(categoryId);
                        }
                        // Status "7" from the picker sets the diagnosis text even when no
                        // diagnosis extra was read.
                        if ("7".equals(status)) {
                            r1.setDiagnosisCauseText(StringUtils.nullToEmpty(diagnosisText));
                        }
                        if (diagnosisRead) {
                            r1.diagnosis = StringUtils.nullToEmpty(diagnosisText);
                            r1.setDiagnosisCauseText(StringUtils.nullToEmpty(diagnosisText));
                        }
                        if (!StringUtils.isEmpty(sickDesc)) {
                            r1.setSymptomDesc(sickDesc);
                        }
                        if (StringUtils.isNotEmpty(temperature)) {
                            // Double.parseDouble throws NumberFormatException if the temperature
                            // text is not a number.
                            r1.temperature = Double.parseDouble(temperature);
                        }
                        r1.sickData = sickData.toString();
                        adapter.setItems(healthRecords);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            // With unsaved taps, the discard dialog reports its button press to
            // onClick(DialogInterface, int), which finishes the fragment.
            if (hasPendingChanges) {
                cancelDialog = UIAction.createDiscardDialog((Context) getActivity(), (DialogInterface.OnClickListener) this);
                cancelDialog.show();
                return;
            }
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            // A null message means there were no records; a toast was already shown.
            final Message msg = buildMessage();
            if (msg == null) {
                return;
            }
            showLoadingRes(R.string.submitting_data, false);
            // The result arrives in handleResponse through the listener built in sendPublish.
            sendPublish(msg);
        } else if (id == R.id.empty_text) {
            // The list holds only the current user id; standalone screens finish before starting
            // the next screen, and other screens start it first.
            ArrayList<String> list = new ArrayList<String>();
            list.add(getCurrentUserId());
            if (isStandalone()) {
                finishSelf();
                startActivity(NormalActivity.newIntent(getActivity(), groupId, groupNumber, groupName, groupType, list));
            } else {
                startActivity(NormalActivity.newIntent(getActivity(), groupId, groupNumber, groupName, groupType, list));
                finishSelf();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments all group fields stay null, and the later requests and titles use null
        // values.
        Bundle bundle = getArguments();
        if (bundle != null) {
            groupNumber = bundle.getString("group_number");
            groupName = bundle.getString("group_name");
            groupId = bundle.getString("group_id");
            groupType = bundle.getString("group_type");
            messageType = bundle.getString("message_type");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog and the data are released here, so a recreated view rebuilds its state in
        // onActivityCreated.
        if (optionsDialog != null) {
            optionsDialog.release();
            optionsDialog = null;
        }

        if (tipDialog != null) {
            if (tipDialog.isShowing())
                tipDialog.dismiss();
            tipDialog = null;
        }
        if (healthRecords != null) {
            healthRecords.clear();
        }
        if (categoryByStatus != null) {
            categoryByStatus.clear();
        }
        if (nameMap != null) {
            nameMap.clear();
        }

        if (publishFooter != null) {
            publishFooter.release();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows give a negative adjusted position and are ignored.
        if (parent instanceof ListView && position - ((ListView) parent).getHeaderViewsCount() < 0) {
            return;
        }


        // Marked as changed before any check, so even a tap that shows no options makes the back
        // button ask first.
        hasPendingChanges = true;
        selectedRecord = (HealthRecord) parent.getItemAtPosition(position);

        // Without categories there is nothing to offer, so the tap only records the selection.
        if (selectedRecord == null
                || this.categoryByStatus == null
                || this.categoryByStatus.isEmpty()) {
            return;
        }

        if (optionsDialog != null) {
            optionsDialog.dismissDialog();
        }

        // Options skip the record's current status, except status "5", which stays listed so its
        // remark can be edited again.
        String status = selectedRecord.getStatus();
        Iterator<Map.Entry<String, CategoryResp.Category>> iterator = this.categoryByStatus.entrySet().iterator();
        ArrayList<OptionsDialog.OptionItem> items = new ArrayList<OptionsDialog.OptionItem>();

        while (iterator.hasNext()) {
            Map.Entry<String, CategoryResp.Category> entry = iterator.next();
            String key = entry.getKey();
            if (StringUtils.matches(status, key) && !"5".equals(key)) {// 考勤描述
                continue;
            }

            CategoryResp.Category category = entry.getValue();
            // A null category ends the method without showing a dialog, even if earlier entries
            // were collected.
            if (category == null) return;

            String name = category.getName();
            if (StringUtils.isEmpty(name)) {
                continue;
            }

            if (isAfterSchool() && selectedRecord.getStatusName().equals(name)) continue;

            isCategorySelectable(category);

            // On the first tap optionsDialog is still null when items are obtained; the dialog is
            // created just below.
            items.add(OptionsDialog.obtainItem(optionsDialog, 0, name, category));
        }
        if (items.isEmpty()) {
            return;
        }

        // Created lazily and reused; this fragment is its listener, so a choice reaches
        // onItemSelected.
        if (optionsDialog == null) {
            optionsDialog = new OptionsDialog(getActivity());
            optionsDialog.setOnItemSelectedListener(this);
        }
        optionsDialog.setTitle(selectedRecord.getTitle());
        optionsDialog.setItems(items);
        optionsDialog.showDialog();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only type "1128" gets the class attendance title.
        if (StringUtils.equalsTo("1128", messageType)) {
            UIAction.setTitle(this, R.string.publish_class_attendance_title);
        } else
            UIAction.setTitle(this, R.string.publish_attendance_title);
        UIAction.setTitleLeftButton(view, R.drawable.ic_back, this);
        submitButton = UIAction.setTitleRightImageButton(view, R.drawable.ic_ok, this);
        // 8 is View.GONE, so the submit button starts hidden and must be shown by a subclass.
        submitButton.setVisibility(8);
        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        onListViewReady(listView);
    }

    /**
     * Replaces the whole record list with one record per relation. An empty relation list reports
     * the empty state and leaves earlier records in place.
     */
    protected void loadGroupRelations(GroupResp resp) {
        List<GroupRelationInfo> list = resp.getRelations();
        if (list == null || list.isEmpty()) {
            updateEmptyState(true);
            return;
        }

        // Example: without after-school the default is status "1" with an empty name, unless the
        // map holds a category for "1", whose name is then used.
        String defaultStatus = isAfterSchool()? "11":"1";
        String defaultName = isAfterSchool()?getString(R.string.publish_after_school):"";

        if (categoryByStatus != null && categoryByStatus.containsKey(defaultStatus)) {
            defaultName = categoryByStatus.get(defaultStatus).getName();
        }

        healthRecords = new ArrayList<HealthRecord>();
        for (GroupRelationInfo groupRelationInfo : list) {
            GroupRelationInfo.AttendanceInfo healthRecord1 = groupRelationInfo.getAttendanceInfo();
            HealthRecord r = new HealthRecord();
            healthRecords.add(r);
            r.setUserId(Long.valueOf(groupRelationInfo.getUserId()));
            r.setName(groupRelationInfo.getName());
            // A member without attendance info gets the default status through the overridable
            // fillDefaultRecord.
            if (healthRecord1 == null) {//为考勤正常情况
                fillDefaultRecord(defaultStatus, defaultName, r, groupRelationInfo);
            } else {
                String text = null;
                String status = healthRecord1.getStatus();
                String name = healthRecord1.getStatusName();
                String uid = groupRelationInfo.getUserId();
                r.setStatus(status);
                r.setDetail(healthRecord1.getDetail());
                r.temperature = healthRecord1.temperature;
                if (StringUtils.isNotEmpty(healthRecord1.groupId)) {
                    r.groupId = healthRecord1.groupId;
                }

                // Leave records of type "1004" keep their category ids, which are also cached per
                // user so the symptom picker can preselect them.
                if ("2".equals(status) && StringUtils.equalsTo(messageType, "1004")) {
                    String categoryId = healthRecord1.getCategoryIds();
                    r.setStatusName(name);
                    putCategoryList(uid, categoryId);
                    r.setCategoryIds(categoryId);
                    r.setTitle(getString(R.string.leave_title));
                } else if ("6".equals(status) || "1".equals(status)) {
                    String remark = healthRecord1.getRemark();
                    text = healthRecord1.getStatusName();
                    if (!StringUtils.isEmpty(remark)) {
                        text = StringUtils.concat(text, "(", remark, ")");
                    }
                    r.setStatusName(text);
                    //缓存数据供有些修改的时候数据回写
                    cacheRecordName(r, groupRelationInfo);
                } else { // 其他
                    r.setStatusName(healthRecord1.getStatusName());
                    r.setTitle(null);
                    r.setCategoryIds(healthRecord1.getCategoryIds());
                    r.setDiagnosisCauseId(healthRecord1.diagnosisCauseId);
                    r.setDiagnosisCauseText(healthRecord1.diagnosisCauseText);
                    r.sickData = healthRecord1.sickData;
                    Double temperatureValue = healthRecord1.temperature;
                    if (temperatureValue != null && temperatureValue.doubleValue() != 0.0) {
                        r.temperature = healthRecord1.temperature;
                    }
                    // For status "5" the loaded status name is kept as the remark.
                    if ("5".equals(status)) {
                        r.setRemark(healthRecord1.getStatusName());
                    }
                }
                r.setMemberName(groupRelationInfo.getName());
                r.setRelation(groupRelationInfo.getRelation());
            }

            // Called after each record is built, so the list is reported as non-empty as soon as
            // one record exists.
            updateEmptyState(false);
        }

    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the discard dialog ends the screen; other dialogs that report here are ignored.
        if (dialog == cancelDialog) {
            finishSelf();
        }
    }

    /**
     * Default record for a member without attendance info; subclasses may also use the relation to
     * fill more fields.
     */
    protected void fillDefaultRecord(String defaultStatus, String defaultName, HealthRecord r, GroupRelationInfo groupRelationInfo) {
        r.setStatus(defaultStatus);
        r.setStatusName(defaultName);
        r.setTitle(null);
    }

    protected void sendPublish(Message msg) {
        // The listener wraps this fragment so the publish result reaches handleResponse.
        MessageManager.getInstance(getAppContext()).sendMessage(msg, getCurrentUserId(), new WeakRefResponseListener(this));
    }

    /**
     * Keyed by user id; the stored name later restores a leave record's label when status "2" is
     * chosen again under type "1004".
     */
    private void cacheRecordName(HealthRecord r, GroupRelationInfo groupRelationInfo) {
        if (nameMap == null) {
            nameMap = new HashMap<>();
        }
        nameMap.remove(groupRelationInfo.getUserId());
        nameMap.put(groupRelationInfo.getUserId(), r.getStatusName());
    }


    @Override
    public void onItemSelected(OptionsDialog optionsDialog, OptionsDialog.OptionItem item) {
        CategoryResp.Category category = (CategoryResp.Category) item.getData();
        if (category == null) {
            return;
        }

        // 记录所选考勤项，供返回结果时使用
        selectedCategory = category;

        // Status "5" opens a single-text editor prefilled with the member's remark; the result
        // returns under 0x00003001.
        if ("5".equals(statusOf(category))) {
            String remark = selectedRecord.getRemarkText();
            Intent intent = NormalActivity.newEditIntent(getActivity());
            EditSingleText.putExtras(intent, category.getName(), remark, getString(R.string.attendance_remark_hint), R.string.attendance_remark_toast,
                    getString(R.string.attendance_remark_toast), 3, true, 32);
            startActivityForResult(intent, 0x00003001);
            return;
        } else if ("2".equals(statusOf(category)) || ("7".equals(category.getValue())
                && (StringUtils.equalsTo(messageType, "1004") || StringUtils.equalsTo(messageType, "1198")
                || StringUtils.equalsTo(messageType, "123701")))) {
            List<CategoryResp.Category> categories = null;
            if (categoryItemsMap != null && categoryItemsMap.containsKey(String.valueOf(selectedRecord.getUserId()))) {
                categories = categoryItemsMap.get(String.valueOf(selectedRecord.getUserId()));
            }
            // Starts from the default temperature and the empty description, and uses the last
            // stored status "2" or "5" category extension when one exists.
            String temperature = getString(R.string.default_temperature);
            String sickDesc = "";
            ArrayList<String> ids = null;
            if (categories != null && !categories.isEmpty()) {
                ids = new ArrayList<String>();
                for (CategoryResp.Category c : categories) {
                    if (c.getId() == null) continue;
                    ids.add(String.valueOf(c.getId()));
                    if ("2".equals(c.getStatus())) {
                        temperature = c.getExtension();
                    }
                    if ("5".equals(c.getStatus())) {
                        sickDesc = c.getExtension();
                    }
                }
            }

            Intent selectIntent = SelectSymptom.newIntent(getActivity(), ids, groupNumber, getString(R.string.symptom_title));
            SelectSymptom.setSpecial(selectIntent, true);
            SelectSymptom.setTemperature(selectIntent, temperature);
            SelectSymptom.setDescription(selectIntent, sickDesc);
            SelectSymptom.setCategoryRequired(selectIntent, true);

            startActivityForResult(selectIntent, 0x00003002);
            return;
        } else {
            Long uid = selectedRecord.getUserId();

            for (HealthRecord r1 : healthRecords) {
                if (!r1.getUserId().equals(uid)) continue;
                r1.setStatus(statusOf(category));
                if ("2".equals(statusOf(category)) && StringUtils.equalsTo(messageType, "1004")) {
                    String id = "";
                    if (r1.getUserId() != null) {
                        id = String.valueOf(r1.getUserId());
                    }
                    // A cached composed name is restored instead of the plain category name.
                    if (nameMap != null && nameMap.containsKey(id)) {// 缓存的考勤名称
                        r1.setStatusName(nameMap.get(id));
                    } else {
                        r1.setStatusName(category.getName());
                    }
                } else {
                    r1.setStatusName(category.getName());
                }
                // A direct choice clears the earlier remark, so a remark from status "5" does not
                // carry over.
                r1.setRemark(null);

                adapter.setItems(healthRecords);
                adapter.notifyDataSetChanged();
                break;
            }
            return;
        }
    }
}
