/*
 * Dialog pinned to the top of the screen, 40% of its height, showing a word with its soundmark,
 * explanation and playable audio. show() puts it in a loading state, and showWord then fills the
 * fields and switches to the content, or dismisses on a null word, so callers show first and then
 * supply the word. Tapping the audio bubble plays the word through AudioPlayController and starts
 * its animation. The controller's callbacks start playback again once a download completes and
 * reset the bubble when playing ends, fails or the download fails.
 */
package app.recite.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.support.constraint.Group;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.WordListResp;
import cn.soldalix.groups.ui.view.AudioBubbleView;
import cn.soldalix.groups.ui.view.AudioBubbleView.AudioPlayController;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UiUtils;

public class WordDetailDialog extends Dialog implements AudioPlayController.PlaybackListener, View.OnClickListener {
    private TextView wordText;
    private TextView wordLabel;
    private AudioBubbleView audioView;
    private TextView contentText;
    private View loadingView;
    private Group normalViews;
    private AudioPlayController audioPlayCtrl;
    private WordListResp.WordItem word;
    /**
     * Passed unchanged as the third argument of play on each tap.
     */
    private String extra;

    public WordDetailDialog(@NonNull Context context) {
        super(context, R.style.transparent_dialog);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.dialog_word_detail);
        Window window = getWindow();
        // Full display width and 40% of display height; on a 2000 px tall screen the height is
        // (int)(2000 × 0.4) = 800 px.
        window.setLayout(UiUtils.getDisplayWidth(getContext()), (int) (UiUtils.getDisplayHeight(getContext()) * 0.4));
        window.setGravity(Gravity.TOP);
        wordText = findViewById(R.id.word_text);
        wordLabel = findViewById(R.id.word_label);
        audioView = findViewById(R.id.audio_view);
        audioPlayCtrl = new AudioPlayController(getContext(), this);
        loadingView = findViewById(R.id.loading_view);
        normalViews = findViewById(R.id.normal_views);
        audioView.initViews(false);
        audioView.setAudioPlayCtrl(audioPlayCtrl);
        // The cast requires this drawable resource to be an AnimationDrawable.
        AnimationDrawable audioAnim = (AnimationDrawable) getContext().getResources().getDrawable(R.drawable.ic_ai_english_word_detail_audio);
        audioView.setAnimationDrawable(audioAnim);
        audioView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        audioView.reset();
        audioView.setOnClickListener(this);
        contentText = findViewById(R.id.word_content);
    }

    @Override
    public void onPlayComplete(AudioPlayController ctrl, String fileName) {
        audioView.reset();
    }

    @Override
    public void onClick(View v) {
        // Taps before showWord has supplied a word are ignored.
        if (null != word) {
            audioPlayCtrl.play(null, word.getAudio(), extra, null);
            audioView.startAnimation();
        }
    }

    @Override
    public void show() {
        super.show();
        // Each show starts with the bubble idle and the loading view in front of the word views.
        audioView.reset();
        loadingView.setVisibility(View.VISIBLE);
        normalViews.setVisibility(View.GONE);
    }

    public void showWord(WordListResp.WordItem word, String extra) {
        this.word = word;
        this.extra = extra;
        if (null == this.word) {
            // A null word closes the dialog instead of showing empty fields.
            dismiss();
            return;
        }
        audioView.reset();
        // Releases the controller's player before the new word is shown.
        audioPlayCtrl.releasePlayer();
        wordText.setText(StringUtils.nullToEmpty(word.word));
        wordLabel.setText(StringUtils.nullToEmpty(word.soundmark));
        contentText.setText(StringUtils.nullToEmpty(word.explain));
        loadingView.setVisibility(View.GONE);
        normalViews.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPlayError(AudioPlayController ctrl, String fileName) {
        audioView.reset();
    }

    @Override
    public void onDownloadComplete(AudioPlayController ctrl, String url, String path, String fileName) {
        // After a download the file is played by name and path, with the URL passed last.
        audioPlayCtrl.play(fileName, null, path, url);
    }

    @Override
    public void onDownloadFailed(AudioPlayController ctrl, String url, String broadcast) {
        audioView.reset();
    }
}
