package cn.soldalix.groups.ui.view;

import android.text.Html;

/**
 * Turns a text that may hold HTML into plain text for a list.
 */
public class TextConverter {

    public static String convert(String text) {
        if (text == null) {
            return "";
        }
        if (text.indexOf('<') < 0 && text.indexOf('&') < 0) {
            return text;
        }
        return Html.fromHtml(text).toString().trim();
    }
}
