/*
 * Provides three argument keys, group_number, title and sub_title, in a fresh list built per call.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.ArgumentKeysProvider;

import java.util.ArrayList;
import java.util.List;

public class ClassAndGroupApplyDetailFragment$Autowire implements ArgumentKeysProvider {
	@Override
	public List<String> getKeys() {
		List<String> keys = new ArrayList<String>();
		keys.add("group_number");
		keys.add("title");
		keys.add("sub_title");
		return keys;
	}
}
