/*
 * Lists a group's evaluation templates and returns the user's choice to the caller. newIntent
 * opens it inside NormalActivity with the group id, group number and message type.
 * onActivityCreated sends the template query, and handleResponse fills templates and the adapter
 * side by side, so a list row index also picks the matching template. A header row above the
 * templates offers the option of not opening an evaluation.
 */
package cn.soldalix.architecture.vclib;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CourseManager;
import cn.soldalix.groups.logic.transport.data.TemplateListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.BaseListFragment;
import cn.soldalix.groups.utils.FragmentName;

@FragmentName("SelectTemplateListFragment")
public class TemplateListFragment extends BaseListFragment {
    public static Intent newIntent(Context context, String groupId, String groupNumber, String msgType) {
        // The extras set here are read back through getArguments in onActivityCreated.
        Intent intent = NormalActivity.createIntent(context, TemplateListFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("message_type", msgType);
        NormalActivity.prepareIntent(intent);
        return intent;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.item) {
            // Ends the screen with a result intent that carries no extras.
            finishWithResult(new Intent());
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView listView = this.getListView();
        View headerView = LayoutInflater.from(this.getActivity()).inflate(R.layout.pref_item, listView, false);
        ((TextView)headerView.findViewById(R.id.key)).setText(R.string.vc_not_open_evaluation);
        headerView.setOnClickListener(this);
        // The header is added as not selectable, so it is kept out of onItemClick; its taps arrive
        // through the click listener set just above.
        this.getListView().addHeaderView(headerView, (Object)null, false);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
    }

    /**
     * Kept index-aligned with the adapter's titles; both are refilled together.
     */
    private final List<TemplateListResp.Template> templates = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    /** The group's evaluation templates (request 1305). */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String groupId = getArguments().getString("group_id");
        // The group id is passed for both id parameters; the page value is 1.
        new CourseManager(getAppContext()).queryTemplateLists(getCurrentUserId(), groupId, groupId,
                getArguments().getString("message_type"), 1, false, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        // Other requests, and replies with a failure code or no template list, go to the base
        // handler.
        if (response.getRequestInfo().getRequestId() != 1305) {
            super.handleResponse(response);
            return;
        }
        TemplateListResp resp = (TemplateListResp) response.getData();
        if (resp == null || resp.getCode() != 1 || resp.getTemplates() == null) {
            super.handleResponse(response);
            return;
        }
        // Both lists are cleared first, so a repeated reply replaces the rows instead of adding to
        // them. A null title shows as an empty row.
        templates.clear();
        adapter.clear();
        for (TemplateListResp.Template t : resp.getTemplates()) {
            templates.add(t);
            adapter.add(StringUtils.nullToEmpty(t.getTitle()));
        }
        adapter.notifyDataSetChanged();
    }

    /** A picked template goes back as JSON in "text"; the header row above them goes back empty. */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The header count is subtracted, so with one header the first template's row (position 1)
        // maps to index 0.
        int index = position - getListView().getHeaderViewsCount();
        if (index >= 0 && index < templates.size()) {
            finishWithResult(new Intent().putExtra("text", templates.get(index).toJson()));
        }
    }

    @Override
    public String getListType() {
        return "vc_lib_template_list";
    }
}
