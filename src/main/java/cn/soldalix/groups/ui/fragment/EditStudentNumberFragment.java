/*
 * Lets the user edit a student number whose first seven characters stay fixed while the rest is
 * typed as up to eight digits. onCreate reads the ids and the current number from the arguments.
 * onViewCreated splits that number into a fixed prefix label and an editable field, and the title
 * confirm button runs submitNumber, which rebuilds the full value and sends it through
 * GroupClassRequest.modifyPersonInfo. handleResponse then broadcasts the new number and returns it
 * as the result, or shows the server message.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.classmanage.request.GroupClassRequest;
import cn.soldalix.groups.e.request.invite.UserProfile;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;

@FragmentName("EditStudentNumberFragment")
public class EditStudentNumberFragment extends BaseFragment implements View.OnClickListener {

    private EditText numberInput;

    /**
     * Full number last built by submitNumber; handleResponse reads it, so it must still hold the
     * value that was sent.
     */
    private String number;

    protected String relationId;
    protected String groupNumber;

    protected String groupType;

    protected String contactId;

    /**
     * Number passed in under "text"; its first seven characters are the fixed prefix, both when
     * shown and when submitting.
     */
    protected String initialNumber;

    private TextView mIdentifyCodeView ;


    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.edit_student_number, container, false);
    }


    /**
     * The loading dialog shown in submitNumber is always dismissed first, whichever request
     * answered.
     */
    @Override
    protected void handleResponse(Response response) {
        dismissLoading();
        // Only responses with request id 2055 are handled here; any other goes to the base class.
        if (response.getRequestInfo().getRequestId() == 2055) {
            GroupResp getResp = (GroupResp)response.getData();
            if (getResp != null && getResp.getCode() == 1) {
                // On success, the new number is sent both as a local broadcast and as this
                // screen's result, so open listeners and the caller both receive it. It is the
                // full prefixed value built in submitNumber.
                Intent intent = new Intent();
                intent.setAction("action_modify_student_number");
                intent.putExtra("text", number);
                LocalBroadcastManager.getInstance(getAppContext()).sendBroadcast(intent);
                finishWithResult(intent);
            } else {
                // A null body or a code other than 1 keeps the screen open and shows the
                // response's message.
                UIAction.showResponseMessage(this, getActivity(), response, 0);
            }
        } else {
            super.handleResponse(response);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            Activity act = getActivity();
            act.onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            submitNumber();
        }
    }

    /**
     * Validates the typed part, prepends the kept prefix and sends one profile holding a single
     * m_student_no metadata entry for the contact.
     */
    private void submitNumber() {
        number = numberInput.getText().toString().trim();
        if (StringUtils.isEmpty(number)) {
            showToast(getString(R.string.student_info_number_hint));
            return;
        }
        // Together with the length filter of 8 set in onViewCreated, this check means exactly
        // eight characters are accepted.
        if (number.length() < 8){
            showToastRes(R.string.studen_toast);
            return ;
        }
        // keep the first seven characters of the original number as prefix
        number = (initialNumber != null && initialNumber.length() >= 7 ? initialNumber.substring(0,7) : "")+number;
        String id = relationId;
        UserProfile profile = new UserProfile();
        ArrayList<UserProfile> profiles = new ArrayList<>();
        profile.setId(id);
        profile.setUserId(contactId);
        profile.setGroupId(groupNumber);
        UserProfile.MetaData2 metaData = new UserProfile.MetaData2();
        metaData.setUserId(contactId);
        metaData.setObj(number);
        metaData.setMetaType("m_student_no");
        ArrayList<UserProfile.MetaData2> metaDatas = new ArrayList<>();
        metaDatas.add(metaData);
        profile.setMetaDatas(metaDatas);
        // The loading dialog opened here is the one handleResponse dismisses.
        showLoadingRes(R.string.submitting_data, false);
        initHandler();
        profiles.add(profile);
        GroupClassRequest request = new GroupClassRequest(getActivity());
        request.modifyPersonInfo(profiles, groupType, getCurrentUserId(), new WeakRefResponseListener(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        // Without arguments, or without a relation id or contact id, the screen closes itself
        // instead of editing.
        if (arg == null) {
            finishSelf();
            return;
        }
        relationId = arg.getString("relation_id");
        groupNumber=arg.getString("group_number");
        groupType=arg.getString("group_type");
        contactId=arg.getString("contact_id");
        initialNumber = arg.getString("text");
        if (StringUtils.isEmpty(relationId) || StringUtils.isEmpty(contactId)) {
            finishSelf();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitleText(this, R.string.class_info_student_number);
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightTitleImageButton(view, R.drawable.ic_ok, this);

        mIdentifyCodeView = (TextView) view.findViewById(R.id.key);
        numberInput = (EditText)view.findViewById(R.id.value);
        // The prefix label is only shown for a 15-character number, as the label text plus
        // characters 0 to 6; any other length leaves it empty.
        mIdentifyCodeView.setText(initialNumber!=null&&initialNumber.length()==15?getString(R.string.studen_identify_code)+StringUtils.nullToEmpty(initialNumber.substring(0,7)):"");
        mIdentifyCodeView.setTextColor(getResources().getColor(R.color.second_text_color));
        numberInput.setGravity(Gravity.LEFT);
        // The editable part is everything after the seventh character; for lengths other than 15
        // the field is still filled this way, though no prefix label is shown, and submitNumber
        // still prepends the first seven characters.
        numberInput.setText(StringUtils.isEmpty(initialNumber) || initialNumber.length() < 7 ? "" : initialNumber.substring(7,initialNumber.length()));
        // Puts the cursor at the end of any prefilled text.
        numberInput.setSelection(StringUtils.isEmpty(initialNumber) ? 0 : numberInput.getText().length());
        numberInput.setHint(R.string.student_info_number_hint);
        numberInput = (EditText)view.findViewById(R.id.value);
        numberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Digits only, at most eight.
        numberInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(8)});
    }
}
