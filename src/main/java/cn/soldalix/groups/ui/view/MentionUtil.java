/*
 * Converts user mentions between three forms. The first is markup text "{\@\name\id\}". The second
 * is a SpannableStringBuilder in which each mention shows as "@name", covered by a clickable
 * MentionSpan that holds the id. The third is plain text with only "@name". addMentionSpans* turn
 * markup into spans, toMarkupText turns spans back into markup, and toPlainText drops ids.
 * MentionTextWatcher keeps an editable field consistent: it removes a span when its text is
 * edited, deletes a whole mention on a backspace at its end, and turns pasted markup into spans.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.view.View;

import app.evaluate.student.PublishEvaluateFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MentionUtil {
    /**
     * MENTION_PATTERN matches the shortest "{\@\...\}"; MENTION_NAME_PATTERN additionally requires
     * a backslash separating a name and an id inside.
     */
    public static final Pattern MENTION_PATTERN = Pattern.compile("\\{\\\\@\\\\.+?\\\\\\}");
    public static final Pattern MENTION_NAME_PATTERN = Pattern.compile("\\{\\\\@\\\\.+?\\\\.+?\\\\\\}");
    /**
     * A link to a file in a message: {\marker\subject\path\}, with a marker other than the
     * mention's @.
     */
    public static final Pattern PATH_PATTERN = Pattern.compile("\\{\\\\[^@\\\\]+\\\\.+?\\\\.+?\\\\\\}");

    /**
     * For ("Bob", "42", true) this yields "{\@\Bob\42\} ", with the trailing space.
     */
    public static String buildMentionText(String userName, String userId, boolean withSpace) {
        return String.format("{\\@\\%1$s\\%2$s\\}%3$s", userName, userId, withSpace ? " " : "");
    }

    public static String buildMention(String userName, String userId, boolean withSpace) {
        return buildMentionText(userName, userId, withSpace);
    }

    /**
     * Returns null when the text has no MentionSpan. Otherwise each span's covered text is
     * replaced by its markup with no trailing space, and unseen ids are appended to userIds when
     * it is non-null.
     */
    public static String toMarkupText(Spannable text, ArrayList<String> userIds) {
        MentionSpan[] mentions = text.getSpans(0, text.length(), MentionSpan.class);
        if (mentions == null || mentions.length < 1) {
            return null;
        }
        // Sorted by start position so the plain text between spans is copied in order.
        Arrays.sort(mentions, new SpanOrderComparator(text));

        StringBuilder sb = new StringBuilder();
        int pos = 0;
        for (MentionSpan span : mentions) {
            int start = text.getSpanStart(span);
            if (start > pos) {
                sb.append(text.subSequence(pos, start));
            }
            String userId = span.getUserId();
            sb.append(buildMentionText(span.getUserName(), userId, false));
            pos = text.getSpanEnd(span);
            if (userIds != null && !userIds.contains(userId)) {
                userIds.add(userId);
            }
        }
        // Copies the text after the last span.
        if (pos > 0 && pos < text.length()) {
            sb.append(text.subSequence(pos, text.length()));
        }
        return sb.toString();
    }

    public static CharSequence addMentionSpans(Context context, CharSequence text) {
        return addMentionSpansWithColor(context, text, null, 0);
    }

    public static CharSequence addMentionSpansWithColor(Context context, CharSequence text, String source,
                                                        int startIndex) {
        CharSequence ss = null;
        Matcher matcher = MENTION_PATTERN.matcher(text);
        boolean found = matcher.find();
        if (found) {
            if (text instanceof SpannableStringBuilder) {
                ss = (SpannableStringBuilder) text;
            } else {
                ss = new SpannableStringBuilder(text);
            }
            int offset = 0;
            while (found) {
                int startPos = matcher.start();
                if (startPos < startIndex) {
                    found = matcher.find();
                    continue;
                }
                String pattern = matcher.group();
                // Trace for "{\@\Bob\42\}": pos1=3 and pos3=10. The loop moves pos2 to the last
                // backslash before pos3, which is 7, so a name may itself contain backslashes but
                // an id may not. This gives name "Bob" and id "42".
                int pos1 = pattern.indexOf('\\', pattern.indexOf('\\') + 1);
                int pos3 = pattern.lastIndexOf('\\');
                // pos2 为用户名与用户 ID 之间的反斜杠
                int pos2 = pos1;
                int next;
                while ((next = pattern.indexOf('\\', pos2 + 1)) != pos3) {
                    pos2 = next;
                }
                // Skips markup with no id (pos2 stayed at pos1) or an empty name. The ++pos1 here
                // also moves pos1 past the backslash to the first character of the name.
                if (pos2 == pos1 || pos2 == ++pos1 || pos2 == pos3) {
                    found = matcher.find();
                    continue;
                }

                // Match positions refer to the text before replacement. offset adds up the
                // characters removed so far: for the example, 12 - 3 - 1 = 8.
                int startPos2 = startPos - offset;
                String username = pattern.substring(pos1, pos2);
                String userId = pattern.substring(pos2 + 1, pos3);
                ((SpannableStringBuilder) ss).replace(startPos2, startPos2 + pattern.length(),
                        "@" + username);
                int color = context.getResources().getColor(R.color.link_text);
                UserInfo userInfo = UserInfo.getInstance();
                if (userInfo != null) {
                    if (!StringUtils.isEmpty(userInfo.getColor2())) {
                        color = userInfo.resolveColor(context);
                    }
                }

                // The span covers "@" plus the name, clamped to the text length.
                if (StringUtils.isEmpty(source)) {
                    ((SpannableStringBuilder) ss).setSpan(new MentionSpan(userId, username, color), startPos2, Math.min(ss.length(), startPos2 + username.length() + 1),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    ((SpannableStringBuilder) ss).setSpan(new MentionSpan(userId, username, source, color), startPos2, Math.min(ss.length(), startPos2 + username.length() + 1),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                found = matcher.find();
                offset += pattern.length() - username.length() - 1;
            }
        }
        return ss == null ? text : ss;
    }

    /**
     * Same as addMentionSpansWithColor, except that the markup becomes a space followed by the
     * name and the default colour comes from resId.
     */
    public static CharSequence addMentionSpansWithColorRes(Context context, CharSequence text, String source,
                                                        int startIndex, int resId) {
        CharSequence ss = null;
        Matcher matcher = MENTION_PATTERN.matcher(text);
        boolean found = matcher.find();
        if (found) {
            if (text instanceof SpannableStringBuilder) {
                ss = (SpannableStringBuilder) text;
            } else {
                ss = new SpannableStringBuilder(text);
            }
            int offset = 0;
            while (found) {
                int startPos = matcher.start();
                if (startPos < startIndex) {
                    found = matcher.find();
                    continue;
                }
                String pattern = matcher.group();
                int pos1 = pattern.indexOf('\\', pattern.indexOf('\\') + 1);
                int pos3 = pattern.lastIndexOf('\\');
                // pos2 为用户名与用户 ID 之间的反斜杠
                int pos2 = pos1;
                int next;
                while ((next = pattern.indexOf('\\', pos2 + 1)) != pos3) {
                    pos2 = next;
                }
                if (pos2 == pos1 || pos2 == ++pos1 || pos2 == pos3) {
                    found = matcher.find();
                    continue;
                }

                int startPos2 = startPos - offset;
                String username = pattern.substring(pos1, pos2);
                String userId = pattern.substring(pos2 + 1, pos3);
                ((SpannableStringBuilder) ss).replace(startPos2, startPos2 + pattern.length(),
                        " " + username);
                int color = context.getResources().getColor(resId);
                UserInfo userInfo = UserInfo.getInstance();
                if (userInfo != null) {
                    if (!StringUtils.isEmpty(userInfo.getColor2())) {
                        color = userInfo.resolveColor(context);
                    }
                }

                if (StringUtils.isEmpty(source)) {
                    ((SpannableStringBuilder) ss).setSpan(new MentionSpan(userId, username, color), startPos2, Math.min(ss.length(), startPos2 + username.length() + 1),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    ((SpannableStringBuilder) ss).setSpan(new MentionSpan(userId, username, source, color), startPos2, Math.min(ss.length(), startPos2 + username.length() + 1),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                found = matcher.find();
                offset += pattern.length() - username.length() - 1;
            }
        }
        return ss == null ? text : ss;
    }

    public static String toPlainText(String text) {
        if (StringUtils.isEmpty(text)) {
            return "";
        }

        Matcher matcher = MENTION_PATTERN.matcher(text);
        boolean found = matcher.find();
        if (found) {
            int pos = 0;
            StringBuilder sb = new StringBuilder();
            while (found) {
                int startPos2 = matcher.start();
                if (startPos2 > pos) {
                    sb.append(text.substring(pos, startPos2));
                }
                pos = matcher.end();

                String pattern = matcher.group();
                int pos1 = pattern.indexOf('\\', pattern.indexOf('\\') + 1);
                int pos3 = pattern.lastIndexOf('\\');
                // pos2 为用户名与用户 ID 之间的反斜杠
                int pos2 = pos1;
                int next;
                while ((next = pattern.indexOf('\\', pos2 + 1)) != pos3) {
                    pos2 = next;
                }
                if (pos2 == pos1 || pos2 == ++pos1 || pos2 == pos3) {
                    sb.append(pattern);
                    found = matcher.find();
                    continue;
                }

                String username = pattern.substring(pos1, pos2);
                sb.append('@');
                sb.append(username);

                found = matcher.find();
            }
            if (pos < text.length()) {
                sb.append(text.substring(pos));
            }

            text = sb.toString();
        }

        return text;
    }

    /**
     * Clickable span for one mention; source is set only by the four-argument constructor.
     */
    public static class MentionSpan extends ClickableSpan {
        private String userId;
        private String userName;
        private String source;
        private int color;

        public String getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }

        public MentionSpan(String userId, String userName, int color) {
            super();
            this.userId = userId;
            this.userName = userName;
            this.color = color;
        }

        public MentionSpan(String userId, String userName, String source, int color) {
            this.userId = userId;
            this.userName = userName;
            this.color = color;
            this.source = source;
        }

        /**
         * The listener comes from the widget's tag. A tagged ReplyListView takes priority, and its
         * touch is cancelled first. The source callback returns early, but after plain
         * onMentionClick, or with no listener or no id, the RecipientClickHandler tag is also
         * tried.
         */
        @Override
        public void onClick(View widget) {
            MentionSpan.OnMentionClickListener listener = (MentionSpan.OnMentionClickListener) widget.getTag(R.id.tag_on_at_click_listener);
            if (listener != null && userId != null) {
                ReplyListView replyListView = (ReplyListView) widget.getTag(R.id.tag_on_reply_list_view);
                if (replyListView != null) {
                    UiUtils.dispatchCancelTouch(replyListView);
                    listener.onMentionClickInList(userId, userName, replyListView);
                    return;
                } else {
                    if (!StringUtils.isEmpty(source)) {
                        listener.onMentionClickWithSource(userId, userName, source);
                        return;
                    } else {
                        listener.onMentionClick(userId, userName);
                    }
                }
            }
            PublishEvaluateFragment.RecipientClickHandler handler = (PublishEvaluateFragment.RecipientClickHandler) widget.getTag(R.id.custom_id);
            if (handler != null) {
                handler.onTagClick(widget, userId);
            }
        }

        /**
         * super is not called, so only the colour is applied, with no underline.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(color);
        }

        public interface OnMentionClickListener {
            void onMentionClick(String userId, String userName);
            void onMentionClickInList(String userId, String userName, ReplyListView replyListView);
            void onMentionClickWithSource(String userId, String userName, String source);
        }
    }

    /**
     * Fields carry state from beforeTextChanged through onTextChanged to afterTextChanged within
     * one edit. enabled turns off the first two callbacks while the watcher makes its own edits.
     */
    public static class MentionTextWatcher implements TextWatcher {

        private final Context context;

        private CharSequence lastText;

        private boolean needsReplace;

        private boolean enabled = true;

        private boolean pendingDelete;

        private int start;
        private int end;


        public MentionTextWatcher(Context context) {
            this.context = context;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (!enabled) {
                return;
            }
            this.start = -1;
            pendingDelete = false;
            // Acts on deletions and on insertions before the end of the text. Inserting at the
            // very end never breaks a span.
            if ((count > 0 || (after > 0 && start < s.length()))
                    && (s instanceof SpannableStringBuilder)) {
                SpannableStringBuilder ss = (SpannableStringBuilder) s;
                int end = start + count;
                MentionSpan[] mentions = ss.getSpans(start, end, MentionSpan.class);
                if (!(mentions == null || mentions.length < 1)) {
                    if (count > 0) { // 删除字符
                        int deleteMentionStart = ss.getSpanStart(mentions[0]);
                        int deleteMentionEnd = ss.getSpanEnd(mentions[mentions.length - 1]);
                        // Backspace at the end of one mention: with "@Bob" at 0..4, deleting 3..4
                        // sets start=0 and end=3, so afterTextChanged removes the remaining "@Bo".
                        // In every case the touched spans are removed, and what is left is plain
                        // text.
                        if (mentions.length < 2 && end == deleteMentionEnd && start > deleteMentionStart) {
                            pendingDelete = true;
                            this.start = deleteMentionStart;
                            this.end = start;
                        }
                        for (MentionSpan span : mentions) {
                            ss.removeSpan(span);
                        }

                    } else { // 插入字符
                        for (MentionSpan span : mentions) {
                            int pos = start;
                            int mentionStart = ss.getSpanStart(span);
                            int menionEnd = ss.getSpanEnd(span);
                            // Only an insertion strictly inside a mention drops its span. Typing
                            // next to it keeps the span.
                            if (pos <= mentionStart
                                    || pos >= menionEnd) {
                                continue;
                            }
                            ss.removeSpan(span);
                        }
                    }
                }
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int count, int after) {
            if (!enabled) {
                return;
            }
            // A start already set by a pending delete is kept for afterTextChanged.
            if  (this.start == -1) {
                this.start = start;
            }
            needsReplace = false;
            // Here after is the number of inserted characters. They are captured and flagged when
            // they contain complete name-and-id markup, for example pasted text.
            if (after > 0) {
                lastText = s.subSequence(start, start + after);
                Matcher matcher = MENTION_NAME_PATTERN.matcher(lastText);
                if (matcher.find()) {
                    needsReplace = true;
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (pendingDelete) {
                s.delete(start, end);
                pendingDelete = false;
            }
            if (needsReplace) {
                // needsReplace is cleared before editing, because delete and insert call
                // afterTextChanged again, and otherwise the replacement would repeat.
                enabled = false;
                needsReplace = false;
                s.delete(start, start + lastText.length());
                s.insert(start, addMentionSpans(context, lastText));
                enabled = true;
            }

        }
    }

    /**
     * Orders spans by ascending start offset in the given text.
     */
    private static class SpanOrderComparator implements Comparator<MentionSpan> {

        private Spannable text;

        public SpanOrderComparator(Spannable text) {
            this.text = text;
        }

        @Override
        public int compare(MentionSpan lhs, MentionSpan rhs) {
            int l = text.getSpanStart(lhs);
            int r = text.getSpanStart(rhs);
            return l < r ? -1 : ((l > r) ? 1 : 0);
        }
    }
}
