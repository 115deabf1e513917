/*
 * A list screen of resource cards for one chapter, from which the user can publish, delete, pick
 * or attach a resource. onCreate copies the fragment arguments into fields, onViewCreated builds
 * the pull list and its adapter, and onActivityCreated loads categories and the group app map
 * before the first refreshResources call. Every network result comes back through handleResponse,
 * which switches on the request id. The dialogs, network callbacks and response branches share
 * state through selectedMessage, the pendingMessages queue that sendPendingMessages flushes, and
 * the playing* fields that tie one audio bubble to the player. Subclasses change behaviour through
 * the small protected hooks at the end, and getLayoutId must be overridden.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryRequest;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.VcManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.FileListResp2;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageExtension;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.ResourceRequest;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.VideoPlayer;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.adapter.ResourceCardAdapter;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.AttachmentsView;
import cn.soldalix.groups.ui.view.AudioBubbleView;
import cn.soldalix.groups.ui.view.ExpandTextLayout;
import cn.soldalix.groups.ui.view.ExpandTextView;
import cn.soldalix.groups.ui.view.ImagesView;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.groups.ui.view.MessageAudiosView;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.TextConverter;
import cn.soldalix.groups.utils.FileViewLauncher;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as the click, refresh, dialog, audio, image, expand-text and attachment listener for its
 * own adapter and views. Each callback works on the fields below instead of on state passed
 * between calls.
 */
@FragmentName("ResourceLibMessageFragment")
public class ResourceLibMessageFragment extends BaseFragment2 implements View.OnClickListener,
        MGSwipeRefreshListView.OnRefreshListener, AdapterView.OnItemClickListener,
        OptionsDialog.OnItemSelectedListener, MessageAudiosView.ValueBinder,
        AudioBubbleView.AudioPlayController.PlaybackListener, ImagesView.ImageActionListener,
        ExpandTextLayout.ExpandListener, MessageAudiosView.ClickListener, AttachmentsView.AttachmentClickListener {

    /**
     * Pages of cards gathered so far. A refresh replaces the list and a load-more appends to it.
     * The id of its last element becomes the lastId of the next upward load.
     */
    protected List<GroupMessage> resources;
    /**
     * Cursor from the latest list response, or 0 when the response has none. It is passed back on
     * every later load.
     */
    protected Integer cursorId;
    protected AudioBubbleView.AudioPlayController audioPlayer;
    /**
     * More-flag from the latest list response. Null or Constants.Flag.DISABLED turns load-more
     * off.
     */
    protected Integer loadMoreFlag;
    /**
     * The id, local path and URL of the clip now playing, matched by matchesPlaying. All three are
     * cleared by stopAudio.
     */
    private String playingId;
    //编辑资源库用到的字段
    protected boolean isEditClass;
    private String playingPath;
    /**
     * Id of the message that queued messages are sent under. sendPendingMessages sends nothing
     * while it is empty, and it must parse as a long.
     */
    protected String msgId;
    private String playingUrl;
    private OptionsDialog confirmDialog;
    private View playingView;
    /**
     * List held by confirmSubmit until the OK item (103) of confirmDialog is chosen. Only then is
     * it passed to submit.
     */
    private List<GroupMessage> pendingResources;
    /**
     * True while the current clip streams from a URL. bindAudioState then shows the loading state
     * instead of the playing state.
     */
    private boolean playingFromUrl;
    /**
     * Queue of outgoing messages, filled by submit, submitVcMessages and addPptImageMessages.
     * sendPendingMessages sets it to null once it has sent the queue.
     */
    private List<Message> pendingMessages;
    private ResourceCardAdapter resourceAdapter;
    /**
     * Next sort index for vcType "2" sends, read from the "position" argument. It is unboxed and
     * incremented for each message, so it must be set before such a send.
     */
    protected Integer position;
    /**
     * View caches handed to the adapter when it is created. onDestroyView empties them.
     */
    private ArrayList<View> cachedViews;
    private ArrayList<String> selectedIds;
    /**
     * Saved by onExpandStateChanging when a card collapses. onExpandStateChanged reads them to
     * scroll the card back into view.
     */
    private String lastItemId;
    private int lastItemIndex;
    private int lastItemTop;
    /**
     * Id and measured text height of the card most recently expanded, recorded when expansion
     * starts.
     */
    private String expandedItemId;
    private int expandedHeight;
    private String copyText;
    private ArrayList<View> cachedAttachmentViews;
    /**
     * Card the user last acted on, set by showMoreDialog and showAddVcDialog. Delete, share,
     * add-to-parent and several response branches read it.
     */
    private GroupMessage selectedMessage;
    /**
     * Kept while the group picker activity is open, so that shareToGroup still has the category
     * when onActivityResult returns.
     */
    private CategoryResp.Category selectedCategory;
    protected boolean isSelectPpt;
    /**
     * When both this and parentType are set, publishing adds the card into that parent message
     * instead of sharing it to a group.
     */
    private String parentId;
    private String parentType;
    /**
     * The value "2" routes submit through submitVcMessages and makes sendPendingMessages assign
     * sort indices.
     */
    protected String vcType;
    protected String mediaType;
    protected String chapterId;
    protected String chapterName;
    protected MGSwipeRefreshListView pullListView;
    protected String groupNumber;
    protected String groupType;
    protected String type;
    protected String filterId;
    protected OptionsDialog moreDialog;
    private OptionsDialog copyDialog;
    protected String messageType;
    private OptionsDialog addVcDialog;
    private boolean isManager;
    /**
     * Tells the list branch of handleResponse to replace resources rather than append to them. The
     * branch clears it once a non-empty page arrives.
     */
    protected boolean isRefreshing = false;
    /**
     * Selection mode. In this mode a chosen card is returned to the caller as JSON instead of
     * being published.
     */
    protected boolean isSelected = false;

    /**
     * Shares at once when the screen already knows its group. Otherwise it remembers the category
     * and opens the group picker with request code 0, which onActivityResult finishes. A null
     * category does nothing.
     */
    private void publishToGroup(CategoryResp.Category category) {
        if (category == null) {
            return;
        }
        selectedCategory = category;
        if (StringUtils.isEmpty(groupNumber)) {
            startActivityForResult(NormalActivity.selectGroup(getActivity(), "1072"), 0);
            return;
        }
        shareToGroup(groupNumber);
    }

    /**
     * Turns each converted page into its own type "1101" message holding one photo media, and
     * appends it to the queue. It then sends the whole queue, together with anything already
     * waiting, in one call. Size is copied only when the item reports one.
     */
    private void addPptImageMessages(List<FileListResp2.FileItem> items) {
        if (items != null && !items.isEmpty()) {
            for (FileListResp2.FileItem item : items) {
                Message message = new Message();
                message.setType("1101");
                message.setState("2");
                message.setSourceType("1");
                Media media = new Media();
                media.setUrl(item.getUrl());
                media.setName(item.getName());
                if (item.getSize() != null) {
                    media.setSize(String.valueOf(item.getSize()));
                }
                media.setExtension(item.getExtension());
                media.setThumbnail(item.getThumbnail());
                media.setType("photo");
                List<Media> medias = new ArrayList<>();
                medias.add(media);
                message.setMedias(medias);
                if (pendingMessages == null) {
                    pendingMessages = new ArrayList<>();
                }
                pendingMessages.add(message);
            }
            sendPendingMessages();
        }
    }

    /**
     * Shows a blocking progress bar and asks the server to delete selectedMessage. The branch for
     * id 1053 in handleResponse removes that card from the list and shows delete_success.
     */
    private void deleteSelectedResource() {
        if (selectedMessage == null) {
            return;
        }
        initHandler();
        showLoadingRes(R.string.submitting_data, false);
        MessageManager.getInstance(getAppContext()).deleteResource(getCurrentUserId(), selectedMessage.getId(),
                new WeakRefResponseListener(this));
    }

    /**
     * Wraps the whole queue as sub-messages of a type "1073" message whose id is msgId, then sends
     * it. With an empty queue or an empty msgId nothing is sent and the queue is kept.
     */
    private void sendPendingMessages() {
        List<Message> messages = pendingMessages;
        if (messages != null && !messages.isEmpty() && !StringUtils.isEmpty(msgId)) {
            if ("2".equals(vcType)) {
                // For vcType "2" the queue is first replaced by the result of
                // Utility.filterMessages. The surviving messages then get consecutive sort indices
                // starting at position.
                pendingMessages = Utility.filterMessages(pendingMessages);
                List<Message> filtered = pendingMessages;
                if (filtered != null && !filtered.isEmpty()) {
                    for (Message message : pendingMessages) {
                        if (message != null) {
                            // For example, with position 3 and two messages, they get indices 3
                            // and 4, and position is left at 5 for the next batch.
                            message.setSortIndex(position);
                            position = position.intValue() + 1;
                        }
                    }
                }
            }
            Message message = new Message();
            message.setType("1073");
            message.setGroupNumber(groupNumber);
            message.setId(Long.valueOf(msgId));
            message.setSubMessages(pendingMessages);
            initHandler();
            MessageManager.getInstance(getAppContext()).sendVcMessage(message, getCurrentUserId(), false,
                    new WeakRefResponseListener(this));
            // Cleared only after a send, so the next batch starts empty instead of resending these
            // messages.
            pendingMessages = null;
        }
    }

    /**
     * selectedMessage is updated before the showing check, so a tap while the dialog is open still
     * changes the target. The dialog is built once, with item 2 to confirm and 102 to cancel.
     */
    private void showAddVcDialog(GroupMessage message) {
        if (message == null) {
            return;
        }
        selectedMessage = message;
        OptionsDialog dialog = this.addVcDialog;
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        if (this.addVcDialog == null) {
            this.addVcDialog = new OptionsDialog(getActivity());
            this.addVcDialog.setOnItemSelectedListener(this);
            this.addVcDialog.addItem(2, R.string.confirm_add_vc_message);
            this.addVcDialog.addItem(102, R.string.cancel);
        }
        this.addVcDialog.show();
    }

    /**
     * Clearing all three identity fields makes sure matchesPlaying can no longer match the
     * finished clip. The last bubble is reset so it stops showing playing or loading.
     */
    private void stopAudio() {
        AudioBubbleView.AudioPlayController player = audioPlayer;
        if (player != null) {
            player.stop();
        }
        playingId = null;
        playingPath = null;
        playingUrl = null;
        View view = playingView;
        if (view != null) {
            ((AudioBubbleView) view).reset();
            playingView = null;
        }
    }

    /**
     * Does nothing when mediaType is empty. Otherwise it drops the spannable content before
     * serialising selectedMessage, which must be non-null, and returns it in the result intent
     * under "text".
     */
    protected void returnSelectedMessage() {
        if (!StringUtils.isEmpty(mediaType)) {
            Intent intent = new Intent();
            selectedMessage.setSpannableContent(null);
            intent.putExtra("text", selectedMessage.toJson());
            finishWithResult(intent);
        }
    }

    /**
     * Creates the adapter on first use and reuses it afterwards. The flags and caches it receives
     * are read only at creation, so updateManagerState and the cache lists must be set up first,
     * which onViewCreated does before it calls setAdapter.
     */
    protected ResourceCardAdapter getAdapter() {
        if (resourceAdapter == null) {
            resourceAdapter = new ResourceCardAdapter(this, getActivity(), this, this, getCurrentUserId(), cachedViews);
            resourceAdapter.setManager(isManager);
            resourceAdapter.setSelectedIds(selectedIds);
            resourceAdapter.setShowHomework(isShowMoreButton());
            resourceAdapter.setShowAvatar(isShowAvatar());
            resourceAdapter.setExpandTextListener(this);
            resourceAdapter.setAudioClickListener(this);
            resourceAdapter.setAudioPlayListener(this);
            resourceAdapter.setAttachmentViews(cachedAttachmentViews);
            resourceAdapter.setAttachmentsListener(this);
        }
        return resourceAdapter;
    }

    /**
     * A screen without a group number is never treated as manager. Otherwise the local member
     * table is asked about the current user.
     */
    protected void updateManagerState() {
        if (StringUtils.isEmpty(groupNumber)) {
            isManager = false;
            return;
        }
        String userId = getCurrentUserId();
        isManager = ContentQueries.Member.isManager(getActivity(), groupNumber, userId, userId);
    }

    /**
     * Returns at once if the dialog is already open. Otherwise it clears and refills the reused
     * dialog with the single copy item (1), and remembers the text for onItemSelected.
     */
    protected void showCopyDialog(ExpandTextLayout layout, String text) {
        OptionsDialog dialog = this.copyDialog;
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        if (layout != null) {
            UiUtils.markSelected(layout);
        }
        copyText = text;
        OptionsDialog current = this.copyDialog;
        if (current == null) {
            this.copyDialog = new OptionsDialog(getActivity());
            this.copyDialog.setOnItemSelectedListener(this);
        } else {
            current.clear();
        }
        this.copyDialog.addItem(1, R.string.copy);
        this.copyDialog.show();
    }

    /**
     * Asks for the newest page ("down") and sets isRefreshing so the response replaces the current
     * list. PPT selection forces type "15". chapterId must parse as a long, and the user id is
     * always sent.
     */
    protected void refreshResources() {
        isRefreshing = true;
        ResourceRequest request = new ResourceRequest();
        request.setChapterId(Long.valueOf(Long.parseLong(chapterId)));
        request.setDirection("down");
        request.setType(isSelectPpt ? "15" : type);
        if (!StringUtils.isEmpty(filterId)) {
            request.setFilterId(Long.valueOf(Long.parseLong(filterId)));
        }
        request.setUserId(Long.valueOf(Long.parseLong(getCurrentUserId())));
        request.setMediaType(mediaType);
        initHandler();
        MessageManager.getInstance(getAppContext()).loadResources(getCurrentUserId(), cursorId, request,
                new WeakRefResponseListener(this));
    }

    @Override
    public void onRefresh(MGSwipeRefreshListView view) {
        refreshResources();
    }

    /**
     * Asks for older items ("up"), starting after the id of the last card held. isRefreshing is
     * not set here, so the response is appended.
     */
    protected void loadMoreResources() {
        initHandler();
        ResourceRequest request = new ResourceRequest();
        request.setChapterId(Long.valueOf(Long.parseLong(chapterId)));
        request.setDirection("up");
        request.setType(isSelectPpt ? "15" : type);
        // Unlike refreshResources, this load sends the user id only for type "6".
        if ("6".equals(type)) {
            request.setUserId(Long.valueOf(Long.parseLong(getCurrentUserId())));
        }
        List<GroupMessage> list = resources;
        if (list != null) {
            request.setLastId(Long.valueOf(Long.parseLong(list.get(list.size() - 1).getId())));
        }
        request.setMediaType(mediaType);
        MessageManager.getInstance(getAppContext()).loadResources(getCurrentUserId(), cursorId, request,
                new WeakRefResponseListener(this));
    }

    /**
     * Stores the list even when the dialog is already showing, so the latest list is the one
     * submitted when OK is chosen.
     */
    protected void confirmSubmit(List<GroupMessage> list) {
        pendingResources = list;
        OptionsDialog dialog = confirmDialog;
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        if (confirmDialog == null) {
            confirmDialog = new OptionsDialog(getActivity());
            confirmDialog.setShowTitle(true);
            confirmDialog.setTitle(R.string.confirm_submit);
            confirmDialog.setOnItemSelectedListener(this);
            confirmDialog.addItem(103, R.string.ok);
            confirmDialog.addItem(102, R.string.cancel);
        }
        confirmDialog.show();
    }

    protected void setupTitle(View view) {
        UIAction.setTitle(this, StringUtils.emptyIfNull(chapterName));
    }

    /**
     * Returns the inner ListView of the pull view, or null before onViewCreated has created it.
     */
    protected ListView getListView() {
        PullToRefreshBase refreshView = this.pullListView;
        if (refreshView != null) {
            return (ListView) refreshView.getRefreshableView();
        }
        return null;
    }

    /**
     * Categories are fetched only when needLoadCategories allows. The cached response supplies the
     * version sent with the request; the version stays 0 when there is no cache or its code is not
     * 1. The result arrives in the 1280 branch.
     */
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        initHandler();
        String userId = getCurrentUserId();
        if (needLoadCategories()) {
            String cacheKey = CategoryRequest.getCacheKey(getCurrentUserId(), null, null, "46", null, null, null, null);
            CategoryResp resp = Utility.readCache(getActivity(), getCurrentUserId(), cacheKey, CategoryResp.class);
            long version = 0L;
            if (resp != null && resp.getCode() == 1) {
                if (resp.getVersion() != null) {
                    version = resp.getVersion();
                }
                resp.initCategories();
            }
            new CategoryRequest(getActivity().getApplicationContext())
                    .loadCategories(userId, version, "46", new WeakRefResponseListener(this));
        }
        ArrayList<ContentQueries.GroupAppRecord> apps = GroupManager.getGroupApps(getActivity(), getCurrentUserId());
        if (apps != null && !apps.isEmpty()) {
            // Keeps the first record for each app type, so later duplicates with the same type are
            // ignored.
            HashMap<String, ContentQueries.GroupAppRecord> map = new HashMap<>();
            for (ContentQueries.GroupAppRecord app : apps) {
                String appType = app.getAppType();
                if (!map.containsKey(appType)) {
                    map.put(appType, app);
                }
            }
            getAdapter().setItemMap(map);
        }
        // First load of the list; by this point onViewCreated has already created the pull view
        // and the adapter.
        refreshResources();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // -1 is Activity.RESULT_OK. Cancelled or failed results go to the superclass.
        if (resultCode != -1) {
            super.onActivityResult(requestCode, resultCode, intent);
            return;
        }
        if (requestCode != 0) {
            // Request code 1 with data starts a fresh reload of the list.
            if (requestCode == 1 && intent != null) {
                isRefreshing = true;
                refreshResources();
            }
        } else if (intent != null) {
            // The picked group must exist locally and have app "1072" open in state "1". Otherwise
            // a toast is shown that differs for groups of type "2".
            String selectedGroup = intent.getStringExtra("group_number");
            if (StringUtils.isEmpty(selectedGroup)) {
                return;
            }
            ContentQueries.GroupInfo2 group = ContentQueries.GroupInfo2.query(getActivity(),
                    ContentUris2.Groups.CONTENT_URI, selectedGroup, getCurrentUserId());
            if (group == null) {
                return;
            }
            if (!ContentQueries.GroupAppRecord.hasOpenedApps(getActivity(), selectedGroup, new String[]{"1072"},
                    getCurrentUserId(), "1")) {
                if ("2".equals(group.getType())) {
                    showToastRes(R.string.class_un_open_resource);
                } else {
                    showToastRes(R.string.group_un_open_resource);
                }
                return;
            }
            shareToGroup(group.getGroupNumber());
        }
    }

    /**
     * Dispatches by view id: back, a card's "more" button, or the subclass hook for the action
     * item.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.more) {
            GroupMessage tag = (GroupMessage) view.getTag();
            if (tag == null) {
                return;
            }
            // Parsed as isSelected || (parentId && parentType). Either case offers the add-vc
            // dialog instead of the publish menu.
            if (isSelected || !StringUtils.isEmpty(parentId) && !StringUtils.isEmpty(parentType)) {
                showAddVcDialog(tag);
                return;
            }
            showMoreDialog(tag);
        } else if (id == R.id.action_item) {
            onActionItemClick(view);
        }
    }

    /**
     * Keys read with containsKey leave the field untouched when they are absent, so those fields
     * keep their defaults.
     */
    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        chapterId = arguments.getString("chapter_id");
        chapterName = arguments.getString("chapter_name");
        type = arguments.getString("type");
        if (arguments.containsKey("group_number")) {
            groupNumber = arguments.getString("group_number");
        }
        if (arguments.containsKey("group_type")) {
            groupType = arguments.getString("group_type");
        }
        isSelected = arguments.getBoolean("is_selected", false);
        // isSelectPpt makes both loads request type "15" whatever type says.
        isSelectPpt = arguments.getBoolean("is_selcet_ppt", false);
        if (arguments.containsKey("parent_id")) {
            parentId = arguments.getString("parent_id");
        }
        if (arguments.containsKey("parent_type")) {
            parentType = arguments.getString("parent_type");
        }
        vcType = arguments.getString("vc_type");
        mediaType = arguments.getString("media_type");
        if (arguments.containsKey("message_type")) {
            messageType = arguments.getString("message_type");
        }
        if (arguments.containsKey("is_edit_class")) {
            isEditClass = arguments.getBoolean("is_edit_class");
        }
        if (arguments.containsKey("msg_id")) {
            msgId = arguments.getString("msg_id");
        }
        if (arguments.containsKey("position")) {
            position = arguments.getInt("position");
        }
    }

    /**
     * Dialogs are dismissed and dropped so that the next view builds new ones against the current
     * activity. The player is destroyed, and the shared lists are emptied while the adapter keeps
     * its references to them.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        OptionsDialog more = this.moreDialog;
        if (more != null) {
            if (more.isShowing()) {
                this.moreDialog.dismiss();
            }
            this.moreDialog = null;
        }
        OptionsDialog copy = this.copyDialog;
        if (copy != null) {
            if (copy.isShowing()) {
                this.copyDialog.dismiss();
            }
            this.copyDialog = null;
        }
        OptionsDialog addVc = this.addVcDialog;
        if (addVc != null) {
            if (addVc.isShowing()) {
                this.addVcDialog.dismiss();
            }
            this.addVcDialog = null;
        }
        AudioBubbleView.AudioPlayController player = audioPlayer;
        if (player != null) {
            player.destroy();
            audioPlayer = null;
        }
        ArrayList<String> ids = selectedIds;
        if (ids != null) {
            ids.clear();
        }
        ArrayList<View> views = cachedViews;
        if (views != null) {
            views.clear();
        }
        ArrayList<View> attachmentViews = cachedAttachmentViews;
        if (attachmentViews != null) {
            attachmentViews.clear();
        }
    }

    /**
     * Taps on header rows give an index below the header count and are ignored. For example, with
     * one header, index 0 is skipped and index 1 is the first card.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
        if (parent instanceof ListView && index - ((ListView) parent).getHeaderViewsCount() < 0) {
            return;
        }
        GroupMessage item = (GroupMessage) parent.getItemAtPosition(index);
        if (item == null) {
            return;
        }
        // This path checks only parentId, while onClick needs both parentId and parentType.
        if (!isSelected && StringUtils.isEmpty(parentId)) {
            showMoreDialog(item);
            return;
        }
        showAddVcDialog(item);
    }

    /**
     * The cache lists and manager state are created here, before setAdapter builds the adapter,
     * because getAdapter reads them only once.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupTitle(view);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        updateManagerState();
        cachedViews = new ArrayList<>();
        cachedAttachmentViews = new ArrayList<>();
        selectedIds = new ArrayList<>();
        pullListView = (MGSwipeRefreshListView) view.findViewById(R.id.pull_list);
        // Pull-to-refresh is turned off and load-more is on. Fresh data comes from
        // refreshResources calls instead.
        pullListView.setCanRefresh(false);
        pullListView.setCanLoadMore(true);
        pullListView.setOnRefreshListener(this);
        pullListView.setCallPullUpWhileScrollTo(10);
        pullListView.setOnItemClickListener(this);
        // Headers are added before setAdapter, the order ListView has long required for header
        // views.
        addListHeader(LayoutInflater.from(getActivity()), getListView());
        pullListView.setAdapter(getAdapter());
    }

    /**
     * The menu is rebuilt on every call. Delete (100) is offered only for type "6"; publish (101)
     * and cancel (102) are always added.
     */
    private void showMoreDialog(GroupMessage message) {
        selectedMessage = message;
        OptionsDialog dialog = this.moreDialog;
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        OptionsDialog current = this.moreDialog;
        if (current == null) {
            this.moreDialog = new OptionsDialog(getActivity());
            this.moreDialog.setOnItemSelectedListener(this);
        } else {
            current.clear();
        }
        this.moreDialog.setShowTitle(false);
        this.moreDialog.addItem(101, R.string.praxis_publish_title);
        if ("6".equals(type)) {
            this.moreDialog.addItem(100, R.string.delete);
        }
        this.moreDialog.addItem(102, R.string.cancel);
        this.moreDialog.show();
    }

    @Override
    protected void handleResponse(Response response) {
        super.handleResponse(response);
        // Responses that arrive after the fragment is detached are dropped before any view or
        // activity is touched.
        if (!isAdded()) {
            return;
        }
        Request requestInfo = response.getRequestInfo();
        int requestId = requestInfo.getRequestId();
        switch (requestId) {
            case 1026: {
                hideProgress();
                BaseResp2 data = (MessageListResp) response.getData();
                if (data != null && data.getCode() == 1) {
                    Intent intent;
                    // On success the screen closes with a result. In edit-class mode a local
                    // broadcast is also sent so that other screens can react.
                    if (isEditClass) {
                        intent = new Intent("cn.soldalix.school.action.PRAXIS_SUBMIT_SUCCESS");
                        LocalBroadcastManager.getInstance(getAppContext()).sendBroadcast(intent);
                    } else {
                        intent = new Intent();
                    }
                    finishWithResult(intent);
                } else {
                    UIAction.handleFailure(this, getActivity(), response, 0);
                }
                return;
            }
            case 1027:
            case 1051: {
                hideProgress();
                BaseResp2 data = (MessageListResp) response.getData();
                if (data == null || data.getCode() != 1) {
                    UIAction.handleFailure(this, getActivity(), response, 0);
                    return;
                }
                // Bumps the local use count of the chosen card so the list is correct before the
                // screen closes. Another local broadcast asks other lists to reload.
                GroupMessage message = selectedMessage;
                if (message != null) {
                    message.setUseCount(message.getUseCount() + 1);
                    getAdapter().notifyDataSetChanged();
                }
                Intent intent = new Intent("cn.soldalix.school.action.REFRESH_RESOURCE_LIST");
                LocalBroadcastManager.getInstance(getAppContext()).sendBroadcast(intent);
                finishWithResult(new Intent());
                return;
            }
            case 1280: {
                CategoryResp data = (CategoryResp) response.getData();
                if (data != null && data.getCode() == 1) {
                    data.initCategories();
                    return;
                }
                return;
            }
            case 7430: {
                // ppt 转换后的图片列表
                FileListResp2 data = (FileListResp2) response.getData();
                if (data != null && data.getCode() == 1) {
                    List<FileListResp2.FileItem> files = data.getFiles();
                    if (files == null) {
                        return;
                    }
                    // Each returned file carries a JSON string of page items. A blank or
                    // unparsable string skips only that file, and each parsed list is queued and
                    // sent on its own.
                    Type itemsType = new TypeToken<ArrayList<FileListResp2.FileItem>>() {}.getType();
                    for (FileListResp2.FileItem file : files) {
                        String json = file.getData();
                        if (StringUtils.isEmpty(json)) {
                            continue;
                        }
                        List<FileListResp2.FileItem> items;
                        try {
                            items = JsonUtils.getGson().fromJson(json, itemsType);
                        } catch (Exception e) {
                            continue;
                        }
                        if (items != null && !items.isEmpty()) {
                            addPptImageMessages(items);
                        }
                    }
                    return;
                }
                return;
            }
            case 1053: {
                hideProgress();
                BaseResp2 data = (MessageListResp) response.getData();
                if (data != null && data.getCode() == 1) {
                    GroupMessage message = selectedMessage;
                    if (message != null) {
                        List<GroupMessage> list = resources;
                        // Removes the card only if it is still in the list, so a refresh during
                        // the delete does not fail.
                        if (list != null && list.contains(message)) {
                            resources.remove(selectedMessage);
                            getAdapter().notifyDataSetChanged();
                        }
                    }
                    Intent intent = new Intent("cn.soldalix.school.action.REFRESH_RESOURCE_LIST");
                    LocalBroadcastManager.getInstance(getAppContext()).sendBroadcast(intent);
                    showToastRes(R.string.delete_success);
                    return;
                }
                UIAction.handleFailure(this, getActivity(), response, 0);
                return;
            }
            case 1052:
            case 1072:
            case 7425:
            case 7427: {
                MessageListResp data = (MessageListResp) response.getData();
                if (data != null && data.getCode() == 1) {
                    ResourceCardAdapter adapter = getAdapter();
                    this.pullListView.refreshComplete();
                    // A missing cursor is stored as 0 and passed to the next request.
                    cursorId = data.getCursor() == null ? 0 : data.getCursor().intValue();
                    loadMoreFlag = data.getMoreFlag();
                    Integer flag = loadMoreFlag;
                    // Load-more is off when the flag is null or equal to Constants.Flag.DISABLED.
                    // The card-count rule below can still override this.
                    if (flag != null && flag.equals(Constants.Flag.DISABLED) || loadMoreFlag == null) {
                        this.pullListView.setCanLoadMore(false);
                        this.pullListView.setNoMore(null);
                    } else {
                        this.pullListView.setCanLoadMore(true);
                    }
                    List<GroupMessage> list = toGroupMessages(data.getMessages());
                    if (list != null && !list.isEmpty()) {
                        if (resources == null) {
                            resources = new ArrayList<>();
                        }
                        // A refresh replaces the old cards with this page instead of appending to
                        // them.
                        if (isRefreshing) {
                            resources.clear();
                            resources = new ArrayList<>();
                            isRefreshing = false;
                        }
                        resources.addAll(list);
                        List<GroupMessage> all = resources;
                        // Load-more stays on only with at least 20 cards and when the request is
                        // not 7427. For example, 15 cards, or any 7427 page, shows the no-more
                        // footer.
                        if (all != null && !all.isEmpty() && resources.size() >= 20
                                && requestInfo.getRequestId() != 7427) {
                            this.pullListView.setCanLoadMore(true);
                        } else {
                            this.pullListView.setCanLoadMore(false);
                            this.pullListView.setNoMore(null);
                        }
                        adapter.setItems(resources);
                        adapter.notifyDataSetChanged();
                        return;
                    }
                    // An empty page ends paging. On a refresh the adapter is also given the empty
                    // result so old cards vanish.
                    this.pullListView.setCanLoadMore(false);
                    this.pullListView.setNoMore(null);
                    if (isRefreshing) {
                        adapter.setItems(list);
                        adapter.notifyDataSetChanged();
                    }
                    return;
                }
                UIAction.handleFailure(this, getActivity(), response, 0);
                return;
            }
            default:
                super.handleResponse(response);
                return;
        }
    }

    /**
     * For each resource, every image, audio and non-PPT file becomes a type "1100" message with
     * one media, added to the queue. PPT and PPTX URLs are sent for conversion instead. A null
     * element ends the whole loop.
     */
    protected void submitVcMessages(List<GroupMessage> list) {
        if (list != null && !list.isEmpty()) {
            for (GroupMessage groupMessage : list) {
                if (groupMessage == null) {
                    return;
                }
                StringBuilder builder = new StringBuilder();
                // Copies the image list before iterating it, and keeps null when the resource has
                // no images.
                ArrayList<ContentQueries.Attachment> images = groupMessage.getImages() == null ? null : new ArrayList<>(groupMessage.getImages());
                if (images != null && !images.isEmpty()) {
                    for (ContentQueries.Attachment attachment : images) {
                        List<Media> medias = new ArrayList<>();
                        Media media = new Media();
                        media.setExtension(attachment.getExtension());
                        media.setUrl(attachment.getUrl());
                        media.setType(attachment.getType());
                        media.setName(attachment.getName());
                        media.setThumbnail(attachment.getThumbnail());
                        media.setDuration(Long.valueOf(attachment.getDuration()));
                        media.setExtension(attachment.getExtension());
                        media.setStatus("1");
                        media.setSize(attachment.getSize());
                        medias.add(media);
                        Message message = new Message();
                        message.setSourceType("1");
                        message.setType("1100");
                        message.setState("2");
                        message.setMedias(medias);
                        if (pendingMessages == null) {
                            pendingMessages = new ArrayList<>();
                        }
                        pendingMessages.add(message);
                    }
                }
                ArrayList<ContentQueries.Attachment> audios = groupMessage.getAudios();
                if (audios != null && !audios.isEmpty()) {
                    for (ContentQueries.Attachment attachment : audios) {
                        List<Media> medias = new ArrayList<>();
                        Media media = new Media();
                        media.setUrl(attachment.getUrl());
                        media.setType(attachment.getType());
                        media.setName(attachment.getName());
                        media.setThumbnail(attachment.getThumbnail());
                        media.setDuration(Long.valueOf(attachment.getDuration()));
                        media.setExtension(attachment.getExtension());
                        media.setStatus("1");
                        media.setSize(attachment.getSize());
                        medias.add(media);
                        Message message = new Message();
                        message.setSourceType("1");
                        message.setType("1100");
                        message.setState("2");
                        message.setMedias(medias);
                        if (pendingMessages == null) {
                            pendingMessages = new ArrayList<>();
                        }
                        pendingMessages.add(message);
                    }
                }
                ArrayList<ContentQueries.Attachment> files = groupMessage.getFiles();
                if (files != null && !files.isEmpty()) {
                    for (ContentQueries.Attachment attachment : files) {
                        String extension = attachment.getExtension();
                        // The match is exact, so only lowercase "ppt" or "pptx" extensions go to
                        // conversion.
                        if (!"ppt".equals(extension) && !"pptx".equals(extension)) {
                            List<Media> medias = new ArrayList<>();
                            Media media = new Media();
                            media.setUrl(attachment.getUrl());
                            media.setType(attachment.getType());
                            media.setName(attachment.getName());
                            media.setThumbnail(attachment.getThumbnail());
                            media.setDuration(Long.valueOf(attachment.getDuration()));
                            media.setExtension(attachment.getExtension());
                            media.setStatus("1");
                            media.setSize(attachment.getSize());
                            medias.add(media);
                            Message message = new Message();
                            message.setSourceType("1");
                            message.setType("1100");
                            message.setState("2");
                            message.setMedias(medias);
                            if (pendingMessages == null) {
                                pendingMessages = new ArrayList<>();
                            }
                            pendingMessages.add(message);
                            continue;
                        }
                        builder.append(attachment.getUrl());
                        builder.append(",");
                    }
                    // ppt/pptx 先转换成图片，结果返回后再发送
                    if (builder.length() > 0) {
                        // Drops the trailing comma, so "a,b," is sent as "a,b".
                        builder.deleteCharAt(builder.length() - 1);
                        new VcManager(getAppContext())
                                .loadPptImages(getCurrentUserId(), builder.toString(), new WeakRefResponseListener(this));
                        // The images are sent once the conversion response (7430) arrives. That
                        // handler appends one image message per converted page and calls
                        // sendPendingMessages, so any messages still queued go out with the images.
                        continue;
                    }
                    // No PPT was found, so the queue is sent at once.
                    sendPendingMessages();
                    continue;
                }
                // A resource with no file attachments sends its queued messages straight away, so
                // each resource may go out in its own send.
                sendPendingMessages();
            }
        }
    }

    /**
     * Builds the share request from selectedMessage, selectedCategory, chapterId and the signed-in
     * user from UserInfo. The message id, chapter id and user id must all parse as longs. A null
     * category does nothing.
     */
    private void shareToGroup(String targetGroup) {
        if (selectedCategory == null) {
            return;
        }
        ResourceRequest request = new ResourceRequest();
        ResourceRequest.ShareInfo info = new ResourceRequest.ShareInfo();
        info.setMessageId(Long.valueOf(Long.parseLong(selectedMessage.getId())));
        info.setCategoryId(selectedCategory.getId());
        info.setChapterId(Long.valueOf(Long.parseLong(chapterId)));
        info.setGroupNumber(targetGroup);
        UserInfo user = UserInfo.getInstance();
        info.setUserId(Long.parseLong(user.getUserId()));
        info.setUserName(user.getUserName());
        info.setClientVersion(MessageManager.getClientVersion());
        request.setShareInfo(info);
        initHandler();
        showLoadingRes(R.string.submitting_data, false);
        MessageManager.getInstance(getAppContext()).shareToGroup(getCurrentUserId(), targetGroup, request,
                new WeakRefResponseListener(this));
    }

    /**
     * Tapping the clip that is already playing, matched by id, path or URL, stops it. Otherwise
     * the source is chosen in order: a non-empty local file, a non-empty cached download for tag,
     * and finally streaming from the URL. The playing tag prefers altTag, but the cache lookup
     * uses tag.
     */
    private synchronized void playAudio(View view, View bubble, ContentQueries.Attachment attachment, String tag,
                                        String altTag) {
        String messageId = attachment.getMessageId();
        String localPath = attachment.getLocalPath();
        String url = attachment.getUrl();
        if (!matchesPlaying(messageId, playingId) && !matchesPlaying(localPath, playingPath)
                && !matchesPlaying(url, playingUrl)) {
            // An attachment with neither a path nor a URL cannot be played, so any current clip is
            // stopped instead.
            if (StringUtils.isEmpty(localPath) && StringUtils.isEmpty(url)) {
                stopAudio();
                return;
            }
            String playTag;
            if (altTag != null) {
                playTag = altTag;
            } else {
                playTag = tag;
            }
            if (!StringUtils.isEmpty(localPath)) {
                File file = new File(localPath);
                if (file.exists() && file.length() > 0L) {
                    startAudio(localPath, null, playTag, messageId, false, bubble);
                    return;
                }
            }
            if (!StringUtils.isEmpty(url)) {
                String cachedPath = audioPlayer != null ? audioPlayer.getCachedPath(tag) : null;
                if (!StringUtils.isEmpty(cachedPath)) {
                    File file = new File(cachedPath);
                    if (file.exists() && file.length() > 0L) {
                        startAudio(cachedPath, null, playTag, messageId, false, bubble);
                        return;
                    }
                }
                // Streaming marks the bubble as loading; onDownloadComplete later restarts
                // playback from the saved file.
                startAudio(null, url, playTag, messageId, true, bubble);
            } else {
                stopAudio();
            }
            return;
        }
        stopAudio();
    }

    /**
     * Empty values never match, so two attachments that both lack an id are not treated as the
     * same clip.
     */
    private static boolean matchesPlaying(String value, String current) {
        return !StringUtils.isEmpty(value) && StringUtils.equals(value, current);
    }

    /**
     * Resets the previous bubble, records the new clip's identity, and creates the controller on
     * first use with this fragment as its playback listener. Passing a null view skips the bubble
     * update, and the adapter redraw restores it.
     */
    private void startAudio(String path, String url, String tag, String messageId, boolean fromUrl, View view) {
        View previous = playingView;
        if (previous != null) {
            ((AudioBubbleView) previous).reset();
        }
        playingId = messageId;
        playingPath = path;
        playingUrl = url;
        playingView = view;
        playingFromUrl = fromUrl;
        if (audioPlayer == null) {
            audioPlayer = new AudioBubbleView.AudioPlayController(getActivity(), this);
        }
        audioPlayer.play(path, url, tag, messageId);
        if (view != null) {
            if (fromUrl) {
                ((AudioBubbleView) view).showLoading();
            } else {
                ((AudioBubbleView) view).showPlaying();
            }
        }
    }

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        // The layout comes from getLayoutId, which subclasses supply.
        return inflater.inflate(getLayoutId(), group, false);
    }

    /**
     * By default adds an empty header to the inner list; subclasses may override it to add their
     * own.
     */
    protected void addListHeader(LayoutInflater inflater, ListView listView) {
        UIAction.addEmptyHeader(pullListView.getRefreshableView(), getActivity(), null);
    }

    @Override
    public void onLoadMore(MGSwipeRefreshListView view) {
        loadMoreResources();
    }

    /**
     * Finds the dialog by identity. For moreDialog, delete is 100 and publish is 101, and any
     * other item carrying a Category publishes with that category.
     */
    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
        int itemId = item.getId();
        if (dialog == moreDialog) {
            if (itemId == 100) {
                deleteSelectedResource();
            } else if (itemId == 101) {
                if (selectedMessage == null) {
                    return;
                }
                // Publish precedence: the subclass's custom publish, then selection mode returning
                // the card, then adding to a parent, and finally sharing to a group.
                if (isCustomPublish()) {
                    onCustomPublish(selectedMessage);
                    return;
                }
                MessageExtension extension = selectedMessage.getExtensionData();
                if (extension == null) {
                    return;
                }
                if (isSelected) {
                    Intent intent = new Intent();
                    selectedMessage.setSpannableContent(null);
                    selectedMessage.setSourceType("3");
                    GroupMessage message = selectedMessage;
                    // Moves the parsed extension into its string form and drops the object before
                    // toJson, so the JSON carries only the string.
                    message.setExtension(message.getExtensionString());
                    selectedMessage.setExtensionData(null);
                    intent.putExtra("text", selectedMessage.toJson());
                    finishWithResult(intent);
                    return;
                }
                if (!StringUtils.isEmpty(parentId) && !StringUtils.isEmpty(parentType)) {
                    addToParent(extension.getCategory(), "3");
                    return;
                }
                publishToGroup(extension.getCategory());
            } else {
                Object data = item.getData();
                if (data instanceof CategoryResp.Category) {
                    CategoryResp.Category category = (CategoryResp.Category) data;
                    if (category.getId() == null) {
                        return;
                    }
                    if (isSelected) {
                        selectedMessage.setSpannableContent(null);
                        selectedMessage.setSourceType("3");
                        // Only the id, logo and name of the category are copied into a new
                        // extension before the card is returned.
                        MessageExtension extension = new MessageExtension();
                        CategoryResp.Category copy = new CategoryResp.Category();
                        copy.setId(category.getId());
                        copy.setLogo(category.getLogo());
                        copy.setName(category.getName());
                        extension.setCategory(copy);
                        selectedMessage.setExtension(extension.toJson());
                        selectedMessage.setExtensionData(null);
                        Intent intent = new Intent();
                        intent.putExtra("text", selectedMessage.toJson());
                        finishWithResult(intent);
                        return;
                    }
                    if (!StringUtils.isEmpty(parentId) && !StringUtils.isEmpty(parentType)) {
                        addToParent(category, "3");
                        return;
                    }
                    publishToGroup(category);
                }
            }
        } else if (dialog == copyDialog) {
            if (itemId == 1) {
                // The stored text is converted to plain text before it reaches the clipboard.
                if (copyText != null) {
                    Utility.copyText(getActivity(), TextConverter.convert(Utility.toPlainText(copyText)));
                }
                return;
            }
        } else if (addVcDialog == dialog) {
            if (item.getId() != 2) {
                return;
            }
            // Only the confirm item (2) returns the card; cancel just closes the dialog.
            returnSelectedMessage();
        } else if (confirmDialog == dialog && itemId == 103) {
            List<GroupMessage> list = pendingResources;
            if (list != null && !list.isEmpty()) {
                submit(pendingResources);
            }
        }
    }

    /**
     * Returns null, not an empty list, for null or empty input. Otherwise there is one filled
     * GroupMessage per Message, in the same order.
     */
    public List<GroupMessage> toGroupMessages(List<Message> list) {
        if (list != null && !list.isEmpty()) {
            List<GroupMessage> result = new ArrayList<>();
            for (Message message : list) {
                GroupMessage groupMessage = new GroupMessage();
                result.add(groupMessage);
                Utility.fillGroupMessage(getActivity(), groupMessage, message);
            }
            return result;
        }
        return null;
    }

    @Override
    public void onBindValue(MessageAudiosView view, View container, View bubble, Object data) {
        // Called as rows are rebound, so recycled bubbles show the state that belongs to their own
        // attachment.
        bindAudioState(bubble, data);
    }

    @Override
    public void onPlayError(AudioBubbleView.AudioPlayController player, String messageId) {
        // Clears playback and redraws every row so no bubble is left in the loading or playing
        // state.
        stopAudio();
        BaseAdapter adapter = resourceAdapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onExpandStateChanged(ExpandTextLayout layout, ExpandTextView view, View child, boolean expanded) {
        // After a collapse that left the card's top above the list edge, jumps to the saved
        // position. onExpandStateChanging sets lastItemTop to 0 when it has already adjusted the
        // scroll itself.
        if (!expanded && lastItemTop < 0 && lastItemId != null) {
            getListView().setSelection(lastItemIndex);
        }
    }

    /**
     * Builds a message with the parent's id and type, holding one type "1072" child that points at
     * selectedMessage. When a category is given, the child carries a copy of its id, logo and
     * name. Group details are filled in only when the screen has a group number.
     */
    private void addToParent(CategoryResp.Category category, String sourceType) {
        if (selectedMessage == null) {
            return;
        }
        Message message = new Message();
        message.setId(Long.valueOf(Long.parseLong(parentId)));
        message.setType(parentType);
        Utility.initSendMessage(message);
        message.setClientVersion(MessageManager.getClientVersion());
        if (!StringUtils.isEmpty(groupNumber)) {
            message.setGroupNumber(groupNumber);
            Utility.fillGroupInfo(getActivity(), message, groupNumber, getCurrentUserId());
        }
        Message child = new Message();
        child.setId(Long.valueOf(Long.parseLong(selectedMessage.getId())));
        child.setSourceType(sourceType);
        child.setType("1072");
        if (category != null) {
            MessageExtension extension = new MessageExtension();
            CategoryResp.Category copy = new CategoryResp.Category();
            copy.setId(category.getId());
            copy.setLogo(category.getLogo());
            copy.setName(category.getName());
            extension.setCategory(copy);
            child.setExtension(extension.toJson());
        }
        List<Message> children = new ArrayList<>();
        children.add(child);
        message.setSubMessages(children);
        showLoadingRes(R.string.submitting_data, false);
        MessageManager.getInstance(getAppContext()).sendMessage(message, getCurrentUserId(), 4,
                new WeakRefResponseListener(this), null);
    }

    /**
     * Type "2" goes through submitVcMessages. Otherwise each card is normalised in place, which
     * changes the caller's objects; only edit-class mode queues a message per card before the
     * send.
     */
    protected void submit(List<GroupMessage> list) {
        if (list != null && !list.isEmpty()) {
            showLoadingRes(R.string.submitting_data, true);
            if ("2".equals(vcType)) {
                submitVcMessages(list);
            } else {
                if (pendingMessages == null) {
                    pendingMessages = new ArrayList<>();
                }
                for (GroupMessage groupMessage : list) {
                    groupMessage.setSpannableContent(null);
                    groupMessage.setExtension(groupMessage.getExtensionString());
                    groupMessage.setExtensionData(null);
                    groupMessage.setSourceType("1");
                    if (isEditClass) {
                        String msgType = groupMessage.getType();
                        Message message = new Message();
                        Utility.fillVcMessage(message, groupMessage, msgType, vcType, groupNumber);
                        pendingMessages.add(message);
                    }
                }
                sendPendingMessages();
            }
        }
    }

    /**
     * Bubbles matching the current clip show loading while streaming and playing otherwise. Every
     * other bubble, or one with null data, is reset.
     */
    private void bindAudioState(View view, Object data) {
        if (view == null) {
            return;
        }
        AudioBubbleView bubble = (AudioBubbleView) view;
        ContentQueries.Attachment attachment = (ContentQueries.Attachment) data;
        if (attachment != null && (matchesPlaying(attachment.getMessageId(), playingId)
                || matchesPlaying(attachment.getLocalPath(), playingPath)
                || matchesPlaying(attachment.getUrl(), playingUrl))) {
            if (playingFromUrl) {
                bubble.showLoading();
            } else {
                bubble.showPlaying();
            }
        } else {
            bubble.reset();
        }
    }

    @Override
    public void onPlayComplete(AudioBubbleView.AudioPlayController player, String messageId) {
        // Same cleanup as an error: clear the identity and redraw so the bubble returns to idle.
        stopAudio();
        BaseAdapter adapter = resourceAdapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDownloadComplete(AudioBubbleView.AudioPlayController player, String messageId, String tag,
                                   String path) {
        // Ignores downloads for a clip the user has since stopped or replaced. Restarting from the
        // path clears playingFromUrl, so the redraw shows the playing state.
        if (messageId.equals(playingId)) {
            startAudio(path, null, tag, messageId, false, null);
            BaseAdapter adapter = resourceAdapter;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDownloadFailed(AudioBubbleView.AudioPlayController player, String messageId, String tag) {
        // A failure matters only for the clip still waiting to play.
        if (!messageId.equals(playingId)) {
            return;
        }
        stopAudio();
        BaseAdapter adapter = resourceAdapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onImageClick(ImagesView view, View child) {
        GroupMessage message = (GroupMessage) view.getTag();
        if (message == null) {
            return;
        }
        // Type "1033" messages first get a chance to show their positions on the map. The
        // plain image viewer opens only if that declines.
        if ("1033".equals(message.getType()) && MessageActions.showPositionsOnMap(this, getActivity(), message)) {
            return;
        }
        // Opens the viewer at the first image with saving enabled, whichever thumbnail was tapped.
        ArrayList<ViewImage> images = new ArrayList<>();
        for (ContentQueries.Attachment attachment : message.getImages()) {
            ViewImage image = new ViewImage();
            image.setUrl(attachment.getUrl());
            images.add(image);
        }
        Intent intent = ViewImages.createIntent(getActivity(), images, 0);
        ViewImages.setShowSaveButton(intent, true);
        startActivity(intent);
    }

    @Override
    public void onImageItemClick(ImagesView view, AdapterView<?> parent, View child, int index) {
        GroupMessage message = (GroupMessage) view.getTag();
        if (message == null) {
            return;
        }
        // 1033 类型的第一张图有单独处理，其余位置需减一
        if ("1033".equals(message.getType())) {
            if (index == 0) {
                if (MessageActions.showPositionsOnMap(this, getActivity(), message)) {
                    return;
                }
            } else {
                // For example, a tap on grid cell 3 opens image 2.
                index--;
            }
        }
        ArrayList<ViewImage> images = new ArrayList<>();
        for (ContentQueries.Attachment attachment : message.getImages()) {
            ViewImage image = new ViewImage();
            image.setUrl(attachment.getUrl());
            images.add(image);
        }
        Intent intent = ViewImages.createIntent(getActivity(), images, index);
        ViewImages.setShowSaveButton(intent, true);
        // Unlike onImageClick, this viewer also shows the page index.
        ViewImages.setShowPageIndex(intent, true);
        startActivity(intent);
    }

    @Override
    public void onExpandStateChanging(ExpandTextLayout layout, ExpandTextView view, View child, boolean expanded) {
        // On collapse, it records the card's id and top. If the same card was expanded earlier and
        // its top is now above the list, it shifts the first visible row by the height change. For
        // example, a top of -200, a measured height of 300 and a recorded 600 give -500.
        if (!expanded) {
            View itemView = (View) layout.getTag();
            if (itemView == null) {
                return;
            }
            GroupMessage message = (GroupMessage) itemView.getTag(R.id.tag_obj);
            if (message == null) {
                return;
            }
            lastItemId = message.getId();
            lastItemTop = itemView.getTop();
            ListView listView = getListView();
            if (StringUtils.equals(lastItemId, expandedItemId) && expandedHeight > 0 && lastItemTop < 0) {
                listView.setSelectionFromTop(listView.getFirstVisiblePosition(),
                        lastItemTop + (view.getMeasuredHeight() - expandedHeight));
                lastItemTop = 0;
                return;
            }
            // Saved for onExpandStateChanged to jump to once the collapse ends.
            lastItemIndex = listView.getPositionForView(itemView);
        } else {
            View itemView = (View) layout.getTag();
            if (itemView == null) {
                return;
            }
            GroupMessage message = (GroupMessage) itemView.getTag(R.id.tag_obj);
            if (message == null) {
                return;
            }
            // Recorded at expansion so a later collapse of the same card can work out how much the
            // height changes.
            expandedItemId = message.getId();
            expandedHeight = view.getMeasuredHeight();
        }
    }

    @Override
    public void onTextLongClick(ExpandTextLayout layout, ExpandTextView view, String text) {
        showCopyDialog(layout, text);
    }

    @Override
    public void onItemClick(MessageAudiosView view, View container, View bubble, Object data) {
        ContentQueries.Attachment attachment = (ContentQueries.Attachment) data;
        if (attachment == null) {
            stopAudio();
            return;
        }
        // The tag stored on the audio view is used both as the play tag and as the cache key; no
        // altTag is given.
        playAudio(container, bubble, attachment, (String) view.getTag(R.id.tag_obj), null);
    }

    @Override
    public void onAttachmentClick(AttachmentsView view, View child, Object group, Object data) {
        // Null data is ignored. Otherwise the attachment type picks the handler: a web page for
        // "url", the video player for "video", the web viewer for office files, and
        // FileViewLauncher for the rest.
        if (data == null) {
            return;
        }
        ContentQueries.Attachment attachment = (ContentQueries.Attachment) data;
        String attachmentType = attachment.getType();
        if ("url".equals(attachmentType)) {
            String url = attachment.getUrl();
            if (!StringUtils.isEmpty(url)) {
                startActivity(ViewWebPage.createIntent(getActivity(), StringUtils.emptyIfNull(attachment.getName()), url));
            }
            return;
        }
        if ("video".equals(attachmentType)) {
            int downloadState = attachment.getDownloadState();
            String localPath = attachment.getLocalPath();
            // The local file is used only when the download state is 100, the path is set and the
            // file exists; otherwise the remote file URL is played.
            String source = 100 != downloadState || StringUtils.isEmpty(localPath) || !new File(localPath).exists()
                    ? ApiUrls.getFileUrl(attachment.getUrl()) : localPath;
            startActivity(VideoPlayer.createIntent(getActivity(), ContentUris2.Attachments.CONTENT_URI, null, source,
                    attachment.getName(), attachment.getMessageId(), true));
            return;
        }
        String url = attachment.getUrl();
        String name = attachment.getName();
        if (Utility.isOfficeFile(name)) {
            Intent intent = ViewWebPage.createIntent(getActivity(), name,
                    ApiUrls.formatUrl("/commons/file/view/%1$s", new Object[]{url}));
            ViewWebPage.setMessageId(intent, attachment.getMessageId());
            ViewWebPage.setContentUri(intent, ContentUris2.Attachments.CONTENT_URI);
            startActivity(intent);
            return;
        }
        String fileUrl = !StringUtils.isEmpty(url) ? ApiUrls.getFileUrl(url) : url;
        String sizeText = attachment.getSize();
        long size;
        // A missing or non-numeric size becomes 0 before the file is opened.
        if (!StringUtils.isEmpty(sizeText)) {
            try {
                size = Long.parseLong(sizeText);
            } catch (Exception e) {
                size = 0L;
            }
        } else {
            size = 0L;
        }
        FileViewLauncher.open(this, ContentUris2.Attachments.CONTENT_URI, null, fileUrl, null, attachment.getName(),
                size, true, 0);
    }

    /**
     * Hook that lets subclasses skip the category fetch in onActivityCreated.
     */
    protected boolean needLoadCategories() {
        return true;
    }

    /**
     * Subclasses must override this to supply the layout; the base version throws.
     */
    protected int getLayoutId() {
        throw null;
    }

    /**
     * Subclasses return true to take over publishing through onCustomPublish.
     */
    protected boolean isCustomPublish() {
        return false;
    }

    /**
     * Passed to the adapter's setShowHomework when the adapter is created.
     */
    protected boolean isShowMoreButton() {
        return true;
    }

    /** Whether each card shows its type's avatar; shown by default. */
    protected boolean isShowAvatar() {
        return true;
    }

    /**
     * Called for clicks on R.id.action_item; empty by default.
     */
    protected void onActionItemClick(View view) {}

    /**
     * Called with the chosen card when isCustomPublish returns true; empty by default.
     */
    protected void onCustomPublish(GroupMessage message) {}
}
