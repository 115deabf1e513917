/*
 * Provides four argument key names in a fixed order, returned as a new mutable ArrayList from
 * every getKeys call.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.ArgumentKeysProvider;

import java.util.ArrayList;
import java.util.List;

public class BaseViewInfoFragment$Autowire implements ArgumentKeysProvider {
	@Override
	public List<String> getKeys() {
		List<String> keys = new ArrayList<String>();
		keys.add("parent_id");
		keys.add("group_number");
		keys.add("original_enable");
		keys.add("group_type");
		return keys;
	}
}
