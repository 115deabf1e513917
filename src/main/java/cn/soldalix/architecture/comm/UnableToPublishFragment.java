/*
 * Shows a fixed notice that something cannot be published, titled with the app name passed in
 * through createIntent when one is given.
 */
package cn.soldalix.architecture.comm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

/**
 * 无法发布的提示
 */
@FragmentName("UnableToPublishFragment")
public class UnableToPublishFragment extends BaseFragment {

    private String appName;

    public static Intent createIntent(Context context, String appName) {
        return BaseFragment.createIntent(context, UnableToPublishFragment.class).putExtra("app_name", appName);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        // Arguments must be present; the key matches the extra set by createIntent.
        appName = b.getString("app_name");
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.unable_to_publish_layout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With a null or empty name the layout's default title stays.
        if (StringUtils.isNotEmpty(appName)) {
            setTitleText(getString(R.string.add_option_fmt, appName));
        }
    }
}
