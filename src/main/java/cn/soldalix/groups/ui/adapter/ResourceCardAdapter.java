/*
 * Draws GroupMessage cards in a resource list. It also serves as the data source that the card's
 * sub-views query for attachment fields, audio duration, praise names, reply text and names, and
 * the per-type icon URLs, and as the image-load listener for the gallery helper. Setters supply
 * display flags, listeners, view pools and the app-record map; createView reads them on every
 * bind, and only setSelectedIds triggers a refresh by itself. For each row, createView resolves
 * padding, the title and avatar (from the message's category or from itemMap through
 * getCachedTitle and formatArray, memoised in urlCache), the reply and praise section, the body
 * content, the count, the status text and the type-specific action button.
 */
package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.logic.transport.data.ActivityInfo;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.ui.view.AttachmentsView;
import cn.soldalix.groups.ui.view.ExpandTextLayout;
import cn.soldalix.groups.ui.view.ImagesView;
import cn.soldalix.groups.ui.view.MentionUtil;
import cn.soldalix.groups.ui.view.MessageAudiosView;
import cn.soldalix.groups.ui.view.MessageViewHolder;
import cn.soldalix.groups.ui.view.MessageCardItem;
import cn.soldalix.groups.ui.view.PraiseShowView;
import cn.soldalix.groups.ui.view.ReplyListView;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.ImageGallery;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ResourceCardAdapter extends ContextListAdapter<GroupMessage> implements AttachmentsView.AttachmentDataSource<ContentQueries.Attachment>,
		MessageViewHolder.ArrayFormatter, ImageLoadingListener, MessageAudiosView.ValueGetter<ContentQueries.Attachment>,
		PraiseShowView.PraiseItemProvider<GroupMessage.Praise>,
		ReplyListView.ReplyTextBinder<GroupMessage.Reply2>,
		ReplyListView.ReplyNameBinder<ContentQueries.Attachment>
{
	/**
	 * One listener is shared by the encourage, action, more and tertiary buttons; each of those
	 * views is tagged with its GroupMessage so the listener can tell which card was tapped.
	 */
	private final View.OnClickListener itemClickListener;
	private ImagesView.ImageActionListener imagesListener;
	private AttachmentsView.AttachmentClickListener attachmentsListener;
	private ExpandTextLayout.ExpandListener expandTextListener;
	/**
	 * Passed to bindReplies as the media-view map.
	 */
	private HashMap<String, ArrayList<View>> mediaViewsMap;
	private MessageAudiosView.ClickListener audioClickListener;
	private MessageAudiosView.ValueBinder audioPlayListener;
	private ArrayList<View> audioViews;
	/**
	 * Attachment view pool handed to bindAttachments; audioViews above is the separate pool handed
	 * to bindAudios.
	 */
	private ArrayList<View> audioViewsList;
	private ReplyListView.ReplyClickListener replyClickListener;
	private PraiseShowView.PraiseLinkSpan.PraiseLinkListener praiseListener;

	private boolean compactPadding;

	private ImageGallery imageLoaderHelper;
	private ArrayList<String> imageUrls;
	/**
	 * While true, onLoadingFailed records nothing.
	 */
	private boolean loadFailed;

	private ReplyListView.ReplyActionListener replyHeaderListener;
	private ReplyListView.ReplyMoreListener replyItemListener;
	private MentionUtil.MentionSpan.OnMentionClickListener attachmentListener;
	private ReplyListView.ReplyImageListener replyAvatarListener;
	/**
	 * Pixel offset, resolved once in the constructor and passed to every bindReplies call.
	 */
	private int replyMarginTop;
	private ReplyListView.ReplyAudioListener replyLinkListener;
	/**
	 * Keyed by message type string; the source of fallback card titles and icon pairs.
	 */
	private HashMap<String, ContentQueries.GroupAppRecord> itemMap;
	/**
	 * Memo of formatArray results per key. Only non-null results are stored, and setItemMap clears
	 * it.
	 */
	private HashMap<String, String[]> urlCache;
    private String ownerId;
    private boolean showDivider;
	/**
	 * Selected message ids, compared as strings against String.valueOf(getMsgId()).
	 */
	private ArrayList<String> selectedIds;
	private String currentUserId;
	private boolean showTopPadding;
	private boolean showHomework = true;
	private boolean showAvatar = true;
	private boolean showPublishStatus = true;
	private String roleType;
	private boolean isManager;
	private Fragment fragment;
	private boolean showPaddingFirst;
	private boolean showBottomPadding;
	private boolean showResourceItem = true;
	private boolean publishTradition;

	/**
	 * 构造函数
	 *
	 * @param context 上下文
	 * @param itemClickListener 点击项监听器
	 */
	public ResourceCardAdapter(Fragment f, Context context, View.OnClickListener itemClickListener, ImagesView.ImageActionListener imagesListener, String ownerId, ArrayList<View> audioViewsList) {
		super(context);
		fragment = f;
        this.itemClickListener = itemClickListener;
		this.imagesListener = imagesListener;
		this.audioViewsList = audioViewsList;
        this.ownerId = ownerId;
		// Read once here rather than on each bind.
		replyMarginTop = context.getResources().getDimensionPixelOffset(R.dimen.card_message_list_item_replies_view_margin_top);
	}

	public void setShowTopPadding(boolean showTopPadding) {
		this.showTopPadding = showTopPadding;
	}

	public void setCurrentUserId(String currentUserId) {
		this.currentUserId = currentUserId;
	}

	/**
	 * Selection is drawn in createView, so the list is refreshed to show the new set.
	 */
	public void setSelectedIds(ArrayList<String> selectedIds) {
		this.selectedIds = selectedIds;
		notifyDataSetChanged();
	}

	/**
	 * With the divider on, createView sets bottom padding on every row, binds replies and praise
	 * (unless bottom padding is shown), and uses full count info.
	 */
	public void setShowDivider(boolean showDivider) {
		this.showDivider = showDivider;
	}

	@Override
	public String getName(ContentQueries.Attachment item) {
		return item.getName();
	}

	@Override
	public boolean isFinished(ContentQueries.Attachment item) {
		return false;
	}

	/**
	 * Also makes the count text visible in createView.
	 */
	public void setShowPaddingFirst(boolean showPaddingFirst) {
		this.showPaddingFirst = showPaddingFirst;
	}

	/** Whether each card shows its type's avatar (the resource library's setting). */
	public void setShowAvatar(boolean showAvatar) {
		this.showAvatar = showAvatar;
	}

	/**
	 * When off, the more button is hidden and the sender's name is appended to the card title.
	 */
	public void setShowHomework(boolean showHomework) {
		this.showHomework = showHomework;
	}

	public void setShowPublishStatus(boolean showPublishStatus) {
		this.showPublishStatus = showPublishStatus;
	}

	public void setPublishTradition(boolean publishTradition) {
		this.publishTradition = publishTradition;
	}

	@Override
	public String getType(ContentQueries.Attachment item) {
		return item.getType();
	}

	/**
	 * 设置回复操作Header监听器
	 * @param listener 监听器
	 */
	public void setReplyHeaderListener(ReplyListView.ReplyActionListener listener) {
		this.replyHeaderListener = listener;
	}

	/**
	 * Applied only when a row is inflated, and only to its bottom padding.
	 */
	public void setCompactPadding(boolean compactPadding) {
		this.compactPadding = compactPadding;
	}

	@Override
	public String getMediaType(ContentQueries.Attachment item) {
		return item.getType();
	}

	/**
	 * 设置回复更多监听器
	 * @param listener 监听器
	 */
	public void setReplyItemListener(ReplyListView.ReplyMoreListener listener) {
		this.replyItemListener = listener;
	}

	/** The pool of attachment views that the rows take their attachment items from. */
	public void setAttachmentViews(ArrayList<View> attachmentViews) {
		this.audioViewsList = attachmentViews;
	}

	public void setManager(boolean isManager) {
		this.isManager = isManager;
	}

	public void setAudioViews(ArrayList<View> audioViews) {
		this.audioViews = audioViews;
	}

	/**
	 * When on, the reply and praise section and the 1002 action button are suppressed.
	 */
	public void setShowBottomPadding(boolean showBottomPadding) {
		this.showBottomPadding = showBottomPadding;
	}

	@Override
	public String getContent(GroupMessage.Reply2 item) {
		return item.getContent();
	}

	/**
	 * 设置主题附件点击监听器
	 * @param listener 监听器
	 */
	public void setAttachmentListener(MentionUtil.MentionSpan.OnMentionClickListener listener) {
		this.attachmentListener = listener;
	}

	@Override
	public String getExtension(ContentQueries.Attachment item) {
		return Utility.getFileExtension(item.getName());
	}

	@Override
	public long getProgress(ContentQueries.Attachment item) {
		return item.getId();
	}

	@Override
	public int getStatus(ContentQueries.Attachment item) {
		return item.getLs();
	}

	@Override
	public String getPath(ContentQueries.Attachment item) {
		return item.getRm();
	}

	/**
	 * Empty or non-numeric sizes give 0; for example "2048" gives 2048, while "2 KB" throws inside
	 * parseLong and gives 0.
	 */
	@Override
	public long getSize(ContentQueries.Attachment item) {
		String size = item.getSize();
		if (!StringUtils.isEmpty(size)) {
			try {
				return Long.parseLong(size);
			} catch (Exception e) {
				return 0;
			}
		}
		return 0;
	}

	/**
	 * 设置回复点击监听器
	 * @param listener 监听器
	 */
	public void setReplyClickListener(ReplyListView.ReplyClickListener listener) {
		this.replyClickListener = listener;
	}

	@Override
	public int getDownloadCount(ContentQueries.Attachment item) {
		return item.getFlag();
	}

	public void setRoleType(String roleType) {
		this.roleType = roleType;
	}

	@Override
	public String getLabel(GroupMessage.Praise item) {
		return item.getPersonName();
	}

	/**
	 * 设置回复头像监听器
	 * @param listener 监听器
	 */
	public void setReplyAvatarListener(ReplyListView.ReplyImageListener listener){
		this.replyAvatarListener = listener;
	}

	/**
	 * A stored duration below 1 falls back to the size field read as a number: dr 0 with size "35"
	 * gives 35, while an unparsable size leaves dr unchanged.
	 */
	@Override
	public long getDuration(ContentQueries.Attachment item) {
		long time = item.getDr();
		if (time < 1 && !StringUtils.isEmpty(item.getSize())) {
			try {
				time = Long.parseLong(item.getSize());
			} catch (Exception ignored) {
			}
		}
		return time;
	}

	/**
	 * 设置重播链接监听器
	 * @param listener 监听器
	 */
	public void setReplyLinkListener(ReplyListView.ReplyAudioListener listener) {
		this.replyLinkListener = listener;
	}

	@Override
	public String getReplyDate(GroupMessage.Reply2 item) {
		return item.getFromUserName();
	}

	/**
	 * 设置赞监听器
	 * @param listener 监听器
	 */
    public void setPraiseListener(PraiseShowView.PraiseLinkSpan.PraiseLinkListener listener) {
        this.praiseListener = listener;
    }

	/**
	 * Clears cached icon pairs so formatArray does not return entries built from the previous map.
	 */
	public void setItemMap(HashMap<String, ContentQueries.GroupAppRecord> itemMap){
		this.itemMap = itemMap;
		if (null != urlCache){
			urlCache.clear();
		}
	}

	/**
	 * Names a reply target only when toUserId is non-empty, not "0", and different from the
	 * sender. For example, to "0" gives null, and to "7" from "7" also gives null.
	 */
	@Override
	public String getReplyName(GroupMessage.Reply2 item) {
		String toUserId = item.getToUserId();
		if (!StringUtils.isEmpty(toUserId) && !"0".equals(toUserId)) {
			if (!toUserId.equals(item.getFromUserId())) {
				return item.getToUserName();
			}
		}
		return null;
	}

	public void setAttachmentsListener(AttachmentsView.AttachmentClickListener l) {
		this.attachmentsListener = l;
	}

	public void setAudioClickListener(MessageAudiosView.ClickListener l) {
		audioClickListener = l;
	}

	public void setAudioPlayListener(MessageAudiosView.ValueBinder v) {
		audioPlayListener = v;
	}

	public void setExpandTextListener(ExpandTextLayout.ExpandListener l) {
		this.expandTextListener = l;
	}

	/**
	 * The ImageGallery is built only the first time a non-null list arrives, with this adapter as
	 * its load listener; later calls replace the list but keep the same helper.
	 */
	public void setImageUrls(ArrayList<String> imageUrls) {
		this.imageUrls = imageUrls;
		if (imageUrls != null && imageLoaderHelper == null) {
			imageLoaderHelper = new ImageGallery(this);
		}
	}

	@Override
	public void onLoadingStarted(String s, View view) {
	}
	/**
	 * Only a load that fails with an IO error caused by FileNotFoundException adds the URI to the
	 * caller's imageUrls list, and only once; every other failure is ignored.
	 */
	@Override
	public void onLoadingFailed(String s, View view, FailReason failReason) {
		if (loadFailed) {
			return;
		}
		if (failReason != null && imageUrls != null) {
			if (failReason.getType() == FailReason.FailType.IO_ERROR && failReason.getCause() instanceof FileNotFoundException) {
				if (!imageUrls.contains(s)) {
					imageUrls.add(s);
				}
			}
		}
	}
	@Override
	public void onLoadingComplete(String s, View view, Bitmap bitmap) {
	}
	@Override
	public void onLoadingCancelled(String s, View view) {
	}


	public void setLoadingFlag(boolean loadFailed) {
	}

	/**
	 * Creates the cache on first use and answers repeat keys from it. On a miss it builds {normal
	 * icon, pressed icon} from itemMap. Keys with no record return null and are not cached, so
	 * they are looked up again on every call.
	 */
	@Override
	public String[] formatArray(GroupMessage item, String key) {
		if (null == urlCache){
			urlCache = new HashMap<String, String[]>();
		}else {
			if (urlCache.containsKey(key)){
				return urlCache.get(key);
			}
		}

		String[] ret = null;
		if (itemMap != null && itemMap.containsKey(key)) {
			ContentQueries.GroupAppRecord record = itemMap.get(key);
			if (null != record) {
				ret = new String[] { record.getMsgIconNormal(), record.getMsgIconPressed() };
				urlCache.put(key, ret);
			}
		}
		return ret;
	}

	/**
	 * 取应用项名称
	 *
	 * @param key 应用项的key
	 * @return 应用项名称
	 */
    protected String getCachedTitle(String key) {
        // Returns null when the map is unset, lacks the key, or maps the key to null.
        if (itemMap != null && itemMap.containsKey(key)) {
            ContentQueries.GroupAppRecord record = itemMap.get(key);
            if (null != record) {
                return  record.getName();
            }
        }
        return null;
    }

	@Override
	public String getTarget(GroupMessage.Praise item) {
		return item.getPersonId();
	}

	@Override
	public List getReplyAttachments(GroupMessage.Reply2 item) {
		return item.getAttachments();
	}

    @Override
    public View createView(int position, View convertView, ViewGroup parent) {
        MessageCardItem holder;
        View view;
        if (convertView == null) {
            view = getInflater().inflate(R.layout.resourse_card_item, parent, false);
            // Runs only at inflation; the padding steps below replace it on any row they touch.
            if (compactPadding) {
                view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), 0);
            }
            holder = new MessageListAdapter2.CardHolder(view);
            view.setTag(holder);
        }
        else {
            view = convertView;
            holder = (MessageListAdapter2.CardHolder) view.getTag();
        }

        GroupMessage item = getItem(position);

        // For the first row with no divider and showPaddingFirst set, top and bottom padding both
        // become list_item_padding_top. Otherwise the same padding applies when showTopPadding is
        // set.
        if (position == 0) {
			if (!showDivider && showPaddingFirst) {
				view.setPadding(0, context.getResources().getDimensionPixelSize(R.dimen.list_item_padding_top), 0, context.getResources().getDimensionPixelSize(R.dimen.list_item_padding_top));
			} else if (showTopPadding) {
				view.setPadding(0, context.getResources().getDimensionPixelSize(R.dimen.list_item_padding_top), 0, context.getResources().getDimensionPixelSize(R.dimen.list_item_padding_top));
			}
		}

		// Runs after the first-row step, so with the divider on it replaces that padding. Any
		// non-empty list gives every row only a bottom padding of list_item_padding_bottom.
		if (showDivider) {
			if (getItems() != null && getItems().size() > 1) {
				view.setPadding(0, 0, 0, context.getResources().getDimensionPixelSize(R.dimen.list_item_padding_bottom));
			} else if (getItems() != null && getItems().size() == 1) {
				view.setPadding(0, 0, 0, context.getResources().getDimensionPixelSize(R.dimen.list_item_padding_bottom));
			}
		}

		String msgType = item.getType();
		ActivityInfo msgJson = item.getMsgJsonObject();
		// Prefers the already-parsed object and parses the raw JSON string only when that is
		// absent; if both are missing, msgJson stays null.
		if (msgJson == null && !StringUtils.isEmpty(item.getMsgJson())) {
			msgJson = ActivityInfo.parse(item.getMsgJson());
		}

		String title = null;
		String avatarUrl;
		holder.avatarImage.setVisibility(showAvatar ? View.VISIBLE : View.GONE);
		if (msgJson != null) {
			// Types 1072, 1156, 1043 and 1151, messages without JSON, and messages without a
			// category all take their title and icon from itemMap by type. Other messages use the
			// category's name and logo. Only a two-element pair yields an icon URL, taken from the
			// normal-state entry.
			if (!StringUtils.isEmpty(msgType) && ("1072".equals(msgType) || "1156".equals(msgType) || "1043".equals(msgType) || "1151".equals(msgType))) {
				title = getCachedTitle(item.getType());
				String[] strings = formatArray(item, item.getType());
				avatarUrl = (strings != null && strings.length == 2) ? strings[0] : null;
				ImageLoaderUtils.displayImage(holder.avatarImage, avatarUrl);
			}else {
				CategoryResp.Category category = msgJson.getCategory();
				if (category != null) {
					avatarUrl = category.getLogo();
					title = category.getName();
					ImageLoaderUtils.displayImage(holder.avatarImage, avatarUrl);
				} else {
					title = getCachedTitle(item.getType());
					String[] strings = formatArray(item, item.getType());
					avatarUrl = (strings != null && strings.length == 2) ? strings[0] : null;
					ImageLoaderUtils.displayImage(holder.avatarImage, avatarUrl);
				}
			}
		} else {
			title = getCachedTitle(item.getType());
			String[] strings = formatArray(item, item.getType());
			avatarUrl = (strings != null && strings.length == 2) ? strings[0] : null;
			ImageLoaderUtils.displayImage(holder.avatarImage, avatarUrl);
		}


		// For these eight types the card's selected state follows selectedIds, and the title may
		// be extended below.
		if ("1047".equals(item.getType())
				||"1069".equals(item.getType())
				||"1002".equals(item.getType())
				||"1072".equals(item.getType())
				||"1074".equals(item.getType())
				||"1156".equals(item.getType())
				||"1043".equals(item.getType())
				||"1151".equals(item.getType())
				) {
			holder.cardRootView.setSelected(true);
			if (selectedIds != null && selectedIds.contains(String.valueOf(item.getMsgId()))) {
				holder.cardRootView.setSelected(true);
			} else {
				holder.cardRootView.setSelected(false);
			}

			if ("1002".equals(item.getType())) {
				// Puts the message title before the app name: "Essay" and "Homework" give
				// "EssayHomework". A null app title adds nothing.
				title = String.format("%s%s", StringUtils.emptyIfNull(item.getTitle()), title != null ? title : "");
			}

			// Appends the sender after a middle dot: "Homework" and "Lee" give "Homework·Lee". An
			// empty title gives "Lee" with no dot, and a null title is replaced by the name.
			if (!showHomework && !StringUtils.isEmpty(item.getFromUserName())) {
				if (title != null) {
					if (title.length() > 0) {
						title = String.format("%s·",title);
					}
					title += item.getFromUserName();
				} else {
					title = item.getFromUserName();
				}
			}
		}

		TextView businessNameTextView = holder.businessNameView;
		businessNameTextView.setText(StringUtils.emptyIfNull(title));
		// Favorite state, encourage and action buttons, praise and replies are bound only for
		// divider lists without bottom padding; otherwise the two buttons are hidden.
		if (showDivider && !showBottomPadding) {
			holder.updateFavoriteState(item, ownerId);
			holder.encourageButton.setTag(item);
			holder.encourageButton.setOnClickListener(itemClickListener);
			holder.bindPraise(item, this, praiseListener);
			holder.actionButton.setTag(item);
			holder.actionButton.setOnClickListener(itemClickListener);
			holder.bindReplies(item, true, this, this, mediaViewsMap, replyClickListener, replyHeaderListener, replyItemListener, replyMarginTop, attachmentListener, replyLinkListener, imageUrls, imageLoaderHelper, replyAvatarListener);
		} else {
			holder.encourageButton.setVisibility(View.GONE);
			holder.actionButton.setVisibility(View.GONE);
		}

		if (showHomework) {
			holder.moreButton.setVisibility(View.VISIBLE);
			holder.moreButton.setOnClickListener(itemClickListener);
			holder.moreButton.setTag(item);
		} else {
			holder.moreButton.setVisibility(View.GONE);
		}

		// This adapter is passed as the value source for audio and attachment rows, so the getters
		// above supply their name, size, duration and similar fields.
		holder.bindExpandText(fragment, item, context, 0, null, null, expandTextListener, null, null, false, null , 7, null, ownerId);
		holder.bindImages(item, imagesListener, imageLoaderHelper, imageUrls, false , null);
		holder.bindAudios(item, true, audioClickListener, audioViews , this, audioPlayListener, -1);
		holder.bindAttachments(item, this, audioViewsList, attachmentsListener, false, null, ownerId);

		// The count line is hidden unless showPaddingFirst is set. With the divider it shows full
		// count info with click handling; without it, only the collect count is shown through
		// recommend_resource_count_fmt.
		if (holder.countText != null) {
			if (showPaddingFirst) {
				holder.countText.setVisibility(View.VISIBLE);
				if (showDivider) {
					holder.bindCountInfo(item, true, context, itemClickListener, currentUserId);
				} else {
					holder.countText.setText(context.getString(R.string.recommend_resource_count_fmt, item.getCollectCount()));
				}
			} else {
				holder.countText.setVisibility(View.GONE);
			}
		}


		// Type 1002 leaves the header and topic views as they are. Type 1181 shows keywords, hides
		// the top header, and shows the title in the at-view. Every other type shows the top
		// header and puts the title in the topic view. In both cases an empty title hides its text
		// view.
		if ("1002".equals(msgType)) {

		} else if ("1181".equals(msgType)){
			holder.bindKeywords(context, item, currentUserId, null);
			TextView textView = holder.getAtView(true, (MentionUtil.MentionSpan.OnMentionClickListener) null);
			if (holder.headerTopView != null) {
				holder.headerTopView.setVisibility(View.GONE);
			}
			if (holder.modelTitleView != null) {
				holder.modelTitleView.setVisibility(View.VISIBLE);
			}
			if (textView != null) {
				String strTitle = item.getTitle();
				if (StringUtils.isEmpty(strTitle)) {
					textView.setVisibility(View.GONE);
				} else {
					textView.setVisibility(View.VISIBLE);
					textView.setText(item.getTitle());
				}
			}
		} else {
			if (holder.headerTopView != null) {
				holder.headerTopView.setVisibility(View.VISIBLE);
			}
			if (holder.modelTitleView != null) {
				holder.modelTitleView.setVisibility(View.GONE);
			}

			TextView textView = holder.getTopicView(true, (MentionUtil.MentionSpan.OnMentionClickListener) null);
			if (textView != null) {
				String strTitle = item.getTitle();
				if (StringUtils.isEmpty(strTitle)) {
					textView.setVisibility(View.GONE);
				} else {
					textView.setVisibility(View.VISIBLE);
					textView.setText(item.getTitle());
				}
			}
		}

		// With publish status on, status "3" shows the waiting label and status "1" shows the
		// traditional-publish label when publishTradition is set. Any other status shows the
		// formatted create time, and a create time of -888 shows empty text.
		String status = item.getStatus();
		if (showPublishStatus && holder.actionText != null) {
			if ("3".equals(status)) {
				holder.actionText.setText(R.string.vc_message_wait_publish);
			} else if (publishTradition && "1".equals(status)) {
				holder.actionText.setText(R.string.vc_message_trad_publish);
			} else {
				if (item.getCreateTime() != -888){
					holder.actionText.setText(DateUtils.formatTime(context, item.getCreateTime()));
				}else {
					holder.actionText.setText("");
				}
			}
		}


		View setView = holder.getTertiaryActionView(true);
		if (setView != null) {
			// For 1047, 1069, 1073 and 1208 the button appears only when showResourceItem is set.
			// 1073 and 1208 always read as detail. 1047 and 1069 read as detail when roleType is
			// empty, roleType is "2", the sender is ownerId, or the read flag is enabled;
			// otherwise they read as start question.
			if ("1047".equals(msgType) ||
					"1069".equals(msgType) ||
					"1073".equals(msgType) ||
					"1208".equals(msgType)) {
				if (showResourceItem) {
					setView.setTag(item);
					setView.setOnClickListener(itemClickListener);
					TextView keyTextView = holder.getKeyView(true);
					setView.setVisibility(View.VISIBLE);
					if (keyTextView != null) {
						if ("1073".equals(msgType) || "1208".equals(msgType)) {
							keyTextView.setText(R.string.vc_lib_message_action_detail);
						} else {
							if (!StringUtils.isEmpty(roleType)) {
								if ("1047".equals(msgType) || "1069".equals(msgType)) {
									String fromUserId = item.getFromUserId();
									if ("2".equals(roleType) || StringUtils.equals(fromUserId, ownerId) || Constants.EnableState.enabled.intValue() == item.getReaded()) {
										keyTextView.setText(R.string.praxis_action_detail);
									} else {
										keyTextView.setText(R.string.praxis_start_question);
									}
								} else {
									keyTextView.setText(R.string.praxis_action_detail);
								}
							} else {
								keyTextView.setText(R.string.praxis_action_detail);
							}
						}
					}
				} else {
					setView.setVisibility(View.GONE);
				}
			} else if ("1002".equals(msgType) && showResourceItem && showDivider && !showBottomPadding) {
				setView.setTag(item);
				setView.setOnClickListener(itemClickListener);
				TextView keyTextView = holder.getKeyView(true);
				setView.setVisibility(View.VISIBLE);
				String fromUserId = item.getFromUserId();
				boolean isRead = Constants.EnableState.enabled.intValue() == item.getReaded() ? true : false;
				// This branch runs when neither msgType nor recommend is 1067 or 1002. An
				// extension type gives the grade label. Otherwise, a card that is the owner's own
				// or that has roleType "3" gives the publish-grade label, and any other card hides
				// the button. Example: sender equals ownerId with no extension type, so
				// publish_home_work_grade is shown.
				if ((StringUtils.isEmpty(item.getMsgType()) || (!"1067".equals(item.getMsgType()) && !"1002".equals(item.getMsgType())))
						&& (StringUtils.isEmpty(item.getRecommend()) || (!"1067".equals(item.getRecommend()) && !"1002".equals(item.getRecommend())))) {
					holder.countText.setVisibility(View.GONE);
					if ((!StringUtils.equals(fromUserId, ownerId) && !"3".equals(roleType)) || !StringUtils.isEmpty(item.getExtensionType())) {
						if (!StringUtils.isEmpty(item.getExtensionType())) {
							keyTextView.setText(R.string.home_work_grade);
						} else {
							setView.setVisibility(View.GONE);
						}
					} else {
						keyTextView.setText(R.string.publish_home_work_grade);
					}
				} else {
					// Here msgType or recommend is 1067 or 1002. Read cards, roleType "2" and the
					// owner's own cards show recite. Others show the online image-text label when
					// recommend is 1067, or the online recite label otherwise.
					if (isRead || "2".equals(roleType) || StringUtils.equals(fromUserId, ownerId)) {
						keyTextView.setText(R.string.recite_action);
					} else {
						if ("1067".equals(item.getRecommend())) {
							keyTextView.setText(R.string.home_work_online_img_text);
						} else {
							keyTextView.setText(R.string.home_work_online_recite);
						}
					}
				}
			} else {
				// All other message types hide the tertiary action.
				setView.setVisibility(View.GONE);
			}
		}
		return view;
	}
}
