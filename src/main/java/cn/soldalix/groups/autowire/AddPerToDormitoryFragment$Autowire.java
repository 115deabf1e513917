/*
 * Provides four argument key names in a fixed order; each getKeys call builds and returns its own
 * new ArrayList.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.ArgumentKeysProvider;

import java.util.ArrayList;
import java.util.List;

public class AddPerToDormitoryFragment$Autowire implements ArgumentKeysProvider {
	@Override
	public List<String> getKeys() {
		List<String> keys = new ArrayList<String>();
		keys.add("filter_ids");
		keys.add("school_id");
		keys.add("appCategoryId");
		keys.add("placeId");
		return keys;
	}
}
