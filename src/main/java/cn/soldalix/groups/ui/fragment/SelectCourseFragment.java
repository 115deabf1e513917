/*
 * Shows a list of categories for the user to pick. In select mode 1, tapping one item closes the
 * screen at once. In mode 2, items are ticked and then confirmed with the title's right button. On
 * activity creation it shows any cached list, then asks the server for a fresh one through
 * requestCategories, which chooses its query from the category type and message type.
 * handleResponse passes list results to onCategoriesLoaded, which restores the initial selection
 * and hands the items to the inner CategoryAdapter. Members with member type "1" or user type "2"
 * also get an add footer and a long-press menu for categories of their own group, and successful
 * edits reload the list.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryRequest;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.ContextListAdapter;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.GridItemViews;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.ui.comm_view.CheckableHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 选择课程分类
 */
@FragmentName("SelectCourseFragment")
public class SelectCourseFragment extends BaseFragment2 implements View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, OptionsDialog.OnItemSelectedListener {

    /** 班级id */
    protected String groupNumber;

    /** 显示数据列表 */
    protected ListView listView;
    /**
     * Created in setupAdapter during onActivityCreated; onCategoriesLoaded and onItemClick both
     * use it, so neither may run before that.
     */
    protected CategoryAdapter adapter;

    /** 已选列表 */
    protected ArrayList<String> selectedIds;
    /**
     * The Category objects matching selectedIds, kept in step with them by onCategoriesLoaded and
     * onItemClick; the confirm button serializes this list, not the ids.
     */
    protected ArrayList<CategoryResp.Category> selectedCategories;

    /** 选择模式 */
    protected int selectMode;

    /**
     * Taken from the "title" argument; when empty, onActivityCreated falls back to getTitleRes().
     */
    private String title;

    /**
     * Created lazily by getCategoryRequest and reused for every request.
     */
    private CategoryRequest requestManager;
    /**
     * Built on the first showOptionsMenu call and reused afterwards, so its items are fixed at
     * that moment.
     */
    private OptionsDialog optionsDialog;
    /**
     * Category last long-pressed or passed to deleteCategory; the options menu actions act on it.
     */
    protected CategoryResp.Category currentCategory;

    /**
     * Set by addCreateFooter in onViewCreated; setupAdapter, which runs later in
     * onActivityCreated, passes it to the adapter as its checkable flag.
     */
    private boolean footerAdded;
    /**
     * From the "from_vc" argument; it unlocks orientation and makes onResume switch to fullscreen
     * landscape.
     */
    protected boolean fromVc;

    /**
     * From "category_type"; getCategoryType turns null into "1".
     */
    private String categoryType;
    /**
     * Name to preselect when no ids were passed in.
     */
    private String categoryName;

    /**
     * From "extra_leave"; in mode 2 it replaces the right title icon with a text button.
     */
    private boolean leaveExtra;

    /**
     * From "message_type"; certain values change the query requestCategories sends, hide the add
     * footer, or make rows show the description.
     */
    protected String messageType;
    /**
     * When set, onViewCreated builds a default entry named by getDefaultItemName.
     */
    private boolean selectDefault;
    /**
     * Same as selectDefault but named by getHomeworkDefaultName; it is checked second, so its name
     * wins when both flags are set.
     */
    private boolean homeworkDefault;
    /**
     * When set, onViewCreated returns before the group-member checks, so no add footer or
     * long-press menu appears.
     */
    private boolean attendanceDefault;

    /**
     * Entry with id -1 that onCategoriesLoaded appends to every list it shows; null unless one of
     * the default flags was set.
     */
    private CategoryResp.Category defaultItem;

    @Override
    protected boolean shouldLockPortrait() {
        // Screens opened with from_vc are not locked to portrait, which leaves onResume free to
        // force landscape.
        return fromVc ? false : super.shouldLockPortrait();
    }

    /**
     * 在列表底部添加“新增分类”项
     */
    protected void addCreateFooter() {
        // Must be set before setupAdapter reads it; this holds because onViewCreated runs before
        // onActivityCreated.
        footerAdded = true;
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.pref_item, listView, false);
        // Clicks on the inner item go to onClick's R.id.item case, which opens the editor for a
        // new category.
        v.findViewById(R.id.item).setOnClickListener(this);
        ((TextView) v.findViewById(R.id.key)).setText(getAddTitleRes());
        UIAction.setBackgroundResourceKeepPadding(v, R.drawable.bg_pref_item_divider_none);
        // Added as not selectable, so the click is handled by the inner item listener instead of
        // onItemClick; the footer is added before the adapter is attached.
        listView.addFooterView(v, null, false);
    }

    protected int getAddTitleRes() {
        return R.string.add_category_course_title;
    }

    protected String getCategoryType() {
        // A null type becomes "1", and onViewCreated offers no add footer for that type.
        return categoryType == null ? "1" : categoryType;
    }
    protected String getDefaultItemName() {
        return getString(R.string.default_course);
    }

    protected String getDeleteText() {
        return getString(R.string.edit_category_course_del);
    }

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutRes(), container, false);
    }

    protected String getTitleText() {
        return getString(R.string.edit_category_course_title);
    }

    /**
     * Runs for the cached data and for each server result. In mode 2 with incoming ids, it
     * rebuilds selectedCategories by comparing each id with a category id as a string, in the
     * order of selectedIds. Ids with no match stay in selectedIds but get no category.
     */
    protected void onCategoriesLoaded(List<CategoryResp.Category> categories) {
        // This hook runs before the selection and defaultItem are applied, so subclasses see the
        // list without the default entry.
        onCategoryListReady(categories);
        if (selectMode == 2 && selectedIds != null && !selectedIds.isEmpty() && categories != null && !categories.isEmpty()) {
            selectedCategories = new ArrayList<>();
            for (String id : selectedIds) {
                for (CategoryResp.Category category : categories) {
                    if (StringUtils.isEqual(id, String.valueOf(category.getId()))) {
                        selectedCategories.add(category);
                        break;
                    }
                }
            }
        } else if (!StringUtils.isEmpty(categoryName) && (selectedIds == null || selectedIds.isEmpty())) {
            // Runs on every load while nothing is selected, and picks the first category whose
            // name StringUtils.isSame matches. For example, "Math" among {3,"Art"} and {7,"Math"}
            // gives ["7"]; once a match exists, later loads skip this branch.
            selectedIds = new ArrayList<>();
            selectedCategories = new ArrayList<>();
            if (categories != null && !categories.isEmpty()) {
                for (CategoryResp.Category category : categories) {
                    if (StringUtils.isSame(category.getName(), categoryName) && category.getId() != null) {
                        selectedIds.add(String.valueOf(category.getId()));
                        selectedCategories.add(category);
                        break;
                    }
                }
            }
            // The adapter must get the new list object because selectedIds was just replaced.
            adapter.setSelectedIds(selectedIds);
        }


        if (defaultItem != null) {
            // A null or empty list is replaced so that the default entry still shows on its own.
            if (categories == null || categories.isEmpty()) {
                categories = new ArrayList<>();
            }
            categories.add(defaultItem);
        }
        adapter.setItems(categories);
        adapter.notifyDataSetChanged();
    }


    protected String getSelectTitle() {
        return getString(R.string.edit_category_course_title);
    }

    @Override
    protected void handleResponse(Response response) {
        // Responses that arrive after the fragment is detached are dropped, because the code below
        // uses getActivity and resources.
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        // Request ids 1280 and 1321 are handled as list results in the else branch, 1284 as shown
        // below, and every other id by the base class.
        if (requestId != 1280 && requestId != 1321) {
            if (requestId == 1284) {
                // 分类修改成功后重新加载列表
                BaseResp2 r = (CategoryResp) response.getData();
                // A missing body counts as code 0, which shows the response message instead of
                // reloading.
                int code = r == null ? 0 : r.getCode();
                if (code == 1) {
                    // Timestamp 0 is passed, as onActivityCreated does when there is no usable
                    // cache.
                    requestCategories(getCurrentUserId(), 0, groupNumber);
                } else {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                }
            } else {
                super.handleResponse(response);
            }
        } else {
            // The loading view is dismissed whatever the result code.
            dismissLoading();
            CategoryResp r = (CategoryResp) response.getData();
            int code = r == null ? 0 : r.getCode();
            if (code == 1) {
                List<CategoryResp.Category> categories = r.getCategorys();
                // An empty or failed result leaves the list already shown, such as the cached one,
                // unchanged.
                if (categories != null && !categories.isEmpty()) {
                    onCategoriesLoaded(categories);
                }
            }
        }
    }

    protected String getEmptyToast() {
        return getString(R.string.edit_category_course_empty_toast);
    }

    protected String getGroupNumber() {
        return groupNumber;
    }

    protected String getHint() {
        return getString(R.string.edit_category_course_hint);
    }

    protected String getHomeworkDefaultName() {
        return getString(R.string.homework_default_course);
    }

    protected int getLayoutRes() {
        return R.layout.pref_list_view;
    }

    protected String getTipText() {
        return getString(R.string.edit_system_category_course_tip);
    }

    /**
     * 创建请求管理器
     *
     * @return 请求管理器
     */
    protected CategoryRequest getCategoryRequest() {
        if (requestManager == null) {
            // The manager holds the application context rather than the activity.
            requestManager = new CategoryRequest(getActivity().getApplicationContext());
        }
        return requestManager;
    }

    protected int getSelectMode() {
        return selectMode;
    }

    protected int getTitleRes() {
        return R.string.select_course_title;
    }

    /**
     * 创建列表适配器并绑定到列表
     */
    protected void setupAdapter() {
        // Must run after onViewCreated, since it reads listView and footerAdded, both set there.
        adapter = new CategoryAdapter(getActivity(), selectedIds, selectMode);
        // Checkable here only means the footer is present; getDividerRes then keeps a divider on
        // every row, including the last, because the footer follows it.
        adapter.setCheckable(footerAdded);
        listView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (StringUtils.isEmpty(title)) {
            title = getString(getTitleRes());
        }
        UIAction.setTitleText(this, title);

        Context context = getActivity();

        setupAdapter();
        setupListLoadingView(context);

        String userId = getCurrentUserId();

        // The key includes the group number only when one is set, so the group lists and the
        // user's own list are cached separately.
        String cacheKey = StringUtils.isEmpty(groupNumber)
                ? CategoryRequest.buildCacheKey(userId, null, null, getCategoryType(), null, null, null, null)
                : CategoryRequest.buildCacheKey(userId, groupNumber, null, getCategoryType(), null, null, null, null);
        CategoryResp r = Utility.getContentFromCache(getActivity(), userId, cacheKey, CategoryResp.class);
        List<CategoryResp.Category> categories = null;
        long ts = 0;
        if (r != null) {
            categories = r.getCategorys();
            // The cached timestamp is used only when the cached list is non-empty; otherwise the
            // request goes out with ts 0.
            if (categories != null && !categories.isEmpty()
                    && r.getTs() != null) {
                ts = r.getTs();
            }
        }
        // Shows cached data before the network answers. It is called even with null so that the
        // category_name and defaultItem handling still run.
        onCategoriesLoaded(categories);

        initHandler();
        requestCategories(userId, ts, groupNumber);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (!isAdded()) {
            return;
        }

        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        // Request code 1 is used both for adding (onClick) and for renaming (onItemSelected), and
        // either one reloads the list on success.
        switch (requestCode) {
            case 1: {
                requestCategories(getCurrentUserId(), 0, groupNumber);
            }
            break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;
            case R.id.title_right_img_btn: {
                Intent result = new Intent();
                // The selected Category objects are returned as Gson JSON under "text", not as
                // their ids.
                if (selectedCategories != null && !selectedCategories.isEmpty()) {
                    result.putExtra("text", JsonUtils.getGson().toJson(selectedCategories));
                } else {
                    result.putExtra("text", "");//取消已选列表后,允许返回空
                }
                finishWithResult(result);
            }
            break;
            case R.id.item: {
                // Unlike the rename path in onItemSelected, no category id is passed; request code
                // 1 makes onActivityResult reload the list on success.
                Intent intent = NormalActivity.createEditCategoryIntent(
                        getActivity(), groupNumber, null, getCategoryType());
                EditSingleText.putEditOptions(intent, getString(getAddTitleRes()), null, getHint(), getEmptyToastRes(), getEmptyToast(),
                        1, true, EditSingleTextFragment.DEFAULT_INPUT);
                startActivityForResult(intent, 1);
            }
            break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            selectedIds = args.getStringArrayList("selected_ids_in");
            title = args.getString("title");
            // Defaults to single-select mode 1 when the argument is absent.
            selectMode = args.getInt("select_mode", 1);
            groupNumber = args.getString("group_number");
            categoryName = args.getString("category_name");
            leaveExtra = args.getBoolean("extra_leave", false);
            categoryType =  args.getString("category_type");

            selectDefault = args.getBoolean("select_default", false);
            homeworkDefault = args.getBoolean("pHomework", false);
            attendanceDefault = args.getBoolean("pAttendance", false);
            messageType = args.getString("message_type");
            if (args.containsKey("from_vc")) {
                fromVc = args.getBoolean("from_vc", false);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions inside header views are ignored; getItemAtPosition takes the raw position, so
        // no header offset is subtracted below.
        if (parent instanceof ListView && position - ((ListView) parent).getHeaderViewsCount() < 0) {
            return;
        }
        CategoryResp.Category category = (CategoryResp.Category) parent.getItemAtPosition(position);
        if (category == null) {
            return;
        }

        // Single mode returns at once. The id is sent as both a string and a Long when present,
        // and the name is sent even without an id; for example, the default entry returns "-1" and
        // -1L.
        if (1 == selectMode) {
            Intent result = new Intent();
            Long id2 = category.getId();
            String text = category.getName();
            if (id2 != null) {
                result.putExtra("category_id", String.valueOf(id2));
                result.putExtra("category_id_long", id2);
            }
            result.putExtra("category_name", text);
            finishWithResult(result);
        } else {
            // Multi mode skips items without an id, since the selection is tracked by id string.
            if (category.getId() == null) {
                return;
            }
            if (selectedIds == null) {
                selectedIds = new ArrayList<>();
            }
            if (selectedCategories == null) {
                selectedCategories = new ArrayList<>();
            }

            String categoryId = String.valueOf(category.getId());
            // Toggles the item: tapping id 7 adds "7" and its category, and tapping it again
            // removes both.
            if (!selectedIds.contains(categoryId)) {
                selectedIds.add(categoryId);
                selectedCategories.add(category);
            } else {
                selectedIds.remove(categoryId);
                selectedCategories.remove(category);
            }
            // The adapter gets the list again because it may have just been created above.
            adapter.setSelectedIds(selectedIds);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView && position - ((ListView) parent).getHeaderViewsCount() < 0) {
            // Returns true in every case so a long press never also counts as a click.
            return true;
        }
        currentCategory = (CategoryResp.Category) parent.getItemAtPosition(position);
        if (currentCategory == null) {
            return true;
        }

        // 只能操作本班级的分类
        if (StringUtils.isEmpty(currentCategory.getGroupId())
                || "0".equals(currentCategory.getGroupId())
        ) {
            showMessage(getTipText());
        } else {
            String groupId =  currentCategory.getGroupId();
            // Only a category whose group id equals this screen's group opens the menu; categories
            // with an empty or "0" group, or another group, only show the tip.
            if (StringUtils.isEqual(groupId, groupNumber)) {
                showOptionsMenu();
            } else {
                showMessage(getTipText());
            }
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (fromVc) {
            // Runs on every resume while fromVc is set, after shouldLockPortrait has left the
            // orientation unlocked.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            UiUtils.applyFullScreen(getActivity().getWindow());
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);

        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        // Builds the default entry before any list loads; onCategoriesLoaded appends it each time.
        if (selectDefault && !StringUtils.isEmpty(getDefaultItemName())) {
            defaultItem = new CategoryResp.Category();
            defaultItem.setId(-1L);
            defaultItem.setName(getDefaultItemName());
        }
        if (homeworkDefault && !StringUtils.isEmpty(getHomeworkDefaultName())) {
            defaultItem = new CategoryResp.Category();
            defaultItem.setId(-1L);
            defaultItem.setName(getHomeworkDefaultName());
        }

        // Mode 2 needs an explicit confirm button; other modes use single choice and return from
        // onItemClick.
        if (2 == selectMode) {
            if (!leaveExtra) {
                UIAction.setRightTitleImageButton(view, R.drawable.ic_ok, this);
            } else {
                UIAction.setRightTitleButton(view, R.string.leave_next, this);
            }
        } else {
            listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        }
        // This hook runs after the click listener and choice mode are set, and before any footer
        // is added.
        onListCreated(listView);

        // The add footer and long-press menu need all of these: sync enabled, no
        // attendanceDefault, a group number, membership in that group, a category type other than
        // "1", a messageType other than "1235" or "1330", and member type "1" or user type "2".
        if (isSyncEnabled()) {
            if (attendanceDefault || StringUtils.isEmpty(groupNumber)) {
                return;
            }
            Context context = getActivity();
            // Looks up the current user's own member record for this group.
            ContentQueries.Member member = ContentQueries.Member.queryLatest(context, groupNumber,
                    getCurrentUserId(), getCurrentUserId());
            // 不是群组成员
            if (member == null) {
                return;
            }

            if (!"1".equals(getCategoryType())) {
                boolean b = "1235".equals(messageType) || "1330".equals(messageType);
                if (!b) {
                    if ("1".equals(member.getType())
                            || "2".equals(member.getUserType())
                          ) {
                        addCreateFooter();
                        listView.setOnItemLongClickListener(this);
                    }
                }

            }
        }
    }

    protected boolean isLocalOnly() {
        // When true, setupListLoadingView skips the list's empty view.
        return false;
    }

    protected boolean isDeletable() {
        // When true, rows show their delete button and the options menu has no delete entry; when
        // false, the reverse.
        return false;
    }

    protected boolean isSyncEnabled() {
        // Returning false skips all footer and long-press setup in onViewCreated.
        return true;
    }

    /**
     * Called from onViewCreated with the list view.
     */
    protected void onListCreated(ListView listView) {
    }

    protected int getEmptyToastRes() {
        return R.string.edit_category_course_empty_toast;
    }

    /**
     * Receives each loaded list before the default entry is appended.
     */
    protected void onCategoryListReady(List<CategoryResp.Category> categories) {
    }

    protected boolean isRefreshable() {
        return false;
    }

    /**
     * 显示操作菜单。
     */
    public void showOptionsMenu() {
        // Does nothing while the dialog is open, so it is never shown twice.
        if (optionsDialog != null && optionsDialog.isShowing()) {
            return;
        }
        if (optionsDialog == null) {
            optionsDialog = new OptionsDialog(getActivity());
            optionsDialog.setOnItemSelectedListener(this);
            // Item 0 opens the rename editor and item 1 deletes; both act on currentCategory in
            // onItemSelected.
            optionsDialog.addItem(0, getTitleText());
            if (!isDeletable()) {
                optionsDialog.addItem(1, getDeleteText());
            }
        }

        optionsDialog.show();
    }

    protected void setupListLoadingView(Context context) {
        if (!isLocalOnly()) {
            UIAction.setListEmptyView(listView, context, null);
        }
    }

    /**
     * Picks one of four server queries. For messageType "1002" or "1208", the group is replaced by
     * a local group sharing this group's pId. Types "90", "91", "93" and "89" query the new list
     * for the passed group, "92" and "106" call queryPositionCategory, and all others query by
     * user when there is no group, or by group otherwise.
     */
    protected void requestCategories(String userId, long ts, String groupNumber) {
        initHandler();
        if (!StringUtils.isEmpty(messageType) && ("1002".equals(messageType) || "1208".equals(messageType))) {
            // The pId lookup uses the field groupNumber, while the fallback further down uses the
            // parameter.
            ContentQueries.GroupInfo2 groupInfo = ContentQueries.GroupInfo2.findGroupByNumber(getActivity(),
                    ContentUris2.GroupUris.CONTENT_URI, this.groupNumber, getCurrentUserId());
            String pId = groupInfo == null ? null : groupInfo.getPId();
            String groupNumber2 = null;
            if (!StringUtils.isEmpty(pId)) {
                ArrayList<ContentQueries.GroupInfo2> mListGroups = ContentQueries.GroupInfo2.listGroups(getActivity(),
                        ContentUris2.GroupUris.CONTENT_URI, getCurrentUserId());
                if (mListGroups != null && !mListGroups.isEmpty()) {
                    for (ContentQueries.GroupInfo2 groupInfo2 : mListGroups) {
                        String pId2 = groupInfo2.getPId();
                        // There is no break, so the last matching group wins; for example, local
                        // groups A then B both with pId "p1" send B.
                        if (!StringUtils.isEmpty(pId2) && StringUtils.isSame(pId2, pId)) {
                            groupNumber2 = groupInfo2.getNumber();
                        }
                    }
                }
            }
            if (StringUtils.isEmpty(groupNumber2)) {
                groupNumber2 = groupNumber;
            }
            getCategoryRequest().queryCategoryNewList(userId, ts, true, getCategoryType(), groupNumber2, new WeakRefResponseListener(this));
        } else {
            if ("90".equals(getCategoryType()) || "91".equals(getCategoryType()) || "93".equals(getCategoryType()) || "89".equals(getCategoryType())) {
                getCategoryRequest().queryCategoryNewList(userId, ts, true, getCategoryType(), groupNumber, new WeakRefResponseListener(this));
            } else if ("92".equals(getCategoryType()) || "106".equals(getCategoryType())) {
                getCategoryRequest().queryPositionCategory(userId, getCategoryType(), groupNumber, new WeakRefResponseListener(this));
            } else {
                if (StringUtils.isEmpty(groupNumber)) {
                    getCategoryRequest().queryUserCategoryList(userId, ts, getCategoryType(), new WeakRefResponseListener(this));
                } else {
                    getCategoryRequest().queryCategoryListByGroup(userId, ts, getCategoryType(), groupNumber, true, new WeakRefResponseListener(this));
                }
            }
        }
    }

    /**
     * Empty hook for the row's value text, called only for mode 1 rows, whose layout has a value
     * view.
     */
    public void onBindItemText(TextView valueView, CategoryResp.Category category) {

    }

    /**
     * 分类列表适配器
     */
    public class CategoryAdapter extends ContextListAdapter<CategoryResp.Category>
            implements View.OnClickListener {

        /**
         * Replaced through setSelectedIds whenever the fragment rebuilds or toggles its selection;
         * read in createView to set the checkboxes.
         */
        private ArrayList<String> selectedIds;
        private boolean checkable;
        private int selectMode;

        public CategoryAdapter(Context context, ArrayList<String> selectedIds, int selectMode) {
            super(context);
            this.selectedIds = selectedIds;
            this.selectMode = selectMode;
        }

        public void setSelectedIds(ArrayList<String> selectedIds) {
            this.selectedIds = selectedIds;
        }

        /**
         * Mode 1 with the footer uses the plain divider on every row. Mode 2 with the footer uses
         * the check divider everywhere.
         */
        @Override
        protected int getDividerRes(int position) {
            if (selectMode == 1) {
                if (checkable) {
                    return R.drawable.bg_pref_item_divider;
                } else {
                    return super.getDividerRes(position);
                }
            } else {
                if (checkable) {
                    return R.drawable.bg_check_list_item_divider;
                } else {
                    // Without the footer the last row gets no divider; for example, with 3 items,
                    // position 2 gets bg_pref_item_divider_none.
                    return getCount() == position + 1 ? R.drawable.bg_pref_item_divider_none : R.drawable.bg_check_list_item_divider;
                }
            }
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (R.id.delete == id) {
                // The row position is stored as the tag in createView; the size check covers a
                // list that shrank after binding.
                int position = (Integer) v.getTag();
                List<CategoryResp.Category> items = getItems();
                if (Utility.isNotEmpty((Collection<?>) items) && items.size() > position) {
                    CategoryResp.Category category = items.get(position);
                    // Deletes without going through the options menu; handleResponse reloads the
                    // list on success.
                    deleteCategory(category);
                }
            }
        }

        public void setCheckable(boolean checkable) {
            this.checkable = checkable;
        }

        @Override
        public View createView(int position, View convertView, ViewGroup parent) {
            GridItemViews.AppSwitchViewHolder holder;
            // Mode 1 rows use pref_item_del, with a delete button and value text; other modes use
            // select_list_item, whose row view forwards its checked state to the checkbox.
            if (convertView == null) {
                holder = new GridItemViews.AppSwitchViewHolder();
                if (selectMode == 1) {
                    convertView = getInflater().inflate(R.layout.pref_item_del, parent, false);
                    holder.itemView = convertView.findViewById(R.id.item);
                    holder.keyView = (TextView) convertView.findViewById(R.id.key);
                    holder.deleteView = convertView.findViewById(R.id.delete);
                    holder.valueView = (TextView) convertView.findViewById(R.id.value);
                    if (holder.deleteView != null) {
                        holder.deleteView.setOnClickListener(this);
                    }
                } else {
                    convertView = getInflater().inflate(R.layout.select_list_item, parent, false);
                    holder.itemView = convertView.findViewById(R.id.group);
                    holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
                    holder.keyView = (TextView) convertView.findViewById(R.id.text);
                    ((CheckableHelper.CheckableItemView) holder.itemView).setCheckableChild(holder.checkBox);
                }
                convertView.setTag(holder);
            } else {
                holder = (GridItemViews.AppSwitchViewHolder) convertView.getTag();
            }
            // Visibility and tag are reset on every bind because recycled views keep them from an
            // earlier position.
            if (holder.deleteView != null) {
                holder.deleteView.setVisibility(isDeletable() ? View.VISIBLE : View.GONE);
                holder.deleteView.setTag(position);
            }
            CategoryResp.Category category = getItem(position);

            TextView valueView = holder.valueView;
            if (valueView != null) {
                onBindItemText(valueView, category);
            }

            // Status "2" rows store a default extension on the category itself when it is empty,
            // and show the name through R.string.fmt.
            if ("2".equals(category.getStatus())) {
                if (StringUtils.isEmpty(category.getExtension())) {
                    category.setExtension(getContext().getString(R.string.default_temperature));
                }

                holder.keyView.setText(SelectCourseFragment.this.getString(R.string.fmt, category.getName()));
            } else if ("5".equals(category.getStatus())) {
                if (!StringUtils.isEmpty(category.getExtension())) {
                    holder.keyView.setText(SelectCourseFragment.this.getString(R.string.attendance_symptom_fmt, category.getName(), category.getExtension()));
                } else {
                    holder.keyView.setText(StringUtils.nullToEmpty(category.getName()));
                }
            } else {
                // For category type "53" with messageType "1079", rows show the description
                // instead of the name.
                if ("53".equals(getCategoryType()) && "1079".equals(messageType)) {
                    holder.keyView.setText(StringUtils.nullToEmpty(category.getDescription()));
                } else {
                    holder.keyView.setText(StringUtils.nullToEmpty(category.getName()));
                }
            }
            // Only non-single modes have a checkbox. It is checked when the id as a string is in
            // selectedIds, so the default entry is checked only if "-1" was selected.
            if (selectMode != 1) {
                Long categoryId = category.getId();
                holder.checkBox.setChecked((categoryId != null && selectedIds != null && selectedIds.contains(String.valueOf(categoryId))));
                holder.checkBox.setVisibility(View.VISIBLE);
            }

            UIAction.setBackgroundResourceKeepPadding(holder.itemView, getDividerRes(position));
            return convertView;
        }
    }

    public void deleteCategory(CategoryResp.Category category){
        // Sends an edit that carries only the id and status "d"; the 1284 branch of handleResponse
        // reloads the list on success.
        currentCategory = category;
        initHandler();
        CategoryResp.Category category1 = new CategoryResp.Category();
        category1.setId(currentCategory.getId());
        category1.setStatus("d");
        getCategoryRequest().editCategory(getCurrentUserId(), getCategoryType(), groupNumber, category1, new WeakRefResponseListener(this));
    }
    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
        // Only the dialog created by showOptionsMenu is handled.
        if (dialog == optionsDialog) {
            switch (item.getId()) {
                case 1: {
                    // Sends the same id-plus-status "d" edit as deleteCategory.
                    initHandler();
                    CategoryResp.Category category = new CategoryResp.Category();
                    category.setId(currentCategory.getId());
                    category.setStatus("d");
                    getCategoryRequest().editCategory(getCurrentUserId(), getCategoryType(), groupNumber, category, new WeakRefResponseListener(this));
                    break;
                }
                case 0: {
                    if (currentCategory == null) {
                        return;
                    }
                    // Passes the current id, name and sort to the editor; request code 1 reloads
                    // the list on success.
                    Intent intent = NormalActivity.createEditCategoryIntent(
                            getActivity(), groupNumber, String.valueOf(currentCategory.getId()), getCategoryType());
                    EditSingleText.putEditOptions(intent, getSelectTitle(), currentCategory.getName(), getHint(),
                            getEmptyToastRes(), getEmptyToast(), 1, true, EditSingleTextFragment.DEFAULT_INPUT);
                    EditSingleText.putSort(intent, currentCategory.getSort());
                    startActivityForResult(intent, 1);
                    break;
                }
            }
        }
    }
}
