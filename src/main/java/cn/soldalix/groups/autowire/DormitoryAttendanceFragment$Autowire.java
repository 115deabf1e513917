/*
 * Supplies five argument key names, including placeId and the place and area names, in a new list
 * per call.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.ArgumentKeysProvider;

import java.util.ArrayList;
import java.util.List;

public class DormitoryAttendanceFragment$Autowire implements ArgumentKeysProvider {
	@Override
	public List<String> getKeys() {
		List<String> keys = new ArrayList<String>();
		keys.add("appCategoryId");
		keys.add("school_id");
		keys.add("placeId");
		keys.add("place_name");
		keys.add("area_name");
		return keys;
	}
}
