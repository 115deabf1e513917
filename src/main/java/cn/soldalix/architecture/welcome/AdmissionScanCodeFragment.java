/*
 * Reuses ClothingScanCodeFragment and changes only the two title resources it supplies.
 */
package cn.soldalix.architecture.welcome;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.AutowireUtils;
import cn.soldalix.groups.utils.FragmentName;

/**
 * The verifying teacher's scan page of type 1354 (the admission notice): ClothingScanCodeFragment with
 * its own titles.
 */
@FragmentName("AdmissionScanCodeFragment")
public class AdmissionScanCodeFragment extends ClothingScanCodeFragment {

    public static Intent newIntent(Context context, String jsonInfo) {
        Intent intent = BaseFragment.createIntent(context, AdmissionScanCodeFragment.class);
        // jsonInfo is injected against ClothingScanCodeFragment's class, whose fields this
        // subclass inherits without adding any.
        AutowireUtils.injectIntentExtras(intent, ClothingScanCodeFragment.class, jsonInfo);
        return intent;
    }

    /**
     * Format title used by the parent in place of its own.
     */
    @Override
    protected int getTitleFormatResId() {
        return R.string.admission_scan_code_fmt;
    }

    @Override
    protected int getTitleResId() {
        return R.string.admission_scan_code_title;
    }
}
