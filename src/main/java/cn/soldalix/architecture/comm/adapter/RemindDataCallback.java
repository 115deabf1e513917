package cn.soldalix.architecture.comm.adapter;

/**
 * Receives the remind setting loaded for a message.
 */
public interface RemindDataCallback<T> {

    void applyRemindSet(T remindSet);
}
