/*
 * Shows the options of a choice question in a two-column grid and tracks which ones the user
 * selected. bindQuestion stores the question and status and hands its options to the adapter.
 * Taps, whether they come from the adapter or from a VcPraxisOptionView inside a row, all go
 * through toggleOption. That method flips the option's selected flag and keeps selectedOptions in
 * step, allowing several selections only for type "7". getStudentAnswers sends the ids of options
 * whose selected flag is set, so the flags on the question's options are what gets submitted.
 */
package cn.soldalix.groups.ui.view.vclib;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.QuestionInfo2;
import cn.soldalix.groups.logic.transport.data.QuestionOption;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.utils.GridSpaceDecoration;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;

import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class VcPraxisOptionGroup extends RecyclerView implements BaseQuickAdapter.OnItemClickListener, PraxisAnswerable {

    private GroupAdapter adapter;
    private String questionType;
    /**
     * Status passed to bindQuestion. A value of "2" blocks any selection change and is also passed
     * on to each option row.
     */
    public String status;

    /**
     * Selected options in the order chosen, and the list returned by getSelectOptions.
     * Single-choice mode evicts index 0.
     */
    private List<QuestionOption> selectedOptions;
    private QuestionInfo2 question;
    PraxisAnswerListener answerListener;
    /**
     * Starts true and is pushed to every row on the next rebind of the adapter.
     */
    private boolean showAnswer;

    public VcPraxisOptionGroup(Context context) {
        this(context, null);
    }

    public VcPraxisOptionGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VcPraxisOptionGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        selectedOptions = new ArrayList<>();
        showAnswer = true;
        initView();
    }

    private void initView() {
        adapter = new GroupAdapter();
        setLayoutManager(new GridLayoutManager(getContext(), 2));
        setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        addItemDecoration(new GridSpaceDecoration(UiUtils.dp2px(getContext(), 10.0F), 0));
    }

    public List<QuestionOption> getSelectOptions() {
        return selectedOptions;
    }

    @Override
    public void getStudentAnswers() {
        if(answerListener == null) return;
        // Reads isSelected on the bound question's options rather than the selectedOptions list,
        // and sends only their ids. If nothing is selected, the listener gets an empty option
        // list.
        List<QuestionOption> selectedOptions = this.question.getOptions();
        if(Utility.isCollectionNotEmpty(selectedOptions)) {
            io.reactivex.Observable.fromIterable(selectedOptions)
                    .filter(new Predicate<QuestionOption>() {
                @Override
                public boolean test(QuestionOption o) throws Exception {
                    return o.isSelected();
                }
            }).map(new Function<QuestionOption, QuestionOption>() {
                @Override
                public QuestionOption apply(QuestionOption o) throws Exception {
                    QuestionOption option = new QuestionOption();
                    option.setId(o.getId());
                    return option;
                }
            }).collect(new Callable<List<QuestionOption>>() {
                @Override
                public List<QuestionOption> call() throws Exception {
                    return new ArrayList<>();
                }
            }, new BiConsumer<List<QuestionOption>, QuestionOption>() {
                @Override
                public void accept(List<QuestionOption> o, QuestionOption o2) throws Exception {
                    o.add(o2);
                }
            }).subscribe(new BiConsumer<List<QuestionOption>, Throwable>() {
                @Override
                public void accept(List<QuestionOption> o, Throwable throwable) throws Exception {
                    QuestionInfo2 question = new QuestionInfo2();
                    question.setOptions(o);

                    question.setOptions(o);
                    question.setId(VcPraxisOptionGroup.this.question.getId());
                    answerListener.onAnswer(question);
                }
            });
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        toggleOption((QuestionOption) this.adapter.getItem(position));
    }

    /**
     * Rebinding all rows applies the new flag to every VcPraxisOptionView.
     */
    @Override
    public void setResultShowAnswerEnable(boolean enable) {
        this.showAnswer = enable;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setVcPraxisAnswerResponse(PraxisAnswerListener listener) {
        this.answerListener = listener;
    }

    @Override
    public void bindQuestion(QuestionInfo2 question, String status) {
        this.status = status;
        this.question = question;
        this.questionType = this.question.getType();
        List<QuestionOption> options = this.question.getOptions();

        adapter.setNewData(options);
    }

    /**
     * Lets a tap inside a row's own view toggle the option in the same way as a tap on the row.
     */
    VcPraxisOptionView.OptionClickListener optionClickListener = new VcPraxisOptionView.OptionClickListener() {
        @Override
        public void onOptionClick(QuestionOption option) {
            toggleOption(option);
        }
    };


    @Override
    public View getView() {
        return this;
    }

    /**
     * Ignored when status is "2", when the question is already answered, or when the type is
     * empty.
     */
    private void toggleOption(QuestionOption option) {
        if("2".equals(this.status) || question.getIsAnswer()) {
            return;
        }
        if(!StringUtils.isNotEmpty(this.questionType)) return;
        // Branches on the boolean that setSelected returns. On true the option joins the list, and
        // otherwise it is removed.
        if(option.setSelected(!option.isSelected())) {
            // every type but "7" allows only one selected option
            if(!"7".equals(questionType) && selectedOptions.size() >= 1) {
                QuestionOption removeOption = selectedOptions.remove(0);
                removeOption.setSelected(false);
            }
            selectedOptions.add(option);
        }else {
            selectedOptions.remove(option);
        }
        // Redraws every row so an evicted option also shows as unselected.
        adapter.notifyDataSetChanged();
    }

    public class GroupAdapter extends BaseQuickAdapter<QuestionOption, BaseRVHolderWrapper> {

        public GroupAdapter() {
            super(R.layout.item_vc_lib_option);
        }

        @Override
        protected void convert(BaseRVHolderWrapper helper, QuestionOption item) {
            VcPraxisOptionView view = helper.getView(R.id.options_view);
            view.setResultShowAnswerEnable(showAnswer);
            view.setOptionClickListener(optionClickListener);
            // Each row gets the click listener and the current showAnswer, answered state and
            // status on every bind.
            view.bind(item, question.getIsAnswer(), status);
        }
    }
}
