package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.text.Html;
import android.view.View;

import cn.soldalix.groups.logic.model.MessageItem;

import java.util.ArrayList;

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

        default CharSequence formatContent(MessageItem item, CharSequence content) {
            return formatContent(content);
        }
    }

    public interface ImageLoader {
        void onLoadImage(String tag, String url);
    }

    public interface OnImageClickListener {
        boolean onImageLinkClick(View view, String url, ArrayList<String> urls);
    }
}
