package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.TextWatcher;
import android.view.View;

import cn.soldalix.groups.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Mentions in a reply: a mention is written "@name " in the text and kept as [at:id:name] when
 * sent, so the receiver can tell who was meant.
 */
public class AtUserHelper {

    private static final Pattern TAG = Pattern.compile("\\[at:([^:\\]]*):([^\\]]*)\\]");

    /**
     * The mention of a user, as the text shows it or (tagged) as it is sent.
     */
    public static String buildAtText(String userId, String name, boolean tagged) {
        if (tagged) {
            return "[at:" + userId + ":" + name + "]";
        }
        return "@" + name + " ";
    }

    /**
     * Replaces the shown mentions "@name " of the listed users "id:name" with their tags, and
     * returns the text to send.
     */
    public static String parseAtUsers(Editable text, ArrayList<String> users) {
        String s = text == null ? "" : text.toString();
        if (users == null) {
            return s;
        }
        for (String user : users) {
            int i = user.indexOf(':');
            if (i < 0) {
                continue;
            }
            String id = user.substring(0, i);
            String name = user.substring(i + 1);
            s = s.replace(buildAtText(id, name, false), buildAtText(id, name, true));
        }
        return s;
    }

    /**
     * A sent text as it shows: each tag becomes "@name".
     */
    public static String stripAtTags(String text) {
        if (text == null) {
            return "";
        }
        Matcher m = TAG.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sb, Matcher.quoteReplacement("@" + m.group(2)));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * Shows the mentions typed in an edit box in the mention colour.
     */
    public static class AtTextWatcher implements TextWatcher {

        private static final Pattern SHOWN = Pattern.compile("@[^\\s@]+ ");
        private final int color;

        public AtTextWatcher(Context context) {
            color = context.getResources().getColor(R.color.reply_name_color);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        /**
         * Colours the mentions "@name " of the text.
         */
        @Override
        public void afterTextChanged(Editable s) {
            for (ForegroundColorSpan span : s.getSpans(0, s.length(), ForegroundColorSpan.class)) {
                s.removeSpan(span);
            }
            Matcher m = SHOWN.matcher(s);
            while (m.find()) {
                s.setSpan(new ForegroundColorSpan(color), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    public interface TagSpan {
        interface OnTagClickListener {
            void onTagClick(String tag, View view);
        }
    }
}
