package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CourseManager;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.ChapterChooseMainTab;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

/**
 * The chapter tab of ChapterChooseMainTab: the chapters (categories) of the chosen course version
 * (CourseManager.requestCourseGroupCatalog, request 2828). A tapped chapter goes back to the
 * caller ("chapter_id", "chapter_name") through the tab activity, which adds the chosen version.
 * ResourceChapterTabFragment loads other category lists into the same list.
 */
@FragmentName("ChapterTabFragment")
public class ChapterTabFragment extends BaseFragment2 implements AdapterView.OnItemClickListener {

    protected String groupNumber;
    protected String groupId;
    protected String groupName;
    protected String messageType;
    protected String versionId;
    protected String subjectId;
    /** The chapter already chosen ("chapter_id"); some lists load only under it. */
    protected String selectedId;
    /** The kind of resource listed ("course_type"): "6" resources, "3" praxis, "7" micro-courses. */
    protected String courseType;
    /** The signed-in user. */
    protected String userId;

    private ListView listView;
    private ArrayAdapter<CategoryResp.Category> adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            groupNumber = args.getString("group_number");
            groupId = args.getString("group_id");
            groupName = args.getString("group_name");
            messageType = args.getString("message_type");
            versionId = args.getString("version_id");
            subjectId = args.getString("subject_id");
            selectedId = args.getString("chapter_id");
            courseType = args.getString("course_type");
        }
        userId = getCurrentUserId();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.praxis_chapter_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(android.R.id.list);
        adapter = new ArrayAdapter<CategoryResp.Category>(getActivity(), android.R.layout.simple_list_item_1,
                new ArrayList<CategoryResp.Category>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                CategoryResp.Category c = getItem(position);
                ((android.widget.TextView) v).setText(c == null ? "" : StringUtils.nullToEmpty(c.getName()));
                return v;
            }
        };
        listView.setAdapter(adapter);
        listView.setEmptyView(view.findViewById(android.R.id.empty));
        listView.setOnItemClickListener(this);
        loadData(null, versionId);
    }

    /**
     * An intent that carries a new choice for this page; by default its version and subject are
     * taken.
     */
    protected void handleIntent(Intent intent) {
        handleIntentResult(intent);
    }

    /** Takes the version and subject an intent carries and loads their chapters again. */
    protected void handleIntentResult(Intent intent) {
        if (intent == null) {
            return;
        }
        refreshChapters(intent.getStringExtra("version_id"), intent.getStringExtra("subject_id"));
    }

    /** A new version or subject was chosen: the chapters load again. */
    public void refreshChapters(String versionId, String subjectId) {
        this.versionId = versionId;
        this.subjectId = subjectId;
        if (isAdded() && listView != null) {
            loadData(null, versionId);
        }
    }

    /** Loads the chapters under parentId of the course version id; nothing without a version. */
    protected void loadData(String parentId, String id) {
        if (StringUtils.isEmpty(id)) {
            showCategories((List<CategoryResp.Category>) null);
            return;
        }
        prepareRequest();
        new CourseManager(getAppContext()).requestCourseGroupCatalog(null, getUserId(), id, groupId,
                false, true, false, new WeakRefResponseListener(this));
    }

    /** Before a request: its reply comes back to this tab. */
    public void prepareRequest() {
        initHandler();
    }

    /** Shows the categories; null empties the list. */
    protected void showCategories(List<CategoryResp.Category> categories) {
        if (adapter == null) {
            return;
        }
        adapter.clear();
        if (categories != null) {
            adapter.addAll(categories);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        if (!(response.getData() instanceof CategoryResp)) {
            super.handleResponse(response);
            return;
        }
        CategoryResp resp = (CategoryResp) response.getData();
        if (resp.getCode() != 1) {
            super.handleResponse(response);
            return;
        }
        showCategories(resp.getCategorys() != null ? resp.getCategorys() : resp.getCategories());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (!(item instanceof CategoryResp.Category)) {
            return;
        }
        CategoryResp.Category category = (CategoryResp.Category) item;
        if (category.getId() == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("chapter_id", String.valueOf(category.getId()));
        intent.putExtra("chapter_name", category.getName());
        if (getActivity() instanceof ChapterChooseMainTab) {
            ((ChapterChooseMainTab) getActivity()).finishWithResult(intent);
        } else {
            finishWithResult(intent);
        }
    }
}
