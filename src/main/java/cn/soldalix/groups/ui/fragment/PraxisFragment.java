/*
 * Shows the chapters of a course version and, when one is tapped, opens that chapter's praxis list
 * for a result. The version comes from the arguments, and onViewCreated loads it at once when it
 * is set. refreshChapters can be called later with another version to reload the list. A reply
 * fills the chapters list and the adapter's names in the same order, so a tap maps back to its
 * chapter. The praxis list is started from the host activity, so the activity, not this fragment,
 * receives REQUEST_SELECT_PRAXIS.
 */
package cn.soldalix.groups.ui.fragment;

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
import cn.soldalix.groups.ui.SelectPraxisList;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

/**
 * The praxis tab of ChapterChooseMainTab: the chapters of the chosen course version. Tapping a
 * chapter opens its praxis list (SelectPraxisList) for result 40961, which the tab activity
 * hands back to its caller.
 */
@FragmentName("PraxisFragment")
public class PraxisFragment extends BaseFragment2 implements AdapterView.OnItemClickListener {

    /**
     * Package-visible so other classes in the package can match this result code. Because the
     * praxis list is started through the activity, the code reaches the activity unchanged.
     */
    static final int REQUEST_SELECT_PRAXIS = 40961;
    /**
     * The request id handleResponse matches to pick out the chapter reply.
     */
    private static final int REQUEST_CHAPTERS = 2828;

    private String groupNumber;
    private String schoolId;
    private String versionId;
    private ArrayList<String> selectedIds;
    private final List<CategoryResp.Category> chapters = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            groupNumber = args.getString("group_number");
            // The "group_id" argument is kept as the school id and sent as the school in the
            // catalog request.
            schoolId = args.getString("group_id");
            versionId = args.getString("version_id");
            // The ids already chosen, possibly null, are passed unchanged to every praxis list
            // opened from here.
            selectedIds = args.getStringArrayList("selected_ids_in");
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.praxis_chapter_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView listView = (ListView) view.findViewById(android.R.id.list);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setEmptyView(view.findViewById(android.R.id.empty));
        listView.setOnItemClickListener(this);
        // Without a version nothing is requested until refreshChapters supplies one.
        if (!StringUtils.isEmpty(versionId)) {
            refreshChapters(versionId, null);
        }
    }

    /** Loads the chapters of the course version; the subject narrows nothing on the server. */
    public void refreshChapters(String versionId, String subjectId) {
        // The version is stored before the checks, so a call made while the fragment is not yet
        // added is remembered, and onViewCreated loads it later.
        this.versionId = versionId;
        if (!isAdded() || StringUtils.isEmpty(versionId)) {
            return;
        }
        new CourseManager(getAppContext()).requestCourseGroupCatalog(null, getCurrentUserId(), versionId,
                schoolId, false, true, false, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        if (response.getRequestInfo().getRequestId() != REQUEST_CHAPTERS) {
            super.handleResponse(response);
            return;
        }
        CategoryResp resp = (CategoryResp) response.getData();
        if (resp == null || resp.getCode() != 1) {
            super.handleResponse(response);
            return;
        }
        // Both lists are replaced together, so indices stay aligned and a reload does not append
        // duplicates.
        chapters.clear();
        adapter.clear();
        if (resp.getCategorys() != null) {
            for (CategoryResp.Category c : resp.getCategorys()) {
                chapters.add(c);
                adapter.add(c.getName());
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CategoryResp.Category c = chapters.get(position);
        // The chapter id is sent as a string; the chapter name and the already chosen ids travel
        // with it.
        getActivity().startActivityForResult(SelectPraxisList.createIntent(getActivity(),
                String.valueOf(c.getId()), c.getName(), groupNumber, selectedIds), REQUEST_SELECT_PRAXIS);
    }
}
