/*
 * Edits one consume limit for a school. start() passes a MetaData entry and a school id as extras,
 * and these fill the two autowired fields. onViewCreated pre-fills the amount and picks a title
 * from the entry's meta type and key. The confirm button in the title bar builds a ConsumeSetsResp
 * carrying the school id and a single limit, then sends it through a TerminalManager created on
 * that click. handleResponse receives the reply; on success it shows a toast and finishes,
 * returning an empty Intent to the caller that started this screen for a result.
 */
package cn.soldalix.hardware.terminal.vcard;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.TerminalManager;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.ConsumeCategoriesResp;
import cn.soldalix.groups.logic.transport.data.ConsumeSetsResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.ViewUtil;
import cn.soldalix.groups.utils.ToastUtil;

import com.soldalix.SimpleAutowire;

/**
 * Desc  : 修改金额
 */
@FragmentName("VCardConsumeModifyFragment")
public class VCardConsumeModifyFragment extends BaseFragment {
    /**
     * Filled from the "data" extra that start() writes; it decides both the title and which limit
     * field onClick sets.
     */
    @SimpleAutowire("data")
    private ConsumeCategoriesResp.MetaData mMetaData;

    @SimpleAutowire("school_id")
    private String mSchoolId;

    public static void start(Fragment fragment, ConsumeCategoriesResp.MetaData metaData, String schoolID, int requestCode) {
        Intent intent = createIntent(fragment.getActivity(), VCardConsumeModifyFragment.class);
        intent.putExtra("data", metaData);
        intent.putExtra("school_id", schoolID);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_consumer_modify;
    }

    protected EditText priceEditText;

    private void bindViews(View view) {
        priceEditText = (EditText) view.findViewById(R.id.price_edit_text);
    }


    @Override
    protected void handleResponse(Response response) {
        // Replies can arrive after the fragment is detached; returning here keeps the toasts and
        // dialogs below from running without a host activity.
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        Object o = response.getData();
        // A null body or any code other than 1 counts as failure: the loading is dismissed, the
        // server message is shown, and the request id is never examined.
        if (o == null || ((BaseResp2) o).getCode() != 1) {
            dismissLoading();
            UIAction.showResponseMessage(this, getActivity(), response, 0);
            return;
        }

        switch (requestId) {
            // Only this request id is handled here; any other successful reply goes to the base
            // class.
            case 16644:
                ToastUtil.showShort(getActivity(), R.string.text_update_success);
                finishWithResult(new Intent());
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_right_img_btn) {
            // The empty check comes first, so parseLong below never receives an empty string.
            if (ViewUtil.isEmptyText(priceEditText)) {
                ToastUtil.showShort(getActivity(), R.string.smart_terminal_vcard_limit_empty);
                return;
            }

            long number = Long.parseLong(priceEditText.getText().toString());
            // Only the school id and one limit are set on the request; every other ConsumeSets
            // field is left as constructed.
            ConsumeSetsResp consumeSetsResp = new ConsumeSetsResp();
            ConsumeSetsResp.ConsumeSets consumeSets = new ConsumeSetsResp.ConsumeSets();
            consumeSets.setSchoolId(mSchoolId);
            consumeSetsResp.setConsumeSets(consumeSets);
            // Meta type and key pick the field: teacher day_limit sets teacherDayLimit, teacher
            // once_limit sets teacherOnceLimit, student day_limit sets studentDayLimit, and
            // student once_limit sets defaultOnceLimit. For example, type
            // m_consumer_settings_student with key once_limit and text "200" sends
            // defaultOnceLimit = 200. Any other combination sends the school id alone.
            if ("m_consumer_settings_teacher".equals(mMetaData.getMetaType())) {
                if ("day_limit".equals(mMetaData.getKey())) {
                    consumeSets.setTeacherDayLimit(number);
                } else if ("once_limit".equals(mMetaData.getKey())) {
                    consumeSets.setTeacherOnceLimit(number);
                }
            } else if ("m_consumer_settings_student".equals(mMetaData.getMetaType())) {
                if ("day_limit".equals(mMetaData.getKey())) {
                    consumeSets.setStudentDayLimit(number);
                } else if ("once_limit".equals(mMetaData.getKey())) {
                    consumeSets.setDefaultOnceLimit(number);
                }
            }

            showProgress(R.string.submitting_data);
            // initHandler() runs between creating the manager and sending, so it is in place
            // before any reply to this request arrives.
            requestTask = new TerminalManager(getActivity().getApplicationContext());
            initHandler();
            requestTask.modifyConsumeSettings(consumeSetsResp,
                    new WeakRefResponseListener(this));

        } else {
            super.onClick(v);
        }
    }

    private TerminalManager requestTask;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        if (mMetaData != null) {
            // The current value from getObj() is shown for editing; with no MetaData the field
            // stays empty and the default title is kept.
            priceEditText.setText(mMetaData.getObj());
            // The same four type-and-key pairs as in onClick choose the title; any other pair
            // leaves the title unchanged.
            if ("m_consumer_settings_teacher".equals(mMetaData.getMetaType())) {
                if ("day_limit".equals(mMetaData.getKey())) {
                    showTitle(R.string.smart_terminal_vcard_teacher_day_limit);
                } else if ("once_limit".equals(mMetaData.getKey())) {
                    showTitle(R.string.smart_terminal_vcard_teacher_once_limit);
                }
            } else if ("m_consumer_settings_student".equals(mMetaData.getMetaType())) {
                if ("day_limit".equals(mMetaData.getKey())) {
                    showTitle(R.string.smart_terminal_vcard_studen_day_limit);
                } else if ("once_limit".equals(mMetaData.getKey())) {
                    showTitle(R.string.smart_terminal_vcard_student_once_limit);
                }
            }
        }
        // Installs the confirm image button whose id, title_right_img_btn, onClick handles.
        UIAction.setRightTitleImageButton(view, R.drawable.ic_ok, this);
    }
}
