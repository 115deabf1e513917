package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

/**
 * The score that an evaluated message's JSON carries.
 */
public class ScoreInfo {
    private float score;

    public float getScore() {
        return score;
    }

    /**
     * Null when the JSON can't be read.
     */
    public static ScoreInfo parse(String json) {
        try {
            return JsonUtils.getGson().fromJson(json, ScoreInfo.class);
        } catch (Exception e) {
            return null;
        }
    }
}
