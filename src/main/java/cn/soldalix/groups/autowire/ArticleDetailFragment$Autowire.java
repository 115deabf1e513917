/*
 * Returns five argument key names in the order they are added, with each call building and handing
 * back its own new ArrayList.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.ArgumentKeysProvider;

import java.util.ArrayList;
import java.util.List;

public class ArticleDetailFragment$Autowire implements ArgumentKeysProvider {
	@Override
	public List<String> getKeys() {
		List<String> keys = new ArrayList<String>();
		keys.add("msg_id");
		keys.add("userId");
		keys.add("group_number");
		keys.add("id");
		keys.add("is_new");
		return keys;
	}
}
