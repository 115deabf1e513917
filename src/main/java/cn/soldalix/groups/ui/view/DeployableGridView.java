/*
 * Wraps a title TextView and a MemberGridExtGridView, which it finds by id once inflation
 * finishes, and keeps the position passed to setData. setData builds an EvaluateGridAdapter over
 * the categories, gives it and the item listener to the grid, and refreshes the grid. Taps on the
 * title toggle the grid between shown and gone.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.ui.adapter.EvaluateGridAdapter;
import cn.soldalix.groups.ui.view.membergrid.MemberGrid;
import cn.soldalix.groups.ui.view.membergrid.MemberGridExtGridView;

import java.util.List;

/**
 * A titled grid of medals that folds open and shut when its title is tapped. The grid shows the
 * categories; a tap on a medal goes to the given listener.
 */
public class DeployableGridView extends LinearLayout implements View.OnClickListener {

    private TextView titleView;
    private MemberGridExtGridView gridView;
    private int position;

    public DeployableGridView(Context context) {
        this(context, null);
    }

    public DeployableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // setData and onClick use both children, so they must only be called on a view inflated
        // with children whose ids are title and grid.
        titleView = (TextView) findViewById(R.id.title);
        gridView = (MemberGridExtGridView) findViewById(R.id.grid);
        if (titleView != null) {
            titleView.setOnClickListener(this);
        }
    }

    public MemberGridExtGridView getGridView() {
        return gridView;
    }

    public int getPosition() {
        return position;
    }

    public void setData(MemberGrid.OnGridItemClickListener listener, List<CategoryResp.Category> categories,
                        String title, int position) {
        // Only stored for getPosition, so a caller can tell which of several such views this one
        // is.
        this.position = position;
        titleView.setText(title);
        EvaluateGridAdapter adapter = new EvaluateGridAdapter(getContext(), null);
        adapter.setCategories(categories);
        gridView.setMembers(adapter);
        gridView.setOnGridItemClickListener(listener);
        // refresh runs last, after the adapter and listener are in place.
        gridView.refresh();
    }

    @Override
    public void onClick(View v) {
        // GONE rather than INVISIBLE, so a folded grid takes no room in the vertical layout.
        gridView.setVisibility(gridView.getVisibility() == VISIBLE ? GONE : VISIBLE);
    }
}
