package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.Patterns;

import java.util.regex.Matcher;

/**
 * Makes the web addresses in a text tappable links.
 */
public class LinkifyHelper {

    public static CharSequence linkify(Context context, CharSequence text) {
        return linkify(context, text, 0);
    }

    /**
     * Links the addresses from start on; the text keeps its other spans.
     */
    public static CharSequence linkify(Context context, CharSequence text, int start) {
        if (text == null || text.length() == 0) {
            return text;
        }
        SpannableString s = new SpannableString(text);
        Matcher m = Patterns.WEB_URL.matcher(s);
        int from = Math.max(0, Math.min(start, s.length()));
        while (m.find(from)) {
            String url = m.group();
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = "http://" + url;
            }
            s.setSpan(new URLSpan(url), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            from = m.end();
        }
        return s;
    }
}
