/*
 * Supplies a single argument key, group_number, in a new one-element list built on each call.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.ArgumentKeysProvider;

import java.util.ArrayList;
import java.util.List;

public class AddDocumentTypeFragment$Autowire implements ArgumentKeysProvider {
	@Override
	public List<String> getKeys() {
		List<String> keys = new ArrayList<String>();
		keys.add("group_number");
		return keys;
	}
}
