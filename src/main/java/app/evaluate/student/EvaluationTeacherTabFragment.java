/*
 * Shows a group summary as two tabs, a web page and a table, switched by a radio group.
 * onViewCreated reads the arguments, sends one SummaryLogic request filtered by whichever of
 * startTime, endTime and timeType are present, and fills the header views. When handleResponse
 * gets request id 10502, it builds both child fragments, shows the web page first and only then
 * enables the tabs. Until that point the tabsReady flag keeps onCheckedChanged from touching the
 * still-empty fragments array.
 */
package app.evaluate.student;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.SparseArrayCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.SummaryLogic;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.ReportTemplate;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.fragment.TableFragment;
import cn.soldalix.groups.ui.fragment.WebPageFragment;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentFactory;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.HashMap;

@FragmentName("EvaluationTeacherTabFragment")
public class EvaluationTeacherTabFragment extends BaseFragment2 implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * 读取页面参数
     *
     * @return 群组编号
     */
    private String readArguments() {
        // Copies every argument into fields. The header text in initViews and the request
        // parameters in onViewCreated depend on this running first.
        Bundle bundle = getArguments();
        this.groupNumber = bundle.getString("group_number");
        String title = bundle.getString("title");
        this.contactName = bundle.getString("contact_name");
        // The raw title argument is parsed as a date and reformatted, so the header shows a
        // normalised date rather than the passed string.
        this.title = DateUtils.formatDate(DateUtils.parseDate(title));
        this.startTime = bundle.getString("start_time");
        this.endTime = bundle.getString("end_time");
        this.timeType = bundle.getString("timeType");
        this.userId = bundle.getString("userId");
        return this.groupNumber;
    }
    private String groupNumber;
    private String title;
    private String contactName;
    private ProgressBar progressBar;
    private TextView nameView;
    private TextView dateView;
    private TextView messageNameView;
    private WebPageFragment webFragment;
    private TableFragment tableFragment;
    private String startTime;
    private String endTime;
    private String timeType;
    /**
     * Child fragments keyed by tab index: 0 is the web page and 1 is the table. The indexes match
     * the values onCheckedChanged puts in selectedIndex.
     */
    private SparseArrayCompat<Fragment> fragments;
    private int selectedIndex;
    private FragmentManager childFragmentManager;
    private RadioGroup tabGroup;
    private String userId;
    /**
     * Becomes true only after the 10502 response has created and added the children. Before that,
     * tab changes are ignored.
     */
    private boolean tabsReady;
    /**
     * The child currently shown in content_frame. It starts as the web fragment, and
     * onCheckedChanged compares against it to skip redundant switches.
     */
    private Fragment currentFragment = null;
    private void initViews(View view) {

        ImageButton leftBtn = (ImageButton) view.findViewById(R.id.title_left_img_btn);
        leftBtn.setImageResource(R.drawable.ic_back);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(this);
        tabGroup = (RadioGroup) view.findViewById(R.id.group);
        // The tab group stays unclickable until handleResponse has the fragments ready.
        tabGroup.setClickable(false);
        TextView titleView = (TextView) view.findViewById(R.id.title_text);
        titleView.setText(R.string.summary_title);

        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        nameView = (TextView) view.findViewById(R.id.name);
        dateView = (TextView) view.findViewById(R.id.date);

        messageNameView = (TextView) view.findViewById(R.id.message_name);
        dateView.setText(title);
        nameView.setText(StringUtils.formatName(contactName));
        messageNameView.setText(R.string.evaluation_student);
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.evaluation_teacer_tab_layout,container,false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SparseArrayCompat<Fragment> fragments = this.fragments;
        // Only drops the references held here. The child fragments themselves stay with the child
        // fragment manager.
        if (fragments != null && fragments.size() != 0) {
            fragments.clear();
        }
    }

    @Override
    protected void handleResponse(Response response) {
        // A response can arrive after the fragment is detached. Touching views or getActivity()
        // then would fail.
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 10502:
                ReportTemplate.ReportNotice data = (ReportTemplate.ReportNotice) response.getData();
                if (data == null) {
                    return;
                }
                // These extras become the WebPageFragment's arguments: the notice remark as its
                // title, and data.url expanded to a full API URL.
                Intent worksIntent = new Intent();
                worksIntent.putExtra("page_title", data.remark);
                worksIntent.putExtra("page_url", ApiUrls.buildApiUrl(data.url));
                // The host activity's own intent supplies the table fragment's arguments.
                // initFragments edits this intent in place.
                Intent intent = this.getActivity().getIntent();
                initFragments(worksIntent, intent);
                addFragment(this.webFragment);
                webFragment.needHeader = false;
                tableFragment.needHeader = false;
                progressBar.setVisibility(View.GONE);
                this.tabsReady = true;
                tabGroup.setClickable(true);
                // The listener is attached only here, so no check change can reach
                // onCheckedChanged before the fragments exist.
                tabGroup.setOnCheckedChangeListener(this);
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String groupNumber = readArguments();
        childFragmentManager = getChildFragmentManager();
        HashMap<String, String> params = new HashMap<>();
        if (startTime != null) {
            params.put("startTime", startTime);
        }
        if (endTime != null) {
            params.put("endTime", endTime);
        }
        if (timeType != null) {
            params.put("timeType", timeType);
        }
        initHandler();
        // An empty or missing userId argument falls back to the signed-in user.
        String queryUserId = StringUtils.isEmpty(userId) ? getCurrentUserId() : userId;
        // The result is expected back through handleResponse. Its 10502 case builds the tabs from
        // the returned notice.
        new SummaryLogic(getActivity().getApplicationContext()).getBookTableDetails(groupNumber, queryUserId, params, new WeakRefResponseListener(this));
        fragments = new SparseArrayCompat<>();
        initViews(view);
    }

    /**
     * Creates both tab fragments and registers them under indexes 0 and 1. It removes "title" from
     * the activity intent, so the table fragment never receives it. When group_type is non-empty
     * it also adds noTempletReport "1". Both edits persist on the activity's intent.
     */
    private void initFragments(Intent worksIntent, Intent intent) {
        webFragment = FragmentFactory.create(WebPageFragment.class, worksIntent.getExtras());
        currentFragment = webFragment;
        intent.removeExtra("title");
        if (!StringUtils.isEmpty(intent.getStringExtra("group_type"))) {
            intent.putExtra("noTempletReport", "1");
        }
        tableFragment = FragmentFactory.create(TableFragment.class, intent.getExtras());

        tableFragment.needHeader = false;
        tableFragment.showSearchBar = false;
        fragments.put(0, webFragment);
        fragments.put(1, tableFragment);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkId) {
        if (!this.tabsReady) {
            return;
        }
        // A check id other than chart or table keeps the previous selectedIndex, so the same
        // fragment is looked up again and nothing switches.
        if (checkId == R.id.chart) {
            this.selectedIndex = 0;
        } else if (checkId == R.id.table) {
            this.selectedIndex = 1;
        }
        Fragment fragment = fragments.get(selectedIndex);
        Fragment current = this.currentFragment;
        // Switches only when the looked-up child differs from the one on screen. For example,
        // tapping chart while the web page shows does nothing.
        if (fragment != current) {
            Utility.switchFragment(current, fragment, this.childFragmentManager);
            this.currentFragment = fragment;
        }
    }

    /**
     * Places the fragment in content_frame with an immediate commit. Only the initial web page is
     * added this way; later changes go through Utility.switchFragment.
     */
    public void addFragment(Fragment fragment) {
        childFragmentManager.beginTransaction().add(R.id.content_frame, fragment).commit();
    }
}
