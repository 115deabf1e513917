/*
 * Carries one ForwardMessage under the message field, which is set through its only accessor.
 */
package cn.soldalix.groups.logic.transport.data;

public class ForwardMessageWrapper {
    @SuppressWarnings("unused")
 private ForwardMessage message;

    public void setMessage(ForwardMessage message) {
        this.message = message;
    }
}
