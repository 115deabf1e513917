/*
 * Lays out up to nine child views in a grid of three columns, placing them in order and skipping
 * children marked GONE. Constructor attributes set the gaps and the single-item sizing, then
 * initChildren lets a subclass build its children, normally nine copies through inflateChildren,
 * and setDisplayCount hides the surplus. onMeasure computes one shared cell size into cellWidth
 * and cellHeight, and onLayout reads those fields, so each layout pass uses the size from the
 * preceding measure. A lone visible child may get its own size, and exactly four visible children
 * can form a two by two block.
 */
package cn.soldalix.groups.ui.view.ninegrid;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.soldalix.groups.R;

import java.lang.reflect.Array;

public abstract class AbstractNineGridLayout<T> extends ViewGroup {
    private int verticalGap;
    private int horizontalGap;

    /**
     * Written by onMeasure and read by onLayout; every placed child gets exactly this size.
     */
    private int cellWidth;
    private int cellHeight;

    private boolean fourInTwoColumns;
    private int singleWidth;
    private int singleHeight;
    private boolean useSingleSize;
    private boolean keepSingleRatio;

    public AbstractNineGridLayout(Context context) {
        this(context, null);
    }

    public AbstractNineGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without attributes every field keeps its Java default: zero gaps and sizes, and all
        // three flags false.
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.NineGridLayout);
            // 默认间隔
            int gap = array.getDimensionPixelSize(6, 0);
            // Both gaps fall back to the shared default gap when their own attribute is not set.
            horizontalGap = array.getDimensionPixelSize(1, gap);

            // 垂直间隔
            verticalGap = array.getDimensionPixelSize(7, gap);

            // 是否使用单张图片大小
            useSingleSize = array.getBoolean(2, true);

            // 4张图片时是否按两行两列显示
            fourInTwoColumns = array.getBoolean(0, true);

            // 单张图片的宽度
            singleWidth = array.getDimensionPixelSize(5, 0);

            // 单张图片的高度
            singleHeight = array.getDimensionPixelSize(3, 0);

            // 是否保持原图比例
            keepSingleRatio = array.getBoolean(4, true);

            array.recycle();
        }
        // Runs as the constructor's last step, after the attributes are read, so the children
        // exist before any measure.
        initChildren();
    }

    protected abstract void initChildren();

    protected void inflateChildren(int layout) {
        // Clears existing children first, so calling this again yields nine fresh children rather
        // than eighteen.
        removeAllViews();
        int childCount = 9;// 最多显示9张
        // Inflating with this layout as root attaches each inflated view as a child.
        for (int i = 0; i < childCount; i++) {
            // 添加Child，对应于数据
            LayoutInflater.from(getContext()).inflate(layout, this);
        }
    }

    @SuppressWarnings("SuspiciousNameCombination")
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();

        int displayCount = getNotGoneChildCount();

        // i walks all children while j counts only the ones placed, so GONE children leave no hole
        // in the grid.
        for (int i = 0, j = 0; i < childCount; i++) {
            View childView = getChildAt(i);

            if (childView.getVisibility() == GONE) {
                continue;
            }

            int iX = j % 3;
            int jY = j / 3;
            if (displayCount == 4 && fourInTwoColumns) {
                iX = j % 2;
                jY = j / 2;
            }
            // Example: with j = 4 in three columns, iX = 1 and jY = 1, so the child starts one
            // cell plus one gap to the right of and below the padding corner.
            int cl = iX * cellWidth + getPaddingLeft() + iX * horizontalGap;
            int ct = jY * cellHeight + getPaddingTop() + jY * verticalGap;
            int cr = cl + cellWidth;
            int cb = ct + cellHeight;

            childView.layout(cl, ct, cr, cb);

            // Children past the ninth placed one get no layout.
            if (++j == 9) {
                // 最多显示9张
                break;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

        int specWidth = MeasureSpec.getSize(widthMeasureSpec);
        int realWidth = specWidth - getPaddingLeft() - getPaddingRight();

        int displayCount = getNotGoneChildCount();

        if (displayCount == 1 && useSingleSize) {// 单张图片且设置保持原图大小
            // An unset or non-positive single size falls back to the full inner width, giving a
            // square of that width.
            cellWidth = singleWidth <= 0 ? realWidth : singleWidth;
            cellHeight = singleHeight <= 0 ? realWidth : singleHeight;

            // 处理显示区域大小
            if (cellWidth > realWidth && keepSingleRatio) {
                cellWidth = realWidth;
                // Example: singleWidth 600, singleHeight 400 and realWidth 300 give a 300 by 200
                // cell.
                cellHeight = (int) (cellWidth * 1.0f / singleWidth * singleHeight);
            }
        } else {// 多张图片
            // Example: realWidth 320 with horizontalGap 10 gives (320 - 20) / 3 = 100 pixels per
            // square cell; four items in two columns use the same cell size.
            cellWidth = (realWidth - horizontalGap * 2) / 3;
            cellHeight = cellWidth;
        }

        int specSize = MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY);

        int childHeightSpec = MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY);// 每一项的高度

        measureChildren(specSize, childHeightSpec);// 测量每一个子View

        if (heightSpecMode == MeasureSpec.EXACTLY) {// 具体的值和match_parent
            setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        } else {
            // 每行3项，共displayCount项
            int lineCount = (Math.min(displayCount, 9) - 1) / 3 + 1;

            // 每一项的高度 * 行数 + 除去额外的间隔，就得到整个GridLayout除去Padding的高度
            int totalHeight = cellHeight * lineCount + verticalGap * (lineCount - 1) + getPaddingTop() + getPaddingBottom();

            setMeasuredDimension(widthMeasureSpec, MeasureSpec.makeMeasureSpec(totalHeight, MeasureSpec.EXACTLY));// 设置测量宽高
        }
    }

    /**
     * Counts VISIBLE and INVISIBLE children alike; only GONE ones are left out.
     */
    private int getNotGoneChildCount() {
        int displayCount = 0;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getVisibility() != GONE) {
                displayCount++;
            }
        }
        return displayCount;
    }

    /**
     * Shows the first count children and sets the rest to GONE; zero hides all, and a count above
     * the child count shows all.
     */
    public void setDisplayCount(int count) {
        int childCount = getChildCount();

        for (int i = 0; i < childCount; i++) {
            getChildAt(i).setVisibility(i < count ? View.VISIBLE : View.GONE);// 显示个数
        }
    }

    @SuppressWarnings("unchecked")
    protected <V extends View> V[] findChildViews(int id, Class<V> clazz) {
        // The array is created with the runtime type clazz, so the unchecked cast to V[] at the
        // end holds; it has one slot per child, in child order.
        final View[] views = (View[]) Array.newInstance(clazz, getChildCount());// 创建VIew数组
        for (int i = 0; i < views.length; i++) {
            views[i] = getChildAt(i).findViewById(id);//  查找出数组
        }

        return (V[]) views;
    }
}
