package cn.soldalix.groups.utils;

/**
 * Display of a message row's content. MessageViewHolder keeps a callback of this type; nothing in
 * the app calls into it, so it declares no methods.
 */
public class DisplayHelper {

    public interface Callback {
    }
}
