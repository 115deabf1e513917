/*
 * Response wrapping a list of attendance records, read through getData.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class RecordListResp extends BaseResponse {

	private List<AttendanceRecord> data;

	public List<AttendanceRecord> getData() {
		return data;
	}

}
