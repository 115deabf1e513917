/*
 * Callback that takes one element and may throw any checked exception.
 */
package cn.soldalix.groups.utils.callback;

public interface ThrowingConsumer<T> {
    void accept(T element) throws Exception;
}
