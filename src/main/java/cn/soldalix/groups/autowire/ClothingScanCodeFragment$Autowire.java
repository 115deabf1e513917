package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.ArgumentKeysProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Argument keys for ClothingScanCodeFragment, in the order of its intent's values.
 */
public class ClothingScanCodeFragment$Autowire implements ArgumentKeysProvider {
	@Override
	public List<String> getKeys() {
		List<String> keys = new ArrayList<String>();
		keys.add("text");
		return keys;
	}
}
