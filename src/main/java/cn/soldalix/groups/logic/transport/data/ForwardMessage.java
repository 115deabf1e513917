package cn.soldalix.groups.logic.transport.data;

/**
 * A message forwarded to several groups at once, as a link (url, title) or by its id.
 */
public class ForwardMessage extends Message {

    /**
     * The groups are sent as one comma-separated list, the form Message keeps them in.
     */
    public void setGroupNumbers(String[] groupNumbers) {
        setGroupNumbers(groupNumbers == null ? null : String.join(",", groupNumbers));
    }

}
