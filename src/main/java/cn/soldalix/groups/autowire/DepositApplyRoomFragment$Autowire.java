/*
 * Provides five argument key names, four group fields followed by message_type, in a fresh
 * ArrayList that every call builds anew.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.ArgumentKeysProvider;

import java.util.ArrayList;
import java.util.List;

public class DepositApplyRoomFragment$Autowire implements ArgumentKeysProvider {
	@Override
	public List<String> getKeys() {
		List<String> keys = new ArrayList<String>();
		keys.add("group_id");
		keys.add("group_number");
		keys.add("group_type");
		keys.add("group_name");
		keys.add("message_type");
		return keys;
	}
}
