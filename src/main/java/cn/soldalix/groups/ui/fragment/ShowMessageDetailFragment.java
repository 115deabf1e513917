/*
 * Shows one message in detail: a header bound to the message, a tab strip over a pager with a
 * comment page and a like page, and a reply input footer. onCreate copies the arguments into
 * fields, and onViewCreated inflates one of three layout stubs and builds the pager and the
 * footer. onActivityCreated then works out the manager state, which shows or hides the footer, and
 * binds the header, so footerPanel must already exist by then. A content observer on the message's
 * URI leads to handleUiMessage, which re-reads the comment and like counts into the tab titles.
 * Clicks, menu choices and approval callbacks from the header become new screens or network
 * requests, whose results come back through handleResponse.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RatingBar;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CRMRequestSender;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.logic.transport.data.ClientDelivery;
import cn.soldalix.groups.logic.transport.data.Reply;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.FragmentTabAdapter;
import cn.soldalix.groups.ui.view.ApprovalView;
import cn.soldalix.groups.ui.view.DetectKeyboardRelativeLayout;
import cn.soldalix.groups.ui.view.FaceEditText;
import cn.soldalix.groups.ui.view.ImFooterPanel;
import cn.soldalix.groups.ui.view.LayoutCallback;
import cn.soldalix.groups.ui.view.MediaPanel;
import cn.soldalix.groups.ui.view.MentionUtil;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.PagerSlidingTabStrip;
import cn.soldalix.groups.ui.view.ReplyFooterPanel;
import cn.soldalix.groups.ui.view.ScrollChecker;
import cn.soldalix.groups.ui.view.ScrollableLayout;
import cn.soldalix.groups.ui.view.ShowMessageHeaderView;
import cn.soldalix.groups.utils.ColorClickableSpan;
import cn.soldalix.groups.utils.ContentChangeObserver;
import cn.soldalix.groups.utils.FragmentFactory;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.InputPanelController;
import cn.soldalix.groups.utils.RecordManager;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 秀消息详情
 */
@FragmentName("ShowMessageDetailFragment")
public class ShowMessageDetailFragment extends BaseMessageFragment2 implements View.OnClickListener, ColorClickableSpan.OnSpanClickListener, InputPanelController.MediaPanelCallback, RecordManager.StopCallback, FaceEditText.InputListener, LayoutCallback, ApprovalView.ApprovalCallback {


    private ShowMessageHeaderView messageHeaderView;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    /**
     * Tab titles, with the comment count first and the like count second, in the same order as the
     * pages added in setupViewPager.
     */
    private String[] countTexts;

    private FragmentTabAdapter pagerAdapter;

    /**
     * Holds the "msg_id" argument, which serves as the message id for queries, for the observer
     * URI and as the parent id of replies.
     */
    private String campusInfo;
    private ScrollableLayout scrollableLayout;
    /**
     * The same list handed to the pager adapter; onPageSelected indexes into it by page position.
     */
    private ArrayList<Fragment> fragments;
    private ContentChangeObserver contentObserver;
    private String groupName;
    /**
     * Chooses the over_group_num stub when the message type does not already pick the style stub.
     */
    private boolean isOverGroupNum;
    private boolean isManager2;
    /**
     * Comes from the "content_uri" argument, or from the group URI when that argument is absent
     * (see onCreate); it is also passed along with approval submissions.
     */
    private Uri contentUri;

    private MessageManager messageManager;

    /**
     * Static, so one value is shared by every instance; it must be set before onViewCreated runs
     * for it to affect the title bar.
     */
    private static String messageType;

    private String courseText;
    /**
     * Built once on first use, so its items are fixed when the menu is first shown.
     */
    private OptionsDialog actionPopupMenu;
    private Dialog evaluateDialog;
    private RatingBar ratingBar;
    /**
     * The header's message as it was when the more button was tapped; onItemSelected acts on this
     * copy.
     */
    private GroupMessage groupMessage;
    private InputPanelController footerPanel;
    private FaceEditText editText;
    /**
     * True for group managers or, for anyone else, when the group row's isReview equals 1;
     * together with a non-visitor build, it decides whether the footer is shown.
     */
    private boolean isCourseManager;

    /**
     * The first pager page; it is told to reload after a reply response arrives.
     */
    private ShowMessageCommentFragment commentFragment;


    /**
     * Needs tabStrip to be assigned already. The tabs keep a fixed resource width instead of being
     * stretched, and their titles are not upper-cased.
     */
    private void setupTabStrip() {
        tabStrip.setAllCaps(false);
        tabStrip.setShouldExpand(false);
        tabStrip.setDrawLine(false);
        Resources resources = getResources();
        tabStrip.setIndicatorColor(resources.getColor(R.color.tab_line_color));
        tabStrip.setIndicatorHeight(resources.getDimensionPixelOffset(R.dimen.tab_line_height));
        tabStrip.setTabTextSelectColor(resources.getColor(R.color.tab_line_color));
        tabStrip.setTextColor(resources.getColor(R.color.second_text_color));
        tabStrip.setTextSize(resources.getDimensionPixelSize(R.dimen.ts_30));
        int dimensionPixelOffset = resources.getDimensionPixelOffset(R.dimen.show_tab_width);
        tabStrip.setTabWidth(dimensionPixelOffset);
    }

    /**
     * Called once from onActivityCreated and again for each what=1 UI message, so the titles
     * follow the stored counts.
     */
    private void refreshCountTexts() {

        // onCreate normally sets contentUri; the group URI is only the fallback.
        Uri uri = contentUri != null ? contentUri : MessageManager.buildGroupUri(groupNumber);

        ContentQueries.Message2 message = ContentQueries.Message2.queryMessage(getActivity(), uri, campusInfo, getCurrentUserId());
        // When no row is found, the titles already on screen stay as they are.
        if (message == null) {
            return;
        }
        //点赞数
        final int lc = message.getLc();
        //评论数
        final int count = message.getRevC();
        // A new array is built on each call, so the adapter has to be given it explicitly through
        // setTitles.
        countTexts = new String[2];
        countTexts[0] = getString(R.string.v_show_comment_count_fmt, formatCount(count));
        countTexts[1] = getString(R.string.v_show_like_count_fmt, formatCount(lc));
        // Before setupViewPager has run there is no adapter, and only the array is replaced.
        if (pagerAdapter != null) {
            pagerAdapter.setTitles(countTexts);
            pagerAdapter.notifyDataSetChanged();
            // The strip is refreshed as well, so the new titles are drawn.
            tabStrip.notifyDataSetChanged();
        }
    }

    /**
     * The null check keeps the observer from being registered twice. It is built with the UI
     * handler and the code 1, and handleUiMessage answers that code by refreshing the counts;
     * passing true also reports changes to URIs below the message URI.
     */
    private void registerContentObserver() {
        if (contentObserver == null) {
            contentObserver = new ContentChangeObserver(getUiHandler(), 1);
            getActivity().getContentResolver().registerContentObserver(MessageManager.buildSingleUri(groupNumber, campusInfo), true, contentObserver);
        }
    }

    /**
     * Changes the type for every instance, including ones created later.
     */
    public static void setMessageType(String messageType) {
        ShowMessageDetailFragment.messageType = messageType;
    }

    /**
     * 显示操作菜单
     */
    private void showActionMenu() {
        // The menu needs a message to act on.
        if (groupMessage == null) {
            return;
        }

        // Keeps a second show call from stacking on top of a visible menu.
        if (actionPopupMenu != null && actionPopupMenu.isShowing()) {
            return;
        }

        if (actionPopupMenu == null) {
            actionPopupMenu = new OptionsDialog(getActivity());
            actionPopupMenu.setOnItemSelectedListener(this);
            // Item 1 is share and item 3 is delete; onCardMenuItemSelected handles them through
            // onItemSelected. Delete is added only for the message's author or a group manager.
            actionPopupMenu.addItem(1, R.string.card_message_list_share);

            String currentUserId = getCurrentUserId();
            // isManager is called with the current user id for both of its user arguments.
            if (StringUtils.isEqual(groupMessage.getFromUserId(), currentUserId)
                    || ContentQueries.Member.isManager(getActivity(), groupNumber, currentUserId, currentUserId)) {
                actionPopupMenu.addItem(3, R.string.delete);
            }
        }
        actionPopupMenu.show();
    }

    private void unregisterContentObserver() {
        if (contentObserver != null) {
            getActivity().getContentResolver().unregisterContentObserver(contentObserver);
            // Clearing the field lets a later registerContentObserver call register a new
            // observer.
            contentObserver = null;
        }
    }

    /**
     * 显示课程评分对话框
     */
    private void showEvaluateDialog(GroupMessage message) {
        // Each call makes a new dialog and overwrites the field, so the ok and cancel branches of
        // onClick dismiss the newest dialog.
        evaluateDialog = new Dialog(getActivity(), R.style.dialog);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.evaluate_course, null);
        ratingBar = (RatingBar) view.findViewById(R.id.rating_bar);
        ratingBar.setNumStars(5);
        // A stored score such as "3" shows three stars, and an empty score shows none.
        if (!StringUtils.isEmpty(message.getEvaluateScore())) {
            ratingBar.setRating(Float.parseFloat(message.getEvaluateScore()));
        } else {
            ratingBar.setRating(0.0f);
        }
        // Whole-star steps; the ok branch of onClick also truncates the rating to an int.
        ratingBar.setStepSize(1.0f);
        view.findViewById(R.id.cancel).setOnClickListener(this);
        View okView = view.findViewById(R.id.ok);
        // The message rides on the ok button's tag, and onClick reads it back from there.
        okView.setTag(message);
        okView.setOnClickListener(this);
        evaluateDialog.setContentView(view);
        evaluateDialog.show();
    }


    /**
     * Counts from 0 to 999 are shown as they are. Counts from 1000 to 9999 go through count_k_fmt
     * with integer division, so 2500 gives 2. Counts of 10000 or more go through count_w_fmt with
     * count/10000, so 34567 gives 3.
     */
    protected String formatCount(int count){
        String s;
        if (count > 999 && count < 10000) {
            s = getString(R.string.count_k_fmt, count / 1000);
        } else if (count >= 10000) {
            s = getString(R.string.count_w_fmt, count / 10000);
        } else {
            s = String.valueOf(count);
        }
        return s;
    }



    @Override
    protected MessageManager getMessageService() {
        // Null until onActivityCreated assigns messageManager.
        return messageManager;
    }

    @Override
    protected Uri getNotifyUri() {
        return contentUri;
    }

    /**
     * 获取群组查询Uri,在线群组使用单独的Uri
     */
    protected Uri getMessageListUri() {
        // Online groups are kept under a separate group URI, so every group lookup here goes
        // through this choice.
        Uri uri;
        if (!isOnlineGroup) {
            uri = ContentUris2.GroupUris.CONTENT_URI;
        } else {
            uri = ContentUris2.GroupUris.ONLINE_CONTENT_URI;
        }
        return uri;
    }


    /**
     * 刷新管理员状态
     */
    protected void refreshManagerState() {
        // With no group number, only isManager2 is cleared; isCourseManager and the footer are
        // left unchanged.
        if (StringUtils.isEmpty(groupNumber)) {
            isManager2 = false;
            return;
        }

        String currentUserId = getCurrentUserId();
        isManager2 = ContentQueries.Member.isManager(getActivity(), groupNumber, currentUserId, currentUserId);
        if (messageHeaderView != null) {
            messageHeaderView.setManager(isManager2);
        }
        // A manager always counts as a course manager. Anyone else needs a group row whose
        // isReview is 1, and a missing row counts as false.
        if (isManager2) {
            isCourseManager = true;
        } else {
            ContentQueries.GroupInfo2 groupInfo2 = ContentQueries.GroupInfo2.findGroupByNumber(getActivity(), getMessageListUri(), groupNumber, getCurrentUserId());
            if (groupInfo2 == null) {
                isCourseManager = false;
            }else {
                isCourseManager = 1 == groupInfo2.getIsReview();
            }
        }
        // footerPanel is assigned in onViewCreated, which runs before onActivityCreated calls this
        // method.
        if (isCourseManager && !UserInfo.isVisitorBuild()) {
            footerPanel.setVisibility(View.VISIBLE);
        }else {
            footerPanel.setVisibility(View.GONE);
        }
    }


    /**
     * 发送评论
     */
    protected void sendComment() {
        if (editText == null) {
            return;
        }
        Editable editable = editText.getText();
        String string = editable.toString().trim();

        // Empty or whitespace-only input sends nothing.
        if (string.length() < 1) {
            return;
        }
        // The reply's parent is the message shown on this screen; without its id nothing is sent.
        String parentId = campusInfo;

        if (StringUtils.isEmpty(parentId)) {
            return;
        }

        String currentUserId = getCurrentUserId();

        final Reply resource = new Reply();

        ArrayList<String> notifies = new ArrayList<String>();
        // Converts mentions in the text to markup and fills notifies, which becomes the reply's
        // notify list when it is not empty; when no markup comes back, the plain trimmed text is
        // used.
        String s = MentionUtil.toMarkupText(editable, notifies);
        if (s != null) {
            string = s.trim();
        }

        if (!notifies.isEmpty()) {
            resource.setNotify(notifies);
        }

        // Both ids must be numeric, and a non-numeric one drops the send without any message. When
        // replyParentId is present, it becomes the reply's target user.
        try {
            resource.setParentId(Long.parseLong(parentId));
            if (!StringUtils.isEmpty(replyParentId)) {
                resource.setUserId(Long.parseLong(replyParentId));
            }
        } catch (NumberFormatException e) {
            return;
        }

        // The target's name is attached only when a target user id was set.
        if (resource.getUserId() != null) {
            resource.setUserName(replyRemark);
        }

        resource.setGroupId(groupNumber);
        resource.setContent(string);
        Utility.fillReplyInfo(resource);

        // The sender's name and avatar come from the latest local member row, and are left unset
        // when there is none.
        ContentQueries.Member userInfo = ContentQueries.Member.queryLatest(getActivity(), groupNumber, getCurrentUserId(), getCurrentUserId());
        if(userInfo !=null){
            resource.setFromUserName(userInfo.getName());
            resource.setFromUserAvatar(userInfo.getAvatar());
        }

        // The result comes back through a listener built on this fragment.
        messageManager.sendReply(resource,currentUserId,new WeakRefResponseListener(this));
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // The handler is set up first, before anything that posts to it. refreshManagerState
        // relies on footerPanel from onViewCreated.
        initHandler();
        refreshManagerState();

        messageManager = MessageManager.getInstance(getAppContext());
        messageHeaderView.setMsgHeaderViewOnClicKListener(this);
        messageHeaderView.setApprovalListener(this);
        messageHeaderView.setSpanClickListener(this);
        messageHeaderView.setContentUri(contentUri);
        messageHeaderView.setIsOnlineGroup(isOnlineGroup);

        // The header is bound only when a message id was passed, but the counts are refreshed in
        // either case.
        if (campusInfo != null) {
            messageHeaderView.bindMessage(this, getCurrentUserId(), campusInfo, groupId, groupNumber, groupName, courseText);
        }
        refreshCountTexts();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.category_name) {

            // The clicked category view carries its GroupMessage as its tag.
            final GroupMessage msg = (GroupMessage)v.getTag();
            String type = msg.getType();
            // The listed types open the group linked by the message's client id; every other type
            // shows the category history instead.
            if ("106501".equals(type) || "1081".equals(type) ||
                    "1084".equals(type) || "1083".equals(type) ||
                    "1098".equals(type) || "108501".equals(type) ||
                    "1095".equals(type) || "1119".equals(type) ||
                    "1126".equals(type)) {

                String clientId = msg.getClientId();
                String msgJson = msg.getMsgJson();
                // For type 1126, a client id parsed from the message JSON replaces the message's
                // own client id.
                if("1126".equals(type) && !StringUtils.isEmpty(msgJson)) {
                    ClientDelivery delivery = ClientDelivery.parseJson(msgJson);
                    if(delivery != null && delivery.getClientId() != null) {
                        clientId = String.valueOf(delivery.getClientId());
                    }
                }
                if (!StringUtils.isEmpty(clientId)) {
                    // A client id of "0" means there is no linked group, and nothing happens.
                    if (!"0".equals(clientId)) {
                        // If the group is stored locally, its screen opens at once. Otherwise a
                        // loading indicator is shown and the group info is fetched, with the
                        // response going to the base handleResponse.
                        ContentQueries.GroupInfo2 group = ContentQueries.GroupInfo2.findGroupById(getActivity(),getMessageListUri(),clientId,getCurrentUserId());
                        if(group != null) {
                            Intent intent = NormalActivity.buildGroupIntent(getActivity(), clientId, group.getNumber(), group.getName(),groupNumber);
                            startActivity(intent);
                        }else {
                            showLoadingRes(R.string.loading_data, false);
                            initHandler();
                            new CRMRequestSender(getActivity().getApplication()).
                                    queryGroupInfo(clientId, getCurrentUserId(), 0L, new WeakRefResponseListener(this));
                        }
                    }
                }
            } else {
                MessageActions.viewCategoryHistory(this, getActivity(), msg, groupId, groupNumber, groupName,courseText);
            }
        } else if (id == R.id.action_item) {
            // Shares with the approval flag set to false (see isApprovalClick).
            showShareDialog(v,isApprovalClick());
        }
        // A separate chain of checks, evaluated after the one above for every click.
        if (id == R.id.live_icon || id == R.id.live_small_icon) {
            openChannelMain(v);
        } else if (id == R.id.rating_count) {
            GroupMessage groupMessage = (GroupMessage) v.getTag();
            if (groupMessage == null) {
                return;
            }
            showEvaluateDialog(groupMessage);
        } else if (id == R.id.title_right_img_btn) {
            if (messageHeaderView == null) {
                return;
            }
            // Keeps a fresh copy of the header's message for showActionMenu and onItemSelected.
            groupMessage = messageHeaderView.getSimpleMessage();

            if (groupMessage == null) {
                return;
            }
            showActionMenu();
        } else if (id == R.id.btn_ok) {
            sendComment();
        } else if (id == R.id.ok) {
            GroupMessage message = (GroupMessage) v.getTag();
            evaluateDialog.dismiss();
            String type = message.getType();
            // Types 1060, 1067 and 120801 submit to the homework score endpoint; all other types
            // use the subject score endpoint. A rating of 4.0 is sent as 4.
            String url = !"1060".equals(type) && !"1067".equals(type) && !"120801".equals(type)
                    ? "/rest/subjectmerge/score.json" : "/business/homework/score.json";
            getMessageService().submitScore(message.getMsgId(), groupNumber, (int) ratingBar.getRating(), null,
                    getCurrentUserId(), url, new WeakRefResponseListener(this));
        } else if (id == R.id.cancel) {
            evaluateDialog.dismiss();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the argument keys used below, which are read once into the fields.
        Bundle arguments = getArguments();
        groupId = arguments.getString("group_id");
        groupNumber = arguments.getString("group_number");
        groupName = arguments.getString("group_name");
        courseText = arguments.getString("group_type");
        campusInfo = arguments.getString("msg_id");
        isOverGroupNum = arguments.getBoolean("is_Over_Group_Num", false);
        contentUri = arguments.getParcelable("content_uri");
        isOnlineGroup = arguments.getBoolean("group_online", false);
        // The group URI is the default when the caller passed no content URI.
        if (contentUri == null) {
            contentUri = MessageManager.buildGroupUri(groupNumber);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The observer is unregistered and the header released with the view; the fields are
        // cleared so the next onViewCreated starts fresh.
        unregisterContentObserver();
        if (messageHeaderView != null) {
            messageHeaderView.release();
            messageHeaderView = null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);

        DetectKeyboardRelativeLayout rootView = (DetectKeyboardRelativeLayout) view.findViewById(R.id.window);
        // The root layout reports layout passes to onLayout, which forwards them to the footer.
        rootView.setCallback(this);
        UIAction.setTitleLeftImageBtn(view, R.drawable.ic_back, this);
        UIAction.setTitleText(this, R.string.detail);
        // The more button is left out when the static messageType is "1048".
        if (!"1048".equals(messageType)) {
            UIAction.setTitleRightImageBtn(view, R.drawable.ic_more, this);
        }

        ViewStub showStub = (ViewStub) view.findViewById(R.id.v_show_stub);
        ViewStub groupNumStub = (ViewStub) view.findViewById(R.id.over_group_num_stub);
        ViewStub style = (ViewStub) view.findViewById(R.id.style_stub);

        scrollableLayout = (ScrollableLayout) view.findViewById(R.id.root_view);

        // The stored message type picks the layout stub: types 1163 and 1161 use the style stub,
        // then isOverGroupNum picks the over-group stub, and the show stub is used otherwise. The
        // header, tabs and pager are looked up only after one stub has been inflated.
        ContentQueries.Message2 message = ContentQueries.Message2.queryMessage(getActivity(), contentUri, campusInfo, getCurrentUserId());
        if (message != null && ("1163".equals(message.getType()) || "1161".equals(message.getType()))) {
            style.inflate();
        }else if (isOverGroupNum) {
            groupNumStub.inflate();
        } else {
            showStub.inflate();
        }

        messageHeaderView = (ShowMessageHeaderView) view.findViewById(R.id.message_header_view);
        messageHeaderView.setRootView((DetectKeyboardRelativeLayout)view.findViewById(R.id.window));

        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);

        // Placeholder titles with zero counts, built before setupViewPager hands this array to the
        // adapter; refreshCountTexts replaces them later.
        countTexts = new String[2];
        countTexts[0] = getString(R.string.v_show_comment_count_fmt, formatCount(0));
        countTexts[1] = getString(R.string.v_show_like_count_fmt, formatCount(0));
        setupTabStrip();
        setupViewPager(getArguments());

        registerContentObserver();
        footerPanel = (ReplyFooterPanel) view.findViewById(R.id.footer_panel_stub);
        footerPanel = (InputPanelController) view.findViewById(R.id.footer_panel_stub);
        // The footer opens with the keyboard and input panel showing, and reports recording events
        // back to this fragment.
        footerPanel.init();
        footerPanel.setMediaPanelCallback(this);
        footerPanel.setDetectKeyboardRelativeLayout(rootView);
        footerPanel.showKeyboard();
        footerPanel.showPanel();
        footerPanel.setRecordCallback(this);
        editText = footerPanel.getEditText();
        editText.addWatcher();
        editText.setInputListener(this);
        editText.addTextChangedListener(new MentionUtil.MentionTextWatcher(getActivity()));
        // Replies are limited to 1000 characters.
        editText.setMaxLength(1000);
        // The send button's clicks go to onClick.
        footerPanel.getOkBtn().setOnClickListener(this);
        footerPanel.resetInput();
        ((ReplyFooterPanel) footerPanel).setClosePanel(true);

    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The stubs, title bar and pager that onViewCreated looks up all come from this layout.
        return inflater.inflate(R.layout.show_message_detail, container, false);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // After the base class has handled the denial, the footer, cast to its IM panel type,
        // updates its voice input for that request.
        super.onPermissionsDenied(requestCode, perms);
        ((ImFooterPanel) footerPanel).toggleVoiceInput(requestCode, perms);
    }

    @Override
    protected void handleResponse(Response response) {
        // A response with request id 1029 clears the input and reloads the comment page. When
        // commentFragment is null, such a response is neither acted on nor passed to the base
        // class.
        if (response.getRequestInfo().getRequestId() == 1029) {
            if(commentFragment !=null) {
                editText.setText("");
                commentFragment.onReplySent();
            }
        }else {
            super.handleResponse(response);
        }
    }

    /**
     * Both child pages receive this fragment's own arguments.
     */
    private void setupViewPager(Bundle arguments) {
        ArrayList<Fragment> list = new ArrayList<Fragment>();
        commentFragment = FragmentFactory.newInstance(ShowMessageCommentFragment.class, getArguments());
        list.add(commentFragment);
        list.add(FragmentFactory.newInstance(ShowMessageLikeFragment.class, getArguments()));
        fragments = list;
        pagerAdapter = new FragmentTabAdapter(getChildFragmentManager(), list, countTexts);
        viewPager.setAdapter(pagerAdapter);
        // Both pages must implement ScrollableViewProvider, or these casts fail. The first page is
        // the scroll target at the start, and page changes switch the target to the selected page.
        scrollableLayout.getHelper().setCurrentScrollableContainer((ScrollChecker.ScrollableViewProvider)list.get(0));
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                scrollableLayout.getHelper().setCurrentScrollableContainer((ScrollChecker.ScrollableViewProvider) fragments.get(position));
            }
        });
    }

    @Override
    public void onMediaPanelReady(InputPanelController controller, MediaPanel mediaPanel) {
    }

    @Override
    public void setSelectedAt(int num) {
        if (footerPanel != null) {
            footerPanel.setSelectedAt(num);
        }
    }

    @Override
    public boolean onPanelSwitch(int index) {
        if (footerPanel != null) {
            boolean ret = footerPanel.onPanelSwitch(index);
            if (footerPanel.getPanelsView().getShowViewIndex() < 0 && !footerPanel.isEditable()) {
                editText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) {
                            return;
                        }
                        footerPanel.setVisibility(View.GONE);
                    }
                }, 100L);
            }
            return ret;
        }
        return true;
    }

    @Override
    public boolean isInteractive() {
        return false;
    }

    @Override
    public void onHashTyped(int start) {

    }

    @Override
    public void onAtTyped(int start) {
    }

    @Override
    public void onRecordStop(RecordManager rm, String filePath, long startTime, boolean isCancel) {

    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Forwards the root layout's layout pass to the footer, once the footer exists.
        if (footerPanel != null) {
            footerPanel.onLayout(changed, l, t, r, b);
        }
    }

    /**
     * 仅本页面消息处理
     */
    @Override
    protected boolean handleUiMessage(Message msg) {
        // Messages that arrive after the fragment is detached are ignored. Only code 1, which the
        // content observer uses, is handled, and the method always returns false.
        if (!isAdded()) {
            return false;
        }
        switch (msg.what) {
            case 1:
                refreshCountTexts();
                break;
        }
        return false;
    }

    @Override
    public void onSpanClick(Object data, View v, ColorClickableSpan span) {
        // The span's data must be a GroupMessage; it opens the list of users the message was
        // copied to.
        GroupMessage groupMessage = (GroupMessage) data;
        MessageActions.viewCopyToUsers(this,getActivity(), groupMessage);
    }

    /**
     * The header's approval buttons. Agreeing, disagreeing and the mediation answers open the
     * approval screen, where the remark and the next persons are chosen; completing, confirming
     * and redirecting submit the message's new status at once, as the list screens do.
     */
    @Override
    public void onApprove(GroupMessage msg) {
        // Opens the approval screen with the message id and message type.
        startActivity(NormalActivity.newApprovalIntent(getActivity(), groupNumber, msg.getMsgId(), msg.getType()));
    }

    @Override
    public void onApproveItem(GroupMessage msg, GroupMessage.ApprovalItem item) {
        // The item is ignored, and the flow is the same as onApprove.
        onApprove(msg);
    }

    @Override
    public void onApproveWithItem(String approvalId, String approvalCode, GroupMessage.ApprovalItem item, GroupMessage msg) {
        // Opens the approval screen by approval id and code, not by message id.
        startActivity(NormalActivity.newApprovalIntent(getActivity(), groupNumber, approvalId, approvalCode));
    }

    @Override
    public void onProcess(String approvalId, String approvalCode, GroupMessage msg) {
        startActivity(NormalActivity.newApprovalIntent(getActivity(), groupNumber, approvalId, approvalCode));
    }

    @Override
    public void onOperate(String msgId, String approvalCode, Object object) {
        // Submits status "8", the same status onComplete sends.
        submitApprovalStatus(msgId, approvalCode, "8");
    }

    @Override
    public void onRedirect(String approvalId, String approvalCode, String targetType, String status, GroupMessage msg) {
        // Submits whatever status the header supplies for the redirect.
        submitApprovalStatus(approvalId, approvalCode, status);
    }

    @Override
    public void onComplete(String approvalId, String approvalCode, GroupMessage msg) {
        submitApprovalStatus(approvalId, approvalCode, "8");
    }

    /**
     * Shows a progress indicator, then submits the status; msgType carries the approval code,
     * along with the fixed value 1 and contentUri.
     */
    private void submitApprovalStatus(String msgId, String msgType, String status) {
        showProgress(R.string.submitting_data, true);
        messageManager.submitApproval(groupNumber, msgId, getCurrentUserId(), status, msgType, 1,
                new WeakRefResponseListener(this), contentUri);
    }

    @Override
    public void onEnroll(String name, String value, ArrayList<String> items, GroupMessage msg) {
        // Opens the multi-select member picker with the current user already selected, using
        // request code 5.
        ArrayList<String> userIds = new ArrayList<>();
        userIds.add(getCurrentUserId());
        Intent intent = GroupMembers.createMultiSelectIntent(getActivity(), groupId, groupNumber, groupName, false, null, userIds);
        startActivityForResult(intent, 5);
    }

    @Override
    public void onItemSelected(OptionsDialog dlg, OptionsDialog.OptionItem item) {
        // Items from the action menu act on the copy saved when the more button was tapped; items
        // from any other dialog go to the base class.
        if (dlg == actionPopupMenu) {
            final GroupMessage msg = groupMessage;
            if (msg == null) {
                return;
            }
            onCardMenuItemSelected(item, msg);
        } else {
            super.onItemSelected(dlg, item);
        }
    }

    @Override
    protected boolean isApprovalClick() {
        // Passed to showShareDialog when the share item is clicked.
        return false;
    }

    @Override
    protected int getSendType() {
        return 1;
    }
}
