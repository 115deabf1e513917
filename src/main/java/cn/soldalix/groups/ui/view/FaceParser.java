package cn.soldalix.groups.ui.view;

import android.content.Context;

/**
 * Face codes in text shown as images, by the sizes of a page; the work is EmojiParser's.
 */
public class FaceParser {

    private static FaceParser instance;
    private final Context context;

    private FaceParser(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized FaceParser getInstance(Context context) {
        if (instance == null) {
            instance = new FaceParser(context);
        }
        return instance;
    }

    public CharSequence parse(CharSequence text, int size) {
        return EmojiParser.getInstance(context).parse(text, 0, size);
    }

    /**
     * Face sizes of a page, in pixels.
     */
    public static class FaceSize {
        public static int forInput(Context context) {
            return EmojiParser.TextSizes.forInput(context);
        }

        public static int forList(Context context) {
            return EmojiParser.TextSizes.forList(context);
        }
    }
}
