package cn.soldalix.groups.utils;

import android.widget.Button;

import cn.soldalix.groups.ui.view.DetectKeyboardFooterPanel;
import cn.soldalix.groups.ui.view.DetectKeyboardRelativeLayout;
import cn.soldalix.groups.ui.view.FaceEditText;
import cn.soldalix.groups.ui.view.LayoutCallback;
import cn.soldalix.groups.ui.view.MediaPanel;
import cn.soldalix.groups.ui.view.SwipeGestureDetector;

/**
 * 输入面板的控制器
 */
public interface InputPanelController extends LayoutCallback {

    /**
     * Show the main panel
     */
    public void showPanel();

    /**
     * Check whether the main panel is shown or not.
     *
     * @return Whether the main panel is shown or not.
     */
    public boolean isPanelShown();

    /**
     * Hide the main panel
     */
    public void hidePanel();

    /**
     * Show the emoji panel
     */
    public void showEmojiPanel();

    /**
     * Hide the emoji panel
     */
    public void hideEmojiPanel();

    public void showKeyboard();

    public void hideKeyboard();

    public FaceEditText getEditText();

    public Button getOkBtn();

    public DetectKeyboardFooterPanel getPanelsView();

    public int getVisibility();

    public boolean isRecording();

    public void init();

    public void resetInput();

    public boolean isMoveByMargin();

    public void releasePanel();

    public boolean isEditable();

    public void setVisibility(int visibility);

    /**
     * Takes the RecordManager.StopCallback used while recording; isRecording reports whether a
     * recording is in progress.
     */
    public void setRecordCallback(RecordManager.StopCallback recordCallback);

    public void setDetectKeyboardRelativeLayout(DetectKeyboardRelativeLayout detectKeyboardRelativeLayout);

    public void setMoveByMargin(boolean moveMoveByMargin);

    public void showRecordPanel();

    /**
     * The callback is stored for when the media panel becomes ready.
     */
    public void setMediaPanelCallback(MediaPanelCallback callback);

    /**
     * Receives the controller together with its MediaPanel once that panel is ready.
     */
    public interface MediaPanelCallback {

        void onMediaPanelReady(InputPanelController controller, MediaPanel mediaPanel);

        default void showMediaPanel(int index) {
        }

        default void onMediaPanelHidden(int index) {
        }
    }

    public void setRecordViewCallback(SwipeGestureDetector.SwipeListener swipeListener) ;

    /** The button that opens the face panel. */
    public android.view.View getEmotionView();

    /** The button that opens the media panel ("more"). */
    public android.view.View getMoreView(boolean create);

    /** The button that switches to voice input. */
    public android.view.View getVoiceView();

    /** The panel that offers attachments (the media panel), created first when create is set. */
    public android.view.View getAttachView(boolean create, java.util.ArrayList items);

    // The names below are the other forms the callers use for the calls above.

    default void hidePanels() {
        hidePanel();
    }

    default void collapse() {
        hidePanel();
    }

    default void resetPanel() {
        hidePanel();
    }

    /** Hides the panels and clears what was typed. */
    default void resetPanels() {
        hidePanel();
        resetInput();
    }

    default boolean isMediaPanelShown() {
        return isPanelShown();
    }

    default boolean isFacePanelShown() {
        return isPanelShown();
    }

    default void requestInput() {
        showKeyboard();
    }

    /** The bar shows its text input by default; whether the panel shows stays with the page (setVisibility). */
    default void showInputBar() {
    }

    /** The panel offers its media buttons by default; a panel that can turn them off does so here. */
    default void enableMediaPanel() {
    }

    /** The panel offers voice recording by default; a panel that can turn it off does so here. */
    default void enableRecord() {
    }

    /** Ends a voice recording in progress by closing the panels. */
    default void stopRecord() {
        if (isRecording()) {
            hidePanel();
        }
    }

    default void reset() {
        hidePanel();
    }

    default void expand() {
        showPanel();
    }

    /** Opens the panel at a tab; this panel has one page of media buttons. */
    default void showPanel(int index) {
        showPanel();
    }

    default boolean isPanelShowing() {
        return isPanelShown();
    }

    default void showSoftInput() {
        showKeyboard();
    }

    default void hideSoftInput() {
        hideKeyboard();
    }

    /** The page pauses: the keyboard goes away. */
    default void onPause() {
        hideKeyboard();
    }

    /** True while the panel changes between keyboard and buttons; the change here is immediate. */
    default boolean isSwitching() {
        return false;
    }

    /** The panel offers faces by default. */
    default void enableEmoji() {
    }

    /** The panel offers media by default. */
    default void enableMedia() {
    }
}
