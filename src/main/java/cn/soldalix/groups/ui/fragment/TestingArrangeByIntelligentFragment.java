/*
 * Shows the re-exam arrangement for one message as a sectioned list under a fixed header row that
 * holds the test name. onActivityCreated wires the adapter and requests details for the "msg_id"
 * argument. handleResponse passes the result to showArrangeList, which flattens the groups into
 * title rows followed by their exam rows. Title rows and exam rows are told apart by whether
 * campusId is null, and this decides the row type, the title, the description and where a click
 * leads.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.data.ExamResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.EnhanceSectionAdapter;
import cn.soldalix.groups.ui.adapter.PrefItemAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;

import java.util.LinkedList;
import java.util.List;

@FragmentName("TestingArrangeByIntelligentFragment")
public class TestingArrangeByIntelligentFragment extends BaseListFragment implements PrefItemAdapter.ItemViewTypeProvider
        , PrefItemAdapter.ItemTitle, PrefItemAdapter.ItemDescription, PrefItemAdapter.ItemVisibility {

    private PrefItemAdapter adapter;

    private String title;
    private String msgId;
    private TextView headerValueView;
    /**
     * Kept so that a title row's subjectId can be mapped back to its group when the row is
     * clicked.
     */
    private List<ExamResp> arrangeList;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            title = arguments.getString("title");
            msgId = arguments.getString("msg_id");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new EnhanceSectionAdapter(getActivity());
        adapter.setViewTypeProvider(this);
        int layoutId = R.layout.pref_item_a;
        adapter.setItemLayoutId(layoutId);
        adapter.setTitleProvider(this);
        adapter.setDescriptionProvider(this);
        adapter.setVisibilityProvider(this);
        // The header row is added in onViewCreated, which runs before this method, so it is
        // already in place when the adapter is set.
        listView.setAdapter(adapter);
        String msgId = this.msgId;
        // Without a message id there is nothing to load, so the screen closes and no request is
        // made.
        if (StringUtils.isEmpty(msgId)) {
            finishSelf();
            return;
        }
        initHandler();
        MessageManager.getInstance(getAppContext()).requestReexamDetail(msgId, new WeakRefResponseListener(this));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        addTestNameHeader();
    }

    private void addTestNameHeader() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.pref_item_a, listView, false);
        // The header is display-only, so its arrow is hidden; onItemClick also ignores header
        // positions.
        view.findViewById(R.id.arrow).setVisibility(View.GONE);
        TextView keyView = (TextView) view.findViewById(R.id.key);
        headerValueView = (TextView) view.findViewById(R.id.value);
        // The test name is cut to one line with a trailing ellipsis.
        headerValueView.setMaxLines(1);
        headerValueView.setEllipsize(TextUtils.TruncateAt.END);
        keyView.setText(getString(R.string.testing_arrage_test_name));
        listView.addHeaderView(view);
    }

    @Override
    protected int getTitleResId() {
        return R.string.testing_arrage_title;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (parent instanceof ListView) {
            int headerViewsCount = ((ListView) parent).getHeaderViewsCount();
            // Positions before the header count belong to the test-name header and carry no exam
            // item.
            if (position - headerViewsCount < 0) {
                return;
            }
        }
        ExamResp.ExamInfo examTime = (ExamResp.ExamInfo) parent.getItemAtPosition(position);
        // A null campusId marks a synthetic title row. Its subjectId holds the group index, and
        // that group's subjects are passed to the next screen as JSON.
        if (examTime.campusId == null) {
            final ExamResp exam = arrangeList.get(examTime.subjectId);
            List<ExamResp.ExamInfo> normal = exam.subjects;
            String json = JsonUtils.getGson().toJson(normal);
            startActivity(NormalActivity.createExamSubjectsIntent(getActivity(), json));
        } else {
            // An exam row opens the seat view, titled with the campus and exam place.
            startActivity(NormalActivity.createExamSeatIntent(getActivity(), examTime.seat,
                    StringUtils.join(examTime.campusName, examTime.examPlaceName)));
        }
    }

    @Override
    public int getViewType(int position) {
        final ExamResp.ExamInfo examTime = (ExamResp.ExamInfo) adapter.getItem(position);
        // Exam rows (type 1) have a campus id; title rows (type 0) do not.
        if (examTime.campusId != null) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public String getTitle(int position) {
        final ExamResp.ExamInfo examTime = (ExamResp.ExamInfo) adapter.getItem(position);
        int viewType = adapter.getItemViewType(position);
        if (viewType == 1) {
            if (examTime.campusId != null) {
                return StringUtils.join(examTime.campusName, examTime.examPlaceName);
            }
            return null;
        } else if (viewType == 0) {
            // Title rows show the campus and grade copied from the first exam in their group.
            return StringUtils.join(examTime.campusName, examTime.gradeName);
        } else {
            return null;
        }
    }

    @Override
    public String getDescription(int position) {
        final ExamResp.ExamInfo examInfo = (ExamResp.ExamInfo) adapter.getItem(position);
        // Exam rows get an empty description; title rows get the test-time label.
        return examInfo.campusId != null ? "" : getString(R.string.testing_arrage_test_time);
    }

    @Override
    public boolean isVisible(int position) {
        return true;
    }

    public void showArrangeList(final List<ExamResp> list) {
        arrangeList = list;
        // A null or empty list leaves the adapter and the header value unchanged.
        boolean empty = arrangeList == null || arrangeList.isEmpty();
        if (!empty) {
            int i = 0;
            List<ExamResp.ExamInfo> infoList = new LinkedList<>();
            // 每组前插入一个标题项，subjectId 记录该组在 arrangeList 中的下标
            for (ExamResp resps : arrangeList) {
                // For example, groups holding 2 and 3 exams produce 7 rows: title 0, 2 exams,
                // title 1, 3 exams. Each title's subjectId is its group index.
                ExamResp.ExamInfo info = new ExamResp.ExamInfo();
                info.subjectId = i;
                List<ExamResp.ExamInfo> reexams = resps.reexams;
                // Each group must have at least one entry in reexams, or this get(0) throws.
                ExamResp.ExamInfo defaultExamInfo = reexams.get(0);
                info.campusName = defaultExamInfo.campusName;
                info.gradeName = defaultExamInfo.gradeName;
                infoList.add(info);
                infoList.addAll(reexams);
                ++i;
            }
            // The header value is filled only once data arrives, and a missing title shows as
            // empty.
            headerValueView.setText(StringUtils.orEmpty(title));
            adapter.setItems(infoList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();

        switch (requestId) {
            case 1098:
                ExamResp exam = (ExamResp) response.getData();
                // On a failure code or missing data nothing is shown, and the list stays empty.
                if (exam != null && exam.getCode() == 1) {
                    showArrangeList(exam.getReexamVos());
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }
}
