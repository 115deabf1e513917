/*
 * Response that can carry metadata under three separate fields, metas, metaDataList and metaDatas;
 * each getter returns only its own field, so a caller must read the one the response actually
 * fills.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class MetaDataList extends BaseResponse {
    private List<MetaData> metas;

    public List<MetaData> getMetas() {
        return metas;
    }
    private List<MetaData> metaDataList;
    private List<MetaData> metaDatas;

    public List<MetaData> getMetaDataList() {
        return metaDataList;
    }

    public void setMetaDataList(List<MetaData> metaDataList) {
        this.metaDataList = metaDataList;
    }

    public List<MetaData> getMetaDatas() {
        return metaDatas;
    }

    public void setMetaDatas(List<MetaData> metaDatas) {
        this.metaDatas = metaDatas;
    }
}
