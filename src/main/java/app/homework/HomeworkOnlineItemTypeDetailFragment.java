/*
 * Shows a searchable list of the child messages under one homework message, and starts loading
 * only once the page has been set up and is visible to the user. When both conditions hold, it
 * requests homework metadata and sends a search built from the card message. The metadata reply
 * records a score type, and when that type is "1" it sends a category request whose reply fills
 * categories. The loader's results are cut down to messages whose parent id equals msgId, given
 * group and answer data, and passed to the parent list; when nothing is left, an empty-state
 * header is added instead. Tapping an item picks a scoring, detail or reference-answer screen
 * according to the item's action status.
 */
package app.homework;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.architecture.comm.CommUtils;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.logic.CategoryRequest;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.HomeworkApi;
import cn.soldalix.groups.logic.loader.MessageListLoader;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.MessageListAdapter2;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment;
import cn.soldalix.groups.ui.view.SearchBar;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@FragmentName("HomeworkOnlineItemTypeDetailFragment")
public class HomeworkOnlineItemTypeDetailFragment extends SearchMessageFragment {
    /**
     * Id of the parent homework message: onLoadFinished keeps only messages whose parent id equals
     * it, and it is passed on to the detail screen.
     */
    private String msgId;
    private String subjectName;
    /**
     * Copied onto each kept message as its child user id.
     */
    private String parentMessageId;
    private String messageType5;
    /**
     * Parsed from the typeInfo JSON inside remark and set as the keys answer of each kept message;
     * it stays null when remark or typeInfo is empty.
     */
    private Message.RichContent messageTypeInfo;
    /**
     * Raw appraise-info JSON from the options; it is forwarded as the "remark" extra only when it
     * is non-empty.
     */
    private String remark;
    /**
     * Result of CommUtils.isMessageRead on the appraise info, set as the represent flag of each
     * kept message.
     */
    private boolean commFlag;
    /**
     * Set by onActivityCreated and cleared by onStop; together with visibleFlag it gates the first
     * load.
     */
    private boolean dataLoadedFlag;
    private boolean visibleFlag;

    private SearchBar searchBar;
    private View emptyHeaderView;
    /**
     * Created on first use in requestHomeworkMetaData and reused after that.
     */
    private HomeworkApi homeworkApi;

    private boolean emptyHeaderShown; // 添加headerView的时候要加标记

    /**
     * Key of the metadata entry of type m_homework_score_type; it stays null until that reply
     * arrives, and onItemAction will not open scoring while it is empty.
     */
    private String scoreType;
    private String scoreTypeName;
    /**
     * Filled from a successful 1280 reply; when scoreType is "1", scoring needs this list to be
     * non-empty.
     */
    private ArrayList<CategoryResp.Category> categories;


    /**
     * Does nothing until onActivityCreated has set dataLoadedFlag; if the page is already visible
     * at that point, onActivityCreated runs the same two calls itself.
     */
    private void loadIfVisible() {
        if (dataLoadedFlag && visibleFlag) {
            requestHomeworkMetaData();
            fillCardMessage(message);
        }
    }

    /**
     * Adds the empty-state view as a non-selectable list header, inflating and styling it only the
     * first time and reusing it afterwards; the emptyHeaderShown flag stops repeated calls from
     * adding it twice, and load-more is switched off while it shows.
     */
    private void showEmptyHeader() {
        if(!emptyHeaderShown) {
            if (null == emptyHeaderView) {
                // Inflated with the list as parent but not attached, so the list supplies the
                // layout params and addHeaderView does the attaching.
                emptyHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.list_empty_view, getListView(), false);
                ImageView emptyIcon = (ImageView) emptyHeaderView.findViewById(R.id.empty_icon);
                TextView emptyText = (TextView) emptyHeaderView.findViewById(R.id.empty_text);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Margins are in pixels, so the icon sits 50 px below the top of the header on any
                // screen density.
                layoutParams.setMargins(0, 50, 0, 0);
                emptyIcon.setLayoutParams(layoutParams);
                emptyText.setText(R.string.empty_list);
                emptyHeaderView.setBackgroundColor(getResources().getColor(R.color.bg_item_normal));
                emptyHeaderView.findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
                getListView().addHeaderView(emptyHeaderView, getListView(), false);
            } else {
                // onLoadFinished sets the reused view to GONE when it removes it, so it has to be
                // made visible again after it is re-added.
                getListView().addHeaderView(emptyHeaderView, getListView(), false);
                emptyHeaderView.setVisibility(View.VISIBLE);
            }
            pullListView.setCanLoadMore(false);
            emptyHeaderShown = true;
        }
    }
    /**
     * 创建一个搜索的碎片
     *
     * @param defaultOptions 默认的参数
     * @param messageKeyword 关键字
     * @return 一个搜索的碎片
     */
    public static HomeworkOnlineItemTypeDetailFragment newInstance(SearchOptions defaultOptions, String messageKeyword, int userRole) {
        // The passed options object is changed in place: its keyword is set before it is
        // serialised to JSON under "options", and userRole is stored under "count".
        HomeworkOnlineItemTypeDetailFragment f = new HomeworkOnlineItemTypeDetailFragment();
        Bundle args = new Bundle();
        defaultOptions.setKeyword(messageKeyword);
        args.putString("options", defaultOptions.toJson70());
        args.putInt("count", userRole);
        f.setArguments(args);
        return f;
    }

    /**
     * Empties the current list and adapter, shows the progress bar, clears cached rows through
     * getGroupLogic, then sends the search with the current keyword as remark; the reply reaches
     * handleResponse through a weak listener, and pendingCall keeps the call handle. A null card
     * message leaves everything untouched.
     */
    private void fillCardMessage(Message cardMessage) {
        if (cardMessage == null) {
            return;
        }
        if(messageList!=null) {
            messageList.clear();
        }
        if(cardAdapter!=null) {
            cardAdapter.setItems(null);
        }
        if(progressBar!=null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        // Removes rows of type "1067" from the message URI before the search, which is given that
        // same URI.
        getGroupLogic();
        cardMessage.setRemark(options.getSearchKeyword());
        pendingCall = messageService.searchMessages(cardMessage, getCurrentUserId(),
                0, 0, getMessageUri(), new WeakRefResponseListener(this));
    }

    @Override
    protected void getGroupLogic() {
        // Deletes every row whose type column is "1067" from this fragment's message content URI.
        getActivity().getContentResolver().delete(getMessageUri(), "type=?",
                new String[]{"1067"});
    }

    public void requestHomeworkMetaData() {
        // Builds the group key from the group number and the current user, then queries with the
        // fixed arguments "1002" and "1"; the reply comes back through handleResponse.
        String userId = GroupManager.getGroupKey(getActivity(), groupNumber,getCurrentUserId());
        if (homeworkApi == null) {
            homeworkApi = new HomeworkApi(getActivity().getApplicationContext());
        }
        homeworkApi.queryHomework(userId, "1002", "1", new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies can arrive after the fragment is detached, when getActivity would be null, so
        // they are dropped.
        if (!isAdded()) {
            return;
        }
        int action = response.getRequestInfo().getRequestId();
        switch (action) {
            // A failed category reply shows the server message; a successful one replaces
            // categories.
            case 1280:
                CategoryResp categoryResp = (CategoryResp) response.getData();
                if (categoryResp == null || categoryResp.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                } else {
                    categories = categoryResp.getCategorys();
                }
                break;
            case 6659:
                CategoryResp response3 = (CategoryResp) response.getData();
                if (response3 == null || response3.getCode() != 1) {
                } else {
                    List<MetaData> data = response3.getMetaDatas();
                    if (Utility.isCollectionNotEmpty(data)) {
                        String scoreTypeId;
                        for (MetaData metaData : data) {
                            // For each score-type entry, key becomes scoreType and obj becomes
                            // scoreTypeName.
                            if ("m_homework_score_type".equals(metaData.getMetaType())) {
                                scoreTypeId = metaData.getKey();
                                scoreType = scoreTypeId;
                                scoreTypeName = metaData.getObj();
                                String saved = AppPreferences.getHomeWorkLastScoreType(getActivity());
                                // HomeworkScoreNewFragment reads this preference in onViewCreated
                                // as its score type; the list is redrawn only when the value
                                // changes.
                                if (!saved.equals(scoreType)) {
                                    AppPreferences.saveHomeWorkLastScoreType(getActivity(), scoreType);
                                    cardAdapter.notifyDataSetChanged();
                                }
                                // The return leaves handleResponse entirely, so later metadata
                                // entries are not scanned. For example, an entry with key "1" and
                                // obj X sends a category request with X as its parent id.
                                if ("1".equals(scoreType)) {
                                    loadScoreCategories(scoreTypeName);
                                    return;
                                }
                            }
                        }
                    }
                }
                break;
            default:
                // Request ids other than 1280 and 6659, including search results, are handled by
                // the parent.
                super.handleResponse(response);
        }
    }

    @Override
    protected void initArguments() {
        // Fields are copied only when options exist and the group number is non-empty; remark
        // holds AppraiseInfo JSON, and that JSON holds RichContent JSON under typeInfo.
        if (options != null && !StringUtils.isEmpty(groupNumber)) {
            msgId = options.getMsgId();
            subjectName = options.getSubjectName();
            parentMessageId = options.getParentMessageId();
            messageType5 = options.getMessageType();
            remark = options.getRemark();
            if (!StringUtils.isEmpty(remark)) {
                Message.AppraiseInfo appraiseInfo = Message.AppraiseInfo.fromJson(remark);
                String typeInfo = appraiseInfo.getTypeInfo();
                if (!StringUtils.isEmpty(typeInfo)) {
                    messageTypeInfo = Message.RichContent.fromJson(typeInfo);
                }
                commFlag = CommUtils.isMessageRead(appraiseInfo);
            }
        }
    }

    /***
     * 事件处理.
     */
    @Override
    protected void onItemAction(GroupMessage m) {
        if (m == null) {
            return;
        }
        String s = null;
        //点击不同按钮后分别进入不同界面，viewId判断获取信息所在控件id
        int viewId = m.getActionViewId();
        // Reads the status of the second action button when that button was tapped, and the main
        // action status otherwise.
        if(viewId == R.id.key_action_two){
             s = m.getActionTwoStatus();
        }else{
            s = m.getActionStatus();
        }
        if ("1".equals(s)) {

        }  else if ("2".equals(s)) {
            // && binds tighter than ||, so a toast appears when scoreType is empty, or when it is
            // "1" and no categories have arrived yet. For example, scoreType "2" with no
            // categories opens scoring, while "1" with no categories shows the loading toast.
            if(StringUtils.isEmpty(scoreType)||("1").equals(scoreType)&&Utility.isCollectionEmpty(categories)){
                showToastText(R.string.loading_data);
            }else {
                Intent i = HomeworkScoreFragment.createIntent(getActivity(), scoreType,categories,m);
                NormalActivity.attachGroupInfo(i, groupId, groupNumber, groupName,null);
                startActivity(i);
            }
        } else if ("3".equals(s) || "4".equals(s)) {
            // Statuses "3" and "4" open the detail screen, carrying the message type, remark,
            // child message id, status and the serialised message.
            Intent i = NormalActivity.buildIntent(getActivity(), groupId, groupNumber, groupType, groupName, msgId);
            i.putExtra("message_type", messageType5);
            if (StringUtils.isNotEmpty(remark)) {
                i.putExtra("remark", remark);
            }
            i.putExtra("child_message_id", m.getMsgId());
            i.putExtra("action_status", s);
            i.putExtra("data", m.toJson6());
            startActivity(i);
        } else if("5".equals(s)){
            // Status "5" opens reference answers with this fragment's own options.
            Intent intent = ReferenceAnswerFragment.newIntent(getActivity(), options);
            startActivity(intent);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.search_recite_detail_message;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without options or a group number the fragment closes itself. Otherwise the first load
        // happens here only if the page is already visible; later loads are started by
        // setUserVisibleHint through loadIfVisible.
        if (options != null && !StringUtils.isEmpty(groupNumber)) {
            msgId = options.getMsgId();
            if (!dataLoadedFlag && visibleFlag) {
                requestHomeworkMetaData();
                fillCardMessage(message);

            }
            dataLoadedFlag = true;
        } else {
            finishSelf();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments().getInt("count");
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // The loader reports back to this fragment as load, group and topic callback, using the
        // sync, filter and type settings from the parent class.
        MessageListLoader.PMsgMessageLoader loader = new MessageListLoader.PMsgMessageLoader(getActivity(),
                groupId, groupNumber, getCurrentUserId(), getSyncFrom(),
                getSyncToGroup(), getSyncDm(), getSyncSelf(), getMessageUri());
        loader.setSyncFlag(isSyncEnabled());
        loader.setLoadCallback(this);
        loader.setGroupCallback(this);
        loader.setTopicCallback(this);
        loader.setFilterIds(getFilterIds());
        loader.setExcludeTypes(getExcludeTypes());
        loader.setIncludeTypes(includeTypes);
        if (options != null) {
            int type = options.getType();
            // Lc mode is switched on for type 17, and for type 2 only when the message type is
            // "1057"; for every other type the loader keeps its default.
            switch (type) {
                case 2:
                    if ("1057".equals(this.options.getMessageType())) {
                        loader.setLcMode(true);
                    }
                    break;
                case 17:
                    loader.setLcMode(true);
                    break;
            }
        }
        return loader;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onLoadFinished(Loader loader, Object o) {
        // Only loader id 1 is filtered; results from any other loader go straight to the parent.
        if (loader.getId() == 1) {
            ArrayList<GroupMessage> messages = (ArrayList<GroupMessage>) o;

            // The empty header is removed and its flag reset first, so showEmptyHeader can add
            // it again without stacking a second copy.
            if (messages == null || messages.isEmpty()) {
                if (null != emptyHeaderView){
                    getListView().removeHeaderView(emptyHeaderView);
                    emptyHeaderView.setVisibility(View.GONE);
                    emptyHeaderShown = false;
                }
                // On an empty result the adapter and the parent both receive the original null or
                // empty list, and the header marks the list as empty.
                showEmptyHeader();
                if (cardAdapter != null) {
                    cardAdapter.setItems(messages);
                    cardAdapter.notifyDataSetChanged();
                }
                super.onLoadFinished(loader, o);
                return;
            }else{

                if (null != emptyHeaderView){
                    getListView().removeHeaderView(emptyHeaderView);
                    emptyHeaderView.setVisibility(View.GONE);
                    emptyHeaderShown = false;
                }

            }
            // Keeps only the direct children of msgId and attaches answer data, the read flag and
            // a GroupMessage carrying group id, number and name. For example, if three messages
            // arrive and one has parent id msgId, the parent gets a list of one; if none match, it
            // gets an empty list and the header is added.
            ArrayList<GroupMessage> list = new ArrayList<>();
            for (GroupMessage m : messages) {
                if (StringUtils.isEqual(msgId, m.getParentId())) {
                    m.setChildUserId(parentMessageId);
                    m.setKeysAnswer(messageTypeInfo);
                    m.setRepresent(commFlag);
                    GroupMessage groupInfo = new GroupMessage();
                    groupInfo.setGroupId(groupId);
                    groupInfo.setGroupNumber(groupNumber);
                    groupInfo.setGroupName(groupName);
                    m.setCustomParentMessage(groupInfo);
                    list.add(m);
                }
            }
            if (list.isEmpty()) {
                showEmptyHeader();
            }
            super.onLoadFinished(loader, list);
        } else {
            super.onLoadFinished(loader, o);
        }
    }

    @Override
    public void onResume() {
        if (resumeRefresh) {
            resumeRefresh = false;
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Keeps the screen on while the fragment is started; onStop clears the flag again.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Clearing both gates means loadIfVisible does nothing until both flags have been set
        // again.
        dataLoadedFlag = false;
        visibleFlag = false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With valid options, the title bar is hidden and the search bar is shown, with this
        // fragment listening to its searches.
        if (options != null && !StringUtils.isEmpty(groupNumber)) {
            options.getMessageType();
            ViewUtil.setGone(view.findViewById(cn.soldalix.groups.R.id.title_bar));
            View searchBarLayout = view.findViewById(cn.soldalix.groups.R.id.search_bar_layout);
            ViewUtil.showIfHidden(searchBarLayout);

            searchBar = (SearchBar) view.findViewById(cn.soldalix.groups.R.id.search_bar);
            if(null != searchBar){
                searchBar.setOnSearchListener(this);
                searchBar.getEditText().setHint(getString(cn.soldalix.groups.R.string.search_name_keyword_hint));
            }

        }
    }


    @Override
    protected void initEmptyView(View emptyView) {
        // Shown by the parent when its list is empty; a null view is ignored.
        if (emptyView == null) {
            return;
        }
        UIAction.setEmptyIcon(emptyView, cn.soldalix.groups.R.drawable.ico_commoneuse);
        UIAction.setEmptyText(emptyView, cn.soldalix.groups.R.string.empty_list);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible records the flag and tries to load; becoming hidden only clears the
        // flag and does not cancel a request in flight.
        if (getUserVisibleHint()) {
            visibleFlag = true;
            loadIfVisible();
        } else {
            visibleFlag = false;
        }
    }

    @Override
    protected void handleMessage(Message message) {
    }

    @Override
    protected boolean runBackgroundQuery(String query) {
        // When the parent rejects the query, the message is left untouched; otherwise the message
        // is tagged with extension "parentId" and the current search keyword as its remark.
        if (!super.runBackgroundQuery(query)) {
            return false;
        }
        if(message!=null) {
            message.setExtension("parentId");
            message.setRemark(options.getSearchKeyword());
        }
        return true;
    }

    @Override
    protected void handleFailedResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        int action = response.getRequestInfo().getRequestId();
        // Failures of the category and metadata requests show the server message; every other
        // failure is handled by the parent.
        if (action == 1280 || action == 6659) {
            UIAction.showResponseMessage(this, getActivity(), response, 0);
        } else {
            super.handleFailedResponse(response);
        }
    }

    /**
     * Requests the category list of type "34" under the given parent id.
     */
    public void loadScoreCategories(String messageId) {
            // Called from the metadata handler with scoreTypeName as messageId; the reply is
            // delivered to handleResponse.
            HashMap<String, String> p = new HashMap<String, String>();
            p.put("type", "34");
            p.put("parentId", messageId);
            p.put("isDefault", "0");
            CategoryRequest category = new CategoryRequest(getActivity().getApplicationContext());
            category.requestCategories(p, getCurrentUserId(), 0L, "34", true, new WeakRefResponseListener(this));
        }
    @Override
    protected void hideFooter(ArrayList<GroupMessage> data, View footerView) {
        // The footer is always hidden, whatever data has loaded.
        if (footerView != null) {
            footerView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setAdapterOwner(MessageListAdapter2 adapter) {
        if (null != adapter) {
            // subjectName is used as the adapter's session id.
            adapter.setSessionId(subjectName);
        }
    }

    @Override
    protected boolean isSearchEnabled() {
        // Search is enabled; the fragment is not standalone and pull-to-refresh is disabled.
        return true;
    }

    @Override
    protected boolean isStandalone() {
        return false;
    }
    @Override
    protected boolean isRefreshEnabled() {
        return false;
    }
}
