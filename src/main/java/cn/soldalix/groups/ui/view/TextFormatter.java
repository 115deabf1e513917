package cn.soldalix.groups.ui.view;

import android.app.Activity;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import cn.soldalix.groups.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Topic tags in message text: a tag is written "#topic#". This formats tags, finds them in a
 * text and colours them while the user types.
 */
public class TextFormatter {

    private static final Pattern TAG = Pattern.compile("#([^#\\n]+)#");

    /**
     * The topic as a tag, "#topic#", followed by a space when asked.
     */
    public static String format(String topic, boolean trailingSpace) {
        String t = topic == null ? "" : topic.trim();
        if (t.startsWith("#") && t.endsWith("#") && t.length() > 1) {
            t = t.substring(1, t.length() - 1);
        }
        return "#" + t + "#" + (trailingSpace ? " " : "");
    }

    public static String formatTag(String topic, boolean trailingSpace) {
        return format(topic, trailingSpace);
    }

    /**
     * The topics of the tags in the text, each once, in order; empty for a text without tags.
     */
    public static List<String> extractTags(String text) {
        List<String> tags = new ArrayList<>();
        if (text == null) {
            return tags;
        }
        Matcher m = TAG.matcher(text);
        while (m.find()) {
            String t = m.group(1).trim();
            if (!t.isEmpty() && !tags.contains(t)) {
                tags.add(t);
            }
        }
        return tags;
    }

    /**
     * Colours the tags of an edit box as the user types.
     */
    public static class InputWatcher implements TextWatcher {

        private final int color;

        public InputWatcher(Activity activity) {
            color = activity.getResources().getColor(R.color.topic_text_color);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            for (ForegroundColorSpan span : s.getSpans(0, s.length(), ForegroundColorSpan.class)) {
                s.removeSpan(span);
            }
            Matcher m = TAG.matcher(s);
            while (m.find()) {
                s.setSpan(new ForegroundColorSpan(color), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * Told when a topic tag in a message is tapped.
     */
    public interface ClickListener extends ApprovalInfo.ApprovalInfoGroup {
    }

    public static class ApprovalInfo {
        public interface ApprovalInfoGroup {
            default void onTopicClick(String topic) {
            }

            /** Told when a tapped topic or keyword asks for a search of the group's messages. */
            default void onSearchClick(String key, View v) {
            }
        }
    }

    public static class TagBinder {
        public interface TagListener extends ApprovalInfo.ApprovalInfoGroup {
            default void onTagClick(String tag) {
            }
        }
    }
}
