/*
 * Carries a response's list of review appeals; getAppeals returns the stored list, or null if none
 * arrived.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.ArrayList;

public class AppealList extends BaseResp {

	private ArrayList<ReviewAppeal> appeals;

	public ArrayList<ReviewAppeal> getAppeals() {
		return appeals;
	}
}
