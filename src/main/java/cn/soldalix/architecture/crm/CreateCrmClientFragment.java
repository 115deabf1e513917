/*
 * Collects the fields of a new CRM client through a form whose rows each open a picker or editor
 * screen under its own request code. onActivityResult parses the returned extras into this
 * fragment's fields and refreshes the matching row. CRMClientHandler binds the views in
 * onViewCreated and also builds the request payload: submitCrmClient validates the form, fills a
 * ClientBuilder with a GroupInfo, metadata, relations and contacts, and sends the result through
 * CRMRequestSender. handleResponse closes the screen when request id 3841 returns code 1. Form
 * values are saved to a parcelable under "saved_state" and read back in onViewStateRestored.
 */
package cn.soldalix.architecture.crm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CRMRequestSender;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.Address;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.ContactBundle;
import cn.soldalix.groups.logic.transport.data.ContactInfo;
import cn.soldalix.groups.logic.transport.data.GroupDetailResp;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.data.SchoolListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.EditCRMClientInfoField;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.fragment.CategoryPickerFragment;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.utils.AlertDialogExt;
import cn.soldalix.groups.utils.BackPressListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.ImagePickerHelper;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 创建客户
 */
@FragmentName("CreateCRMClientV1P1Fragment")
public class CreateCrmClientFragment extends BaseFragment2 implements View.OnClickListener,
        BackPressListener, ImagePickerHelper.SelectionListener, ImagePickerHelper.ResultCallback {

    /**
     * Created in onCreate and bound in onViewCreated. It holds the views this fragment copies into
     * its own fields, supplies validate and getText2, and exposes some views that are used
     * directly (wxGroupView, categoryView, onlineProductManagerView).
     */
    private CRMClientHandler handler;
    // 父群组ID
    private long parentId;
    // 父群组编号
    private String parentGroupNumber;
    // 父群组名称
    private String parentGroupName;

    // 客户头像
    private ImageView avatarView;
    //群组名称编辑的View
    private TextView nameText;
    // 群组类型
    private TextView typeText;
    // 地址
    private TextView addressText;
    // 班级数量
    private TextView classCountText;
    /**
     * Shows the name of the single category picked under request 101; that category's id is kept
     * in categoryId.
     */
    private TextView powerText;
    // 选择的群组图片
    private String imageUrl;

    /**
     * Set from result 109 and sent as relation type "1". When it is null, the current user is sent
     * as type "1" instead.
     */
    private GroupRelationInfo ownerRelation;
    /**
     * Set from result 111 and sent as relation type "6".
     */
    private GroupRelationInfo managerRelation;
    /**
     * Set from result 113 and sent as relation type "7". getRelationIds leaves it out.
     */
    private GroupRelationInfo onlineManager;
    // 选择的组内成员
    private ArrayList<GroupRelationInfo> relations;

    // 滚动容器选中的位置
    private int selectedMemberIndex = -1;
    /**
     * Contacts shown in memberContainer. Each row's tag holds its list position, so
     * selectedMemberIndex is valid only while this order matches what is drawn. Submission is
     * refused while the list is empty.
     */
    private ArrayList<ContactInfo> members;
    /**
     * Deleted contacts that already had an id. At submit they are appended to the bundle's
     * contacts with status "d". Deleted contacts without an id are simply dropped.
     */
    private List<ContactInfo> removedMembers;
    private LinearLayout memberContainer;
    private TextView countView;
    /**
     * Bound to handler.managersView. It starts with the current user's name in the parent group
     * and later shows the owner picked under 109.
     */
    private TextView groupNameText;
    /**
     * Bound to handler.managersItem. It only gets a click listener when the current user is a
     * manager of the parent group.
     */
    private View avatarRow;
    private TextView operationText;
    private ImageView arrowView;
    /**
     * Its text becomes the obj of the m_client_school metadata, keyed by schoolId.
     */
    private TextView schoolText;
    /**
     * Bound to handler.channelView. It shows agentName.
     */
    private TextView remarkView;
    /**
     * Its text becomes the client description. It is also prefilled into the remark editor opened
     * under 104.
     */
    private EditText remarkEdit;

    /**
     * Stays null until result 112 arrives; a null value means no school metadata is sent.
     */
    private Long schoolId;
    /**
     * Rebuilt from scratch on every getRelationIds call.
     */
    private ArrayList<GroupRelationInfo> selectedRelations;

    /**
     * Read from the arguments only when the "text" key is present, then passed to addClient.
     */
    private String gradeId;
    /**
     * A value of 0 means nothing has been chosen; result 101 only accepts values of 1 or more.
     */
    private long categoryId;
    /**
     * Set by updateCategoryText from the last non-null category and passed to handler.validate.
     */
    private boolean isPrivate;

    private AlertDialogExt cancelEditDialog;
    /**
     * Prefill for the name row, taken from the "text" argument.
     */
    private String initialText;

    /**
     * Bound to handler.classCountItem. It is hidden whenever the last category's value is "2".
     */
    private View wxRow;
    private ImagePickerHelper saveHelper;
    private List<CategoryResp.Category> categories;
    private CategoryResp.Category stageCategory;
    /**
     * latLng, addressComponent and place all come from result 102. Both of the first two must be
     * set for the address metadata to be sent.
     */
    private LatLng latLng;
    private ReverseGeoCodeResult.AddressComponent addressComponent;
    private String place;
    /**
     * A value of 0 means no channel; m_client_agent is sent only when this is greater than 0.
     */
    private long agentId;
    private String agentName;
    /**
     * Null until an option is picked in wxGroupPicker, then it holds that option's id (1 or 0).
     */
    private Integer wxGroupId;

    /**
     * Created on first use and reused afterwards, so its listener is registered only once.
     */
    private OptionsDialog wxGroupPicker;

    /**
     * Written on each save. It is replaced by the restored instance, so later saves write into
     * that instance.
     */
    private CRMClientHandler.SavedState savedState = new CRMClientHandler.SavedState();

    /**
     * 创建图片选择帮助类
     */
    private ImagePickerHelper getImagePickerHelper() {
        // Created lazily. onDestroyView cancels and nulls it, so the next call builds a fresh
        // helper for the current activity.
        if (saveHelper == null) {
            saveHelper = new ImagePickerHelper(getActivity(), this, this, this);
        }
        return saveHelper;
    }

    /**
     * 提交新建客户信息
     */
    private void submitCrmClient() {
        // A non-null result is a string resource of the missing field, formatted into the "input
        // what" hint. Validation runs before the contact check, so a missing field is reported
        // first.
        final Integer error = handler.validate((isPrivate));
        if (error != null) {
            showMessage(getFormattedString(R.string.hint_input_what, error));
            return;
        }

        if (Utility.isCollectionEmpty(members)) {
            showToastText(R.string.add_crm_contact_empty_toast);
            return;
        }

        // The logo may be null when no image was uploaded. getViewText reads through
        // handler.getText2.
        GroupInfo crmClient = new GroupInfo();
        crmClient.setName(getViewText(nameText));
        crmClient.setLogo(imageUrl);

        crmClient.setParentId(parentId);
        crmClient.setDescription(getViewText(remarkEdit));

        CRMClientHandler.ClientBuilder clientBuilder = new CRMClientHandler.ClientBuilder();
        clientBuilder.setClientInfo(new ContactBundle());
        clientBuilder.addClient(crmClient);
        // Builds the metadata in a fixed order, and each entry is optional. For example, two typed
        // categories plus a school and no address give two m_category entries, then m_class_num if
        // a class count was entered, then m_client_school.
        clientBuilder.setMetaDatas(new CRMClientHandler.MetaDataProvider() {
            @Override
            public List<MetaData> getMetaDatas() {
                List<MetaData> metaDataList = new ArrayList<>();

                // 添加类型
                if (Utility.isCollectionNotEmpty(categories)) {
                    for (CategoryResp.Category category : categories) {
                        // Categories without an id are skipped, since the id is sent as the
                        // entry's user id.
                        if (category == null || category.getId() == null) {
                            continue;
                        }
                        MetaData md = new MetaData();
                        md.setMetaType("m_category")
                                .setObj(category.getName())
                                .setUserId(category.getId());
                        metaDataList.add(md);
                    }
                }

                // 添加班级数
                MetaData md1;
                String classCount = getViewText(classCountText);
                // An empty class count adds no entry.
                if (!StringUtils.isEmpty(classCount)) {
                    md1 = new MetaData().setMetaType("m_class_num")
                            .setObj(classCount);
                    metaDataList.add(md1);
                }

                //关联学校
                if (schoolId != null) {
                    MetaData md2;
                    md2 = new MetaData()
                            .setMetaType("m_client_school")
                            .setObj(schoolText.getText().toString())
                            .setKey(String.valueOf(schoolId));
                    metaDataList.add(md2);
                }

                // 添加地址
                if (addressComponent != null && latLng != null) {
                    Address address = new Address();
                    address.province = addressComponent.province;
                    address.city = addressComponent.city;
                    address.district = addressComponent.district;
                    address.address = StringUtils.nullToEmpty(addressComponent.street)
                            + StringUtils.nullToEmpty(addressComponent.streetNumber);
                    address.longtitude = latLng.longitude;
                    address.latitude = latLng.latitude;
                    address.place = place;

                    metaDataList.add(new MetaData().setMetaType("m_client_address")
                            .setObj(address.toJsonString()));
                }

                //添加渠道名称
                if (agentId > 0) {
                    metaDataList.add(new MetaData().setMetaType("m_client_agent")
                            .setObj(agentName)
                            .setUserId(agentId));
                }

                //添加销售周期
                if (stageCategory != null) {
                    metaDataList.add(new MetaData().setMetaType("m_client_stage")
                            .setObj(stageCategory.getName())
                            .setUserId(stageCategory.getId()));
                }
                //加入微信群
                if (wxGroupId != null) {
                    // The entry carries the displayed option text; wxGroupId only decides whether
                    // the entry is added.
                    metaDataList.add(new MetaData().setMetaType("m_client_weixin_group")
                            .setObj(handler.wxGroupView.getText().toString()));
                }
                return metaDataList;
            }
        });


        // The owner of type "1" always comes first, using the current user when none was picked.
        // It is followed by each non-null related person as "2", then the operator as "6" and the
        // online manager as "7". Fresh GroupRelationInfo objects carry only the type and the user
        // id.
        clientBuilder.setRelations(new CRMClientHandler.RelationsProvider() {
            @Override
            public List<GroupRelationInfo> getRelations() {
                List<GroupRelationInfo> list = new ArrayList<>();
                if (ownerRelation == null) {
                    GroupRelationInfo groupRelationInfo = new GroupRelationInfo();
                    groupRelationInfo.setType("1");
                    groupRelationInfo.setUserId(getCurrentUserId());
                    list.add(groupRelationInfo);
                } else {
                    GroupRelationInfo groupRelationInfo = new GroupRelationInfo();
                    groupRelationInfo.setType("1");
                    groupRelationInfo.setUserId(ownerRelation.getUserId());
                    list.add(groupRelationInfo);
                }

                if (Utility.isCollectionNotEmpty(relations)) {
                    for (GroupRelationInfo r : relations) {
                        if (r == null) {
                            continue;
                        }
                        GroupRelationInfo groupRelationInfo = new GroupRelationInfo();
                        groupRelationInfo.setType("2");
                        groupRelationInfo.setUserId(r.getUserId());
                        list.add(groupRelationInfo);
                    }
                }
                if (managerRelation != null) {
                    GroupRelationInfo groupRelationInfo = new GroupRelationInfo();
                    groupRelationInfo.setType("6");
                    groupRelationInfo.setUserId(managerRelation.getUserId());
                    list.add(groupRelationInfo);
                }
                if (onlineManager != null) {
                    GroupRelationInfo groupRelationInfo = new GroupRelationInfo();
                    groupRelationInfo.setType("7");
                    groupRelationInfo.setUserId(onlineManager.getUserId());
                    list.add(groupRelationInfo);
                }
                return list;
            }
        });

        // Sets the visible contacts on the bundle, then appends the deleted ones to the bundle's
        // contact list, creating a list if there is none. setStatus marks each removed ContactInfo
        // object itself with "d".
        clientBuilder.apply(new CRMClientHandler.ClientInfoConsumer() {
            @Override
            public void accept(ContactBundle bundle) {
                if (Utility.isCollectionNotEmpty(members)) {
                    bundle.setContacts(members);
                }

                if (Utility.isCollectionNotEmpty(removedMembers)) {
                    List<ContactInfo> old = bundle.getContacts();
                    if (old == null) {
                        old = new ArrayList<ContactInfo>();
                    }
                    for (ContactInfo info : removedMembers) {
                        old.add(info);
                        info.setStatus("d");
                    }
                    bundle.setContacts(old);
                }
            }
        });

        ContactBundle clientInfo = clientBuilder.build();

        // The loading indicator is not cancelable. On success it stays up until finishWithResult
        // closes the screen.
        showLoadingRes(R.string.submitting_data, false);
        initHandler();

        CRMRequestSender sender = new CRMRequestSender(getActivity().getApplicationContext());
        sender.addClient(clientInfo, getCurrentUserId(), gradeId, new WeakRefResponseListener(this));
    }

    // 展示滚动容器中的成员
    private void displayMembers() {
        // Clears the container first so repeated calls do not duplicate rows. When the list is
        // null or empty, the container is simply left blank.
        memberContainer.removeAllViews();
        int index = 0;
        if (members == null || members.isEmpty()) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (ContactInfo info : members) {
            // The index passed here becomes the row's tag, which onClick uses to find the contact
            // again.
            addMemberView(info, index, inflater);
            index++;
        }
    }

    /**
     * 更新相关客户
     */
    private void updateCountText() {
        // Writes the related-people summary into countView using the group_info_count_fmt format.
        Utility.setGroupNames(getActivity(), countView, relations, R.string.group_info_count_fmt);
    }

    @Override
    public boolean onBackPressed() {
        // Any text in the listed rows, an uploaded image, related people, contacts or a remark
        // counts as an unsaved edit. With none of these, it returns false so normal back handling
        // runs. Otherwise it shows the cancel-edit dialog and consumes the press.
        final boolean flag = nameText.length() > 0 || typeText.length() > 0 || addressText.length() > 0 ||
                classCountText.length() > 0 || powerText.length() > 0 ||
                !StringUtils.isEmpty(imageUrl) || Utility.isCollectionNotEmpty(relations) ||
                remarkView.length() > 0 || Utility.isCollectionNotEmpty(members) ||
                remarkEdit.length() > 0;
        if (!flag) {
            return false;
        }

        cancelEditDialog = UIAction.createCancelEditDialog(getActivity(), this);
        cancelEditDialog.show();
        return true;
    }

    /**
     * 获取选择的组内成员
     */
    public ArrayList<String> getRelationIds() {
        // Returns the user ids of the owner (or the current user when none is picked), then the
        // operator, then the related people. For example, no owner, operator M and related R1 and
        // R2 give [current, M, R1, R2]. This list goes to each member picker.
        if (selectedRelations == null) {
            selectedRelations = new ArrayList<>();
        }
        ArrayList<String> list = new ArrayList<>();
        selectedRelations.clear();
        if (ownerRelation != null) {
            selectedRelations.add(ownerRelation);
        } else {
            list.add(getCurrentUserId());
        }

        if (managerRelation != null) {
            selectedRelations.add(managerRelation);
        }

        if (Utility.isCollectionNotEmpty(relations)) {
            selectedRelations.addAll(relations);
        }

        // With nothing selected, the list holds only the current user's id.
        if (Utility.isCollectionEmpty(selectedRelations)) {
            return list;
        }
        // 转换为ID类型
        for (GroupRelationInfo item : selectedRelations) {
            list.add(item.getUserId());
        }
        return list;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String userId = getCurrentUserId();
        // Shows the current user's name in the parent group as the default owner, before any pick
        // under 109.
        String name = ContentQueries.Member.queryName(getActivity(), parentGroupNumber, userId, userId);
        if (name != null) {
            groupNameText.setText(name);
        }

        // Only managers of the parent group can open the owner picker. For everyone else, the
        // arrow is hidden and no listener is set.
        if (ContentQueries.Member.isManager(getActivity(), parentGroupNumber, userId, userId)) {
            avatarRow.setOnClickListener(this);
            arrowView.setVisibility(View.VISIBLE);
        } else {
            arrowView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results can arrive after the fragment is detached, when its views and activity can no
        // longer be used.
        if (!isAdded()) {
            return;
        }
        // The image picker's codes are routed before the RESULT_OK check, so the helper also sees
        // cancelled results.
        if (requestCode == 7001 || requestCode == 7002 || requestCode == 7003) {
            getImagePickerHelper().handleActivityResult(requestCode, resultCode, data);
            return;
        }
        // Every other code needs RESULT_OK and a data intent; anything else goes to the base
        // class.
        if (resultCode != Activity.RESULT_OK || data == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case 100: {    // 客户类型
                // The extra is a JSON array of categories. An empty or unparsable value keeps the
                // previous selection and text.
                String category_ids = data.getStringExtra("text");
                if (StringUtils.isEmpty(category_ids)) {
                    break;
                }
                List<CategoryResp.Category> typeCategories = Utility.parseJsonArray(category_ids, CategoryResp.Category.class);
                if (Utility.isCollectionEmpty(typeCategories)) {
                    break;
                }
                this.categories = typeCategories;
                updateCategoryText(typeCategories);
            }
            break;
            case 103: {
                // 客户名称
                String text = data.getStringExtra("text");
                // The name is replaced even with an empty result, which then shows as blank.
                nameText.setText(StringUtils.nullToEmpty(text));
            }
            break;
            case 101: {
                // A missing extra reads as 0, and values below 1 leave the previous choice in
                // place.
                long categoryId = data.getLongExtra("category_id_long", 0);
                if (categoryId < 1) {
                    break;
                }
                this.categoryId = categoryId;
                String categoryName = data.getStringExtra("category_name");
                powerText.setText(StringUtils.nullToEmpty(categoryName));
            }
            break;
            case 102: {   // 客户地址
                // Either parcel may be null, which blocks the address metadata at submit; the
                // displayed text comes from place.
                com.baidu.mapapi.search.geocode.ReverseGeoCodeResult.AddressComponent addressComponent = data.getParcelableExtra("address_parcel");
                LatLng latLng = data.getParcelableExtra("location");
                this.addressComponent = addressComponent;
                this.latLng = latLng;
                this.place = data.getStringExtra("place");
                String address = this.place;
                addressText.setText(StringUtils.nullToEmpty(address));
            }
            break;
            // Results for 104 and 105 leave the form unchanged.
            case 104:
            case 105:       // 客户备注
                break;
            case 106: {     // 关联客户
                // The previous related people are cleared before parsing, so an empty or
                // unparsable result leaves none selected.
                if (relations != null) {
                    relations.clear();
                    updateCountText();
                }
                String relation_infos = data.getStringExtra("text");
                if (StringUtils.isEmpty(relation_infos)) {
                    return;
                }
                List<GroupRelationInfo> infos = Utility.parseJsonArray(relation_infos, GroupRelationInfo.class);
                if (Utility.isCollectionEmpty(infos)) {
                    return;
                }
                if (relations == null) {
                    relations = new ArrayList<>();
                }
                relations.addAll(infos);
                updateCountText();
                // Called to refresh selectedRelations; its returned list is not used here.
                getRelationIds();
            }
            break;
            case 107: { // 渠道
                String channel = data.getStringExtra("text");
                if (StringUtils.isEmpty(channel)) {
                    break;
                }

                // The channel comes back as a SchoolItem JSON object, and it is accepted only when
                // it has an id.
                SchoolListResp.SchoolItem item = SchoolListResp.SchoolItem.fromJson(channel);
                if (item != null && item.getId() != null) {
                    agentId = item.getId();
                    agentName = item.getName();
                    remarkView.setText(StringUtils.nullToEmpty(agentName));
                }
            }
            break;
            case 108: { // 联系人
                // For a deletion, the bounds check makes sure selectedMemberIndex still points
                // into members. A contact with a server id is remembered in removedMembers so it
                // can be sent as deleted. The row is removed, the index is reset to -1 and the
                // list is redrawn.
                boolean isDeleted = data.getBooleanExtra("IS_DELETED", false);
                if (isDeleted) {
                    if (selectedMemberIndex != -1 && members != null && !members.isEmpty() && members.size() > selectedMemberIndex) {
                        ContactInfo info = members.get(selectedMemberIndex);
                        if (info != null && info.getId() != null) {
                            if (removedMembers == null) {
                                removedMembers = new ArrayList<>();
                            }
                            removedMembers.add(info);
                        }
                        members.remove(selectedMemberIndex);
                        selectedMemberIndex = -1;
                        displayMembers();
                    }
                    return;
                }

                String info = data.getStringExtra("text");
                if (StringUtils.isEmpty(info)) {
                    return;
                }
                ContactInfo info1 = ContactInfo.parse(info);
                if (members == null) {
                    members = new ArrayList<>();
                }
                // An edit started from a row replaces that position, while the add row sets the
                // index to -1 so the contact is appended. For example, editing row 2 swaps
                // members[2] for the parsed contact.
                if (selectedMemberIndex != -1) {
                    members.remove(selectedMemberIndex);
                    members.add(selectedMemberIndex, info1);
                } else {
                    members.add(info1);
                }
                displayMembers();
            }
            break;
            case 109: {// 管理人员
                String info = data.getStringExtra("text");
                if (StringUtils.isEmpty(info)) {
                    return;
                }
                // The owner comes back as one GroupRelationInfo JSON object; unparsable text is
                // ignored.
                GroupRelationInfo relationInfo = GroupRelationInfo.parseJson(info);
                if (relationInfo == null) {
                    return;
                }
                ownerRelation = relationInfo;
                groupNameText.setText(StringUtils.nullToEmpty(relationInfo.getName()));

                getRelationIds();

            }
            break;
            case 110: {
                // 班级数量
                String classCount = data.getStringExtra("text");
                // The class count text is stored only in the view and is read back at submit.
                classCountText.setText(StringUtils.nullToEmpty(classCount));
            }
            break;
            case 111: {  // 运营人员
                String info = data.getStringExtra("text");
                if (StringUtils.isEmpty(info)) {
                    return;
                }
                GroupRelationInfo relationInfo = GroupRelationInfo.parseJson(info);
                if (relationInfo == null) {
                    return;
                }
                // The operator is shown in operationText and refreshes selectedRelations.
                managerRelation = relationInfo;
                operationText.setText(StringUtils.nullToEmpty(relationInfo.getName()));

                getRelationIds();
            }
            break;
            case 112: {  // 关联学校
                String info = data.getStringExtra("text");
                if (StringUtils.isEmpty(info)) {
                    return;
                }
                SchoolListResp.SchoolItem item = SchoolListResp.SchoolItem.fromJson(info);
                if (item == null) {
                    return;
                }
                // schoolId takes the item's id even when it is null, which then disables the
                // school metadata.
                schoolId = item.getId();
                schoolText.setText(StringUtils.nullToEmpty(item.getName()));
            }
            break;
            case 113: {   // 线上产品维护人员
                String info = data.getStringExtra("text");
                if (StringUtils.isEmpty(info)) {
                    return;
                }
                GroupRelationInfo relationInfo = GroupRelationInfo.parseJson(info);
                if (relationInfo == null) {
                    return;
                }
                // The online manager is shown in the handler's view. It is not part of
                // getRelationIds.
                onlineManager = relationInfo;
                handler.onlineProductManagerView.setText(StringUtils.nullToEmpty(relationInfo.getName()));
                getRelationIds();
            }
            break;
            case 114: { //销售周期
                // This picker returns its data under "json_string", and only the first category is
                // kept as the sales stage.
                String info = data.getStringExtra("json_string");
                if (StringUtils.isEmpty(info)) {
                    return;
                }
                List<CategoryResp.Category> categories = Utility.parseJsonArray(info, CategoryResp.Category.class);
                if (Utility.isCollectionNotEmpty(categories)) {
                    stageCategory = categories.get(0);
                    handler.categoryView.setText(stageCategory.getName());
                }
            }
            break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }

    }

    @Override
    public void onClick(View v) {
        // Every clickable row, the title buttons and each contact row route here by view id.
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            submitCrmClient();
        } else if (id == R.id.avatar) {
            // 客户图片
            if (!Utility.checkSdCardAvailable(getActivity())) {
                return;
            }
            getImagePickerHelper().show();
        } else if (id == R.id.name_item) {
            // 客户名称
            Intent intent = EditCRMClientInfoField.newViewIntent(getActivity(), R.id.name_item);
            String text = getString(R.string.crm_client_info_v1p1_name);
            // The current trimmed name is prefilled, and the result returns as 103.
            EditSingleText.putTextExtras(intent, text,
                    nameText.getText().toString().trim(), getString(R.string.hint_input_what, text),
                    R.string.create_crm_client_v1p1_err_empty_name,
                    null, 1, true, 32);
            startActivityForResult(intent, 103);
        } else if (id == R.id.type_item) {
            // 客户类型
            ArrayList<String> selectedIds = null;
            if (categories != null && !categories.isEmpty()) {
                for (CategoryResp.Category category : categories) {
                    if (category == null || category.getId() == null) {
                        continue;
                    }
                    if (selectedIds == null) {
                        selectedIds = new ArrayList<>();
                    }
                    selectedIds.add(String.valueOf(category.getId()));
                }
            }
            startActivityForResult(EditCRMClientInfoField.newIntent(getActivity(), "52", parentGroupNumber,
                    true, getString(R.string.crm_client_info_v1p1_type), selectedIds), 100);
        } else if (id == R.id.address_item) {
            Intent intent = NormalActivity.
                    newLocationPickerIntent(getActivity(), getString(R.string.crm_client_info_v1p1_address));
            startActivityForResult(intent, 102);
        } else if (id == R.id.class_count_item) {
            Intent intent = EditCRMClientInfoField.newViewIntent(getActivity(), R.id.class_count_item);
            String text = getString(R.string.crm_client_info_v1p1_class_count);
            EditSingleText.putTextExtras(intent, text, classCountText.getText().toString().trim(),
                    getString(R.string.hint_input_what, text), R.string.create_crm_client_v1p1_err_empty_class_count,
                    null, 1, false, 10);
            startActivityForResult(intent, 110);
        } else if (id == R.id.power_item) {
            // The single chosen category id, if any, is sent as the preselection.
            ArrayList<String> selectedIds = null;
            if (categoryId > 0) {
                selectedIds = new ArrayList<>(1);
                selectedIds.add(String.valueOf(categoryId));
            }
            startActivityForResult(EditCRMClientInfoField.newIntent(getActivity(), "53", parentGroupNumber,
                    false, getString(R.string.crm_client_info_v1p1_power), selectedIds), 101);
        } else if (id == R.id.remark_item) {
            Intent intent = EditCRMClientInfoField.newViewIntent(getActivity(), R.id.remark_item);
            String text = getString(R.string.crm_client_info_v1p1_remark);
            EditSingleText.putTextExtras(intent, text, remarkEdit.getText().toString().trim(),
                    getString(R.string.hint_input_what, text),
                    0, null, 3, false, 200);
            startActivityForResult(intent, 104);

        } else if (id == R.id.managers_item) {     // 管理人员
            // The owner, operator, related and online-manager rows all open the same member picker
            // with getRelationIds. They differ in the boolean flag and the result code (109, 111,
            // 106 and 113).
            startActivityForResult(GroupMembers.createMultiSelectIntent(getActivity(), String.valueOf(parentId),
                    parentGroupNumber, parentGroupName, false, null, getRelationIds()), 109);
        } else if (id == R.id.operation_item) {     // 运营人员
            startActivityForResult(GroupMembers.createMultiSelectIntent(getActivity(), String.valueOf(parentId),
                    parentGroupNumber, parentGroupName, false, null, getRelationIds()), 111);
        } else if (id == R.id.related_item) {     // 关联人
            startActivityForResult(GroupMembers.createMultiSelectIntent(getActivity(), String.valueOf(parentId),
                    parentGroupNumber, parentGroupName, true, null, getRelationIds())
                , 106);
        } else if (id == R.id.channel_item) {   // 渠道
            Intent intent = NormalActivity.newChoiceIntent(getActivity(), parentGroupNumber, 2);
            startActivityForResult(intent, 107);
        } else if (id == R.id.add_contact_item) {   // 添加联系人
            // Resetting the index makes the 108 result append a new contact instead of replacing
            // one.
            selectedMemberIndex = -1;
            Intent intent = NormalActivity.newContactEditIntent(getActivity(), parentGroupNumber, parentGroupName,
                    "1080", null, null, null, true);
            startActivityForResult(intent, 108);
        } else if (id == R.id.item) {   // 编辑联系人
            // The tag was set in addMemberView. The size check guards against a list that changed
            // after the rows were drawn.
            final Integer index = (Integer) v.getTag();
            if (members == null || members.size() <= index) {
                return;
            }

            ContactInfo info = members.get(index);
            if (info == null) {
                return;
            }
            selectedMemberIndex = index;
            // The chosen contact is passed as JSON so the editor opens prefilled; the result
            // returns as 108.
            Intent intent = NormalActivity.newContactEditIntent(getActivity(), parentGroupNumber, parentGroupName,
                    "1080", null, null, info.toJson(), true);
            startActivityForResult(intent, 108);
        } else if (id == R.id.related_school) {     // 关联学校
            Intent intent = NormalActivity.newChoiceIntent(getActivity(), parentGroupNumber, 3);
            startActivityForResult(intent, 112);
        } else if (id == R.id.online_product_manager_item) {          // 线上产品负责人
            startActivityForResult(GroupMembers.createMultiSelectIntent(getActivity(), String.valueOf(parentId),
                    parentGroupNumber, parentGroupName, false, null, getRelationIds())
                , 113);
        } else if (id == R.id.category_item) { //销售周期
            Intent intent = CategoryPickerFragment.newIntent(
                    getActivity(), "217", 0, getString(R.string.create_course_sort), null);
            startActivityForResult(intent, 114);
        } else if (id == R.id.wx_group_item) {
            // 是否加入微信群(0不是,1是)
            if (wxGroupPicker == null) {
                // Option ids 1 and 0 become wxGroupId, and the option text goes into the handler's
                // wx group view.
                wxGroupPicker = OptionsDialog.create(getActivity());
                wxGroupPicker.addItem(1, R.string.have_wx_group);
                wxGroupPicker.addItem(0, R.string.not_have_wx_group);
                wxGroupPicker.setOnItemSelectedListener(new OptionsDialog.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
                        handler.wxGroupView.setText(item.getText());
                        wxGroupId = item.getId();
                    }
                });
            }
            wxGroupPicker.show();
        }

    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is created before any view exists; onViewCreated binds it later.
        handler = new CRMClientHandler();

        Bundle data = getArguments();
        if (data != null) {
            parentId = data.getLong("parent_id", 0L);
            parentGroupNumber = data.getString("parent_group_number");
            parentGroupName = data.getString("parent_group_name");

            // The presence of "text" gates both the prefilled name and gradeId.
            if (data.containsKey("text")) {
                initialText = data.getString("text");
                gradeId = data.getString("grade_id");
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissing here keeps the dialog from outliving its window. Canceling the helper stops
        // its pending work before the views go away.
        if (cancelEditDialog != null) {
            if (cancelEditDialog.isShowing()) {
                cancelEditDialog.dismiss();
            }
            cancelEditDialog = null;
        }
        if (saveHelper != null) {
            saveHelper.cancel();
            saveHelper = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The SavedState fields are used as slots whose names do not match the values stored in
        // them. onViewStateRestored reads each slot back into the same fragment field, so both
        // methods must change together. For example, imageUrl is stored in clientName and is read
        // from it again.
        savedState.clientName = imageUrl;
        savedState.clientType = nameText.getText().toString();
        savedState.categories = categories;
        savedState.addressComponent = addressComponent;
        savedState.address = addressText.getText().toString();
        savedState.location = latLng;
        savedState.channel = place;
        savedState.remark = classCountText.getText().toString();
        savedState.classCount = categoryId;
        savedState.relatedSchool = powerText.getText().toString();
        savedState.membersCount = agentId;
        savedState.wxGroup = agentName;
        outState.putParcelable("saved_state", savedState);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both title buttons use this fragment as their listener, which leads to back handling and
        // submitCrmClient.
        UIAction.setTitleLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setTitleRightImageButton(view, R.drawable.ic_ok, this);
        UIAction.setTitle(CreateCrmClientFragment.this, R.string.create_group_crm_client_title);
        if (parentGroupName != null) {
            UIAction.setSubtitle(CreateCrmClientFragment.this, parentGroupName);
        }

        // bindViews must run before the fields below are copied from the handler; each field keeps
        // the handler view it is assigned here.
        handler.bindViews(view, this);
        avatarView = handler.avatarView;
        nameText = handler.nameView;
        typeText = handler.typeView;
        addressText = handler.addressView;
        wxRow = handler.classCountItem;
        classCountText = handler.classCountView;
        remarkView = handler.channelView;
        memberContainer = handler.contactListView;
        groupNameText = handler.managersView;
        avatarRow = handler.managersItem;
        arrowView = handler.arrowView;
        countView = handler.relatedView;
        powerText = handler.powerView;
        operationText = handler.operationManagerView;
        schoolText = handler.relatedSchoolView;
        remarkEdit = handler.reasonEdit;

        // Pans the window instead of resizing it, and keeps the keyboard hidden when the screen
        // opens.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Runs before onViewStateRestored, so a restored name overrides this prefill.
        nameText.setText(StringUtils.nullToEmpty(initialText));
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.containsKey("saved_state")) {
            CRMClientHandler.SavedState savedState = savedInstanceState.getParcelable("saved_state");
            if (savedState == null) {
                return;
            }
            // Keeping the restored instance means the next save writes into it.
            this.savedState = savedState;
            imageUrl = savedState.clientName;
            if (!StringUtils.isEmpty(imageUrl)) {
                ImageLoaderUtils.displayImage(avatarView, imageUrl);
            }
            nameText.setText(savedState.clientType);
            categories = savedState.categories;
            // Re-running updateCategoryText restores isPrivate and the visibility of the wx row,
            // along with the type text.
            if (Utility.isCollectionNotEmpty(categories)) {
                updateCategoryText(categories);
            }
            addressComponent = savedState.addressComponent;
            addressText.setText(savedState.address);
            latLng = savedState.location;
            place = savedState.channel;
            classCountText.setText(StringUtils.nullToEmpty(savedState.remark));
            categoryId = savedState.classCount;
            powerText.setText(StringUtils.nullToEmpty(savedState.relatedSchool));
            agentId = savedState.membersCount;
            agentName = savedState.wxGroup;
            remarkView.setText(StringUtils.nullToEmpty(agentName));
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        // Forwards the permission grant so the image helper can resume its pending pick.
        getImagePickerHelper().onPermissionsGranted(requestCode, perms);
    }

    @Override
    protected void handleResponse(Response response) {
        final int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // Code 1 means success. The message list of the parent group is refreshed, and the
            // screen finishes with an empty result intent. Any other outcome hides the loading
            // indicator and shows the error.
            case 3841:
                BaseResp2 baseResponse = (GroupDetailResp) response.getData();
                if (baseResponse != null && baseResponse.getCode() == 1) {
                    MessageManager.sendRefreshMessageList(getActivity(), parentGroupNumber);
                    showToastText(R.string.action_successful);
                    finishWithResult(new Intent());
                } else {
                    dismissLoading();
                    UIAction.showErrorResponse(CreateCrmClientFragment.this, getActivity(), response, 0);
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    public String getViewText(View view) {

        // Delegates to handler.getText2 for any bound view.
        return handler.getText2(view);
    }

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
        return inflater.inflate(R.layout.create_crm_client_v1p1, container, false);
    }

    @Override
    public void onImageSelected(ImagePickerHelper helper, String originalPath) {
        // Uploads the picked file while showing a "saving" progress; the outcome arrives in
        // onResult.
        helper.uploadImage(originalPath, R.string.saving, true);
    }

    @Override
    public void onResult(final ImagePickerHelper helper, final String url, Response response) {
        dismissLoading();
        // imageUrl changes only on a non-empty url, so a failed upload keeps the previous avatar.
        if (!StringUtils.isEmpty(url)) {
            imageUrl = url;
            ImageLoaderUtils.displayImage(avatarView, url);
        } else {
            UIAction.showErrorResponse(CreateCrmClientFragment.this, getActivity(), response, 0);
        }
    }

    private void addMemberView(ContactInfo info, int index, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.group_member_list_item, memberContainer, false);
        View item = view.findViewById(R.id.item);
        // The tag is the position in members, which onClick reads back to open the editor for that
        // contact.
        item.setTag(index);
        item.setOnClickListener(this);
        ImageView avatarView = (ImageView) view.findViewById(com.huawei.hms.R.id.icon);
        TextView nameView = (TextView) view.findViewById(R.id.name);
        TextView subjectsView = (TextView) view.findViewById(R.id.subjects);
        TextView mobileNum = (TextView) view.findViewById(R.id.mobile_num);
        // Selection checkboxes are hidden because these rows only open the contact editor.
        view.findViewById(R.id.checkbox).setVisibility(View.GONE);

        memberContainer.addView(view);

        ImageLoaderUtils.displayAvatar(avatarView, info.getAvatar());
        nameView.setText(StringUtils.nullToEmpty(info.getName()));
        subjectsView.setText(StringUtils.nullToEmpty(info.getJob()));
        mobileNum.setText(StringUtils.nullToEmpty(info.getMobile()));
        UIAction.setItemBackground(item, R.drawable.bg_pref_item_divider);
    }

    private void updateCategoryText(List<CategoryResp.Category> categories) {
        StringBuilder sb = new StringBuilder();
        // Joins the names with a full-width comma and removes the trailing one. isPrivate and the
        // wx row follow the last non-null category, so for [A with value "1", B with value "2"]
        // the text is "A，B", isPrivate is true and the row is hidden.
        for (CategoryResp.Category category : categories) {
            if (category == null) {
                continue;
            }
            if (category.getValue().equals("2")) {
                isPrivate = true;
                wxRow.setVisibility(View.GONE);
            } else {
                isPrivate = false;
                wxRow.setVisibility(View.VISIBLE);
            }
            sb.append(StringUtils.nullToEmpty(category.getName()));
            sb.append("，");
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        typeText.setText(sb.toString());
    }

}
