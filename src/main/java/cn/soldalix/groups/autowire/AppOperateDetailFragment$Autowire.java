/*
 * Returns six argument key names, the group fields first and title last, in a fresh ArrayList that
 * each call builds anew.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.ArgumentKeysProvider;

import java.util.ArrayList;
import java.util.List;

public class AppOperateDetailFragment$Autowire implements ArgumentKeysProvider {
	@Override
	public List<String> getKeys() {
		List<String> keys = new ArrayList<String>();
		keys.add("group_number");
		keys.add("group_type");
		keys.add("group_name");
		keys.add("group_id");
		keys.add("message_type");
		keys.add("title");
		return keys;
	}
}
