/*
 * Shows the answer to a sorting question in a fixed grid. The question comes as JSON in the "text"
 * argument, and the fragment finishes when that is empty or cannot be parsed. The grid is filled
 * once the activity exists, with dragging turned off.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.Question;
import cn.soldalix.groups.logic.transport.data.QuestionOption;
import cn.soldalix.groups.ui.adapter.DragGridAdapter;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.ui.comm_view.DragGridView;

import java.util.List;

@FragmentName("PraxisSortResultFragment")
public class PraxisSortResultFragment extends BaseFragment2
        implements View.OnClickListener {
    private DragGridView gridView;
    private Question praxisResult;
    private DragGridAdapter adapter;

    /**
     * Created on first use; direction "1" is passed as the adapter's flag, and result mode is
     * turned on.
     */
    private DragGridAdapter ensureAdapter() {
        if (adapter == null) {
            String direction = praxisResult.getDirection();
            adapter = new DragGridAdapter(getActivity(), "1".equals(direction));
            adapter.setShowResult(true);
        }
        return adapter;
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater,
                    ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.drop_grid_view_item, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Null here means onCreate already called finishSelf, so there is nothing to show.
        if (praxisResult == null) {
            return;
        }
        List<QuestionOption> options = praxisResult.getOptions();
        DragGridAdapter adapter = ensureAdapter();
        adapter.setDisplayType(praxisResult.getMediaType());
        adapter.setItems(options);

        boolean vertical = "1".equals(praxisResult.getDirection());
        if (vertical) {
            // 方向为 1 时所有选项排成一行，有数据时列数等于选项数，否则为 1
            int numColumns = 1;
            if(options != null && options.size() > 0){
                numColumns = options.size();
            }
            gridView.setNumColumns(numColumns);
        } else {
            // 其他方向时列数为 1
            gridView.setNumColumns(1);
        }

        // The adapter is attached after the column count is set, so the first layout already uses
        // the right number of columns.
        gridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        }
    }

    /**
     * Both an empty argument and a failed parse end the fragment; a missing Bundle is not checked,
     * so the argument is required.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        String json = bundle.getString("text");
        if (StringUtils.isEmpty(json)) {
            finishSelf();
            return;
        }
        praxisResult = Question.fromJson(json);
        if (praxisResult == null) {
            finishSelf();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitleLeftImageBtn(view, R.drawable.ic_back, this);
        UIAction.setTitle(this, R.string.praxis_answer_result_title);
        gridView = (DragGridView) view.findViewById(R.id.grid);
        // Moving is disabled so the shown result cannot be reordered; the drag response is set to
        // 50 ms.
        gridView.setMoveEnable(false);
        gridView.setDragResponseMS(50L);
    }
}
