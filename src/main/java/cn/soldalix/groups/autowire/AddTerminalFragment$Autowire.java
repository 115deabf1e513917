/*
 * Returns three argument key names, in the order they are added, as a new list created afresh for
 * every caller.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.ArgumentKeysProvider;

import java.util.ArrayList;
import java.util.List;

public class AddTerminalFragment$Autowire implements ArgumentKeysProvider {
	@Override
	public List<String> getKeys() {
		List<String> keys = new ArrayList<String>();
		keys.add("group_number");
		keys.add("message_type");
		keys.add("school_id");
		return keys;
	}
}
