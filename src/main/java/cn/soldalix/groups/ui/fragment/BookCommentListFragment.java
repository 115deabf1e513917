/*
 * Lists comments on one book, filtered by two category pickers shown in a list header, and pages
 * them from the server through the message manager. The category lists come first from a local
 * cache and then from a category query, and handleCategories splits them into grade and category
 * lists, each headed by an "all" entry with id -1. Choosing a picker item updates gradeId,
 * categoryId, the sort flag or groupNumberFilter, then calls refreshData, which sends a fresh
 * query. loadMoreMessages sends a paged query using the sinceId and lastMessageId cursors taken
 * from the last comment response.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.logic.CategoryRequest;
import cn.soldalix.groups.logic.LoaderListeners;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.loader.MessageListLoader;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

@FragmentName("BookCommentListFragment")
public class BookCommentListFragment extends SearchMessageFragment {
    private String bookId;
    private String bookName;
    /**
     * Set only when a category entry with value "2" is chosen. It then holds the inherited
     * groupNumber and is passed to both queries; otherwise it is null.
     */
    private String groupNumberFilter;
    private TextView gradeTypeValue;
    private TextView categoryTypeValue;

    // 年级类型列表
    private List<CategoryResp.Category> gradeList;
    // 课本类型列表
    private List<CategoryResp.Category> categoryList;

    private OptionsDialog gradePicker;
    private OptionsDialog categoryPicker;

    /**
     * Created in onCreateLoader, so it is null before the loader exists, and each use checks for
     * null.
     */
    private MessageListLoader.ConversationMessageLoader messageLoader;
    private MessageManager dataService;
    /**
     * Paging cursors taken from the latest comment response. refreshData sends null for both,
     * while loadMoreMessages sends these values.
     */
    private Long sinceId;
    private Integer lastMessageId;

    /**
     * "All" entries with id -1, built in onActivityCreated. They must exist before
     * handleCategories runs, or a null is put at the head of each list.
     */
    private CategoryResp.Category allGrade;
    private CategoryResp.Category allCategory;

    /**
     * -1 means no filter and is sent as an empty string. Both are set to -1 in onActivityCreated.
     */
    private long gradeId;
    private long categoryId;

    /**
     * Fetches the shared MessageManager for the application context on first use.
     */
    private MessageManager getDataService() {
        if(dataService == null) {
            dataService = MessageManager.getInstance(getAppContext());
        }
        return dataService;
    }
    @Override
    protected void onParamsReady(String userId, String schoolId, String classId, String groupId, String userName, String classType, String schoolName) {

    }

    public void onStateChanged(Object source, Object value, boolean isOn) {

    }

    /**
     * 显示年级选择框
     */
    private void showGradePicker() {
        // No list yet means neither the cache nor the server has supplied categories, so nothing
        // is shown.
        if (gradeList == null || gradeList.isEmpty()) {
            return;
        }

        if (gradePicker != null && gradePicker.isShowing()) {
            return;
        }

        if (gradePicker == null) {
            gradePicker = new OptionsDialog(getActivity());
            gradePicker.setOnItemSelectedListener(this);
        }

        // Items are rebuilt each time the picker opens, so they follow the current list and
        // selection.
        gradePicker.recycleItems();

        // The current choice is left out and indices stay contiguous. With gradeList [all(-1),
        // A(5), B(7)] and gradeId 5, the items are 0 all and 1 B. Since gradeId starts at -1, the
        // "all" entry stays hidden until another grade is chosen.
        int index = 0;
        for (CategoryResp.Category c : gradeList) {
            if (c.getId() == gradeId) {
                continue;
            }

            gradePicker.addItem(index, c.getName(), c);
            index ++;
        }

        gradePicker.show();
    }

    /**
     * 显示课本类型选择框
     */
    private void showCategoryPicker() {
        if (categoryList == null || categoryList.isEmpty()) {
            return;
        }

        if (categoryPicker != null && categoryPicker.isShowing()) {
            return;
        }

        if (categoryPicker == null) {
            categoryPicker = new OptionsDialog(getActivity());
            categoryPicker.setOnItemSelectedListener(this);
        }

        categoryPicker.recycleItems();

        // Same exclusion as the grade picker, keyed on categoryId.
        int index = 0;
        for (CategoryResp.Category c : categoryList) {
            if (c.getId() == categoryId) {
                continue;
            }

            categoryPicker.addItem(index, c.getName(), c);
            index ++;
        }

        categoryPicker.show();
    }

    /**
     * 处理分类数据
     */
    private void handleCategories(CategoryResp resp) {
        // Both lists are replaced, not merged. Entries of type "57" go to gradeList and "58" to
        // categoryList; others are dropped. The "all" entry then goes first, so even an empty
        // response leaves one item in each list.
        List<CategoryResp.Category> categories = resp.getCategorys();

        gradeList = new ArrayList<>();
        categoryList = new ArrayList<>();

        if (categories != null && !categories.isEmpty()) {
            String cType;
            for (CategoryResp.Category cg : categories) {
                cType = cg.getType();
                if ("57".equals(cType)) {
                    gradeList.add(cg);
                } else if ("58".equals(cType)) {
                    categoryList.add(cg);
                }
            }
            gradeList.add(0, allGrade);
            categoryList.add(0, allCategory);
        } else {
            gradeList.add(allGrade);
            categoryList.add(allCategory);
        }
    }

    /**
     * 弹框返回事件处理
     * @param dialog The parent dialog.
     * @param item   The selected item.
     */
    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
        if (dialog == gradePicker) {
            CategoryResp.Category cate = (CategoryResp.Category) item.getTag();
            if (cate == null) {
                return;
            }

            // The chosen entry's value sets the loader sort: "2" turns setSortByLc on, anything
            // else turns it off. This is skipped if the loader does not exist yet.
            gradeId = cate.getId();
            gradeTypeValue.setText(cate.getName());

            if (messageLoader != null) {
                if ("2".equals(cate.getValue())) {
                    messageLoader.setSortByLc(true);
                } else {
                    messageLoader.setSortByLc(false);
                }
            }

            refreshData();
        } else if (dialog == categoryPicker) {
            CategoryResp.Category cate = (CategoryResp.Category) item.getTag();
            if (cate == null) {
                return;
            }

            categoryId = cate.getId();
            categoryTypeValue.setText(cate.getName());

            // A category entry with value "2" limits the queries to this group's number.
            if ("2".equals(cate.getValue())) {
                this.groupNumberFilter = groupNumber;
            } else {
                this.groupNumberFilter = null;
            }

            refreshData();
        } else {
            super.onItemSelected(dialog, item);
        }
    }

    @Override
    protected void onRequestResult(Response response) {
        // Responses that arrive after the fragment is detached are ignored.
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 1024:
                // The superclass handles the comment list first. Afterwards the loader's since
                // time is cleared and it is told its content changed, so it reloads.
                super.onRequestResult(response);

                if (messageLoader != null) {
                    messageLoader.setSinceTime(null, -1);
                    messageLoader.onContentChanged();
                }

                Object json = response.getData();
                MessageListResp resp = (MessageListResp) json;
                // A failed or empty response marks the list as ended and leaves both cursors as
                // they were.
                if (resp == null || resp.getCode() != 1) {
                    pullListView.setNoMore(getString(cn.soldalix.groups.R.string.load_to_end));
                    return;
                }

                sinceId = (resp.getTs() == null) ? null : resp.getTs();

                List<Message> list = resp.getMessages();
                if(list == null || list.isEmpty()) {
                    pullListView.setNoMore(getString(cn.soldalix.groups.R.string.load_to_end));
                    return;
                }

                // The cursor for the next page comes from the last message of this page.
                Message msg = list.get(list.size() - 1);
                lastMessageId = msg.getPraiseCount() == null ? null : msg.getPraiseCount();
                break;
            case 1280:
                CategoryResp categoryResp = (CategoryResp) response.getData();
                // Failed or empty category responses keep whatever lists the cache provided.
                if (categoryResp == null || categoryResp.getCode() != 1) {
                    return;
                }

                List<CategoryResp.Category> categories = categoryResp.getCategorys();
                if (categories == null || categories.isEmpty()) {
                    return;
                }

                handleCategories(categoryResp);
                break;
            default:
                super.onRequestResult(response);
                break;
        }
    }

    @Override
    protected void addListHeader() {

        ListView listView = getListView();
        // The header holds a view, a value label and an arrow for each picker. All six route to
        // onClick, and both labels start with the "all" text.
        View view = LayoutInflater.from(getActivity()).inflate(cn.soldalix.groups.R.layout.category_select_header, listView, false);

        View gradeTyeV = view.findViewById(cn.soldalix.groups.R.id.grade_type_view);
        gradeTyeV.setOnClickListener(this);
        gradeTypeValue = (TextView)view.findViewById(cn.soldalix.groups.R.id.grade_type_value);
        gradeTypeValue.setOnClickListener(this);
        gradeTypeValue.setText(cn.soldalix.groups.R.string.all);

        View gradeTypeArrow = view.findViewById(cn.soldalix.groups.R.id.grade_type_arrow);
        gradeTypeArrow.setOnClickListener(this);



        View categoryTypeV = view.findViewById(cn.soldalix.groups.R.id.category_type_view);
        categoryTypeV.setOnClickListener(this);

        View categoryTypeArrow = view.findViewById(cn.soldalix.groups.R.id.category_type_arrow);
        categoryTypeArrow.setOnClickListener(this);
        categoryTypeValue = (TextView)view.findViewById(cn.soldalix.groups.R.id.category_type_value);
        categoryTypeValue.setOnClickListener(this);
        categoryTypeValue.setText(cn.soldalix.groups.R.string.all);

        // Added as a non-selectable header, with the list view as its data object.
        listView.addHeaderView(view, listView, false);
    }

    @Override
    protected void setupNotchOffset() {

    }

    @Override
    protected void loadMoreMessages() {
        // Uses the same filter strings as refreshData, plus the "up" direction and the two cursors
        // from the last response.
        long gradeTypeId = gradeId;
        String gt = gradeTypeId == -1 ? "" : String.valueOf(gradeTypeId);
        long cateId = categoryId;
        String ct = cateId == -1 ? "" : String.valueOf(cateId);
        getDataService().queryBookComments(getCurrentUserId(), ++requestSeq, getGroupNumber(), getNotifyUri(), bookId, gt, ct, "up", null, groupNumberFilter, sinceId, lastMessageId, new WeakRefResponseListener(this));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The sentinels are built here, before handleCategories can run from the cache below or
        // from the category response.
        allGrade = new CategoryResp.Category();
        allGrade.setId(-1L);
        allGrade.setName(getString(cn.soldalix.groups.R.string.all));

        allCategory = new CategoryResp.Category();
        allCategory.setId(-1L);
        allCategory.setName(getString(cn.soldalix.groups.R.string.all));

        String userId = getCurrentUserId();
        gradeId = -1;
        categoryId = -1;

        // 先读取缓存
        String key = CategoryRequest.buildCacheKey(userId, null, null, "57_58", null, null, null, null);
        // The cache key covers both category types "57_58". A cached successful response fills the
        // pickers at once, and its ts, or 0 when there is none, is sent with the category query.
        CategoryResp resp = Utility.getContentFromCache(getActivity(), userId, key, CategoryResp.class);
        long ts = 0;
        if (resp != null && resp.getCode() == 1) {
            ts = resp.getTs() == null ? 0 : resp.getTs();
            handleCategories(resp);
        }

        initHandler();
        if (messageAdapter != null) {
            messageAdapter.setCompactMode(true);
        }

        // This local dataService is a CategoryRequest and shadows the MessageManager field.
        CategoryRequest dataService = new CategoryRequest(getActivity().getApplicationContext());
        dataService.queryCategoryVersions(userId, ts,
                "57_58",
                new WeakRefResponseListener(this));
        refreshData();
    }

    @Override
    public void onClick(View v) {
        // Any part of a picker's header row opens that picker. The title's right button, wired in
        // onViewCreated, opens the book comment screen with this book and group.
        switch (v.getId()) {
            case cn.soldalix.groups.R.id.grade_type_view:
            case cn.soldalix.groups.R.id.grade_type_value:
            case cn.soldalix.groups.R.id.grade_type_arrow:
                showGradePicker();
                break;
            case cn.soldalix.groups.R.id.category_type_view:
            case cn.soldalix.groups.R.id.category_type_value:
            case cn.soldalix.groups.R.id.category_type_arrow:
                showCategoryPicker();
                break;
            case cn.soldalix.groups.R.id.title_right_img_btn:
                startActivity(NormalActivity.newBookCommentIntent(getActivity(),bookId,bookName,groupId,groupNumber,groupName,groupType));
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments must not be null. groupId, groupNumber, groupName and groupType are
        // inherited fields filled here for the loader and the queries.
        Bundle bundle = getArguments();
        bookId = bundle.getString("book_id");
        bookName= bundle.getString("book_name");
        groupId = bundle.getString("group_id");
        groupNumber = bundle.getString("group_number");
        groupName = bundle.getString("group_name");
        groupType = bundle.getString("group_type");
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Kept in messageLoader so later selections and responses can change it. The casts need
        // this fragment, through its superclass, to implement those listener interfaces, or they
        // throw ClassCastException.
        messageLoader = new MessageListLoader.ConversationMessageLoader(getActivity(),
                groupId, groupNumber, getCurrentUserId(),
                false, true, false,false, getNotifyUri());
        messageLoader.setSyncCallback(getSyncCallback());
        messageLoader.setLoadCallback((LoaderListeners.ItemListener) this);
        messageLoader.setGroupCallback((LoaderListeners.OnLoadErrorListener) this);
        messageLoader.setTopicCallback((LoaderListeners.OnLoadCompleteListener) this);
        messageLoader.setFilterIds(getFilterIds());
        return messageLoader;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The pickers are dropped with the view and rebuilt the next time they open.
        if (gradePicker != null) {
            gradePicker.clearItems();
            gradePicker = null;
        }

        if (categoryPicker != null) {
            categoryPicker.clearItems();
            categoryPicker = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the fragment re-queries with the current filters.
        refreshData();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitleText(this, cn.soldalix.groups.R.string.book_comment_title);
        UIAction.setRightTitleImageButton(view, cn.soldalix.groups.R.drawable.ic_add, this);
    }

    @Override
    protected void refreshData() {
        // -1 becomes an empty string, so gradeId 12 and categoryId -1 give gt "12" and ct "". No
        // direction and no cursors are sent, so the first page is fetched.
        long gradeTypeId = gradeId;
        String gt = gradeTypeId == -1 ? "" : String.valueOf(gradeTypeId);
        long cateId = categoryId;
        String ct = cateId == -1 ? "" : String.valueOf(cateId);
        getDataService().queryBookComments(getCurrentUserId(), ++requestSeq, getGroupNumber(), getNotifyUri(), bookId, gt, ct, null, null, groupNumberFilter,null, null,  new WeakRefResponseListener(this));
        // Rows under the notify URI are deleted right after the query is sent.
        getActivity().getContentResolver().delete(getNotifyUri(),null,null);
    }
}
