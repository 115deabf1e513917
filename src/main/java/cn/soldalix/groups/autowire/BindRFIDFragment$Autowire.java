package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.ArgumentKeysProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Keys in the order of the arguments that the fragment's intent builder passes.
 */
public class BindRFIDFragment$Autowire implements ArgumentKeysProvider {
	@Override
	public List<String> getKeys() {
		List<String> keys = new ArrayList<String>();
		keys.add("userId");
		keys.add("userName");
		keys.add("school_id");
		keys.add("address");
		keys.add("cancle_ble_connect");
		keys.add("extra_from_every_sport");
		keys.add("from_vbadge");
		keys.add("card_id");
		return keys;
	}
}
