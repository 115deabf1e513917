package cn.soldalix.architecture.welcome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.AutowireUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.soldalix.SimpleAutowire;

/**
 * The verifying teacher's page of a clothing publication (type 1358), opened from the card's
 * "view scan code" action: the publication, and the scanner that reads a freshman's code and
 * opens its confirmation. The other welcome publications change only the titles.
 */
@FragmentName("ClothingScanCodeFragment")
public class ClothingScanCodeFragment extends BaseFragment {

    @SimpleAutowire("text")
    protected String mJsonInfo;

    public static Intent newIntent(Context context, String jsonInfo) {
        Intent intent = BaseFragment.createIntent(context, ClothingScanCodeFragment.class);
        AutowireUtils.injectIntentExtras(intent, ClothingScanCodeFragment.class, jsonInfo);
        return intent;
    }

    protected int getTitleFormatResId() {
        return R.string.clothing_scan_code_fmt;
    }

    protected int getTitleResId() {
        return R.string.clothing_title;
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.welcome_scan_code;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(getTitleResId());
        GroupMessage message = StringUtils.isEmpty(mJsonInfo) ? null : Utility.fromJsonString(mJsonInfo, GroupMessage.class);
        if (message == null) {
            finishSelf();
            return;
        }
        ((TextView) view.findViewById(R.id.title)).setText(getString(getTitleFormatResId(),
                StringUtils.nullToEmpty(message.getTitle())));
        view.findViewById(R.id.scan_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scanner opens the confirmation of the freshman's code itself.
                startActivity(NormalActivity.createScanIntent(getActivity()).putExtra("scan_result", true));
            }
        });
    }
}
