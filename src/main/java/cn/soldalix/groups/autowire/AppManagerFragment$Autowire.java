/*
 * Supplies eight argument key names in the order they are added, returning a new mutable ArrayList
 * on every call, so one caller's changes never reach later calls.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.ArgumentKeysProvider;

import java.util.ArrayList;
import java.util.List;

public class AppManagerFragment$Autowire implements ArgumentKeysProvider {
	@Override
	public List<String> getKeys() {
		List<String> keys = new ArrayList<String>();
		keys.add("title");
		keys.add("is_manager");
		keys.add("app_fragment_list_class");
		keys.add("app_fragment_manager_class");
		keys.add("group_id");
		keys.add("group_number");
		keys.add("group_type");
		keys.add("message_type");
		return keys;
	}
}
