package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.logic.transport.data.BookPage;
import cn.soldalix.groups.utils.ColorClickableSpan;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

/**
 * 消息卡片
 */
public class MessageCardItem extends RecyclerView.ViewHolder {

    private View headerView;

    private View bottomView2;

    private ImageView avatarView;

    private TextView titleView;

    public View contentView2;

    public View actionItem;

    public TextView timeView;

    public TextView sourceView;

    public TextView detailView;

    public TextView actionText;

    /**
     * 多行
     */
    private TextView multiTextView;

    public TextView detailTextView;

    /**
     * 文字内容
     */
    private TextView mainText;

    private View footerView;

    /**
     * 单张图片
     */
    public SingleImageView singleImageView2;

    public View contentLayout;

    public ViewStub atStub;

    public ViewStub attachmentStub;

    public ViewStub singleImageStub;

    private int displayMode;

    private ColorClickableSpan.OnSpanClickListener clickListener;

    /**
     * 按可显示的行数截断正文，超出的部分显示在 multiTextView 中
     */
    public void bindTextLines(final Context context, final String userId, GroupMessage message, final int lineLimit, final boolean delay) {
        // Types 1163 and 1161 show line-limited body text, 115002 shows book details, and every
        // other type hides the body.
        String sendMsgType = message.getType();
        if("1163".equals(sendMsgType)||"1161".equals(sendMsgType)){
            // 已记录的单行字数，用来直接按字数截断
            float styleCount = UserPreferences.getStyleCharSingleLineFloatCount(context,userId);
            // The cut point is the cached characters-per-line for this user times the line budget.
            // For example, 12.5 characters per line and 7 lines give ceil(87.5) = 88 characters. A
            // cached value of 0 gives 0, which falls through to measuring the laid-out text
            // instead.
            int charCount = (int) Math.ceil(styleCount*lineLimit);
            if(charCount>0){
                String content = message.getContent();
                content = StringUtils.toSafeString(content);
                if(StringUtils.isEmpty(content)){
                    mainText.setText("");
                    multiTextView.setVisibility(View.GONE);
                }else
                if(Utility.getTextLength(content)<charCount){
                    mainText.setText(content);
                    multiTextView.setVisibility(View.GONE);
                }else{
                    mainText.setVisibility(View.VISIBLE);
                    mainText.setText(Utility.subText(content,0,charCount));
                    mainText.setMaxLines(lineLimit);
                    if(charCount<Utility.getTextLength(content)){
                        String remainText = Utility.subText(content,charCount+1,Utility.getTextLength(content));
                        if(!StringUtils.isEmpty(remainText)){
                            multiTextView.setText(remainText);
                            multiTextView.setVisibility(View.VISIBLE);
                        }else{
                            multiTextView.setVisibility(View.GONE);
                            return;
                        }
                    }else{
                        multiTextView.setVisibility(View.GONE);
                        return;
                    }
                }
            }else{
                mainText.setVisibility(View.VISIBLE);
                String content = message.getContent();
                content = StringUtils.toSafeString(content);
                mainText.setText(content);
                // A budget of zero or less, as when actionText takes 7 or more lines, skips
                // truncation and shows the full content.
                if (lineLimit > 0) {
                    if (delay) {
                        // Line count and layout exist only after measuring, so the read is delayed
                        // to give the TextView time to lay out the full content.
                        mainText.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                final int lineCount2 = mainText.getLineCount();
                                if (lineCount2 > lineLimit) {
                                    // This is the offset of the first character of the 0-based
                                    // line lineLimit, where the allowed lines end. Text before it
                                    // stays in mainText and the rest moves to multiTextView.
                                    int index = mainText.getLayout().getLineStart(lineLimit);
                                    String str = mainText.getText().toString();
                                    String sub = str.substring(0,index);
                                    mainText.setText(sub);
                                    // 记录单行字数，供下次直接截断
                                    float thisCount = (float)Utility.getTextLength(mainText.getText())/lineLimit;
                                    float styleCount = UserPreferences.getStyleCharSingleLineFloatCount(context, userId);
                                    // The cache only grows. It is written when unset (0) or when
                                    // this message fit more characters per line than any earlier
                                    // one, so later direct cuts use the widest line seen so far.
                                    if(styleCount == 0 || styleCount < thisCount) {
                                        UserPreferences.setStyleCharSingleLineFloatCount(context, userId, thisCount);
                                    }
                                    if(index<str.length()){
                                        String remainText = str.substring(index,str.length()-1);
                                        if(!StringUtils.isEmpty(remainText)){
                                            multiTextView.setText(remainText);
                                            multiTextView.setVisibility(View.VISIBLE);
                                        }else{
                                            multiTextView.setVisibility(View.GONE);
                                            return;
                                        }
                                    }else{
                                        multiTextView.setVisibility(View.GONE);
                                        return;
                                    }
                                } else {
                                    if(multiTextView !=null){
                                        multiTextView.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }, 200l);
                    } else {
                        // Without the delay, the check waits for the next layout pass instead.
                        mainText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                final int lineCount2 = mainText.getLineCount();
                                if (lineCount2 > lineLimit) {
                                    int index = mainText.getLayout().getLineStart(lineLimit);
                                    String str = mainText.getText().toString();
                                    String sub = str.substring(0,index);
                                    mainText.setText(sub);
                                    // 记录单行字数，供下次直接截断
                                    float thisCount = (float)Utility.getTextLength(mainText.getText())/lineLimit;
                                    float styleCount = UserPreferences.getStyleCharSingleLineFloatCount(context, userId);
                                    if(styleCount == 0 || styleCount < thisCount) {
                                        UserPreferences.setStyleCharSingleLineFloatCount(context, userId, thisCount);
                                    }
                                    if(index<str.length()){
                                        String remainText = str.substring(index,str.length()-1);
                                        if(!StringUtils.isEmpty(remainText)){
                                            multiTextView.setText(remainText);
                                            multiTextView.setVisibility(View.VISIBLE);
                                        }else{
                                            multiTextView.setVisibility(View.GONE);
                                        }
                                    }else{
                                        multiTextView.setVisibility(View.GONE);
                                    }

                                }else {
                                    if(multiTextView !=null){
                                        multiTextView.setVisibility(View.GONE);
                                    }
                                }
                                // This runs on every path so the truncated text's own relayout
                                // does not trigger another cut.
                                mainText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                        });
                    }
                }
            }

        } else if("115002".equals(sendMsgType)){
            String json = message.getMsgJson();
            if (StringUtils.isEmpty(json)) {
                mainText.setVisibility(View.GONE);

            } else {
                BookPage.BookInfo bookInfo = BookPage.BookInfo.parseBookInfo(json);
                // A failed parse hides the body the same way an empty JSON string does.
                if(bookInfo == null){
                    mainText.setVisibility(View.GONE);
                }else{
                    mainText.setVisibility(View.VISIBLE);
                    mainText.setText(context.getString(R.string.v_book_alms_fmt, bookInfo.getName(), bookInfo.getAuthor(), bookInfo.getBookConcern()));
                }
            }
        }else {
            mainText.setVisibility(View.GONE);
            if(multiTextView != null){
                multiTextView.setVisibility(View.GONE);
            }
        }
    }

    public void bindTextAfterLayout(final Context context, final String userId, final GroupMessage message, final boolean delay) {
        // There is nothing to bind into without the main text view.
        if (mainText == null) {
            return;
        }
        if (actionText != null) {
            // actionText's line count is valid only after it has been laid out, so the body's
            // budget is computed in a posted runnable.
            actionText.post(new Runnable() {
                @Override
                public void run() {
                    // 正文与 actionText 共用 7 行
                    int lineCount1 = actionText.getLineCount();
                    // For example, a 2-line actionText leaves 5 lines for the body.
                    int lineLimit = 7 - lineCount1;
                    bindTextLines(context, userId, message, lineLimit, delay);
                }
            });
        } else {
            // Without actionText the body gets all 7 lines.
            bindTextLines(context, userId, message, 7, delay);
        }
    }

    public void setListener(ColorClickableSpan.OnSpanClickListener l) {
        clickListener = l;
    }

    public void setLineLimit(int i){
        displayMode = i;
    }

    /**
     * Forwards clicks to the CategoryClickListener stored as a tag on the clicked view. Nothing
     * happens if the tag or the message is missing.
     */
    public static class CategoryNameSpan extends ClickableSpan {

        public interface CategoryClickListener {
            void onCategoryClick(GroupMessage item);
        }

        private GroupMessage item;

        public CategoryNameSpan(GroupMessage item) {
            this.item = item;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // 保持原有文字样式
        }

        @Override
        public void onClick(View widget) {
            CategoryClickListener tag = (CategoryClickListener) widget.getTag(R.id.tag_on_category_name_listener);
            if (tag != null) {
                if (item != null) {
                    tag.onCategoryClick(item);
                }
            }
        }
    }

    /**
     * Forwards clicks with the group id and name to the OnGroupNameClickListener stored as a tag
     * on the clicked view. Nothing happens if the tag is missing.
     */
    public static class GroupNameSpan extends ClickableSpan {

        private String groupId;
        private String groupName;

        public interface OnGroupNameClickListener {
            void onGroupClick(String groupId, String groupName);
        }

        public GroupNameSpan(String groupId, String groupName) {
            this.groupId = groupId;
            this.groupName = groupName;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // 保持原有文字样式
        }

        @Override
        public void onClick(View widget) {
            OnGroupNameClickListener tag = (OnGroupNameClickListener) widget.getTag(R.id.tag_on_group_name_listener);
            if (tag != null) {
                tag.onGroupClick(groupId, groupName);
            }
        }
    }

    /**
     * 消息文本格式化
     */
    public interface TextFormatter {

        CharSequence format2(GroupMessage m, CharSequence text);
    }

    public interface ArrayFormatter {

        String[] formatArray(GroupMessage m, String text);
    }

}
