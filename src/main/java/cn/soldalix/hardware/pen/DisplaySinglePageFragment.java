package cn.soldalix.hardware.pen;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.DrawView;
import cn.soldalix.groups.ui.view.DrawViewWrapper;

/**
 * 单页笔迹展示
 * <p>
 * Shows one page of pen writing on a {@link DrawView}, with the page number under it. The
 * subclass feeds the dots to its {@link DrawViewWrapper} and says whether the page takes input.
 */
public abstract class DisplaySinglePageFragment extends BaseFragment {

    /** 页id, 1-based; the subclass sets it before onViewCreated. */
    protected Integer mPageId;
    /** 总页数 */
    protected Integer mTotalPage;

    protected DrawView drawView;
    protected TextView pageText;

    protected abstract boolean isEditable();

    protected abstract DrawViewWrapper getDrawViewWrapper();

    @Override
    protected int getRootLayoutId() {
        return R.layout.fragment_hw_pen_display;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        drawView = (DrawView) view.findViewById(R.id.draw_view);
        drawView.setEnabled(isEditable());
        pageText = (TextView) view.findViewById(R.id.page_text);
        showPageNumber();
    }

    protected void showPageNumber() {
        if (mPageId == null || mTotalPage == null) {
            pageText.setText("");
            return;
        }
        pageText.setText(getString(R.string.hw_pen_page_of, mPageId, mTotalPage));
    }

    /**
     * Redraws the canvas after the wrapper has been fed; nothing happens before it exists.
     */
    protected void refreshDrawView() {
        if (getDrawViewWrapper() != null && drawView != null) {
            drawView.postInvalidate();
        }
    }
}
