/*
 * Shows a dictation detail page: the group name as subtitle and a numbered list of each question's
 * explanation. onCreate reads "group_name" and "extension_json" from the arguments, parses the
 * JSON into a Praxis and finishes the page when parsing fails or there are no questions.
 * onViewCreated switches the shared detail layout to its text section and keeps the
 * ExpandTextView. onActivityCreated then fills that view from buildContentText, which parses the
 * same JSON again. That call order matters, because contentText is null until onViewCreated has
 * run.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.Praxis;
import cn.soldalix.groups.logic.transport.data.Question;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.ExpandTextView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.List;

/**
 * 听写
 */
@FragmentName("DictationContentMessageFragment")
public class DictationContentMessageFragment extends BaseFragment2 implements View.OnClickListener {

    private String groupName;
    private String extensionJson;
    private ExpandTextView contentText;
    private List<Question> dictationItems;

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.push_set_model_esssay_message_detial_view, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so contentText is already assigned.
        contentText.setText(StringUtils.nullToEmpty(buildContentText(extensionJson)));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments both fields stay null and the page shows empty content instead of
        // finishing.
        if (bundle == null) {
            return;
        }
        if (bundle.containsKey("group_name")) {
            groupName = bundle.getString("group_name");
        }

        if (bundle.containsKey("extension_json")) {
            extensionJson = bundle.getString("extension_json");
        }
        // Missing or empty JSON also leaves the page open with empty content; only unparsable JSON
        // or an empty question list finishes it.
        if (StringUtils.isEmpty(extensionJson)) {
            return;
        }
        Praxis p = Praxis.fromJson(extensionJson);
        if (p == null) {
            finishSelf();
            return;
        }

        // The double cast turns the wildcard question list from Praxis into a List<Question>.
        dictationItems = (List<Question>) (List<?>) p.getQuestions();
        if (dictationItems == null || dictationItems.isEmpty()) {
            finishSelf();
            return;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitle(this, R.string.dictation_detail_title);
        UIAction.setSubtitle(this, StringUtils.nullToEmpty(groupName));
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        // The shared layout also holds a progress view and a web view; this page hides both and
        // shows only the root and section views.
        view.findViewById(R.id.root_view).setVisibility(View.VISIBLE);
        view.findViewById(R.id.progress).setVisibility(View.GONE);
        view.findViewById(R.id.webview).setVisibility(View.GONE);
        View sectionView = view.findViewById(R.id.section_view);
        sectionView.setVisibility(View.VISIBLE);
        TextView titleTv = (TextView) sectionView.findViewById(R.id.section_title);
        titleTv.setText(R.string.dictation_content);
        contentText = (ExpandTextView) view.findViewById(R.id.content_text);
        contentText.setVisibility(View.VISIBLE);


    }

    /**
     * Returns "" for empty JSON, a failed parse, no questions, or questions with no non-empty
     * explanation.
     */
    private String buildContentText(String extensionJson) {

        if (!StringUtils.isEmpty(extensionJson)) {
            Praxis praxis = Praxis.fromJson(extensionJson);
            if (praxis == null) {
                return "";
            }
            List<? extends Question> questions = praxis.getQuestions();
            if (questions == null || questions.isEmpty()) {
                return "";
            }
            // The builder is created only on the first non-empty explanation, so the null check at
            // the end tells apart "nothing to show" from real text.
            StringBuilder builder = null;
            // The counter rises for every non-null question, even one with an empty explanation,
            // so numbering follows the question's place. For explanations x, empty, y the lines
            // are numbered 1 and 3.
            int i = 1;
            for (Question s : questions) {
                if (s == null) {
                    continue;
                }
                String content = s.getExplain();
                if (!StringUtils.isEmpty(content)) {
                    if (builder == null) {
                        builder = new StringBuilder();
                    }
                    builder.append(getString(R.string.dictation_content_count, i, content));
                    // A newline follows an entry unless its number equals the list size. In the
                    // example above, entry 1 gets a newline and entry 3, the last question, does
                    // not.
                    if (i != questions.size()) {
                        builder.append("\n");
                    }
                }
                i++;

            }
            if (builder != null) {
                return builder.toString();
            }
        }

        return "";
    }
}
