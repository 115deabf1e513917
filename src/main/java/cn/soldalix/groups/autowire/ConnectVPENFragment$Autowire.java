/*
 * Provides three argument key names in a fixed order, building a fresh ArrayList for every getKeys
 * call.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.ArgumentKeysProvider;

import java.util.ArrayList;
import java.util.List;

public class ConnectVPENFragment$Autowire implements ArgumentKeysProvider {
	@Override
	public List<String> getKeys() {
		List<String> keys = new ArrayList<String>();
		keys.add("school_id");
		keys.add("userId");
		keys.add("display_type");
		return keys;
	}
}
