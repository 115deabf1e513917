/*
 * Named group of media files, readable only through getters; both fields stay null unless set by
 * reflection, since there are no setters.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class MediaGroup {

    private String name;
    private List<FileInfo> medias;

    public List<FileInfo> getMedias() {
        return medias;
    }

    public String getName() {
        return name;
    }
}
