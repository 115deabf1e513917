/*
 * Publishes an attendance message for a group, adding a work-time type choice to the base
 * publishing flow. The chosen type lives in selectedTime: onActivityCreated loads it from
 * UserPreferences or, when none is stored, queries the service and takes the first returned item,
 * and the user can pick another through an activity started from the header row. Each new choice
 * is shown in the header, saved to preferences and triggers requestCategoryList. The form key, the
 * message and the activity info all depend on a selection, and the inner adapter renders each
 * health record's status, start time, temperature and diagnosis.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.e.request.invite.HealthRecord;
import cn.soldalix.groups.logic.AttendanceService;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.transport.data.ActivityInfo;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.ExtraDataResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.ContextListAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.ViewUtil;

import java.util.List;

/**
 * 发布考勤信息
 */
@FragmentName("PublishClassWorkMessageFragment")
public class PublishAttendanceFragment extends PublishAttendanceBaseFragment {

    /**
     * Value text of the header row built in onListViewReady; shows the chosen type's value.
     */
    protected TextView valueView;
    /**
     * Current work-time type; null until loaded or picked, and the methods that read it check for
     * null first.
     */
    protected ExtraDataResp.ExtraItem selectedTime;
    /**
     * Created in onActivityCreated before initSelectedTime uses it.
     */
    protected AttendanceService attendanceService;
    /**
     * 显示空图
     */
    protected void showEmptyView() {
        // Does nothing when the view is gone or the layout has no empty_view; otherwise the list
        // is swapped for it.
        View view = getView();
        if (view != null) {
            View v = view.findViewById(R.id.empty_view);
            if (v != null) {
                v.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected String getFormKey() {
        // Without a type there is no key; otherwise the key combines user id, group id and the
        // type.
        if (selectedTime == null) {
            return null;
        }
        return AttendanceService.buildRequestParams(getCurrentUserId(), groupId, selectedTime.getType());
    }

    @Override
    protected Message buildMessage() {
        // Refuses to publish without a type and asks the user to pick one; otherwise the base
        // message gets its type from getPublishType.
        if (selectedTime == null) {
            showMessage(getFormattedString(R.string.please_select_fmt_toast, R.string.work_time_type));
            return null;
        }
        Message message = super.buildMessage();
        if (message == null) {
            return null;
        }
        message.setMsgType(getPublishType());
        return message;
    }

    @Override
    protected void onListViewReady(ListView listView) {
        // Adds two non-selectable headers: a key/value row for the work-time type that clicks
        // through to this fragment, then a section row. valueView is kept for later updates.
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.pref_item_a, listView, false);
        UIAction.setKeyText(view, R.string.work_time_type);
        UIAction.setValueHint(view, R.string.hint_should);
        view.setOnClickListener(this);

        valueView = (TextView) view.findViewById(R.id.value);

        UIAction.setBackgroundResourceKeepPadding(view, R.drawable.bg_pref_item_divider_none);
        listView.addHeaderView(view, listView, false);

        view = inflater.inflate(R.layout.list_section_item, listView, false);
        listView.addHeaderView(view, listView, false);
    }

    @Override
    protected String statusOf(CategoryResp.Category category) {
        // The category named with the hot string reports its status; any other category reports
        // its value.
        if (getString(R.string.hot).equals(category.getName())) {
            return category.getStatus();
        }
        return category.getValue();
    }
    @Override
    protected void requestCategoryList() {
        // No-op until a type is chosen. A new AttendanceService is built for each call instead of
        // using the field.
        if (selectedTime == null) {
            return;
        }
        initHandler();
        AttendanceService service = new AttendanceService(getActivity().getApplicationContext());
        service.queryWorkTimeByType(getCurrentUserId(),groupId,selectedTime.getType(),new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        // Responses arriving after the fragment is detached are dropped.
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        // For request id 8450 the data is read as a list of types: a null response or a code other
        // than 1 shows the empty view, an empty list or null first item is ignored, and otherwise
        // the first item becomes the selection, is shown, triggers the category request and is
        // saved. Other ids go to the base class.
        if (8450==requestId) {
            ExtraDataResp extraDataResp = (ExtraDataResp) response.getData();
            if (extraDataResp == null || 1 != extraDataResp.getCode()) {
                showEmptyView();
                return;
            }
            List<ExtraDataResp.ExtraItem> items = extraDataResp.getDatas();
            if(items==null||items.isEmpty()) {
                return;
            }
            selectedTime = items.get(0);
            if(selectedTime==null) {
                return;
            }
            valueView.setText(StringUtils.nullToEmpty(selectedTime.getValue()));
            requestCategoryList();
            UserPreferences.setAttendanceItem(getActivity(),getCurrentUserId(),groupId,selectedTime);
        } else {
            super.handleResponse(response);
        }
    }

    protected void initSelectedTime() {
        // A stored type is shown at once; without one the service is queried and handleResponse
        // completes the choice. valueView must already be set for the stored case.
        selectedTime = UserPreferences.getPeriodAttendance(getActivity(),getCurrentUserId(),groupId);
        if(selectedTime==null) {
            initHandler();
            attendanceService.queryWorkTime(getCurrentUserId(),groupId,new WeakRefResponseListener(this));
        } else {
            valueView.setText(StringUtils.nullToEmpty(selectedTime.getValue()));
        }
    }

    @Override
    public void updateEmptyState(boolean delete) {
        // The send button shows only while there are records.
        if (healthRecords != null && !healthRecords.isEmpty()) {
            submitButton.setVisibility(View.VISIBLE);
        } else {
            submitButton.setVisibility(View.GONE);
            // With no records left, a delete closes the fragment.
            if (delete) {
                finishSelf();
            }
        }

        // The adapter is built on the first call with the current records; later calls reuse it
        // and refresh.
        if (adapter == null) {
            adapter = new AttendanceAdapter(getActivity());
            adapter.setItems(healthRecords);
            listView.setAdapter(adapter);
            return;
        }

        adapter.setItems(healthRecords);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The service must exist before initSelectedTime, which may query it, and both run before
        // the base setup.
        attendanceService = new AttendanceService(getActivity().getApplicationContext());
        initSelectedTime();
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Renders HealthRecord rows, each with a name line, a status line and an optional warning
     * line.
     */
    public class AttendanceAdapter extends ContextListAdapter<HealthRecord> {

        private Resources resources;

        public AttendanceAdapter(Context context) {
            super(context);
            resources = context.getResources();
        }

        @Override
        public View createView(int position, View view, ViewGroup parent) {
            // Recycled rows reuse the TextViews stored in the view tag.
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = getInflater().inflate(R.layout.pref_item_attendance, parent, false);
                holder.keyView = (TextView)view.findViewById(R.id.key);
                holder.valueView = (TextView)view.findViewById(R.id.value);
                holder.warnView = (TextView) view.findViewById(R.id.warn);
                holder.valueView.setSingleLine(false);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            HealthRecord student = getItem(position);
            // With a formatted value the name line combines name and value through
            // join_course_title_fmt; otherwise it shows just the name.
            if (StringUtils.isEmpty(student.getFmtValue())) {
                holder.keyView.setText(StringUtils.nullToEmpty(student.getName()));
            } else {
                holder.keyView.setText(getString(R.string.join_course_title_fmt, StringUtils.nullToEmpty(student.getName()), student.getFmtValue()));
            }
            String type = student.getStatus();
            String s = "";
            // The status is a 1-based index into the attendance_type array, e.g. status "3" reads
            // element 2; a non-numeric or out-of-range status is caught and leaves the text empty.
            try {
                String[] array = getResources().getStringArray(R.array.attendance_type);
                s = array[Integer.parseInt(type)-1];
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Type 5 shows the record's own remark text instead of the array label.
            if("5".equals(type)) {
                s = StringUtils.nullToEmpty(student.getRemarkText());
            }
            holder.valueView.setText(s);
            // A non-empty start date follows the status after a space.
            String startTime = student.getStartDate();
            if(StringUtils.isNotEmpty(startTime)) {
                holder.valueView.append(" "+startTime);
            }

            // Statuses 1, 5 and 11 use the secondary text color; all others use the warn color.
            if ("1".equals(type)||"5".equals(type)||"11".equals(type)) {
                holder.valueView.setTextColor(resources.getColor(R.color.second_text_color));
            } else {
                holder.valueView.setTextColor(resources.getColor(R.color.text_warn));
            }

            // With diagnosis text the warning line shows temperature and diagnosis, e.g. 37.5 and
            // "cough" give "37.5℃,cough"; a null or zero temperature is replaced by sickData.
            // Without diagnosis the warning line is hidden and a non-zero temperature is appended
            // to the name line instead.
            Double temperature = student.temperature;
            String diagnosisText = student.getDiagnosisCauseText();
            if(StringUtils.isNotEmpty(diagnosisText)){
                ViewUtil.setVisible(holder.warnView);
                if(temperature==null||0d==temperature){
                    holder.warnView.setText(String.format("%s,%s",student.sickData,diagnosisText));
                }else {
                    holder.warnView.setText(String.format("%s℃,%s",String.valueOf(temperature),diagnosisText));
                }
            }else {
                ViewUtil.setGone(holder.warnView);
                if(temperature!=null&&0d!=temperature) {
                    holder.keyView.append(" " + temperature + "℃");
                }
            }
            return view;
        }

        private class ViewHolder {
            public TextView keyView;
            public TextView valueView;
            public TextView warnView;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        // Results after detachment are dropped; cancelled or empty results go to the base class.
        if (!isAdded()) {
            return;
        }

        if (resultCode != Activity.RESULT_OK || result == null) {
            super.onActivityResult(requestCode, resultCode, result);
        } else {
            // 12292 is the request code onClick uses for the type picker. The returned JSON item
            // replaces the selection, is shown, saved to preferences and refreshes the category
            // list; empty or unparsable text changes nothing.
            if (12292 == requestCode) {
                String text = result.getStringExtra("text");
                if (StringUtils.isEmpty(text)) {
                    return;
                }
                ExtraDataResp.ExtraItem item = ExtraDataResp.ExtraItem.fromJson(text);
                if(item==null) {
                    return;
                }
                valueView.setText(StringUtils.nullToEmpty(item.getValue()));
               selectedTime = item;
                UserPreferences.setAttendanceItem(getActivity(),getCurrentUserId(),groupId,item);
                requestCategoryList();
            } else {
                super.onActivityResult(requestCode, resultCode, result);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A click on the header row (id item) opens the picker; other clicks go to the base class.
        int id = v.getId();
        if (id == R.id.item) {
            startActivityForResult(NormalActivity.createIntent(getActivity(), groupId), 12292);
        } else {
            super.onClick(v);
        }

    }

    @Override
    protected void onRecordReady(HealthRecord record) {
        if(selectedTime == null) {
            return;
        }

    }

    /**
     * 填充发布的工作信息参数
     * @param message 发布的工作信息
     */
    @Override
    protected void fillActivityInfo(ActivityInfo message) {
        // Base fields are filled first; with a selection the type and value are then set, without
        // one only the base fields remain.
        super.fillActivityInfo(message);
        if(selectedTime==null) {
            return;
        }
        message.setType(selectedTime.getType());
        message.setValue(selectedTime.getValue());
    }

    /**
     * Message type set by buildMessage; protected so a subclass can supply another.
     */
    protected String getPublishType() {
        return "2";
    }

    @Override
    protected String getRequestType() {
        return "150";
    }

}
