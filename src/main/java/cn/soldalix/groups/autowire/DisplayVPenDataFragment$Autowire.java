/*
 * Returns four argument key names in the order they are added, as a new mutable list created on
 * each call.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.ArgumentKeysProvider;

import java.util.ArrayList;
import java.util.List;

public class DisplayVPenDataFragment$Autowire implements ArgumentKeysProvider {
	@Override
	public List<String> getKeys() {
		List<String> keys = new ArrayList<String>();
		keys.add("text");
		keys.add("userId");
		keys.add("address");
		keys.add("flag");
		return keys;
	}
}
