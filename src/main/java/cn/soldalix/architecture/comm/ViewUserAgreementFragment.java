/*
 * Shows the user agreement web page with agree and disagree buttons and returns the user's choice
 * to the caller as a boolean result. createIntent supplies the title and URL, along with an info
 * flag that WebPageFragment consumes.
 */
package cn.soldalix.architecture.comm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.fragment.WebPageFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.NormalActivityUtil;
import cn.soldalix.groups.utils.UIAction;

/**
 * 用户协议与免责声明
 */
@FragmentName("ViewUserAgreementFragment")
public class ViewUserAgreementFragment extends WebPageFragment {

    public static Intent createIntent(Context context, String title, String url) {
        // The "info" extra is always true here.
        return NormalActivityUtil.createFragmentIntent(context, ViewUserAgreementFragment.class)
                .putExtra("page_title", title)
                .putExtra("page_url", url)
                .putExtra("info", true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_user_agreement_layout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitle(this, pageTitle);
        View viewById = view.findViewById(R.id.disagree_btn);
        viewById.setOnClickListener(this);
        View viewById1 = view.findViewById(R.id.agree);
        viewById1.setOnClickListener(this);
        // Tags the title view with true.
        titleText.setTag(true);
    }

    /**
     * Puts the choice under "result_operate_type" and finishes with that result: true for agree,
     * false for disagree.
     */
    private void setFullscreenFlag(boolean t) {
        Intent i = createResultIntent();
        i.putExtra("result_operate_type", t);
        finishWithResult(i);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.disagree_btn:
                setFullscreenFlag(false);
                // Returning here keeps the button clicks from reaching the parent's onClick.
                return;
            case R.id.agree:
                setFullscreenFlag(true);
                return;
        }
        super.onClick(v);
    }

}
