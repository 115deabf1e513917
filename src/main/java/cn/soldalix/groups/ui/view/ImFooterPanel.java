/*
 * A chat input footer that switches between a text row (edit field, emoji, send and more buttons)
 * and a press-to-record button. Below the row it hosts a switchable panel area for faces, media
 * and further input panels. init must run before nearly every other method, because it inflates
 * the inner layout, looks up the child views and wires the listeners. The face, media and voice
 * input panels stay null until onPanelInflated reports them. Clicks, text edits and focus changes
 * all swap the send and more buttons. When moveByMargin is set, the footer is placed by its top
 * margin, worked out from the screen height, its own height and, on notched screens, the notch and
 * status-bar sizes.
 */
package cn.soldalix.groups.ui.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.DeviceUtils2;
import cn.soldalix.groups.utils.InputPanelController;
import cn.soldalix.groups.utils.PermissionManager;
import cn.soldalix.groups.utils.RecordManager;
import cn.soldalix.groups.utils.UiUtils;

import java.util.List;

public class ImFooterPanel extends LinearLayout
        implements InputPanelController, View.OnClickListener, TextWatcher,
        View.OnFocusChangeListener, DetectKeyboardFooterPanel.OnInflateListener,
        DetectKeyboardFooterPanel.OnShowListener, LayoutCallback {

    private InputMethodManager inputMethodManager;

    private DetectKeyboardFooterPanel panels;
    private LongPressRecordButton recordButton;
    private VoiceInputLayout voiceInputLayout;
    private MediaPanel mediaPanel;
    private ImageButton faceButton;
    private ImageButton moreButton;
    private Button okButton;
    private FacePanel facePanel;
    private FaceEditText editText;
    private ImageButton audioButton;
    /**
     * Keeps showKeyboard from registering this TextWatcher more than once.
     */
    private boolean textWatcherAttached;

    private MediaPanelCallback mediaPanelCallback;
    private cn.soldalix.groups.ui.base.BaseFragment2 fragment;

    /**
     * Refreshed by getScreenHeight; it is the base of every top-margin calculation.
     */
    private int screenHeight;
    private int panelMarginTop;
    /**
     * Footer height from the last setPanelMargin run; zero or less makes getAudioMarginTop measure
     * the view instead.
     */
    private int panelHeight;
    /**
     * Set from outside through setMoveByMargin; only when it is true do setMargin and
     * setSelectedAt move the footer.
     */
    private boolean moveByMargin;
    private View topDivider;

    private int getAudioMarginTop() {
        int panelHeight = this.panelHeight;
        if (panelHeight <= 0) {
            panelHeight = getMeasuredHeight();
        }
        // This margin puts the footer's bottom at the screen's bottom; for example, 2300 - 160 =
        // 2140.
        int marginTop = screenHeight - panelHeight;
        Activity activity = null;
        Context context = getContext();
        if (context instanceof Activity) {
            activity = ((Activity) context);
        }
        // Notch sizes need an Activity, so any other context gets the plain value.
        if (activity == null) {
            return marginTop;
        }
        try {
            // Starts by adding the notch height, then either takes it back or adds a further gap,
            // depending on the full-screen state.
            if (DeviceUtils2.hasNotch(activity)) {
                int notchHeight = com.smarx.notchlib.utils.ScreenUtil.getNotchHeight(activity);
                marginTop += notchHeight;

                int screenRealHeight = com.smarx.notchlib.utils.ScreenUtil.getScreenRealHeight(activity);

                int statusBarHeight = com.smarx.notchlib.utils.ScreenUtil.getStatusBarHeight(getContext());

                // 判断全面屏开启状态，ture为开启，false为未开启
                boolean fullScreen = com.smarx.notchlib.utils.ScreenUtil.isFullScreen(activity);

                if (fullScreen) {
                    // In full-screen mode the notch is removed again when the screen height plus
                    // the status bar already reaches the real height.
                    if (screenHeight + statusBarHeight >= screenRealHeight) {
                        marginTop -= notchHeight;
                    }
                } else {
                    int height = screenHeight;
                    // Otherwise, a screen height more than half a notch above the real height is
                    // taken to include the notch, so the notch comes off both the height and the
                    // margin.
                    if ((height + notchHeight / 2) > screenRealHeight) {
                        height -= notchHeight;
                        marginTop -= notchHeight;
                    }
                    // A gap of more than 30px between the real height and the height plus notch is
                    // also added. For example, real 2400, height 2300 and notch 60 leave 40, so
                    // the 2140 margin becomes 2140 + 60 + 40 = 2240.
                    int diff = screenRealHeight - (height + notchHeight);
                    if (diff > 30) {
                        marginTop += diff;
                    }
                }
            }
        } catch (Exception e) {
            // A failing notch query ends up here and keeps whatever adjustments were already made.
            e.printStackTrace();
        }
        return marginTop;
    }

    public ImFooterPanel(Context context) {
        super(context);
    }

    public ImFooterPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * An Activity gets UiUtils' real screen height; any other context gets
     * UiUtils.getScreenHeight.
     */
    private void getScreenHeight() {
        Context context = getContext();
        if (context instanceof Activity) {
            screenHeight = UiUtils.getRealScreenHeight((Activity) context);
        } else {
            screenHeight = UiUtils.getScreenHeight(getContext());
        }
    }

    /**
     * The parent must supply margin-capable layout params, otherwise the cast throws.
     */
    private void setMargin(int marginTop) {
        if (moveByMargin) {
            MarginLayoutParams margin = (MarginLayoutParams) getLayoutParams();
            margin.setMargins(0, marginTop, 0, 0);
            setLayoutParams(margin);
        }
    }

    /**
     * Runs 100ms later, then measures the footer and sets its top margin so its bottom lies
     * marginBottom pixels above the screen bottom. Both results are kept in panelHeight and
     * panelMarginTop. setSelectedAt passes the panel index as marginBottom, so index 1 with screen
     * 2340 and height 700 gives 1639.
     */
    private void setPanelMargin(int marginBottom) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                panelHeight = getViewHeight();
                panelMarginTop = screenHeight - marginBottom - panelHeight;
                MarginLayoutParams margin = (MarginLayoutParams) getLayoutParams();
                margin.setMargins(0, panelMarginTop, 0, 0);
                setLayoutParams(margin);
            }
        }, 100);
    }

    @Override
    public void showPanel() {
        recordButton.startRecordGesture();
    }

    /**
     * Closes any panel and returns to the text row with the microphone icon.
     */
    @Override
    public void hidePanel() {
        if (panels != null) {
            panels.hidePanels();
        }
        setRecordVisible(false);
        audioButton.setImageResource(R.drawable.ic_im_footer_panel_audio);
    }

    /**
     * While the voice input layout is visible, nothing is closed and false is returned. Otherwise
     * the soft keyboard is hidden and the result of panels.hidePanels is returned.
     */
    @Override
    public boolean isPanelShown() {
        if (voiceInputLayout != null && voiceInputLayout.getVisibility() == View.VISIBLE) {
            return false;
        }
        resetInput();
        return panels != null && panels.hidePanels();
    }

    @Override
    public void showKeyboard() {
        if (!textWatcherAttached) {
            textWatcherAttached = true;
            editText.addTextChangedListener(this);
        }
    }

    @Override
    public void setMoveByMargin(boolean moveByMargin) {
        this.moveByMargin = moveByMargin;
    }

    /**
     * True whenever a panel is showing (index 0 or higher), whatever setMoveByMargin stored.
     */
    @Override
    public boolean isMoveByMargin() {
        return panels != null && panels.getShowViewIndex() >= 0;
    }

    @Override
    public void setDetectKeyboardRelativeLayout(DetectKeyboardRelativeLayout layout) {
        panels.setDetectKeyboardRelativeLayout(layout);
    }

    @Override
    public FaceEditText getEditText() {
        return editText;
    }

    /**
     * True only in voice mode, when the record button is visible.
     */
    @Override
    public boolean isEditable() {
        return recordButton != null && recordButton.getVisibility() == View.VISIBLE;
    }

    @Override
    public DetectKeyboardFooterPanel getPanelsView() {
        return panels;
    }

    @Override
    public Button getOkBtn() {
        return okButton;
    }

    @Override
    public boolean isInteractive() {
        return panels.isInteractive();
    }

    /**
     * Voice mode leaves only the record and more buttons in the row. Text mode shows send when
     * there is text and more otherwise. The panels are refreshed afterwards in both cases.
     */
    private void setRecordVisible(boolean recordVisible) {
        if (recordVisible) {
            editText.setVisibility(View.GONE);
            faceButton.setVisibility(View.GONE);
            okButton.setVisibility(View.GONE);
            recordButton.setVisibility(VISIBLE);
            moreButton.setVisibility(View.VISIBLE);
        } else {
            recordButton.setVisibility(View.GONE);
            editText.setVisibility(View.VISIBLE);
            faceButton.setVisibility(View.VISIBLE);
            if (editText.getText().length() > 0) {
                okButton.setVisibility(View.VISIBLE);
                moreButton.setVisibility(GONE);
            } else {
                okButton.setVisibility(View.GONE);
                moreButton.setVisibility(View.VISIBLE);
            }
        }
        if (panels != null) {
            panels.refreshLayout();
        }
    }

    @Override
    public void releasePanel() {
        recordButton.cancelRecord();
    }

    @Override
    public void onClick(View view) {
        synchronized (this) {
            int id = view.getId();
            if (id == R.id.btn_face) {
                // Does nothing while the face panel is showing. Otherwise it hides the soft
                // keyboard, opens panel 0 and focuses the edit field.
                if (facePanel == null || facePanel.getVisibility() != View.VISIBLE) {
                    resetInput();
                    panels.setPanelIndex(0);
                    panels.showPanelAt(0);
                    if (!editText.hasFocus()) {
                        editText.requestFocus();
                    }
                }
            } else if (id == R.id.text) {
                // A tap on the edit field closes any open panel.
                panels.hidePanels();
            } else if (id == R.id.btn_audio) {
                // Only requests the record-audio permission through the fragment given to
                // setFragment. The shared PermissionManager is set to finish on cancel before
                // every request.
                PermissionManager permissionManager = PermissionManager.getInstance();
                permissionManager.setFinishOnCancel(true);
                permissionManager.requestPermissionsFromFragment(fragment, Manifest.permission.RECORD_AUDIO);
            } else if (id == R.id.btn_more) {
                // Tapping again while the media panel shows refocuses the edit field and calls
                // hideKeyboard, which raises the soft keyboard.
                if (mediaPanel != null && mediaPanel.getVisibility() == View.VISIBLE) {
                    editText.requestFocus();
                    hideKeyboard();
                } else {
                    // Otherwise opens panel 1 and forces the text row back without touching send
                    // or more, then moves focus off the edit field.
                    resetInput();
                    panels.setPanelIndex(1);
                    panels.showPanelAt(1);
                    recordButton.setVisibility(GONE);
                    editText.setVisibility(VISIBLE);
                    faceButton.setVisibility(VISIBLE);
                    showEmojiPanel();
                }
            } else if (id == R.id.btn_close) {
                voiceInputLayout.setVisibility(GONE);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Buttons change only when the state flips. Typing a first character hides more and shows
     * send; deleting the last one does the reverse.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > 0) {
            if (okButton.getVisibility() != View.VISIBLE) {
                moreButton.setVisibility(GONE);
                okButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (moreButton.getVisibility() != View.VISIBLE) {
                okButton.setVisibility(View.GONE);
                moreButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only gaining focus updates the buttons; losing it leaves them as they are.
        if (v == editText) {
            if (hasFocus) {
                if (editText.getText().length() > 0) {
                    okButton.setVisibility(View.VISIBLE);
                    moreButton.setVisibility(GONE);
                } else {
                    okButton.setVisibility(View.GONE);
                    moreButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void setRecordViewCallback(SwipeGestureDetector.SwipeListener viewCallback) {
        recordButton.setViewCallback(viewCallback);
    }

    @Override
    public void setRecordCallback(RecordManager.StopCallback stopCallback) {
        recordButton.setSimpleRecordCallback(stopCallback);
    }

    /**
     * True while the face panel is visible.
     */
    @Override
    public boolean isRecording() {
        return facePanel != null && facePanel.getVisibility() == View.VISIBLE;
    }

    /**
     * The divider was made focusable in touch mode in init, so here it can take focus away from
     * the edit field.
     */
    @Override
    public void showEmojiPanel() {
        topDivider.requestFocusFromTouch();
        editText.clearFocus();
    }

    @Override
    public void hideEmojiPanel() {
    }

    /**
     * Focuses the edit field and asks the input method to show the soft keyboard; before init
     * nothing happens.
     */
    @Override
    public void hideKeyboard() {
        if (editText != null) {
            editText.requestFocus();
            if (inputMethodManager != null) {
                inputMethodManager.showSoftInput(editText, 0);
            }
        }
    }

    /**
     * HIDE_NOT_ALWAYS hides the soft keyboard unless it was shown with SHOW_FORCED.
     */
    @Override
    public void resetInput() {
        if (inputMethodManager != null && editText != null) {
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Only swaps send for more; no panel is opened.
     */
    @Override
    public void showRecordPanel() {
        okButton.setVisibility(View.GONE);
        moreButton.setVisibility(View.VISIBLE);
    }

    /**
     * Entering voice mode first moves the footer to the margin from getAudioMarginTop, but only
     * when moveByMargin is set. It then closes the keyboard and panels through isPanelShown, drops
     * edit focus and shows the record button with a keyboard icon. Leaving voice mode restores the
     * text row, raises the soft keyboard and brings back the microphone icon.
     */
    public void toggleVoiceInput(int lastType, List<String> payload) {
        if (recordButton.getVisibility() != View.VISIBLE) {
            int panelHeight = getAudioMarginTop();
            setMargin(panelHeight);
            isPanelShown();
            showEmojiPanel();
            setRecordVisible(true);
            audioButton.setImageResource(R.drawable.ic_im_footer_panel_keyboard);
        } else {
            setRecordVisible(false);
            hideKeyboard();
            audioButton.setImageResource(R.drawable.ic_im_footer_panel_audio);
        }
    }

    @Override
    public void setSelectedAt(int index) {
        // In margin mode the screen height is refreshed first, because setPanelMargin's delayed
        // run reads it.
        if (moveByMargin) {
            getScreenHeight();
            setPanelMargin(index);
        }
        panels.setSelectedAt(index);
    }

    /**
     * Same steps as the face button but for panel 2, and without checking whether the panel is
     * already open.
     */
    public void showTextInput() {
        resetInput();
        panels.setPanelIndex(2);
        panels.showPanelAt(2);
        if (!editText.hasFocus()) {
            editText.requestFocus();
        }
    }

    @Override
    public void init() {
        setClickable(true);

        inputMethodManager =
                (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Passing this as the root attaches the inner layout's children to the footer, so the
        // lookups below find them.
        inflate(getContext(), R.layout.im_footer_panel_inner, this);

        faceButton = (ImageButton) findViewById(R.id.btn_face);
        faceButton.setOnClickListener(this);
        editText = (FaceEditText) findViewById(R.id.text);
        editText.setOnFocusChangeListener(this);
        okButton = (Button) findViewById(R.id.btn_ok);
        audioButton = (ImageButton) findViewById(R.id.btn_audio);
        audioButton.setOnClickListener(this);
        moreButton = (ImageButton) findViewById(R.id.btn_more);
        moreButton.setOnClickListener(this);
        recordButton = (LongPressRecordButton) findViewById(R.id.btn_record);

        topDivider = findViewById(R.id.top_divider);
        // Lets showEmojiPanel move focus onto the divider.
        topDivider.setFocusableInTouchMode(true);

        panels = (DetectKeyboardFooterPanel) findViewById(R.id.panels);
        panels.setOnInflateListener(this);
        panels.setOnShowListener(this);

        getScreenHeight();
        // Takes effect only if setMoveByMargin(true) was called before init. The footer then
        // starts with a top margin equal to the full screen height, which places its top at the
        // bottom edge of the screen.
        setMargin(screenHeight);
    }

    public int getViewHeight() {
        // Zero specs are UNSPECIFIED with size 0, so this gives the footer's natural height.
        measure(0, 0);
        return getMeasuredHeight();
    }

    @Override
    public void setVisibility(int visibility) {
        int oldVisibility = getVisibility();
        super.setVisibility(visibility);

        // Only a change into VISIBLE refreshes the panels; panels is null until init.
        if (oldVisibility != View.VISIBLE && visibility == View.VISIBLE) {
            if (panels != null) {
                panels.refreshLayout();
            }
        }
    }

    @Override
    public boolean onPanelSwitch(int index) {
        return panels.onPanelSwitch(index);
    }

    @Override
    public void onPanelInflated(DetectKeyboardFooterPanel parent,
                                View panelContainer, int panelId, int stubId) {
        // The face panel loads its faces and sends picks and deletes to the edit field; the voice
        // input layout is given the same edit field.
        if (stubId == R.id.face_panel_stub) {
            facePanel = (FacePanel) panelContainer;
            facePanel.loadFaces();
            facePanel.setOnFaceSelectListener(editText);
            facePanel.setOnDeleteListener(editText);
        } else if (stubId == R.id.media_panel_stub) {
            mediaPanel = (MediaPanel) panelContainer;
        } else if (stubId == R.id.voice_input_layout) {
            voiceInputLayout = (VoiceInputLayout) panelContainer;
            voiceInputLayout.setEditText(editText);
        }
    }

    @Override
    public void onPanelClicked(DetectKeyboardFooterPanel parent,
                               View panelContainer, int panelId) {
        // Only clicks on the media panel are forwarded, and only once a callback has been set.
        if (panelContainer != null
                && panelContainer.getId() == R.id.media_panel) {
            if (mediaPanelCallback != null) {
                mediaPanelCallback.onMediaPanelReady(this, (MediaPanel) panelContainer);
            }
        }
    }

    /**
     * Both this view's own layout and the parent's layout callback (LayoutCallback) end here; the
     * open panel keeps the keyboard's height.
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (panels != null) {
            panels.onParentLayout(changed, left, top, right, bottom);
        }
    }

    @Override
    public void setMediaPanelCallback(MediaPanelCallback callback) {
        this.mediaPanelCallback = callback;
    }

    public void setFragment(cn.soldalix.groups.ui.base.BaseFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public View getEmotionView() {
        return faceButton;
    }

    @Override
    public View getMoreView(boolean create) {
        return moreButton;
    }

    @Override
    public View getVoiceView() {
        return audioButton;
    }

    /** The media panel is inflated on its first opening; until then there is none to return. */
    @Override
    public View getAttachView(boolean create, java.util.ArrayList items) {
        return mediaPanel;
    }
}
