/*
 * Returns four argument key names, including a start and end time, in a new list built on each
 * call.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.ArgumentKeysProvider;

import java.util.ArrayList;
import java.util.List;

public class CourseTableContainerFragment$Autowire implements ArgumentKeysProvider {
	@Override
	public List<String> getKeys() {
		List<String> keys = new ArrayList<String>();
		keys.add("group_number");
		keys.add("start_time");
		keys.add("end_time");
		keys.add("book_name");
		return keys;
	}
}
