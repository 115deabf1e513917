/*
 * Shows one line of text built from the message title and the order id it is given, with no
 * request to the server. Both come from the arguments: the message as JSON under "text" and the
 * order id under "order_id".
 */
package cn.soldalix.architecture.welcome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

/**
 * A freshman's clothing order ("order_id") of a clothing publication (type 1358, the message in
 * "text"): the publication and the order that a teacher hands out by scanning the freshman's code.
 */
@FragmentName("StudentClothingConfirmFragment")
public class StudentClothingConfirmFragment extends BaseFragment {

    public static Intent newIntent(Context context, String orderId, String json) {
        return BaseFragment.createIntent(context, StudentClothingConfirmFragment.class)
                .putExtra("order_id", orderId)
                .putExtra("text", json);
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.info_detail;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.clothing_title);
        // A message that cannot be parsed gives an empty title rather than closing the screen, and
        // the order id goes into the format as given.
        GroupMessage message = Utility.fromJsonString(getArguments().getString("text"), GroupMessage.class);
        ((TextView) view.findViewById(R.id.content)).setText(getString(R.string.clothing_order_fmt,
                message == null ? "" : StringUtils.nullToEmpty(message.getTitle()), getArguments().getString("order_id")));
    }
}
