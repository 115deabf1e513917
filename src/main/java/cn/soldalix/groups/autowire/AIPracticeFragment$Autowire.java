/*
 * Implements ArgumentKeysProvider by returning six key names in a fixed order, building a new
 * ArrayList on every call so callers may change it freely.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.ArgumentKeysProvider;

import java.util.ArrayList;
import java.util.List;

public class AIPracticeFragment$Autowire implements ArgumentKeysProvider {
	@Override
	public List<String> getKeys() {
		List<String> keys = new ArrayList<String>();
		keys.add("msg_id");
		keys.add("content_text");
		keys.add("group_number");
		keys.add("group_type");
		keys.add("group_name");
		keys.add("group_id");
		return keys;
	}
}
