/*
 * Shows the raw text of an automatic record message, usually its JSON, as plain text under a
 * "detail" title. newIntent packs the extras, and onViewCreated reads them back from the fragment
 * arguments.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

/**
 * An automatic record message: the record it carries ("text", the message's json).
 */
@FragmentName("AutoRecordMessageDetailFragment")
public class AutoRecordMessageDetailFragment extends BaseFragment {

    /**
     * Of the three extras, this class reads only "text". "message_type" and "group_number" ride
     * along in the arguments.
     */
    public static Intent newIntent(Context context, String msgJson, String type, String groupNumber) {
        return NormalActivity.createIntent(context, AutoRecordMessageDetailFragment.class)
                .putExtra("text", msgJson)
                .putExtra("message_type", type)
                .putExtra("group_number", groupNumber);
    }

    @Override
    protected int getRootLayoutId() {
        // The info_detail layout supplies the content TextView that onViewCreated fills.
        return R.layout.info_detail;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A missing "text" extra is shown as an empty view instead of null.
        showTitle(R.string.detail);
        ((TextView) view.findViewById(R.id.content)).setText(StringUtils.nullToEmpty(getArguments().getString("text")));
    }
}
