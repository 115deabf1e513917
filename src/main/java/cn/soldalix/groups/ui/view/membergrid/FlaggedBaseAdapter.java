/*
 * Holds an integer flag set for a member adapter, read by getFlags and written through the
 * Flaggable setFlags method.
 */
package cn.soldalix.groups.ui.view.membergrid;

public abstract class FlaggedBaseAdapter extends BaseMemberAdapter implements Flaggable{
	private int flags;

	public int getFlags() {
		return this.flags;
	}

	/* (non-Javadoc)
	 * @see cn.soldalix.groups.ui.view.membergrid.Flaggable#setFlags(int)
	 */
	@Override
	public void setFlags(int flags) {
		this.flags = flags;
	}
}
