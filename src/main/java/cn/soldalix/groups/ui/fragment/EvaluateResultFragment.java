/*
 * Shows a user's encourage or integral summary as a list and opens a per-user evaluation screen
 * when a row is tapped. In onActivityCreated it first shows any cached response stored under a key
 * chosen by sourceType, then sends a fresh query whose reply comes back through handleResponse.
 * Both paths build the same users list and pass it to dispatchResult. dispatchResult posts the
 * integrals to the Handler with a 500 ms delay and calls the ResultListener at once. handleMessage
 * then binds the integrals to the adapter. setListenerAndType has to be called before
 * onActivityCreated, because sourceType is read there.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.EncourageManager;
import cn.soldalix.groups.logic.transport.data.IntegralRankResp;
import cn.soldalix.groups.logic.transport.data.IntegralRankResp.RankUser;
import cn.soldalix.groups.logic.transport.data.IntegralRankResp.UserIntegral;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.EvaluateSummaryAdapter;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.ExtendLinearListView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

@FragmentName("EvaluateResultFragment")
public class EvaluateResultFragment extends BaseFragment2 implements AdapterView.OnItemClickListener, Handler.Callback, View.OnClickListener {

    /**
     * Bound in onViewCreated; handleMessage relies on it, so its delayed message must not run
     * before the view exists.
     */
    private ExtendLinearListView listView;

    private EvaluateSummaryAdapter adapter;

    /**
     * Creates the adapter lazily on first use and registers this fragment as its item click
     * listener, so onViewCreated and handleMessage share one instance.
     */
    private EvaluateSummaryAdapter getAdapter() {
        if (adapter == null) {
            adapter = new EvaluateSummaryAdapter(getActivity());
            adapter.setItemClickListener(this);
        }
        return adapter;
    }

    private ResultListener listener;
    /**
     * sourceType "group" picks the group cache key and group query, suppresses the listener
     * callback and sets evaluate type "18" on detail intents; any other value, or null, takes the
     * personal path.
     */
    public void setListenerAndType(ResultListener listener, String sourceType){
        this.listener = listener;
        this.sourceType = sourceType;
    }
    private String sourceType;

    @Override
    protected void handleResponse(Response response) {
        // Replies can arrive after the fragment is detached, when getActivity() would return null,
        // so they are dropped.
        if (isAdded()) {
            int requestId = response.getRequestInfo().getRequestId();
            if (requestId == 4608 ||
                    requestId == 4613) {
                IntegralRankResp r = (IntegralRankResp) response.getData();
                // A missing body or any code other than 1 counts as failure; nothing is dispatched
                // and the list keeps whatever it showed before, such as cached data.
                if (r == null || r.getCode() != 1) {
                    UIAction.handleFailedResponse(this, getActivity(), response, 0);
                } else {
                    List<UserIntegral> userIntegrals = r.getUserIntegrals();
                    List<IntegralRankResp.RankUser> users = r.getUsers();
                    String reportUrl = r.getReportUrl();
                    String url = r.getUrl();
                    // Example: users [A, B], reportUrl "r" and url "u" become [entry(r), A, B,
                    // entry(u)], where each added entry carries only a url. An empty url leaves
                    // that end of the list unchanged.
                    if (users == null) {
                        users = new ArrayList<>();
                    }
                    if (!StringUtils.isEmpty(reportUrl)) {
                        RankUser user = new RankUser();
                        user.setUrl(reportUrl);
                        users.add(0, user);
                    }
                    if (!StringUtils.isEmpty(url)) {
                        RankUser user = new RankUser();
                        user.setUrl(url);
                        users.add(user);
                    }
                    dispatchResult(userIntegrals, users);
                }
            } else {
                super.handleResponse(response);
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (!isAdded()) {
            return false;
        }
        // Only what == 1, which dispatchResult posts, is handled here; returning false hands other
        // messages to the Handler's own handleMessage.
        if (msg.what != 1) {
            return false;
        }
        // The cast is unchecked; obj is the userIntegrals list from the response, which may be
        // null.
        List<UserIntegral> list = (List<UserIntegral>) msg.obj;
        EvaluateSummaryAdapter listAdapter = getAdapter();
        listAdapter.setItems(list);
        listAdapter.notifyDataSetChanged();
        listView.setAdapter(listAdapter);
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String userId = getCurrentUserId();

        // The personal request type and key are the default; a "group" source replaces both, so
        // the two kinds of summary never share a cache entry.
        String requestType = "encourage_summary";
        String key = EncourageManager.buildCacheKey(userId, "encourage_summary", groupNumber, null).key;
        if ("group".equals(sourceType)){
            requestType = "g_encourage_summary";
            key = EncourageManager.buildCacheKey(userId, "g_encourage_summary", groupNumber, null).key;
        }

        // A cached success with code 1 is shown straight away. The network reply then dispatches
        // again, so the listener can be called twice for one screen.
        IntegralRankResp result = Utility.loadCachedData(getActivity(), getCurrentUserId(), key, IntegralRankResp.class);
        if (result != null && result.getCode() == 1) {
            List<UserIntegral> userIntegrals = result.getUserIntegrals();
            List<RankUser> users = result.getUsers();
            String url = result.getUrl();
            String reportUrl = result.getReportUrl();
            if (users == null) {
                users = new ArrayList<>();
            }
            if (!StringUtils.isEmpty(reportUrl)) {
                RankUser user = new RankUser();
                user.setUrl(reportUrl);
                users.add(0, user);
            }
            if (!StringUtils.isEmpty(url)) {
                RankUser user = new RankUser();
                user.setUrl(url);
                users.add(user);
            }
            dispatchResult(userIntegrals, users);
        }
        initHandler();
        // Both queries receive the same userId, groupNumber and requestType computed above; their
        // replies come back to handleResponse.
        if ("group".equals(sourceType))
            new EncourageManager(getActivity()).queryGroupEncourageSummary(userId, groupNumber, requestType, true, new WeakRefResponseListener(this));
        else
            new EncourageManager(getActivity()).queryEncourageSummary(userId, groupNumber, requestType, true, new WeakRefResponseListener(this));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.item) {
            UserIntegral item = (UserIntegral) v.getTag();
            // Views without a UserIntegral tag are ignored.
            if (item == null) {
                return;
            }
            openDetail(groupId, groupNumber, item);
        }
    }

    private String groupId;
    private String groupNumber;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes arguments are present. "group_name" is read and discarded.
        Bundle bundle = getArguments();
        groupId = bundle.getString("group_id");
        groupNumber = bundle.getString("group_number");
        bundle.getString("group_name");
    }

    /**
     * Ignores taps on header rows, on rows with no item or no user id, and on rows whose isClick
     * string is not the string form of Constants.EnableState.enabled.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition already accounts for header views, so only the header check uses the offset
        if (parent instanceof ListView && position - ((ListView) parent).getHeaderViewsCount() < 0) {
            return;
        }
        UserIntegral item = (UserIntegral) parent.getItemAtPosition(position);
        if (item == null || item.getUserId() == null) {
            return;
        }
        if (!String.valueOf(Constants.EnableState.enabled).equals(item.getIsClick())) {
            return;
        }
        openDetail(groupId, groupNumber, item);
    }

    /**
     * Created while the fragment is constructed, so it uses that thread's Looper, and sends every
     * message to handleMessage on this fragment.
     */
    private Handler handler = new Handler(this);
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ExtendLinearListView) view.findViewById(R.id.list);
        listView.setAdapter(getAdapter());
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater,
                                     ViewGroup container,
                                     Bundle savedInstanceState) {
        return inflater.inflate(R.layout.evaluate_result_list, container, false);
    }

    /**
     * The list fills 500 ms after this call. The listener gets the users list immediately, and
     * only for sources other than "group".
     */
    private void dispatchResult(List<UserIntegral> userIntegrals, List<RankUser> users) {
        Message message = handler.obtainMessage();
        message.what = 1;
        message.obj = userIntegrals;
        handler.sendMessageDelayed(message, 500);
        if (listener != null && !"group".equals(sourceType)){
            listener.onUsersLoaded(users);
        }
    }

    /**
     * The user id is converted to a string for the intent. Only the group source adds evaluate
     * type "18"; other sources use the intent's default.
     */
    protected void openDetail(String groupId, String groupNumber, UserIntegral item) {
        Intent intent = NormalActivity.createUserEvaluateIntent(getActivity(), String.valueOf(item.getUserId()), item.getName(), groupNumber);
        if ("group".equals(sourceType)){
            NormalActivity.setEvaluateType(intent, "18");
        }
        startActivity(intent);
    }

    /**
     * Hears the ranked users of each result that is not from a group source.
     */
    public interface ResultListener {
        /**
         * users is never null. It may begin with a reportUrl-only entry and end with a url-only
         * entry.
         */
        void onUsersLoaded(List<RankUser> users);
    }
}
