/*
 * Maps reading-error type codes and short recognition codes to display labels, using two static
 * tables that are filled once when the class loads.
 */
package cn.soldalix.groups.utils;

import java.util.HashMap;

public class DictMapper {

    private static HashMap<Integer,String> errorTypeLabels = new HashMap<>();
    private static HashMap<String,String> codeLabels = new HashMap<>();

    static {
        errorTypeLabels.put(0x00, "正常");
        errorTypeLabels.put(0x10, "漏读");
        errorTypeLabels.put(0x20, "增读");
        errorTypeLabels.put(0x40, "回读");
        errorTypeLabels.put(0x80, "替换");

        codeLabels.put("sil", "静音");
        codeLabels.put("silv", "静音");
        codeLabels.put("fil", "噪音");
    }


    /**
     * Only the five listed codes are mapped. A combined value such as 0x30 returns null.
     */
    public static String getErrorTypeLabel(int t) {
        return errorTypeLabels.get(t);
    }


    /**
     * Unknown codes are returned unchanged. "sil" and "silv" share one label.
     */
    public static String getCodeLabel(String code) {
        String label = codeLabels.get(code);
        if (label != null)
            return label;
        else
            return code;
    }
}
