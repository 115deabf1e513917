package cn.soldalix.groups.logic;

/**
 * A running task that its starter may cancel.
 */
public interface CancelToken {

    boolean cancel();

    boolean isCancelled();
}
