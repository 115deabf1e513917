/*
 * GridView that shows members through a MemberGridController it creates for itself, and that
 * controller sets the adapter and item click handling on this view. Every MemberGrid call is
 * forwarded to the controller. A single tap on empty grid space clears flag bit 4, and flag change
 * events from the controller are passed on to the outside listener with this view as the grid.
 */
package cn.soldalix.groups.ui.view.membergrid;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import cn.soldalix.ui.comm_view.ExtendGridView;

public class MemberGridExtGridView extends ExtendGridView implements MemberGrid, MemberGrid.FlagChangeListener {

    private GestureDetectorCompat gestureDetector;
    private MemberGrid memberGrid;
    private FlagChangeListener flagListener;

    private class TapToggleListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // pointToPosition gives a negative value when no item is under the point, so taps on
            // items never clear the bit.
            int x = (int) e.getX();
            int y = (int) e.getY();
            if (pointToPosition(x, y) < 0) {
                // Bit 4 is the one the grid adapter uses to make slot views invisible.
                if ((getFlags() & 4) != 0) {
                    clearFlag();
                }
            }
            // The tap is not consumed here; the superclass result is passed back.
            return super.onSingleTapUp(e);
        }
    }

    public MemberGridExtGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public MemberGridExtGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MemberGridExtGridView(Context context) {
        super(context);
        init(context);
    }

    public MemberGridExtGridView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    protected void init(Context context) {
        // Every constructor calls this, so the controller exists before any MemberGrid call is
        // forwarded.
        memberGrid = new MemberGridController(this, this);
        gestureDetector = new GestureDetectorCompat(context, new TapToggleListener());
    }

    public void clearFlag() {
        // Only bit 4 is cleared: flags 7 become 3, for example, which keeps both slots and makes
        // them visible again.
        setFlags(getFlags() & ~4);
    }

    /* (non-Javadoc)
     * @see cn.soldalix.groups.ui.view.membergrid.MemberGrid#getFlags()
     */
    @Override
    public int getFlags() {
        return getMemberGrid().getFlags();
    }

    protected MemberGrid getMemberGrid() {
        return memberGrid;
    }

    /* (non-Javadoc)
     * @see cn.soldalix.groups.ui.view.membergrid.MemberGrid#getMembers()
     */
    @Override
    public Members getMembers() {
        return getMemberGrid().getMembers();
    }

    /* (non-Javadoc)
     * @see android.widget.AbsListView#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The detector sees every event first but does not change what the GridView does with it.
        gestureDetector.onTouchEvent(ev);
        return super.onTouchEvent(ev);
    }

    /* (non-Javadoc)
     * @see cn.soldalix.groups.ui.view.membergrid.MemberGrid#setFlags(int)
     */
    @Override
    public void setFlags(int flags) {
        getMemberGrid().setFlags(flags);
    }

    /* (non-Javadoc)
     * @see cn.soldalix.groups.ui.view.membergrid.MemberGrid#setMembers(cn.soldalix.groups.ui.view.membergrid.Members)
     */
    @Override
    public void setMembers(Members members) {
        getMemberGrid().setMembers(members);
    }

    /* (non-Javadoc)
     * @see cn.soldalix.groups.ui.view.membergrid.MemberGrid#setOnFlagChangeListener(cn.soldalix.groups.ui.view.membergrid.MemberGrid.FlagChangeListener)
     */
    @Override
    public void setOnFlagChangeListener(FlagChangeListener listener) {
        // The outer listener is stored here while this view registers itself with the controller,
        // so events reach onFlagChanged below and are relayed with this view as the grid.
        flagListener = listener;
        getMemberGrid().setOnFlagChangeListener(this);
    }

    /* (non-Javadoc)
     * @see cn.soldalix.groups.ui.view.membergrid.MemberGrid#setOnGridItemClickListener(cn.soldalix.groups.ui.view.membergrid.MemberGrid.OnGridItemClickListener)
     */
    @Override
    public void setOnGridItemClickListener(OnGridItemClickListener listener) {
        getMemberGrid().setOnGridItemClickListener(listener);
    }

    /* (non-Javadoc)
     * @see cn.soldalix.groups.ui.view.membergrid.MemberGrid#setOtherItemViewFactory(cn.soldalix.groups.ui.view.membergrid.MemberGrid.OtherItemViewFactory)
     */
    @Override
    public void setOtherItemViewFactory(OtherItemViewFactory factory) {
        getMemberGrid().setOtherItemViewFactory(factory);
    }

    /* (non-Javadoc)
     * @see cn.soldalix.groups.ui.view.membergrid.MemberGrid#refresh()
     */
    @Override
    public void refresh() {
        getMemberGrid().refresh();
    }

    /* (non-Javadoc)
     * @see cn.soldalix.groups.ui.view.membergrid.MemberGrid.FlagChangeListener#onFlagChanged(cn.soldalix.groups.ui.view.membergrid.MemberGrid, int)
     */
    @Override
    public void onFlagChanged(MemberGrid grid, int flags) {
        // Events from any other grid are ignored, as are all events while no outer listener is
        // set.
        if (flagListener != null && grid == getMemberGrid())
            flagListener.onFlagChanged(this, flags);
    }
}
