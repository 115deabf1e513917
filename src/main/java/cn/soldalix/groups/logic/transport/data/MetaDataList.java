package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * getMetas returns null when the response omits metas.
 */
public class MetaDataList extends BaseResponse {
    private List<MetaData> metas;

    public List<MetaData> getMetas() {
        return metas;
    }
}
