package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import cn.soldalix.groups.R;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns face codes such as "[smile]" in a text into face images. The codes are the strings of
 * R.array.face_texts_zh, in the same order as FACE_RES_IDS; text that matches no face stays text.
 */
public class EmojiParser {

    public static final int[] FACE_RES_IDS = {
            R.drawable.face_01, R.drawable.face_02, R.drawable.face_03, R.drawable.face_04,
            R.drawable.face_05, R.drawable.face_06, R.drawable.face_07, R.drawable.face_08,
            R.drawable.face_09, R.drawable.face_10, R.drawable.face_11, R.drawable.face_12,
    };

    private static EmojiParser instance;

    private final Context context;
    private final HashMap<String, Integer> faceMap = new HashMap<>();
    private final Pattern pattern;

    private EmojiParser(Context context) {
        this.context = context.getApplicationContext();
        String[] texts = this.context.getResources().getStringArray(R.array.face_texts_zh);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < texts.length && i < FACE_RES_IDS.length; i++) {
            faceMap.put(texts[i], FACE_RES_IDS[i]);
            if (sb.length() > 0) {
                sb.append('|');
            }
            sb.append(Pattern.quote(texts[i]));
        }
        pattern = Pattern.compile(sb.length() == 0 ? "(?!)" : sb.toString());
    }

    public static synchronized EmojiParser getInstance(Context context) {
        if (instance == null) {
            instance = new EmojiParser(context);
        }
        return instance;
    }

    /**
     * Parses the faces of text with the given image size.
     */
    public static CharSequence parse(Context context, CharSequence text, int size) {
        return getInstance(context).parse(text, 0, size);
    }

    public Pattern getPattern() {
        return pattern;
    }

    /**
     * Returns a copy of text in which each face code from start on shows as an image of size
     * pixels. A null text gives an empty text.
     */
    public CharSequence parse(CharSequence text, int start, int size) {
        if (text == null) {
            return "";
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        applyEmoji(builder, start, size);
        return builder;
    }

    public CharSequence parseFaces(CharSequence text, int start, int size) {
        return parse(text, start, size);
    }

    /**
     * Sets face images over the face codes of the spannable from start on, in place.
     */
    public void applyEmoji(Spannable text, int start, int size) {
        if (text == null || start < 0 || start > text.length()) {
            return;
        }
        Matcher m = pattern.matcher(text);
        while (m.find(start)) {
            Integer res = faceMap.get(m.group());
            if (res != null) {
                Drawable d = context.getResources().getDrawable(res);
                d.setBounds(0, 0, size, size);
                text.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), m.start(), m.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            start = m.end();
        }
    }

    public int countFaces(CharSequence text) {
        if (text == null) {
            return 0;
        }
        int count = 0;
        Matcher m = pattern.matcher(text);
        while (m.find()) {
            count++;
        }
        return count;
    }

    /**
     * Sizes of avatars, faces and images, in pixels, from the dimens.
     */
    public static class AvatarSizeHelper {

        public static int getAvatarSize(Context context) {
            return context.getResources().getDimensionPixelSize(R.dimen.avatar_size);
        }

        public static int getFaceSize(Context context) {
            return context.getResources().getDimensionPixelSize(R.dimen.face_size);
        }

        public static int getSize(Context context) {
            return getFaceSize(context);
        }

        public static int getIconSize(Context context) {
            return context.getResources().getDimensionPixelSize(R.dimen.icon_size);
        }

        /**
         * The width an image in a message gets: the screen width less the side margins.
         */
        public static int getImageWidth(Context context) {
            return context.getResources().getDisplayMetrics().widthPixels
                    - 2 * context.getResources().getDimensionPixelSize(R.dimen.content_margin);
        }
    }

    /**
     * Face sizes that fit the text of an input box and of a list row.
     */
    public static class TextSizes {

        public static int forInput(Context context) {
            return context.getResources().getDimensionPixelSize(R.dimen.face_size_input);
        }

        public static int forList(Context context) {
            return context.getResources().getDimensionPixelSize(R.dimen.face_size);
        }
    }
}
