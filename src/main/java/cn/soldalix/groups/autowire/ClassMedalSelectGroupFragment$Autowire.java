/*
 * Supplies four argument key names in the order they are added; every getKeys call builds and
 * returns a separate new list.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.ArgumentKeysProvider;

import java.util.ArrayList;
import java.util.List;

public class ClassMedalSelectGroupFragment$Autowire implements ArgumentKeysProvider {
	@Override
	public List<String> getKeys() {
		List<String> keys = new ArrayList<String>();
		keys.add("group_id");
		keys.add("group_name");
		keys.add("message_type");
		keys.add("group_number");
		return keys;
	}
}
