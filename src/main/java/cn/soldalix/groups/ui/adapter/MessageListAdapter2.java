/*
 * Turns GroupMessage items held by the base ContextListAdapter into list rows, choosing one of
 * several row layouts for each item. getItemViewType sorts each message by its type code, its card
 * type, its message id and the static appCodes table, which reflection fills once. createView
 * resets the per-row flags and then hands the row to a builder: section header, parent-evaluation
 * row, event row, English activity card, notify row, or the large card that createCardView binds
 * through a CardHolder kept in the view tag. Every builder reads flags, maps and listeners that
 * the host sets through setters before the list draws. The adapter also supplies reply, praise,
 * attachment and audio values to the views it binds, and acts as image-loading listener that
 * records failed URIs.
 */
package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.constraint.Group;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.architecture.comm.CommUtils;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.ActivityInfo;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.ui.view.ApprovalView;
import cn.soldalix.groups.ui.view.AttachmentsView;
import cn.soldalix.groups.ui.view.AvatarSizeHelper;
import cn.soldalix.groups.ui.view.ExpandTextLayout;
import cn.soldalix.groups.ui.view.ImagesView;
import cn.soldalix.groups.ui.view.MeetingNoteView;
import cn.soldalix.groups.ui.view.MentionUtil;
import cn.soldalix.groups.ui.view.MessageAudiosView;
import cn.soldalix.groups.ui.view.MessageViewHolder;
import cn.soldalix.groups.ui.view.MessageCardItem;
import cn.soldalix.groups.ui.view.PlanLogView;
import cn.soldalix.groups.ui.view.PraiseShowView;
import cn.soldalix.groups.ui.view.QuestionView;
import cn.soldalix.groups.ui.view.ReplyListView;
import cn.soldalix.groups.ui.view.ReturnView;
import cn.soldalix.groups.ui.view.ShowCardGridTwo;
import cn.soldalix.groups.ui.view.TaskTimeView;
import cn.soldalix.groups.ui.view.TextFormatter;
import cn.soldalix.groups.ui.view.VideoView;
import cn.soldalix.groups.ui.view.GridItemViews.SectionViewHolder;
import cn.soldalix.groups.utils.ColorClickableSpan;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.ImageGallery;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import com.nostra13.universalimageloader.core.assist.FailReason;

import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 动态列表项Adapter。
 */
public class MessageListAdapter2 extends ContextListAdapter<GroupMessage>
        implements ReplyListView.ReplyTextBinder<GroupMessage.Reply2>, PraiseShowView.PraiseItemProvider<GroupMessage.Praise>, AttachmentsView.AttachmentDataSource<ContentQueries.Attachment>, com.nostra13.universalimageloader.core.listener.ImageLoadingListener, MessageViewHolder.ArrayFormatter, MessageAudiosView.ValueGetter<ContentQueries.Attachment>, ReplyListView.ReplyNameBinder<ContentQueries.Attachment> {

    /**
     * Attachment type string. bindEventItem and createEnglishView compare against it while
     * scanning attachments from the end, so the last photo attachment wins.
     */
    private static final String P_TYPE_PHOTO = "photo";

    /**
     * Static, so one table serves every adapter instance, and only the first constructor call
     * fills it. When the table is non-empty, a message whose type code is absent from it skips all
     * later checks in getItemViewType and gets view type 4, 5 or 6. It also counts in isEnabled.
     */
    private static List<String> appCodes;

    private TaskTimeView.TaskTimeListener taskTimeListener;
    private ExpandTextLayout.ExpandListener expandListener;
    /**
     * Compared with normalMode (0). Any other value picks the watch layout for new rows, disables
     * actionButton, skips count info and hands praise and reply taps to bottomView2.
     */
    private int viewMode;
    private View.OnClickListener clickListener;
    private boolean showTimeTask;
    private ReplyListView.ReplyActionListener replyListener;
    /**
     * When true, several bind calls receive null in place of clickHandler, so the parts they bind
     * get no click handling for this row.
     */
    private boolean clickDisabled;
    /**
     * Read by canShowLabel. createCardView overwrites it for every card through
     * updateLabelEnabled, so a value passed to setLabelEnabled lasts only until the next card row
     * is bound.
     */
    private boolean labelEnabled;
    private boolean collapsed;
    private boolean showAll;
    private MessageViewHolder.GroupNameSpan.OnGroupNameClickListener groupNameListener;
    private MessageViewHolder.CategoryNameSpan.CategoryClickListener categoryListener;
    /**
     * Set by setSessionId and passed to both bindImages calls as their last argument.
     */
    private String sourceTag;
    private int pageType;
    private VideoView.VideoListener videoListener;
    private boolean simpleMode;
    /**
     * String code compared with "5" and "22" and handed to CommUtils checks. It affects layout
     * choice, enabling, action and status visibility, reply binding and the image grid.
     */
    private String sourceType;
    private ArrayList<String> selectedIds;
    private MessageAudiosView.ClickListener audioListener;
    /**
     * Views passed to both audio bind calls. setAttachedViews supplies them.
     */
    private ArrayList<View> attachedViews;
    private ReplyListView.ReplyImageListener replyClickListener;
    private ReplyListView.ReplyAudioListener likeListener;
    private MessageAudiosView.ValueBinder audioPlayListener;
    /**
     * True only when extraInfoMap holds key "1046". setStatusMapExtra recomputes it, and bindApps
     * receives it for every card.
     */
    private boolean show1046;
    private ShowCardGridTwo.OnItemClickListener gridListener;
    private AttachmentsView.AttachmentClickListener attachListener;
    private ReplyListView.ReplyClickListener replyItemListener;
    private ReplyListView.ReplyMoreListener replyCountListener;
    private TextFormatter.TagBinder.TagListener tagListener;
    private MentionUtil.MentionSpan.OnMentionClickListener planListener;
    private PraiseShowView.PraiseLinkSpan.PraiseLinkListener praiseListener;
    private PlanLogView.ActionListener planLogListener;
    private ApprovalView.ApprovalListener approvalListener;
    private String memberType;
    private QuestionView.QuestionListener questionListener;
    /**
     * Created by setFailedUrls the first time a non-null list arrives, and set back to null by
     * release. Image and reply binders receive it together with failedUrls.
     */
    private ImageGallery loader;
    /**
     * URIs that onLoadingFailed adds after a file-not-found I/O failure. It goes with loader to
     * the image, card grid and reply binders.
     */
    private ArrayList<String> failedUrls;
    /**
     * Set by release. After that, onLoadingFailed returns at once, so late image callbacks no
     * longer change failedUrls.
     */
    private boolean destroyed;
    /**
     * Keyed by message type code. getAppName reads a record's name from it and formatArray reads a
     * record's icon URLs. Replaced through setStatusMapExtra.
     */
    private HashMap<String, ContentQueries.GroupAppRecord> extraInfoMap;
    /**
     * Type or subtype code mapped to a state value. The end of createCardView compares that value
     * with Constants.EnableState.enabled to decide appEnabled.
     */
    private HashMap<String, Integer> statusMap;
    /**
     * Per-type cache of formatArray results. It is created on first use and emptied whenever
     * setStatusMapExtra swaps the map, so icons from an old map are not served.
     */
    private HashMap<String, String[]> imageUrlCache;
    private ColorClickableSpan.OnSpanClickListener imageListener;
    /**
     * Layout resource id, where 0 means none. resolveLayoutRes uses it only after the fixed-code,
     * sourceType "22", compact and view-mode checks have all failed.
     */
    private int customLayout;
    private boolean visible = true;
    private boolean showMeta = true;
    private boolean allowActions = true;
    /**
     * Picks the like-count layout for new rows, and makes bindActionButtons show the like count as
     * text instead of binding actionButton.
     */
    private boolean compactMode = false;
    /**
     * Reference value for viewMode. Only viewMode equal to 0 counts as the normal mode.
     */
    private int normalMode = 0;
    /**
     * sectionMode and stripMode describe only the row being built. createView resets both before
     * each dispatch, so a flag from the previous row cannot leak into the next.
     */
    private boolean sectionMode = false;
    private boolean stripMode = false;
    private boolean canReply = true;
    /**
     * Package-visible. Passed to bindCountInfo while in normal view mode.
     */
    boolean showCounter = true;
    private Fragment fragment;
    /**
     * The constructor's click listener. It is attached to most clickable parts of every row, while
     * the separate clickListener field (setClickListener2) goes only to the expand-text binders.
     */
    private final View.OnClickListener clickHandler;
    private ImagesView.ImageActionListener imageClickListener;
    private ArrayList<String> keywords;
    /**
     * Views grouped by key, handed to bindReplies.
     */
    private HashMap<String, ArrayList<View>> viewsByType;
    /**
     * The constructor's normalViews list, passed to both attachment bind calls.
     */
    private ArrayList<View> cachedViews;
    /**
     * The constructor's selectedViews list, passed to bindExtraViews.
     */
    private ArrayList<View> extraViews;
    /**
     * Set to 0 by the constructor and passed to bindReplies.
     */
    private int selectedPosition;
    private String ownerId;
    /**
     * When true, newly inflated card, English, parent-evaluation and notify rows are wrapped by
     * wrapItemView. Section and event rows are never wrapped.
     */
    private boolean indented;
    /**
     * Bottom padding of the FrameLayout that wrapItemView adds around an indented row.
     */
    private int paddingBottom;
    /**
     * Computed once from the context in the constructor, and passed to the text, plan-log and
     * event truncation code.
     */
    private int cardWidth;
    private String orgName;

    /**
     * Stores the host's listeners and shared view lists, then builds the static app-code table if
     * no earlier instance has built it.
     */
    public MessageListAdapter2(Fragment fragment, Context context, View.OnClickListener clickListener, ImagesView.ImageActionListener imageClickListener, ArrayList<String> keywords, HashMap<String, ArrayList<View>> viewsByType, ArrayList<View> normalViews, ArrayList<View> selectedViews, String ownerId, boolean indented, int paddingBottom, String orgName) {
        super(context);
        this.fragment = fragment;
        this.context = context;
        this.clickHandler = clickListener;
        this.imageClickListener = imageClickListener;
        this.keywords = keywords;
        this.viewsByType = viewsByType;
        this.cachedViews = normalViews;
        this.extraViews = selectedViews;
        this.selectedPosition = 0;
        this.ownerId = ownerId;
        this.indented = indented;
        this.paddingBottom = paddingBottom;
        // Measured once here, so a width change after construction does not reach the bound text.
        this.cardWidth = AvatarSizeHelper.getCardWidth(context);
        this.orgName = orgName;
        context.getResources().getDimensionPixelSize(R.dimen.card_message_list_item_padding_bottom);
        // Runs last; if appCodes already exists this does nothing.
        loadAppCodes();
    }

    /**
     * Changes the fallback row type in getItemViewType from 0 to 1. Set by setEvaluateMode, and it
     * takes effect on the next getItemViewType call.
     */
    private boolean evaluateMode;

    /**
     * Values must stay in [0, getViewTypeCount()), because ListView recycles views per type.
     * createView maps each value to its builder, so a new value needs a branch there too.
     */
    @Override
    public int getItemViewType(int position) {
        // getItem(position) must not return null here, since getType is called on it at once.
        // isEnabled, by contrast, checks for null.
        GroupMessage msg = getItem(position);
        String code = msg.getType();
        // Runs first. With a loaded table that lacks the code, only the card type counts: "2"
        // gives 6 (stripped card), "3" gives 4 (event row), and any other value, including null,
        // gives 5 (section-mode card). For example, code "9999" with card type "3" gives 4 even if
        // its message id is empty.
        if (Utility.isCollectionNotEmpty(appCodes) && !appCodes.contains(code)) {
            String num = msg.getCardType();

            if ("2".equals(num)) {
                return 6;
            }

            if ("3".equals(num)) {
                return 4;
            }

            return 5;
        }

        // A message with an empty id becomes a section header (2), unless its code is "10029". For
        // example, id "" with code "1047" gives 2, while id "" with code "10029" goes on to the
        // later checks.
        if (StringUtils.isEmpty(msg.getMsgId()) && !"10029".equals(code)) {
            return 0x02;
        }

        // These codes always become event rows (4), whatever the evaluate mode.
        if ("1158".equals(code) || "1160".equals(code)
                || "1162".equals(code) || "1173".equals(code)
                || "1176".equals(code) || "1144".equals(code)
                || "1184".equals(code) || "1109".equals(code)
                || "1135".equals(code) || "1194".equals(code)
                || "1189".equals(code) || "1085".equals(code)
                || "1065".equals(code) || "1197".equals(code)
                || "1237".equals(code) || "1164".equals(code)
                || "1049".equals(code) || "1201".equals(code)
                || "1206".equals(code) || "1200".equals(code)
                || "1150".equals(code) || "1143".equals(code)
                || "1210".equals(code) || "1213".equals(code)
                || "1212".equals(code) || "1209".equals(code)
                || "1103".equals(code) || "1223".equals(code)
                || "1219".equals(code) || "1220".equals(code)
                || "1230".equals(code) || "1241".equals(code)
                || "1242".equals(code) || "124101".equals(code)
                || "1097".equals(code) || "1252".equals(code)
                || "1264".equals(code)
                ) {
            return 0x04;
        }

        // These two codes use the English activity card built by createEnglishView.
        if ("123301".equals(code) || "123201".equals(code)) {
            return 8;
        }

        // In evaluate mode the other messages use the evaluation row built by
        // createParentEvaluateView.
        if (evaluateMode) {
            return 1;
        }

        // Plain message card, built by createCardView.
        return 0;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only a null item disables the row.
        GroupMessage msg = getItem(position);
        if (msg == null) {
            return false;
        }

        // Every check below returns true, and so does the final return, so each non-null item is
        // enabled whatever its code or send state.
        int errorCode = msg.getSendState();
        // -12,-13 发布中
        if (-12 == errorCode || -13 == errorCode || -14 == errorCode) {
            return true;
        }

        String type = msg.getType();
        if ("1109".equals(type)) {
            return true;
        }

        if (cn.soldalix.groups.utils.CodeUtils.isSpecialCode(type)) {
            return true;
        }

        if ("5".equals(sourceType) && ("1048".equals(type) || "1051".equals(type) || "1292".equals(type))) {
            return true;
        }

        if ("22".equals(sourceType) && Utility.isCode111x(type)) {
            return true;
        }

        if ("1165".equals(type)
                || "1158".equals(type) || "1159".equals(type)
                || "1264".equals(type)
                || "1173".equals(type)
                || "1176".equals(type)
                || "1144".equals(type)
                || "1216".equals(type)
                || "1184".equals(type)
                || "1135".equals(type) || "1189".equals(type)
                || "1085".equals(type) || "1223".equals(type) || "1197".equals(type) || "1237".equals(type) || "1065".equals(type)
                || "1171".equals(type) || "1200".equals(type) || "1201".equals(type)
                || "1164".equals(type)
                || "1206".equals(type)
                || "1049".equals(type)
                || "1150".equals(type)
                || "1212".equals(type)
                || "1209".equals(type)
                || "1143".equals(type)
                || "1103".equals(type)
                || "1213".equals(type)
                || "1210".equals(type)
                || "1055".equals(type)
                || "1220".equals(type) || "1219".equals(type)
                || "1230".equals(type)
                || "1233".equals(type) || "1232".equals(type)
                || "123301".equals(type) || "123201".equals(type)
                || "1241".equals(type) || "124101".equals(type)
                || "1242".equals(type) || "1244".equals(type) || "124401".equals(type) || "124201".equals(type)
                || "10029".equals(type)
                || "1097".equals(type)
                || (Utility.isCollectionNotEmpty(appCodes) && !appCodes.contains(type))
                || "1234".equals(type)
                || "1252".equals(type)
                ) {
            return true;
        }

        return true;
    }

    /**
     * Puts the row inside a FrameLayout padded only at the bottom. The wrapper gets AbsListView
     * layout params so the ListView can use it as the row itself, while the inner view fills the
     * width.
     */
    public static View wrapWithPadding(Context context, View view, boolean duplicateState, int paddingBottom) {
        FrameLayout layout = new FrameLayout(context);
        layout.setPadding(0, 0, 0, paddingBottom);
        layout.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    // 通过反射收集 Constants$a 中的字符串常量作为应用编码表
    private void loadAppCodes() {
        // The list is assigned before the reflection runs. If reflection then fails, the table
        // stays non-null and possibly partial, and later instances do not build it again.
        if (appCodes == null) {
            appCodes = new ArrayList<String>();
            try {
                // Loads the nested class by its binary name. Each String-valued field becomes one
                // accepted code.
                Class<?> constantsA = Class.forName("cn.soldalix.groups.logic.Constants$a");
                Field[] fields = constantsA.getDeclaredFields();
                for (Field f : fields) {
                    // For a static field Field.get ignores its argument, and only String values
                    // are kept. An exception on any field ends the loop, and fields read before it
                    // stay in the table.
                    Object obj = f.get(f.getName());
                    if (obj instanceof String) {
                        final String code = (String) obj;
                        appCodes.add(code);
                    }
                }
            } catch (Exception e) {
                // Any failure, for example the class not being found, is only logged;
                // getItemViewType and isEnabled then use whatever the table holds.
                FileLogger.error("MessageListAdapter", "generate app table error：" + e.getMessage());
            }
        }
    }

    /**
     * The type argument is not used. The result is true only when sourceType passes
     * CommUtils.isTypeFive and actions are allowed. It decides whether the read-count and status
     * views are shown.
     */
    private boolean isActionEnabled(String type) {
        return CommUtils.isTypeFive(sourceType) && allowActions;
    }

    public void setClickDisabled(boolean disabled) {
        this.clickDisabled = disabled;
    }

    public void setSelectedIds(ArrayList<String> selected) {
        this.selectedIds = selected;
    }

    public void setSourceType(String type) {
        sourceType = type;
    }

    public void setSessionId(String sessionId) {
        this.sourceTag = sessionId;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setAllowActions(boolean allowActions) {
        this.allowActions = allowActions;
    }

    public void setShowMeta(boolean showMeta) {
        this.showMeta = showMeta;
    }

    /** The owner of the list (the homework's publisher), whose rows the cards mark. */
    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setCompactMode(boolean enable) {
        this.compactMode = enable;
    }

    public void setCanReply(boolean canReply) {
        this.canReply = canReply;
    }

    /**
     * Needs labelEnabled and a non-empty code outside the excluded list. For example, with
     * labelEnabled true, "1047" gives true and "1068" gives false; with labelEnabled false, every
     * code gives false.
     */
    private boolean canShowLabel(String type) {
        return labelEnabled && !StringUtils.isEmpty(type) && !"1068".equals(type)
                && !"1090".equals(type) && !"1182".equals(type)
                && !"1187".equals(type) && !"120801".equals(type)
                && !"1193".equals(type) && !"1060".equals(type)
                && !"1067".equals(type);
    }

    public void setStatusMap(HashMap<String, Integer> statusMap) {
        this.statusMap = statusMap;
    }

    @Override
    public String getReplyToName(GroupMessage.Reply2 reply) {
        // Returns null, meaning no reply-to target, when the target id is empty, "0", or the same
        // as the replier's own id. For example, userId "7" with toUserId "7" gives null, while
        // toUserId "9" gives the target's name.
        String id = reply.getToUserId();
        if (StringUtils.isEmpty(id) || "0".equals(id) || id.equals(reply.getUserId())) {
            return null;
        }
        return reply.getToUserName();
    }

    public void setEvaluateMode(boolean evaluateMode) {
        this.evaluateMode = evaluateMode;
    }

    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
    }

    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
    }

    /**
     * Codes for which bindTeachingInfo receives true.
     */
    protected boolean isSpecialType(String type) {
        return "1031".equals(type) || "1052".equals(type)
                || "1053".equals(type) || "1054".equals(type)
                || "1060".equals(type) || "1067".equals(type)
                || "1030".equals(type) || "120801".equals(type)
                || "1039".equals(type) || "1187".equals(type);
    }

    @Override
    public long getSize(ContentQueries.Attachment item) {
        String data = item.getSizeText();
        if (!StringUtils.isEmpty(data)) {
            try {
                return Long.parseLong(data);
            } catch (Exception e) {
                return 0;
            }
        }
        return 0;
    }

    @Override
    public String getExtension(ContentQueries.Attachment item) {
        return item.getExtension();
    }

    /**
     * Finished once the file has been downloaded to its local path.
     */
    @Override
    public boolean isFinished(ContentQueries.Attachment item) {
        // Both a non-empty path and an existing file are needed. A stale path whose file was
        // deleted counts as not finished.
        String path = item.getLocalPath();
        return !StringUtils.isEmpty(path) && new java.io.File(path).exists();
    }

    @Override
    public int getDownloadCount(ContentQueries.Attachment item) {
        return item.getDownloadCount();
    }

    @Override
    public String getType(ContentQueries.Attachment item) {
        return item.getType();
    }

    public void setAttachedViews(ArrayList<View> loadedViews) {
        this.attachedViews = loadedViews;
    }

    @Override
    public String getReplyText(GroupMessage.Reply2 reply) {
        return reply.getText();
    }

    public void setViewMode(int mode) {
        this.viewMode = mode;
    }

    /**
     * Builds with the same code as the default card. The only difference is that createView sets
     * stripMode before the call, which hides the action buttons and turns on shortMode in
     * createCardView.
     */
    private View createFlaggedView(int position, View convertView, ViewGroup parent, GroupMessage item) {
        return createCardView(position, convertView, parent, item);
    }

    /**
     * The hidden branch clears listeners as well as visibility, so a recycled row does not keep
     * the previous message's buttons.
     */
    private void bindActionButtons(GroupMessage msg, CardHolder holder, String type) {
        if (isNotStripped(type) && allowActions) {
            // Outside normal mode the encourage button responds only when sourceType is "22";
            // otherwise its listener is removed.
            if (viewMode != normalMode) {
                holder.encourageButton.setOnClickListener("22".equals(sourceType) ? clickHandler : null);
            } else {
                holder.encourageButton.setOnClickListener(clickHandler);
            }
            holder.encourageButton.setVisibility(View.VISIBLE);
            // Only the non-compact layout has a usable actionButton. The compact layout shows the
            // like count in actionTextView, for example 5 gives "5" and 0 gives "".
            if (!compactMode) {
                if (viewMode != normalMode) {
                    holder.actionButton.setEnabled(false);
                    holder.actionButton.setClickable(false);
                } else {
                    holder.actionButton.setOnClickListener(clickHandler);
                }
                holder.actionButton.setVisibility(View.VISIBLE);
            } else {
                if (holder.actionTextView != null) {
                    holder.actionTextView.setVisibility(View.VISIBLE);
                    holder.actionTextView.setText(msg.getLikeCount() == 0 ? "" : String.valueOf(msg.getLikeCount()));
                }
            }
            holder.actionLayout.setVisibility(View.VISIBLE);
        } else {
            holder.encourageButton.setVisibility(View.GONE);
            holder.encourageButton.setOnClickListener(null);
            holder.actionButton.setVisibility(View.GONE);
            holder.actionButton.setOnClickListener(null);
        }
    }

    @Override
    public String getReplyUserName(GroupMessage.Reply2 reply) {
        return reply.getUserName();
    }

    /**
     * Fills actionText in priority order: a sending label for states -13 and -12; a
     * waiting-to-publish label for codes 1047 and 1072 with publish state "3"; the formatted
     * update time; or, for codes 1161 and 1163 with the switch off, category names plus title.
     */
    private void bindTimeContent(GroupMessage item, CardHolder holder, String type) {
        int state = item.getSendState();
        // -12, -13,发布中
        if (-13 == state || -12 == state) {
            holder.actionText.setText(R.string.send_loading);
        } else if (("1047".equals(item.getType()) || "1072".equals(item.getType())) && "3".equals(item.getPublishState())) {
            holder.actionText.setText(R.string.vc_message_wait_publish);
        } else if (!"1161".equals(type) && !"1163".equals(type) || item.isSwitchOn()) {
            long updateTime = item.getUpdateTime();
            // An update time of -888 leaves the text empty instead of formatting it.
            if (updateTime == -888) {
                holder.actionText.setText("");
            } else {
                holder.actionText.setText(DateUtils.formatTime(context, updateTime));
                holder.actionText.setSingleLine(true);
            }
        } else {
            String extra = item.getExtra();
            if (StringUtils.isEmpty(extra)) {
                holder.actionText.setText(StringUtils.emptyIfNull(item.getTitle()));
            } else {
                // The extra string is parsed as CategoryResp JSON. If the parse gives null, the
                // title is shown instead.
                CategoryResp resp = CategoryResp.fromJson(extra);
                if (resp == null) {
                    holder.actionText.setText(StringUtils.emptyIfNull(item.getTitle()));
                } else {
                    final StringBuilder builder = new StringBuilder();
                    List<CategoryResp.Category> categories = resp.getCategorys();
                    if (categories != null && !categories.isEmpty()) {
                        // Names are joined with "、", and empty names are skipped.
                        for (CategoryResp.Category category : categories) {
                            if (StringUtils.isEmpty(category.getName())) {
                                continue;
                            }
                            builder.append(category.getName());
                            builder.append("、");
                        }

                        // Removes the trailing separator. For example, names "A" and "B" build
                        // "A、B、", which becomes "A、B", then two spaces are added. If every name
                        // was empty, only the two spaces remain.
                        if (builder.length() > 1) {
                            builder.deleteCharAt(builder.length() - 1);
                        }
                        builder.append("  ");
                    }

                    if (!StringUtils.isEmpty(StringUtils.emptyIfNull(item.getTitle()))) {
                        builder.append("\n");
                        builder.append(StringUtils.emptyIfNull(item.getTitle()));
                    }
                    holder.actionText.setText(builder.toString());
                    // Multi-line, because the title may follow on a new line. The time branch sets
                    // single-line mode again when the view is reused.
                    holder.actionText.setSingleLine(false);
                }
            }
        }
    }

    public void setTaskTimeListener(TaskTimeView.TaskTimeListener taskTimeListener) {
        this.taskTimeListener = taskTimeListener;
    }

    /**
     * Called only when a card row is first inflated. A recycled row keeps the layout chosen for
     * the message it was created for, even if these conditions would now pick another.
     */
    protected int resolveLayoutRes(String type) {
        if ("1170".equals(type) || "1177".equals(type)
                || "115001".equals(type)|| "1058".equals(type)
                || "121201".equals(type) || "122103".equals(type)
                || "122102".equals(type) || "122104".equals(type)
                || "122101".equals(type)) {
            return R.layout.card_message_list_item;
        }

        // sourceType "22" puts every code not matched above on this layout, before the compact and
        // view-mode checks.
        if ("22".equals(sourceType) || "1171".equals(type) || "1159".equals(type)) {
            return R.layout.v_show_card_message_list_item;
        }

        if (compactMode) {
            return R.layout.card_message_like_count_item;
        } else if (viewMode != normalMode) {
            return R.layout.card_message_watch_like_count_item;
        } else if (customLayout != 0) {
            return customLayout;
        }
        return R.layout.card_message_list_item;
    }

    public void setGridListener(ShowCardGridTwo.OnItemClickListener listener) {
        gridListener = listener;
    }

    public void setReplyClickListener(ReplyListView.ReplyImageListener listener) {
        replyClickListener = listener;
    }

    /**
     * The type argument is not used. The result is false only while createView has set stripMode
     * for a type-6 row.
     */
    protected boolean isNotStripped(String type) {
        return !stripMode;
    }

    /**
     * Same builder as the default card. createView sets sectionMode before this call, and
     * createCardView passes that flag to holder.setCollapsed.
     */
    private View createIndentedView(int position, View convertView, ViewGroup parent, GroupMessage item) {
        return createCardView(position, convertView, parent, item);
    }

    public void setExpandListener(ExpandTextLayout.ExpandListener listener) {
        this.expandListener = listener;
    }

    /**
     * Delegates to the holder, which reads the title from the message itself.
     */
    private void bindTimeText(GroupMessage item, CardHolder holder) {
        holder.bindTitleText(context, item);
    }

    public void setImageListener(ColorClickableSpan.OnSpanClickListener listener) {
        imageListener = listener;
    }

    @NonNull
    private View createSectionView(View convertView, ViewGroup parent, GroupMessage item) {
        SectionViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new SectionViewHolder();
            view = getInflater().inflate(R.layout.list_section_item, parent, false);
            holder.setRootView(view);
            view.setTag(holder);
        } else {
            holder = (SectionViewHolder) convertView.getTag();
            view = convertView;
        }

        holder.titleView.setText(StringUtils.emptyIfNull(item.getTitle()));

        return view;
    }

    public void setCardListener(TextFormatter.TagBinder.TagListener listener) {
        this.tagListener = listener;
    }

    public void setPlanListener(MentionUtil.MentionSpan.OnMentionClickListener listener) {
        planListener = listener;
    }

    public void setPraiseListener(PraiseShowView.PraiseLinkSpan.PraiseLinkListener listener) {
        this.praiseListener = listener;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    @Override
    public int getFileKind(ContentQueries.Attachment item) {
        return item.getFileKind();
    }

    @Override
    public String getName(ContentQueries.Attachment item) {
        return item.getFileName();
    }

    public void setClickListener2(View.OnClickListener listener) {
        clickListener = listener;
    }

    public void setLabelEnabled(boolean enabled) {
        this.labelEnabled = enabled;
    }

    public void setReplyListener(ReplyListView.ReplyActionListener listener) {
        replyListener = listener;
    }

    public void setCustomLayout(int layout) {
        this.customLayout = layout;
    }

    /**
     * Shown and bound only when isActionEnabled is true. Otherwise the view is gone and takes no
     * space, unlike the read count, which only becomes invisible.
     */
    private void bindStatusView(GroupMessage item, CardHolder holder, String type) {
        TextView statusView = holder.getStatusText();
        if (isActionEnabled(type)) {
            ViewUtil.setVisible(statusView);
            holder.bindStatusText(context, item);
        } else {
            ViewUtil.setGone(statusView);
        }
    }

    public void setGroupNameListener(MessageViewHolder.GroupNameSpan.OnGroupNameClickListener listener) {
        groupNameListener = listener;
    }

    /**
     * Count info is bound only in normal view mode. The visual tip is bound for every card with a
     * null listener.
     */
    private void bindDescriptionView(GroupMessage msg, CardHolder holder, String type) {
        if (viewMode == normalMode) {
            holder.bindCountInfo(msg, showCounter, context, clickDisabled ? null : clickHandler, sourceType);
        }
        holder.bindVisualTip(msg, true, context, null, sourceType);
    }

    public void setCategoryListener(MessageViewHolder.CategoryNameSpan.CategoryClickListener listener) {
        categoryListener = listener;
    }

    /**
     * The loader is created once, on the first non-null list. Later calls reuse it, and a null
     * list leaves the existing loader in place.
     */
    public void setFailedUrls(ArrayList<String> failedUrls) {
        this.failedUrls = failedUrls;
        if (failedUrls != null && loader == null) {
            loader = new ImageGallery(this);
        }
    }

    public void setShowTimeTask(boolean showTimeTask) {
        this.showTimeTask = showTimeTask;
    }

    public void setVideoListener(VideoView.VideoListener listener) {
        videoListener = listener;
    }

    /**
     * Rows with code "1019" count as visible only to their author (ownerId equal to the item's
     * user id) or when showAll is set, and every row is hidden while visible is false. For
     * example: visible true, code "1019", ownerId "a", userId "b", showAll false gives false. The
     * result only controls moreButton.
     */
    protected boolean isItemVisible(GroupMessage item) {
        String type = item.getType();
        return visible && (!"1019".equals(type) || StringUtils.isEqual(ownerId, item.getUserId()) || showAll);
    }

    @Override
    public long getDuration(ContentQueries.Attachment item) {
        long duration = item.getDuration();
        if (duration < 1 && !StringUtils.isEmpty(item.getSizeText())) {
            try {
                duration = Long.parseLong(item.getSizeText());
            } catch (Exception e) {
                // Ignore
            }
        }
        return duration;
    }

    @Override
    public long getProgress(ContentQueries.Attachment item) {
        return item.getProgress();
    }

    public void setPlanLogListener(PlanLogView.ActionListener listener) {
        planLogListener = listener;
    }

    /**
     * The icon cache is emptied because formatArray built its entries from the previous map. A
     * null map clears show1046.
     */
    public void setStatusMapExtra(HashMap<String, ContentQueries.GroupAppRecord> extra) {
        extraInfoMap = extra;
        final HashMap<String, String[]> cacheMap = imageUrlCache;
        if (cacheMap != null) {
            cacheMap.clear();
        }
        // extraInfoMap is the same object as extra, so the null check guards the containsKey call.
        show1046 = extra != null && extraInfoMap.containsKey("1046");
    }

    @NonNull
    private View createCardView(int position, View convertView, ViewGroup parent, GroupMessage item) {
        String type = item.getType();
        // shortMode holds for codes that CodeUtils.isSpecialCode accepts and for stripped rows. It
        // hides audio and takes the short path in the text and reply binders.
        boolean shortMode = cn.soldalix.groups.utils.CodeUtils.isSpecialCode(type) || stripMode;
        View cell;
        CardHolder holder;
        // Listeners that depend only on clickHandler are attached once when the row is created.
        // The per-message tags are set on every bind further down.
        if (convertView == null) {
            int layout = resolveLayoutRes(type);
            cell = getInflater().inflate(layout, parent, false);
            if (indented) {
                // When indented, cell becomes the wrapper, so the saved padding and the tags below
                // belong to the FrameLayout.
                cell = wrapItemView(cell);
            }
            holder = new CardHolder(cell);
            if (holder.avatarImage != null) {
                holder.avatarImage.setOnClickListener(clickHandler);
            }
            holder.actionButton.setTag(R.id.tag_convert_view, cell);
            holder.moreButton.setOnClickListener(clickHandler);
            holder.moreButton.setTag(R.id.tag_convert_view, cell);
            holder.moreButton.setOnClickListener(clickHandler);
            holder.resendView.setOnClickListener(clickHandler);
            // Padding is saved before any message changes it, so the next step can restore it when
            // a no-padding message leaves the view to be reused.
            holder.originalPadding = new int[]{cell.getPaddingLeft(), cell.getPaddingTop(), cell.getPaddingRight(), cell.getPaddingBottom()};
            cell.setTag(holder);
        } else {
            holder = (CardHolder) convertView.getTag();
            cell = convertView;
        }
        if (item.isNoPadding()) {
            cell.setPadding(0, 0, 0, 0);
        } else {
            cell.setPadding(holder.originalPadding[0], holder.originalPadding[1], holder.originalPadding[2], holder.originalPadding[3]);
        }
        // True only for type-5 rows, because createView resets sectionMode before each dispatch.
        holder.setCollapsed(sectionMode);

        // Uses stripMode set by createView, so it must run inside that dispatch.
        bindActionButtons(item, holder, type);

        // Sets the visibility of moreButton and the top label, and stores the item under tag_obj
        // on the cell.
        bindTopLabel(cell, item, holder);
        holder.nameView.setTag(item);

        holder.bindClassName(context, item, sourceType, clickHandler);
        holder.bindPosition(item, clickHandler);

        holder.bindVShowTitle(item, sourceType);
        bindTimeText(item, holder);

        bindReadCountView(item, holder, type);
        bindStatusView(item, holder, type);
        holder.bindGroupAndCategory(item, sourceType, groupNameListener, categoryListener);

        // In simple mode the right text and creator name take the place of time content, and the
        // avatar is loaded directly. Otherwise the holder binds name and avatar, with this adapter
        // passed as a helper.
        if (simpleMode) {
            bindRightText(item, holder);
            holder.nameView.setText(StringUtils.emptyIfNull(item.getCreatorName()));
            holder.nameView.setTag(item);
            if (holder.avatarImage != null) {
                // The avatar's plain tag is cleared before loading. The message is then stored
                // under tag_message_id for the shared click handler.
                holder.avatarImage.setTag(null);
                ImageLoader.loadAvatar(context, item.getAvatar(), holder.avatarImage, UIAction.getDisplayOptions("23"));
                holder.avatarImage.setTag(R.id.tag_message_id, item);
            }
        } else {
            bindTimeContent(item, holder, type);
            holder.bindNameView(context, item, getAppName(item.getType()), sourceType, clickDisabled ? null : clickHandler);
            holder.bindAvatarImage(item, sourceType, this);
        }
        holder.bindRemark(item);
        holder.resendView.setTag(item);
        holder.moreButton.setTag(item);
        holder.encourageButton.setTag(item);
        holder.actionButton.setTag(item);
        // The boxed position goes with the message so the click handler can tell which row was
        // tapped.
        holder.actionButton.setTag(R.id.tag_position, Integer.valueOf(position));
        holder.setPageType(pageType);
        holder.bindLocation(context, item);
        holder.bindOwner(item, ownerId);
        bindAttendanceArea(item, holder, type);
        holder.bindSignInfo(context, item, clickHandler);
        holder.bindScore(context, item);
        holder.bindVote(context, item);
        holder.bindReadInfo(item, sourceType, clickDisabled ? null : clickHandler, showAll);
        bindEmbeddedContent(item, holder, type, shortMode);
        holder.bindTimeRange(item);
        holder.bindLink(item, clickHandler);
        bindTaskTimeArea(item, holder);
        holder.setOrgName(orgName);
        holder.setExtraText(memberType);
        holder.bindApprovalEntry(item, true, ownerId, approvalListener, showAll, clickHandler);
        holder.bindSchedule(context, item);
        holder.bindMention(item, planListener);
        holder.bindQuestion(item, questionListener);
        holder.bindNotice(context, item, clickHandler);
        holder.setShowDivider(true);
        holder.bindAudios(item, !shortMode, audioListener, attachedViews, this, audioPlayListener, position);
        bindImagesArea(item, holder, shortMode);
        holder.bindAttachments(item, this, cachedViews, attachListener, showMeta, videoListener, ownerId);
        // Only code 1067 binds the extra content and the homework section. The header shows the
        // excellent icon when extra equals the string form of the enabled state; otherwise it is
        // cleared.
        if ("1067".equals(type)) {
            bindExpandedContent(item, holder, shortMode, position);
            holder.bindHomework(context, item);
            if (String.valueOf(Constants.EnableState.enabled).equals(item.getExtra())) {
                holder.setHeaderImage(R.drawable.ic_homework_excellent, true);
            } else {
                holder.setHeaderImage(-1, false);
            }
        }
        holder.bindWorkFlow(item, context, clickHandler);
        // Drops the replies on the message itself, so rows with these codes show none now and on
        // any later bind.
        if ("1034".equals(type) || "1031".equals(type)) {
            item.setReplies(null);
        }
        bindReplyArea(item, holder, type, shortMode);
        // Must run before canShowLabel reads labelEnabled in the next call.
        updateLabelEnabled(type, item);
        holder.bindLabel(context, item, canShowLabel(type), getAppName(type), clickDisabled ? null : clickHandler);
        holder.setSourceType(sourceType);
        holder.bindCourse(context, item, clickDisabled ? null : clickHandler, ownerId, orgName, showAll, collapsed);
        holder.bindLesson(context, item, clickDisabled ? null : clickHandler, ownerId, orgName, showAll, collapsed, false);
        holder.bindFooter(item);
        holder.bindApps(context, item, ownerId, clickHandler, show1046);
        bindDescriptionView(item, holder, type);
        holder.bindPlanLog(item, tagListener, planListener, planLogListener, cardWidth, true, ownerId);
        holder.bindTeacherDesign(item, tagListener, planListener, planLogListener, cardWidth, true);
        holder.bindTeachingInfo(orgName, item, isSpecialType(type), context, clickDisabled ? null : clickHandler, showAll);
        holder.bindExtraViews(item, extraViews, clickHandler);
        holder.bindReceipt(context, item);
        holder.bindSign(context, item, clickHandler);
        holder.bindForward(item, clickHandler);
        holder.bindShare(item, clickHandler);
        holder.bindRichText(context, item, imageListener, "1048".equals(type));
        holder.bindVisit(context, item, clickHandler);
        holder.bindTextAfterLayout(context, ownerId, item, false);
        holder.bindStatistics(context, item);
        holder.bindProgress(item);
        // The second argument passed to shouldShowAction is sourceType, not the message type.
        holder.bindEvaluation(item, shouldShowAction(item, sourceType));
        holder.bindTask(item, clickHandler);
        holder.bindDeadline(item);
        holder.bindCount(item);
        holder.bindResult(item);
        holder.bindRank(item, ownerId, clickHandler);
        // appEnabled takes a subtype key in preference to a type key. For example, type "1100" and
        // subtype "9" with a map where "9" has the enabled value and "1100" another value gives
        // true. A null map or missing keys give false.
        String subType = item.getSubType();
        boolean appEnabled = false;
        if (statusMap != null && (statusMap.containsKey(type) || !StringUtils.isEmpty(subType) && statusMap.containsKey(subType))) {
            if (!StringUtils.isEmpty(subType) && statusMap.containsKey(subType)) {
                appEnabled = Constants.EnableState.enabled.equals(statusMap.get(subType));
            } else if (statusMap.containsKey(type)) {
                appEnabled = Constants.EnableState.enabled.equals(statusMap.get(type));
            }
        }
        // The holder receives the subtype when it is non-empty, and the message type otherwise.
        holder.bindAppState(appEnabled, item.getAppStatus(), !StringUtils.isEmpty(subType) ? subType : type);
        holder.bindOrg(item, orgName, clickHandler);
        holder.bindBottom(item);
        return cell;
    }

    @Override
    public String getPath(ContentQueries.Attachment item) {
        return item.getLocalPath();
    }

    /**
     * Later image callbacks are ignored, and later binds pass a null loader to the image and reply
     * binders.
     */
    public void release() {
        destroyed = true;
        loader = null;
    }

    public void setAttachListener(AttachmentsView.AttachmentClickListener listener) {
        attachListener = listener;
    }

    public void setReplyItemListener(ReplyListView.ReplyClickListener listener) {
        replyItemListener = listener;
    }

    public void setReplyCountListener(ReplyListView.ReplyMoreListener listener) {
        replyCountListener = listener;
    }

    public void setApprovalListener(ApprovalView.ApprovalListener listener) {
        approvalListener = listener;
    }

    /** The user's member type in the group; the cards' approval actions depend on it. */
    public void setMemberType(String memberType) {
        this.memberType = memberType;
    }

    public void setQuestionListener(QuestionView.QuestionListener listener) {
        questionListener = listener;
    }

    public void setAudioListener(MessageAudiosView.ClickListener listener) {
        audioListener = listener;
    }

    public void setLikeListener(ReplyListView.ReplyAudioListener listener) {
        likeListener = listener;
    }

    public void setAudioPlayListener(MessageAudiosView.ValueBinder listener) {
        audioPlayListener = listener;
    }

    public void setShowActions(boolean showActions) {
        this.allowActions = showActions;
    }

    @Override
    public List getReplyMedias(GroupMessage.Reply2 reply) {
        return reply.getMedias();
    }

    @Override
    public String[] formatArray(GroupMessage msg, String type) {
        if (imageUrlCache == null) {
            imageUrlCache = new HashMap<String, String[]>();
        } else if (imageUrlCache.containsKey(type)) {
            return imageUrlCache.get(type);
        }

        String[] result = null;
        if (extraInfoMap != null && extraInfoMap.containsKey(type)) {
            ContentQueries.GroupAppRecord record = extraInfoMap.get(type);
            if (record != null) {
                result = new String[]{record.getIconUrl(), record.getGrayIconUrl()};
                imageUrlCache.put(type, result);
            }
        }
        return result;
    }

    @Override
    public String getDisplayName(ContentQueries.Attachment item) {
        return Utility.getFileNameFromPath(item.getLocalPath());
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    /**
     * Returns null when the map is unset, the key is absent or the record is null; callers pass
     * that null straight on.
     */
    private String getAppName(String type) {
        if (extraInfoMap != null && extraInfoMap.containsKey(type)) {
            ContentQueries.GroupAppRecord record = extraInfoMap.get(type);
            if (record != null) {
                return record.getName();
            }
        }
        return null;
    }

    /**
     * The inner view copies the wrapper's pressed and selected state, so tapping the padded row
     * still shows feedback on the content.
     */
    protected View wrapItemView(View cell) {
        cell.setDuplicateParentStateEnabled(true);
        return wrapWithPadding(context, cell, true, paddingBottom);
    }

    /**
     * Returns 3 for codes that CodeUtils.isSpecialCode accepts and for 1181, 1161 and 1163 when
     * they carry at least one attachment, and 7 otherwise. For example, "1181" with one attachment
     * gives 3 and without attachments gives 7. Both expand-text binders receive this value.
     */
    protected int resolveViewType(String type, GroupMessage msg) {
        if (cn.soldalix.groups.utils.CodeUtils.isSpecialCode(type) || "1181".equals(type) || "1161".equals(type) || "1163".equals(type)) {
            final ArrayList<ContentQueries.Attachment> attachments = msg.getAttachments();
            if (attachments != null && !attachments.isEmpty()) {
                return 0x03;
            }
        }
        return 0x07;
    }

    /**
     * Parses the category JSON on first use and stores the result on the message. Empty JSON
     * returns null without storing. A parse that gives null is stored as null, so the next call
     * parses again.
     */
    public CategoryResp.Category resolveCategory(GroupMessage msg) {
        CategoryResp.Category category = msg.getCategory();
        if (category != null) {
            return category;
        }
        String json = msg.getCategoryJson();
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        category = CategoryResp.Category.fromJson(json);
        msg.setCategory(category);
        return category;
    }

    /**
     * The icon comes from the category logo and may be null when no category resolves; the time
     * shows the sending label while the state is -13 or -12.
     */
    private void bindParentEvaluateItem(ParentEvaluateHolder itemHolder, GroupMessage item) {
        CategoryResp.Category category = resolveCategory(item);
        String icon = category != null ? category.getLogo() : null;
        ImageLoaderUtils.displayEvaluation(itemHolder.iconView, icon);
        itemHolder.itemView.setTag(item);
        itemHolder.titleView.setText(StringUtils.emptyIfNull(item.getContent()));
        int state = item.getSendState();
        // -12, -13,发布中
        if (-13 == state || -12 == state) {
            itemHolder.timeView.setText(R.string.send_loading);
        } else {
            itemHolder.timeView.setText(DateUtils.formatTime(context, item.getUpdateTime()));
        }
    }

    /**
     * The title falls back to the subject when empty. How the content line is filled depends on
     * the type code.
     */
    private void bindEventItem(EventHolder holder, GroupMessage msg, View.OnClickListener clickHandler) {
        String subject = msg.getTitle();
        if (StringUtils.isEmpty(subject)) {
            subject = msg.getSubject();
        }

        holder.titleView.setText(StringUtils.emptyIfNull(subject));
        String type = msg.getType();

        if ("1169".equals(type)) {
            // Publish state "6" replaces the content with the ended-title string.
            if ("6".equals(msg.getPublishState())) {
                holder.contentView.setText(R.string.site_end_title);
            } else {
                holder.contentView.setText(StringUtils.emptyIfNull(msg.getContent()));
            }
        } else if ("1184".equals(type)) {
            // The truncated text is stored on the message. The displayed copy is cut to its first
            // 28 characters only when longer than 30; for example, 40 characters show 28, and
            // exactly 30 show all 30.
            CharSequence text = Utility.buildTruncatedText(getAdapterContext(), msg.getContent(), cardWidth);
            msg.setCachedText(text);
            CharSequence cacheText = text;
            // 限制长度
            if (text.length() > 30) {
                cacheText = text.subSequence(0, 28);
            }
            holder.contentView.setText(cacheText);
        } else if ("124101".equals(type)) {
            // For this code the title line shows the content, and the content line shows signed or
            // unsigned: a sign count of 0 gives unsigned, any other count gives signed.
            holder.titleView.setText(StringUtils.emptyIfNull(msg.getContent()));
            int number = msg.getSignCount();
            if (number == 0) {
                holder.contentView.setText(getAdapterContext().getString(R.string.unsign));
            } else {
                holder.contentView.setText(getAdapterContext().getString(R.string.signed));
            }
        } else {
            holder.contentView.setText(StringUtils.emptyIfNull(msg.getContent()));
        }

        ArrayList<ContentQueries.Attachment> attachments = msg.getAttachments();
        String icon = null;
        if (attachments != null && !attachments.isEmpty()) {
            ContentQueries.Attachment attachment;
            // Scans from the end, so the last photo attachment supplies the icon.
            for (int i = attachments.size() - 1; i >= 0; i--) {
                attachment = attachments.get(i);
                if (P_TYPE_PHOTO.equals(attachment.getType())) {
                    icon = attachment.getUrl();//取到最后一张图片地址
                    break;
                }
            }
        }

        // Both visibilities are set on every bind because event holders are recycled. Only 1169
        // rows get the more button, with the message as tag.
        if ("1169".equals(type)) {
            holder.moreView.setVisibility(View.VISIBLE);
            holder.moreView.setOnClickListener(clickHandler);
            holder.moreView.setTag(msg);
            holder.arrowView.setVisibility(View.GONE);
        } else {
            holder.moreView.setVisibility(View.GONE);
            holder.arrowView.setVisibility(View.VISIBLE);
        }

        // Only 1158 uses the photo found above, and it returns before the app icon is looked up.
        // Other codes take the first URL from formatArray.
        if ("1158".equals(type)) {
            ImageLoaderUtils.displayLeaveWord(holder.iconView, icon);
            return;
        }
        String[] array = formatArray(msg, type);
        if (array != null) {
            String url = array[0];
            ImageLoader.loadAppIcon(holder.iconView.getContext(), url, holder.iconView);
        }
    }

    @Override
    public View createView(int position, View convertView, ViewGroup parent) {
        int itemViewType = getItemViewType(position);
        GroupMessage item = getItem(position);
        stripMode = false;
        sectionMode = false;
        View view;
        if (itemViewType == 3) {
            view = createNotifyView(convertView, parent);
        } else if (itemViewType == 2) {
            view = createSectionView(convertView, parent, item);
        } else if (itemViewType == 1) {
            view = createParentEvaluateView(convertView, parent, item);
        } else if (itemViewType == 4) {
            view = createEventView(convertView, parent, item);
        } else if (itemViewType == 5) {
            sectionMode = true;
            view = createIndentedView(position, convertView, parent, item);
        } else if (itemViewType == 6) {
            stripMode = true;
            view = createFlaggedView(position, convertView, parent, item);
        } else {
            view = itemViewType == 8 ? createEnglishView(position, convertView, parent, item) : createCardView(position, convertView, parent, item);
        }
        return view;
    }

    /**
     * Reuses the EnglishHolder from a recycled view's tag and returns holder.root. That root is
     * the wrapper when indented, and the recycled view otherwise.
     */
    private View createEnglishView(int position, View convertView, ViewGroup parent, GroupMessage item) {
        int bottomVisibility = View.VISIBLE;
        EnglishHolder holder;
        if (convertView == null) {
            View v = getInflater().inflate(R.layout.ai_english_item, parent, false);
            if (indented) {
                v = wrapItemView(v);
            }
            holder = new EnglishHolder(v);
            v.setTag(holder);
        } else {
            holder = (EnglishHolder) convertView.getTag();
        }

        // Reads the same item again by position. The rest of the method mixes msg and item, which
        // refer to the same message.
        GroupMessage msg = getItem(position);

        String title = msg.getTitle();
        String content = msg.getContent();
        String extra = msg.getExtra();
        ActivityInfo ai = null;
        if (StringUtils.isNotEmpty(extra)) {
            // ActivityInfo is parsed only from a non-empty extra. When extra is empty, ai stays
            // null and the word, label and count branches below fall back.
            ai = ActivityInfo.parse(extra);
        }

        String type = item.getType();

        // Code 123301 shows a fixed title, the words from ActivityInfo (or an empty text) and a
        // fixed cover image. Other codes show the message's own title, content and last photo.
        if ("123301".equals(type)) {
            holder.titleView.setText(R.string.word);
        } else {
            holder.titleView.setText(StringUtils.emptyIfNull(title));
        }

        if ("123301".equals(type)) {
            if (ai != null) {
                String word = ai.getWords();
                holder.descView.setText(word);
            } else {
                holder.descView.setText("");
            }
        } else {
            holder.descView.setText(StringUtils.emptyIfNull(content));
        }

        if ("123301".equals(type)) {
            holder.coverView.setImageResource(R.drawable.ai_english_article_card);
        } else {
            ArrayList<ContentQueries.Attachment> attachments = item.getAttachments();
            String icon = null;
            if (attachments != null && !attachments.isEmpty()) {
                ContentQueries.Attachment attachment;
                for (int i = attachments.size() - 1; i >= 0; i--) {
                    attachment = attachments.get(i);
                    if (P_TYPE_PHOTO.equals(attachment.getType())) {
                        icon = attachment.getUrl();
                        break;
                    }
                }
            }

            if (StringUtils.isNotEmpty(icon)) {
                // Relative attachment URLs are expanded with ApiUrls.getFullUrl before display.
                // When no photo exists the cover is not touched.
                icon = ApiUrls.getFullUrl(icon);

                ImageLoaderUtils.displayWithoutDefault(holder.coverView, icon);
            }
        }

        // Only code 123201 shows the date and the bottom group. wordCount and unitCount hold raw
        // visibility values: 0 is View.VISIBLE and 8 is View.GONE.
        if ("123201".equals(item.getType())) {
            holder.dateView.setText(DateUtils.formatTime(context, item.getUpdateTime()));
            holder.dateView.setSingleLine(true);
            int unitCount;
            int wordCount = 8;
            if (ai != null) {
                String word = ai.getWords();
                if (StringUtils.isNotEmpty(word)) {
                    // The word count is the number of comma-separated entries; for example,
                    // "cat,dog,sun" shows a count of 3. The info view stays gone when there are no
                    // words.
                    String[] words = word.split(",");
                    holder.infoView.setText(String.format(context.getResources().getString(R.string.new_word_count), String.valueOf(words.length)));
                    wordCount = 0;
                }
                holder.tagView.setText(StringUtils.emptyIfNull(ai.getLabel()));
                // The tag view is shown whenever ActivityInfo parsed, even with an empty label.
                unitCount = 0;
            } else {
                unitCount = 8;
            }

            holder.infoView.setVisibility(wordCount);
            holder.tagView.setVisibility(unitCount);

        } else {
            bottomVisibility = View.GONE;
        }
        holder.bottomGroup.setVisibility(bottomVisibility);

        return holder.root;
    }

    /**
     * allowActions must be set, and the code passed in must pass either CommUtils check. Messages
     * of type 1155 never show the action.
     */
    private boolean shouldShowAction(GroupMessage msg, String type) {
        return allowActions && (CommUtils.isTypeFive(type) || CommUtils.isTypeRelated(type)) && !"1155".equals(msg.getType());
    }

    @NonNull
    private View createParentEvaluateView(View convertView, ViewGroup parent, GroupMessage item) {

        View view = convertView;
        ParentEvaluateHolder holder;
        if (view == null) {
            view = getInflater().inflate(R.layout.card_parent_evaluate_list_item, parent, false);
            if (indented) {
                view = wrapItemView(view);
            }
            holder = new ParentEvaluateHolder(view);
            view.setTag(holder);
            holder.itemView.setOnClickListener(clickHandler);
        } else {
            holder = (ParentEvaluateHolder) view.getTag();
        }

        bindParentEvaluateItem(holder, item);

        return view;
    }

    /**
     * By precedence, codes 121201 and 1058 always enter. Any other code enters only when
     * sourceType is neither "22" nor type five, the code is not 1159, 1161, 1163 or 1171, and
     * canReply is true.
     */
    private void bindReplyArea(GroupMessage item, CardHolder holder, String type, boolean shortMode) {
        if ("121201".equals(type) || "1058".equals(type)
                || !"22".equals(sourceType) && !"1159".equals(type) && !"1161".equals(type) && !"1163".equals(type)
                && !CommUtils.isTypeFive(sourceType) && !"1171".equals(type) && canReply) {
            // Praise and replies are bound only in normal mode with replies allowed. Otherwise the
            // bottom view forwards taps with the message as tag; for example, 1058 with canReply
            // false takes this branch.
            if (viewMode == normalMode && canReply) {
                holder.bindPraise(item, this, praiseListener);
                holder.bindReplies(item, showReplyDetail(shortMode, type), this, this, viewsByType, replyItemListener, replyListener,
                        replyCountListener, selectedPosition, planListener, likeListener,
                        failedUrls, loader, replyClickListener);
            } else {
                holder.bottomView2.setTag(item);
                holder.bottomView2.setOnClickListener(clickHandler);
            }
        }
    }

    /**
     * getTaskTimeView may return null, in which case only the holder's task-time binding runs.
     */
    private void bindTaskTimeArea(GroupMessage item, CardHolder holder) {
        TaskTimeView taskTimeView = holder.getTaskTimeView(true);
        if (taskTimeView != null) {
            taskTimeView.setShowTimeTaskItem(showTimeTask);
        }
        holder.bindTaskTime(item, ownerId, showAll, taskTimeListener);
    }

    /**
     * Called only for code 1067. The revision is parsed from JSON on first use and stored on the
     * message, then filled from medias on every bind.
     */
    private void bindExpandedContent(GroupMessage item, CardHolder holder, boolean shortMode, int position) {
        GroupMessage.SimpleRevision revision = item.getRevision();
        if (revision == null) {
            revision = GroupMessage.SimpleRevision.fromJson7(item.getRevisionJson());
            item.setRevision(revision);
        }
        if (revision != null) {
            revision.fillFromMedias(context);
        }
        String type = item.getType();
        holder.bindExpandText2(fragment, item, context, cardWidth,
                tagListener, planListener, expandListener, keywords, getAppName(type),
                "1181".equals(type) || shortMode, clickListener, resolveViewType(type, item), null, ownerId);
        holder.bindAudios2(item, !shortMode, audioListener, attachedViews, this, audioPlayListener, position);
        holder.bindImages(item, imageClickListener, loader, failedUrls, shortMode,
                selectedIds, ownerId, showAll, sourceTag);
        holder.bindAttachments2(item, this, cachedViews, attachListener, showMeta, videoListener, ownerId);
        holder.updateExtraLayout(item);
    }

    /**
     * Code 1181 outside sourceType "5" swaps the content layout and subject for the attendance
     * layout. Every other case restores the content layout and hides both attendance views. Each
     * branch sets all visibilities because card views are recycled.
     */
    private void bindAttendanceArea(GroupMessage item, CardHolder holder, String type) {
        if (!"5".equals(sourceType) && "1181".equals(type)) {
            View contentLayout = holder.contentLayout;
            if (contentLayout != null) {
                contentLayout.setVisibility(View.GONE);
            }
            TextView subjectText = holder.subjectText;
            if (subjectText != null) {
                subjectText.setVisibility(View.GONE);
            }
            View attendanceLayout = holder.attendanceLayout;
            if (attendanceLayout != null) {
                attendanceLayout.setVisibility(View.VISIBLE);
            }
            holder.bindEssayTitle(context, sourceType, item, planListener);
            holder.bindAttendanceInfo(context, item, sourceType, clickDisabled ? null : clickHandler);
        } else {
            View attendanceLayout = holder.attendanceLayout;
            if (attendanceLayout != null) {
                attendanceLayout.setVisibility(View.GONE);
            }
            View contentLayout = holder.contentLayout;
            if (contentLayout != null) {
                contentLayout.setVisibility(View.VISIBLE);
            }
            holder.bindSubtitle(context, sourceType, item, planListener);
            ViewGroup attendanceGroup = holder.attendanceGroup;
            if (attendanceGroup != null) {
                attendanceGroup.setVisibility(View.GONE);
            }
        }
    }

    /**
     * When hidden, the read count becomes invisible rather than gone, so it keeps its space.
     */
    private void bindReadCountView(GroupMessage item, CardHolder holder, String type) {
        TextView readView = holder.getReadCountText();
        if (isActionEnabled(type)) {
            ViewUtil.setVisible(readView);
            holder.bindReadCount(context, item);
        } else {
            ViewUtil.setInvisible(readView);
        }
    }

    /**
     * Changes the adapter-wide labelEnabled: code 1163 follows the message's switch state, and
     * every other code sets it to true.
     */
    private void updateLabelEnabled(String type, GroupMessage item) {
        if ("1163".equals(type)) {
            setLabelEnabled(item.isSwitchOn().booleanValue());
        } else {
            setLabelEnabled(true);
        }
    }

    @NonNull
    private View createEventView(View convertView, ViewGroup parent, GroupMessage item) {
        View edit = convertView;
        EventHolder holder;
        if (edit == null) {
            edit = getInflater().inflate(R.layout.event_item, parent, false);
            holder = new EventHolder(edit);
            edit.setTag(holder);
        } else {
            holder = (EventHolder) edit.getTag();
        }

        bindEventItem(holder, item, clickHandler);

        return edit;
    }

    @Override
    public String getLabel(GroupMessage.Praise data) {
        return data.getUserName();
    }

    @Override
    public int getStatus(ContentQueries.Attachment item) {
        return item.getDownloadState();
    }

    @NonNull
    private View createNotifyView(View convertView, ViewGroup parent) {
        View view = convertView;
        NotifyHolder holder;
        if (view == null) {
            view = getInflater().inflate(R.layout.notify_msg_item, parent, false);
            if (indented) {
                view = wrapItemView(view);
            }
            holder = new NotifyHolder(view);
            view.setTag(holder);
            holder.iconView.setOnClickListener(clickHandler);
            holder.textView.setOnClickListener(clickHandler);
        } else {
            holder = (NotifyHolder) view.getTag();
        }

        holder.iconView.setImageResource(R.drawable.ic_notify_msg);

        return view;
    }

    /**
     * By precedence this is (not short and not 124401) or one of 1161, 1163, 121201 or 1058. For
     * example, shortMode true with 1058 gives true, and shortMode false with 124401 gives false.
     */
    public boolean showReplyDetail(boolean shortMode, String type) {
        return !shortMode && !"124401".equals(type) || "1161".equals(type) || "1163".equals(type)
                || "121201".equals(type) || "1058".equals(type);
    }

    /**
     * sourceType "22" with a code that Utility.isCode111x accepts uses the card grid; everything
     * else uses the image list.
     */
    private void bindImagesArea(GroupMessage item, CardHolder holder, boolean shortMode) {
        if ("22".equals(sourceType) && Utility.isCode111x(item.getType())) {
            holder.bindCardGrid(item, gridListener, loader, failedUrls);
        } else {
            holder.bindImages(item, imageClickListener, loader, failedUrls, shortMode,
                    selectedIds, ownerId, showAll, sourceTag);
        }
    }

    /**
     * Codes 1034 and 1447 hide the expand-text layout and bind no text. Other codes bind expanded
     * text, and the listed codes first receive the image span listener.
     */
    private void bindEmbeddedContent(GroupMessage item, CardHolder holder, String type, boolean shortMode) {
        if ("1034".equals(type) || "1447".equals(type)) {
            LinearLayout expandTextLayout = holder.getExpandTextLayout(false, null, null, null, false, 7, context, ownerId);

            if (expandTextLayout != null) {
                expandTextLayout.setVisibility(View.GONE);
            }
        } else {
            if ("108501".equals(type) || "106501".equals(type) || "1104".equals(type) || "1266".equals(type) || "1287".equals(type) || "1006".equals(type) || "1291".equals(type))  {
                holder.setListener(imageListener);
            }
            holder.bindExpandText(fragment, item, context, cardWidth,
                    tagListener, planListener, expandListener,
                    keywords,
                    getAppName(type), "1181".equals(type) || shortMode,
                    clickListener, resolveViewType(type, item), null, ownerId);
        }
    }

    /**
     * Decides moreButton visibility, stores the item on the cell and then sets the top label.
     */
    private void bindTopLabel(View cell, GroupMessage item, CardHolder holder) {
        if (isItemVisible(item)) {
            holder.moreButton.setVisibility(View.VISIBLE);
        } else {
            holder.moreButton.setVisibility(View.GONE);
        }
        cell.setTag(R.id.tag_obj, item);
        TextView example = holder.getExampleView();

        // The label is hidden before any decision, so a recycled row never keeps the previous
        // message's label.
        ViewUtil.setGone(example);
        String type = item.getType();
        ViewUtil.setGone(example);
        // Code 1067 shows the label view with empty text and returns, so its top flag is never
        // shown.
        if ("1067".equals(type) && ViewUtil.isGone(example)) {
            ViewUtil.setVisible(example);
            example.setText("");
            return;
        }
        // 置顶
        if (String.valueOf(Constants.EnableState.enabled).equals(item.getTopFlag()) && ViewUtil.isGone(example) && !item.isSwitchOn()) {
            ViewUtil.setVisible(example);
            example.setText(R.string.group_top);
        }
    }

    /**
     * Used in simple mode; the message is stored in the tag for click handling.
     */
    private void bindRightText(GroupMessage item, CardHolder holder) {
        holder.actionText.setText(StringUtils.emptyIfNull(item.getRightText()));
        holder.actionText.setTag(item);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // Nothing is recorded after release or while no failed-URI list has been set.
        if (destroyed) {
            return;
        }
        if (failReason != null && failedUrls != null) {
            // Records imageUri only when getType() is IO_ERROR and getCause() is a FileNotFoundException. Each
            // URI is added at most once.
            if (failReason.getType() == FailReason.FailType.IO_ERROR) {
                if (failReason.getCause() instanceof FileNotFoundException) {
                    if (!failedUrls.contains(imageUri)) {
                        failedUrls.add(imageUri);
                    }
                }
            }
        }
    }

    @Override
    public String getTarget(GroupMessage.Praise data) {
        return data.getUserId();
    }

    @Override
    public String getMediaType(ContentQueries.Attachment item) {
        return item.getType();
    }

    public void setReviseCallback(ApprovalView.ReviseCallback listener) {
    }

    public void setNoteListener(MeetingNoteView.OnNoteActionListener listener) {
    }

    public void setReturnListener(ReturnView.ReturnListener listener) {
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }

    @Override
    public int getViewTypeCount() {
        return 9;
    }

    public void setFlagged(boolean flagged) {
    }

    @Override
    public boolean isUploading(ContentQueries.Attachment item) {
        return false;
    }

    /**
     * Caches the English card's child views so rebinding skips findViewById.
     */
    class EnglishHolder {

        View root;
        TextView titleView;

        TextView descView;

        TextView dateView;

        TextView infoView;

        TextView tagView;

        ImageView coverView;

        /**
         * A ConstraintLayout Group, so one visibility call shows or hides all the views it
         * references.
         */
        Group bottomGroup;

        public EnglishHolder(View r) {
            root = r;
            titleView = (TextView) r.findViewById(R.id.title);
            descView = (TextView) r.findViewById(R.id.des);
            dateView = (TextView) r.findViewById(R.id.date);
            infoView = (TextView) r.findViewById(R.id.info);
            tagView = (TextView) r.findViewById(R.id.tag);
            coverView = (ImageView) r.findViewById(R.id.cover);
            bottomGroup = (Group) r.findViewById(R.id.bottom_group);
        }

    }

    /**
     * Caches the notify row's icon and text, which createNotifyView wires to clickHandler once.
     */
    class NotifyHolder {

        public ImageView iconView;
        public TextView textView;

        public NotifyHolder(View root) {
            iconView = (ImageView) root.findViewById(R.id.notify_icon);
            textView = (TextView) root.findViewById(R.id.notify_text);
        }
    }

    /**
     * Caches the event row's views. moreView and arrowView take turns being visible depending on
     * the code.
     */
    class EventHolder {

        ImageView iconView;
        TextView titleView;
        TextView contentView;
        ImageView moreView;
        ImageView arrowView;

        public EventHolder(View root) {

            root.findViewById(R.id.item);
            iconView = (ImageView) root.findViewById(R.id.icon);
            titleView = (TextView) root.findViewById(R.id.title);
            contentView = (TextView) root.findViewById(R.id.content);
            moreView = (ImageView) root.findViewById(R.id.more);
            arrowView = (ImageView) root.findViewById(R.id.ic_arrow);
        }

    }

    /* 家长评议项 holder */
    class ParentEvaluateHolder {

        /**
         * The inner parent_evaluate_item view, not the row root. It takes the clicks and carries
         * the message tag.
         */
        View itemView;
        /* 图标 */
        ImageView iconView;
        /* 标题 */
        TextView titleView;
        /* 时间 */
        TextView timeView;

        public ParentEvaluateHolder(View convertView) {
            itemView = convertView.findViewById(R.id.parent_evaluate_item);
            iconView = (ImageView) convertView.findViewById(R.id.icon);
            titleView = (TextView) convertView.findViewById(R.id.title);
            timeView = (TextView) convertView.findViewById(R.id.time);
        }

    }

    /**
     * Adds the padding captured when the card was first inflated, which createCardView restores
     * for messages that do not ask for zero padding.
     */
    public static class CardHolder extends MessageCardItem {
        int[] originalPadding;

        public CardHolder(View root) {
            super(root);
        }
    }

}
