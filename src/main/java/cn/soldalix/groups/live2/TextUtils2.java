/*
 * Tests a string for emptiness by comparing it with "" through StringUtils.isEqual.
 */
package cn.soldalix.groups.live2;

public final class TextUtils2 {

    /**
     * 判断字符串是否为空字符串。
     *
     * @return true 为空。
     */
    public static boolean isBlank(String text) {
        return cn.soldalix.groups.utils.StringUtils.isEqual(text, "");
    }
}
