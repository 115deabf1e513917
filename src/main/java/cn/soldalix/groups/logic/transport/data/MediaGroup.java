package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class MediaGroup {

    private String name;
    private List<MediaInfo2> medias;

    /**
     * Null rather than empty when the key is absent.
     */
    public List<MediaInfo2> getMedias() {
        return medias;
    }

    public String getName() {
        return name;
    }
}
