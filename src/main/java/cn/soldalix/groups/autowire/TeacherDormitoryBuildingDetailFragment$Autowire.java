package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.ArgumentKeysProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Argument keys for TeacherDormitoryBuildingDetailFragment, in the order of its intent's values.
 */
public class TeacherDormitoryBuildingDetailFragment$Autowire implements ArgumentKeysProvider {
	@Override
	public List<String> getKeys() {
		List<String> keys = new ArrayList<String>();
		keys.add("publish_id");
		keys.add("msg_id");
		return keys;
	}
}
