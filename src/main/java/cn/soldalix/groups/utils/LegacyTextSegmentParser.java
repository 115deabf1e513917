/*
 * Holds one shared parser whose parse copies each segment from TextSegmentParser's shared
 * instance, field by field and in order, into a new LegacyTextSegment, so callers get objects of
 * their own.
 */
package cn.soldalix.groups.utils;

import java.util.ArrayList;

/**
 * The segment parser of old Android versions; it gives the same segments as TextSegmentParser.
 */
public class LegacyTextSegmentParser {

    public static class LegacyTextSegment {
        public int type;
        public String text;
        public String displayText;
    }

    private static final LegacyTextSegmentParser INSTANCE = new LegacyTextSegmentParser();

    public static LegacyTextSegmentParser getInstance() {
        return INSTANCE;
    }

    /**
     * Returns a new list on every call; an empty result from TextSegmentParser gives an empty
     * list.
     */
    public ArrayList<LegacyTextSegment> parse(String text) {
        ArrayList<LegacyTextSegment> out = new ArrayList<LegacyTextSegment>();
        for (TextSegmentParser.TextSegment s : TextSegmentParser.getInstance().parse(text)) {
            LegacyTextSegment l = new LegacyTextSegment();
            l.type = s.type;
            l.text = s.text;
            l.displayText = s.displayText;
            out.add(l);
        }
        return out;
    }
}
