package cn.soldalix.groups.ui.fragment;

import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.view.GetVerifyCodeButton;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

/**
 * Registration, first step (Register): the mobile number and its SMS verify code. The code is
 * requested for the typed number as a new account's code; once the server accepts the code,
 * InputMobileFragment opens the password step (RegisterInputPwdFragment).
 */
@FragmentName("RegisterFragment")
public class RegisterFragment extends InputMobileFragment {

    /** The number row is shown: the user types the number to register. */
    @Override
    public boolean showsMobileInput() {
        return true;
    }

    @Override
    protected void setupTitle(View view, String title) {
        ((TextView) view.findViewById(R.id.title_text)).setText(R.string.register_title);
        ((TextView) view.findViewById(R.id.title_text_1)).setText(R.string.input_mobile_title_step_1);
        UIAction.setRightTitleButton(view, R.string.register_input_mobile_act_next, this);
    }

    /** The code button asks for a code for the typed number; with no number it does nothing. */
    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.btn) {
            super.onClick(v);
            return;
        }
        String mobile = mobileEdit == null ? "" : mobileEdit.getText().toString().trim();
        if (mobile.length() < 1) {
            return;
        }
        // A code for a new account; the button starts its own countdown once it is sent.
        ((GetVerifyCodeButton) v).sendVerifyCode(mobile, true);
    }
}
