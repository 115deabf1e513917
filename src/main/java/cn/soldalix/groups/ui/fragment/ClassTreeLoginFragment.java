package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.FragmentName;

/**
 * Login screen using the tree_login layout.
 */
@FragmentName("ClassTreeLoginFragment")
public class ClassTreeLoginFragment extends LoginFragment {

    /**
     * 构造一个登录Fragment
     */
    public static ClassTreeLoginFragment newInstance() {
        return new ClassTreeLoginFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Taps the password tab once the activity exists, after the superclass has selected the
        // code tab in its own setup.
        loginWithPwdTab.performClick();
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        v.findViewById(R.id.title).setOnClickListener(this);
        v.findViewById(R.id.online_server).setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.tree_login;
    }
}
