/*
 * Lists pages, each tying a page number to its message, image file, user and width and height, all
 * as strings.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class PageListResp {

	public List<PageInfo> pages;

	public static class PageInfo {
		public String pageId;//页码
		public String msgId;//消息id
		public String imageId;//文件id
		public String userId;
		public String width;
		public String height;
	}
}
