/*
 * Turns raw text into a display string by joining the segments a segment parser returns, using
 * TextSegmentParser from Honeycomb on and LegacyTextSegmentParser before that. The two branches
 * build the result the same way.
 */
package cn.soldalix.groups.utils;

import android.content.Context;
import android.os.Build;

import java.util.ArrayList;

/**
 * 文本解析器，把输入文本解析后的各个片段拼接成可以直接在界面上显示的文本。
 */
public class TextParser {
    /**
     * 解析文本生成显示文本
     *
     * @param context Context for the statement.
     * @param text    原始文本
     * @return 解析后得到的文本，没有解析结果时为null
     */
    public static String parseText(Context context, String text) {
        return parseSegments(text);
    }

    private static String parseSegments(String text) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ArrayList<TextSegmentParser.TextSegment> s = TextSegmentParser.getInstance().parse(text);
            if (null != s && !s.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                for (TextSegmentParser.TextSegment segment : s) {
                    // Type 2 segments contribute their displayText and all others their raw text,
                    // so a type 0 segment "hi " followed by a type 2 segment with displayText
                    // "[x]" gives "hi [x]".
                    if (2 == segment.type) {
                        sb.append(segment.displayText);
                    } else {
                        sb.append(segment.text);
                    }
                }
                return sb.toString();
            }
        } else {
            ArrayList<LegacyTextSegmentParser.LegacyTextSegment> legacy = LegacyTextSegmentParser.getInstance().parse(text);
            if (null != legacy && !legacy.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                for (LegacyTextSegmentParser.LegacyTextSegment segment : legacy) {
                    if (2 == segment.type) {
                        sb.append(segment.displayText);
                    } else {
                        sb.append(segment.text);
                    }
                }
                return sb.toString();
            }
        }
        // Reached when the parser returns null or no segments, so callers get null rather than an
        // empty string.
        return null;
    }
}
