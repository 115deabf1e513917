/*
 * Returns nine argument key names in the order they are added, creating a new mutable ArrayList on
 * each call so callers never share one list.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.ArgumentKeysProvider;

import java.util.ArrayList;
import java.util.List;

public class CommonTableFragment$Autowire implements ArgumentKeysProvider {
	@Override
	public List<String> getKeys() {
		List<String> keys = new ArrayList<String>();
		keys.add("message_type");
		keys.add("group_number");
		keys.add("text");
		keys.add("is_new");
		keys.add("template_id");
		keys.add("group_type");
		keys.add("group_id");
		keys.add("title");
		keys.add("group_name");
		return keys;
	}
}
