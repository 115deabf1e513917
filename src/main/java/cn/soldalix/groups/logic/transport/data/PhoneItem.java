package cn.soldalix.groups.logic.transport.data;

import java.util.HashMap;
import java.util.Map;

/**
 * One phone of a syllable in a speech evaluation result (SpeechResult, SmsContent.phones).
 * content is the engine's phone symbol, e.g. "ih"; encode() gives its phonetic symbol.
 */
public class PhoneItem {
    public String content;
    public int dp_message;
    public int time_len;
    public int beg_pos;
    public int end_pos;

    private static final Map<String, String> SYMBOLS = new HashMap<>();

    static {
        String[] pairs = {
                "aa", "ɑː", "ae", "æ", "ah", "ʌ", "ao", "ɔː", "aw", "aʊ", "ax", "ə", "ay", "aɪ",
                "eh", "e", "er", "ɜː", "ey", "eɪ", "ih", "ɪ", "iy", "iː", "ow", "əʊ", "oy", "ɔɪ",
                "uh", "ʊ", "uw", "uː", "b", "b", "ch", "tʃ", "d", "d", "dh", "ð", "f", "f", "g", "g",
                "hh", "h", "jh", "dʒ", "k", "k", "l", "l", "m", "m", "n", "n", "ng", "ŋ", "p", "p",
                "r", "r", "s", "s", "sh", "ʃ", "t", "t", "th", "θ", "v", "v", "w", "w", "y", "j",
                "z", "z", "zh", "ʒ", "sil", "", "fil", ""
        };
        for (int i = 0; i < pairs.length; i += 2) {
            SYMBOLS.put(pairs[i], pairs[i + 1]);
        }
    }

    /**
     * The phonetic symbol of an engine phone symbol ("th" gives "θ"); silence and fill give "",
     * an unknown symbol is returned as it is.
     */
    public static String encode(String phone) {
        if (phone == null) {
            return "";
        }
        String symbol = SYMBOLS.get(phone.trim().toLowerCase());
        return symbol != null ? symbol : phone;
    }
}
