/*
 * Supplies two argument key names, group_name then text, in a fresh list built on each call.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.ArgumentKeysProvider;

import java.util.ArrayList;
import java.util.List;

public class AbsSelectApprovalPerFragment$Autowire implements ArgumentKeysProvider {
	@Override
	public List<String> getKeys() {
		List<String> keys = new ArrayList<String>();
		keys.add("group_name");
		keys.add("text");
		return keys;
	}
}
