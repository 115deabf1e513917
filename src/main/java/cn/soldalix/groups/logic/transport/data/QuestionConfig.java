/*
 * Keeps one default question type in a static field shared by all callers. It is null until set.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class QuestionConfig {
    private static String defaultType;

    public static String getDefaultType() {
        return defaultType;
    }

    public static void setDefaultType(String type) {
        defaultType = type;
    }
}
