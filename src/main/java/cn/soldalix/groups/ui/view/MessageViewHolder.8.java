package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.ActivityInfo;
import cn.soldalix.groups.logic.transport.data.StatusItem;
import cn.soldalix.groups.ui.EncourageViewbNewStyle;
import cn.soldalix.groups.utils.ColorClickableSpan;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.LinkMovementMethod;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MessageViewHolder extends RecyclerView.ViewHolder {

    private boolean highlighted;
    private boolean allowEmpty;

    public SingleImageView singleImageView;
    public SingleImageView singleImageView2;
    public View contentView;
    public MessageAudiosView audiosView2;
    public VideoView videoView;
    public TextView detailTextView;
    public TextView nameView;
    private TextView titleView;
    public TextView statusView;
    public TextView actionText;
    public TextView extraTextView;
    public View actionLayout;
    public ImageView avatarImage;
    public ReturnView returnView;
    public ImagesView imagesView2;
    public TextView columnNameView;
    public View contentLayout;
    /**
     * 卡片
     */
    private ViewStub cardStub;
    private View footerView;
    private ScaleFixedImageView backgroundView;
    private TextView locationTextView;
    private TextView nicknameTextView;
    private TextView contentView3;
    public ViewStub essayStub;
    private EncourageViewbNewStyle encourageView;
    public ViewStub atStub;

    private View payView;
    private ViewStub appPayStub;
    private AppPayView appPayView;
    private View cardContentItem;
    public View headerView;
    public View bottomView2;

    public static class GroupNameSpan extends ClickableSpan {

        private String groupId;
        private String groupName;

        public GroupNameSpan(String groupId, String groupName) {
            this.groupId = groupId;
            this.groupName = groupName;
        }

        @Override
        public void onClick(View widget) {
            // The listener comes from the view tag set in bindGroupAndCategory. Without that tag
            // the click does nothing.
            OnGroupNameClickListener listener =
                    (OnGroupNameClickListener) widget.getTag(R.id.tag_on_group_name_listener);
            if (listener != null) {
                listener.onGroupClick(groupId, groupName);
            }
        }

        /**
         * The empty body skips ClickableSpan's default underline and link colour, so the name
         * keeps the TextView's own styling.
         */
        @Override
        public void updateDrawState(TextPaint ds) {

        }

        public interface OnGroupNameClickListener {
            void onGroupClick(String groupId, String groupName);
        }
    }

    public static class CategoryNameSpan extends ClickableSpan {
        private GroupMessage item;

        public CategoryNameSpan(final GroupMessage item) {
            this.item = item;
        }


        @Override
        public void onClick(View widget) {
            CategoryClickListener listener =
                    (CategoryClickListener) widget.getTag(R.id.tag_on_category_name_listener);
            // A span built without a message ignores clicks even when a listener is set.
            if (listener != null && item != null) {
                listener.onCategoryClick(item);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {

        }

        public interface CategoryClickListener {
            void onCategoryClick(GroupMessage item);
        }
    }

    /**
     * 列表非空且没有状态为 "0" 的项时返回 true
     */
    private boolean isAllNonZero(List<StatusItem> list) {
        if (Utility.isCollectionNotEmpty(list)) {
            for (StatusItem statusItem : list) {
                if ("0".equals(statusItem.getStatus())) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * The column label appears only for list type "10" (group name) or for special-code messages
     * (category name). In every other case it is hidden.
     */
    public void bindGroupAndCategory(GroupMessage item, String type, GroupNameSpan.OnGroupNameClickListener onGroupNameClickListener, CategoryNameSpan.CategoryClickListener categoryClickListener) {
        if (columnNameView == null) {
            return;
        }

        boolean   specialType = "10".equals(type);
        final boolean special = MessageManager.isSpecialCode(item.getType());
        if (specialType || special) {
            String groupName = item.getGroupName();
            final boolean showGroupName = specialType && !StringUtils.isEmpty(groupName);

            String categoryName = item.getCategoryName();
            // Types 1051 and 1292 always show the source name instead of the category name.
            if (StringUtils.isEmpty(categoryName) || "1051".equals(item.getType()) || "1292".equals(item.getType())) {
                categoryName = item.getSourceName();
            }
            final boolean showCategoryName = special && !StringUtils.isEmpty(categoryName);

            if (!showGroupName && !showCategoryName) {
                columnNameView.setVisibility(View.GONE);
            } else {
                StringBuilder sb = new StringBuilder();
                if (showGroupName) {
                    sb.append(groupName).append(" ");
                }
                if (showCategoryName) {
                    sb.append(categoryName).append(" ");
                }
                // At least one name was appended here, so the builder is never empty. This drops
                // the trailing space. Example: "GroupA CatB " becomes "GroupA CatB".
                sb.deleteCharAt(sb.length() - 1);
                SpannableStringBuilder spanText = new SpannableStringBuilder(sb.toString());
                if (showGroupName) {
                    spanText.setSpan(new GroupNameSpan(item.getGroupId(), groupName), 0, groupName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (showCategoryName) {
                    spanText.setSpan(new CategoryNameSpan(item), 0, categoryName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                columnNameView.setVisibility(View.VISIBLE);
                columnNameView.setText(spanText);
                if (onGroupNameClickListener != null) {
                    columnNameView.setTag(R.id.tag_on_group_name_listener, onGroupNameClickListener);
                }
                if (categoryClickListener != null) {
                    columnNameView.setTag(R.id.tag_on_category_name_listener, categoryClickListener);
                }
                // ClickableSpan only receives clicks through a link movement method. It is set
                // once and reused when the row is rebound.
                if (columnNameView.getMovementMethod() == null) {
                    columnNameView.setMovementMethod(LinkMovementMethod.getInstance());
                }
            }
        } else {
            columnNameView.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定名称
     *
     * @param context   上下文
     * @param item      消息对象
     * @param appName   应用名字
     * @param listener  监听器
     */
    public void bindNameView(Context context, GroupMessage item, String appName, String groupName,
                             View.OnClickListener listener) {

        String mT = item.getType();//获取type消息类型
        nameView.setVisibility(View.VISIBLE);
        // The tag records which style was last applied to this recycled view. Colour and size are
        // reset only when the style changes.
        String type = (String) nameView.getTag(R.id.tag_item_view_type);

        String ty = MessageManager.isSpecialCode(mT) ? "title" : "fromUserName";
        int nameColor;
        float size;
        Resources r = context.getResources();
        if (type == null || !type.equals(ty)) {
            if ("title".equals(ty) || "appName".equals(ty)) {
                nameColor = r.getColor(R.color.first_text_color);
                size = r.getDimension(R.dimen.ts_36);
            } else {
                nameColor = r.getColor(R.color.link_text);
                UserInfo userInfo = UserInfo.getInstance();
                if (userInfo != null) {
                    String color22 = userInfo.getColor2();
                    if (!StringUtils.isEmpty(color22)) {
                        nameColor = userInfo.resolveColor(context);
                    }
                }
                size = r.getDimension(R.dimen.ts_30);
            }
            nameView.setTextColor(nameColor);
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            nameView.setTag(R.id.tag_item_view_type, ty);
        }

        int maxLines;
        // Ordinary messages show the sender on one line. Special codes, admin 1161 and 1163
        // messages, 1170 and 1048 take the title branch with up to two lines.
        if (!MessageManager.isSpecialCode(mT)
                && (!"1161".equals(mT) || item.isNotAdmin())
                && (!"1163".equals(mT) || item.isNotAdmin())
                && !"1170".equals(mT)
                && !"1048".equals(mT)) {
            if ("appName".equals(ty)) {
                nameView.setText(StringUtils.emptyIfNull(appName));
            } else {
                String workName = item.getFromUserName();

                if ("1193".equals(mT)) {
                    String content = item.getExtension();
                    if (!StringUtils.isEmpty(content)) {
                        ActivityInfo info = ActivityInfo.parse(content);
                        if (StringUtils.isEqual(info.getEvaluateFlag(), "1")) {
                            workName = context.getString(R.string.evaluate);
                        }
                    }
                }

                CharSequence nameText;
                StringBuilder nameText2 = null;

                if ("1171".equals(mT)) {
                    String content = item.getExtension();
                    if (!StringUtils.isEmpty(content)) {
                        ActivityInfo info = ActivityInfo.parse(content);
                        if (info != null) {
                            nameText2 = new StringBuilder();
                            if (!StringUtils.isEmpty(info.getLabel())) {
                                nameText2.append(" ").append(info.getLabel());
                            }
                            if (!StringUtils.isEmpty(info.getSubLabel())) {
                                nameText2.append(" ").append(info.getSubLabel());
                            }
                        }
                    }
                }

                if (nameText2 != null && nameText2.length() > 0) {
                    nameText = StringUtils.emptyIfNull(workName) + nameText2.toString();
                    SpannableStringBuilder spanText = new SpannableStringBuilder(nameText);
                    // The secondary colour starts right after the sender name. Example: sender
                    // "Tom" with labels " A B" colours characters 3 to 7.
                    int d = StringUtils.isEmpty(workName) ? 0 : workName.length();
                    spanText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.second_text_color)),
                            d, nameText.length(), 256);
                    nameView.setText(spanText);
                } else {
                    nameText = StringUtils.emptyIfNull(workName);
                    nameView.setText(nameText);
                }
                nameView.setClickable(true);
                nameView.setOnClickListener(listener);
            }
            maxLines = 1;
        } else {
            if ("1161".equals(mT) || "1163".equals(mT)) {
                nameView.setText(StringUtils.emptyIfNull(item.getSubTitle()));
            } else if ("1170".equals(mT)) {
                nameView.setVisibility(View.INVISIBLE);
            } else if ("1177".equals(mT) || "1194".equals(mT)) {
                nameView.setText(StringUtils.emptyIfNull(item.getSourceName()));
            } else if ("1048".equals(mT)) {
                nameView.setText(StringUtils.emptyIfNull(item.getFromUserName()));
            } else {
                nameView.setText(StringUtils.emptyIfNull(item.getTitle()));
            }
            nameView.setClickable(false);
            maxLines = 2;
        }
        // Type 10046 blanks the name after all branches above have set it.
        if ("10046".equals(mT)) {
            nameView.setText("");
        }
        // Runs last, so a signature group name overrides every text set above, except for type
        // 1006.
        ActivityInfo info = item.getActivityInfo();
        if (info != null) {
            if (info.signature != null) {
                if (!"1006".equals(mT)) {
                    ActivityInfo.GroupIdentity signature = info.signature;
                    nameView.setText(signature.groupName);
                }
            }
        }
        // Sender names stay on one line; titles may wrap to two.
        if (maxLines > 1) {
            nameView.setSingleLine(false);
            nameView.setMaxLines(maxLines);
        } else {
            nameView.setSingleLine(true);
        }
    }

    public void bindAvatarImage(GroupMessage item, final String groupType, ArrayFormatter formatter) {
        if (avatarImage == null) {
            return;
        }

        final String mT = item.getType();

        // Special-code messages show an avatar only when allowEmpty is set; otherwise the image is
        // hidden.
        if (MessageManager.isSpecialCode(mT)) {
            // 特殊消息头像，根据需要确定是否显示
            if (allowEmpty) {
                String url = item.getAvatarUrl();
                ImageLoader.loadAvatar(avatarImage.getContext(), url, avatarImage);
            } else {
                avatarImage.setVisibility(View.GONE);
            }
        } else {
            if (!StringUtils.isEmpty(mT) && !"0".equals(mT)
                    && !"1068".equals(mT)
                    && !"1019".equals(mT)
                    && !"1060".equals(mT)
                    && !"1182".equals(mT)
                    && !"1187".equals(mT)
                    && !"120801".equals(mT)
                    && !"1193".equals(mT)
                    && !"1090".equals(mT)
                    && !"1076".equals(mT)
                    && !"1067".equals(mT)
                    && !"1071".equals(mT)
                    && !"1091".equals(mT)
                    && !"1107".equals(mT)
                    && !"1130".equals(mT)
                    && !"115001".equals(mT)
                    && !"122101".equals(mT)
                    && !"122104".equals(mT)
                    && !"121602".equals(mT)
                    && !"122102".equals(mT)
                    && !"122103".equals(mT)
                    && !"125501".equals(mT)
                    && !"125701".equals(mT)
                    && !Utility.isUserAvatarType(mT)) {
                if ("1072".equals(mT)) {
                    Context context = avatarImage.getContext();
                    String[] array = formatter.formatArray(item, mT);
                    String imgUrl = null;
                    // Only a two-element result is used, with its first element as the image URL.
                    // Any other shape leaves the URL null.
                    if (array != null && array.length == 2) {
                        imgUrl = array[0];
                    }
                    ImageLoader.loadAppIcon(context, imgUrl, avatarImage);
                } else if ("10029".equals(mT)) {
                    String url = item.getAvatarUrl();
                    Context context = avatarImage.getContext();
                    ImageLoader.loadAvatar(context, url, avatarImage);
                } else if ("1159".equals(mT)) {
                    String url = item.getAvatarUrl();
                    Context context = avatarImage.getContext();
                    ImageLoader.loadAvatar(context, url, avatarImage);
                } else {
                    Context context = avatarImage.getContext();
                    String[] array = formatter.formatArray(item, mT);
                    String imgUrl = null;
                    if (array != null && array.length == 2) {
                        imgUrl = array[0];
                    }
                    // When the formatter yields no image, the message's avatar URL is loaded as an
                    // app icon instead.
                    if (StringUtils.isEmpty(imgUrl)) {
                        String url = item.getAvatarUrl();
                        ImageLoader.loadAppIcon(context, url, avatarImage);
                    } else {
                        Context context1 = avatarImage.getContext();
                        ImageLoader.loadAppIcon(context1, imgUrl, avatarImage);
                    }
                }
            } else {
                String url = item.getAvatarUrl();
                if ("1193".equals(mT)) {
                    String content = item.getExtension();
                    if (!StringUtils.isEmpty(content)) {
                        ActivityInfo info = ActivityInfo.parse(content);
                        // Evaluation messages drop the sender avatar URL, matching the name view,
                        // which shows the evaluate label instead of the sender.
                        if (StringUtils.isEqual(info.getEvaluateFlag(), "1")) {
                            url = "";
                        }
                    }
                }
                ImageLoader.loadAvatar(avatarImage.getContext(), url, avatarImage);
            }
            // The bound message is stored on the avatar so click handlers can read it back.
            avatarImage.setTag(R.id.avatar, item);
            avatarImage.setVisibility(View.VISIBLE);
        }
    }

    public void bindGreetingCard(GroupMessage item, View.OnClickListener l) {
        final String mT = item.getType();
        if ("1071".equals(mT)) {
            View view = getGreetingCardView(true, l);
            if (view == null) return;
            view.setVisibility(View.VISIBLE);
            view.setTag(item);
        } else {
            View view = getGreetingCardView(false, null);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }



    /**
     * 获取卡片视图
     *
     * @param create 是否创建, true 不存在，创建，false, 不存在，返回 null
     */
    public View ensureCardView(boolean create, ColorClickableSpan.OnSpanClickListener listener) {
        // The stub is inflated at most once, because footerView is non-null afterwards. The
        // listener is applied only on that first inflation; listeners from later calls are
        // ignored.
        if (create && footerView == null) {
            if (cardStub != null) {
                footerView = cardStub.inflate();
                if (footerView != null) {
                    backgroundView = (ScaleFixedImageView) footerView.findViewById(R.id.background);
                    backgroundView.setHeightScale(0.6f);
                    locationTextView = (TextView) footerView.findViewById(R.id.time);
                    nicknameTextView = (TextView) footerView.findViewById(R.id.title);
                    contentView3 = (TextView) footerView.findViewById(R.id.content);
                    contentView3.setMovementMethod(ScrollingMovementMethod.getInstance());
                    if (listener != null) {
                        contentView3.setTag(R.id.tag_on_span_click_listener, listener);
                        // Replaces the scrolling method so the clickable span in the card text can
                        // receive taps.
                        contentView3.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                }
            }
        }
        return footerView;
    }

    /**
     * 绑定卡片
     *
     * @param context 上下文
     * @param item    消息对象
     * @param show    是否显示
     */
    public void bindCard(Context context, GroupMessage item, ColorClickableSpan.OnSpanClickListener listener, boolean show) {
        if (show) {
            fillCardView(context, item, listener);
        } else {
            // Passing false never inflates the stub just to hide it. The card stays absent if it
            // was never shown.
            View v = ensureCardView(false, null);
            if (v != null) {
                v.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 填充卡片
     *
     * @param context 上下文
     * @param item    消息对象
     */
    public void fillCardView(final Context context, GroupMessage item,
                             ColorClickableSpan.OnSpanClickListener listener) {
        final View view = ensureCardView(true, listener);
        if (view == null) {
            return;
        }

        view.setVisibility(View.VISIBLE);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(item.getCreateTime());
        locationTextView.setText(DateUtils.formatDateTime(context, calendar.getTime()));

        ActivityInfo info = item.getActivityInfo();
        String nickname = null;
        String cover = null;
        if (info != null) {
            nickname = info.getNickname();
            cover = info.getCover();
        }
        if (StringUtils.isEmpty(nickname)) {
            nickname = item.getGroupName();
        }

        nicknameTextView.setText(StringUtils.emptyIfNull(nickname));

        Resources r = context.getResources();

        ImageLoaderUtils.displayResolved(backgroundView, ApiUrls.resolveFileUrl(cover),
                ImageLoaderUtils.commendOptions, null, R.drawable.bg_card_message_list_item_commend);

        // The summary is cached on the item at the end of this method. A later bind of the same
        // item skips rebuilding the text and only lays out the cached summary.
        final CharSequence content2 = item.getSummary();
        if (content2 != null) {
            contentView3.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Integer division of two ints, so the line count rounds down. Example: 100 px
                    // of height over 32 px lines gives 3 lines.
                    int max = (int) Math.floor(contentView3.getMeasuredHeight() / contentView3.getLineHeight());
                    contentView3.setMaxLines(max);
                    int lineCount = contentView3.getLineCount();
                    // The line count is read before the new text is set. A single line is centred;
                    // anything else is left-aligned and vertically centred.
                    if (lineCount == 1) {
                        contentView3.setText(content2);
                        contentView3.setGravity(Gravity.CENTER);
                    } else {
                        contentView3.setText(content2);
                        contentView3.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    }
                    // Removing the listener makes it run only once per bind. Otherwise every later
                    // layout pass would reset the text and gravity.
                    contentView3.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
            return;
        }

        List<GroupMessage.ApprovalItem> ds = item.getApprovalItems();

        List<GroupMessage.ApprovalItem> dsTo = null;
        if (Utility.isCollectionNotEmpty(ds)) {
            dsTo = new ArrayList<GroupMessage.ApprovalItem>();
            for (GroupMessage.ApprovalItem d : ds) {
                // Only recipients with role "to" are listed in the card text.
                if ("to".equals(d.getRole())) {
                    dsTo.add(d);
                }
            }
        }

        StringBuilder sb = new StringBuilder();
        int contentStart = 0;
        CharSequence content = null;
        String etc = null;

        if (dsTo != null && !dsTo.isEmpty()) {
            final int size = dsTo.size();
            final String stop = context.getString(R.string.symbol_stop);
            int classCount = 0;
            boolean isClassGroupCommend = true;
            for (GroupMessage.ApprovalItem d : dsTo) {
                // isClassGroupCommend stays true only if every recipient is a class or a group.
                if ("class".equals(d.getType()) || "group".equals(d.getType())) {
                    classCount++;
                } else {
                    isClassGroupCommend = false;
                }
            }
            boolean hasEtc = false;

            int total = 0;
            for (GroupMessage.ApprovalItem d : dsTo) {
                if ("2".equals(d.getType())) {
                    try {
                        total += Integer.parseInt(d.getType());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                // Names are added while the text stays within 20 characters, separator included. A
                // name that would overflow is skipped and sets hasEtc, but a later, shorter name
                // can still fit. Example: with a one-character separator, "Alice" adds 1 + 5 = 6
                // characters. Names must be non-null.
                if (sb.length() + d.getName().length() + stop.length() <= 20) {
                    sb.append(stop).append(d.getName());
                } else {
                    hasEtc = true;
                }
            }
            // Strips the separator written before the first name. When no name fit, the builder is
            // empty and StringBuilder clamps the end index, so nothing is removed.
            sb.delete(0, stop.length());

            if (hasEtc) {
                sb.append("...");
                // Marks where the "etc" text begins, right after the ellipsis, so the clickable
                // span can cover it.
                contentStart = sb.length();
                String msg = item.getSubTitle();
                // The subtitle is filled only when it is empty or "0", or when every recipient is
                // a class or group. Otherwise an existing count is kept. Example: 5 recipients
                // with 2 classes and total 0 gives "3". If all 5 were classes, it gives "5".
                if (StringUtils.isEmpty(msg) || msg.equals("0") || size == classCount) {
                    if (size == classCount) {
                        item.setSubTitle(String.valueOf(size + total));
                    } else {
                        item.setSubTitle(String.valueOf(size + total - classCount));
                    }
                }
                if (isClassGroupCommend) {
                    etc = context.getString(R.string.card_message_list_commend_etc_fmt_class, item.getSubTitle());
                } else {
                    etc = context.getString(R.string.card_message_list_commend_etc_fmt, item.getSubTitle());
                }
                sb.append(etc);
            }
        }

        String message = item.getContent();
        if (!StringUtils.isEmpty(message)) {
            if (sb.length() > 0) {
                // A single space separates the recipient list from the message body.
                sb.append(' ');
            }
            sb.append(message);
        }
        content = sb.toString();

        if (etc != null) {
            SpannableStringBuilder newContent = new SpannableStringBuilder();
            newContent.append(context.getString(R.string.two_chinese_space, "")).append(content);
            // The span offset must grow by the length of the prefix built from two_chinese_space.
            // The value 2 assumes that formatted prefix is exactly two characters.
            contentStart += 2;
            ColorClickableSpan span = new ColorClickableSpan(item);
            // Same colour rule as the sender name: the link colour, unless the user has a second
            // colour set.
            int color = r.getColor(R.color.link_text);
            UserInfo userInfo = UserInfo.getInstance();
            if (userInfo != null) {
                String color2 = userInfo.getColor2();
                if (!StringUtils.isEmpty(color2)) {
                    color = userInfo.resolveColor(context);
                }
            }
            span.setTextColor(color);
            newContent.setSpan(span, contentStart, contentStart + etc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            content = newContent;
        }
        // The text is truncated against the size from AvatarSizeHelper before it is cached on the
        // item.
        final CharSequence summary = Utility.buildTruncatedText(context, content, ViewHelper.AvatarSizeHelper.getSize(context));
        item.setSummary(summary);

        final CharSequence finalSummary = summary;
        final String finalContent = etc;

        contentView3.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int max = (int) Math.floor(contentView3.getMeasuredHeight() / contentView3.getLineHeight());
                contentView3.setMaxLines(max);
                int lineCount = contentView3.getLineCount();
                if (lineCount == 1) {
                    contentView3.setText(finalSummary);
                    contentView3.setGravity(Gravity.CENTER);
                } else {
                    if (StringUtils.isEmptyText(finalContent)) {
                        contentView3.setText(finalSummary);
                    } else {
                        contentView3.setText(context.getString(R.string.two_chinese_space, finalSummary));
                    }
                    contentView3.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                }
                contentView3.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * Counts from 1000 to 9999 use the k format and counts above 10000 use the w format, both
     * rounded down. Example: 2500 gives 2 and 25000 gives 2. Exactly 10000, like 999, is returned
     * as a plain number.
     */
    protected String formatCount(Context context, int count) {
        if (count > 999 && count < 10000) {
            return context.getString(R.string.count_k_fmt, (int) (count / 1000));
        } else if (count > 10000) {
            return context.getString(R.string.count_w_fmt, (int) (count / 10000));
        }
        return String.valueOf(count);
    }

    /**
     * 获取图片信息的接口
     */
    public interface ArrayFormatter {
        String[] formatArray(GroupMessage item, String appType);
    }

    public interface TextFormatter {
        CharSequence format2(GroupMessage item, CharSequence content);
    }

    /**
     * The pay view and the card content are shown one at a time. Hiding pay restores the card
     * content, and if the pay view cannot be created the card content stays visible.
     */
    public void bindPayView(boolean show, String msgType, String msgSource) {
        if (!show) {
            if (cardContentItem != null) {
                cardContentItem.setVisibility(View.VISIBLE);
            }
            if (payView != null) {
                payView.setVisibility(View.GONE);
            }
            return;
        }
        // Inflated on the first show only; later calls reuse the same pay view.
        if (null != appPayStub && payView == null) {
            payView = appPayStub.inflate();
            appPayView = (AppPayView) payView.findViewById(R.id.app_pay_view);
        }
        if (payView == null) {
            if (cardContentItem != null) {
                cardContentItem.setVisibility(View.VISIBLE);
            }
            return;
        }
        payView.setVisibility(View.VISIBLE);
        if (cardContentItem != null) {
            cardContentItem.setVisibility(View.GONE);
        }
        if (null != appPayView) {
            appPayView.bind(msgSource, msgType);
        }
    }



}
