/*
 * Supplies three argument key names in a fixed order, building a new list on each call to getKeys.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.ArgumentKeysProvider;

import java.util.ArrayList;
import java.util.List;

public class BookDetailFragment$Autowire implements ArgumentKeysProvider {
	@Override
	public List<String> getKeys() {
		List<String> keys = new ArrayList<String>();
		keys.add("queryType");
		keys.add("book_id");
		keys.add("title");
		return keys;
	}
}
