/*
 * Response data holding a list of DataItem entries, each with user, teacher and group ids and a
 * content text.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class DataList extends BaseResp {

	private List<DataItem> datas;

	public List<DataItem> getDatas() {
		return datas;
	}

	/**
	 * A non-static inner class, so building one directly needs an enclosing DataList instance.
	 */
	public class DataItem{
		private Long userId;                    	//用户Id
		private Long teacherId;                 	//老师Id
		private String content;                		//内容
		private String groupId;                 	//群组Id
		
		public String getContent() {
			return content;
		}
	}
}
