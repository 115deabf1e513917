/*
 * Reply holding a code string and a list of FileInfo2 media entries; only the list has a getter.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class MediaListResp{
    private String code;
    private List<FileInfo2> medias;

    public List<FileInfo2> getMedias() {
        return medias;
    }
}
