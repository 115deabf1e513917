package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.ArgumentKeysProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Keys in the order of the arguments that the fragment's intent builder passes.
 */
public class SelectLoginRegionFragment$Autowire implements ArgumentKeysProvider {
	@Override
	public List<String> getKeys() {
		List<String> keys = new ArrayList<String>();
		keys.add("text");
		keys.add("phone");
		return keys;
	}
}
