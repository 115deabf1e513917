/*
 * Returns eight argument key names in the order they are added, building a new mutable ArrayList
 * on every call so that one caller's edits never reach another.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.ArgumentKeysProvider;

import java.util.ArrayList;
import java.util.List;

public class CommonReportsContainerFragment$Autowire implements ArgumentKeysProvider {
	@Override
	public List<String> getKeys() {
		List<String> keys = new ArrayList<String>();
		keys.add("message_type");
		keys.add("group_number");
		keys.add("text");
		keys.add("app_name");
		keys.add("group_type");
		keys.add("group_id");
		keys.add("group_name");
		keys.add("push_set_grade_name");
		return keys;
	}
}
