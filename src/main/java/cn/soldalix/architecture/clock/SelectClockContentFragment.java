/*
 * Edits an ordered list of clock-in content questions that arrives as JSON and is handed back as a
 * result object when the title check button is pressed. A category query loads the question kinds
 * the user may add. The footer row opens a picker of those kinds, and the chosen kind launches the
 * matching question editor. Editors started for adding report back through deleteResultListener,
 * which appends the new question. Editors started from a tapped row report back through
 * itemResultListener, which replaces or removes the question at selectedPosition.
 * QuestionnaireAdapter renders the list and is refreshed with notifyDataSetChanged after each
 * change.
 */
package cn.soldalix.architecture.clock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryRequest;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.fragment.BaseListFragment4;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.NormalActivityUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

@FragmentName("SelectClockContentFragment")
public class SelectClockContentFragment extends BaseListFragment4 {

    private QuestionnaireAdapter adapter;
    /**
     * Index into questions of the row last tapped. It is set in onItemClick before the editor
     * opens and read back in handleEditResult.
     */
    private int selectedPosition;
    /**
     * Raw JSON list of questions, taken from the fragment arguments in onCreate and parsed once in
     * onActivityCreated.
     */
    private String json;
    /**
     * Built on first use from categories and then reused, so categories that arrive later do not
     * change its items.
     */
    private OptionsDialog categoryPicker;
    private ArrayList<CategoryResp.Category> categories;

    /**
     * Integer forms of the category values "1" to "5". openByType compares the picker item id,
     * which is parsed from a category value, against them.
     */
    private static final int TYPE_ONE = Integer.parseInt("1");
    private static final int TYPE_TWO = Integer.parseInt("2");
    private static final int TYPE_THREE = Integer.parseInt("3");
    private static final int TYPE_FIVE = Integer.parseInt("5");
    private static final int TYPE_FOUR = Integer.parseInt("4");


    /**
     * Launches the editor for a new question of the picked kind, with no existing JSON. All kinds
     * share request code 16386 and deleteResultListener, so every add ends in handleAddResult.
     * Kinds 1 and 2 both open the choice editor but pass their own type string, and an id matching
     * none of the constants opens nothing.
     */
    private void openByType(int type) {
        if (type == TYPE_ONE) {
            Intent intent = NormalActivity.createChoiceQuestionIntent(getActivity(), "1", null);
            hideImageIcon(intent);
            startActivityWithCallback(intent, 16386, deleteResultListener);
        } else if (type == TYPE_TWO) {
            Intent intent = NormalActivity.createChoiceQuestionIntent(getActivity(), "2", null);
            hideImageIcon(intent);
            startActivityWithCallback(intent, 16386, deleteResultListener);
        } else if (type == TYPE_THREE) {
            Intent intent = NormalActivity.createEssayQuestionIntent(getActivity(), (String) null);
            hideImageIcon(intent);
            startActivityWithCallback(intent, 16386, deleteResultListener);
        } else if (type == TYPE_FIVE) {
            Intent intent = NormalActivity.createScoreQuestionIntent(getActivity(), (String) null);
            hideImageIcon(intent);
            startActivityWithCallback(intent, 16386, deleteResultListener);
        } else if (type == TYPE_FOUR) {
            startActivityWithCallback(ClockDataCollectionFragment.newIntent(getActivity(), null), 16386, deleteResultListener);
        }
    }

    /**
     * Receives results from editors started by openByType and hands them to handleAddResult.
     */
    private BaseFragment2.ResultCallback deleteResultListener = new BaseFragment2.ResultCallback() {
        @Override
        public void onResult(int requestCode, int resultCode, Intent data) {
            handleAddResult(data);
        }
    };
    /**
     * The list being edited. It stays null until JSON arguments or a first add create it, and it
     * is passed to the adapter through setItems.
     */
    private List<QuestionInfo.Question> questions;


    /**
     * Receives results from editors opened on an existing row in onItemClick.
     */
    private BaseFragment2.ResultCallback itemResultListener = new BaseFragment2.ResultCallback() {
        @Override
        public void onResult(int requestCode, int resultCode, Intent data) {
            handleEditResult(data);
        }
    };

    /**
     * Does nothing until a category response has filled categories. Each category value is parsed
     * as an int to become the item id, so a value that is not an integer string throws
     * NumberFormatException while the dialog is built.
     */
    private void showCategoryPicker() {
        if (Utility.isCollectionEmpty(categories)) {
            return;
        }
        if (null == categoryPicker) {
            categoryPicker = OptionsDialog.create(getActivity());
            for (CategoryResp.Category category : categories) {
                categoryPicker.addItem(Integer.parseInt(category.getValue()), category.getName());
            }
            categoryPicker.setOnItemSelectedListener(new OptionsDialog.OnItemSelectedListener() {
                @Override
                public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
                    openByType(item.getId());
                }
            });
        }
        categoryPicker.show();
    }

    /**
     * The editor's question JSON is read from the "text" extra. A null intent, empty text or JSON
     * that fromJson turns into null leaves the list untouched.
     */
    private void handleAddResult(Intent data) {
        if (data == null) {
            return;
        }
        String json = data.getStringExtra("text");
        if (StringUtils.isEmpty(json)) {
            return;
        }
        QuestionInfo.Question question = QuestionInfo.Question.fromJson(json);
        if (question == null) {
            return;
        }
        // The list is still null when no JSON arguments were passed, so the first add creates it.
        if (questions == null) {
            questions = new ArrayList<>();
        }
        questions.add(question);
        adapter.setItems(questions);
        adapter.notifyDataSetChanged();
    }

    /**
     * An edit result either flags deletion with IS_DELETED or returns replacement JSON under
     * "text"; both act on selectedPosition.
     */
    private void handleEditResult(Intent data) {
        if (data == null) {
            return;
        }
        boolean isDeleted = data.getBooleanExtra("IS_DELETED", false);
        if (isDeleted) {
            questions.remove(selectedPosition);
            adapter.notifyDataSetChanged();
            return;
        }
        String json = data.getStringExtra("text");
        if (StringUtils.isEmpty(json)) {
            return;
        }
        QuestionInfo.Question question = QuestionInfo.Question.fromJson(json);
        if (question == null) {
            return;
        }
        // Removing and then inserting at the same index keeps the question's place: editing index
        // 2 of a four-item list leaves the new version at index 2.
        questions.remove(selectedPosition);
        questions.add(selectedPosition, question);
        adapter.setItems(questions);
        adapter.notifyDataSetChanged();
    }

    private void hideImageIcon(Intent newIntent) {
        // Every editor started from this screen gets show_image_icon set to false.
        newIntent.putExtra("show_image_icon", false);
    }

    @Override
    protected void handleResponse(Response response) {
        // Only responses with request id 1280 are read as category lists here; others go to the
        // base class. A null payload leaves categories as it was, so the picker stays unavailable.
        int requestId = response.getRequestInfo().getRequestId();
        if (requestId != 1280) {
            super.handleResponse(response);
            return;
        }

        dismissLoading();
        CategoryResp r = (CategoryResp) response.getData();
        if (r == null) {
            return;
        }
        categories = r.getCategorys();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CategoryRequest request = new CategoryRequest(getAppContext());
        // Starts the category load that showCategoryPicker depends on; until a response fills
        // categories, the add row does nothing.
        request.queryCategory(getCurrentUserId(), 0L, "274", createWeakResponseListener());
        // Arguments JSON is parsed into the working list only when present, and the adapter is
        // filled only if the parse yields questions.
        if (StringUtils.isNotEmpty(json)) {
            questions = Utility.fromJsonList(json, QuestionInfo.Question.class);
            if (Utility.isCollectionNotEmpty(questions)) {
                adapter.setItems(questions);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The footer row is given custom_id in onViewCreated, so this branch is the add action.
        if (id == R.id.custom_id) {
            showCategoryPicker();
        } else if (id == R.id.title_right_img_btn) {
            // An empty list is refused with a hint instead of being returned as the result.
            if (Utility.isCollectionEmpty(questions)) {
                showMessage(getFormattedString(R.string.hint_input_what, R.string.clock_content));
                return;
            }
            setResultObject(questions);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // getArguments() must be non-null here. A missing "json" entry leaves json null, and the
        // list then starts empty.
        json = args.getString("json");
    }

    @Override
    protected int getLayoutId() {
        return -1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The picker exists only if it was opened, so its items are cleared only in that case.
        if (categoryPicker != null) {
            categoryPicker.clearItems();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Taps on the header row have a position below the header count and are ignored.
        if ((parent instanceof ListView) && ((position - ((ListView) parent).getHeaderViewsCount()) < 0)) {
            return;
        }

        // Subtracts the one header row to turn a list position into an index into questions:
        // tapping the first question (list position 1) selects index 0.
        selectedPosition = position - 1;

        // The footer row was added without a data item, so tapping it yields null here and the
        // method returns.
        QuestionInfo.Question item = (QuestionInfo.Question) parent.getItemAtPosition(position);
        if (item == null) {
            return;
        }

        // Reopens the question in the editor for its type, passing its current JSON. Types other
        // than "1", "2", "3", "5" and "10" open nothing. Every edit shares request code 36867 and
        // itemResultListener.
        String type = item.getType();
        if ("1".equals(type) || "2".equals(type)) {
            Intent intent = NormalActivity.createChoiceQuestionIntent(getActivity(), type, item.toJson());
            hideImageIcon(intent);
            startActivityWithCallback(intent, 36867, itemResultListener);
        } else if ("3".equals(type)) {
            Intent intent = NormalActivity.createEssayQuestionIntent(getActivity(), item.toJson());
            hideImageIcon(intent);
            startActivityWithCallback(intent, 36867, itemResultListener);
        } else if ("5".equals(type)) {
            Intent intent = NormalActivity.createScoreQuestionIntent(getActivity(), item.toJson());
            hideImageIcon(intent);
            startActivityWithCallback(intent, 36867, itemResultListener);
        } else if ("10".equals(type)) {
            startActivityWithCallback(ClockDataCollectionFragment.newIntent(getActivity(), item.toJson()), 36867, itemResultListener);
        }
    }

    @Override
    protected boolean isFooterEnabled() {
        return true;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setRightTitleImageButton(view, R.drawable.ic_ok, this);
        adapter = new QuestionnaireAdapter(getActivity());
        listView.setAdapter(adapter);

        // The add row reuses the preference item layout with its right-hand button wired to this
        // fragment's onClick.
        View addView = LayoutInflater.from(getActivity()).inflate(R.layout.pref_item, listView, false);
        UIAction.setRightTitleButton(addView, R.id.item, R.string.add_clock_content, this);
        addView.setId(R.id.custom_id);
        listView.addFooterView(addView);

        View hintView = LayoutInflater.from(getActivity()).inflate(R.layout.list_section_item, listView, false);
        UIAction.setSectionTitleText(hintView, R.string.add_clock_hint);
        // Exactly one header is added, which the position - 1 in onItemClick relies on.
        listView.addHeaderView(hintView);
        UIAction.setTitleText(this, R.string.clock_content);
    }

    /**
     * Passes the questions JSON under the "json" key, the same key onCreate reads from the
     * fragment arguments.
     */
    public static Intent newIntent(Context context, String json) {
        return NormalActivityUtil.createFragmentIntent(context, SelectClockContentFragment.class)
                .putExtra("json", json);
    }
}
