package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Patterns;
import android.view.View;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.soldalix.groups.utils.PhoneNumberActionHelper;

/**
 * Makes the web addresses in a text tappable links, and its mobile numbers tappable too: a tap
 * offers to call, text or copy the number (PhoneNumberActionHelper).
 */
public class LinkifyHelper {

    /** An 11-digit mobile number, not part of a longer run of digits. */
    private static final Pattern MOBILE = Pattern.compile("(?<!\\d)1[3-9]\\d{9}(?!\\d)");

    public static CharSequence linkify(Context context, CharSequence text) {
        return linkify(context, text, 0);
    }

    /**
     * Links the addresses and numbers from start on; the text keeps its other spans.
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
        Matcher n = MOBILE.matcher(s);
        from = Math.max(0, Math.min(start, s.length()));
        while (n.find(from)) {
            from = n.end();
            if (s.getSpans(n.start(), n.end(), URLSpan.class).length > 0) {
                continue;
            }
            final String number = n.group();
            s.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    new PhoneNumberActionHelper().showNumberMenu(number, widget.getContext());
                }
            }, n.start(), n.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return s;
    }
}
