package cn.soldalix.groups.utils;

/**
 * 定时事件监听接口
 */
public interface TimedEventListener {
    /**
     * 定时事件
     *
     * @param count 时间事件计数
     * @param when  时间事件执行时间
     */
    void onEvent(long source, int count, long when);
}
