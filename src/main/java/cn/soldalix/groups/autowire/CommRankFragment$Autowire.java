/*
 * Provides six argument key names in a fixed order, giving every caller its own newly created
 * mutable ArrayList.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.ArgumentKeysProvider;

import java.util.ArrayList;
import java.util.List;

public class CommRankFragment$Autowire implements ArgumentKeysProvider {
	@Override
	public List<String> getKeys() {
		List<String> keys = new ArrayList<String>();
		keys.add("message_type");
		keys.add("group_number");
		keys.add("text");
		keys.add("is_new");
		keys.add("template_id");
		keys.add("title");
		return keys;
	}
}
