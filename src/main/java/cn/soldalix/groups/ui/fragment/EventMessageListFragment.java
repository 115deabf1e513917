/*
 * Shows one group's messages of a given type in a swipe-refresh list, with a date header row
 * before each day's messages. On start it shows any cached list response, then asks MessageManager
 * for a "down" load; pulling up asks for an "up" load. Both loads share pageIndex, cursor and
 * requestCall, and handleResponse applies only the newest one. appendMessages keeps every received
 * message in day buckets and rebuilds the adapter's flat list from them. Tapping a message opens
 * it from the local store, or fetches it by id first and opens it when the response arrives.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.GetMessageListOptions;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.ViewOfficalAccountMessage;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;

@FragmentName("EventMessageListFragment")
public class EventMessageListFragment extends BaseFragment2 implements MGSwipeRefreshListView.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener {

    private String groupId;
    private String groupNumber;
    private String groupName;
    private String groupType;
    protected Call<MessageListResp> requestCall;
    /**
     * Incremented before each list load and passed with it; handleResponse drops list responses
     * whose sequence no longer equals this value.
     */
    protected int pageIndex;
    /**
     * Starts as null, then set from each successful list response, or to -1 when the response has
     * no cursor; both refresh and load-more pass it back.
     */
    private Integer cursor;
    private MGSwipeRefreshListView listView;
    private MessageAdapter adapter;
    protected MessageManager messageService;
    /**
     * Every message received since the last "down" response, in arrival order; header rows are not
     * stored here.
     */
    private List<Message> messages;
    /**
     * Day key to that day's messages; LinkedHashMap keeps days in the order their first message
     * arrived, which becomes the order of sections on screen.
     */
    private LinkedHashMap<String, List<Message>> sections;
    private String messageType;
    private String appTitle;

    private MessageAdapter getAdapter() {
        if (adapter == null) {
            adapter = new MessageAdapter(getActivity());
        }
        return adapter;
    }

    /**
     * Both loads cancel the pending call, so at most one list request is in flight and a new pull
     * supersedes an older one.
     */
    private void refreshMessages() {
        GetMessageListOptions options = new GetMessageListOptions();
        options.setDirection("down");
        options.setMessageType(messageType);
        options.setGroupNumber(groupNumber);
        options.setFilterType("type");
        Utility.prepareListOptions(options);
        initHandler();
        if (requestCall != null) {
            requestCall.cancel();
        }
        requestCall = getMessageManager()
                .loadMessageList(options, getCurrentUserId(), ++pageIndex, getMessageListType(),
                        getMessageUri(), cursor,
                        new WeakRefResponseListener(this));
    }

    /**
     * Same request as refreshMessages but with direction "up"; handleResponse reads the direction
     * back from the request tag to decide whether to clear the list.
     */
    private void loadMoreMessages() {
        GetMessageListOptions options = new GetMessageListOptions();
        options.setDirection("up");
        options.setMessageType(messageType);
        options.setGroupNumber(groupNumber);
        Utility.prepareListOptions(options);
        options.setFilterType("type");
        if (requestCall != null) {
            requestCall.cancel();
        }
        initHandler();
        requestCall = getMessageManager()
                .loadMessageList(options, getCurrentUserId(), ++pageIndex, getMessageListType(),
                        getMessageUri(), cursor,
                        new WeakRefResponseListener(this));
    }

    protected MessageManager getMessageManager() {
        if (messageService == null) {
            messageService = MessageManager.getInstance(getAppContext());
        }

        return messageService;
    }

    /**
     * Derived only from groupNumber; used for the local lookup in onItemClick and handed to the
     * loader and to the message viewer.
     */
    protected Uri getMessageUri() {
        return MessageManager.buildGroupUri(groupNumber);
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_pull_list_view, container, false);
    }

    @Override
    public void onRefresh(MGSwipeRefreshListView listView) {
        refreshMessages();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cached response is shown first so the list is not empty while loading; the following
        // "down" response clears these entries before appending fresh ones, so cached rows are
        // never duplicated.
        String sessionKey = MessageManager.getCacheKey(getActivity(), getCurrentUserId(), messageType);
        MessageListResp resp = Utility.readCache(getActivity(), getCurrentUserId(), sessionKey, MessageListResp.class);
        if (resp != null) {
            if (resp.getCode() == 1) {
                appendMessages(resp.getMessages());
            }
        }

        refreshMessages();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes arguments were set; any missing key leaves its field null, and groupNumber null
        // would reach getMessageUri and every request.
        Bundle bundle = getArguments();
        this.groupId = bundle.getString("group_id");
        this.groupNumber = bundle.getString("group_number");
        this.groupName = bundle.getString("group_name");
        this.groupType = bundle.getString("group_type");
        messageType = bundle.getString("message_type");
        appTitle = bundle.getString("app_title");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every adapter row reports item id 0, so the Message is read from the adapter, not from
        // id.
        Message message = (Message) parent.getItemAtPosition(position);
        // Header rows are Messages with no id, so tapping a header returns here and does nothing.
        if (message == null || message.getId() == null) {
            return;
        }

        String messageId = String.valueOf(message.getId());
        if (StringUtils.isEmpty(messageId)) {
            return;
        }

        Context context = getActivity();

        // 查本地消息
        if (ContentQueries.Message2
                .queryMessage(context, getMessageUri(), messageId, getCurrentUserId()) == null) {
            // 加载消息
            initHandler();
            // Reassigning requestCall means a later refresh or load-more will cancel this lookup
            // if it is still pending.
            requestCall = getMessageManager().
                    loadGroupMessageById(messageId, groupNumber,
                            getCurrentUserId(),
                            new WeakRefResponseListener(this));
        } else {
            // Already stored locally, so the viewer is opened at once without a network call.
            startActivity(ViewOfficalAccountMessage.createIntent(context,
                    groupId, groupNumber, groupType, this.groupName,
                    String.valueOf(message.getId()), getMessageUri(), false));
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setTitleText(this, R.string.event_title);
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);
        listView = (MGSwipeRefreshListView) view.findViewById(R.id.pull_list);
        // Load-more stays off until a list response reports that more pages exist.
        listView.setCanLoadMore(false);
        listView.setOnRefreshListener(this);
        listView.setCallPullUpWhileScrollTo(10);
        listView.setOnItemClickListener(this);
        UIAction.setListEmptyView(listView.getRefreshableView(), getActivity(), null);
        listView.setAdapter(getAdapter());
        // A non-empty app title means the fragment is embedded, so its own title bar is hidden.
        if (!StringUtils.isEmpty(appTitle)) {
            Utility.hideTitleBar(view, getActivity());
        }
    }

    @Override
    public void onLoadMore(MGSwipeRefreshListView listView) {
        loadMoreMessages();
    }

    @Override
    protected void handleResponse(Response response) {
        // Responses can arrive after the fragment is detached; without this check the listView and
        // getActivity() calls below would act on a dead fragment.
        if (!isAdded()) {
            return;
        }

        Request request = response.getRequestInfo();
        int requestId = request.getRequestId();
        switch (requestId) {
            // Handled as list responses: the request data must be the RequestTag that carries the
            // sequence and the GetMessageListOptions used for the load.
            case 1024: {
                final MessageManager.RequestTag params = (MessageManager.RequestTag) request.getData();
                final int pageIndex = params.getSequence();
                // ignore responses of superseded requests
                if (this.pageIndex != pageIndex) {
                    return;
                }

                // Called before the response code is checked, so the refresh indicator stops even
                // when the load failed.
                listView.completeRefresh();
                MessageListResp resp = (MessageListResp) response.getData();
                if (resp != null) {
                    if (resp.getCode() == 1) {
                        cursor = resp.getCursor() == null ? -1 : resp.getCursor().intValue();
                        String flag = ((GetMessageListOptions) params.getMessage()).getDirection();
                        // A "down" response replaces the whole list: buckets, stored messages and
                        // adapter rows are cleared first so appendMessages rebuilds from this
                        // response only.
                        if ("down".equals(flag)) {
                            if (sections != null) {
                                sections.clear();
                            }
                            if (messages != null) {
                                messages.clear();
                            }
                            getAdapter().setMessages(null);
                            getAdapter().notifyDataSetChanged();
                        }
                        appendMessages(resp.getMessages());

                        // Load-more is enabled only when this page had messages and moreState is
                        // enabled; an empty page or any other state marks the list as finished.
                        if (resp.getMessages() != null && !resp.getMessages().isEmpty()) {
                            if (resp.getMoreState() != null
                                    && resp.getMoreState().equals(Constants.EnableState.enabled)) {
                                listView.setCanLoadMore(true);
                            } else {
                                listView.setCanLoadMore(false);
                                listView.setNoMore(null);
                            }
                        } else {
                            listView.setCanLoadMore(false);
                            listView.setNoMore(null);
                        }
                    }
                }
            }
            break;
            // Handles the single-message lookup made by onItemClick: opens the viewer for a
            // message with an id unless its status is "d".
            case 1034:
                MessageListResp responseData = (MessageListResp) response.getData();
                if (responseData != null) {
                    if (responseData.getCode() == 1) {
                        Message m = responseData.getMessage();
                        if (m != null) {
                            String state = m.getStatus();
                            Long id = m.getId();
                            if (!"d".equals(state) && id != null) {
                                startActivity(ViewOfficalAccountMessage.createIntent(getActivity(),
                                        groupId, groupNumber, groupType, this.groupName,
                                        String.valueOf(m.getId()), getMessageUri(), false));
                                // Exits the switch so the deleted-message toast below is skipped.
                                break;
                            }
                        }
                        // Reached when the code is 1 but there is no message, it has status "d",
                        // or it has no id; a null response or another code shows nothing.
                        showToastRes(R.string.notify_list_parent_msg_deleted);
                    }
                }
                break;
            default:
                super.handleResponse(response);
        }
    }

    /**
     * Example: A and B on day 1 and C on day 2 produce [header 1, A, B, header 2, C]; a later call
     * with D on day 2 adds D to that bucket and the rebuild gives [header 1, A, B, header 2, C,
     * D].
     */
    private void appendMessages(List<Message> messages) {
        if (messages == null || messages.isEmpty()) {
            return;
        }

        if (this.messages == null) {
            this.messages = new ArrayList<>();
        }
        this.messages.addAll(messages);

        if (sections == null) {
            sections = new LinkedHashMap<>();
        }

        // group messages by day
        for (Message message : messages) {
            String date = message.getCreateTime();
            // Messages with no or unparseable create time are kept in this.messages but get no
            // bucket, so they never appear in the list.
            if (StringUtils.isEmpty(date)) {
                continue;
            }
            Date d = DateUtils.parseDate(getActivity(), date);
            if (d == null) {
                continue;
            }

            Date ymd = DateUtils.truncateToDay(d);
            String key = DateUtils.formatDayKey(getActivity(), ymd);
            if (!sections.containsKey(key)) {
                sections.put(key, new ArrayList<Message>());
            }
            sections.get(key).add(message);
        }

        // flatten into a list with an id-less header message before each day
        List<Message> messageList = new ArrayList<>();
        if (sections != null && !sections.isEmpty()) {
            Set<Map.Entry<String, List<Message>>> entries = sections.entrySet();
            Iterator<Map.Entry<String, List<Message>>> iterator = entries.iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, List<Message>> entry = iterator.next();
                String key = entry.getKey();
                List<Message> ms = entry.getValue();
                if (StringUtils.isEmpty(key) || ms == null || ms.isEmpty()) {
                    continue;
                }

                Message section = new Message();
                // The header's content is the day key string; getView parses it again with
                // DateUtils.parseDate, so formatDayKey must produce text parseDate accepts or the
                // header shows blank.
                section.setContent(key);
                messageList.add(section);
                messageList.addAll(ms);
            }
        }

        MessageAdapter adapter = getAdapter();
        // The adapter gets a new list built from all buckets, not just the new messages, so
        // previously shown days stay in place.
        adapter.setMessages(messageList);
        adapter.notifyDataSetChanged();
    }

    /**
     * Sent with every list load; protected so a subclass can request another list type.
     */
    protected int getMessageListType() {
        return 7;
    }

    private class MessageAdapter extends BaseAdapter {

        private List<Message> messages;
        private LayoutInflater inflater;

        public MessageAdapter(Context context) {
            inflater = LayoutInflater.from(EventMessageListFragment.this.getActivity());
        }

        public void setMessages(List<Message> messages) {
            this.messages = messages;
        }

        @Override
        public int getCount() {
            // A null list from a "down" reset counts as empty rather than failing.
            return messages == null ? 0 : messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages == null ? null : messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            Message message = (Message) getItem(position);
            if (message == null) {
                // A missing item is treated as a content row so it never gets a header layout.
                return 1;
            }
            // day headers carry no id
            if (message.getId() == null || message.getId() == 0L) {
                return 0;
            }

            return 1;
        }

        @Override
        public int getViewTypeCount() {
            // Must match the two types returned by getItemViewType (0 header, 1 content) so
            // recycled views are only reused for rows of the same type.
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            int type = getItemViewType(position);
            Message message = (Message) getItem(position);
            switch (type) {
                case 0:
                    // A recycled convertView already holds the holder for this type, since view
                    // types keep header and content views apart.
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.event_tip_list, parent, false);
                        SectionViewHolder holder = new SectionViewHolder(convertView);
                        convertView.setTag(holder);
                    }

                    SectionViewHolder holder = (SectionViewHolder) convertView.getTag();
                    String sendTime = message.getContent();
                    if (StringUtils.isEmpty(sendTime)) {
                        holder.sectionTitle.setText("");
                    } else {
                        Date date = DateUtils.parseDate(getActivity(), sendTime);
                        if (date == null) {
                            holder.sectionTitle.setText("");
                        } else {
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(date);

                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(new Date());

                            int year = cal.get(Calendar.YEAR);
                            // Headers for the current year omit the year; e.g. a day in an earlier
                            // year uses formatDateWithYear.
                            if (calendar.get(Calendar.YEAR) == year) {
                                holder.sectionTitle.setText(DateUtils.formatDateWithoutYear(getActivity(), cal.getTime()));
                            } else {
                                holder.sectionTitle.setText(
                                        DateUtils.formatDateWithYear(getActivity(), cal.getTime()));
                            }
                        }
                    }

                    view = convertView;
                    break;
                case 1:
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.event_content_list, parent, false);
                        MessageViewHolder messageViewHolder = new MessageViewHolder(convertView);
                        convertView.setTag(messageViewHolder);
                    }
                    MessageViewHolder messageViewHolder = (MessageViewHolder) convertView.getTag();
                    bindMessageView(messageViewHolder, message);
                    view = convertView;
                    break;
                default:
                    view = convertView;
            }

            return view;
        }

        private void bindMessageView(MessageViewHolder convertView, Message message) {
            // Falls back to the summary when the title is empty, so a row always shows the best
            // available heading.
            String title = message.getTitle();
            if (StringUtils.isEmpty(title)) {
                title = message.getSummary();
            }
            convertView.title.setText(StringUtils.emptyIfNull(title));
            convertView.content.setText(StringUtils.emptyIfNull(message.getContent()));

            List<Media> medias = message.getMedias();
            String fileId = null;
            Media media = null;
            // Keeps the first media of type "photo"; each non-photo entry resets media to null, so
            // after the loop media is null unless a photo was found.
            if (medias != null && !medias.isEmpty()) {
                Iterator<Media> iterator = medias.iterator();
                while (iterator.hasNext()) {
                    media = iterator.next();
                    if ("photo".equals(media.getType())) {
                        break;
                    } else {
                        media = null;
                    }
                }
            }
            if (media != null) {
                fileId = media.getFileId();
            }

            // A non-empty file id is turned into a full URL; otherwise displayIcon receives null
            // or the empty id unchanged.
            if (!StringUtils.isEmpty(fileId)) {
                fileId = ApiUrls.getFileUrl(fileId);
            }

            ImageLoaderUtils.displayIcon(convertView.icon, fileId);
        }

        /**
         * Holds the title view of a day header row, stored as the convertView tag so findViewById
         * runs once per inflated view.
         */
        private class SectionViewHolder {
            private TextView sectionTitle;

            public SectionViewHolder(View itemView) {
                sectionTitle = (TextView) itemView.findViewById(R.id.section_title);
            }
        }

        /**
         * Holds the title, icon and content views of a content row; filled once when the row is
         * inflated and reused when it is recycled.
         */
        public class MessageViewHolder {
            public TextView title;
            public ImageView icon;
            public TextView content;

            public MessageViewHolder(View itemView) {
                View item = itemView.findViewById(R.id.item);
                icon = (ImageView) itemView.findViewById(R.id.icon);
                title = (TextView) itemView.findViewById(R.id.title);
                content = (TextView) itemView.findViewById(R.id.content);
            }
        }
    }
}
