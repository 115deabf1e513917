/*
 * Wraps one RecordInfo under a record field; RecordInfo holds message, user and category ids as
 * strings plus a description.
 */
package cn.soldalix.groups.logic.transport.data;

public class RecordWrap {

	public RecordInfo record;

	public static class RecordInfo {
		public String msgId;
		public String userId;
		public String categoryId;
		public String description;
	}
}
