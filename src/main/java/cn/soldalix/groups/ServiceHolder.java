/*
 * Holds one shared DefaultLogicService, created when the class first loads, typed as a
 * ConfigHolder.
 */
package cn.soldalix.groups;

import cn.soldalix.groups.logic.ConfigHolder;
import cn.soldalix.groups.logic.DefaultLogicService;

public final class ServiceHolder {
    public static final ConfigHolder service = new DefaultLogicService();
}
