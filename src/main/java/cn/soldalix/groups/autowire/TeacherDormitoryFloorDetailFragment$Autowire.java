package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.ArgumentKeysProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Argument keys for TeacherDormitoryFloorDetailFragment, in the order of its intent's values.
 */
public class TeacherDormitoryFloorDetailFragment$Autowire implements ArgumentKeysProvider {
	@Override
	public List<String> getKeys() {
		List<String> keys = new ArrayList<String>();
		keys.add("sub_title");
		keys.add("publish_id");
		keys.add("floor_id");
		keys.add("msg_id");
		return keys;
	}
}
