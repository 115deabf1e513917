package cn.soldalix.groups.live2;

/**
 * 会议观察者。
 */
public interface MeetingObserver {
}
