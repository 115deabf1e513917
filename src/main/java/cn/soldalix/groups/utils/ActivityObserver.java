package cn.soldalix.groups.utils;

/**
 * Marks the base screens (activities and fragments) whose lifecycle the app observes.
 */
public interface ActivityObserver {
}
