/*
 * Lists the questions a teacher's students answered wrongly, one page at a time, for a chosen
 * group. onActivityCreated requests the group list; the 4380 branch of handleResponse picks the
 * first group, writes its label into the range header and requests page 0. The range header opens
 * a picker with request code 1, and its result replaces the selected group the same way. Replies
 * 4381 and 4382 merge a page into questionList, set pageIndex to the next page and turn load-more
 * on or off. onRefresh and onLoadMore then choose the load call from selectedGroup, preferring a
 * non-zero group id over a group number.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.PraxisManager;
import cn.soldalix.groups.logic.transport.data.PraxisGroupInfo;
import cn.soldalix.groups.logic.transport.data.PraxisGroupItem;
import cn.soldalix.groups.logic.transport.data.PraxisListResp;
import cn.soldalix.groups.logic.transport.data.Question;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PraxisQuestionDetail;
import cn.soldalix.groups.ui.adapter.PraxisListAdapter;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.groups.ui.view.PraxisOptionsView;
import cn.soldalix.groups.ui.view.PraxisView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.List;

/**
 * 教师--知识问答
 */
@FragmentName("TeacherPraxisMistakeAnswerListFragment")
public class TeacherPraxisMistakeAnswerListFragment extends BaseFragment2 implements View.OnClickListener,
        MGSwipeRefreshListView.OnRefreshListener, PraxisView.PraxisViewListener, PraxisOptionsView.AnswerDetailListener {

    private MGSwipeRefreshListView listView;

    private PraxisListAdapter adapter;

    private PraxisManager dataService;
    /**
     * The page the next load-more asks for. It is reset to 0 by every fresh load and advanced only
     * by a reply that reports more pages.
     */
    private int pageIndex;

    /**
     * Questions accumulated across pages. A reply for page 0 clears it before adding.
     */
    private List<Question> questionList;

    /**
     * Set by the reply branch: true after a 4381 reply and false after a 4382 reply. It is passed
     * to the question detail screen as its show flag.
     */
    private boolean refreshing;

    /**
     * The current range choice. Refresh and load-more read its group id and number to decide which
     * query to send.
     */
    private PraxisGroupItem selectedGroup;
    private TextView countText;
    private TextView rangeText;

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_pull_list_view, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (MGSwipeRefreshListView) view.findViewById(R.id.pull_list);
        // Pull-to-refresh and load-more start off. Only a reply that reports a next page turns
        // load-more on.
        listView.setCanRefresh(false);
        listView.setCanLoadMore(false);
        listView.setCallPullUpWhileScrollTo(10);
        listView.setOnRefreshListener(this);
        UIAction.setTitleText(this, R.string.user_mistake_answer);
        UIAction.setRightTitleButton(view, R.string.summary_title, this);
        // The headers are added here, before onActivityCreated sets the adapter, because older
        // ListView versions reject addHeaderView after setAdapter.
        addRangeAndCountHeaders();
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);
    }

    private PraxisManager getPraxisManager() {
        if (dataService == null) {
            // The manager keeps the application context, not the activity.
            dataService = new PraxisManager(getActivity().getApplicationContext());
        }
        return dataService;
    }

    private void addRangeAndCountHeaders() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View groupRange = inflater.inflate(R.layout.pref_item_a, listView, false);
        UIAction.setItemValueRightAligned(groupRange, R.id.item, R.string.praxis_mistake_answer_rang);
        UIAction.setItemValue(groupRange, getString(R.string.all));
        // rangeText is the view that later shows the selected group's name.
        rangeText = UIAction.setItemArrowClickable(groupRange, R.id.item, R.string.shop_order_area_hint, this);
        groupRange.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        // Both headers are added as non-selectable, so tapping them does not count as a list item
        // click.
        listView.getRefreshableView().addHeaderView(groupRange, null, false);

        View countView = inflater.inflate(R.layout.list_section_item, listView, false);
        countText = (TextView) countView.findViewById(R.id.section_title);
        // The count header starts at 0 and is updated from each successful page reply.
        countText.setText(getString(R.string.praxis_count_fmt, 0));
        countView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        listView.getRefreshableView().addHeaderView(countView, null, false);
    }

    private PraxisListAdapter getAdapter() {
        if (adapter == null) {
            adapter = new PraxisListAdapter(getActivity(), false, true, false, this, null);
            adapter.setJoinFlag(true);
        }
        return adapter;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.item) {
            Intent i = TeacherPraxisMistakeAnserRangeFragment.createIntent(getActivity());
            // Request code 1 is the code onActivityResult checks for the picker result.
            startActivityForResult(i, 1);
        } else if (id == R.id.title_left_img_btn) {
            finishSelf();
        } else if (id == R.id.title_right_btn) {
            Intent push = PraxisTabFragment.newIntent(getActivity());
            startActivity(push);
        }
    }

    public static Intent createIntent(Context context) {
        return NormalActivity.createFragmentIntent(context, TeacherPraxisMistakeAnswerListFragment.class);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        listView.setAdapter(getAdapter());

        pageIndex = 0;
        // pageIndex is reset before the group list is requested, so the first page load starts at
        // 0.
        getPraxisManager().loadMistakeAnswerGroups(createWeakResponseListener());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == 1) {
                // The picker returns the group as JSON in the "text" extra. Empty or unparseable
                // text leaves the current selection unchanged.
                String text = data.getStringExtra("text");
                if (StringUtils.isEmpty(text)) {
                    return;
                }
                PraxisGroupItem item = PraxisGroupItem.parseJson(text);
                if (item == null) {
                    return;
                }
                // The label prefers the group's name and falls back to its group name.
                rangeText.setText(StringUtils.nullToEmpty(StringUtils.isEmpty(item.groupInfo.getName()) ? item.groupInfo.getGroupName() : item.groupInfo.getName()));
                selectedGroup = item;
                Long groupId = item.groupInfo.getGroupId();
                String groupNo = item.groupInfo.getGroupNumber();
                // A group id of null or 0 counts as missing, and the group number is used instead.
                // For example, id 0 with number "G1" loads page 0 through loadUserMistakeAnswer
                // with "G1".
                if (groupId != null && groupId != 0L) {
                    pageIndex = 0;
                    getPraxisManager().loadMistakeAnswerByGroup(pageIndex, String.valueOf(groupId), createWeakResponseListener());
                } else if (!StringUtils.isEmpty(groupNo)) {
                    pageIndex = 0;
                    getPraxisManager().loadUserMistakeAnswer(pageIndex, groupNo, createWeakResponseListener());
                }
            }
        } else {
            // Results that are not OK, or that have no data, are passed to the base class.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void handleResponse(Response response) {
        Request r = response.getRequestInfo();
        int requestId = r.getRequestId();
        switch (requestId) {
            case 4380:
                PraxisListResp rangeResp = (PraxisListResp) response.getData();
                if (rangeResp == null || rangeResp.getCode() != 1) {
                    showResponseError(response);
                } else {
                    List<PraxisGroupInfo> datas = rangeResp.getDatas();
                    if (datas != null && !datas.isEmpty()) {
                        // The first group in the reply becomes the selection, and page 0 for it is
                        // requested. An empty list selects nothing and loads nothing.
                        PraxisGroupInfo info = datas.get(0);
                        if(info != null) {
                            rangeText.setText(StringUtils.nullToEmpty(StringUtils.isEmpty(info.getName()) ? info.getGroupName() : info.getName()));
                            selectedGroup = new PraxisGroupItem(info);
                            Long groupId = selectedGroup.groupInfo.getGroupId();
                            String groupNo = selectedGroup.groupInfo.getGroupNumber();
                            if (groupId != null && groupId != 0L) {
                                pageIndex = 0;
                                getPraxisManager().loadMistakeAnswerByGroup(pageIndex, String.valueOf(groupId), createWeakResponseListener());
                            } else if (!StringUtils.isEmpty(groupNo)) {
                                pageIndex = 0;
                                getPraxisManager().loadUserMistakeAnswer(pageIndex, groupNo, createWeakResponseListener());
                            }
                        }
                    }
                    super.handleResponse(response);
                }
                break;
            case 4381:
            case 4382:
                // The refresh indicator is stopped before the result is checked, so it also stops
                // when the request fails.
                listView.completeRefresh();
                PraxisListResp resp = (PraxisListResp) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    showResponseError(response);
                } else {
                    // The request's data is the page index it asked for. Page 0 is a fresh load,
                    // so earlier questions are dropped.
                    int index = (Integer) r.getData();
                    if (index == 0) {
                        if (questionList != null) {
                            questionList.clear();
                        }
                    }

                    List<? extends Question> items = resp.getQuestions();
                    if (questionList == null) {
                        questionList = new ArrayList<Question>();
                    }
                    if (items != null) {
                        questionList.addAll(items);
                    }

                    // A missing hasNextPage counts as no more pages. Otherwise the page after the
                    // one this request asked for becomes the next page sent. For example, a reply
                    // to page 3 with hasNextPage 1 makes the next load-more ask for page 4.
                    int hasNext = resp.getHasNextPage() == null ? 0 : resp.getHasNextPage();
                    if (hasNext != 1 || resp.getCurrentPage() == null) {
                        listView.setCanLoadMore(false);
                    } else {
                        pageIndex = index + 1;
                        listView.setCanLoadMore(true);
                    }

                    // A 4381 reply puts the adapter in teacher mode with join counts and a sort
                    // listener. Any other reply turns both off.
                    if (requestId == 4381) {
                        refreshing = true;
                        getAdapter().setTeacher(true);
                        getAdapter().setJoinFlag(true);
                        getAdapter().setJoinCountEnabled(true);
                        getAdapter().setSortListener(this);
                    } else {
                        refreshing = false;
                        getAdapter().setTeacher(false);
                        getAdapter().setJoinFlag(true);
                        getAdapter().setJoinCountEnabled(false);
                    }
                    // The raw List cast lets the List<Question> be passed to setItems.
                    getAdapter().setItems((List) questionList);
                    getAdapter().notifyDataSetChanged();
                    // The count header shows the server's total, or 0 when the total is missing.
                    countText.setText(getString(R.string.praxis_count_fmt, resp.getCount() == null ? 0 : resp.getCount()));
                }
                break;
            default:
                super.handleResponse(response);
        }
    }

    @Override
    public void onRefresh(MGSwipeRefreshListView listView) {
        Long groupId = null;
        String groupNo = null;
        if (selectedGroup != null && selectedGroup.groupInfo != null) {
            groupId = selectedGroup.groupInfo.getGroupId();
            groupNo = selectedGroup.groupInfo.getGroupNumber();
        }

        // The same priority as the picker applies. With no usable group id or number, the user's
        // mistakes are loaded with a null group number.
        if (groupId != null && groupId != 0L) {
            pageIndex = 0;
            getPraxisManager().loadMistakeAnswerByGroup(pageIndex, String.valueOf(groupId), createWeakResponseListener());
        } else if (!StringUtils.isEmpty(groupNo)) {
            pageIndex = 0;
            getPraxisManager().loadUserMistakeAnswer(pageIndex, groupNo, createWeakResponseListener());
        } else {
            pageIndex = 0;
            getPraxisManager().loadUserMistakeAnswer(pageIndex, null, createWeakResponseListener());
        }
    }

    @Override
    public void onLoadMore(MGSwipeRefreshListView listView) {
        Long groupId = null;
        String groupNo = null;
        if (selectedGroup != null && selectedGroup.groupInfo != null) {
            groupId = selectedGroup.groupInfo.getGroupId();
            groupNo = selectedGroup.groupInfo.getGroupNumber();
        }

        // pageIndex is not reset here; it is the next page set by the last successful reply.
        if (groupId != null && groupId != 0L) {
            getPraxisManager().loadMistakeAnswerByGroup(pageIndex, String.valueOf(groupId), createWeakResponseListener());
        } else if (!StringUtils.isEmpty(groupNo)) {
            getPraxisManager().loadUserMistakeAnswer(pageIndex, groupNo, createWeakResponseListener());
        } else {
            getPraxisManager().loadUserMistakeAnswer(pageIndex, null, createWeakResponseListener());
        }
    }

    @Override
    public void onPraxisSelected(Question question) {

    }

    @Override
    public void onQuestionClick(Question question, int position) {
        if(question == null) {
            return;
        }
        // The question is passed to the detail screen as JSON together with its list position. The
        // screen is told to show incorrect answers and gets the refreshing flag.
        String body = question.toJson();
        Intent intent = PraxisQuestionDetail.createIntent(getActivity(), body, position);
        PraxisQuestionDetail.setDispUncorrect(intent, true);
        PraxisQuestionDetail.setShowFlag(intent, refreshing);
        startActivity(intent);
    }

    @Override
    public void onAnswerDetail(int position, String id) {

    }
}
