package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.content.Intent;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.loader.MediaQuery;
import cn.soldalix.groups.logic.model.Image;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures and files of a written answer: buttons to add them and how many there are. The
 * buttons ask the listener to pick (request 257 pictures, 258 files); the picked items come
 * back to the question through the page.
 */
public class QuestionMediaView extends LinearLayout implements View.OnClickListener {

    public static final int REQUEST_IMAGES = 257;
    public static final int REQUEST_FILES = 258;

    private EditText titleView;
    private TextView imageButton;
    private TextView fileButton;
    private MediaViewClickListener listener;
    private QuestionInfo.Question question;
    private String messageType;

    public QuestionMediaView(Context context) {
        this(context, null);
    }

    public QuestionMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The title and the picture and file counts share a row; what a page adds after it (the
        // question page's divider, AddQuestionFragment:550) goes below the row.
        setOrientation(VERTICAL);
        LinearLayout row = new LinearLayout(context);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        titleView = new EditText(context);
        row.addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        imageButton = new TextView(context);
        fileButton = new TextView(context);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        imageButton.setPadding(pad, pad, pad, pad);
        fileButton.setPadding(pad, pad, pad, pad);
        imageButton.setOnClickListener(this);
        fileButton.setOnClickListener(this);
        row.addView(imageButton);
        row.addView(fileButton);
    }

    public void setOnMediaViewClikcListener(MediaViewClickListener listener) {
        this.listener = listener;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setMediaPickEnabled(boolean enabled) {
        imageButton.setEnabled(enabled);
        fileButton.setEnabled(enabled);
    }

    public void bindQuestion(Object host, QuestionInfo.Question question) {
        init(host, question);
    }

    /**
     * Shows a question for editing; without one, a new question is edited. A host that is a
     * MediaViewClickListener is asked to pick the pictures and files.
     */
    public void init(Object host, QuestionInfo.Question question) {
        if (host instanceof MediaViewClickListener) {
            listener = (MediaViewClickListener) host;
        }
        this.question = question != null ? question : new QuestionInfo.Question();
        titleView.setText(this.question.getTitle());
        refresh();
    }

    public EditText getEditView() {
        return titleView;
    }

    public void setShowImageIcon(boolean show) {
        imageButton.setVisibility(show ? VISIBLE : GONE);
    }

    public void setTitleMaxLength(int maxLength) {
        titleView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    /** Whether a title, a picture or a file has been given. */
    public boolean hasContent() {
        return titleView.getText().toString().trim().length() > 0 || !getImages().isEmpty() || !getFiles().isEmpty();
    }

    /** The edited question with the title as typed; null before a question is bound. */
    public QuestionInfo.Question getQuestion() {
        if (question != null) {
            question.setTitle(titleView.getText().toString());
        }
        return question;
    }

    private void refresh() {
        int images = question == null || question.selectImages == null ? 0 : question.selectImages.size();
        int files = question == null || question.selectFiles == null ? 0 : question.selectFiles.size();
        imageButton.setText(getContext().getString(R.string.option_images_fmt, images));
        fileButton.setText(getContext().getString(R.string.option_files_fmt, files));
    }

    public List<Image> getImages() {
        return question == null || question.selectImages == null ? new ArrayList<Image>() : question.selectImages;
    }

    public List<MediaQuery.MediaItem> getFiles() {
        return question == null || question.selectFiles == null ? new ArrayList<MediaQuery.MediaItem>() : question.selectFiles;
    }

    /**
     * The picked pictures or files are read by the page from the result; this shows the counts
     * again.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        refresh();
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onMediaSelected(v == imageButton ? REQUEST_IMAGES : REQUEST_FILES, v, this);
        }
    }

    public interface MediaViewClickListener {
        void onMediaSelected(int requestCode, View item, QuestionMediaView view);
    }
}
