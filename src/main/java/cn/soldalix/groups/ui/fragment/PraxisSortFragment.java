/*
 * Lets the user drag the options of a sort question into order, then uploads the question so the
 * server can build a merged image, and returns the updated question as JSON. onCreate parses the
 * question from the "text" argument and finishes when it is missing or has no options.
 * onActivityCreated fills the drag grid, shuffling first when is_add_enable is set. onItemMove
 * keeps the shared items list in the order shown. The confirm button uploads through
 * PraxisManager, and response 4368 stores the image URL and finishes with the result.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.PraxisManager;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.Praxis;
import cn.soldalix.groups.logic.transport.data.PraxisRequest;
import cn.soldalix.groups.logic.transport.data.Question;
import cn.soldalix.groups.logic.transport.data.QuestionInfo2;
import cn.soldalix.groups.logic.transport.data.QuestionOption;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.DragGridAdapter;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.ui.comm_view.DragGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 排序选择题
 */
@FragmentName("PraxisSortFragment")
public class PraxisSortFragment extends BaseFragment2 implements View.OnClickListener, DragGridView.OnChangeListener {
    private DragGridView gridView;
    /**
     * The same list object the adapter displays, so reordering it and notifying updates the grid.
     */
    private List<QuestionOption> items;
    private Question sortData;
    private DragGridAdapter sortAdapter;

    /**
     * 是否可以移动
     */
    private boolean addEnabled = false;

    /**
     * Returns an index from 1 to max - 1, retrying whenever 0 comes out; for max 3, Math.random()
     * * 3 floors to 0, 1 or 2, and 0 is drawn again. No index qualifies when max is 1, which is
     * why shuffle handles size 1 separately.
     */
    private int randomIndex(int max){
        int index = (int) (Math.random() * max);
        if(index > 0 && index < max){
            return index;
        }
        return randomIndex(max);
    }

    /**
     * Drains source into dest one random element at a time, always from index 1 or higher, so the
     * first source element is always placed last. For [A,B,C], removing B gives [A,C], then C,
     * then A: [B,C,A]; otherwise the result is [C,B,A]. Null entries are removed and dropped, and
     * the recursion goes one level per element.
     */
    private void shuffle(List<QuestionOption> source, List<QuestionOption> dest){
        if(source != null && !source.isEmpty()){
            // If dest is null the result goes into a local list the caller never sees;
            // onActivityCreated always passes a list.
            List<QuestionOption> result = dest == null ? new ArrayList<QuestionOption>() : dest;

            int size = source.size();
            if(size == 1){
                result.add(source.get(0));
            }else {
                int index = randomIndex(size);
                QuestionOption data = source.remove(index);
                if(data == null){
                    shuffle(source, result);
                }else {
                    result.add(data);
                    shuffle(source, result);
                }
            }
        }
    }

    private DragGridAdapter getSortAdapter(){
        if(sortAdapter== null){
            String dir = sortData.getDirection();
            // Direction "1" tells the adapter the layout is horizontal, the same test that sets
            // one column per option in onActivityCreated.
            sortAdapter = new DragGridAdapter(getActivity(), "1".equals(dir));
        }
        return sortAdapter;
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }

        Request r = response.getRequestInfo();
        int requestId = r.getRequestId();
        switch (requestId) {
            // The upload reply. If it carries no merged-image URL, the method returns without
            // finishing, and the loading view has already been dismissed.
            case 4368:
            {
                dismissLoading();
                MessageListResp data = (MessageListResp) response.getData();
                if (data == null || data.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                } else {
                    String url = data.getMergeLogo();
                    if(StringUtils.isEmpty(url)){
                        return;
                    }
                    sortData.setMergeLogo(url);
                    Intent i = new Intent();
                    // The result uses the same "text" key the fragment reads its input from.
                    i.putExtra("text", sortData.toJson());
                    finishWithResult(i);
                }
                break;
            }
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onItemMove(int _src, int _dst) {
        if (_src < _dst) { // 向后移动
            for (int i = _src; i < _dst; i++) {
                Collections.swap(items, i, i + 1);
            }
        } else if (_src > _dst) { // 向前移动
            for (int i = _src; i > _dst; i--) {
                Collections.swap(items, i, i - 1);
            }
        }

        getSortAdapter().notifyDataSetChanged();
    }

    @Override
    protected boolean isStandalone() {
        return false;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.drop_grid_view_item, parent, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        List<QuestionOption> options = sortData.getOptions();
        DragGridAdapter adapter = getSortAdapter();
        adapter.setDisplayType(sortData.getMediaType());
        if(addEnabled){
            List<QuestionOption> array = new ArrayList<>();
            // Passes the question's option list as the source, which shuffle empties through
            // remove().
            shuffle(options, array);
            adapter.setItems(array);
            items = array;
        }else {
            adapter.setItems(options);
            items = options;
        }

        boolean bool = "1".equals(sortData.getDirection());
        if (bool) {
            // Horizontal questions get one column per option so all options sit in one row; a null
            // or empty list still gets one column.
            gridView.setNumColumns(items == null || items.size() <= 0 ? 1 : items.size());
        }else {
            gridView.setNumColumns(1);
        }
        gridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;
            case R.id.title_right_img_btn:
            {
                // Submission needs a parsed question and at least one option in the current order.
                if(sortData == null){
                    return;
                }
                List<QuestionOption> options = items;
                if(options == null || options.isEmpty()){
                    return;
                }

                // Writes the dragged order back and clears the old image, so only the URL from
                // this upload is set on the result.
                sortData.setOptions(items);
                sortData.setMergeLogo((String) null);
                PraxisRequest r = new PraxisRequest();
                Praxis praxis = new Praxis();
                List<Question> questions = new ArrayList<>();
                questions.add(sortData);
                praxis.setQuestions(QuestionInfo2.fromQuestions(questions));
                r.setPraxis(praxis);
                showLoadingRes(R.string.submitting_data, false);
                initHandler();
                // initHandler runs first so the weak listener can deliver the reply to
                // handleResponse.
                new PraxisManager(getActivity().getApplicationContext()).uploadPraxisImage(getCurrentUserId(), r, new WeakRefResponseListener(this));
                break;
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // The arguments must be present; a missing or empty "text" closes the screen at once.
        String json = bundle.getString("text");
        if(StringUtils.isEmpty(json)){
            finishSelf();
            return;
        }

        sortData = Question.fromJson(json);
        if(sortData == null){
            finishSelf();
            return;
        }

        List<QuestionOption> options = sortData.getOptions();
        if(options != null && !options.isEmpty()){
            // is_add_enable is read only when options exist; a question without options finishes
            // instead.
            addEnabled = bundle.getBoolean("is_add_enable", false);
        }else {
            finishSelf();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);
        UIAction.setTitleText(this, R.string.praxis_sort_title);
        UIAction.setRightTitleImageButton(view, R.drawable.ic_ok, this);

        gridView = (DragGridView) view.findViewById(R.id.grid);
        // Dragging is allowed only when addEnabled is set; a drag starts after a 50 ms press.
        gridView.setMoveEnable(addEnabled);
        gridView.setDragResponseMS(50L);
        gridView.setOnChangeListener(this);
    }
}
