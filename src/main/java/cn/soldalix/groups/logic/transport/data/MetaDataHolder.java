/*
 * Wraps a list of MetaData entries in one object, set through setMetaDatas.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.ArrayList;

/**
 * meta data holder
 */

public class MetaDataHolder {

	public ArrayList<MetaData> metaDatas;

	public void setMetaDatas(ArrayList<MetaData> metaDatas) {
		this.metaDatas = metaDatas;
	}
}
