package cn.soldalix.architecture.reports;

import cn.soldalix.groups.logic.transport.data.ReportTemplate;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * The request parameters of a report row: the table's parameters, overridden by the row's own.
 */
public class ReportParams {

    /**
     * "excels" is dropped, and so are a "parentId" or "userId" of 0, which mean none; the summary
     * page merges its rows the same way.
     */
    public static JsonObject merge(ReportTemplate.ReportTable.ReportRow row, JsonObject tableParams) {
        JsonObject merged = new JsonObject();
        if (tableParams != null) {
            for (Map.Entry<String, JsonElement> entry : tableParams.entrySet()) {
                merged.add(entry.getKey(), entry.getValue());
            }
        }
        if (row != null && row.getParams() != null) {
            for (Map.Entry<String, JsonElement> entry : row.getParams().entrySet()) {
                merged.add(entry.getKey(), entry.getValue());
            }
        }
        merged.remove("excels");
        removeIfZero(merged, "parentId");
        removeIfZero(merged, "userId");
        return merged;
    }

    private static void removeIfZero(JsonObject object, String key) {
        JsonElement value = object.get(key);
        if (value == null || !value.isJsonPrimitive()) {
            return;
        }
        try {
            if (value.getAsLong() == 0) {
                object.remove(key);
            }
        } catch (NumberFormatException e) {
            // A value that is not a number is kept.
        }
    }
}
