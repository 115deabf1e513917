/*
 * Shows the topics of one group in a pull-to-refresh list and opens a topic search when a topic is
 * tapped. onActivityCreated reads the group arguments and starts the first load only when a group
 * number is present. Refresh asks for page 1 and load-more asks for nextPage. loadTopics cancels
 * any pending call and passes a new sequence number. handleResponse applies only the reply whose
 * params report that number, replacing the list on page 1 and appending otherwise. The topics list
 * and adapter live in fields, so a recreated view gets the same adapter back.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.TopicManager;
import cn.soldalix.groups.logic.transport.data.TopicResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.adapter.KeyValueAdapter;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.groups.ui.view.TextFormatter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * 话题列表
 */
@FragmentName("TopicListFragment")
public class TopicListFragment extends BaseFragment2 implements View.OnClickListener,
        AdapterView.OnItemClickListener, MGSwipeRefreshListView.OnRefreshListener, KeyValueAdapter.TitleProvider<TopicResp.Topic> {

    private MGSwipeRefreshListView listView;
    private KeyValueAdapter<TopicResp.Topic> topicAdapter;
    private ArrayList<TopicResp.Topic> topics;

    /**
     * Page to request on load-more; set to the answered page plus one after a non-empty reply.
     */
    private int nextPage;

    /**
     * Only the latest call is kept, so the next load or onDestroyView can cancel it.
     */
    private Call<TopicResp> topicCall;
    private TopicManager topicService;
    /**
     * Increased before each request; handleResponse drops any reply whose params' getPage()
     * differs from it.
     */
    private int requestSeq;
    private View emptyView;

    private String groupNumber;//群号
    private String groupName;

    private String groupType;

    private String groupId = null;

    /**
     * 加载话题，取消上一次未完成的请求
     */
    private void loadTopics(String name, int page) {
        if(topicService == null) {
            topicService = new TopicManager(getActivity().getApplicationContext());
        }

        // Cancelling the earlier call and increasing requestSeq together keep a slow older reply
        // from overwriting newer results.
        if(topicCall != null) {
            topicCall.cancel();
        }
        topicCall = topicService.searchTopic(name, groupNumber, ++requestSeq, page, new WeakRefResponseListener(this));
    }

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_sub_pull_list_view, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle activityArgs = getArguments();
        if (null != activityArgs) {
            groupId = activityArgs.getString("group_id");
            groupNumber = activityArgs.getString("group_number");
            groupName = activityArgs.getString("group_name");
            groupType = activityArgs.getString("group_type");
            UIAction.setSubTitleText(this, StringUtils.nullToEmpty(groupName));
        }

        // Load-more stays off until a reply with topics arrives.
        listView.setCanLoadMore(false);

        // Without a group number nothing is loaded, and pull-to-refresh is disabled.
        if (groupNumber != null) {
            listView.setCanRefresh(true);
            initHandler();
            listView.setRefreshing();
            onRefresh(listView);
        } else {
            listView.setCanRefresh(false);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
            return;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (topicCall != null) {
            topicCall.cancel();
        }
        // The topics are cleared, but the list object and adapter stay for a recreated view.
        if (topics != null) {
            topics.clear();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TopicResp.Topic item = (TopicResp.Topic) parent.getItemAtPosition(position);
        if (item == null) {
            return;
        }
        String topic = item.getTopic();
        // Rows without topic text open nothing.
        if (!StringUtils.isEmpty(topic)) {
            SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(groupId, groupNumber, groupType, groupName);
            /** 设置搜索类型为话题搜索*/
            options.setSearchType(1);
            options.setTopic(topic);

            startActivity(SearchMessage.createIntent(getActivity(), options));
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);
        UIAction.setTitleText(this, R.string.main_right_menu_filter_topic);

        listView = (MGSwipeRefreshListView) view.findViewById(R.id.pull_list);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        // On a recreated view, the adapter built from earlier replies is attached again.
        if (topicAdapter != null) {
            listView.setAdapter(topicAdapter);
        }
    }

    @Override
    public void onLoadMore(MGSwipeRefreshListView listView) {
        loadTopics(null, nextPage);
    }

    @Override
    public CharSequence getTitle(TopicResp.Topic item) {
        String topic = item.getTopic();
        // A null topic formats as empty text.
        return TextFormatter.format(topic == null ? "" : topic, false);
    }


    @Override
    public void onRefresh(MGSwipeRefreshListView listView) {
        loadTopics(null, 1);
    }

    @Override
    protected void handleResponse(Response response) {
        // The base class sees every response first; this method then returns if the fragment is
        // detached.
        super.handleResponse(response);
        if(!isAdded()) {
            return;
        }

        Request request = response.getRequestInfo();

        int requestId = request.getRequestId();
        switch (requestId) {
            case 1536:{
                TopicManager.TopicSearchParams searchParams = (TopicManager.TopicSearchParams) request.getData();
                // Stale-reply check: only a reply whose params' getPage() equals the latest
                // requestSeq is applied.
                if (searchParams.getPage() != requestSeq) {
                    return;
                }
                // The refresh indicator stops even when the reply is an error.
                listView.completeRefresh();
                TopicResp resp = (TopicResp) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                    return;
                }
                List<TopicResp.Topic> items = resp.getTaggings();
                // getSize() is used as the page number: 1 means a first page, and that reply
                // replaces the existing topics.
                int size = searchParams.getSize();
                if (size == 1) {
                    if (topics != null) {
                        topics.clear();
                    }
                }
                // An empty first page shows the empty view, bound once, and turns load-more off.
                // An empty later page keeps load-more on but marks that there is no more data.
                if (items == null || items.isEmpty()) {
                    if (size == 1) {
                        if (emptyView == null) {
                            emptyView = UIAction.bindEmptyView(listView, getView());
                            TextView tv = (TextView) emptyView.findViewById(R.id.empty_text);
                            tv.setText(R.string.topic_list_empty_text);
                        }
                        listView.setCanLoadMore(false);
                    } else {
                        listView.setCanLoadMore(true);
                        listView.setNoMore(null);
                    }
                } else {
                    if (topics == null) {
                        topics = new ArrayList<TopicResp.Topic>();
                    }
                    topics.addAll(items);
                    // For example, a non-empty reply for page 2 appends its topics and sets
                    // nextPage to 3.
                    nextPage = size + 1;
                    listView.setCanLoadMore(true);
                }

                // The adapter is created on the first applied reply; after that it only receives
                // the list again and is notified.
                if (topicAdapter == null) {
                    topicAdapter = new KeyValueAdapter<TopicResp.Topic>(getActivity(), R.layout.pref_item_a);
                    topicAdapter.setTitleProvider(this);
                    topicAdapter.setItems(topics);
                    listView.setAdapter(topicAdapter);
                } else {
                    topicAdapter.setItems(topics);
                    topicAdapter.notifyDataSetChanged();
                }
            }
            break;
            default:{
            }
            break;
        }
    }
}
