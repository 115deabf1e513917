package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.ArgumentKeysProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Keys in the order of the arguments that the fragment's intent builder passes (as the base info
 * page hands on the user, the school, no address yet, the info's JSON and the push flag).
 */
public class ConnectVBandFragment$Autowire implements ArgumentKeysProvider {
	@Override
	public List<String> getKeys() {
		List<String> keys = new ArrayList<String>();
		keys.add("userId");
		keys.add("school_id");
		keys.add("address");
		keys.add("text");
		keys.add("extension_json");
		return keys;
	}
}
