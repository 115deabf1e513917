/*
 * Shows a course's name and introduction for a group id passed in the arguments. onViewCreated
 * requests the course detail. The response fills both text views and posts the CourseInfo on RxBus
 * for other subscribers.
 */
package cn.soldalix.oem;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CourseManager;
import cn.soldalix.groups.logic.transport.data.CourseInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.RxBus;

@FragmentName("IntroduceFragment")
public class IntroduceFragment extends BaseFragment {

    private String groupId;

    private CourseManager courseLogic;

    private TextView introduceView;

    private TextView nameView;

    private CourseManager getCourseLogic() {
        if (courseLogic == null) {
            courseLogic = new CourseManager(getActivity().getApplicationContext());
        }
        return courseLogic;
    }

    /**
     * Stores the id under "group_id", which onCreate reads back; without arguments, groupId stays
     * null.
     */
    public static IntroduceFragment newInstanceWithGroup(String groupId) {
        IntroduceFragment f = new IntroduceFragment();
        Bundle args = new Bundle();
        args.putString("group_id", groupId);
        f.setArguments(args);
        return f;
    }

    @Override
    protected void handleResponse(Response response) {
        int reqId = response.getRequestInfo().getRequestId();
        switch (reqId) {
            case 1343:
                CourseInfo courseInfo = (CourseInfo) response.getData();
                nameView.setText(courseInfo.getCourseName());
                introduceView.setText(courseInfo.getCourseIntro());
                RxBus.getInstance().post(courseInfo);
                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.course_introuce_fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            groupId = bundle.getString("group_id");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nameView = (TextView) view.findViewById(R.id.tv_name);
        introduceView = (TextView) view.findViewById(R.id.tv_introduce_content);

        // The request is sent only after both text views are found, because the response handler
        // writes into them.
        getCourseLogic().checkCourseDetail(groupId, createWeakResponseListener());
    }
}
