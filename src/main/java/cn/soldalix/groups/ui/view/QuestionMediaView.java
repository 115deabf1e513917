package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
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

    private TextView imageButton;
    private TextView fileButton;
    private MediaViewClickListener listener;
    private QuestionInfo.Question question;

    public QuestionMediaView(Context context) {
        this(context, null);
    }

    public QuestionMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        imageButton = new TextView(context);
        fileButton = new TextView(context);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        imageButton.setPadding(pad, pad, pad, pad);
        fileButton.setPadding(pad, pad, pad, pad);
        imageButton.setOnClickListener(this);
        fileButton.setOnClickListener(this);
        addView(imageButton);
        addView(fileButton);
    }

    public void setOnMediaViewClikcListener(MediaViewClickListener listener) {
        this.listener = listener;
    }

    public void setMediaPickEnabled(boolean enabled) {
        imageButton.setEnabled(enabled);
        fileButton.setEnabled(enabled);
    }

    public void bindQuestion(Object host, QuestionInfo.Question question) {
        this.question = question;
        refresh();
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
