/*
 * Edits or shows one vote option. The view keeps a QuestionInfo.Option whose content follows every
 * text change, and it reports picture, file and delete taps to the listeners. Child views are
 * found in onFinishInflate, so setEditable, bindOption and the count setters reach them only after
 * the view is inflated from a layout holding those ids. bindOption swaps in an existing option and
 * keeps the content listener quiet while it fills the text. release drops the page and all three
 * listeners.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.ui.base.BaseFragment2;

import java.util.ArrayList;
import java.util.List;

/**
 * An option of a vote being written: its text, and the pictures and files added to it. Typing
 * tells the content listener; the picture and file buttons and the delete button tell the click
 * and delete listeners. Not editable, it only shows the option.
 */
public class OptionMediaView extends LinearLayout implements TextWatcher, View.OnClickListener {

    /**
     * Action codes for onOptionAction: 1 for the picture button, 2 for any other button that is
     * not delete, and 3 for a picker result passed on by handleActivityResult.
     */
    public static final int ACTION_TAKE_IMAGE = 1;
    public static final int ACTION_PICK_FILE = 2;
    public static final int ACTION_RESULT = 3;

    private EditText answerText;
    private TextView mediaText;
    private BaseFragment2 fragment;
    private QuestionInfo.Option option;
    private String messageType;
    private OptionClickListener clickListener;
    private OptionContentListener contentListener;
    private OptionDelListener delListener;
    /**
     * True only while bindOption fills the text. During that time afterTextChanged still copies
     * the text into the option but does not tell the content listener.
     */
    private boolean binding;

    public OptionMediaView(Context context) {
        this(context, null);
    }

    public OptionMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The option being written, until bindOption shows one already sent.
        option = new QuestionInfo.Option();
        // Gives the new option a non-null, empty media list.
        option.setMedias(new ArrayList<Media>());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        answerText = (EditText) findViewById(R.id.answer_text);
        mediaText = (TextView) findViewById(R.id.media_count);
        if (answerText != null) {
            answerText.addTextChangedListener(this);
        }
        // Uses the same three ids as setEditable; any id the layout lacks is skipped.
        for (int id : new int[]{R.id.take_image, R.id.file, R.id.delete}) {
            View v = findViewById(id);
            if (v != null) {
                v.setOnClickListener(this);
            }
        }
    }

    public void setFragment(BaseFragment2 fragment) {
        this.fragment = fragment;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setOnOptionClickCallBack(OptionClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnContentChangeCallBack(OptionContentListener listener) {
        this.contentListener = listener;
    }

    public void setOnDelViewClickCallBack(OptionDelListener listener) {
        this.delListener = listener;
    }

    /**
     * The field is disabled, while the three buttons are hidden rather than disabled.
     */
    public void setEditable(boolean editable) {
        if (answerText != null) {
            answerText.setEnabled(editable);
        }
        for (int id : new int[]{R.id.take_image, R.id.file, R.id.delete}) {
            View v = findViewById(id);
            if (v != null) {
                v.setVisibility(editable ? VISIBLE : GONE);
            }
        }
    }

    /**
     * Shows an option of a vote already sent.
     */
    public void bindOption(BaseFragment2 fragment, QuestionInfo.Option option) {
        this.fragment = fragment;
        // Replaces the option outright, so getOption no longer returns the option made in the
        // constructor or the text typed into it.
        this.option = option;
        if (answerText != null) {
            binding = true;
            answerText.setText(option.getContent());
            binding = false;
        }
    }

    public QuestionInfo.Option getOption() {
        return option;
    }

    /** Lets go of the page and the listeners once the page's view is gone. */
    public void release() {
        fragment = null;
        clickListener = null;
        contentListener = null;
        delListener = null;
    }

    public void setImageData(List<?> images) {
        showCount(images, R.string.option_images_fmt);
    }

    public void setFileData(List<?> files) {
        showCount(files, R.string.option_files_fmt);
    }

    private void showCount(List<?> items, int fmt) {
        if (mediaText == null) {
            return;
        }
        // A null list counts as 0, which hides the text but still sets it. Images and files share
        // this one text view, so whichever setter runs last is what shows. For example, 2 images
        // fill option_images_fmt with 2.
        int n = items == null ? 0 : items.size();
        mediaText.setVisibility(n > 0 ? VISIBLE : GONE);
        mediaText.setText(getContext().getString(fmt, n));
    }

    /**
     * The result of the picture or file picker this option opened goes to the click listener.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // The listener gets only ACTION_RESULT and the intent, without the request or result code.
        if (clickListener != null) {
            clickListener.onOptionAction(this, ACTION_RESULT, data);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.delete) {
            if (delListener != null) {
                // Delete has no action code; it reaches the delete listener with null content.
                delListener.onContentChanged(this, null);
            }
        } else if (clickListener != null) {
            // The tapped button's own tag is passed along as data.
            clickListener.onOptionAction(this, id == R.id.take_image ? ACTION_TAKE_IMAGE : ACTION_PICK_FILE, v.getTag());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The content is copied before the listener is told, so a listener that reads getOption
        // sees the new text.
        if (option != null) {
            option.setContent(s.toString());
        }
        if (!binding && contentListener != null) {
            contentListener.onTextChanged(this, s.toString());
        }
    }

    /**
     * Each of these three interfaces gives its method an empty default, so an implementation may
     * leave it out.
     */
    public interface OptionClickListener {
        default void onOptionAction(OptionMediaView v, int action, Object data) {
        }
    }

    public interface OptionContentListener {
        default void onTextChanged(OptionMediaView v, String text) {
        }
    }

    /**
     * Told when the option is deleted: its content is then null.
     */
    public interface OptionDelListener {
        default void onContentChanged(OptionMediaView v, String content) {
        }
    }
}
