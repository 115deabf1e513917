package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.ArgumentKeysProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Two keys, in the order of newIntent's arguments: the publish id, then the message id.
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
