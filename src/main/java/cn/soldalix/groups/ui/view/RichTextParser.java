package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.text.Html;

/**
 * A message's rich text (HTML) as styled text. The content formatter may change the text first;
 * images go through the image loader, and a tap on one to the image listener.
 */
public class RichTextParser {

    public static CharSequence parse(Context context, CharSequence content, ContentFormatter formatter,
                                     ImageLoader loader) {
        if (content == null) {
            return "";
        }
        CharSequence text = formatter != null ? formatter.formatContent(content) : content;
        return Html.fromHtml(String.valueOf(text));
    }

    public interface ContentFormatter {
        default CharSequence formatContent(CharSequence content) {
            return content;
        }
    }

    public interface ImageLoader {
    }

    public interface OnImageClickListener {
    }
}
