/*
 * Collects a new password in two masked fields for a registration step. The title's right button
 * validates the input and passes the trimmed password to submitPassword. The title's left button
 * goes back. A subclass supplies the actual submission and can change the step label through
 * getStepTitle.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.ClearableEditView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

// 输入密码
@FragmentName("InputPwdFragment")
public class InputPwdFragment extends BaseFragment2 implements View.OnClickListener {

    /**
     * Assigned in onViewCreated from the inner text view of each ClearableEditView. They are
     * protected so subclasses can read them.
     */
    protected EditText pwdEdit;
    protected EditText confirmPwdEdit;
    /**
     * Makes sure the password field is focused only on the first resume, so returning to the
     * screen keeps the user's current focus.
     */
    private boolean focusRequested;

    protected String getStepTitle() {
        return getString(R.string.register_input_mobile_title_step_3);
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater,
                                     ViewGroup container,
                                     Bundle savedInstanceState) {
        return inflater.inflate(R.layout.input_pwd, container, false);
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.title_left_img_btn) {
            Activity activity = getActivity();
            activity.onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            // Guards against a click that arrives before the view has been created.
            if (pwdEdit == null || confirmPwdEdit == null) {
                return;
            }
            // Input is trimmed, so a password made only of spaces counts as empty, and "abc1 "
            // matches "abc1".
            String pwd = pwdEdit.getText().toString().trim();
            if (StringUtils.isEmpty(pwd)) {
                showToast(R.string.register_input_pwd_hint_pwd);
                return;
            }
            // A password rejected by Utility.checkPassword stops here, before the confirm field is
            // read.
            if (!Utility.checkPassword(pwd,this)){
                return;
            }

            String confirmPwd = confirmPwdEdit.getText().toString().trim();
            if (StringUtils.isEmpty(confirmPwd)) {
                showToast(R.string.register_input_pwd_hint_confirm_pwd);
                return;
            }

            // This is checked last, after both fields are non-empty and the first passed
            // checkPassword, so submitPassword receives only a value that passed every check.
            if (!pwd.equals(confirmPwd)) {
                showToast(R.string.register_input_pwd_err_not_equals);
                return;
            }
            submitPassword(pwd);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!focusRequested) {
            focusRequested = true;
            // Safe to dereference here because onViewCreated runs before the first onResume.
            pwdEdit.requestFocus();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitleLeftImageButton(view, R.drawable.ic_back, this);
        TextView titleView = (TextView) view.findViewById(R.id.title_text);
        titleView.setText(R.string.register_input_mobile_title);
        titleView = (TextView) view.findViewById(R.id.title_text_1);
        titleView.setText(getStepTitle());
        UIAction.setTitleRightImageButton(view, R.drawable.ic_ok, this);

        ClearableEditView clearableEditView = (ClearableEditView) view.findViewById(R.id.pwd);
        pwdEdit = (EditText) clearableEditView.findViewById(R.id.text);
        pwdEdit.setHint(R.string.register_input_pwd_hint_pwd);
        // Text class combined with the password variation masks the typed characters.
        pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        UIAction.setBackgroundResource(clearableEditView, R.drawable.bg_input_line_divider);

        clearableEditView = (ClearableEditView) view.findViewById(R.id.confirm_pwd);
        confirmPwdEdit = (EditText) clearableEditView.findViewById(R.id.text);
        confirmPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        confirmPwdEdit.setHint(R.string.register_input_pwd_hint_confirm_pwd);
        // The second field gets the background without a divider, unlike the first, which has one.
        UIAction.setBackgroundResource(clearableEditView, R.drawable.bg_input_line_divider_none);
    }

    /**
     * 提交密码，由子类实现
     * @param pwd 密码
     */
    protected void submitPassword(String pwd) {
        // The base body throws a NullPointerException, so the screen works only through a subclass
        // that overrides this.
        throw null;
    }
}
