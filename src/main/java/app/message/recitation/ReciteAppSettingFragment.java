/*
 * Shows a group's recitation settings: a list of score categories, with a header holding a
 * leader-evaluate checkbox and an auto-push item, and a footer "add class" item. onViewCreated
 * builds the list and adapter, then onActivityCreated requests the stored settings, and the reply
 * fills metaDataList, marks the selected category and sets the checkbox. Tapping a row's left area
 * selects that category and submits it through updateMetaData, which compares against metaDataList
 * so unchanged values are not sent. The arrow and the footer open an edit screen whose result
 * adds, replaces or removes a row at the index kept in selectedPosition.
 */
package app.message.recitation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.HomeworkApi;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.ContextListAdapter;
import cn.soldalix.groups.ui.base.SettingFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.ui.comm_view.ButtonDrawableCenterCheckbox;

import java.util.ArrayList;
import java.util.List;

/**
 * A settings fragment that also acts as the click listener for its own rows, header and footer,
 * and as the checked-change listener for the header checkbox.
 */
@FragmentName("ReciteAppSettingFragment")
public class ReciteAppSettingFragment extends SettingFragment implements CompoundButton.OnCheckedChangeListener {
    /**
     * Local copy of the setting entries: replaced by each 6659 reply, grown by updateMetaData, and
     * given server ids by 6660 replies; null until one of these sets it.
     */
    protected List<MetaData> metaDataList;
    protected String groupId;
    protected String groupName;
    protected ListView listView;
    protected ReciteCategoryAdapter adapter;
    /**
     * Adapter index of the row whose arrow opened the edit screen, read by onActivityResult for
     * replace and delete, then reset; -1 means no row.
     */
    protected int selectedPosition = -1;
    /**
     * Used as the view id of the footer item so onClick can tell it apart.
     */
    private int addClassId = 0;
    protected CheckBox leaderEvaluateCheckBox;
    /**
     * Created by loadMetaData, or lazily by updateMetaData, and reused for each submission.
     */
    protected HomeworkApi dataRequest;

    /**
     * The extra keys written here are the ones onCreate reads back from its arguments, so both
     * sides must change together.
     */
    public static Intent newIntent(Context context, String groupNumber,String groupId, String groupName,String groupType, String messageType) {
        Intent intent = NormalActivity.createIntent(context, ReciteAppSettingFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    /**
     * A null category opens the edit screen in add mode (flag true); otherwise it opens with the
     * category and its name (flag false).
     */
    protected Intent buildCategoryIntent(CategoryResp.Category category) {
        return category != null ?
                AddReciteScoreManagerFragment.newIntentWithCategory(getActivity(), groupNumber, false, category.getName(), category) :
                AddReciteScoreManagerFragment.newIntent(getActivity(), groupNumber, true);
    }

    protected void startCategoryEdit(CategoryResp.Category category) {
        Intent intent = buildCategoryIntent(category);
        // Request code 0 is the only code that onActivityResult handles itself.
        startActivityForResult(intent, 0);
    }

    @Override
    public boolean isItemsEmpty() {
        return true;
    }

    /**
     * Binds categories to rows with a name, a checkbox and an arrow; a single selectedId decides
     * which row shows as checked.
     */
    public static class ReciteCategoryAdapter extends ContextListAdapter<CategoryResp.Category> {

        private final View.OnClickListener clickListener;
        /**
         * -1 leaves every row unchecked unless a category actually has id -1.
         */
        private long selectedId = -1L;

        public ReciteCategoryAdapter(Context context, View.OnClickListener clickListener) {
            super(context);
            this.clickListener = clickListener;
        }

        public void setSelectedId(long selectedId) {
            this.selectedId = selectedId;
            // Redraws the visible rows so that only the newly selected row stays checked.
            notifyDataSetChanged();
        }

        @Override
        public View createView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;
            // A new row gets its click listeners and holder once; a recycled row reuses the holder
            // stored in its tag.
            if (convertView == null) {
                holder = new ViewHolder();
                view = getInflater().inflate(R.layout.select_list_item_a, parent, false);
                holder.checkbox = (ButtonDrawableCenterCheckbox) view.findViewById(R.id.checkbox);
                holder.nameView = (TextView) view.findViewById(R.id.key);
                holder.arrowRoot = view.findViewById(R.id.arrow_root);
                holder.groupLeftRoot = view.findViewById(R.id.group_left_root);

                holder.arrowRoot.setOnClickListener(clickListener);
                holder.groupLeftRoot.setOnClickListener(clickListener);

                view.setOnClickListener(clickListener);

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            // Tags are set on every bind because recycled rows move between positions; onClick
            // reads them back as the adapter index.
            holder.checkbox.setTag(position);
            holder.arrowRoot.setTag(position);
            holder.groupLeftRoot.setTag(position);

            CategoryResp.Category category = getItem(position);
            // The arrow, and with it editing, is offered only for categories with a non-empty
            // group id.
            holder.arrowRoot.setVisibility(StringUtils.isNotEmpty(category.getGroupId()) ? View.VISIBLE : View.GONE);
            holder.nameView.setText(category.getName());
            bindCheckbox(category, holder.checkbox);

            return view;
        }

        public void bindCheckbox(CategoryResp.Category category, ButtonDrawableCenterCheckbox checkbox) {
            checkbox.setChecked(category.getId() == selectedId);
        }

        public static class ViewHolder {
            public View arrowRoot;
            public TextView nameView;
            public ButtonDrawableCenterCheckbox checkbox;
            public View groupLeftRoot;
        }
    }

    /**
     * The header is added as not selectable, and because it sits in front of the rows, click
     * handling relies on the index tags rather than on ListView positions.
     */
    public void initHeaderView() {
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.recite_app_setting_header, null);
        // The checkbox starts unchecked until applyMetaData sets the loaded value.
        leaderEvaluateCheckBox = UIAction.setupCheckItem(headerView,R.id.group_leader_can_evaluate_item, R.string.group_leader_can_evaluate, false);
        leaderEvaluateCheckBox.setOnCheckedChangeListener(this);
        UIAction.setupClickItem(headerView, R.id.auto_push, R.string.course_reading_automatic_push, this);
        listView.addHeaderView(headerView, null, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // groupNumber, groupType and messageType are inherited fields, filled from the keys that
        // newIntent wrote.
        groupNumber = bundle.getString("group_number");
        groupId = bundle.getString("group_id");
        groupName = bundle.getString("group_name");
        groupType = bundle.getString("group_type");
        messageType = bundle.getString("message_type");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        showTitle(R.string.group_switch_title);
        UIAction.setupLeftButton(view, R.drawable.ic_back, this);
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.pref_item_a, null);
        // Giving the footer the id addClassId is what lets onClick route its taps to
        // startCategoryEdit(null).
        v.setId(addClassId);
        UIAction.setupClickItem(v, addClassId, R.string.add_class, this);
        listView = (ListView) findViewByIdSafe(R.id.list);
        // Passing this fragment as the adapter's click listener sends row, arrow and left-area
        // taps to onClick.
        adapter = new ReciteCategoryAdapter(getActivity(), this);
        listView.setAdapter(adapter);
        listView.addFooterView(v, null, false);
        initHeaderView();
    }

    public String getRequestType() {
        return "1186";
    }

    public void loadMetaData() {
        HomeworkApi requestInfo = dataRequest = new HomeworkApi(getActivity().getApplicationContext());
        // The API object is kept in dataRequest so that later submissions reuse it; the request
        // type comes from getRequestType.
        requestInfo.requestMetaData(groupNumber, getRequestType(), new WeakRefResponseListener(this));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts here, after onViewCreated has created the adapter and header checkbox
        // that applyMetaData writes to.
        initHandler();
        loadMetaData();
    }

    /**
     * Handles two setting types and ignores the rest. For the score type, an obj of "12" checks
     * the row whose category id is 12.
     */
    protected void applyMetaData(MetaData metaData) {
        String metaType = metaData.getMetaType();
        switch (metaType) {
            case "m_recite_score_type":
                long id = Long.valueOf(metaData.getObj());
                adapter.setSelectedId(id);
                break;
            case "m_recite_allow_student_score":
                // The enabled state is compared in string form, since the entry's obj is a string.
                String enabled = "" + Constants.EnableState.enabled;
                boolean checked = enabled.equals(metaData.getObj());
                // Clearing the flag around setChecked stops onCheckedChanged from submitting the
                // value that was just loaded.
                checkInitialized = false;
                leaderEvaluateCheckBox.setChecked(checked);
                checkInitialized = true;
                break;
        }

    }

    @Override
    protected void handleResponse(Response response) {
        // Replies that arrive after the fragment is detached are dropped, because the handling
        // below uses the adapter and string resources.
        if (!isAdded()) {
            return;
        }

        final int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // Replaces the local entries and applies each one; categories are set only when the
            // list is non-empty, so an empty list leaves the existing rows in place.
            case 6659:
                CategoryResp resp = (CategoryResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    metaDataList = resp.getMetaDatas();
                    ArrayList<CategoryResp.Category> categories = resp.getCategories();
                    if (Utility.isCollectionNotEmpty(metaDataList)) {
                        for (MetaData metaData : metaDataList) {
                            applyMetaData(metaData);
                        }
                    }
                    if (Utility.isCollectionNotEmpty(categories)) {
                        adapter.setItems(categories);
                    }
                }
                break;

            // On success, copies the server id of the first returned entry onto the local entry of
            // the same type; a null reply or a code other than 1 shows the failure toast.
            case 6660:
                CategoryResp respObj = (CategoryResp) response.getData();
                if (respObj != null && respObj.getCode() == 1) {
                    showToastText(R.string.action_successful);
                    List<MetaData> metaDatas = respObj.getMetaDatas();
                    if (Utility.isCollectionNotEmpty(metaDatas)) {
                        MetaData metaData = metaDatas.get(0);
                        for (MetaData data : this.metaDataList) {
                            if (data.getMetaType().equals(metaData.getMetaType())) {
                                data.setId(metaData.getId());
                                break;
                            }
                        }
                    }
                } else {
                    showToastText(R.string.action_failed);
                }
                break;

            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * Same key that applyMetaData matches for the selected category.
     */
    public String getScoreTypeKey() {
        return "m_recite_score_type";
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.auto_push) {
            startActivity(NormalActivity.createAutoPushIntent(getActivity(), groupId, groupNumber, groupName, groupType, messageType));
        } else if (addClassId == id) {
            startCategoryEdit(null);
        } else if (R.id.arrow_root == id) {
            // Remembers the row so that onActivityResult can replace or remove it after editing.
            int index = (int) v.getTag();
            selectedPosition = index;
            CategoryResp.Category category = adapter.getItem(index);
            startCategoryEdit(category);
        } else if (R.id.group_left_root == id){
            int index = (int) v.getTag();
            CategoryResp.Category category = adapter.getItem(index);
            Long categoryId = category.getId();
            // The row is checked at once, before the submission returns. For a category with id 7
            // this submits ("m_recite_score_type", "7") and uses the category value as the entry
            // key.
            adapter.setSelectedId(categoryId);
            updateMetaData(getScoreTypeKey(),"" + categoryId, category.getValue());
        }else {
            super.onClick(v);
        }
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.pref_list_view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result that is not OK goes to the superclass.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case 0:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // opType 1 appends the returned category, 2 replaces the row at
                    // selectedPosition, 3 removes it; any other value or an empty json leaves the
                    // list as it is.
                    int opType = data.getIntExtra("result_operate_type", 0);
                    String json = data.getStringExtra("json");
                    if (StringUtils.isNotEmpty(json)) {
                        CategoryResp.Category category = CategoryResp.Category.fromJson(json);
                        switch (opType) {
                            case 1:
                                adapter.getItems().add(category);
                                adapter.notifyDataSetChanged();
                                break;
                            case 2:
                                adapter.setItem(category, selectedPosition);
                                break;
                            case 3:
                                adapter.removeItem(selectedPosition);
                                break;
                        }
                    }
                    // Reset even when no json came back, so a stale index is not reused.
                    selectedPosition = -1;
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * False only while loaded state is applied to the checkbox, so that change is not submitted.
     */
    private boolean checkInitialized = true;

    /**
     * Submits "1" or "0" for the allow-student-score setting when the user toggles the checkbox.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A change made while applying loaded state is skipped
        if (checkInitialized) {
            String key = "m_recite_allow_student_score";
            updateMetaData(key, isChecked ? "1" : "0", null);
        }
        // Restored after every callback, so only the one programmatic change is suppressed.
        checkInitialized = true;
    }

    // Stores the value locally and submits it, unless it is already set
    public void updateMetaData(String metaType, String metaObj, String name) {
        // Finds the first entry of the same type; if it already holds metaObj, nothing is sent.
        // With "1" stored, a call with "1" returns here.
        List<MetaData> metaDatas = metaDataList;
        MetaData metaData = null;
        if (Utility.isCollectionNotEmpty(metaDatas)) {
            for (MetaData tmp : metaDatas) {
                if (tmp.getMetaType().equals(metaType)) {
                    if (tmp.getObj().equals(metaObj)) {
                        return;
                    }
                    metaData = tmp;
                    break;
                }
            }
        } else {
            // A null or empty list becomes a new list so that the new entry below can be added.
            metaDataList = new ArrayList<>();
        }

        if (metaData == null) {
            metaData = new MetaData();
            metaData.setMetaType(metaType);
            // A new entry takes its user id from the inherited conversationId, parsed as a long,
            // and flag "1".
            metaData.setUserId(Long.valueOf(conversationId));
            metaData.setFlag("1");

            metaDataList.add(metaData);
        }

        // Set before submitting, so the comparison above sees the new value on the next call.
        metaData.setObj(metaObj);

        if (StringUtils.isNotEmpty(name)) {
            metaData.setKey(name);
        }

        // Only this one entry is sent, wrapped as the metadata list of a CategoryResp.
        List<MetaData> list = new ArrayList<MetaData>();
        list.add(metaData);

        CategoryResp resp = new CategoryResp();
        resp.setMetaDatas(list);
        // Covers a submission made before loadMetaData has created the API object.
        if (dataRequest == null) {
            dataRequest = new HomeworkApi(getActivity().getApplicationContext());
        }
        dataRequest.submitMetaData(resp, new WeakRefResponseListener(this));
    }
}
