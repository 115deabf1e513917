/*
 * Returns five argument key names, including a start and end time pair, in a new list built on
 * each call.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.ArgumentKeysProvider;

import java.util.ArrayList;
import java.util.List;

public class CommCourseTableFragment$Autowire implements ArgumentKeysProvider {
	@Override
	public List<String> getKeys() {
		List<String> keys = new ArrayList<String>();
		keys.add("parent_id");
		keys.add("type");
		keys.add("start_time");
		keys.add("end_time");
		keys.add("is_new");
		return keys;
	}
}
