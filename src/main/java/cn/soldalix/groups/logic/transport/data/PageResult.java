/*
 * One page of entries with the current page number and a next-page flag; the fields are
 * package-private and read through getters.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class PageResult extends BaseResp2 {
	int currentPage;
	/**
	 * hasNextPage is an int, not a boolean, and is 0 until assigned.
	 */
	int hasNextPage;
	List<PageEntry> datas;

	public int getCurrentPage() {
		return currentPage;
	}

	public List<PageEntry> getDatas() {
		return datas;
	}

	public int getHasNextPage() {
		return hasNextPage;
	}

	public static class PageEntry {
		String name;
		String url;
		String value;
		long userId;

		public String getName() {
			return name;
		}

		public String getUrl() {
			return url;
		}

		public String getValue() {
			return value;
		}
	}
}
