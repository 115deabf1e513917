package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class MediaPage extends BaseResponse {
    private List<Media> medias;
    private String currentPage;
    private String hasNextPage;

    public List<Media> getMedias() {
        return medias;
    }

    public void setMedias(List<Media> medias) {
        this.medias = medias;
    }

    public String getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(String currentPage) {
        this.currentPage = currentPage;
    }

    public String getHasNextPage() {
        return hasNextPage;
    }

    public void setHasNextPage(String hasNextPage) {
        this.hasNextPage = hasNextPage;
    }
}
