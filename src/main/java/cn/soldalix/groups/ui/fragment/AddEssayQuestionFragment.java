/*
 * Lets the user write one essay-type questionnaire question and hands it back to the caller as
 * JSON. onCreate reads the arguments into fields: an existing question as JSON, the title, the
 * title length limit, the question type and the image icon flag. onViewCreated applies these
 * fields to the QuestionMediaView, and onActivityCreated then gives that view the existing
 * question. The confirm button reads the question back from the view, sets its type and a single
 * empty option, and finishes with the JSON in the "text" extra. While the view holds content, a
 * back press is caught and a cancel-edit dialog is shown instead.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.QuestionInfo.Option;
import cn.soldalix.groups.logic.transport.data.QuestionInfo.Question;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.QuestionMediaView;
import cn.soldalix.groups.utils.AlertDialogExt;
import cn.soldalix.groups.utils.BackPressListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.UiUtils;

import java.util.ArrayList;

/**
 * 新建问卷调查的问答题
 */
@FragmentName("AddEssayQuestionFragment")
public class AddEssayQuestionFragment extends BaseFragment2 implements View.OnClickListener
        , BackPressListener {

    private QuestionMediaView mediaView;

    private String title;
    private AlertDialogExt progressDialog;

    private Question question;

    /**
     * Stays true when no argument overrides it; only passed on to mediaView.setShowImageIcon.
     */
    private boolean showImageIcon = true;

    /**
     * -1 means no limit was given; only other values reach setTitleMaxLength.
     */
    private int maxLength = -1;

    /**
     * Never left empty after onCreate, which falls back to "3".
     */
    private String type;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.add_essay_question, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so mediaView is already bound; question is still null when no
        // non-empty "text" argument was supplied, and the view then starts blank.
        mediaView.init(this, question);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }

        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        // Only request codes 257 and 258 are forwarded to the media view; any other successful
        // result stops here and does not reach super.
        if (requestCode == 257 || requestCode == 258) {
            mediaView.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            submitQuestion();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("text")) {
                String text = bundle.getString("text");
                if (!StringUtils.isEmpty(text)) {
                    question = Question.fromJson(text);
                }
            }

            // The default title applies only when arguments exist; with no bundle at all, title
            // stays null.
            title = getString(R.string.questionnaire_essay);
            if (bundle.containsKey("title")) {
                title = bundle.getString("title");
            }

            maxLength = bundle.getInt("max_length", -1);

            type = bundle.getString("type");

            showImageIcon = bundle.getBoolean("show_image_icon", true);
        }

        // Covers both a missing bundle and a missing or empty "type" argument.
        if (StringUtils.isEmpty(type)) {
            type = "3";
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A dialog still open when the view is torn down is dismissed, and the field is cleared so
        // onBackPressed can create a fresh one.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitle(this, title);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);

        mediaView = (QuestionMediaView) view.findViewById(R.id.medias_view);

        mediaView.setShowImageIcon(showImageIcon);

        if (maxLength != -1) {
            mediaView.setTitleMaxLength(maxLength);
        }
    }

    private boolean hasEditedContent() {
        return mediaView.hasContent();
    }

    @Override
    public boolean onBackPressed() {
        // Returning true consumes the back press so the dialog can decide; returning false lets
        // the host handle it normally.
        if (hasEditedContent()) {
            progressDialog = UIAction.createCancelEditDialog(getActivity(), this);
            progressDialog.show();
            return true;
        }
        return false;
    }

    private void submitQuestion() {
        Question q = mediaView.getQuestion();
        // A null question from the view means nothing is returned and the screen stays open.
        if (q == null) {
            return;
        }
        q.setType(type);
        // Every submitted essay question carries exactly one option whose content is the empty
        // string.
        Option op = new Option();
        op.setContent("");
        ArrayList<Option> ops = new ArrayList<Option>();
        ops.add(op);
        q.setOptions(ops);
        String qs = q.toJson();
        Intent result = new Intent();
        result.putExtra("text", qs);
        finishWithResult(result);
        // The soft keyboard is hidden only after finishWithResult has been called.
        UiUtils.hideSoftInput(getActivity(), getView());
    }
}
