package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * A paged response of Media items, with the current page number and a next-page marker. Both
 * numbers are boxed Integers, so either is null when the reply leaves it out. hasNextPage is a
 * number, not a boolean.
 */
public class MediaPage extends BaseResponse {
    private List<Media> medias;
    private Integer currentPage;
    private Integer hasNextPage;

    public List<Media> getMedias() {
        return medias;
    }

    public void setMedias(List<Media> medias) {
        this.medias = medias;
    }

    public Integer getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(Integer currentPage) {
        this.currentPage = currentPage;
    }

    public Integer getHasNextPage() {
        return hasNextPage;
    }

    public void setHasNextPage(Integer hasNextPage) {
        this.hasNextPage = hasNextPage;
    }
}
