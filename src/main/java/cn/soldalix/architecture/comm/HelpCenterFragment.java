/*
 * Shows a help centre list of four rows. The agreement and FAQ rows open fixed web pages in
 * ViewWebPage, and the privacy row opens the address from ApiUrls. The account row shows an
 * information dialog whose only button closes it. onViewCreated sets the title, binds each row to
 * this fragment's onClick and gives the last row a background without a divider.
 */
package cn.soldalix.architecture.comm;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.AlertDialogExt;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.NormalActivityUtil;
import cn.soldalix.groups.utils.UIAction;

@FragmentName("HelpCenterFragment")
public class HelpCenterFragment extends BaseFragment {

    /**
     * Built on the first tap of the account row and reused on later taps.
     */
    private AlertDialogExt unregisterDialog;

    public static Intent createIntent(Context context) {
        return NormalActivityUtil.createFragmentIntent(context, HelpCenterFragment.class);
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.help_center_layout;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each web row passes its own title string along with the address to ViewWebPage.
        if (id == R.id.user_agreement) {
            String url = "https://www.campus-app.example/m/agreement.html";
            Intent helpIntent = ViewWebPage.createIntent(getActivity(), getString(R.string.user_agreenment), url);
            startActivity(helpIntent);
        } else if (id == R.id.fnq) {
            String url = "https://www.campus-app.example/m/faq.html";
            Intent helpIntent = ViewWebPage.createIntent(getActivity(), getString(R.string.fnq), url);
            startActivity(helpIntent);
        } else if (id == R.id.user_privacy_policy) {
            // Unlike the other two pages, this address is fetched from ApiUrls at click time.
            String url = ApiUrls.getPrivacyUrl();
            Intent helpIntent = ViewWebPage.createIntent(getActivity(), getString(R.string.helper_privacy_policy), url);
            startActivity(helpIntent);
        } else if (id == R.id.account_unregist) {
            if (unregisterDialog == null) {
                unregisterDialog = UIAction.createCustomDialog(getActivity());
                unregisterDialog.setMessageResId(R.string.account_unregist_fmt);
                unregisterDialog.setGravity(Gravity.CENTER);
                // The positive button only dismisses the dialog; no other action is taken.
                unregisterDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        unregisterDialog.dismiss();
                    }
                });
            }
            unregisterDialog.show();

        } else {
            // Clicks from any other view go to BaseFragment.
            super.onClick(v);
        }
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every row is registered with this fragment as its listener, so all taps arrive in
        // onClick.
        UIAction.setTitleText(this, R.string.help_center);
        //用户协议
        UIAction.setItemValueRightAlignedClickable(view, R.id.user_agreement, R.string.user_agreenment, this);
        //隐私政策
        UIAction.setItemValueRightAlignedClickable(view, R.id.user_privacy_policy, R.string.helper_privacy_policy, this);
        //Q&A
        UIAction.setItemValueRightAlignedClickable(view, R.id.fnq, R.string.fnq, this);
        //注销账号
        UIAction.setItemValueRightAlignedClickable(view, R.id.account_unregist, R.string.account_unregist, this);

        //设置最后一项分割线
        View unregisterView = view.findViewById(R.id.account_unregist);
        // Applied only to the account row, the last in the list, so the list ends without a
        // divider line.
        UIAction.setBackgroundResourceKeepPadding(unregisterView, R.drawable.bg_pref_item_none_divider);
    }

}
