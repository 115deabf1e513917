/*
 * Lists the evaluation templates of a group and opens the details of the one tapped. onCreate
 * reads the group and message type from the arguments. onActivityCreated sets the title and asks
 * CourseManager for the templates, and handleResponse fills the templates list and the adapter in
 * the same order. onItemClick maps the tapped position back to its template and starts
 * TemplateDetailFragment with it.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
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
import cn.soldalix.groups.logic.transport.data.TemplateListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * The evaluation templates of an online evaluation (message types 1315 and 1316), opened from
 * the publish menu or PublishMessage: the group's templates of this app type (CourseManager
 * queryTemplateLists, request 1305). Picking one opens its details (TemplateDetailFragment),
 * from where the evaluation is published.
 */
@FragmentName("SelectOnLinePlaceListFragment")
public class SelectOnLinePlaceListFragment extends BaseFragment2 implements AdapterView.OnItemClickListener {

    /**
     * handleResponse reads only responses with this id as the template list and passes every other
     * one to the base class.
     */
    private static final int REQUEST_TEMPLATES = 1305;

    private String groupId;
    private String groupNumber;
    private String groupName;
    private String messageType;
    /**
     * Holds one entry per adapter row in the same order, so a click position indexes it directly.
     */
    private final List<TemplateListResp.Template> templates = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    /**
     * Builds an intent that hosts this fragment in NormalActivity, with the group, group type,
     * message type and app id as string extras.
     */
    public static Intent newIntent(Context context, String groupId, String groupType, String groupName,
                                   String messageType, String appId) {
        Intent intent = NormalActivity.createIntent(context, SelectOnLinePlaceListFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_type", groupType);
        intent.putExtra("group_name", groupName);
        intent.putExtra("message_type", messageType);
        intent.putExtra("app_id", appId);
        return intent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            groupId = args.getString("group_id");
            // newIntent puts no "group_number" extra, so this can be null; onItemClick then sends
            // groupId in its place.
            groupNumber = args.getString("group_number");
            groupName = args.getString("group_name");
            messageType = args.getString("message_type");
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.select_online_place_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView listView = (ListView) view.findViewById(android.R.id.list);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setEmptyView(view.findViewById(android.R.id.empty));
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        UIAction.setTitle(this, R.string.select_online_place_title);
        // Without a group name only the fixed title is shown.
        if (groupName != null) {
            UIAction.setSubtitle(this, groupName);
        }
        // The request is sent each time onActivityCreated runs, and its answer reaches
        // handleResponse under request id 1305.
        new CourseManager(getAppContext()).queryTemplateLists(getCurrentUserId(), groupId, groupId, messageType,
                1, false, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        if (response.getRequestInfo().getRequestId() != REQUEST_TEMPLATES) {
            super.handleResponse(response);
            return;
        }
        TemplateListResp resp = (TemplateListResp) response.getData();
        // On a null body or a code other than 1, the base class handles the response and the list
        // is not touched.
        if (resp == null || resp.getCode() != 1) {
            super.handleResponse(response);
            return;
        }
        // Both lists are emptied first so they stay the same length after a repeated response.
        templates.clear();
        adapter.clear();
        // A null template list leaves both lists empty, so the empty view set in onViewCreated is
        // shown.
        if (resp.getTemplates() != null) {
            for (TemplateListResp.Template t : resp.getTemplates()) {
                templates.add(t);
                // Templates with a null title still get a row, shown as an empty string, which
                // keeps row i matched to templates.get(i).
                adapter.add(StringUtils.nullToEmpty(t.getTitle()));
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TemplateListResp.Template t = templates.get(position);
        Intent intent = NormalActivity.createIntent(getActivity(), TemplateDetailFragment.class);
        intent.putExtra("message_type", messageType);
        intent.putExtra("template_id", String.valueOf(t.getId()));
        // For example, opened through newIntent with group "g1", the detail screen receives "g1"
        // as its group number.
        intent.putExtra("group_number", groupNumber != null ? groupNumber : groupId);
        // The raw title is passed, so it can be null here even though the list showed it as an
        // empty string.
        intent.putExtra("text", t.getTitle());
        startActivity(intent);
    }
}
