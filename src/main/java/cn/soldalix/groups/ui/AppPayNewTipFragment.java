package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * Shown instead of an app of the group's app list that must be paid for before it opens: it says
 * so and closes. Paying is not part of the app.
 */
@FragmentName("AppPayNewTipFragment")
public class AppPayNewTipFragment extends BaseFragment2 implements View.OnClickListener {

    public static Intent newIntent(Context context, String messageType, String groupId, String groupName) {
        return NormalActivity.createIntent(context, AppPayNewTipFragment.class)
                .putExtra("message_type", messageType)
                .putExtra("group_id", groupId)
                .putExtra("group_name", groupName);
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.app_pay_tip, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitleText(this, R.string.app_pay_new_tip_title);
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);
        Bundle args = getArguments();
        String groupName = args == null ? null : args.getString("group_name");
        ((TextView) view.findViewById(R.id.pay_tip)).setText(
                getString(R.string.app_pay_new_tip_fmt, StringUtils.nullToEmpty(groupName)));
        view.findViewById(R.id.pay_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        getActivity().onBackPressed();
    }
}
