/*
 * Opens the inherited scan page for a traffic record, changing only its two titles. newIntent
 * stores the JSON under the argument key of the parent class.
 */
package cn.soldalix.architecture.welcome;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.AutowireUtils;
import cn.soldalix.groups.utils.FragmentName;

/**
 * The verifying teacher's scan page of type 1355 (the arrival report): ClothingScanCodeFragment with
 * its own titles.
 */
@FragmentName("TrafficScanFragment")
public class TrafficScanFragment extends ClothingScanCodeFragment {

    public static Intent newIntent(Context context, String jsonInfo) {
        Intent intent = BaseFragment.createIntent(context, TrafficScanFragment.class);
        // Keys come from ClothingScanCodeFragment, not this class. As a result, jsonInfo lands
        // under "text", the only key that ClothingScanCodeFragment$Autowire lists.
        AutowireUtils.injectIntentExtras(intent, ClothingScanCodeFragment.class, jsonInfo);
        return intent;
    }

    @Override
    protected int getTitleFormatResId() {
        return R.string.traffic_scan_code_fmt;
    }

    @Override
    protected int getTitleResId() {
        return R.string.report_traffic_title;
    }
}
