/*
 * Adds two hooks to the member grid: a column count read from GridView's private state, and a
 * callback fired after every measure pass, when that count is current.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import cn.soldalix.groups.ui.view.membergrid.MemberGridExtGridView;

import java.lang.reflect.Field;

public class MembersGridView extends MemberGridExtGridView {

    public MembersGridView(Context context) { super(context);}

    public MembersGridView(Context context
            , AttributeSet attrs) { super(context, attrs);}

    public MembersGridView(Context context, AttributeSet attrs
            , int defStyle) { super(context, attrs, defStyle);}

    public MembersGridView(Context context, AttributeSet attrs
            , int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    public int getNumOfColumns() {
        try {
            // GridView keeps its resolved column count in the private field mNumColumns;
            // reflection reads it, and any failure, such as the field being absent, yields 0.
            Field col = GridView.class.getDeclaredField("mNumColumns");
            col.setAccessible(true);
            return col.getInt(this);
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        OnMeasureListener l = mOnMeasureListener;
        if (l != null) {
            // Runs after super.onMeasure, so the listener sees this pass's sizes and column count.
            l.onMeasured(this);
        }
    }

    public void setOnMeasureListener(OnMeasureListener l) {
        mOnMeasureListener = l;
    }

    private OnMeasureListener mOnMeasureListener;

    public interface OnMeasureListener {
        void onMeasured(MembersGridView gridView);
    }
}
