/*
 * Edits an ID card number on top of the single-text edit screen. Input is limited to digits and X
 * or x, and non-empty text must pass Utility.isIdCard. When the user's SMS interval has expired,
 * an SMS confirmation screen must succeed before the text goes anywhere. After that there are
 * three outcomes: the text is handed back through the base returnText, it is saved for the current
 * user through TeacherManager, or it is saved for a contact id through UserManager. Replies with
 * request ids 10 and 11012 close the screen when their code is 1, and 11012 also sends a local
 * "refresh_list" broadcast.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.TeacherManager;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.StaffArchive;
import cn.soldalix.groups.logic.transport.data.UserInfoWrapper;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.SmsConfirm;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.regex.Pattern;

@FragmentName("EditIdCardFragment")
public class EditIdCardFragment extends EditSingleTextFragment {
    /**
     * When set, submitIdCard saves the number for this contact, so it must parse as a long.
     */
    private String contactId;
    /**
     * Only used when contactId is empty: true submits through TeacherManager, false hands the text
     * back to the caller.
     */
    private boolean isSubmit;
    /**
     * Shows the previous value masked, next to the blank edit field.
     */
    private TextView originalTextView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Clears whatever the base screen put in the field, so the user starts from an empty
        // input.
        getEditText().setText("");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        // Without arguments isSubmit stays false and contactId stays null, so a valid number is
        // simply returned to the caller.
        if (args == null) {
            return;
        }

        isSubmit = args.getBoolean("is_submit");
        if (args.containsKey("contact_id"))
            contactId = args.getString("contact_id");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        originalTextView = (TextView) view.findViewById(R.id.section_title);
        // setFilters replaces the whole filter array, so this is the field's only input filter.
        getEditText().setFilters(new InputFilter[]{new IdCardInputFilter()});
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.edit_single_text_tip;
    }

    @Override
    protected void onInitText(String content) {
        super.onInitText(content);
        // nullToEmpty guards against a null masked value before it is formatted.
        String text = getString(R.string.edit_original_text_fmt, StringUtils.nullToEmpty(UiUtils.maskIdCard(content)));
        originalTextView.setText(text);
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies that arrive after the fragment is detached are dropped.
        if (!isAdded()) {
            return;
        }
        final Request requestInfo = response.getRequestInfo();
        int requestId = requestInfo.getRequestId();
        if (requestId == 10
                || requestId == 11012) {
            hideProgressDialog();
            BaseResp2 baseResp2 = (BaseResp2) response.getData();
            // Only code 1 counts as success; a null body or any other code goes to the shared
            // failure handler.
            if (baseResp2 != null && baseResp2.getCode() == 1) {
                // Only request 11012 sends the local "refresh_list" broadcast before the screen
                // closes.
                if (requestInfo.getRequestId() == 11012) {
                    Intent intent = new Intent();
                    intent.setAction("refresh_list");
                    LocalBroadcastManager.getInstance(getAppContext()).sendBroadcast(intent);
                }
                finishSelf();
            } else {
                UIAction.handleFailedResponse(this, getActivity(), response, 0);
            }
        } else {
            super.handleResponse(response);
        }
    }

    @Override
    protected void submitText() {
        boolean empty = StringUtils.isEmpty(getInputText());
        // Empty input stops here only when handleEmptyInput returns true. Otherwise "" goes on to
        // returnText, which skips the format check for empty text and calls checkBeforeSubmit("").
        if (empty && handleEmptyInput()) {
            return;
        }
        returnText(StringUtils.nullToEmpty(getInputText()));
    }

    @Override
    protected void returnText(String inputText) {
        // Empty text is let through; non-empty text must pass Utility.isIdCard or a toast is shown
        // and nothing is saved.
        if (!StringUtils.isEmpty(inputText) && !Utility.isIdCard(inputText)) {
            showToastRes(R.string.student_id_card_error);
            return;
        }
        checkBeforeSubmit(inputText);
    }

    private void checkBeforeSubmit(final String inputText) {
        // With an expired interval nothing is saved yet; the SMS confirmation screen runs first
        // and its result decides what happens next.
        if (UserPreferences.isSmsIntervalExpired(getUserId())) {
            startActivityWithCallback(new Intent(getActivity(), SmsConfirm.class), 57345, new BaseFragment2.ResultCallback() {
                @Override
                public void onResult(int requestCode, int resultCode, Intent data) {
                    if (resultCode != Activity.RESULT_OK) {
                        return;
                    }
                    if (requestCode == 57345) {
                        final boolean valid = data.getBooleanExtra("text", false);
                        // A false result closes the screen without saving. A true result calls
                        // returnText again, which validates the text again and checks the SMS
                        // interval again.
                        if (!valid) {
                            finishSelf();
                        } else {
                            returnText(inputText);
                        }
                    }
                }
            });
            return;
        }
        boolean empty = StringUtils.isEmpty(contactId);
        if (empty) {
            // The base returnText hands the text back to the caller without a network request.
            if (!isSubmit)
                super.returnText(inputText);
            else
                submitByContact(inputText);
        } else {
            submitIdCard(inputText);
        }
    }

    private void submitIdCard(String idCard) {
        UserInfoWrapper userInfoWrapper = new UserInfoWrapper();
        UserInfoWrapper.UserDetail userDetail = new UserInfoWrapper.UserDetail();
        // contactId must be a decimal long, or Long.parseLong throws NumberFormatException.
        userDetail.setUserId(Long.valueOf(Long.parseLong(contactId)));
        userDetail.setIdCard(idCard);
        userDetail.setType("1");
        userInfoWrapper.setUserDetail(userDetail);
        initHandler();
        showProgressDialog(R.string.submitting_data, false);
        // The request carries the current user id along with the contact's details.
        new UserManager(getActivity().getApplicationContext()).requestRegisterWithData(userInfoWrapper, getUserId(), new WeakRefResponseListener(this));
    }

    private void submitByContact(String inputText) {
        StaffArchive.StaffMember staffMember = new StaffArchive.StaffMember();
        // A list of one member, holding the current user and the new number.
        ArrayList<StaffArchive.StaffMember> users = new ArrayList<>(1);
        StaffArchive staffArchive = new StaffArchive();
        staffMember.setUserId(Long.valueOf(getUserId()));
        staffMember.setIdCard(inputText);
        users.add(staffMember);
        staffArchive.setUsers(users);
        initHandler();
        showProgressDialog(R.string.submitting_data, false);
        new TeacherManager(getActivity().getApplicationContext()).modifyTeacher(staffArchive, new WeakRefResponseListener(this));
    }

    private static class IdCardInputFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start,
                                   int end, Spanned dest, int dstart, int dend) {
            // The whole inserted chunk is kept only if every character is a digit, X or x;
            // otherwise the whole chunk is dropped. For example, typing "5" is kept and pasting
            // "12a4" inserts nothing. A deletion has an empty source, which fails the "+" match
            // and returns "", so the deletion still goes through.
            boolean isValidate = Pattern.matches("[0-9Xx]+", source.toString());
            return isValidate ? source : "";
        }
    }
}
