package cn.soldalix.groups.utils;

import android.icu.text.Transliterator;

import java.util.ArrayList;

/**
 * Splits a text into segments for sorting and search: runs of Latin letters and digits (type 1),
 * single Chinese characters with their pinyin in capitals as displayText (type 2), and anything
 * else (type 3). Pinyin comes from ICU's Han-Latin transliteration.
 */
public class TextSegmentParser {

    public static final int LATIN = 1;
    public static final int PINYIN = 2;
    public static final int UNKNOWN = 3;

    public static class TextSegment {
        public int type;
        /** The characters of the text. */
        public String text;
        /** The pinyin of a type 2 segment; the text otherwise. */
        public String displayText;

        TextSegment(int type, String text, String displayText) {
            this.type = type;
            this.text = text;
            this.displayText = displayText;
        }
    }

    private static TextSegmentParser instance;
    private Transliterator transliterator;

    public static synchronized TextSegmentParser getInstance() {
        if (instance == null) {
            instance = new TextSegmentParser();
        }
        return instance;
    }

    private synchronized String pinyin(char c) {
        try {
            if (transliterator == null) {
                transliterator = Transliterator.getInstance("Han-Latin/Names; Latin-Ascii; Any-Upper");
            }
            return transliterator.transliterate(String.valueOf(c));
        } catch (RuntimeException | LinkageError e) {
            return String.valueOf(c);
        }
    }

    private static boolean isHan(char c) {
        return Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN;
    }

    /** The segments of text, in order; empty for null or empty text. */
    public ArrayList<TextSegment> parse(String text) {
        ArrayList<TextSegment> out = new ArrayList<TextSegment>();
        if (text == null) {
            return out;
        }
        StringBuilder run = new StringBuilder();
        int runType = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (isHan(c)) {
                flush(out, run, runType);
                runType = 0;
                String p = pinyin(c);
                out.add(new TextSegment(PINYIN, String.valueOf(c), p));
                continue;
            }
            int type = c < 0x80 && Character.isLetterOrDigit(c) ? LATIN : UNKNOWN;
            if (type != runType) {
                flush(out, run, runType);
                runType = type;
            }
            run.append(c);
        }
        flush(out, run, runType);
        return out;
    }

    private static void flush(ArrayList<TextSegment> out, StringBuilder run, int type) {
        if (run.length() > 0) {
            out.add(new TextSegment(type, run.toString(), run.toString()));
            run.setLength(0);
        }
    }
}
