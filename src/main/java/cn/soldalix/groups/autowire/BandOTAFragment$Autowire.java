/*
 * Supplies two argument keys, category_id then text, in a list created fresh on every call.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.ArgumentKeysProvider;

import java.util.ArrayList;
import java.util.List;

public class BandOTAFragment$Autowire implements ArgumentKeysProvider {
	@Override
	public List<String> getKeys() {
		List<String> keys = new ArrayList<String>();
		keys.add("category_id");
		keys.add("text");
		return keys;
	}
}
