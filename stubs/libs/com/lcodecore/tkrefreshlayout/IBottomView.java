// Stand-in for TwinklingRefreshLayout (com.lcodecore.tkrefreshlayout), which no registry serves.
package com.lcodecore.tkrefreshlayout;

import android.view.View;

/** The view shown below the content while loading more. */
public interface IBottomView {
    View getView();

    void startAnim(float maxBottomHeight, float bottomHeight);

    void reset();
}
