/*
 * Holds the flags, members source and listeners behind MemberGrid's setters. Subclasses read the
 * click listener and slot factory through the public getters and implement refresh themselves. No
 * setter here redraws the grid.
 */
package cn.soldalix.groups.ui.view.membergrid;

/**
 * Keeps the state of a MemberGrid: flags, members and listeners. A flag change is reported to
 * the flag listener.
 */
public abstract class MemberGridBase implements MemberGrid {

    private int flags;
    private Members members;
    private FlagChangeListener flagChangeListener;
    private OnGridItemClickListener onGridItemClickListener;
    private OtherItemViewFactory otherItemViewFactory;

    @Override
    public int getFlags() {
        return flags;
    }

    @Override
    public void setFlags(int flags) {
        // The old value is compared before it is stored, so setting the same flags again reports
        // nothing. For example, 1 to 3 calls the listener with 3, while 3 to 3 does not.
        boolean changed = this.flags != flags;
        this.flags = flags;
        if (changed && flagChangeListener != null) {
            flagChangeListener.onFlagChanged(this, flags);
        }
    }

    @Override
    public Members getMembers() {
        return members;
    }

    @Override
    public void setMembers(Members members) {
        // The source is only stored; refresh is needed to show the new members.
        this.members = members;
    }

    @Override
    public void setOnFlagChangeListener(FlagChangeListener listener) {
        this.flagChangeListener = listener;
    }

    @Override
    public void setOnGridItemClickListener(OnGridItemClickListener listener) {
        this.onGridItemClickListener = listener;
    }

    public OnGridItemClickListener getOnGridItemClickListener() {
        return onGridItemClickListener;
    }

    @Override
    public void setOtherItemViewFactory(OtherItemViewFactory factory) {
        this.otherItemViewFactory = factory;
    }

    public OtherItemViewFactory getOtherItemViewFactory() {
        return otherItemViewFactory;
    }
}
