/*
 * Provides six argument key names in a fixed order; getKeys creates a new list per call, so
 * callers never share one instance.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.ArgumentKeysProvider;

import java.util.ArrayList;
import java.util.List;

public class ApprovalCommendFragment$Autowire implements ArgumentKeysProvider {
	@Override
	public List<String> getKeys() {
		List<String> keys = new ArrayList<String>();
		keys.add("group_number");
		keys.add("msg_id");
		keys.add("message_type");
		keys.add("self_appraisal");
		keys.add("group_id");
		keys.add("group_name");
		return keys;
	}
}
