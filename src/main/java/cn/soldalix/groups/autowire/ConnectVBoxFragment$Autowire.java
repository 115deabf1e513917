/*
 * Returns two argument keys, school_id then group_id, in a list newly created on each call.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.ArgumentKeysProvider;

import java.util.ArrayList;
import java.util.List;

public class ConnectVBoxFragment$Autowire implements ArgumentKeysProvider {
	@Override
	public List<String> getKeys() {
		List<String> keys = new ArrayList<String>();
		keys.add("school_id");
		keys.add("group_id");
		return keys;
	}
}
