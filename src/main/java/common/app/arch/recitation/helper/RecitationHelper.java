package common.app.arch.recitation.helper;

import cn.soldalix.groups.logic.transport.data.ReciteInfo;
import cn.soldalix.groups.utils.StringUtils;

/**
 * Reads a recitation from a message's extra JSON.
 */
public class RecitationHelper {

    /**
     * A recitation can be evaluated once its extra JSON names how it is recited (a recite type).
     */
    public static boolean isRecitable(String extraJson) {
        if (StringUtils.isEmpty(extraJson)) {
            return false;
        }
        ReciteInfo info = ReciteInfo.parse(extraJson);
        return info != null && !StringUtils.isEmpty(info.getReciteType());
    }
}
