package cn.soldalix.hardware.pen.data;

import java.util.Map;
import java.util.Set;

import cn.soldalix.hardware.pen.device.PenDataCache;

/**
 * 电子笔数据
 * <p>
 * What is known of a pen's written pages, by the pen's address. The pages themselves are kept by
 * {@link PenDataCache}; this reads and clears its in-memory index, which is keyed by the
 * upper-cased address.
 */
public class PenDataManager {

    private static final PenDataManager instance = new PenDataManager();

    public static PenDataManager getInstance() {
        return instance;
    }

    private PenDataManager() {
    }

    /**
     * Whether pages of this pen have been stored since the cache started.
     */
    public boolean hasData(String mac) {
        if (mac == null) {
            return false;
        }
        Map<String, Set<String>> books = PenDataCache.getInstance().getPageIndex().get(mac.toUpperCase());
        return books != null && !books.isEmpty();
    }

    /**
     * Forgets the pages listed for this pen, so that a new display starts empty.
     */
    public void clearData(String mac) {
        if (mac == null) {
            return;
        }
        PenDataCache.getInstance().getPageIndex().remove(mac.toUpperCase());
    }
}
