/*
 * Search response carrying the total count, the matched keywords, paging state and the media
 * found; all fields are read-only and filled by Gson.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * 搜索响应
 *
 */

public class SearchResultResp extends BaseResp2 {
    /**
     * A String, so callers parse it before doing arithmetic.
     */
    private String count;
    private List<String> keyWords;
    private Integer currentPage;
    private Integer hasNextPage;
    private List<Media> medias;

    public String getCount() {
        return count;
    }

    public Integer getCurrentPage() {
        return currentPage;
    }

    public Integer getHasNextPage() {
        return hasNextPage;
    }

    public List<String> getKeyWords() {
        return keyWords;
    }

    public List<Media> getMedias() {
        return medias;
    }
}
