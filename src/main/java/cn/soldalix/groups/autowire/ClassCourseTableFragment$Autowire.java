/*
 * Returns three group-related argument key names in a fixed order, as a new ArrayList on each
 * call.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.ArgumentKeysProvider;

import java.util.ArrayList;
import java.util.List;

public class ClassCourseTableFragment$Autowire implements ArgumentKeysProvider {
	@Override
	public List<String> getKeys() {
		List<String> keys = new ArrayList<String>();
		keys.add("group_id");
		keys.add("group_number");
		keys.add("group_name");
		return keys;
	}
}
