/*
 * Returns three argument keys, text, placeId and action_type, in a list freshly built on each
 * call.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.ArgumentKeysProvider;

import java.util.ArrayList;
import java.util.List;

public class DormitoryDetailFragment$Autowire implements ArgumentKeysProvider {
	@Override
	public List<String> getKeys() {
		List<String> keys = new ArrayList<String>();
		keys.add("text");
		keys.add("placeId");
		keys.add("action_type");
		return keys;
	}
}
