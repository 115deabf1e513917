package cn.soldalix.groups.ui.view;

import android.text.Editable;
import android.text.TextWatcher;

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
     * Watches an edit box for a typed '@'.
     */
    public static class AtTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    public interface TagSpan {
        interface OnTagClickListener {
        }
    }
}
