package cn.soldalix.groups.ui.view.membergrid;

/**
 * Something that keeps a set of flag bits.
 */
public interface Flaggable {

    int getFlags();

    void setFlags(int flags);
}
