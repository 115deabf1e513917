/*
 * Shows the answers submitted to one homework item as a searchable list, with an optional
 * statistics header and an empty-state header. initArguments reads the launch options and builds
 * the statistics header, and onActivityCreated requests the homework metadata and registers a
 * refresh receiver. Network replies come back through onRequestResponse, which dispatches on
 * request id to store score categories, fill the statistics header or read the score type.
 * onLoadFinished regroups loader rows into the user's own answer, an "excellent" section and a
 * section for other answers. onItemAction needs scoreType, and for type "1" also categories,
 * before it can open the scoring screen.
 */
package app.homework;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.architecture.comm.CommUtils;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.logic.CategoryRequest;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.HomeworkApi;
import cn.soldalix.groups.logic.LoaderListeners;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.loader.MessageListLoader;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.data.PraxisReport;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.MessageListAdapter2;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.ui.fragment.LaunchParams;
import cn.soldalix.groups.ui.view.AudioBubbleView;
import cn.soldalix.groups.ui.view.MessageAudiosView;
import cn.soldalix.groups.ui.view.SearchBar;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 作业详情描述界面
 */
@FragmentName("HomeworkOnlineDetailFragment")
public class HomeworkOnlineDetailFragment extends SearchMessageFragment {

    /**
     * Message type from the launch options, forwarded to the answer screen and checked against
     * "1002" and "1208" in onMessageResponse.
     */
    private String homeworkMessageType;
    private String homeworkId;
    private HomeworkApi requester;
    private String ownerId;
    private String senderId;
    private View stateView;
    private TextView stateText;
    private TextView evaluateText;
    /**
     * Score categories from a category reply. onItemAction refuses to open scoring while scoreType
     * is "1" and this is empty.
     */
    private ArrayList<CategoryResp.Category> categories;
    private RefreshReceiver refreshReceiver;
    private SearchBar searchBar;
    /**
     * Derived from the remark's appraise info in initArguments. It is copied onto every listed
     * message and alone is enough to set hasStatistics.
     */
    private boolean canEdit;
    private PraxisReport.PraxisStatistics statistics;
    /**
     * Set in onActivityCreated. When true, a reply to request 1024 with no message content
     * triggers requestStatistics.
     */
    private boolean hasStatistics;
    /**
     * Read from the "m_homework_score_type" metadata entry. It stays null until that reply
     * arrives, and onItemAction treats null as still loading.
     */
    private String scoreType;
    private String scoreTypeTitle;
    /**
     * Answer state parsed from the remark's answer info and stamped onto each message in
     * onLoadFinished. It stays null when the remark or its answer info is empty.
     */
    private Message.RichContent answerStatus;
    private String remark;
    private View emptyHeaderView;
    /**
     * Becomes true on the first showEmptyHeader call and is not reset anywhere in this class.
     */
    private boolean emptyShown;


    /**
     * Builds the statistics header and adds it above the list rows. It runs from initArguments
     * only when options and searchGroupNumber are present, so stateView and stateText stay null
     * otherwise.
     */
    private void addStatisticsHeader() {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.pref_homework_count_state, getListView(), false);
        stateView = v.findViewById(R.id.homework_state);
        stateView.setOnClickListener(this);
        stateText = (TextView) v.findViewById(R.id.homework_state_txt);
        evaluateText = (TextView) v.findViewById(R.id.homework_evaluate_txt);
        evaluateText.setText("");
        // The inflated row sits inside a vertical LinearLayout given AbsListView params, so the
        // header spans the list width and wraps its height.
        LinearLayout containerView = new LinearLayout(getActivity());
        containerView.setOrientation(LinearLayout.VERTICAL);
        containerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        containerView.addView(v);
        // Passing false for isSelectable keeps taps on the header row from reaching the list's
        // item-click handling. Clicks reach stateView through its own listener instead.
        getListView().addHeaderView(containerView, getListView(), false);

        // The header stays hidden until updateStatistics receives non-null statistics.
        ViewUtil.setGone(stateView);
    }

    /**
     * 没有答案时显示空视图
     */
    private void showEmptyHeader() {
        // emptyShown keeps this from running twice. emptyHeaderView is inflated and added as a header
        // only once per fragment instance.
        if (!emptyShown) {
            if (emptyHeaderView == null) {
                emptyHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.list_empty_view, getListView(), false);
                ImageView emptyIcon = (ImageView) emptyHeaderView.findViewById(R.id.empty_icon);
                TextView emptyText = (TextView) emptyHeaderView.findViewById(R.id.empty_text);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Margins are in raw pixels, so the icon's 50-pixel top offset is not scaled by
                // screen density.
                params.setMargins(0, 50, 0, 0);
                emptyIcon.setLayoutParams(params);
                emptyText.setText(R.string.homework_no_answer);
                emptyHeaderView.setBackgroundColor(getResources().getColor(R.color.bg_item_normal));
                emptyHeaderView.findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
                // Once added, this header is removed only in onLoadFinished when rows arrive.
                // After that, emptyShown keeps it from being added again.
                getListView().addHeaderView(emptyHeaderView, getListView(), false);
            }
            // Load-more is turned off while the empty state is shown, so the list does not page
            // further.
            pullListView.setCanLoadMore(false);
            emptyShown = true;
        }
    }

    @Override
    protected void getGroupLogic() {
        // Deletes every row whose type column equals "1067" from this fragment's content URI each
        // time the hook runs.
        final ContentResolver cr = getActivity().getContentResolver();
        final String where = "type=?";
        final String[] args = new String[]{"1067"};
        cr.delete(getContentUri(), where, args);
    }

    @Override
    protected void hideFooterView() {
        // Hides the subtitle only when it exists. Nothing here restores it.
        if (ViewUtil.isNotNull(subTitleTextView)) {
            subTitleTextView.setVisibility(View.GONE);
        }
    }

    /**
     * 作业的统计信息
     */
    public void requestStatistics() {
        // The requester is created lazily and shared with requestHomeworkMetaData. It uses the
        // application context, so it does not hold the activity.
        if (requester == null) {
            requester = new HomeworkApi(getActivity().getApplicationContext());
        }
        // The reply carries a PraxisReport and is handled by request id 6664 in onRequestResponse,
        // which passes it to updateStatistics.
        requester.queryStatistics(homeworkId, new WeakRefResponseListener(this));
    }

    /**
     * 作业信息
     */
    public void requestHomeworkMetaData() {
        // The message number is looked up from the searched group number and the current user,
        // then used as the query key.
        String msgNumber = GroupManager.getMessageNumber(getActivity(), searchGroupNumber,
                getCurrentUserId());
        if (requester == null) {
            requester = new HomeworkApi(getActivity().getApplicationContext());
        }
        // Uses the same lazily created requester as requestStatistics. The literal arguments are
        // passed through unchanged.
        requester.queryMessages(msgNumber, "1002", "1", new WeakRefResponseListener(this));
    }

    @Override
    public void onAudioPlayChanged(AudioBubbleView.AudioPlayController controller, String id) {
        // Playback callbacks can arrive after the fragment is detached. Returning early avoids
        // touching views and resources that are gone.
        if (!isAdded()) {
            return;
        }

        refreshAudioState();
        // Without a controller or a list there is no row to inspect, so the adapter is just
        // redrawn to reflect the new play state.
        if (controller == null || pullListView == null || pullListView.getRefreshableView() == null) {
            BaseAdapter adapter;
            if ((adapter = cardAdapter) != null) {
                adapter.notifyDataSetChanged();
            }
            return;
        }

        // findAudioView returns a MessageAudiosView. Since it is assigned here, MessageAudiosView
        // must be a LinearLayout subtype.
        LinearLayout audioHolderView = findAudioView(controller);
        if (audioHolderView == null) {
            BaseAdapter adapter;
            if ((adapter = cardAdapter) != null) {
                adapter.notifyDataSetChanged();
            }
            return;
        }

        // Chains playback to the next clip. For children A, B and C with B playing, B sets find
        // and is skipped, and the next pass clicks C's play_or_pause. If C has no such control,
        // the method returns without redrawing.
        boolean find = false;
        int count = audioHolderView.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = audioHolderView.getChildAt(i);
            Object obj = view.getTag(R.id.item);
            if (obj != null && obj instanceof ContentQueries.Attachment) {
                ContentQueries.Attachment attachment = (ContentQueries.Attachment) obj;
                String aId = attachment.getAId();
                if (StringUtils.isEqual(controller.getPlayingId(), aId)) {
                    find = true;
                    continue;
                }
            }

            if (find) {
                View playControlView = view.findViewById(R.id.play_or_pause);
                if (playControlView != null) {
                    playControlView.performClick();
                }
                return;
            }
        }

        // Reached when the playing clip is the last child or is not found. The adapter is redrawn
        // so the rows show the stopped state.
        BaseAdapter adapter;
        if ((adapter = cardAdapter) != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onRequestResponse(Response response) {
        // Replies can arrive after detachment, and the handlers below need getActivity.
        if (!isAdded()) {
            return;
        }
        Request request = response.getRequestInfo();
        int requestId = request.getRequestId();
        switch (requestId) {
            case 1280: {
                CategoryResp resp = (CategoryResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    // Stored for onItemAction, which passes the list to the scoring screen. On
                    // failure the old list is kept and a message is shown.
                    categories = resp.getCategories();
                } else {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                }
            }
            return;

            case 1024: {
                // The request's message content is read before super handles the reply. Statistics
                // are requested only when that content is null and hasStatistics is set.
                ViewUtil.setGone(progressBar);

                MessageManager.MessageParams params = (MessageManager.MessageParams) request.getData();
                String content = null;
                if (params != null && params.getMessage() != null) {
                    content = params.getMessage().getContent();
                }
                super.onRequestResponse(response);
                if (hasStatistics && content == null) {
                    requestStatistics();
                }
            }
            return;

            case 6664: {
                PraxisReport report = (PraxisReport) response.getData();
                if (report != null && report.getCode() == 1) {
                    // On failure, null is passed so updateStatistics hides the statistics header
                    // instead of showing old numbers.
                    updateStatistics(report.getStatistics());
                } else {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                    updateStatistics(null);
                }
                return;
            }
            case 6659: {
                CategoryResp resp = (CategoryResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    List<MetaData> metaDatas = resp.getMetaDatas();
                    if (Utility.isCollectionNotEmpty(metaDatas)) {
                        for (MetaData md : metaDatas) {
                            if ("m_homework_score_type".equals(md.getKey())) {
                                scoreType = md.getValue();
                                scoreTypeTitle = md.getExtension();
                                // The last score type is saved and the adapter redrawn only when
                                // it differs from the stored one, so rows reflect a new scoring
                                // mode.
                                if (!AppPreferences.getHomeWorkLastScoreType(getActivity()).equals(scoreType)) {
                                    AppPreferences.saveHomeWorkLastScoreType(getActivity(), scoreType);
                                    cardAdapter.notifyDataSetChanged();
                                }

                                // Type "1" needs categories before scoring can start, so they are
                                // fetched here and the scan stops at the first matching entry.
                                if ("1".equals(scoreType)) {
                                    //请求资源category
                                    loadScoreCategories(scoreTypeTitle);
                                    return;
                                }
                            }
                        }
                    }
                }
                // Every 6659 reply returns here without calling super, whether or not a score type
                // was found.
                return;
            }
        }
        // Request ids not handled above go to the parent's handling.
        super.onRequestResponse(response);
    }

    @Override
    protected void onMessageResponse(Response response) {
        // Only a successful, non-empty reply is used, and only its first message is inspected.
        MessageListResp resp = (MessageListResp) response.getData();
        if (resp == null || resp.getCode() != 1) {
            return;
        }

        List<Message> msgs = resp.getMessages();
        if (msgs == null || msgs.isEmpty()) {
            return;
        }

        Message msg = msgs.get(0);
        String actionType = msg.getActionType();
        ContentQueries.Message2 queryMessage = ContentQueries.Message2.queryMessage(getActivity(),
                MessageManager.buildGroupUri(searchGroupNumber), homeworkId, getCurrentUserId());
        // If the locally stored homework message belongs to the current user, no redirect happens.
        if (queryMessage != null && StringUtils.isSame(queryMessage.getUserId(), getCurrentUserId())) {
            return;
        }
        boolean ownerDispatch = ContentQueries.Member.hasUserTypeInGroup(getActivity(), getCurrentUserId(), getCurrentUserId());
        // Skips the redirect when the message type is "1002" or "1208" and the membership check
        // passes.
        if (!StringUtils.isEmpty(homeworkMessageType) && ownerDispatch && ("1002".equals(homeworkMessageType) || "1208".equals(homeworkMessageType))) {
            return;
        }

        // When the first message's action type is "d" and it is the current user's, this screen is
        // replaced by the answer screen for the same homework.
        if ("d".equals(actionType) && StringUtils.isEqual(String.valueOf(msg.getUserId()), getCurrentUserId())) {
            Intent intent = NormalActivity.getHomeworkAnswerIntent(getActivity(), groupId, searchGroupNumber, groupName, groupType, homeworkId);
            intent.putExtra("message_type", homeworkMessageType);
            finishAndStart(intent);
        }
    }

    @Override
    protected void initArguments() {
        // Arguments are read only when both options and searchGroupNumber are set. onActivityCreated
        // closes the fragment in the other case.
        if (options != null && !StringUtils.isEmpty(searchGroupNumber)) {
            homeworkId = options.getMsgId();
            ownerId = options.getOwnerId();
            senderId = options.getSenderId();
            homeworkMessageType = options.getMessageType();
            remark = options.getRemark();
            if (!StringUtils.isEmpty(remark)) {
                // The remark holds the appraise info as JSON, and its answer info is itself JSON
                // for a RichContent.
                Message.AppraiseInfo appraiseInfo = Message.AppraiseInfo.fromJson(remark);
                String answerInfo = appraiseInfo.getAnswerInfo();
                if (!StringUtils.isEmpty(answerInfo)) {
                    answerStatus = Message.RichContent.fromJson(answerInfo);
                }
                canEdit = CommUtils.isEditable(appraiseInfo);

            }

            // Built only inside this branch, so stateView, stateText and evaluateText stay null
            // when the options are missing.
            addStatisticsHeader();

        }
    }

    @Override
    protected void onItemAction(GroupMessage m) {
        if (m == null) return;

        // Rows can have two action buttons. The clicked view id decides which status is read.
        String actionStatus;
        if (m.getActionViewId() == R.id.key_action_two) {
            actionStatus = m.getActionTwoStatus();
        } else {
            actionStatus = m.getActionStatus();
        }
        if ("1".equals(actionStatus)) {
            // 不处理
        } else if ("2".equals(actionStatus)) {// 评分
            // Scoring waits for the metadata reply. For type "1" it also waits for the category
            // reply, showing a loading toast until then.
            if (StringUtils.isEmpty(scoreType) || ("1".equals(scoreType) && Utility.isCollectionEmpty(categories))) {
                showToastText(R.string.loading_data);
                return;
            }
            Intent intent = HomeworkScoreFragment.createIntent(getActivity(), scoreType, categories, m);
            NormalActivity.putGroupExtras(intent, groupId, searchGroupNumber, groupType, null);
            startActivity(intent);
        } else if ("3".equals(actionStatus) || "4".equals(actionStatus)) {
            // Statuses "3" and "4" open the answer screen with the child message id, the status
            // and a JSON copy of the row. The remark is added only when present.
            Intent intent = NormalActivity.getHomeworkAnswerIntent(getActivity(), groupId, searchGroupNumber, groupName, groupType, homeworkId);
            intent.putExtra("message_type", homeworkMessageType);
            if (StringUtils.isNotEmpty(remark)) {
                intent.putExtra("remark", remark);
            }
            intent.putExtra("child_message_id", m.getMsgId());
            intent.putExtra("action_status", actionStatus);
            intent.putExtra("data", m.toJson6());
            startActivity(intent);
        } else if ("5".equals(actionStatus)) {
            // Status "5" opens the reference answer screen with the same launch options. Status
            // "1" and any other value do nothing.
            startActivity(ReferenceAnswerFragment.newIntent(getActivity(), options));
        }
    }

    @Override
    protected boolean isRevisionEnabled() {
        boolean ret = false;
        // Revision is enabled only when the inherited messageType equals "1129".
        if ("1129".equals(messageType)) {
            ret = true;
        }
        return ret;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This is the same check that initArguments uses. When it fails, the fragment closes
        // itself instead of loading anything.
        if (options != null && !StringUtils.isEmpty(searchGroupNumber)) {
            homeworkId = options.getMsgId();
            requestHomeworkMetaData();
            // && binds tighter than ||. So canEdit alone enables statistics, as does
            // userType "2" together with the owner being the current user.
            hasStatistics = "2".equals(userType) && StringUtils.isEqual(ownerId, getCurrentUserId()) || canEdit;
            // The receiver registered here is unregistered in onDestroyView.
            refreshReceiver = new RefreshReceiver();
            MessageManager.registerReceiver2(getActivity(), refreshReceiver, new IntentFilter("cn.soldalix.school.action.REFRESH_SEARCH_MESSAGE_LIST"));
        } else {
            finishSelf();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_right_btn) {
            Intent intent = NormalActivity.getHomeworkGradeIntent(getActivity(), homeworkId, searchGroupNumber, ownerId, canEdit);
            startActivity(intent);
        } else if (id == R.id.homework_state) {
            // The options are turned into JSON and parsed back as SearchParams, the type that the
            // statistics details screen accepts.
            startActivity(HomeWorkStatisticsDetailsFragment.createIntent(getActivity(),
                    JsonUtils.getGson().fromJson(options.toJson(), LaunchParams.SearchParams.class)));
        } else {
            super.onClick(v);
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {

        // The loader is configured from the inherited sync settings, paging values and current
        // search keyword. This fragment is registered as its item, error and completion callback.
        final MessageListLoader.PMsgMessageLoader loader = new MessageListLoader.PMsgMessageLoader(getActivity(),
                groupId, searchGroupNumber, getCurrentUserId(),
                getSyncFrom(),
                getSyncToGroup(), getSyncDm(), getSyncSelf(),
                getContentUri());
        loader.setLoadLimit(getLoadLimit());
        loader.setLoadCallback((LoaderListeners.ItemListener) this);
        loader.setGroupCallback((LoaderListeners.OnLoadErrorListener) this);
        loader.setTopicCallback((LoaderListeners.OnLoadCompleteListener) this);
        loader.setReverseOrder(isReverseOrder());
        loader.setPageSize(getPageSize());
        loader.setKeyword(getSearchKeyword());

        if (options != null) {
            int fromType = options.getFromType();
            // Everything is loaded at once for from-type 17, or for from-type 2 when the message
            // type is "1057". Otherwise the loader pages.
            if (fromType == 2) {
                if ("1057".equals(options.getMessageType())) {
                    loader.setLoadAll(true);
                }
            } else if (fromType == 17) {
                loader.setLoadAll(true);
            }
        }

        return loader;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the receiver from onActivityCreated. The null check covers the case where
        // onActivityCreated closed the fragment without registering it.
        if (refreshReceiver != null) {
            MessageManager.unregisterReceiver2(getActivity(), refreshReceiver);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onLoadFinished(Loader loader, Object data) {
        // Only the loader with id 1 is regrouped. Other loaders go straight to the parent.
        if (loader.getId() != 1) {
            super.onLoadFinished(loader, data);
            return;
        }
        //动态标题，插入头部
        ArrayList<GroupMessage> messages = (ArrayList<GroupMessage>) data;
        if (messages != null && !messages.isEmpty()) {
            // Rows have arrived, so the empty header is removed from the list and hidden.
            if (emptyHeaderView != null) {
                getListView().removeHeaderView(emptyHeaderView);
                emptyHeaderView.setVisibility(View.GONE);
            }

            ArrayList<GroupMessage> newResult = new ArrayList<GroupMessage>();
            ArrayList<GroupMessage> otherHeader = new ArrayList<GroupMessage>();
            ArrayList<GroupMessage> otherList = new ArrayList<GroupMessage>();
            // A message counts as excellent when its excellent state equals the string form of the
            // enabled constant.
            String excellentStr = String.valueOf(Constants.EnableState.enabled);

            GroupMessage myHeaderItem = null;
            String myId = getCurrentUserId();
            for (GroupMessage message : messages) {
                // Rows whose parent id is not this homework are dropped.
                if (!StringUtils.isEqual(homeworkId, message.getParentId())) {
                    continue;
                }
                String jsonStr = message.getExcellentState();
                //我的总是在第一个
                message.setSenderId(senderId);
                message.setAnswerStatus(answerStatus);
                message.setCanEdit(canEdit);
                GroupMessage pM = new GroupMessage();
                pM.setGroupId(groupId);
                pM.setGroupNumber(searchGroupNumber);
                pM.setGroupType(groupType);
                //设置父消息
                message.setParentMessage(pM);
                // A row from the current user or from senderId becomes the leading item. If
                // several match, the last one wins and the earlier ones are dropped.
                boolean myHeaderBean = StringUtils.isEqualText(message.getUserId(), myId) || StringUtils.isEqualText(message.getUserId(), senderId);
                if (!myHeaderBean) {
                    if (excellentStr.equals(jsonStr)) {
                        otherHeader.add(message);
                    } else {
                        otherList.add(message);
                    }
                } else {
                    myHeaderItem = message;
                }
            }
            // Example: own answer U, excellent X and plain Y gives [U, excellent title, X, answers
            // title, Y]. X is marked as a section end because Y's section follows.
            if (myHeaderItem != null) {
                newResult.add(myHeaderItem);
            }
            if (!otherHeader.isEmpty()) {
                GroupMessage headerMessage2 = new GroupMessage();
                headerMessage2.setTitle(getString(R.string.home_work_excellent_title));
                // Title rows carry the message type "-1001" and exist only in this regrouped list.
                headerMessage2.setMsgType("-1001");

                newResult.add(headerMessage2);
                if (!otherList.isEmpty()) {
                    GroupMessage tempMessage2 = otherHeader.get(otherHeader.size() - 1);
                    tempMessage2.setSectionEnd(true);
                }
                newResult.addAll(otherHeader);
            }

            if (!otherList.isEmpty()) {
                GroupMessage headerMessage = new GroupMessage();
                headerMessage.setTitle(getString(R.string.home_work_answer_title));
                headerMessage.setMsgType("-1001");
                newResult.add(headerMessage);
                newResult.addAll(otherList);
            }

            // All rows may have been filtered out by parent id. In that case the empty header is
            // shown and the empty list is still passed on.
            if (newResult.isEmpty()) {
                showEmptyHeader();
            }
            super.onLoadFinished(loader, newResult);
        } else {
            showEmptyHeader();
            // The adapter receives the same null or empty list that super gets.
            if (cardAdapter != null) {
                cardAdapter.setItems(messages);
                cardAdapter.notifyDataSetChanged();
            }
            super.onLoadFinished(loader, data);
        }
    }

    @Override
    public void onResume() {
        // Cleared before super.onResume runs, so that call always sees it as false.
        if (resumeRefresh) {
            resumeRefresh = false;
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The screen stays on between onStart and onStop, which clears the flag again.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (options != null && !StringUtils.isEmpty(searchGroupNumber)) {
            String command = options.getMessageType();
            // The grade button appears only for message types "1002" and "1208", and the right
            // image button is hidden to make room for it.
            if ("1002".equals(command) || "1208".equals(command)) {
                UIAction.setRightTitleButton(view, R.string.home_work_grade_title, this);
                ViewUtil.setGone(rightImageButton);
            }

            ViewUtil.showIfHidden(view.findViewById(R.id.search_bar_layout));
            searchBar = (SearchBar) view.findViewById(R.id.search_bar);
            if (searchBar != null) {
                searchBar.setOnSearchListener(this);
                TextView editText = searchBar.getEditText();
                editText.setHint(getString(R.string.search_name_keyword_hint));
            }
            ViewUtil.setGone(titleTextView);
            TextView tmp = (TextView) view.findViewById(R.id.title_text);
            if (tmp != null) {
                tmp.setText(getString(R.string.recite_detail));
            }
        }
    }

    @Override
    protected boolean runBackgroundQuery(String keyword) {
        // The statistics header is shown only when no keyword is entered and statistics have been
        // loaded. Searching hides it.
        if (hasStatistics && statistics != null) {
            if (StringUtils.isEmpty(keyword)) {
                ViewUtil.showIfHidden(stateView);
            } else {
                ViewUtil.setGone(stateView);
            }
        }
        if (!super.runBackgroundQuery(keyword)) {
            return false;
        }
        // After a successful query, the inherited message is filtered by its parentId key.
        if (message != null) {
            message.setFilterKey("parentId");
        }
        return true;
    }

    public void loadScoreCategories(String scoreTypeTitle) {
        HashMap<String, String> requestMap = new HashMap<>();
        // 获取资源分类数据必要参数
        requestMap.put("type", "34");
        // The score type's extension value is sent as the parent category id, with type "34" and
        // isDefault "0".
        requestMap.put("parentId", scoreTypeTitle);
        requestMap.put("isDefault", "0");
        // A new request object is created on each call. Unlike requester, it is not kept in a
        // field.
        CategoryRequest requester = new CategoryRequest(getActivity()
                .getApplicationContext());
        requester.requestCategories(requestMap, getCurrentUserId(), 0L, "34", true,
                new WeakRefResponseListener(this));
    }

    private void updateStatistics(PraxisReport.PraxisStatistics st) {
        statistics = st;
        if (st == null) {
            ViewUtil.setGone(stateView);
        } else {
            // Counts missing from the reply default to 0. Totals of 30, submissions of 25 and
            // corrections of 10 format the text with arguments 30, 25, 10 and 30, so the total is
            // passed twice.
            int submitCount = 0;
            int totalCount = 0;
            int correctedCount = 0;
            int evaluateCount = 0;
            ViewUtil.showIfHidden(stateView);
            if (stateText != null) {
                if (st.getSubmitCount() != null) {
                    submitCount = st.getSubmitCount();
                }
                if (st.getTotalCount() != null) {
                    totalCount = st.getTotalCount();
                }
                if (st.getCorrectedCount() != null) {
                    correctedCount = st.getCorrectedCount();
                }
                stateText.setText(getString(R.string.homework_situation_fmt, totalCount, submitCount, correctedCount, totalCount));
            }
            if (st.getEvaluateCount() != null) {
                evaluateCount = st.getEvaluateCount();
            }

            // The evaluation text is cleared only when the count is zero or less. A positive count
            // leaves it unchanged.
            if (evaluateCount <= 0) {
                evaluateText.setText("");
            }
        }


    }

    @Override
    protected void hideFooter(ArrayList<GroupMessage> messages, View loadMoreView) {
        // The load-more view is hidden no matter which messages were loaded.
        if (loadMoreView != null) {
            loadMoreView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setAdapterOwner(MessageListAdapter2 messageListAdapter) {
        if (messageListAdapter != null) {
            // The adapter receives the homework owner id read in initArguments.
            messageListAdapter.setOwnerId(ownerId);
        }
    }

    private View getChildViewAt(int position, ListView listView) {
        View view = null;
        try {
            int firstVisiblePosition = listView.getFirstVisiblePosition();
            // Maps an adapter position to an on-screen child. With 2 headers, first visible
            // position 3 and 5 children, positions 3 to 7 are on screen. Position 4 becomes index
            // 6 and child 3. Off-screen positions return null, and an exception is printed and
            // also returns null.
            int lastVisiblePosition = firstVisiblePosition + listView.getChildCount() - 1;
            final int index = position + listView.getHeaderViewsCount();
            if (index < firstVisiblePosition || index > lastVisiblePosition) {
                return null;
            }

            view = listView.getChildAt(index - firstVisiblePosition);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    private MessageAudiosView findAudioView(AudioBubbleView.AudioPlayController controller) {
        int position = controller.getPosition();
        if (position < 0) {
            return null;
        }

        View view = getChildViewAt(position, pullListView.getRefreshableView());
        if (view == null) {
            return null;
        }

        LinearLayout audioHolderView = (LinearLayout) view.findViewById(R.id.card_content_item);
        if (audioHolderView == null) {
            return null;
        }
        // While audio is playing, the first MessageAudiosView inside the card content is returned.
        // When paused, the audios view inside the revision area is returned instead, or null if
        // that area is missing.
        if (!controller.isPaused()) {
            int count = audioHolderView.getChildCount();
            for (int i = 0; i < count; i++) {
                View v = audioHolderView.getChildAt(i);
                if (v != null && v instanceof MessageAudiosView) {
                    return (MessageAudiosView) v;
                }
            }
            return null;
        }

        View revisionParentView = audioHolderView.findViewById(R.id.revision_parent_view);
        return revisionParentView != null ? (MessageAudiosView) revisionParentView.findViewById(R.id.audios) : null;
    }

    @Override
    protected void bindLoader(MessageListLoader loader, boolean syncOldData, Long timestamp, long msgId) {
        if (loader != null) {
            // Only the since-time is set, from the timestamp or null. The other arguments are
            // ignored.
            loader.setSinceTime(timestamp != null ? String.valueOf(timestamp) : null, 0L);
        }
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        // Load-more is reported as enabled here, but showEmptyHeader still turns it off on the
        // list itself.
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.search_recite_detail_message;
    }

    private class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Acts only on the refresh action, and only while the fragment is attached. The
            // inherited message is passed to handleMessage.
            if ("cn.soldalix.school.action.REFRESH_SEARCH_MESSAGE_LIST".equals(action) && isAdded()) {
                handleMessage((Message) message);
            }
        }

    }
}
