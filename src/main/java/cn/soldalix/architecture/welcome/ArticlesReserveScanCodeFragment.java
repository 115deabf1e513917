/*
 * The same scan-code screen as its parent, differing only in the title string resources it
 * supplies.
 */
package cn.soldalix.architecture.welcome;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.AutowireUtils;
import cn.soldalix.groups.utils.FragmentName;

@FragmentName("ArticlesReserveScanCodeFragment")
public class ArticlesReserveScanCodeFragment extends ClothingScanCodeFragment {


    public static Intent newIntent(Context context, String jsonInfo) {
        Intent localIntent = BaseFragment.createIntent(context, ArticlesReserveScanCodeFragment.class);
        // Extras are keyed by the parent class, since this subclass declares no fields of its own.
        AutowireUtils.injectIntentExtras(localIntent,ClothingScanCodeFragment.class,jsonInfo);
        return localIntent;
    }

    /**
     * Supplies the format resource for the scanned-code title; getTitleResId below supplies the
     * plain title.
     */
    @Override
    protected int getTitleFormatResId() {
        return R.string.articles_reserver_scan_code_fmt;
    }

    @Override
    protected int getTitleResId() {
        return R.string.articles_reserve_title;
    }
}
