package app.module.ui.target.deadline;

import android.content.Context;

import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Date;

/**
 * Tells whether a task's deadline has passed. The task's options carry the deadline as "endTime"
 * (written by DateUtils.toDateString, as PublishHomeworkFragment does) and "overdueSubmit" = "1"
 * when late submissions are still taken.
 */
public class DeadlineChecker {

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * False when the options are missing or unreadable, carry no deadline, or allow late
     * submissions.
     */
    public static boolean isOverdue(Context context, String optionsJson) {
        return isOverdue(optionsJson, new Date());
    }

    static boolean isOverdue(String optionsJson, Date now) {
        if (StringUtils.isEmpty(optionsJson)) {
            return false;
        }
        JsonObject options;
        try {
            JsonElement element = JsonUtils.getGson().fromJson(optionsJson, JsonElement.class);
            if (element == null || !element.isJsonObject()) {
                return false;
            }
            options = element.getAsJsonObject();
        } catch (RuntimeException e) {
            return false;
        }
        if ("1".equals(getString(options, "overdueSubmit"))) {
            return false;
        }
        String endTime = getString(options, "endTime");
        if (StringUtils.isEmpty(endTime)) {
            return false;
        }
        Date end = DateUtils.parse(endTime);
        if (end == null) {
            return false;
        }
        // A deadline without a time of day lasts until the end of that day.
        long endMillis = end.getTime() + (endTime.trim().length() <= 10 ? DAY_MILLIS : 0);
        return now.getTime() > endMillis;
    }

    private static String getString(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : null;
    }
}
