/*
 * Shows and edits one CRM client record. It first binds the locally stored group found by
 * groupNumber to a set of preference rows, then fills the remaining rows from a server detail
 * reply that carries metadata, relations and contacts. Each editable row launches another screen
 * with its own request code, and onActivityResult sends each code back to one row, often saving
 * the change to the server at once. Fields such as clientInfo, groupDetail, contactInfos and
 * editIndex carry state between these callbacks. onCreate reads the arguments, onViewCreated binds
 * the views, and onActivityCreated loads data, registers the receiver and content observer and
 * sends requests; onDestroyView undoes those registrations, and every server reply arrives in
 * handleResponse keyed by request id.
 */
package cn.soldalix.architecture.crm;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CRMRequestSender;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.logic.transport.data.Address;
import cn.soldalix.groups.logic.transport.data.AppSummaryResp2;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.ContactInfo;
import cn.soldalix.groups.logic.transport.data.GroupDetailResp;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationRequest;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.CRMEditClientInfoField;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.fragment.CategoryPickerFragment;
import cn.soldalix.groups.ui.fragment.LaunchParams;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.PrefItemView;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.ImagePickerHelper;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户信息(新版)
 */
@FragmentName("ViewCRMClientInfoV1P1Fragment")
public class ClientInfoFragment extends BaseFragment2 implements
        View.OnClickListener
        , OptionsDialog.OnItemSelectedListener
        , ImagePickerHelper.SelectionListener, ImagePickerHelper.ResultCallback {

    /**
     * Creates the picker lazily, with this fragment as its selection listener and its result
     * callback. onDestroyView cancels it and sets it to null, so the next call after the view is
     * rebuilt makes a fresh one. The picker is used for avatar picking, for permission results and
     * for request codes 7001–7003.
     */
    private ImagePickerHelper getImagePicker() {
        if (imagePicker == null) {
            imagePicker = new ImagePickerHelper(getActivity(), this, this, this);
        }
        return imagePicker;
    }

    /**
     * Value labels of the rows built with UIAction.setOptionalItem, plus managersText and
     * relatedText. loadManagerCount and loadMemberCount write to these two from cached files, and
     * bindClientInfo writes to them from the server detail, so whichever call runs last decides
     * what is shown.
     */
    private TextView relatedText;
    private TextView managersText;
    private TextView operationText;
    private TextView onlineProductText;
    private TextView relatedSchoolText;
    private TextView categoryText;
    private TextView wxGroupText;

    /**
     * Key/value rows. onViewCreated hides their arrows and gives them no click listener; only
     * updateActionItems turns on the arrow and attaches this fragment as listener, and it does so
     * only when the user may edit.
     */
    private PrefItemView avatarItem;
    private PrefItemView nameItem;
    private PrefItemView typeItem;
    private PrefItemView addressItem;
    private PrefItemView classCountItem;
    private PrefItemView membersCountItem;
    private PrefItemView powerItem;
    private PrefItemView remarkItem;
    private PrefItemView channelItem;
    private PrefItemView aboutProjectItem;
    private PrefItemView aboutContractItem;
    private LinearLayout summaryLayout;
    private LinearLayout contactList;

    /**
     * Value TextViews taken from inside the rows above through R.id.value. bindClientInfo fills
     * them from metadata, and onActivityResult fills them from editor results.
     */
    private ImageView avatarIcon;
    private TextView nameValue;
    private TextView typeValue;
    private TextView addressValue;
    private TextView classCountValue;

    private TextView membersCountValue;
    private TextView powerValue;

    private TextView remarkValue;

    private TextView channelValue;

    private TextView aboutProjectValue;
    private TextView aboutContractValue;

    /**
     * exitView becomes visible only in updateActionItems, for member types "1" or "2". The
     * visibility of addContactView also serves as the edit-rights flag passed to the contact
     * screen, in both the add and the edit flows.
     */
    private View exitView;
    private View onlineProductView;
    private View addContactView;

    /**
     * Created once, in onActivityCreated, for the detail and summary requests; single saves
     * elsewhere build their own CRMRequestSender.
     */
    private CRMRequestSender requestSender;

    /**
     * Contacts from the server detail, in display order. The position tag on each row of
     * contactList is its index in this list, and editIndex points into it.
     */
    private List<ContactInfo> contactInfos;
    /**
     * Collects removed contacts that already carry a server id, taken from deletion results of the
     * contact screen.
     */
    private List<ContactInfo> deletedContacts;
    private ImagePickerHelper imagePicker;
    private ActionReceiver actionReceiver;

    /**
     * Current relations of type "6" and "7". They come from the detail in bindClientInfo or are
     * set locally after a pick, and when one is replaced the old entry is sent again with
     * operation "delete".
     */
    private GroupRelationInfo operationRelation;
    private GroupRelationInfo onlineProductRelation;

    /**
     * Shown in onActivityCreated only when no local record exists; dismissed by the detail reply
     * or in onDestroyView.
     */
    private ProgressDialog progressDialog;

    /**
     * optionsDialog is the exit confirmation built in showExitMenu. onItemSelected compares the
     * dialog it receives against this field, which keeps it apart from wxGroupDialog, since that
     * dialog has its own inline listener.
     */
    private OptionsDialog optionsDialog;
    private OptionsDialog wxGroupDialog;

    /**
     * Non-null means the observer is already registered. It is registered at most once per view,
     * on the first successful local load, and unregistered in onDestroyView.
     */
    private ContentObserver contentObserver;

    /**
     * Assigned in loadGroupInfo just before the observer is registered, so
     * RefreshObserver.onChange always finds it set.
     */
    private Handler handler;

    /**
     * Latest server detail reply. Until it arrives, bindClientInfo returns early, so only name,
     * remark and avatar come from the local record.
     */
    private GroupDetailResp groupDetail;

    /**
     * Local stored record for groupNumber. Null means nothing is stored yet, which decides whether
     * a deleted or failed detail reply closes the screen or only leaves the cached view in place.
     */
    private ContentQueries.GroupInfo2 clientInfo;
    /**
     * The three ids come from the arguments in onCreate. groupId goes to server requests and is
     * parsed as a long for avatar saves; groupNumber keys local queries, broadcasts and metadata;
     * parentGroupNumber is used for pickers, searches and parent-manager checks.
     */
    private String groupId;
    private String groupNumber;
    private String parentGroupNumber;
    /**
     * Handed to the power picker as its preselection when it is non-empty; bindClientInfo resets
     * it to null before it reads metadata.
     */
    private String powerId;

    /**
     * Index in contactInfos of the contact being edited, or -1 when the contact screen was opened
     * to add a new one. A request code 8 result uses it to replace, remove or append.
     */
    private int editIndex = -1;
    /**
     * Uploaded file path kept from onResult until the save reply with id 3841 arrives; cleared
     * after a successful save.
     */
    private String pendingAvatarId;

    /**
     * Ids of the chosen client types. appendCategory rebuilds the list without duplicates, and it
     * is passed to the type picker as its preselection.
     */
    private ArrayList<String> selectedTypeIds;
    private CategoryResp.Category selectedCategory;
    private Integer wxGroupId;

    /**
     * First group of the server detail reply. The about-project and about-contract searches read
     * its name, so those clicks rely on a detail reply having arrived.
     */
    private GroupInfo groupInfo;

    /**
     * Re-runs the edit-rights check whenever the client info content URI reports a change.
     */
    private class RefreshObserver extends ContentObserver {
        public RefreshObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Waits 500 ms before it re-reads membership, and each notification posts its own
            // delayed run. The isAdded check is there because the fragment may be detached by the
            // time the task runs, and then its views and activity could not be used.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) {
                        return;
                    }
                    updateActionItems();
                }
            }, 500);
        }
    }

    /**
     * Looks up the stored record by groupNumber and the current user, binds it and refreshes edit
     * rights; when nothing is stored it returns null and leaves the UI alone. It runs at start-up
     * and again after each valid detail reply, which is why the observer registration below is
     * guarded.
     */
    protected ContentQueries.GroupInfo2 loadGroupInfo() {
        String userId = getCurrentUserId();
        clientInfo = ContentQueries.GroupInfo2.findGroupByNumber(getActivity(), ContentUris2.GroupUris.CONTENT_URI, groupNumber, userId);
        if (clientInfo != null) {
            bindClientInfo(clientInfo);
            updateActionItems();
            // Only the first successful load registers the observer; later reloads reuse it.
            if (contentObserver == null) {
                contentObserver = new RefreshObserver(getUiHandler());
                handler = getUiHandler();
                getActivity().getContentResolver().registerContentObserver(
                        ContentUris2.ClientInfoUri.CONTENT_URI, false, contentObserver);
            }
        }

        return clientInfo;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadGroupInfo();
        // With no local record a blocking progress dialog waits for the detail reply (id 3847).
        // With a record, manager and member counts are read from cached files straight away.
        if (clientInfo == null) {
            progressDialog = createProgressDialog(getString(R.string.loading_data), true);
            progressDialog.show();
        } else {
            loadManagerCount();
            loadMemberCount();
        }

        initHandler();
        String userId = getCurrentUserId();
        // The sender is kept across calls, so a second onActivityCreated on the same instance
        // reuses it.
        if (requestSender == null) {
            requestSender = new CRMRequestSender(getActivity().getApplicationContext());
        }
        initHandler();
        // Detail request for the client under its parent group; the reply is handled under id
        // 3847.
        requestSender.requestClientInfo(parentGroupNumber, groupId, userId, new WeakRefResponseListener(this));
        // The cached summary is shown before the fresh request so the rows appear at once. Code 1
        // means success everywhere in this file, and any other code is ignored here.
        String summaryKey = CRMRequestSender.buildClientSummaryKey(userId, groupId, "client_summary", null, null, null, null);
        AppSummaryResp2 summaryResp = Utility.getContentFromCache(getActivity(), userId, summaryKey, AppSummaryResp2.class);
        if (summaryResp != null && summaryResp.getCode() == 1) {
            showSummary(summaryResp);
        }
        // Fresh summary request; handleResponse shows its reply under id 3858, replacing the
        // cached rows.
        requestSender.requestClientSummary(userId, groupId, "client_summary", true, new WeakRefResponseListener(this));
        // 注册广播接收机，接收GET_MANAGERS和GET_MEMBERS这两种
        actionReceiver = new ActionReceiver();
        // ActionReceiver acts only on broadcasts whose group_number extra equals this client's
        // number; it is unregistered in onDestroyView.
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.soldalix.school.action.GET_MANAGERS");
        filter.addAction("cn.soldalix.school.action.GET_MEMBERS");

        // 注册广播
        GroupManager.registerLocalReceiver(getActivity(), actionReceiver, filter);
    }

    /**
     * Re-reads the cached manager or member count when another screen broadcasts that the list
     * changed; broadcasts that arrive after detach or that name another group are ignored.
     */
    private class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isAdded()) {
                return;
            }
            String groupNumber = intent.getStringExtra("group_number");
            if (!StringUtils.isEqual(groupNumber, ClientInfoFragment.this.groupNumber)) {
                return;
            }
            String action = intent.getAction();
            if ("cn.soldalix.school.action.GET_MANAGERS".equals(action)) {
                loadManagerCount();
            } else if ("cn.soldalix.school.action.GET_MEMBERS".equals(action)) {
                loadMemberCount();
            }
        }
    }

    /**
     * Sends each finished sub-screen back to the row that launched it. Codes 7001–7003 are for the
     * image picker; every other code is acted on only with RESULT_OK, and unknown codes or non-OK
     * results go to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        // image picker requests
        if (requestCode == 7001 ||
                requestCode == 7002 ||
                requestCode == 7003) {
            getImagePicker().handleActivityResult(requestCode, resultCode, data);
            return;
        }
        // -1 is Activity.RESULT_OK; cancelled or failed results skip all of the handling below.
        if (resultCode == -1) {
            String text;
            switch (requestCode) {
                // Name (1), remark (2), address (4) and power (5) editors. The returned data is
                // not read; instead the record is read again from the local store and rebound.
                case 1:
                case 2:
                case 4:
                case 5:
                    clientInfo = ContentQueries.GroupInfo2.findGroupByNumber(getActivity(), ContentUris2.GroupUris.CONTENT_URI, groupNumber, getCurrentUserId());
                    if (clientInfo != null) {
                        bindClientInfo(clientInfo);
                    }
                    break;
                // Members count (3), channel (7), class count (9) and related school (10) each
                // return one MetaData JSON under "text", and its obj value goes straight into the
                // matching label. When it cannot be parsed nothing changes.
                case 3:
                case 7:
                case 9:
                case 10:
                    text = data.getStringExtra("text");
                    MetaData metaData = MetaData.fromJson13(text);
                    if (metaData == null) {
                        return;
                    }
                    if (requestCode == 9) {
                        classCountValue.setText(metaData.getObj());
                    } else if (requestCode == 7) {
                        channelValue.setText(metaData.getObj());
                    } else if (requestCode == 3) {
                        membersCountValue.setText(metaData.getObj());
                    } else if (requestCode == 10) {
                        relatedSchoolText.setText(metaData.getObj());
                    }
                    break;
                // The type picker returns a JSON list of MetaData. selectedTypeIds is cleared and
                // then refilled by appendCategory so the next preselection matches. Example: items
                // "A" and "B" build "A，B，", and the trailing separator is cut to give "A，B".
                case 6: {
                    text = data.getStringExtra("text");
                    if (StringUtils.isEmpty(text)) {
                        return;
                    }
                    List<MetaData> metaDatas = Utility.fromJsonList(text, MetaData.class);
                    StringBuilder builder = new StringBuilder();
                    if (selectedTypeIds != null) {
                        selectedTypeIds.clear();
                    }
                    for (MetaData md : metaDatas) {
                        appendCategory(builder, md);
                    }
                    if (builder.length() > 0) {
                        builder.deleteCharAt(builder.length() - 1);
                    }
                    typeValue.setText(builder.toString());
                    break;
                }
                // Operation manager picked from the parent group's members. The request replaces
                // the relation rather than adding a second one.
                case 11:
                    text = data.getStringExtra("text");
                    if (StringUtils.isEmpty(text)) {
                        return;
                    }
                    GroupRelationInfo relationInfo = GroupRelationInfo.parseJson(text);
                    if (relationInfo == null) {
                        return;
                    }

                    showLoadingRes(R.string.submitting_data, false);
                    initHandler();
                    GroupRelationRequest relationRequest;
                    relationRequest = new GroupRelationRequest();
                    ArrayList<GroupRelationInfo> relations = new ArrayList<>();
                    // Example: when a type "6" relation already exists, the request carries two
                    // entries: a "delete" for the old person, then an add with operation "1" for
                    // the new one. Without an existing relation only the add is sent.
                    if (operationRelation != null) {
                        GroupRelationInfo delRelationInfo = buildRelation(operationRelation, "delete", "6");
                        relations.add(delRelationInfo);
                    }
                    GroupRelationInfo addGroupRelationInfo = buildRelation(relationInfo, "1", "6");
                    // Local state and label change before the server replies; a failed request
                    // does not roll them back here.
                    operationRelation = addGroupRelationInfo;
                    operationText.setText(operationRelation.getName());
                    relations.add(addGroupRelationInfo);

                    relationRequest.setRelations(relations);

                    GroupManager groupManager = new GroupManager(getAppContext());
                    groupManager.sendRelationRequest(relationRequest, getCurrentUserId(), new WeakRefResponseListener(this));
                    break;
                // Same replace flow as code 11, for the type "7" online product manager.
                case 12:
                    text = data.getStringExtra("text");
                    if (StringUtils.isEmpty(text)) {
                        return;
                    }
                    relationInfo = GroupRelationInfo.parseJson(text);
                    if (relationInfo == null) {
                        return;
                    }
                    showLoadingRes(R.string.submitting_data, false);
                    initHandler();
                    relationRequest = new GroupRelationRequest();
                    relations = new ArrayList<>();
                    if (onlineProductRelation != null) {
                        GroupRelationInfo delInfo = buildRelation(onlineProductRelation, "delete", "7");
                        relations.add(delInfo);
                    }
                    addGroupRelationInfo = buildRelation(relationInfo, "1", "7");
                    relations.add(addGroupRelationInfo);
                    onlineProductRelation = addGroupRelationInfo;
                    onlineProductText.setText(onlineProductRelation.getName());

                    relationRequest.setRelations(relations);
                    groupManager = new GroupManager(getAppContext());
                    groupManager.sendRelationRequest(relationRequest, getCurrentUserId(), new WeakRefResponseListener(this));
                    break;
                // Result of the contact screen, opened from a contact row (editIndex = its
                // position) or from the add entry (editIndex = -1).
                case 8:
                    Intent intent = data;
                    if (intent == null) {
                        return;
                    }
                    // A deletion only applies when an existing position was being edited and is
                    // still inside the list. The row is removed, editIndex is reset, and the list
                    // is rebuilt so every row's position tag matches contactInfos again.
                    if (intent.getBooleanExtra("IS_DELETED", false)) {
                        if (editIndex != -1) {
                            if (contactInfos == null || contactInfos.isEmpty()) {
                                return;
                            }
                            if (contactInfos.size() > editIndex) {
                                ContactInfo contactInfo = contactInfos.get(editIndex);
                                if (contactInfo != null && contactInfo.getId() != null) {
                                    if (deletedContacts == null) {
                                        deletedContacts = new ArrayList<>();
                                        deletedContacts.add(contactInfo);
                                    }
                                }
                                contactInfos.remove(editIndex);
                                editIndex = -1;
                                rebuildContactList();
                            }
                        }
                        return;
                    }
                    // Otherwise "text" holds the saved contact. Example: editing index 2 of four
                    // contacts removes index 2 and inserts the new one at 2, so the size stays 4;
                    // with editIndex -1 it is appended at the end.
                    text = data.getStringExtra("text");
                    if (StringUtils.isEmpty(text)) {
                        return;
                    }
                    ContactInfo contactInfo = ContactInfo.parse(text);

                    if (contactInfos == null) {
                        contactInfos = new ArrayList<>();
                    }
                    if (editIndex != -1) {
                        contactInfos.remove(editIndex);
                        contactInfos.add(editIndex, contactInfo);
                    } else {
                        contactInfos.add(contactInfo);
                    }
                    rebuildContactList();
                    break;
                // The category picker returns a JSON list under "json_string" and only its first
                // entry is used. It is saved at once as m_client_stage metadata, with the category
                // id in the userId field and groupNumber as the extension.
                case 13:
                    String meData = data.getStringExtra("json_string");
                    if (StringUtils.isEmpty(meData)) {
                        return;
                    }
                    List<CategoryResp.Category> categories = Utility.fromJsonList(meData, CategoryResp.Category.class);
                    if (Utility.isCollectionNotEmpty(categories)) {
                        selectedCategory = categories.get(0);
                        categoryText.setText(selectedCategory.getName());
                        MetaData md = new MetaData()
                                .setMetaType("m_client_stage")
                                .setUserId(selectedCategory.getId())
                                .setExtension(groupNumber);

                        ArrayList<MetaData> list = new ArrayList<>(1);
                        list.add(md);
                        CRMRequestSender sender = new CRMRequestSender(getActivity().getApplicationContext());
                        sender.saveMetaData(list, groupNumber, getCurrentUserId(), new WeakRefResponseListener(this));
                    }
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * One handler for every clickable view, keyed by view id. Edit rows only reach it after
     * updateActionItems has attached the listener; the other views are wired in onViewCreated or
     * in the row builders.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.name_item) {
            if (clientInfo != null) {
                String hint = getFormattedString(R.string.hint_input_what, R.string.crm_client_info_v1p1_name);
                Intent intent = CRMEditClientInfoField.newGroupCreateIntent(getActivity(), groupId, groupNumber);
                EditSingleText.putTextExtras(intent,
                        getString(R.string.crm_client_info_v1p1_name), clientInfo.getName(), hint, 0, hint, 1, false, 16);
                startActivityForResult(intent, 1);
            }
        } else if (id == R.id.remark_item) {
            if (clientInfo != null) {
                Intent intent = CRMEditClientInfoField.newGroupIntent(getActivity(), groupId, groupNumber);
                EditSingleText.putTextExtras(intent,
                        getString(R.string.crm_client_info_v1p1_remark),
                        clientInfo.getDesc(),
                        getFormattedString(R.string.hint_input_what, R.string.crm_client_info_v1p1_remark),
                        0, null, 3, false, 200);
                startActivityForResult(intent, 2);
            }
        } else if (id == R.id.class_count_item) {
            if (clientInfo != null) {
                String hint = getFormattedString(R.string.hint_input_what, R.string.crm_client_info_v1p1_class_count);
                Intent intent = CRMEditClientInfoField.newGroupEditIntent(getActivity(), groupId, groupNumber);
                intent.putExtra("group_avatar", 1);
                EditSingleText.putTextExtras(intent,
                        getString(R.string.crm_client_info_v1p1_class_count), classCountValue.getText().toString(), hint, 0, hint, 1, false, 10);
                startActivityForResult(intent, 9);
            }
        } else if (id == R.id.members_count_item) {
            if (clientInfo != null) {
                String hint = getFormattedString(R.string.hint_input_what, R.string.crm_client_info_v1p1_members_count);
                Intent intent = CRMEditClientInfoField.newGroupEditIntent(getActivity(), groupId, groupNumber);
                EditSingleText.putTextExtras(intent,
                        getString(R.string.crm_client_info_v1p1_members_count),
                        membersCountValue.getText().toString(), hint, 0, hint, 1, false, 10);
                startActivityForResult(intent, 3);
            }
        } else if (id == R.id.address_item) {
            // 编辑地址
            if (clientInfo != null) {
                Intent intent = CRMEditClientInfoField.newTitledIntent(getActivity(),
                        getString(R.string.crm_client_info_v1p1_address), groupNumber);
                startActivityForResult(intent, 4);
            }
        } else if (id == R.id.managers_item) {
            if (clientInfo != null) {
                // Parent group details are added only when the parent id is non-empty, is not "0"
                // and is stored locally; otherwise the list opens without them.
                Intent intent = NormalActivity.newManagersIntent(getActivity(), groupId, groupNumber, clientInfo.getName(), clientInfo.getType());
                String parentGroupId = clientInfo.getPId();
                if (!StringUtils.isEmpty(parentGroupId) && !"0".equals(parentGroupId)) {
                    ContentQueries.GroupInfo2 parentGroup = ContentQueries.GroupInfo2.findGroupById(getActivity(), ContentUris2.GroupUris.CONTENT_URI, parentGroupId, getCurrentUserId());
                    if (parentGroup != null) {
                        NormalActivity.putParentGroupInfo(intent, parentGroup.getGroupId(), parentGroup.getNumber(), parentGroup.getName(), parentGroup.getType());
                    }
                }
                startActivity(intent);
            }
        } else if (id == R.id.type_item) {
            if (clientInfo != null) {
                // Passes the current selectedTypeIds so the picker opens with them ticked; returns
                // with code 6.
                Intent intent = CRMEditClientInfoField.newSelectIntent(getActivity(), parentGroupNumber, 5, "52", true,
                        getString(R.string.crm_client_info_v1p1_type), selectedTypeIds, groupNumber);
                startActivityForResult(intent, 6);
            }
        } else if (id == R.id.power_item) {
            if (clientInfo != null) {
                // The list stays null when there is no current powerId, so the picker opens with
                // nothing selected; returns with code 5.
                ArrayList<String> list = null;
                if (!StringUtils.isEmpty(powerId)) {
                    list = new ArrayList<>(1);
                    list.add(powerId);
                }
                Intent intent = CRMEditClientInfoField.newSelectIntent(getActivity(), parentGroupNumber, 4, "53", false,
                        getString(R.string.crm_client_info_v1p1_power), list, groupNumber);
                startActivityForResult(intent, 5);
            }
        } else if (id == R.id.related_item) {
            // 查看关联人员
            if (clientInfo != null) {
                // Opens the member list on its second tab with the related-people title, adding
                // parent group details under the same rule as the managers list.
                Intent intent = GroupMembers.createIntent(getActivity(), groupId, groupNumber, clientInfo.getName(), clientInfo.getType());
                GroupMembers.putDefaultShow(intent, 1);
                intent.putExtra("title", getString(R.string.crm_client_info_v1p1_related));
                String parentGroupId = clientInfo.getPId();
                if (!StringUtils.isEmpty(parentGroupId) && !"0".equals(parentGroupId)) {
                    ContentQueries.GroupInfo2 parentGroup = ContentQueries.GroupInfo2.findGroupById(getActivity(), ContentUris2.GroupUris.CONTENT_URI, parentGroupId, getCurrentUserId());
                    if (parentGroup != null) {
                        NormalActivity.putParentGroupInfo(intent, parentGroup.getGroupId(), parentGroup.getNumber(), parentGroup.getName(), parentGroup.getType());
                    }
                }
                intent.putExtra("show_type", "2");
                startActivity(intent);
            }
        } else if (id == R.id.exit) {
            showExitMenu();
        } else if (id == R.id.avatar) {
            // 设置头像
            if (!Utility.checkSdCardAvailable(getActivity())) {
                return;
            }
            getImagePicker().show();
        } else if (id == com.huawei.hms.R.id.icon) {
            if (clientInfo == null) {
                return;
            }
            // Opens a viewer for the avatar. Without a logo it shows the default cover drawable
            // and turns saving off, since there is no remote image to save.
            ViewImage viewImage = new ViewImage();
            boolean saveEnabled = true;
            String logo = clientInfo.getLogo();
            if (StringUtils.isEmpty(logo)) {
                viewImage.setDrawableResId(R.drawable.bg_default_group_cover_image);
                saveEnabled = false;
            } else {
                viewImage.setRemoteUri(logo);
            }
            ArrayList<ViewImage> viewImages = new ArrayList<>();
            viewImages.add(viewImage);
            Intent intent = ViewImages.createIntentFromList(getActivity(), viewImages, 0);
            ViewImages.setSaveEnabled(intent, saveEnabled);
            startActivity(intent);
        } else if (id == R.id.operation_item) {
            // The operation manager is picked from the parent group's members, so the parent group
            // must be stored locally; returns with code 11.
            ContentQueries.GroupInfo2 groupInfo = ContentQueries.GroupInfo2.findGroupByNumber(getActivity(), ContentUris2.GroupUris.CONTENT_URI, parentGroupNumber, getCurrentUserId());
            if (groupInfo == null) {
                return;
            }
            Intent intent = GroupMembers.createMultiSelectIntent(getActivity(), groupInfo.getGroupId(), parentGroupNumber,
                    groupInfo.getName(),
                    false, null, null);
            startActivityForResult(intent, 11);
        } else if (id == R.id.online_product_manager_item) {
            // Same picker for the online product manager; returns with code 12.
            ContentQueries.GroupInfo2 groupInfo = ContentQueries.GroupInfo2.findGroupByNumber(getActivity(), ContentUris2.GroupUris.CONTENT_URI, parentGroupNumber, getCurrentUserId());
            if (groupInfo == null) {
                return;
            }
            Intent intent = GroupMembers.createMultiSelectIntent(getActivity(), groupInfo.getGroupId(), parentGroupNumber,
                    groupInfo.getName(),
                    false, null, null);
            startActivityForResult(intent, 12);
        } else if (id == R.id.item) {
            // Rows built at run time carry a view-type tag: 1 for contacts from addContactItem, 2
            // for summary rows from addSummaryItem. An untagged row is ignored.
            Integer viewType = (Integer) v.getTag(R.id.tag_item_view_type);
            if (viewType == null) {
                return;
            }
            switch (viewType) {
                case 1:
                    Integer position = (Integer) v.getTag();
                    if (contactInfos == null || contactInfos.isEmpty()) {
                        return;
                    }
                    // A position beyond the current list size is ignored, so a stale tag cannot
                    // read past the end of contactInfos.
                    if (position >= contactInfos.size()) {
                        return;
                    }
                    ContactInfo contactInfo = contactInfos.get(position);
                    if (contactInfo == null) {
                        return;
                    }
                    ContentQueries.GroupInfo2 groupInfo = ContentQueries.GroupInfo2.findGroupByNumber(getActivity(), ContentUris2.GroupUris.CONTENT_URI, parentGroupNumber, getCurrentUserId());
                    if (groupInfo == null) {
                        return;
                    }
                    // Both edit flags mirror the visibility of addContactView, which
                    // updateActionItems sets from the user's rights, so read-only users open the
                    // contact without submit.
                    Intent intent = NormalActivity.newContactInfoIntent(getActivity(), parentGroupNumber,
                            groupInfo.getName(), "1080", groupId, null,
                            contactInfo.toJson(), addContactView.getVisibility() == View.VISIBLE);
                    intent.putExtra("submit_enable", addContactView.getVisibility() == View.VISIBLE);
                    startActivityForResult(intent, 8);
                    // The code 8 result arrives only after this click handler has returned, so
                    // setting editIndex after starting the activity still comes before
                    // onActivityResult.
                    editIndex = position;
                    break;
                case 2:
                    AppSummaryResp2.SummaryItem summaryItem = (AppSummaryResp2.SummaryItem) v.getTag();
                    if (summaryItem == null) {
                        return;
                    }

                    // A summary item with a message id opens a search of type 7 for that message;
                    // without one it opens a type 8 search filtered by this client's groupId and
                    // the item's message type.
                    Long msgId = summaryItem.getMsgId();
                    groupInfo = ContentQueries.GroupInfo2.findGroupByNumber(getActivity(), ContentUris2.GroupUris.CONTENT_URI, parentGroupNumber, getCurrentUserId());
                    if (groupInfo == null) {
                        return;
                    }
                    if (msgId != null) {
                        LaunchParams.SearchParams params = new LaunchParams.SearchParams(groupInfo.getGroupId(), parentGroupNumber, groupInfo.getType(), groupInfo.getName());
                        params.setSearchType(7);
                        params.setMsgId(String.valueOf(msgId));
                        params.setTitle(summaryItem.getName());
                        startActivity(SearchMessage.createIntent(getActivity(), params));
                    } else {
                        LaunchParams.SearchParams params = new LaunchParams.SearchParams(groupInfo.getGroupId(), parentGroupNumber, groupInfo.getType(), groupInfo.getName());
                        params.setSearchType(8);
                        params.setGroupId(groupId);
                        params.setMessageType(summaryItem.getType());
                        params.setTitle(summaryItem.getName());
                        startActivity(SearchMessage.createIntent(getActivity(), params));
                    }
                    break;
            }
        } else if (id == R.id.channel_item) {
            // The group picker gets this client's number under "submit_group_number"; the channel
            // result returns with code 7.
            Intent intent = NormalActivity.newGroupSelectIntent(getActivity(), parentGroupNumber, 2);
            intent.putExtra("submit_group_number", groupNumber);
            startActivityForResult(intent, 7);
        } else if (id == R.id.add_contact_item) {
            ContentQueries.GroupInfo2 group = ContentQueries.GroupInfo2.findGroupByNumber(getActivity(),
                    ContentUris2.GroupUris.CONTENT_URI, parentGroupNumber, getCurrentUserId());
            if (group == null) {
                return;
            }
            // New contact screen, prefilled with the client name. editIndex is set to -1 so the
            // result is appended and not taken as a replacement.
            Intent intent = NormalActivity.newContactInfoIntent(getActivity(), parentGroupNumber, group.getName(), "1080", groupId,
                    nameValue.getText().toString().trim(), null, addContactView.getVisibility() == View.VISIBLE);
            intent.putExtra("submit_enable", addContactView.getVisibility() == View.VISIBLE);
            startActivityForResult(intent, 8);
            editIndex = -1;
        } else if (id == R.id.related_school) {
            // Same group picker as the channel row with another mode; returns with code 10.
            Intent intent = NormalActivity.newGroupSelectIntent(getActivity(), parentGroupNumber, 3);
            intent.putExtra("submit_group_number", groupNumber);
            startActivityForResult(intent, 10);
        } else if (id == R.id.about_project) {
            ContentQueries.GroupInfo2 group = ContentQueries.GroupInfo2.findGroupByNumber(getActivity(), ContentUris2.GroupUris.CONTENT_URI, parentGroupNumber, getCurrentUserId());
            if (group == null) {
                return;
            }
            // Searches messages of a fixed type code within this client. The group name comes from
            // the server detail in this.groupInfo, so it needs that reply.
            LaunchParams.SearchParams params = new LaunchParams.SearchParams(null, parentGroupNumber, group.getType(), group.getName());
            params.setSearchType(8);
            params.setTitle(getString(R.string.crm_client_info_about_project));
            params.setGroupName(this.groupInfo.getName());
            params.setMessageType("108501");
            params.setGroupId(groupId);
            Intent i = SearchMessage.createIntentNoFlags(getActivity(), params);
            i.putExtra("from_where",String.valueOf(3));
            startActivity(i);

        } else if (id == R.id.about_contract) {
            ContentQueries.GroupInfo2 group = ContentQueries.GroupInfo2.findGroupByNumber(getActivity(), ContentUris2.GroupUris.CONTENT_URI, parentGroupNumber, getCurrentUserId());
            if (group == null) {
                return;
            }
            // Same search flow as the project row, with the contract title and its own message
            // type code.
            LaunchParams.SearchParams params = new LaunchParams.SearchParams(null, parentGroupNumber, group.getType(), group.getName());
            params.setSearchType(8);
            params.setTitle(getString(R.string.crm_client_info_about_contract));
            params.setGroupName(this.groupInfo.getName());
            params.setMessageType("106501");
            params.setGroupId(groupId);
            Intent i = SearchMessage.createIntentNoFlags(getActivity(), params);
            i.putExtra("from_where",String.valueOf(3));
            startActivity(i);
        } else if (id == R.id.category_item) {
            // 选择客户所属分类
            Intent intent = CategoryPickerFragment.newIntent(
                    getActivity(), "217", 0, getString(R.string.create_course_sort), null);
            startActivityForResult(intent, 13);
        } else if (id == R.id.wx_group_item) {
            // 是否建立微信群
            if (wxGroupDialog == null) {
                // Built once, on first use, with option ids 1 and 0. A selection updates the label
                // and saves m_client_weixin_group metadata with the chosen text right away,
                // without any confirmation.
                wxGroupDialog = OptionsDialog.create(getActivity());
                wxGroupDialog.addItem(1, R.string.have_wx_group);
                wxGroupDialog.addItem(0, R.string.not_have_wx_group);
                wxGroupDialog.setOnItemSelectedListener(new OptionsDialog.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem optItem) {
                        wxGroupText.setText(optItem.getText());
                        wxGroupId = optItem.getId();
                        MetaData md = new MetaData()
                                .setMetaType("m_client_weixin_group")
                                .setObj(optItem.getText().toString())
                                .setExtension(groupNumber);

                        ArrayList<MetaData> list = new ArrayList<>(1);
                        list.add(md);
                        CRMRequestSender sender = new CRMRequestSender(getActivity().getApplicationContext());
                        sender.saveMetaData(list, groupNumber, getCurrentUserId(), new WeakRefResponseListener(ClientInfoFragment.this));
                    }
                });
            }
            wxGroupDialog.show();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments all three ids stay null, and later lookups by groupNumber find
        // nothing.
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        groupId = args.getString("group_id");
        groupNumber = args.getString("group_number");
        parentGroupNumber = args.getString("parent_group_number");
    }

    @Override
    public void onDestroyView() {
        // Undoes what onActivityCreated and loadGroupInfo registered. Each field is set to null so
        // that a rebuilt view registers again and showExitMenu or getImagePicker create fresh
        // objects.
        super.onDestroyView();
        if (optionsDialog != null) {
            optionsDialog.clearItems();
            optionsDialog = null;
        }
        if (imagePicker != null) {
            imagePicker.cancel();
            imagePicker = null;
        }
        if (actionReceiver != null) {
            GroupManager.unregisterLocalReceiver(getActivity(), actionReceiver);
            actionReceiver = null;
        }
        if (contentObserver != null) {
            getActivity().getContentResolver().unregisterContentObserver(contentObserver);
            contentObserver = null;
        }
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    @Override
    @SuppressLint("WrongViewCast")
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setTitleText(this, R.string.crm_client_info_title);
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);

        avatarItem = view.findViewById(R.id.avatar);
        avatarItem.setArrowVisible(false);
        ((TextView) avatarItem.findViewById(R.id.key)).setText(R.string.crm_client_info_v1p1_avatar);
        // The avatar icon has its own listener that opens the image viewer, separate from the
        // row's listener that opens the picker.
        avatarIcon = (ImageView) avatarItem.findViewById(com.huawei.hms.R.id.icon);
        avatarIcon.setOnClickListener(this);

        nameItem = view.findViewById(R.id.name_item);
        nameItem.setArrowVisible(false);
        ((TextView) nameItem.findViewById(R.id.key)).setText(R.string.crm_client_info_v1p1_name);
        nameValue = (TextView) nameItem.findViewById(R.id.value);

        typeItem = view.findViewById(R.id.type_item);
        typeItem.setArrowVisible(false);
        ((TextView) typeItem.findViewById(R.id.key)).setText(R.string.crm_client_info_v1p1_type);
        typeValue = (TextView) typeItem.findViewById(R.id.value);

        addressItem = view.findViewById(R.id.address_item);
        addressItem.setArrowVisible(false);
        ((TextView) addressItem.findViewById(R.id.key)).setText(R.string.crm_client_info_v1p1_address);
        addressValue = (TextView) addressItem.findViewById(R.id.value);
        // Address and remark can run long, so their values wrap across lines.
        addressValue.setSingleLine(false);

        classCountItem = view.findViewById(R.id.class_count_item);
        classCountItem.setArrowVisible(false);
        ((TextView) classCountItem.findViewById(R.id.key)).setText(R.string.crm_client_info_v1p1_class_count);
        classCountValue = (TextView) classCountItem.findViewById(R.id.value);

        membersCountItem = view.findViewById(R.id.members_count_item);
        membersCountItem.setArrowVisible(false);
        ((TextView) membersCountItem.findViewById(R.id.key)).setText(R.string.crm_client_info_v1p1_members_count);
        membersCountValue = (TextView) membersCountItem.findViewById(R.id.value);

        powerItem = view.findViewById(R.id.power_item);
        powerItem.setArrowVisible(false);
        powerItem.setVisibility(View.GONE);
        ((TextView) powerItem.findViewById(R.id.key)).setText(R.string.crm_client_info_v1p1_power);
        powerValue = (TextView) powerItem.findViewById(R.id.value);

        remarkItem = view.findViewById(R.id.remark_item);
        remarkItem.setArrowVisible(false);
        UIAction.setBackgroundResourceKeepPadding(remarkItem, R.drawable.bg_pref_item_divider_none);
        ((TextView) remarkItem.findViewById(R.id.key)).setText(R.string.crm_client_info_v1p1_remark);
        remarkValue = (TextView) remarkItem.findViewById(R.id.value);
        remarkValue.setSingleLine(false);

        view.findViewById(R.id.managers_item).setOnClickListener(this);
        managersText = (TextView) view.findViewById(R.id.managers);

        view.findViewById(R.id.related_item).setOnClickListener(this);
        relatedText = (TextView) view.findViewById(R.id.related);

        channelItem = view.findViewById(R.id.channel_item);
        channelItem.setArrowVisible(false);
        ((TextView) channelItem.findViewById(R.id.key)).setText(R.string.crm_client_info_v1p1_channel);
        channelValue = (TextView) channelItem.findViewById(R.id.value);

        exitView = view.findViewById(R.id.exit);
        exitView.setOnClickListener(this);

        summaryLayout = (LinearLayout) view.findViewById(R.id.summary_item);
        ((TextView) view.findViewById(R.id.section_title)).setText(getString(R.string.crm_dynamic_contact));
        contactList = (LinearLayout) view.findViewById(R.id.contact_list);
        addContactView = view.findViewById(R.id.add_contact_item);
        addContactView.setOnClickListener(this);

        aboutProjectItem = view.findViewById(R.id.about_project);
        aboutProjectItem.setArrowVisible(false);
        ((TextView) aboutProjectItem.findViewById(R.id.key)).setText(R.string.crm_client_info_about_project);
        aboutProjectValue = (TextView) aboutProjectItem.findViewById(R.id.value);

        aboutContractItem = view.findViewById(R.id.about_contract);
        aboutContractItem.setArrowVisible(false);
        ((TextView) aboutContractItem.findViewById(R.id.key)).setText(R.string.crm_client_info_about_contract);
        aboutContractValue = (TextView) aboutContractItem.findViewById(R.id.value);


        // setOptionalItem returns each row's value TextView; the click listener is this fragment
        // for all of them.
        operationText = UIAction.setOptionalItem(view, R.id.operation_item, R.string.crm_client_offline_product_manager, this, true);
        relatedSchoolText = UIAction.setOptionalItem(view, R.id.related_school, R.string.crm_client_related_school, this, false);


        onlineProductView = view.findViewById(R.id.online_product_manager_item);
        onlineProductText = UIAction.setOptionalItem(view, R.id.online_product_manager_item, R.string.crm_client_online_product_manager, this, false);

        categoryText = UIAction.setOptionalItem(view, R.id.category_item, R.string.create_course_sort, this, true);
        wxGroupText = UIAction.setOptionalItem(view, R.id.wx_group_item, R.string.wx_group, this, true);
    }


    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        // Forwarded so the picker can go on with whatever action needed the permission.
        getImagePicker().onPermissionsGranted(requestCode, perms);
    }

    @Override
    protected void handleResponse(Response response) {
        // Sends each reply to its case by the id of the request that produced it; ids with no case
        // are ignored.
        int reqId = response.getRequestInfo().getRequestId();

        switch (reqId) {
            case 3858:
                // Summary reply: on code 1 the rows are rebuilt from fresh data, replacing the
                // cached ones shown at start-up.
                AppSummaryResp2 summaryResp = (AppSummaryResp2) response.getData();
                if (summaryResp != null && summaryResp.getCode() == 1) {
                    showSummary(summaryResp);
                }
                break;
            case 3847:
                // Detail reply: the start-up progress dialog goes away whether the request worked
                // or failed.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                groupDetail = (GroupDetailResp) response.getData();
                if (groupDetail != null && groupDetail.getCode() == 1) {
                    List<GroupInfo> groups = groupDetail.getGroups();
                    // No groups means the client is gone. The screen closes only when nothing is
                    // stored locally; with a local record the cached view is kept.
                    if (groups == null || groups.isEmpty()) {
                        if (clientInfo == null) {
                            showToastRes(R.string.crm_client_info_deleted);
                            finishSelf();
                        }
                        return;
                    }
                    // Contacts are rebuilt before the status check, so they show even for a group
                    // that is then treated as deleted.
                    groupInfo = groups.get(0);
                    contactInfos = groupDetail.getContacts();
                    rebuildContactList();

                    // Status "d" or a null first group is handled like the empty case above.
                    if (groupInfo == null || "d".equals(groupInfo.getStatus())) {
                        if (clientInfo == null) {
                            showToastRes(R.string.crm_client_info_deleted);
                            finishSelf();
                        }
                        return;
                    }

                    // groupDetail was assigned above, so this reload lets bindClientInfo apply
                    // metadata and relations as well as the local fields.
                    loadGroupInfo();
                    Integer contractNum = groupInfo.contractNum;
                    // Counts are shown only when present and not negative; otherwise the row's
                    // visibility is left as it was.
                    if (contractNum != null && contractNum >= 0) {
                        aboutContractItem.setVisibility(View.VISIBLE);
                        aboutContractValue.setText(String.valueOf(contractNum));
                    }

                    Integer projectNum = groupInfo.projectNum;
                    if (projectNum != null && projectNum >= 0) {
                        aboutProjectItem.setVisibility(View.VISIBLE);
                        aboutProjectValue.setText(String.valueOf(projectNum));
                    }
                } else {
                    // A failed reply only shows its message when there is nothing local to
                    // display; with a local record the error is silent.
                    if (clientInfo == null) {
                        UIAction.showResponseMessage(this, getActivity(), response, 0);
                    }
                }
                break;
            case 3845:
            case 3848: {
                // On code 1 the screen closes; otherwise the loading indicator goes and the server
                // message is shown, and the screen stays.
                GroupResp resp = (GroupResp) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    dismissLoading();
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                } else {
                    finishSelf();
                }
                break;
            }
            case 3841: {
                dismissLoading();
                GroupResp resp = (GroupResp) response.getData();

                // Avatar save reply. It counts as success only with code 1 and a pending upload;
                // then the new image is shown and broadcast, and the method returns before the
                // message call below.
                if (resp != null && resp.getCode() == 1 && pendingAvatarId != null) {
                    loadAvatar(pendingAvatarId);

                    // 头像修改成功后需要发广播通知
                    Intent intent = new Intent("cn.soldalix.school.action.EDIT_GROUP_AVATAR");
                    if (clientInfo != null) {
                        intent.putExtra("group_number", groupNumber);
                        intent.putExtra("file_id", pendingAvatarId);
                    }

                    GroupManager.sendLocalBroadcast(getActivity(), intent);
                    pendingAvatarId = null;
                    return;
                }
                UIAction.showResponseMessage(this, getActivity(), response, 0);
            }
            break;
            case 269:
                // This reply only hides the loading indicator.
                dismissLoading();
                break;
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain every view id that onViewCreated looks up.
        return inflater.inflate(R.layout.view_crm_client_info_v1p1, container, false);
    }

    /**
     * Rebuilds the summary section from scratch, and hides it when the reply has no items.
     */
    private void showSummary(AppSummaryResp2 resp) {
        if (summaryLayout != null) {
            summaryLayout.removeAllViews();
        }
        List<AppSummaryResp2.SummaryItem> items = resp.getSummarys();
        if (items == null || items.isEmpty()) {
            summaryLayout.setVisibility(View.GONE);
            return;
        }
        summaryLayout.setVisibility(View.VISIBLE);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        int index = 0;
        // index counts from 1, so the last item is flagged. Example: with three items, the third
        // has index 3 == size and gets the divider-less background.
        for (AppSummaryResp2.SummaryItem item : items) {
            index++;
            addSummaryItem(item, index == items.size(), inflater);
        }
    }

    /**
     * Inflates one contact row and tags it with view type 1 and its list index, so onClick can
     * find the ContactInfo. The checkbox in the shared member layout is hidden, and missing fields
     * are shown as empty text.
     */
    private void addContactItem(ContactInfo item, int index, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.group_member_list_item, contactList, false);
        View itemView = view.findViewById(R.id.item);
        itemView.setTag(R.id.tag_item_view_type, 1);
        itemView.setTag(index);
        itemView.setOnClickListener(this);

        ImageView iconView = (ImageView) view.findViewById(com.huawei.hms.R.id.icon);
        TextView nameView = (TextView) view.findViewById(R.id.name);
        TextView subjectsView = (TextView) view.findViewById(R.id.subjects);
        TextView mobileNumView = (TextView) view.findViewById(R.id.mobile_num);
        view.findViewById(R.id.checkbox).setVisibility(View.GONE);

        contactList.addView(view);
        ImageLoaderUtils.displayAvatar(iconView, item.getAvatar());
        nameView.setText(StringUtils.nullToEmpty(item.getName()));
        subjectsView.setText(StringUtils.nullToEmpty(item.getJob()));
        mobileNumView.setText(StringUtils.nullToEmpty(item.getMobile()));
        UIAction.setBackgroundResourceKeepPadding(itemView, R.drawable.bg_pref_item_divider);
    }

    /**
     * Inflates one summary row tagged with view type 2 and the item itself. The value shows the
     * count when it is positive, but a non-empty latest app name replaces it. Example: count 5
     * with latest name "X" shows "X"; count 0 and no name leaves it blank.
     */
    private void addSummaryItem(AppSummaryResp2.SummaryItem item, boolean last, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.pref_item_a, summaryLayout, false);
        View itemView = view.findViewById(R.id.item);
        itemView.setTag(R.id.tag_item_view_type, 2);
        TextView nameText = (TextView) view.findViewById(R.id.key);
        TextView valueText = (TextView) view.findViewById(R.id.value);
        if (last) {
            UIAction.setBackgroundResourceKeepPadding(itemView, R.drawable.bg_pref_item_divider_none);
        }
        itemView.setTag(item);
        itemView.setOnClickListener(this);
        nameText.setText(StringUtils.nullToEmpty(item.getName()));
        if (item.getCount() != null && item.getCount() > 0) {
            valueText.setText(String.valueOf(item.getCount()));
        }
        if (!StringUtils.isEmpty(item.getLatestAppName())) {
            valueText.setText(item.getLatestAppName());
        }
        summaryLayout.addView(view);
    }

    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem optItem) {
        // Only the confirm option (id 0) of the exit dialog sends the delete request; the cancel
        // option (id 1) and wxGroupDialog selections do nothing here.
        if (dialog == optionsDialog && optItem.getId() == 0) {
            initHandler();
            showLoadingRes(R.string.submitting_data, false);
            CRMRequestSender sender = new CRMRequestSender(getActivity().getApplicationContext());
            sender.deleteClient(groupId, getCurrentUserId(), new WeakRefResponseListener(this));
        }
    }

    /**
     * Fills managersText from the cached managers file. One relation shows its name, several show
     * a formatted count, and no file or an empty list shows "". Example: three managers give the
     * count string for 3.
     */
    private void loadManagerCount() {
        String userId = getCurrentUserId();
        String key = GroupManager.buildGroupFileKey(userId, "managers", groupNumber, null);
        GroupResp groupResp = Utility.getContentFromCache(getActivity(), userId, key, GroupResp.class);
        String count = null;
        if (groupResp != null) {
            List<GroupRelationInfo> list = groupResp.getRelations();
            if (list != null && !list.isEmpty()) {
                if (list.size() == 1) {
                    GroupRelationInfo relationInfo = list.get(0);
                    count = relationInfo != null ? relationInfo.getName() : null;
                } else {
                    count = getString(R.string.class_group_member_count_fmt, list.size());
                }
            }
        }
        managersText.setText(count == null ? "" : count);
    }

    /**
     * Fills relatedText from the cached member file, counting only relations whose type2 is "2".
     * Exactly one shows that person's name; any other number, including 0 when there are relations
     * but none match, shows the formatted count.
     */
    private void loadMemberCount() {
        String userId = getCurrentUserId();
        String key = GroupManager.buildGroupFileKey(userId, "group_members", groupNumber, null);
        GroupResp groupResp = Utility.getContentFromCache(getActivity(), userId, key, GroupResp.class);
        String count = null;
        if (groupResp != null) {
            List<GroupRelationInfo> relations = groupResp.getRelations();
            if (relations != null && !relations.isEmpty()) {
                GroupRelationInfo freeRelation = null;
                int freeCount = 0;
                for (GroupRelationInfo info : relations) {
                    if (info != null && "2".equals(info.getType2())) {
                        freeCount++;
                        if (freeRelation == null) {
                            freeRelation = info;
                        }
                    }
                }
                if (freeCount == 1) {
                    count = freeRelation.getName();
                } else {
                    count = getString(R.string.class_group_member_count_fmt, freeCount);
                }
            }
        }
        relatedText.setText(count == null ? "" : count);
    }

    @NonNull
    private GroupRelationInfo buildRelation(GroupRelationInfo relationInfo, String op, String type) {
        GroupRelationInfo relation;
        relation = new GroupRelationInfo();
        relation.setOperation(op);
        relation.setGroupId(groupNumber);
        relation.setType(type);
        relation.setUserId(relationInfo.getUserId());
        relation.setName(relationInfo.getName());
        return relation;
    }

    /**
     * Binds name, remark and avatar from the local record, then, once a detail reply exists,
     * applies its metadata and relations to the rest of the rows.
     */
    private void bindClientInfo(ContentQueries.GroupInfo2 group) {
        nameValue.setText(StringUtils.nullToEmpty(group.getName()));
        remarkValue.setText(StringUtils.nullToEmpty(group.getDesc()));
        loadAvatar(group.getLogo());

        if (groupDetail == null) {
            return;
        }

        List<MetaData> metaDatas = groupDetail.getMetaDatas();

        if (Utility.isCollectionNotEmpty(metaDatas)) {
            // powerId and the type ids are reset so they are rebuilt only from this metadata.
            powerId = null;
            if (selectedTypeIds != null) {
                selectedTypeIds.clear();
            }
            StringBuilder sb = new StringBuilder();
            for (MetaData md : metaDatas) {
                String key = md.getMetaType();
                String obj = md.getObj();
                if ("m_client_address".equals(key)) {
                    if (!StringUtils.isEmpty(obj)) {
                        Address address = Address.fromJson(obj);
                        if (address != null) {
                            // A place name is shown as it is; otherwise the address is built from
                            // province, city, district and street, with empty parts skipped.
                            if (!StringUtils.isEmpty(address.place)) {
                                addressValue.setText(address.place);
                            } else {
                                StringBuilder builder = new StringBuilder();
                                builder.append(StringUtils.nullToEmpty(address.province));
                                // The city is skipped when it equals the province. Example:
                                // province "P", city "P", district "D" gives "PD", not "PPD".
                                if (address.city != null && !address.city.equals(address.province)) {
                                    builder.append(address.city);
                                }
                                builder.append(StringUtils.nullToEmpty(address.district))
                                        .append(StringUtils.nullToEmpty(address.address));
                                addressValue.setText(builder.toString());
                            }
                        }
                    }
                } else if ("m_power".equals(key)) {
                    powerValue.setText(obj);
                } else if ("m_category".equals(key)) {
                    appendCategory(sb, md);
                } else if ("m_class_num".equals(key)) {
                    classCountValue.setText(obj);
                } else if ("m_scale".equals(key)) {
                    membersCountValue.setText(obj);
                } else if ("m_client_agent".equals(key)) {
                    channelValue.setText(obj);
                } else if ("m_client_school".equals(key)) {
                    // The related school row is only made visible when the metadata has a value
                    // for it.
                    getView().findViewById(R.id.related_school).setVisibility(View.VISIBLE);
                    relatedSchoolText.setText(obj);
                } else if ("m_client_stage".equals(key)) {
                    categoryText.setText(obj);
                } else if ("m_client_weixin_group".equals(key)) {
                    wxGroupText.setText(obj);
                }
            }
            // A trailing separator is always left by appendCategory, so it is cut before display;
            // with no categories the type label keeps its old text.
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
                typeValue.setText(sb.toString());
            }
            // Clearing the list means later calls, such as result-driven reloads, skip this block,
            // so locally edited labels are not overwritten by this reply's older values.
            metaDatas.clear();
        }
        List<GroupRelationInfo> relations = groupDetail.getRelations();
        if (Utility.isCollectionEmpty(relations)) {
            return;
        }

        List<GroupRelationInfo> relationInfos = new ArrayList<>();
        // Type "1" sets the manager name, "6" and "7" set the operation and online product
        // relations and show their rows, and every other type counts as a related person.
        for (GroupRelationInfo relation : relations) {
            String type = relation.getType2();
            if ("1".equals(type)) {
                managersText.setText(relation.getName());
            } else if ("6".equals(type)) {
                operationRelation = relation;
                operationText.setText(relation.getName());
                getView().findViewById(R.id.operation_item).setVisibility(View.VISIBLE);
            } else if ("7".equals(type)) {
                onlineProductRelation = relation;
                onlineProductText.setText(relation.getName());
                onlineProductView.setVisibility(View.VISIBLE);
            } else {
                relationInfos.add(relation);
            }
        }
        // The related label gets the raw count of remaining relations; loadMemberCount writes the
        // same label from the cache with its own rule.
        if (relationInfos.size() > 0) {
            getView().findViewById(R.id.related_item).setVisibility(View.VISIBLE);
            relatedText.setText(String.valueOf(relationInfos.size()));
        }
    }

    private void showExitMenu() {
        // A second tap while the dialog is open does nothing; the dialog itself is built once per
        // view.
        if (optionsDialog != null && optionsDialog.isShowing()) {
            return;
        }

        if (optionsDialog == null) {
            optionsDialog = new OptionsDialog(getActivity());
            optionsDialog.setOnItemSelectedListener(this);
            optionsDialog.addItem(0, R.string.crm_client_info_exit);
            optionsDialog.addItem(1, R.string.cancel);
        }
        optionsDialog.show();
    }


    /**
     * Clears the list and re-adds one row per contact with indices 0..n-1, so the position tags
     * always match contactInfos after any insert or removal.
     */
    private void rebuildContactList() {
        contactList.removeAllViews();
        if (contactInfos == null || contactInfos.isEmpty()) {
            return;
        }
        int index = 0;
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (ContactInfo item : contactInfos) {
            addContactItem(item, index, inflater);
            index++;
        }
    }

    /**
     * Reads the user's member type in this group. Type "1", or being a manager of the parent
     * group, enables every edit row and the add-contact entry.
     */
    private void updateActionItems() {
        String userId = getCurrentUserId();

        String isMemberValue = ContentQueries.Member.queryType(getActivity(), groupNumber, userId, userId);
        boolean manager = "1".equals(isMemberValue);
        // The parent check runs only when the user is not already a manager here and a parent
        // number exists; otherwise it is false.
        boolean parentManager = !manager && !StringUtils.isEmpty(parentGroupNumber)
                ? ContentQueries.Member.isManager(getActivity(), parentGroupNumber, userId, userId) : false;

        // Listeners and arrows are only ever turned on in this method; on a later run without
        // rights, only the add-contact entry is hidden again.
        if (manager || parentManager) {
            avatarItem.setOnClickListener(this);
            avatarItem.setArrowVisible(true);

            nameItem.setOnClickListener(this);
            nameItem.setArrowVisible(true);

            typeItem.setOnClickListener(this);
            typeItem.setArrowVisible(true);

            addressItem.setOnClickListener(this);
            addressItem.setArrowVisible(true);

            classCountItem.setOnClickListener(this);
            classCountItem.setArrowVisible(true);

            membersCountItem.setOnClickListener(this);
            membersCountItem.setArrowVisible(true);

            powerItem.setOnClickListener(this);
            powerItem.setArrowVisible(true);

            remarkItem.setOnClickListener(this);
            remarkItem.setArrowVisible(true);

            channelItem.setOnClickListener(this);
            channelItem.setVisibility(View.VISIBLE);
            channelItem.setArrowVisible(true);

            aboutContractItem.setOnClickListener(this);
            aboutContractItem.setArrowVisible(true);

            aboutProjectItem.setOnClickListener(this);
            aboutProjectItem.setArrowVisible(true);

            addContactView.setVisibility(View.VISIBLE);
        } else {
            addContactView.setVisibility(View.GONE);
        }
        // Type "1" or "2" shows the exit entry, which this method never hides again.
        if (manager || "2".equals(isMemberValue)) {
            exitView.setVisibility(View.VISIBLE);
        }
    }

    private void loadAvatar(String avatar) {
        ImageLoaderUtils.displayImage(avatarIcon, avatar);
    }

    /**
     * Appends a non-empty obj followed by the full-width comma, and records the userId as a type
     * id without duplicates. Example: two entries with the same userId 12 add "12" once.
     */
    private void appendCategory(StringBuilder sb, MetaData md) {
        String obj = md.getObj();
        if (!StringUtils.isEmpty(md.getObj())) {
            sb.append(obj).append("，");
        }

        String userId = md.getUserId() == null ? null : String.valueOf(md.getUserId());
        if (!StringUtils.isEmpty(userId)) {
            if (selectedTypeIds == null) {
                selectedTypeIds = new ArrayList<>();
            }
            if (!selectedTypeIds.contains(userId)) {
                selectedTypeIds.add(userId);
            }
        }
    }

    @Override
    public void onImageSelected(ImagePickerHelper helper, String path) {
        // Every selected image is uploaded at once; the outcome comes back through onResult.
        helper.uploadImage(path, R.string.saving, false);
    }

    @Override
    public void onResult(ImagePickerHelper helper, String uploadedPath, Response response) {
        // A non-empty uploaded path starts the avatar save, whose reply arrives under id 3841; an
        // empty path means the upload failed, so the loader is hidden and the response's message
        // is shown.
        if (!StringUtils.isEmpty(uploadedPath)) {
            pendingAvatarId = uploadedPath;
            GroupInfo groupInfo = new GroupInfo();
            groupInfo.setLogo(uploadedPath);
            try {
                groupInfo.setId(Long.parseLong(groupId));
            } catch (Exception e) {
                FileLogger.error("ViewCRMClientInfoV1P1Fragment", "parseLong error", e);
            }
            initHandler();
            CRMRequestSender sender = new CRMRequestSender(getActivity().getApplicationContext());
            sender.saveClientGroupInfo(groupInfo, getCurrentUserId(), new WeakRefResponseListener(this));
        } else {
            dismissLoading();
            UIAction.showResponseMessage(this, getActivity(), response, 0);
        }
    }
}
