package cn.soldalix.groups.ui.view.vclib;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

/**
 * Lays the answers of a class out in a column and tells how tall they are together.
 */
public class VcGroupAnswerLayoutManager extends LinearLayoutManager {

    public VcGroupAnswerLayoutManager(Context context) {
        super(context);
    }

    /**
     * The height of the laid-out answers.
     */
    public int getContentHeight() {
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            height += getDecoratedMeasuredHeight(child);
        }
        return height;
    }
}
