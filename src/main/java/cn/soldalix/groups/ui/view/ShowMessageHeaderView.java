/*
 * Header of the message detail page: binds one message's header fields and controls and handles
 * clicks on them. bindMessage runs after the inherited binding. For types outside
 * Utility.isCode111x it starts loaders for media, read state and member data and fills the view
 * holder; special types then adjust visibility and text. bindHolder wires per-holder listeners
 * with this view as the target, so onClick can dispatch by view id to liking, location, class
 * search, card handling or the read-member, detail and questionnaire pages, which are started
 * through the hosting fragment.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.LoaderListeners;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.ActivityInfo;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.ui.BaseLocation;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.ReadMember;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.fragment.MessageCardEventUtil;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment;
import cn.soldalix.groups.utils.ClickUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看消息——头部信息
 */
public class ShowMessageHeaderView extends MessageHeaderView
        implements MessageViewHolder.GroupNameSpan.OnGroupNameClickListener,
        MessageViewHolder.CategoryNameSpan.CategoryClickListener, Handler.Callback {
    /**
     * Created on the first like that is enabled, then reused; release frees it.
     */
    private LikePopupHelper popup;

    /**
     * Fetched lazily by getMessageMgr using the application context.
     */
    private MessageManager messageManager;
    /**
     * Container passed to the like animation; set through setRootView.
     */
    private DetectKeyboardRelativeLayout rootView;

    private boolean isOnlineGroup = false;  //是否在线课堂

    public ShowMessageHeaderView(Context context) {
        super(context);
    }

    public ShowMessageHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShowMessageHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ShowMessageHeaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void release() {
        // The parent is released first; the popup exists only if a like animation has been shown.
        super.release();
        if (popup != null) {
            popup.release();
        }
    }

    private MessageManager getMessageMgr() {
        if (messageManager == null) {
            messageManager = MessageManager.getInstance(MGApp.getInstance().getApplicationContext());
        }
        return messageManager;
    }

    /**
     * The clicked view must carry the GroupMessage as its tag. The method returns without acting
     * for a missing message, a blank id, a like status of -13, -12 or -14, or a second click on
     * the same view within the window of 300 given to ClickUtils.
     */
    private void handleLikeClick(View v) {
        GroupMessage message = (GroupMessage) v.getTag();
        if (message == null) {
            return;
        }
        String messageId = message.getMsgId();
        if (StringUtils.isBlank(messageId)) {
            return;
        }
        int likeStatus = message.getLikeStatus();
        if (-13 == likeStatus || -12 == likeStatus || -14 == likeStatus) {
            return;
        }
        if(ClickUtils.isRepeatClick(v,300)){
            return;
        }

        // The manager gets this view as a callback, and the returned flag sets the button state.
        // An enabled flag selects the button and plays the animation over rootView, a disabled
        // flag clears the selection, and a null flag leaves the button as it was.
        MessageManager.Flag flag = getMessageMgr().likeMessage(messageId, groupNumber, userId, 1, contentUri, this);
        if (flag != null) {
            if (flag.isEnabled()) {
                v.setSelected(true);
                if (popup == null) {
                    popup = new LikePopupHelper(getContext());
                }
                popup.showLikeAnimation(rootView, v);
            } else {
                v.setSelected(false);
            }
        }
    }

    private void setBusinessName(GroupMessage m) {
        // Only type 1161 changes the business name, hiding it with GONE. This is called at the end
        // of bindMessage, after all other header binding.
        String rType = m.getType();
        if ("1161".equals(rType)) {
            viewHolder.businessNameView.setVisibility(View.GONE);
        }

    }

    @Override
    public void bindMessage(BaseFragment2 fragment, String groupId, String groupName, String classInfo, String fromUserId, String fromUserName, String fromUserAvatar) {
        // The inherited binding runs first; everything below reads currentMessage and viewHolder
        // after it.
        super.bindMessage(fragment, groupId, groupName, classInfo, fromUserId, fromUserName, fromUserAvatar);
        Context context = getContext();
        // Returns when there is no current message to bind.
        if (currentMessage == null) {
            return;
        }
        final GroupMessage m = currentMessage;
        String rType = m.getType();
        // Types matched by Utility.isCode111x skip the loaders and view-holder binding below and
        // only reach the type checks that follow.
        if (!Utility.isCode111x(rType)) {
            // The loaders take a list and an id array even for one message, so both are built
            // holding just this message.
            final ArrayList<GroupMessage> messages = new ArrayList<GroupMessage>();
            messages.add(m);
            String[] ids = new String[]{m.getMsgId()};
            LoaderListeners.loadItems(context, ContentUris2.MediaTable.CONTENT_URI, ids, groupId, messages, null);
            LoaderListeners.refreshItems(context, ContentUris2.MessageReadTable.CONTENT_URI, ids, groupId, messages);
            LoaderListeners.loadItemsWithFlag(context, MessageManager.getMemberTopicUri(groupNumber), ids, userId, true, messages, null);
            LoaderListeners.loadItemsWithCallback(context, MessageManager.getMemberUri(fromUserId), ids, userId, messages, null);
            viewHolder.bindRating(userType, m, resolveTypeLabel(rType), context, msgClickListener, isManager);
            viewHolder.bindTitleText(context, m);
            viewHolder.bindSourceText(context, m);
            viewHolder.bindSignature(m);
            viewHolder.bindMeetingTime(context, m);
            viewHolder.bindStartTime(context, m);
            viewHolder.bindClassName(context, m, groupType, null);
            viewHolder.bindTaskTime(m, userId, isManager, null);
            viewHolder.bindApprovalEntry(m, false, userId, approvalCallback, isManager, this);
            viewHolder.actionLayout.setVisibility(View.VISIBLE);
            viewHolder.bindRichText(context, m, spanClickListener, "1048".equals(rType));
            viewHolder.bindMention(m, (MentionUtil.MentionSpan.OnMentionClickListener) this);

            viewHolder.bindLive(context, m, msgClickListener);

            viewHolder.bindTitle(m, groupType, msgClickListener, isManager);

            viewHolder.bindClickListener(m, msgClickListener);
            viewHolder.bindCardView(m, msgClickListener);
            viewHolder.bindActions(context, m, msgClickListener, userId, userType, isManager, isManager, isOnlineGroup);

            viewHolder.bindJoinCount(m, context, msgClickListener);

            // Count info is bound only for the listed types, for a blank or 0 type, or when
            // msgType is url; any other type does not call bindCountInfo here.
            if ("1006".equals(rType) || "1020".equals(rType) || "1002".equals(rType) || "1059".equals(rType)
                    || "1032".equals(rType) || "1040".equals(rType) || "url".equals(m.getMsgType())
                    || "1004".equals(rType) || "1005".equals(rType) || "1048".equals(rType) || "1235".equals(rType)
                    || "1050".equals(rType) || "1021".equals(rType) || "1051".equals(rType) || "1292".equals(rType)
                    || "1001".equals(rType) || "121201".equals(rType) || "1039".equals(rType) || "1003".equals(rType)
                    || "1042".equals(rType) || "1047".equals(rType) || StringUtils.isBlank(rType)
                    || "0".equals(rType) || "1068".equals(rType) || "1069".equals(rType) || "1075".equals(rType)
                    || "1076".equals(rType) || "1072".equals(rType) || "1129".equals(rType)
                    || !"22".equals(groupType) && Utility.isCode111x(rType)
                    || "1074".equals(rType) || "1148".equals(rType) || "1143".equals(rType) || "1151".equals(rType)
                    || "1156".equals(rType) || "1043".equals(rType) || "1153".equals(rType) || "1155".equals(rType)
                    || "1157".equals(rType) || "1159".equals(rType) || "1161".equals(rType) || "1163".equals(rType)) {
                viewHolder.bindCountInfo(m, true, context, this, groupType);
            }

        }

        if (null != viewHolder.bottomView3) {
            // Types 1158 and 1157 hide the bottom bar and enlarge the detail text; getDimension
            // returns pixels, hence the PX unit. Every other type sets the bar visible explicitly,
            // so the hidden state from an earlier bind does not carry over.
            if ("1158".equals(rType) || "1157".equals(rType)) {
                viewHolder.bottomView3.setVisibility(View.GONE);
                viewHolder.detailTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.ts_46));
            } else {
                viewHolder.bottomView3.setVisibility(View.VISIBLE);
            }
        }

        // Types 1161 and 1163 hide the avatar and build the action text from the message JSON.
        // Blank JSON, or JSON that CategoryResp cannot parse, falls back to the title.
        if ("1161".equals(rType) || "1163".equals(rType)) {
            if(viewHolder.avatarImage!=null){
                viewHolder.avatarImage.setVisibility(View.GONE);
            }
            String str = m.getMsgJson();

            if (StringUtils.isBlank(str)) {
                viewHolder.actionText.setText(StringUtils.nullToEmpty(m.getTitle()));
                viewHolder.actionText.setSingleLine(true);
            } else {
                CategoryResp resp = CategoryResp.fromJson(str);
                if (resp == null) {
                    viewHolder.actionText.setText(StringUtils.nullToEmpty(m.getTitle()));
                } else {
                    viewHolder.nameView.setText(StringUtils.nullToEmpty(m.getExtensionType()));
                    // Non-blank category names are joined with 、, the trailing separator is
                    // removed and two spaces are added, then the title follows on a new line.
                    // Example: names A, empty, B with title T give A、B, two spaces, a newline and
                    // T. If every name is blank, the text starts with just the two spaces.
                    StringBuilder feed = new StringBuilder();
                    List<CategoryResp.Category> list = resp.getCategorys();
                    if (list != null && !list.isEmpty()) {
                        for (CategoryResp.Category c : list) {
                            if (StringUtils.isBlank(c.getName())) {
                                continue;
                            }
                            feed.append(c.getName()).append("、");
                        }
                        // Any appended name leaves at least two characters, so this removes only
                        // the separator after the last name.
                        if (feed.length() > 1) {
                            feed.deleteCharAt(feed.length() - 1);
                        }
                        feed.append("  ");
                    }
                    if (!StringUtils.isBlank(StringUtils.nullToEmpty(m.getTitle()))) {
                        feed.append("\n").append(StringUtils.nullToEmpty(m.getTitle()));
                    }
                    viewHolder.actionText.setText(feed.toString());
                    viewHolder.actionText.setSingleLine(false);
                }
            }
            // Cover and trailing text are bound for both 1161 and 1163, whichever way the action
            // text was built.
            viewHolder.bindCover(getContext(), m, this);
            viewHolder.bindTextAfterLayout(getContext(),userId,m,false);
        }
        if("1048".equals(rType)){
            if(viewHolder.avatarImage!=null){
                viewHolder.avatarImage.setVisibility(View.GONE);
            }
            if(viewHolder.businessNameView!=null){
                // INVISIBLE keeps the business name's space in the layout, unlike the GONE that
                // setBusinessName uses for 1161.
                viewHolder.businessNameView.setVisibility(View.INVISIBLE);
            }

        }
        setBusinessName(m);
    }

    @Override
    protected void bindHolder(GroupMessage message, MessageViewHolder holder) {
        super.bindHolder(message, holder);

        // bindMessage hides this bar again for types 1157 and 1158.
        View v = holder.bottomView3;
        if (v != null) {
            v.setVisibility(View.VISIBLE);
        }

        // 班级
        holder.bindClassName(getContext(), message, groupType, this);
        holder.bindPosition(message, this);
        holder.bindVShowTitle(message, groupType);
        holder.bindTitleText(getContext(), message);

        holder.bindTimeText(getContext(),message);
        holder.bindStatusText(getContext(),message);

        // 清空列表时可能会隐藏
        holder.actionLayout.setVisibility(View.VISIBLE);

        // The message is stored as the tag because the click handlers here read it back with
        // v.getTag().
        holder.encourageButton.setOnClickListener(this);
        holder.encourageButton.setTag(message);
        holder.bindGroupAndCategory(message, groupType, this, this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; ids not handled here fall through to the inherited
        // onClick.
        int id = v.getId();
        if (id == R.id.like) {
            handleLikeClick(v);

        } else if (id == R.id.show_position_item) {
            // This branch and the next two return while the fragment is missing or detached, since
            // they start pages through it.
            if (fragment == null || !fragment.isAdded()) {
                return;
            }

            // The tag holds a LocationInfo whose coordinates are strings; they are parsed to
            // doubles and passed longitude first, then latitude.
            GroupMessage.LocationInfo info = (GroupMessage.LocationInfo) v.getTag();

            if (info == null) {
                return;
            }
            Context context = getContext();
            Intent intent = BaseLocation.createIntent(context, Double.parseDouble(info.getLongitude()),
                    Double.parseDouble(info.getLatitude()), info.getName());
            fragment.startActivity(intent);
        } else if (id == R.id.show_class_name) {
            if (fragment == null || !fragment.isAdded()) {
                return;
            }
            GroupMessage m = (GroupMessage) v.getTag();
            if (m == null) {
                return;
            }
            ActivityInfo info = m.getMsgJsonObject();
            if (info == null || StringUtils.isBlank(info.getClassName())) {
                return;
            }

            Context context = getContext();
            // Search type 12, keyed by the class id from the message JSON, with the class name
            // passed alongside.
            SearchMessageFragment.SearchParams searchParams = new SearchMessageFragment.SearchParams(groupId, groupNumber, groupType, groupName);
            searchParams.setSearchType(12);
            searchParams.setKeyword(info.getClassId());
            searchParams.setClassName(info.getClassName());
            searchParams.setClassId(info.getClassId());
            Intent intent = SearchMessage.createIntent(context, searchParams);
            fragment.startActivity(intent);
        } else if (id == R.id.style_icon) {
            if (fragment == null || !fragment.isAdded()) {
                return;
            }
            GroupMessage m = (GroupMessage) v.getTag();
            if (m == null) {
                return;
            }
            MessageCardEventUtil.handleMessageClick(fragment, getContext(), m, null, v);
        } else if (id == R.id.vote_title) {
            if ("9".equals(groupType) || "10".equals(groupType) || "8".equals(groupType)) {
                return;
            }
            GroupMessage m = (GroupMessage) v.getTag();
            if (m == null) {
                return;
            }
            // This local holds the message id and shadows the groupId field, so the intents below
            // receive the message id; the 1076 branch reaches the field through this.groupId.
            String groupId = m.getMsgId();
            String rType = m.getType();
            Intent intent;
            if ("1047".equals(rType)) {
                String fromUserId = m.getFromUserId();
                intent = NormalActivity.createDetailIntent(getContext(), groupNumber, groupId, fromUserId);
                fragment.startActivity(intent);
            } else if ("1076".equals(rType)) {
                // A 1076 message without a parent id opens nothing. Otherwise the detail page for
                // this message opens with the parent id set on the intent.
                if (StringUtils.isBlank(m.getParentId())) {
                    return;
                }
                Uri uri = MessageManager.buildGroupUri(groupNumber);
                intent = NormalActivity.setParentId(NormalActivity.createMessageDetailIntent(getContext(), this.groupId, groupNumber, groupType, groupName, m.getMsgId(), false, uri, false), m.getParentId());

                fragment.startActivity(intent);
            } else if("1013".equals(rType)){
                String url;
                // The message id fills the %1$s slot of the questionnaire result path, and
                // takeToken is applied to the intent before it starts.
                url=ApiUrls.formatApiUrl("/rest/questionnaire/query/result/%1$s",groupId);
                intent = ViewWebPage.createIntent(getContext(), null, url);
                ViewWebPage.takeToken(intent);

                fragment.startActivity(intent);
            }else {
                String type = m.getMsgType();

                // By default this opens the read-member page keyed by the type; for 1002 the
                // recite flag is true when msgType is non-blank.
                intent = ReadMember.createIntent(getContext(), groupId, groupNumber, rType);

                if ("1002".equals(rType)) {
                    ReadMember.setRecite(intent, !StringUtils.isBlank(type));
                }

                // A url msgType replaces the intent with one keyed by msgType, dropping what was
                // set on the first intent, and adds the subtitle from the JSON when present.
                if ("url".equals(type)) {
                    intent = ReadMember.createIntent(getContext(), groupId, groupNumber, type);
                    ActivityInfo info = m.getMsgJsonObject();
                    if (info != null && !StringUtils.isBlank(info.getSubTitle())) {
                        ReadMember.setSubTitle(intent, info.getSubTitle());
                    }
                }

                fragment.startActivity(intent);
            }

        } else {
            super.onClick(v);
        }
    }

    /**
     * Group-name and category span clicks do nothing in this header.
     */
    @Override
    public void onGroupClick(String groupNumber, String groupNumberName) {
    }

    @Override
    public void onCategoryClick(GroupMessage message) {
    }

    @Override
    protected void onSearchClick(View v) {
        if (fragment == null || !fragment.isAdded()) {
            return;
        }

        GroupMessage m = (GroupMessage) v.getTag();
        if (m == null) {
            return;
        }
        String type = m.getType();
        // Only Utility.isCode111x types start a search; other types return without action.
        if (Utility.isCode111x(type)) {

            ActivityInfo info = m.getMsgJsonObject();
            if (info == null) {
                return;
            }

            Context context = getContext();
            // Uses the same search type 12 as the class-name search, but keyed by the sender's
            // name and the source id from the message JSON.
            SearchMessageFragment.SearchParams searchParams = new SearchMessageFragment.SearchParams(groupId, groupNumber, groupType, groupName);
            searchParams.setSearchType(12);
            searchParams.setKeyword(m.getFromUserName());
            searchParams.setSourceId(info.getSourceId());
            Intent intent = SearchMessage.createIntent(context, searchParams);
            fragment.startActivity(intent);

        }
    }

    /**
     * Command types, the ones whose header may show the rating controls (as in the message
     * detail page).
     */
    private boolean resolveTypeLabel(String type) {
        // A null type returns false, since each check calls equals on a literal.
        return "1031".equals(type) || "1029".equals(type) || "1030".equals(type) || "1012".equals(type)
                || "1043".equals(type) || "1052".equals(type) || "1053".equals(type) || "1054".equals(type)
                || "1060".equals(type) || "1067".equals(type) || "120801".equals(type);
    }

    /**
     * bindActions reads this inside bindMessage, so it must be set before that call to take
     * effect.
     */
    public void setIsOnlineGroup(boolean isOnlineGroup) {
        this.isOnlineGroup = isOnlineGroup;
    }

    /**
     * Must be set before a like is shown, because the like animation plays in this layout.
     */
    public void setRootView(DetectKeyboardRelativeLayout rootView) {
        this .rootView = rootView;
    }
}
