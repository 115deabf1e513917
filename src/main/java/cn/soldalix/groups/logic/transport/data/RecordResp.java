/*
 * Response carrying records and record as plain strings, each read through its own getter; neither
 * string is parsed here.
 */
package cn.soldalix.groups.logic.transport.data;

public class RecordResp extends BaseResponse {

    private String records;

    private String record;

    public String getRecord() {
        return record;
    }

    public String getRecords() {
        return records;
    }
}
