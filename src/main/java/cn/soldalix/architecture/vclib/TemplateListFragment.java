package cn.soldalix.architecture.vclib;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.BaseListFragment;
import cn.soldalix.groups.utils.FragmentName;

/**
 * Template picker for list type vc_lib_template_list, with a fixed header row on top.
 */
@FragmentName("SelectTemplateListFragment")
public class TemplateListFragment extends BaseListFragment {
    /**
     * The group_id, group_number and message_type extras go to the list fragment when
     * NormalActivity opens it.
     */
    public static Intent newIntent(Context context, String groupId, String groupNumber, String msgType) {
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
            // Finishes with an empty result intent that carries no template data.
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
        // The header is added with no data and isSelectable false, so it is not a selectable list
        // row. Taps reach onClick only through its own click listener.
        this.getListView().addHeaderView(headerView, (Object)null, false);
    }

    @Override
    public String getListType() {
        return "vc_lib_template_list";
    }
}
