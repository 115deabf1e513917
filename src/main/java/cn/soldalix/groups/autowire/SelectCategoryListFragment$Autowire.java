package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.ArgumentKeysProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Keys in the order of the fragment's @SimpleAutowire fields.
 */
public class SelectCategoryListFragment$Autowire implements ArgumentKeysProvider {
	@Override
	public List<String> getKeys() {
		List<String> keys = new ArrayList<String>();
		keys.add("title");
		keys.add("group_id");
		keys.add("school_id");
		keys.add("type");
		return keys;
	}
}
