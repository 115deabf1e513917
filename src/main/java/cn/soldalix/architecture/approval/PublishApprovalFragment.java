/*
 * Builds the form for publishing an approval message: the user picks an approval type, whose field
 * definitions become rows in a container, and then picks approvers and executors. Each row is
 * tagged with its own Category object, and edits, pickers and selection results write their values
 * back into that object. Results come back through onActivityResult, matched by request code: the
 * type picker is 24576, per-row person selection is 36867, and approver or executor selection is
 * 20480. Date rows are filled through onConfirm. buildMessage walks the rows in order and puts the
 * filled values into the message JSON, then appends approvers, carrying their order, and
 * executors. The chosen type is saved per user and group and restored in onActivityCreated.
 */
package cn.soldalix.architecture.approval;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.ParameterEntity;
import cn.soldalix.groups.logic.transport.data.PraiseInfo;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.MessageTemplateFragment;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.DatePicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GroupRelationConverter;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.SimpleTextWatcher;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * 发布审批
 */
@FragmentName("PublishNewApprovalFragment")
public class PublishApprovalFragment extends MessageTemplateFragment implements PickerBase.PickerEventListener {

    /**
     * Both pickers are embedded in the layout: the date picker serves type 4 rows and the
     * date-hour picker serves type 5 rows. They report back to this fragment through onConfirm and
     * onCancel.
     */
    private DatePicker datePicker;
    private DateHourPicker dateHourPicker;
    /**
     * These hold the value text of the three fixed rows (type, approvers, executors). hasContent
     * reads them to decide whether the form counts as having content.
     */
    private TextView typeView;
    private TextView personView;
    private TextView relationView;
    /**
     * Holds one child view per field of the chosen type. buildMessage reads each child's Category
     * from the R.layout.pref_item_a tag, so every child added here must carry that tag.
     */
    private LinearLayout container;
    private LayoutInflater inflater;
    /**
     * 当前点击的item
     */
    private View currentItemView;
    /**
     * 执行人
     */
    private List<GroupRelationInfo> executorList;
    /**
     * Holds persons whose type2 is "to", while executorList holds all others. Both are replaced as
     * whole lists by splitPersons or by a selection result.
     */
    private List<GroupRelationInfo> personList;
    /**
     * Holds the id of the chosen approval type as a string. While it is empty, buildMessage
     * refuses to build and the approver and executor rows refuse to open.
     */
    private String typeId;
    /**
     * Built lazily by ensureParameter and reused for every later selection screen.
     */
    private ParameterEntity parameter;

    /**
     * Holds the selected approval type. It stays null until a type is picked or restored, and
     * onClick dereferences it only after the typeId check has passed.
     */
    private CategoryResp.Category category;
    /**
     * 1表示选择审批人；2表示选择执行人
     */
    private int selectTarget;


    /**
     * Builds the parameter once from the group id, name and number. Later calls keep the first
     * instance, so group changes after that point are not reflected.
     */
    private void ensureParameter() {
        if (parameter == null) {
            parameter = ParameterEntity.newBuilder()
                    .groupId(groupId).groupName(groupName).groupNumber(groupNumber)
                    .build();
        }
    }

    /**
     * The field type is parsed from the category's type string with Integer.parseInt, so a
     * non-numeric type throws. Types 1 and 2 become inline edit rows. Types 3 to 5 become
     * clickable rows for persons, dates and times, and type 6 a single-choice row; it is built the
     * same way but passes false where types 3 to 5 pass true.
     */
    private void addCategoryView(CategoryResp.Category category) {
        int type = Integer.parseInt(category.getType());
        View itemView = null;
        switch (type) {
            // 文本或数字输入
            case 1:
            case 2:
                itemView = inflater.inflate(R.layout.pref_item_edit_text, container, false);
                TextView keyView = (TextView) itemView.findViewById(R.id.key);
                keyView.setText(StringUtils.emptyIfNull(category.getName()));
                EditText editContentView = (EditText) itemView.findViewById(R.id.value);
                editContentView.setInputType(InputType.TYPE_CLASS_TEXT);
                editContentView.setHint(R.string.hint_optional);
                // Number fields accept decimals and get no length limit. Text fields are capped by
                // category.length, parsed with Integer.valueOf, so a value of "20" allows at most
                // 20 characters.
                if (type == 2) {
                    editContentView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                } else {
                    InputFilter[] filters = {new InputFilter.LengthFilter(Integer.valueOf(category.length))};
                    editContentView.setFilters(filters);
                }
                // The tag must be set before the watcher is created on the next line, because
                // ParentNameWatcher reads the tag in its constructor.
                itemView.setTag(R.layout.pref_item_a, category);
                editContentView.addTextChangedListener(new ParentNameWatcher(itemView));
                break;
            // 选人、日期、时间
            case 3:
            case 4:
            case 5:
                itemView = inflater.inflate(R.layout.pref_item_a, container, false);
                // This fragment is the click listener for the row. onClick sends views whose id is
                // R.id.item to handleItemClick.
                UIAction.setupPrefItem(itemView, R.id.item, StringUtils.emptyIfNull(category.getName()), this, true);
                itemView.setTag(R.layout.pref_item_a, category);
                break;
            // 单选
            case 6:
                itemView = inflater.inflate(R.layout.pref_item_a, container, false);
                UIAction.setupPrefItem(itemView, R.id.item, StringUtils.emptyIfNull(category.getName()), this, false);
                itemView.setTag(R.layout.pref_item_a, category);
                break;
        }
        container.addView(itemView);
    }

    /**
     * Removes old rows first so that switching types does not mix fields from two types. A null or
     * empty list leaves the container empty.
     */
    private void refreshCategories(List<CategoryResp.Category> categories) {
        if (container.getChildCount() > 0) {
            container.removeAllViews();
        }

        if (Utility.isEmpty(categories)) {
            return;
        }
        for (CategoryResp.Category category : categories) {
            addCategoryView(category);
        }
    }

    /**
     * Rebuilds both lists from scratch on every call. A person whose type2 is exactly "to" becomes
     * an approver; any other value, including null, makes them an executor. A null input empties
     * both lists and the displays.
     */
    private void splitPersons(List<GroupRelationInfo> persons){
        executorList = new LinkedList<>();
        personList = new LinkedList<>();
        if (Utility.isNotEmpty(persons)) {
            for (GroupRelationInfo per : persons) {
                if ("to".equals(per.getType2())) {
                    personList.add(per);
                } else {
                    executorList.add(per);
                }
            }
        }
        showMembers(personView, personList);
        showMembers(relationView, executorList);
    }

    /**
     * Stores the clicked row because the person, choice and date results arrive later, and they
     * are applied to whatever currentItemView holds at that time.
     */
    private void handleItemClick(View itemView) {
        currentItemView = itemView;
        CategoryResp.Category category = (CategoryResp.Category) itemView.getTag(R.layout.pref_item_a);
        switch (Integer.parseInt(category.getType())) {
            case 3:
                List<GroupRelationInfo> persons = category.approveFromPersons;
                // Collects the distinct user ids of persons already on the row to pass to the
                // member picker. For example, persons with ids A, B, A give [A, B]. The value
                // stays null when the row has no persons.
                ArrayList<String> extraIds = null;
                if (persons != null && !persons.isEmpty()) {
                    extraIds = new ArrayList<>();
                    for (GroupRelationInfo p : persons) {
                        String id = p.getUserId();
                        if (!extraIds.contains(id)) {
                            extraIds.add(id);
                        }
                    }
                }
                Intent intent = GroupMembers.createMultiSelectIntent(getActivity(),
                        getGroupId(), getGroupNumber(), getGroupName(), true, extraIds, null);
                GroupMembers.putSelectType(intent, 0);
                GroupMembers.putShowSelectAll(intent, false);
                // The result comes back in onActivityResult under 36867, which stores the parsed
                // persons on this row's category.
                startActivityForResult(intent, 36867);
                break;

            case 5:
                // The shared date-hour picker is set to day disabled and hour enabled before it is
                // shown for type 5 rows. onViewCreated starts it with the hour disabled.
                dateHourPicker.setDayEnabled(false);
                dateHourPicker.setHourEnabled(true);
                dateHourPicker.show();
                break;

            case 4:
                datePicker.show();
                break;

            case 6:
                // The row's whole category is passed as JSON to the choice screen. Its "text"
                // result is the JSON of the chosen option.
                String json = JsonUtils.getGson().toJson(category);
                Intent sIt = SelectApprovalChooseFragment.newIntent(getActivity(), json);
                startActivityWithCallback(sIt, 0, new BaseFragment2.ResultCallback() {
                    @Override
                    public void onResult(int resultCode, int requestCode, Intent data) {
                        String text = data.getStringExtra("text");
                        if (text == null) {
                            return;
                        }

                        CategoryResp.Category selected = CategoryResp.Category.fromJson(text);

                        TextView value = (TextView)currentItemView.findViewById(R.id.value);
                        value.setText(StringUtils.emptyIfNull(selected.content));
                        CategoryResp.Category origin = (CategoryResp.Category)currentItemView.getTag(R.layout.pref_item_a);
                        // Copies the chosen option's id and content onto the row's own category.
                        // buildMessage sends the key as the content for type 6 rows and copies
                        // optionId into the result.
                        origin.optionId = selected.getId();
                        origin.setKey(selected.content);
                    }
                });
                break;
        }
    }

    @Override
    protected int getInputHintResId() {
        return R.string.approval_content_hint;
    }

    @Override
    protected int getEmptyContentError() {
        return R.string.approval_content_empty_toast;
    }

    /**
     * Returns true as soon as any of the three fixed rows shows text. Only when all three are
     * empty does the decision fall to the superclass.
     */
    @Override
    protected boolean hasContent() {
        if (StringUtils.isEmpty(typeView.getText().toString())
                && StringUtils.isEmpty(personView.getText().toString())
                && StringUtils.isEmpty(relationView.getText().toString())) {
            return super.hasContent();
        }
        return true;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.publish_new_approval;
    }

    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    @Override
    protected boolean shouldAdjustResize() {
        return false;
    }

    @Override
    protected Message buildMessage(boolean sync) {
        // The superclass builds the base message. A null result means its own validation failed,
        // and that is passed straight up.
        Message l_out = super.buildMessage(sync);
        if (l_out == null) {
            return null;
        }
        if (StringUtils.isEmpty(typeId)) {
            showMessage(getFormattedString(R.string.please_select_fmt_toast, R.string.approval_type_key));
            return null;
        }

        // The wrapper carries the type id, parsed as a long, and the trimmed type name.
        // approveContents is filled below with one entry per filled-in row.
        CategoryResp.Category category = new CategoryResp.Category();
        category.fromId = Long.parseLong(typeId);
        category.setName(typeView.getText().toString().trim());
        List<CategoryResp.Category> contents = new LinkedList<>();
        category.approveContents = contents;
        // Rows are read in container order. Type 3 rows that have persons send them as a JSON
        // list, and type 6 rows send their key. All other rows, including type 3 rows without
        // persons, send the parentName written by the watcher or the date picker.
        for (int i = 0; i < container.getChildCount(); ++i) {
            CategoryResp.Category result = new CategoryResp.Category();
            View view = container.getChildAt(i);
            CategoryResp.Category item = (CategoryResp.Category) view.getTag(R.layout.pref_item_a);
            int type = Integer.parseInt(item.getType());
            String content = null;
            if (type == 3 && item.approveFromPersons != null) {
                content = JsonUtils.getGson().toJson(item.approveFromPersons, new TypeToken<List<GroupRelationInfo>>(){}.getType());
            }else if (type == 6) {
                content = item.getKey();
            } else {
                content = item.getParentName();
            }
            // An empty value skips the row, except for single-choice rows, which abort the build.
            // For example, an empty text row is left out, but an unanswered type 6 row shows a
            // toast and returns null.
            if (StringUtils.isEmpty(content)) {
                if (type == 6) {
                    showToastText(R.string.should_can_not_null);
                    return null;
                }
                continue;
            }
            result.content = content;
            result.setName(item.getName());
            result.setType(item.getType());
            if (item.optionId != null) {
                result.optionId = item.optionId;
            }
            contents.add(result);
        }

        // 数据成装
        l_out.setMsgType("1");
        // The type is set to "1001", the same key under which the chosen type is saved and
        // restored in UserPreferences.
        l_out.setMsgJson(category.toJson());
        l_out.setType("1001");

        // 审批人
        if (Utility.isEmpty(personList)) {
            // At least one approver is required. Returning null here throws away the message that
            // was already filled above.
            showMessage(getFormattedString(R.string.hint_input_what, R.string.publish_approval_person));
            return null;
        }
        // Each approver's approveOrder is copied into the built item's sort field, so their order
        // travels with the message. Executors are appended afterward without an order.
        GroupRelationConverter.appendRelationItemsWithCallback(l_out, personList, new GroupRelationConverter.RelationItemCallback() {
            @Override
            public void onItemBuilt(PraiseInfo item, GroupRelationInfo info) {
                item.sort = info.approveOrder;
            }
        });
        // 执行人
        GroupRelationConverter.appendRelationItems(l_out, executorList);
        return l_out;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.publish_approval_title);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Restores the last type this user chose in this group under key "1001". It rebuilds the
        // rows and person lists exactly as a fresh selection would, but without saving again.
        super.onActivityCreated(savedInstanceState);

        CategoryResp.Category category = UserPreferences.getCategory(getActivity(), getCurrentUserId(),
                groupNumber, "1001");
        if (category != null) {
            this.category = category;
            typeId = String.valueOf(this.category.getId());
            typeView.setText(StringUtils.emptyIfNull(this.category.getName()));
            refreshCategories(this.category.approveProjects);
            splitPersons(this.category.approveFromPersons);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result or missing data is passed to the superclass untouched.
        if (resultCode != Activity.RESULT_OK || data == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            // A type was chosen. All type-dependent state is replaced, the rows and person lists
            // are rebuilt, and the type is saved so the next open restores it.
            case 24576:
                String categoryJson = data.getStringExtra("text");
                if (StringUtils.isEmpty(categoryJson)) {
                    return;
                }
                category = CategoryResp.Category.fromJson(categoryJson);
                typeId = category.getId().toString();
                typeView.setText(StringUtils.emptyIfNull(category.getName()));
                refreshCategories(category.approveProjects);
                splitPersons(category.approveFromPersons);
                UserPreferences.setCategory(getActivity(), getCurrentUserId(), groupNumber,
                        "1001", category);
                break;
            // A per-row person pick. The parsed list replaces the row category's persons, and
            // buildMessage serializes them for type 3 rows. An empty or unparsable result leaves
            // the row unchanged.
            case 36867:
                // item的选人操作
                String result = data.getStringExtra("text");
                if (StringUtils.isEmpty(result)) {
                    return;
                }

                List<GroupRelationInfo> persons = Utility.parseJsonList(result, GroupRelationInfo.class);
                if (Utility.isNotEmpty(persons)) {
                    TextView tv = (TextView) currentItemView.findViewById(R.id.value);
                    CategoryResp.Category item = (CategoryResp.Category)
                            currentItemView.getTag(R.layout.pref_item_a);
                    item.approveFromPersons = persons;
                    showMembers(tv, persons);
                }
                break;
            // An approver or executor pick. selectTarget decides which list is replaced.
            // category.approveFromPersons is then refilled in place with approvers first and then
            // executors, so later selection screens, which receive the category JSON, see both.
            case 20480:
                String text = data.getStringExtra("text");
                if (StringUtils.isEmpty(text)) {
                    return;
                }

                List<GroupRelationInfo> groupRelationInfos = Utility.parseJsonList(text, GroupRelationInfo.class);
                if (Utility.isNotEmpty(groupRelationInfos)) {
                    if (selectTarget == 1) {
                        personList = groupRelationInfos;
                        showMembers(personView, personList);
                    } else {
                        executorList = groupRelationInfos;
                        showMembers(relationView, executorList);
                    }
                    List<GroupRelationInfo> relationInfos = category.approveFromPersons;
                    if (relationInfos == null) {
                        relationInfos = new ArrayList<>();
                    }
                    relationInfos.clear();
                    if (personList != null) {
                        relationInfos.addAll(personList);
                    }
                    if (executorList != null) {
                        relationInfos.addAll(executorList);
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onCancel() {
        // Hides whichever picker is showing, since either one may have been opened by a row click.
        if (dateHourPicker != null && dateHourPicker.isShowing()) {
            dateHourPicker.hide();
        }
        if (datePicker != null && datePicker.isShowing()) {
            datePicker.hide();
        }
    }

    @Override
    public void onClick(View v) {
        // Routes clicks from the fixed rows, the dynamic rows (id R.id.item) and the title submit
        // button. Any other view goes to the superclass.
        int id = v.getId();
        if (id == R.id.approval_type_view) {
            Intent it = NormalActivity.createIntent(getActivity(), groupType, groupNumber, ApprovalItemFragment.class);
            it.putExtra("is_new", false);
            startActivityForResult(it, 24576);
        } else if (id == R.id.approval_person_view) {
            if (StringUtils.isEmpty(typeId)) {
                showMessage(getFormattedString(R.string.please_select_fmt_toast, R.string.approval_type_key));
                return;
            }
            selectTarget = 1;
            // Clears the field definitions from the selected category before it is serialized for
            // the selection screen. The rows already rendered keep their own Category objects
            // through their view tags.
            category.approveProjects = null;
            ensureParameter();
            Intent it = AbsSelectApprovalPerFragment.newIntent(getActivity(), parameter, JsonUtils.getGson().toJson(category), SelectDefaultHandlerFragment.class);
            it.putExtra("data", category.getName());
            // select_default 2 makes the selection screen work on approvers and 1 on executors.
            // Both return under request code 20480, and selectTarget tells them apart.
            it.putExtra("select_default", 2);
            startActivityForResult(it, 20480);
        } else if (id == R.id.approval_relation_item) {
            if (StringUtils.isEmpty(typeId)) {
                showMessage(getFormattedString(R.string.please_select_fmt_toast, R.string.approval_type_key));
                return;
            }
            selectTarget = 2;
            category.approveProjects = null;
            ensureParameter();
            Intent it = AbsSelectApprovalPerFragment.newIntent(getActivity(), parameter, JsonUtils.getGson().toJson(category), SelectDefaultHandlerFragment.class);
            it.putExtra("data", category.getName());
            it.putExtra("select_default", 1);
            startActivityForResult(it, 20480);
        } else if (id == R.id.item) {
            handleItemClick(v);
        } else if (id == R.id.title_right_img_btn) {
            submitMessage();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Binds the three fixed rows to this click listener, keeps their value text views, and
        // sets both pickers to start at the current date.
        super.onViewCreated(view, savedInstanceState);

        inflater = LayoutInflater.from(getActivity());
        container = (LinearLayout) view.findViewById(R.id.container);
        View typeView = view.findViewById(R.id.approval_type_view);
        typeView.setOnClickListener(this);
        UIAction.setItemTitle(typeView, R.string.approval_type_title);
        UIAction.setItemHint(typeView, R.string.hint_should);
        this.typeView = (TextView) typeView.findViewById(R.id.value);

        View personView = view.findViewById(R.id.approval_person_view);
        personView.setOnClickListener(this);
        UIAction.setItemTitle(personView, R.string.publish_approval_person);
        UIAction.setItemHint(personView, R.string.hint_should);
        this.personView = (TextView) personView.findViewById(R.id.value);

        View relationView = view.findViewById(R.id.approval_relation_item);
        relationView.setOnClickListener(this);
        UIAction.setItemTitle(relationView, R.string.approval_executor_title);
        UIAction.setItemHint(relationView, R.string.hint_optional);
        this.relationView = (TextView) relationView.findViewById(R.id.value);

        dateHourPicker = (DateHourPicker) view.findViewById(R.id.date_hour_picker);
        dateHourPicker.setPickerEventListener(this);
        dateHourPicker.setSelectFutureEnabled(false);
        dateHourPicker.setHourEnabled(false);
        dateHourPicker.setDate(new Date());

        datePicker = (DatePicker) view.findViewById(R.id.date_picker);
        datePicker.setPickerEventListener(this);
        datePicker.setSelectFutureEnabled(true);
        datePicker.setDate(new Date());
    }

    /**
     * 显示选择的成员
     */
    private void showMembers(TextView tv, List<GroupRelationInfo> members) {
        Utility.showMemberNames(getActivity(), tv, members, R.string.publish_notice_members_fmt);
    }

    @Override
    protected void submitMessage(@NonNull Message msg) {
    }

    @Override
    public void showFooterPanel(int viewId) {
        super.showFooterPanel(viewId);
        if (dateHourPicker != null) {
            dateHourPicker.dismiss();
        }
    }

    @Override
    public void onConfirm() {
        // Reads the date from the picker that matches the current row's type. A date before now
        // shows a toast and returns with the picker still open, so the user can pick again.
        TextView view = (TextView)currentItemView.findViewById(R.id.value);
        CategoryResp.Category c = (CategoryResp.Category)currentItemView.getTag(R.layout.pref_item_a);
        String type = c.getType();
        Date d = null;
        if (type.equals(String.valueOf(4))) {
            d = datePicker.getDate();
        } else if (type.equals(String.valueOf(5))) {
            d = dateHourPicker.getDate();
        }

        if (d.before(new Date())) {
            showToastText(R.string.time_before_now_toast);
            return;
        }

        if (dateHourPicker != null && dateHourPicker.isShowing()) {
            dateHourPicker.hide();
        }
        if (datePicker != null && datePicker.isShowing()) {
            datePicker.hide();
        }

        // Type 4 rows display only the date and type 5 rows display date and time. In both cases
        // parentName gets the server format, which is what buildMessage sends.
        String s = null;
        if (type.equals(String.valueOf(4))) {
            d = datePicker.getDate();
            s = DateUtils.formatDate(getActivity(), d);
        } else if (type.equals(String.valueOf(5))) {
            d = dateHourPicker.getDate();
            s = DateUtils.formatDateTime(getActivity(), d);
        }

        c.setParentName(DateUtils.formatForServer(getActivity(), d));

        view.setText(StringUtils.emptyIfNull(s));
    }

    /**
     * Copies an edit row's text into its category's parentName as the user types.
     */
    private class ParentNameWatcher extends SimpleTextWatcher {

        private CategoryResp.Category category;

        public ParentNameWatcher(View view) {
            this.category = (CategoryResp.Category)view.getTag(R.layout.pref_item_a);
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Blank or whitespace-only text is not written back. Any other text is stored
            // untrimmed.
            if (StringUtils.isEmpty(s.toString().trim())) {
                return;
            }
            category.setParentName(s.toString());
        }
    }
}
