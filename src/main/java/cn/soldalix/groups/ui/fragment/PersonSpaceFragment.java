/*
 * Shows the messages of one contact in the current group as a card list, with a search header, a
 * summary entry and a title bar that changes style. onCreate reads the group and contact from the
 * arguments and overrides the title and avatar from the local member record. onActivityCreated
 * registers a change observer for client info, picks the content URI and starts loader 1. That
 * loader is a FuIdMessageLoader built once and then reused: search changes update its keyword and
 * signal a content change. UI-handler messages 1 to 3 refresh the contact's name and switch the
 * title bar between its two backgrounds.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.LoaderListeners.ItemListener;
import cn.soldalix.groups.logic.LoaderListeners.OnLoadCompleteListener;
import cn.soldalix.groups.logic.LoaderListeners.OnLoadErrorListener;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries.Member;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.loader.MessageListLoader;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.GetMessageListOptions;
import cn.soldalix.groups.logic.transport.data.TimestampResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.Chat;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.view.ReplyListView;
import cn.soldalix.groups.ui.view.SearchBar;
import cn.soldalix.groups.ui.view.picker.DatePickerBase;
import cn.soldalix.groups.utils.ContentChangeObserver;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.InputPanelController;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.UiUtils;

import java.util.ArrayList;

@FragmentName("PersonSpaceFragment")
public class PersonSpaceFragment extends CardMessageListFragment implements SearchBar.OnSearchListener {

    /**
     * Created with what 1 on the UI handler, so a client info change leads to the onHandleMessage
     * case 1 reload of the contact. Registered in onActivityCreated, and unregistered and nulled
     * in onDestroyView.
     */
    private ContentChangeObserver contactObserver;
    private Member contactInfo;
    private String contactId;
    private String contactAvatar;
    private String title;
    protected DatePickerBase datePicker;
    /**
     * Built lazily by onCreateLoader and kept for the fragment's life, so later loads and search
     * changes reuse the same instance.
     */
    private MessageListLoader.FuIdMessageLoader messageLoader;

    private View titleBar;
    private TextView titleText;
    // 搜索字
    private String searchKeyword;
    /**
     * Flipped by handler messages 2 and 3. Message 2 acts only while this is false and then sets
     * it true; message 3 flips it unconditionally.
     */
    private boolean titleBarTransparent;
    private EditText searchEditText;
    /**
     * Null until onActivityCreated picks it, which happens before reloadLoader and initLoader ask
     * for it through getContentUri.
     */
    private Uri contentUri;

    @Override
    protected boolean isAutoRefresh() {
        return false;
    }

    @Override
    protected int getListMode() {
        return 2;
    }

    @Override
    protected Uri getContentUri() {
        return contentUri;
    }

    /** The page's own title bar (its back button, PersonSpaceFragment.onViewCreated) stays, unlike the card list's. */
    @Override
    protected boolean showTitleBar() {
        return true;
    }

    @Override
    protected boolean isLocalSearchEnabled() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.person_space;
    }

    /**
     * The empty view gets the empty_list text and is shown only when data is null or empty,
     * otherwise hidden.
     */
    @Override
    protected void showEmptyState(ArrayList<GroupMessage> data, View emptyView) {
        super.showEmptyState(data, emptyView);
        if (emptyView == null) {
            return;
        }
        UIAction.setEmptyText(emptyView, R.string.empty_list);
        if (data == null || data.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Filters by group number and the contact's user id; contactId must parse as a long. A blank
     * keyword is sent as null, so no keyword filter applies.
     */
    @Override
    protected void applyGroupOptions(GetMessageListOptions options) {
        // 添加群组号
        options.setGroupNumber(groupNumber);
        options.setParamKey("groupId");
        options.setUserId(Long.valueOf(Long.parseLong(contactId)));
        if (!StringUtils.isEmpty(searchKeyword)) {
            options.setKeyword(searchKeyword);
        } else {
            options.setKeyword((String) null);
        }
    }

    @Override
    protected boolean isPullToRefreshEnabled() {
        return true;
    }

    /**
     * Writes the same fields as applyGroupOptions, so both paths build identical filters.
     */
    @Override
    protected void applyGroupParams(GetMessageListOptions options) {
        // 添加群组号
        options.setGroupNumber(groupNumber);
        options.setParamKey("groupId");
        options.setUserId(Long.valueOf(Long.parseLong(contactId)));
        if (!StringUtils.isEmpty(searchKeyword)) {
            options.setKeyword(searchKeyword);
        } else {
            options.setKeyword((String) null);
        }
    }

    @Override
    protected void handleResponse(Response response) {
        // Reply to the summary query from onClick. Request id 1045 is handled here and every other
        // id goes to the parent.
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        if (requestId != 1045) {
            super.handleResponse(response);
            return;
        }

        TimestampResp r = (TimestampResp) response.getData();
        if (r == null || r.getCode() != 1) {
            UIAction.showResponseMessage(this, getActivity(), response, 0);
            return;
        }
        // A successful reply without a timestamp does nothing, because the report URL needs it.
        if (r.getTs() == null) {
            return;
        }
        // For example, contactId "42" and ts 1700 fill the template as userId=42 and mid=1700
        // before ApiUrls.formatApiUrl builds the full address.
        String urlPrefix = ApiUrls.formatApiUrl("/rest/message/report?userId=%1$s&mid=%2$s", contactId,
                String.valueOf(r.getTs()));
        Intent intent = ViewWebPage.createIntent(getActivity(), null, urlPrefix);
        startActivity(intent);
    }

    /**
     * 初始化搜索头
     */
    @Override
    protected void initSearchHeader() {
        // Inflated against the list view without attaching, so the list's layout params apply;
        // addHeaderView then adds it.
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.search_bar_with_summary, getListView(), false);
        SearchBar searchBar = (SearchBar) header.findViewById(R.id.search_bar);
        searchBar.setOnSearchListener(this);
        searchEditText = searchBar.getEditText();
        getListView().addHeaderView(header);

        View summary = header.findViewById(R.id.summary);
        // The summary view's clicks go to this fragment's onClick, which starts the mid query.
        summary.setOnClickListener(this);
    }

    @Override
    public boolean isInteractive() {
        // True only when the footer input panel exists and is currently visible.
        InputPanelController footerPanel = getFooterPanel();
        return footerPanel != null && footerPanel.getVisibility() == View.VISIBLE;
    }

    @Override
    protected void onReplyClick(View view) {
        super.onReplyClick(view);
        // The date picker is hidden whenever a reply is opened, so the two never show together.
        if (datePicker != null) {
            datePicker.hide();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onCreate may already have finished the activity for an empty contactId, so this guard
        // stops all setup below.
        if (StringUtils.isEmpty(contactId)) {
            finishSelf();
            return;
        }

        ContentResolver resolver = getActivity().getContentResolver();
        // The observer is created only once; it is registered recursively (true) so changes under
        // the client info URI also notify.
        if (contactObserver == null) {
            contactObserver = new ContentChangeObserver(getUiHandler(), 1);
        }
        resolver.registerContentObserver(ContentUris2.ClientInfoUri.CONTENT_URI, true, contactObserver);
        initHandler();

        restoreSearchState();
        // When the contact is the current user the group's own URI is used; otherwise the shared
        // messages table is used.
        if (StringUtils.isSelf(contactId, getCurrentUserId())) {
            contentUri = MessageManager.buildGroupUri(groupNumber);
        } else {
            contentUri = ContentUris2.GroupTable.MESSAGES_URI;
        }
        reloadLoader();
        initHandler();

        // These args go to initLoader, but onCreateLoader here builds its loader from fields and
        // ignores them.
        Bundle args = new Bundle(2);
        args.putString("group_id", groupId);
        args.putString("group_number", groupNumber);

        getLoaderManager().initLoader(1, args, this);
        // Clears any refresh spinner because this page does not refresh automatically
        // (isAutoRefresh is false).
        getRefreshView().setRefreshing(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        // Request code 1 comes from onMentionClick and startNormalActivityForResult. A RESULT_OK
        // with data from that page closes this one; other codes and results go to the parent.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 1: {
                    finishSelf();
                    break;
                }
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_btn || id == R.id.title_right_img_btn) {
            // On the current user's own page the right button opens the publish screen; on anyone
            // else's it opens a chat session with that contact.
            if (StringUtils.isSelf(contactId, getCurrentUserId())) {
                startActivity(PublishMessage.createIntent(getActivity(), groupId, groupNumber, groupName, groupType));
            } else {
                Intent intent = Chat.newSessionIntent(getActivity(), contactId, "1", title, contactAvatar, groupNumber, null,false);
                startActivity(intent);
            }
        } else if (id == R.id.summary) {
            if (StringUtils.isEmpty(contactId)) {
                return;
            }
            initHandler();
            // The reply comes back in handleResponse as request id 1045 and leads to the report
            // page.
            MessageManager.getInstance(getAppContext()).queryMessageMid(groupNumber,
                    null, contactId, new WeakRefResponseListener(this));
        } else {
            super.onClick(view);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // An empty contact_id closes the host activity at once; the same check in
        // onActivityCreated covers the rest of the lifecycle.
        contactId = args.getString("contact_id");
        if (StringUtils.isEmpty(contactId)) {
            getActivity().finish();
            return;
        }
        groupId = args.getString("group_id");
        groupNumber = args.getString("group_number");
        groupName = args.getString("group_name");
        groupType = args.getString("group_type");
        contactAvatar = args.getString("contact_avatar");
        title = args.getString("title");

        // The member record overrides the title. It replaces the avatar only when its own is
        // non-empty, and typeMatched is set only when its type is "1".
        contactInfo = Member.queryLatest(getActivity(), groupNumber,
                contactId, getCurrentUserId());
        if (contactInfo != null) {
            title = contactInfo.getName();
            contactAvatar = !StringUtils.isEmpty(contactInfo.getAvatar()) ? contactInfo.getAvatar() : contactAvatar;
            typeMatched = "1".equals(contactInfo.getType());
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // The first call wires all callbacks and flags. Later calls only push the current keyword
        // and force a reload through onContentChanged.
        if (messageLoader == null) {
            messageLoader = new MessageListLoader.FuIdMessageLoader(getActivity(), groupId, groupNumber,
                    getCurrentUserId(), isSyncToGroup(), isSyncDm(), isNotCourseType(), isSyncSelf(), contactId, contentUri);
            messageLoader.setLocalSearchEnabled(isLocalSearchEnabled());
            messageLoader.setLoadCallback((ItemListener) this);
            messageLoader.setGroupCallback((OnLoadErrorListener) this);
            messageLoader.setTopicCallback((OnLoadCompleteListener) this);
            messageLoader.setFilterIds(filterIds);
            messageLoader.setGroupMode(isGroupMode());
            messageLoader.setSyncFlag(isSyncEnabled());
            messageLoader.setFilterType(searchKeyword);
        } else {
            messageLoader.setFilterType(searchKeyword);
            messageLoader.onContentChanged();
        }
        return messageLoader;
    }

    @Override
    protected boolean onHandleMessage(Message msg) {
        if (!isAdded()) {
            return false;
        }
        switch (msg.what) {
            // Sent by contactObserver; it reloads the member and updates the title text, and it
            // keeps the old avatar when the new one is empty.
            case 1:
                contactInfo = Member.queryLatest(getActivity(), groupNumber,
                        contactId, getCurrentUserId());
                if (contactInfo != null) {
                    contactAvatar = !StringUtils.isEmpty(contactInfo.getAvatar()) ? contactInfo.getAvatar() : contactAvatar;
                    title = contactInfo.getName();
                    titleText.setText(StringUtils.nullToEmpty(title));
                }
                break;

            case 2:
                if (!titleBarTransparent) {
                    titleBar.setBackgroundResource(R.drawable.bg_title_bar);
                    titleBarTransparent = !titleBarTransparent;
                    titleText.setVisibility(View.VISIBLE);
                }
                break;
            case 3:
                titleBar.setBackgroundResource(R.drawable.bg_title_transculent);
                titleText.setVisibility(View.GONE);
                titleBarTransparent = !titleBarTransparent;
                break;
        }
        // Returns false in every case, including unknown what values.
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (contactObserver != null) {
            getActivity().getContentResolver().unregisterContentObserver(contactObserver);
            contactObserver = null;
        }

        // Id 1 matches the loader started in onActivityCreated.
        getLoaderManager().destroyLoader(1);
    }

    @Override
    public void onSearchTextChanged(SearchBar who, String text) {
        // The keyword is stored before loadLatestMessages so the request options built from it see
        // the new value. The loader's since time is then reset with (null, -1L) before it reloads.
        searchKeyword = text;
        loadLatestMessages();
        if (messageLoader != null) {
            messageLoader.setFilterType(searchKeyword);
            messageLoader.setSinceTime(null, -1L);
            messageLoader.onContentChanged();
        }
    }

    @Override
    public void onSearchCleared(SearchBar who) {
        // A null keyword makes applyGroupOptions send a null filter and clears the loader's filter
        // type.
        searchKeyword = null;
        loadLatestMessages();
        if (messageLoader != null) {
            messageLoader.setFilterType(searchKeyword);
            messageLoader.setSinceTime(null, -1L);
            messageLoader.onContentChanged();
        }
    }

    @Override
    public void onMentionClick(String name, String userString) {
        // Nothing opens without a group number, because the target page needs it.
        if (groupNumber == null) {
            return;
        }
        Intent intent = NormalActivity.createIntent(getActivity(), name, groupNumber, userString, true);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onMentionClickInList(String name, String userString, ReplyListView replyListView) {
        // autoRefresh is set before the mention page opens, and a refresh message is sent after
        // startActivityForResult.
        autoRefresh = true;
        onMentionClick(name, userString);
        sendRefreshMessage();
    }

    @Override
    protected void startNormalActivityForResult(String title, String fullText, String text, String value, String url, String value1, String disableReply) {
        // Only title and url are passed on; the other arguments are not used here.
        Intent intent = NormalActivity.createIntent(getActivity(), title, groupNumber, url, true);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        // Any scroll state change hides the soft keyboard opened for the search field.
        UiUtils.hideSoftInput(getActivity(), searchEditText);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        datePicker = (DatePickerBase) view.findViewById(R.id.date_picker);
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);
        titleBar = view.findViewById(R.id.title_bar);
        titleText = (TextView) view.findViewById(R.id.title_text_1);
        titleText.setTextColor(getResources().getColor(R.color.first_text_color));
        titleText.setText(StringUtils.nullToEmpty(title));
        if (groupName != null) {
            ((TextView) view.findViewById(R.id.sub_title_text)).setText(groupName);
        }
        StringUtils.isSelf(contactId, getCurrentUserId());
    }
}
