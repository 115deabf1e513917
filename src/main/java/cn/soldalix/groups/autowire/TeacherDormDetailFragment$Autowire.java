package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.ArgumentKeysProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Argument keys for TeacherDormDetailFragment, in the order of its intent's values.
 */
public class TeacherDormDetailFragment$Autowire implements ArgumentKeysProvider {
	@Override
	public List<String> getKeys() {
		List<String> keys = new ArrayList<String>();
		keys.add("sub_title");
		keys.add("dorm_id");
		keys.add("publish_id");
		keys.add("msg_id");
		return keys;
	}
}
