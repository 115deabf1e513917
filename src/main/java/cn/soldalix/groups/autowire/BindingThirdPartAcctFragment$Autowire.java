/*
 * Returns five argument key names, in the order they are added, in a fresh ArrayList that each
 * call creates.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.ArgumentKeysProvider;

import java.util.ArrayList;
import java.util.List;

public class BindingThirdPartAcctFragment$Autowire implements ArgumentKeysProvider {
	@Override
	public List<String> getKeys() {
		List<String> keys = new ArrayList<String>();
		keys.add("text");
		keys.add("extra_url");
		keys.add("msg_id");
		keys.add("is_new");
		keys.add("isBn");
		return keys;
	}
}
