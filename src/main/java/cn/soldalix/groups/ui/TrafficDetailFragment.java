/*
 * Shows one student's school-bus ride, looked up by the traffic id from the arguments, and lets
 * the scanning teacher confirm that the student was received. Opening the view starts the detail
 * query, and its response fills the text fields, stores the person id and decides whether the
 * confirm button is enabled. Confirming sends that person id with the teacher id, and a successful
 * answer closes the page. Both requests report back through handleCodedResponse or
 * handleServerError, which tell them apart by request id.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.TrafficManager;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.uc.traffic.TrafficDetailResponse;
import cn.soldalix.groups.logic.transport.data.uc.traffic.TrafficPersonRequest;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * A student's school-bus ride, opened by scanning the student's code: the bus, the stations and
 * the state of the ride. The teacher who scanned confirms that the student was received.
 */
@FragmentName("TrafficDetailFragment")
public class TrafficDetailFragment extends BaseFragment2 implements View.OnClickListener {

    private String trafficId;
    private String teacherId;
    private String studentName;
    /**
     * Null until a detail response with a person has been bound, and confirming does nothing while
     * it is null.
     */
    private Long personId;
    private Button confirmButton;

    public static Intent createIntent(Context context, String trafficId, String studentId, String teacherId,
                                      String studentName) {
        return NormalActivity.createIntent(context, TrafficDetailFragment.class)
                .putExtra("traffic_id", trafficId)
                .putExtra("student_id", studentId)
                .putExtra("teacher_id", teacherId)
                .putExtra("student_name", studentName);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The "student_id" extra put by createIntent is not read here.
        trafficId = args.getString("traffic_id");
        teacherId = args.getString("teacher_id");
        studentName = args.getString("student_name");
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.traffic_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitleText(this, StringUtils.nullToEmpty(studentName));
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);
        confirmButton = (Button) view.findViewById(R.id.traffic_confirm);
        confirmButton.setOnClickListener(this);
        // Stays disabled until bind sees a ride that is not yet received, so the teacher cannot
        // confirm before the person id is known.
        confirmButton.setEnabled(false);
        showLoadingData();
        new TrafficManager(getActivity()).queryTrafficDetail(trafficId, createWeakResponseListener());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.traffic_confirm && personId != null) {
            TrafficPersonRequest request = new TrafficPersonRequest();
            request.setTrafficPersonId(personId);
            TrafficPersonRequest.TrafficTeacher teacher = new TrafficPersonRequest.TrafficTeacher();
            // An empty or null teacher id sends a teacher without an id; any other text has to
            // parse as a long or Long.valueOf throws.
            if (!StringUtils.isEmpty(teacherId)) {
                teacher.setId(Long.valueOf(teacherId));
            }
            request.setTeacher(teacher);
            // Disabled while the request is pending so a second tap cannot send it twice;
            // handleServerError turns it back on if the confirm fails.
            confirmButton.setEnabled(false);
            showLoadingData();
            new TrafficManager(getActivity()).trafficConfirm(request, createWeakResponseListener());
        }
    }

    @Override
    protected boolean handleCodedResponse(Response response, BaseResp2 resp, int requestId) {
        dismissLoading();
        // The id whose response is cast to TrafficDetailResponse, that is, the detail query; a
        // response without data leaves the page as it was.
        if (requestId == 159747) {
            TrafficDetailResponse.TrafficDetailData data = ((TrafficDetailResponse) resp).getObj();
            if (data != null) {
                bind(data);
            }
        } else if (requestId == 159748) {
            UIAction.makeToast(getActivity(), R.string.traffic_confirmed, android.widget.Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
        return false;
    }

    @Override
    protected void handleServerError(Response response, BaseResp2 resp, int requestId) {
        dismissLoading();
        // Only a failed confirm re-enables the button for a retry; a failed detail query leaves it
        // disabled, since there is no person id to send.
        if (requestId == 159748) {
            confirmButton.setEnabled(true);
        }
        super.handleServerError(response, resp, requestId);
    }

    private void bind(TrafficDetailResponse.TrafficDetailData data) {
        View view = getView();
        TrafficDetailResponse.TrafficDetailData.TrafficRecordDetail person = data.getTrafficPerson();
        TrafficDetailResponse.TrafficDetailData.TrafficPublishDetail publish = data.getTrafficPublish();
        if (person != null) {
            personId = person.getId();
            setText(view, R.id.traffic_bus, person.getBusName());
            setText(view, R.id.traffic_no, person.getTrafficNo());
            setText(view, R.id.traffic_arrive_station, person.getArriveStationName());
            setText(view, R.id.traffic_receive_date, person.getReceiveDate());
            // Only the value 1 counts as received; any other value shows "not received" and
            // enables the confirm button.
            boolean received = person.getIsReceive() == 1;
            setText(view, R.id.traffic_state, getString(received ? R.string.traffic_received : R.string.traffic_not_received));
            confirmButton.setEnabled(!received);
        }
        if (publish != null) {
            setText(view, R.id.traffic_address, publish.getAddress());
            // Missing ends become empty, so a start of "07:30" with no end shows "07:30 - ".
            setText(view, R.id.traffic_time, StringUtils.nullToEmpty(publish.getStartTime()) + " - "
                    + StringUtils.nullToEmpty(publish.getEndTime()));
        }
    }

    /**
     * Each id must name a TextView in the layout; a null text is shown as empty.
     */
    private static void setText(View view, int id, String text) {
        ((TextView) view.findViewById(id)).setText(StringUtils.nullToEmpty(text));
    }
}
