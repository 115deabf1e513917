/*
 * Returns the six argument key names below, in this order, as a newly built mutable list, so no
 * call shares state with another.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.ArgumentKeysProvider;

import java.util.ArrayList;
import java.util.List;

public class AboutBandFragment$Autowire implements ArgumentKeysProvider {
	@Override
	public List<String> getKeys() {
		List<String> keys = new ArrayList<String>();
		keys.add("userId");
		keys.add("from_vbadge");
		keys.add("id");
		keys.add("card_id");
		keys.add("school_id");
		keys.add("category_name");
		return keys;
	}
}
