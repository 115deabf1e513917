/*
 * Returns the five argument keys of SelectBindPlaceFragment in a new list built on each call, so a
 * caller that edits the list changes no later result.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.ArgumentKeysProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Keys in the order of the fragment's @SimpleAutowire fields.
 */
public class SelectBindPlaceFragment$Autowire implements ArgumentKeysProvider {
	@Override
	public List<String> getKeys() {
		List<String> keys = new ArrayList<String>();
		keys.add("place_list");
		keys.add("title");
		keys.add("school_id");
		keys.add("type");
		keys.add("filter_ids");
		return keys;
	}
}
