/*
 * Lets the user build a list of questionnaire questions and hand it back as JSON. The incoming
 * list arrives as JSON in the "text" argument. The ListView shows those questions followed by
 * footer rows, one for each category that the 1281 response returns. Tapping a footer opens the
 * editor for that category with request code 1 to add a question; tapping a question opens its
 * editor with code 2 to replace it in place. onActivityResult parses the returned JSON into the
 * shared questions list and refreshes the adapter. The OK button serialises the list into the
 * "text" result. QuestionAdapter draws each question with one of three row layouts chosen by its
 * numeric type, and ScoreAdapter fills the grid of score questions.
 */
package cn.soldalix.groups.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryRequest;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.adapter.ContextListAdapter;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.QuestionnaireMediaView;
import cn.soldalix.groups.ui.view.QuestionnaireOptionView;
import cn.soldalix.groups.ui.view.membergrid.FlaggedBaseAdapter;
import cn.soldalix.groups.ui.view.membergrid.MemberGridExtGridView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

@FragmentName("SelectQuestionFragment")
public class SelectQuestionFragment extends BaseFragment2 implements AdapterView.OnItemClickListener, View.OnClickListener {

    private ListView listView;
    private QuestionAdapter adapter;
    private ArrayList<QuestionInfo.Question> questions;
    private List<CategoryResp.Category> categories;
    /**
     * Position of the question opened for editing, or -1 when none is open. onItemClick sets it,
     * and a request-code-2 result consumes it and resets it to -1.
     */
    private int selectedIndex = -1;

    /**
     * An empty or null list is returned as a null "text" extra rather than as an empty JSON array.
     */
    private void returnQuestions() {
        String text;
        if (Utility.isCollectionNotEmpty(questions)) {
            text = JsonUtils.getGson().toJson(questions);
        } else {
            text = null;
        }
        Intent intent = new Intent();
        intent.putExtra("text", text);
        finishWithResult(intent);
    }

    /**
     * The text is the JSON list of existing questions, which onCreate parses back into the
     * questions field.
     */
    public static Intent newIntent(Context context, String text) {
        Intent intent = NormalActivity.newFragmentIntent(context, SelectQuestionFragment.class);
        intent.putExtra("text", text);
        return intent;
    }

    @Override
    protected void handleResponse(Response response) {
        // Responses that arrive after the fragment is detached are dropped, because showCategories
        // inflates views with the activity.
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            case 1281: {
                CategoryResp resp = (CategoryResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    categories = resp.getCategorys();
                    showCategories(categories);
                } else {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                }
                break;
            }
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        // Requests the category list with this fragment as listener; its 1281 response builds the
        // footers and attaches the adapter.
        new CategoryRequest(getActivity()).queryCategoryListByParentId(getCurrentUserId(), 0L, "173", null, true, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        switch (resultCode) {
            case Activity.RESULT_OK: {
                switch (requestCode) {
                    // Code 1 comes from a category footer and adds a question; code 2 comes from
                    // an existing row and replaces it.
                    case 1: case 2: {
                        if (data == null) {
                            return;
                        }
                        String text = data.getStringExtra("text");
                        if (StringUtils.isEmpty(text)) {
                            return;
                        }
                        QuestionInfo.Question question = QuestionInfo.Question.fromJson(text);
                        if (question == null) {
                            return;
                        }
                        // When no list came in the arguments, the first result creates the list
                        // and hands it to the adapter so later changes show in the same instance.
                        if (questions == null) {
                            questions = new ArrayList<>();
                            adapter.setItems(questions);
                        }
                        if (1 == requestCode) {
                            questions.add(question);
                        } else {
                            // An edit result with no recorded position is dropped rather than
                            // appended.
                            if (selectedIndex != -1) {
                                questions.set(selectedIndex, question);
                                selectedIndex = -1;
                            }
                        }
                        adapter.notifyDataSetChanged();
                        break;
                    }
                    default:
                        super.onActivityResult(requestCode, resultCode, data);
                        break;
                }
                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // OK returns the current list as the result; back finishes without a result.
            case R.id.title_right_img_btn:
                returnQuestions();
                break;
            case R.id.title_left_img_btn:
                finishSelf();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        if (arg != null) {
            String text = arg.getString("text");
            if (StringUtils.isNotEmpty(text)) {
                // The parsed list is cast to ArrayList so returnQuestions and onActivityResult can
                // keep working on this field.
                questions = (ArrayList) Utility.fromJsonList(text, QuestionInfo.Question.class);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int requestCode;
        QuestionInfo.Question question;
        CategoryResp.Category category = null;
        String type = null;
        String value = null;
        String title = null;

        // 已有题目为编辑，底部分类项为新建
        if (questions != null && position < questions.size()) {
            // Positions below questions.size() are question rows; the rest are footers whose tag
            // holds their Category. With 3 questions, position 3 is the first footer.
            requestCode = 2;
            selectedIndex = position;
            question = adapter.getItem(position);
            type = question.getType();
            value = question.toJson();
            title = question.getTitle();
        } else {
            requestCode = 1;
            category = (CategoryResp.Category) view.getTag();
            type = category.getValue();
            title = category.getName();
        }
        // The type chooses the editor screen. value stays null for a new question, so the editor
        // starts empty. Type "11" also passes the title and 20. Any other type only shows an
        // unsupported toast.
        switch (type) {
            case "1": {
                startActivityForResult(NormalActivity.newOptionQuestionIntent(getActivity(), "1", value), requestCode);
                break;
            }
            case "2": {
                startActivityForResult(NormalActivity.newOptionQuestionIntent(getActivity(), "2", value), requestCode);
                break;
            }
            case "3": {
                startActivityForResult(NormalActivity.newTextQuestionIntent(getActivity(), value), requestCode);
                break;
            }
            case "11" : {
                startActivityForResult(NormalActivity.newTitledQuestionIntent(getActivity(), value, title, 20), requestCode);
                break;
            }
            case "5": {
                startActivityForResult(NormalActivity.newScoreQuestionIntent(getActivity(), value), requestCode);
                break;
            }
            case "4": {
                startActivityForResult(NormalActivity.newQuestionIntent(getActivity(), value), requestCode);
                break;
            }
            default: {
                showToastText(R.string.publish_unsupported_temporary);
                break;
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitleText(this, R.string.publish_enter_question);
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightTitleImageButton(view, R.drawable.ic_ok, this);
        view.findViewById(R.id.empty_view);
        listView = (ListView) view.findViewById(R.id.list);

        listView.setOnItemClickListener(this);

        // The adapter is attached later in showCategories, after the category footers have been
        // added to the list.
        adapter = new QuestionAdapter(getActivity());
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_list_view, container, false);
    }

    private void showCategories(List<CategoryResp.Category> categories) {

        if (Utility.isCollectionNotEmpty(categories)) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            for (CategoryResp.Category category : categories) {
                View root = inflater.inflate(R.layout.pref_item_key_a, listView, false);
                root.setTag(category);
                UIAction.setKeyText(root, category.getName());
                listView.addFooterView(root);
            }
        }
        // The adapter is attached only once, and this happens even when there are no categories,
        // so existing questions still appear.
        if (listView.getAdapter() == null) {
            adapter.setCategories(categories);
            adapter.setItems(questions);
            listView.setAdapter(adapter);
        }
    }

    /**
     * A row's view type is the index of its row layout, and the row layout is chosen by the numeric
     * question type.
     */
    public static class QuestionAdapter extends ContextListAdapter<QuestionInfo.Question> {

        private List<CategoryResp.Category> categories;

        public QuestionAdapter(Context context) {
            super(context);
        }

        @Override
        public View createView(int position, View convertView, ViewGroup parent) {
            QuestionInfo.Question question = getItem(position);
            // Parsing normalises the type, so "05" becomes "5". A non-numeric type throws
            // NumberFormatException.
            String type = Integer.parseInt(question.getType()) + "";
            View view = convertView;
            switch (type) {
                case "1" :
                case "2" : {
                    OptionHolder holder;
                    // Reusing convertView and casting its tag depend on getItemViewType giving
                    // each layout its own view type, so ListView returns only views of the same
                    // layout here.
                    if (convertView == null) {
                        view = getInflater().inflate(R.layout.questionnaire_single_item, parent, false);
                        holder = new OptionHolder();
                        holder.mediaView = (QuestionnaireMediaView) view.findViewById(R.id.questionnaire_media_view);
                        holder.optionView = (QuestionnaireOptionView) view.findViewById(R.id.options_view);
                        view.setTag(holder);
                    } else {
                        holder = (OptionHolder) convertView.getTag();
                    }
                    // Questions are numbered from 1, so position 0 is shown as question 1.
                    bindHolder(question, holder, position + 1);
                    holder.optionView.setOptionInfos(question.getOptions());
                    break;
                }
                case "3" :
                case "11" :
                default: {
                    BaseHolder holder;
                    if (convertView == null) {
                        view = getInflater().inflate(R.layout.questionnaire_essay_item, parent, false);
                        holder = new BaseHolder();
                        holder.mediaView = (QuestionnaireMediaView) view.findViewById(R.id.questionnaire_media_view);
                        view.setTag(holder);
                    } else {
                        holder = (BaseHolder) convertView.getTag();
                    }
                    bindHolder(question, holder, position + 1);
                    break;
                }
                case "5" : {
                    GridHolder holder;
                    if (convertView == null) {
                        view = getInflater().inflate(R.layout.questionnaire_score_item, parent, false);
                        holder = new GridHolder();
                        holder.mediaView = (QuestionnaireMediaView) view.findViewById(R.id.questionnaire_media_view);
                        holder.grid = (MemberGridExtGridView) view.findViewById(R.id.grid);
                        holder.grid.setInScrollContainer(true);
                        view.setTag(holder);
                    } else {
                        holder = (GridHolder) convertView.getTag();
                    }

                    bindHolder(question, holder, position + 1);
                    List<QuestionInfo.Option> options = question.getOptions();
                    if (options != null && !options.isEmpty()) {
                        // The grid size is the first option's start value; a start value of 5
                        // gives five cells labelled 1 to 5.
                        int startValue = options.get(0).getStartValue();
                        ScoreAdapter adapter = new ScoreAdapter(startValue);
                        holder.grid.setVisibility(View.VISIBLE);
                        holder.grid.setMembers(adapter);
                        holder.grid.refresh();
                    } else {
                        holder.grid.setVisibility(View.GONE);
                    }
                    break;
                }
            }
            return view;
        }

        public void setCategories(List<CategoryResp.Category> categories) {
            this.categories = categories;
        }
        @Override
        public int getItemViewType(int position) {
            // Must map types the same way the switch in createView does: 1 and 2 use the option
            // layout, 5 uses the score grid, and any other type uses the essay layout.
            switch (Integer.parseInt(getItem(position).getType())) {
                case 1:
                case 2:
                    return 0;
                case 5:
                    return 2;
                default:
                    return 1;
            }
        }

        /**
         * The type count equals the number of row layouts.
         */
        @Override
        public int getViewTypeCount() {
            return 3;
        }

        public static class BaseHolder {
            QuestionnaireMediaView mediaView;
        }

        public static class OptionHolder extends BaseHolder {
            QuestionnaireOptionView optionView;
        }

        public static class GridHolder extends BaseHolder {
            MemberGridExtGridView grid;
        }

        /**
         * Every layout has a QuestionnaireMediaView, so binding the question and its number is
         * shared through BaseHolder.
         */
        private void bindHolder(QuestionInfo.Question q, BaseHolder holder, int index) {
            holder.mediaView.setQuestion(q, index);
        }
    }

    private static class ScoreAdapter extends FlaggedBaseAdapter {

        /**
         * Number of grid cells, taken from the first option's start value.
         */
        int count;

        private class ScoreHolder {
            TextView text;
        }

        public ScoreAdapter(int count) {
            this.count = count;
        }

        @Override
        public View getItemView(View convertView, LayoutInflater inflater, ViewGroup parent, int position) {
            ScoreHolder holder;
            View view;
            if (convertView == null) {
                holder = new ScoreHolder();
                view = inflater.inflate(R.layout.score_item, parent, false);
                holder.text = (TextView) view.findViewById(R.id.score_text);
                view.setTag(holder);
            } else {
                holder = (ScoreHolder) convertView.getTag();
                view = convertView;
            }
            // Labels run from 1 up to count, taken from the position rather than from the start
            // value.
            holder.text.setText(String.valueOf(position + 1));
            return view;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object getItem(int position) {
            // Items are only their positions, since each cell's label is derived from the
            // position.
            return position;
        }
    }
}
