/*
 * Lists the classes of one school so the user can ask to join one. onCreate reads the school id,
 * open type and from-create flag from the arguments. onActivityCreated sets the title, attaches an
 * empty adapter and sends the school group query. handleResponse flattens the reply's three levels
 * into two lists kept in step: the class objects and the row labels. onItemClick maps a tapped row
 * back to its class and opens the join page.
 */
package cn.soldalix.oem;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupTreeResp;
import cn.soldalix.groups.logic.transport.data.SelectableGroup;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.fragment.BaseListFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.NormalActivityUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.List;

/**
 * The classes of one school (its group tree: campus, grade, class), one row each as
 * "grade class". Tapping a class opens the request to join it, with the school's open type.
 */
@FragmentName("SelectTreeGroupSchoolIdFragment")
public class SelectTreeGroupSchoolIdFragment extends BaseListFragment {

    /**
     * Null or empty means no query is sent, so the page keeps its title and an empty list.
     */
    private String schoolId;
    /**
     * Not read by this page; it is handed unchanged to the join page.
     */
    private String openType;
    private boolean fromCreate;
    /**
     * Kept in step with the adapter's rows: class i is row i. Both are cleared and filled together
     * in handleResponse.
     */
    private final List<SelectableGroup> classes = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    /**
     * The extra keys are the ones onCreate and onActivityCreated read back from getArguments().
     */
    public static Intent createIntent(Context context, String schoolId, String schoolName, String openType,
                                      boolean fromCreate) {
        return NormalActivityUtil.createFragmentIntent(context, SelectTreeGroupSchoolIdFragment.class)
                .putExtra("school_id", schoolId)
                .putExtra("school_name", schoolName)
                .putExtra("openType", openType)
                .putExtra("from_create", fromCreate);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            schoolId = args.getString("school_id");
            openType = args.getString("openType");
            // A missing flag counts as false.
            fromCreate = args.getBoolean("from_create", false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The school name is read only here for the title; a null name gives an empty title.
        String schoolName = getArguments() == null ? null : getArguments().getString("school_name");
        UIAction.setTitleText(this, StringUtils.nullToEmpty(schoolName));
        // The adapter exists before the query is sent, so the reply always has an adapter to fill.
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        if (StringUtils.isEmpty(schoolId)) {
            return;
        }
        initHandler();
        MessageManager.getInstance(getAppContext()).querySchoolGroup(schoolId, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        // Replies to any other request go to the base class unchanged.
        if (response.getRequestInfo().getRequestId() != MessageManager.REQUEST_SCHOOL_GROUP) {
            super.handleResponse(response);
            return;
        }
        GroupTreeResp resp = (GroupTreeResp) response.getData();
        // A missing body or any code other than 1 shows the reply's message and leaves the current
        // rows as they were.
        if (resp == null || resp.getCode() != 1) {
            UIAction.showResponseMessage(this, getActivity(), response, 0);
            return;
        }
        // Both lists are cleared together, so a second reply replaces the rows instead of adding
        // to them.
        classes.clear();
        adapter.clear();
        if (resp.getCampuses() != null) {
            // Nulls at any level are skipped: an outer entry with no inner list adds nothing. A
            // null class adds neither a class nor a row, so indexes stay aligned.
            for (GroupTreeResp.GradeGroup campus : resp.getCampuses()) {
                if (campus == null || campus.getGrades() == null) {
                    continue;
                }
                for (GroupTreeResp.ClassGroup grade : campus.getGrades()) {
                    if (grade == null || grade.getClasses() == null) {
                        continue;
                    }
                    for (SelectableGroup group : grade.getClasses()) {
                        if (group != null) {
                            classes.add(group);
                            // For an inner entry named "Grade 3" and a class named "Class 2", the
                            // row reads "Grade 3 Class 2". If the inner entry's name is null, the
                            // row is " Class 2".
                            adapter.add(StringUtils.nullToEmpty(grade.getName()) + " "
                                    + StringUtils.nullToEmpty(group.getName()));
                        }
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List headers shift positions. With one header, position 1 is class 0, and a tap on the
        // header gives -1 and is ignored.
        int index = position - listView.getHeaderViewsCount();
        if (index < 0 || index >= classes.size()) {
            return;
        }
        SelectableGroup group = classes.get(index);
        // The class id is used as both the group id and the group number. The info goes to the
        // join page as JSON.
        GroupInfo info = new GroupInfo();
        info.setGroupId(group.getId());
        info.setNumber(group.getId());
        info.setName(group.getName());
        info.setType(group.getType());
        startActivity(TreeGroupApplyJoinClassFragment.createIntent(getActivity(), group.getId(), group.getName(),
                group.getType(), openType, info.toJsonString(), fromCreate));
    }
}
