/*
 * Lets a class set two duty settings, the time type and the loop type, each kept as a MetaData
 * record. onActivityCreated requests the settings, and handleResponse writes each record's label
 * and stores the record as its row's tag. Clicking either row opens one shared OptionsDialog
 * offering options 1 and 2. Choosing one posts a MetaData through saveDutySetting, and a reply
 * with code 1 sets changed and reloads. Once changed is set, leaving through another click returns
 * a result, so the modify page's callback fetches the timetable again.
 */
package duty.students;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.RequestSender;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/** 设置值日方式：时间类型、循环方式
 */
@FragmentName("DutyStudentsSettingFragment")
public class DutyStudentsSettingFragment extends BaseFragment {

    /**
     * The rows carry their loaded MetaData as a tag, which onClick passes into the dialog's
     * options.
     */
    private View timeTypeRow;
    private View cycleStyleRow;
    private TextView timeTypeView;
    private TextView cycleStyleView;

    /**
     * Created lazily and reused for both rows.
     */
    private OptionsDialog pickerDialog;
    /**
     * Created in onActivityCreated before loadSettings uses it.
     */
    private RequestSender requestSender;
    private void loadSettings() {
        requestSender.fetchSettings(GroupSession.getGroupNumber(), getCurrentUserId(), createWeakResponseListener());
    }

    @Override
    protected boolean isResponseEnabled() {
        return false;
    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // An obj of "1" shows all-day or single loop. Any other value, including none, shows
            // am/pm or double loop. Storing the record as the row's tag lets a later save reuse
            // its id and meta type.
            case 5126:
                MetaData metaData = (MetaData) response.getData();
                //班级值日方式
                if (metaData == null) {
                    return;
                }
                ArrayList<MetaData> datas = metaData.metaDatas;
                if (Utility.isCollectionNotEmpty(datas)) {
                    for (MetaData item : datas) {
                        String metaType = item.getMetaType();
                        String obj = item.getObj();
                        if ("m_class_duty_time_type".equals(metaType)) {
                            timeTypeView.setText("1".equals(obj) ? R.string.duty_time_type_all : R.string.duty_time_type_am_pm);
                            timeTypeRow.setTag(item);
                        } else if ("m_class_duty_loop_type".equals(metaType)) {
                            cycleStyleView.setText("1".equals(obj) ? R.string.loop_type_single : R.string.loop_type_double);
                            cycleStyleRow.setTag(item);
                        }
                    }
                }
                break;

            // Only code 1 counts as success. Any other reply just clears the progress, leaving
            // changed and the labels as they were.
            case 285:
                GroupResp resp = (GroupResp) response.getData();
                dismissLoading();
                if (resp != null && resp.getCode() == 1) {
                    changed = true;
                    loadSettings();
                }
                break;

            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * Created on the first save from the application context.
     */
    private GroupManager submitter;
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The shared dialog still holds the options from the last click, so they are cleared
        // before this row's two options are added.
        if (id == R.id.type || id == R.id.cycle_style) {
            if (null != pickerDialog) {
                pickerDialog.recycleItems();
            }
            if (null == pickerDialog) {
                pickerDialog = OptionsDialog.create(getActivity());
                pickerDialog.setOnItemSelectedListener(new OptionsDialog.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
                        // The chosen option's id becomes obj as a string: picking am/pm sends "2".
                        // The record id is reused when one was loaded, and userId carries the
                        // group number.
                        final MetaData old = (MetaData) item.getTag();
                        int type = item.getId();
                        String metaType = null != old ? old.getMetaType() : null;
                        GroupResp resp = new GroupResp();

                        MetaData metaData = new MetaData();
                        if (null != old && old.getId() != null) {
                            metaData.setId(old.getId());
                        }
                        metaData.setUserId(Long.valueOf(GroupSession.getGroupNumber()));  //班级
                        metaData.setMetaType(metaType);
                        metaData.setObj(String.valueOf(type));
                        List<MetaData> metaDatas = new ArrayList<>();
                        metaDatas.add(metaData);
                        resp.setMetaDatas(metaDatas);
                        showProgress(R.string.please_wait);
                        initHandler();
                        if (null == submitter) {
                            submitter = new GroupManager(getActivity().getApplicationContext());
                        }
                        submitter.saveDutySetting(resp, getCurrentUserId(), createWeakResponseListener());
                    }
                });
            }
            Object tag = v.getTag();
            if (null == tag) {
                // A row not loaded yet still names its setting.
                tag = new MetaData().setMetaType(id == R.id.type ? "m_class_duty_time_type" : "m_class_duty_loop_type");
            }
            OptionsDialog pickerDialog = this.pickerDialog;
            pickerDialog.addItem(1, id == R.id.type ? R.string.duty_time_type_all : R.string.loop_type_single, tag);
            pickerDialog.addItem(2, id == R.id.type ? R.string.duty_time_type_am_pm : R.string.loop_type_double, tag);
            this.pickerDialog = pickerDialog;
            this.pickerDialog.show();
        } else {
            // Any other click returns a result only after a successful save.
            if (changed) {
                finishWithResult(new Intent());
            } else {
                super.onClick(v);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        requestSender = new RequestSender(getAppContext());
        loadSettings();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.set_duty_title);
        timeTypeRow = view.findViewById(R.id.type);
        cycleStyleRow = view.findViewById(R.id.cycle_style);
        timeTypeView = super.setItemValueRightAlignedClickable(R.id.type, R.string.duty_time_type);
        cycleStyleView = super.setItemValueRightAlignedClickable(R.id.cycle_style, R.string.loop_type);
    }

    public static Intent newIntent(Context context) {
        return BaseFragment.createIntent(context, DutyStudentsSettingFragment.class);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.duty_setting_layout;
    }

    /**
     * Set only by a reply with code 1 and never cleared, so one successful save is enough to
     * return a result.
     */
    private boolean changed;
}
