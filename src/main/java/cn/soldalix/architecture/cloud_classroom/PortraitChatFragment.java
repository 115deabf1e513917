/*
 * Runs the chat page of the portrait classroom panel: a reversed message list above an input row
 * with an emoji panel, an ask-anchor toggle and an @-mention picker. The host must set
 * groupNumber, hideAnchorOptions and editorActionListener before the view is created, because
 * initViews and onActivityCreated read them only once. Typing '@' starts the member picker with
 * request code 4, and onActivityResult hands that result to handleMentionResult, which splices
 * mention text into the input. Sending is left to editorActionListener, which receives the input
 * view; the ask flag and the mention text travel on that view as tags.
 */
package cn.soldalix.architecture.cloud_classroom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.architecture.cloud_classroom.adpter.ChatListAdapter;
import cn.soldalix.architecture.cloud_classroom.tools.ClassroomCallback;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.fragment.SelectLiveParticipantsMembersFragment;
import cn.soldalix.groups.ui.view.DetectKeyboardFooterPanel;
import cn.soldalix.groups.ui.view.FaceEditText;
import cn.soldalix.groups.ui.view.FacePanel;
import cn.soldalix.groups.ui.view.MentionUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.DrawableBuilder;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;
import cn.soldalix.groups.utils.AppResources;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

@FragmentName("PortraitChatFragment")
public class PortraitChatFragment extends BaseFragment implements FaceEditText.InputListener,
        DetectKeyboardFooterPanel.OnInflateListener, DetectKeyboardFooterPanel.OnShowListener,
        View.OnFocusChangeListener, CompoundButton.OnCheckedChangeListener, TextWatcher, ClassroomCallback.Page, BaseQuickAdapter.OnItemClickListener {

    protected RecyclerView recyclerView;
    protected FaceEditText inputEdit;
    protected TextView atView;
    protected TextView sendView;
    protected TextView linkChatView;
    protected ImageButton faceButton;
    private FacePanel facePanel;
    /**
     * Supplied by the host and attached to the input in initViews; the send button also calls it
     * with IME_ACTION_SEND, so it must be assigned before the view exists.
     */
    public TextView.OnEditorActionListener editorActionListener;
    protected CheckBox askAnchorCheckBox;
    protected DetectKeyboardFooterPanel footerPanel;
    /**
     * Read only in initViews: when true, the ask checkbox and the @ view are hidden and the
     * input's right padding drops from 65dp to 15dp.
     */
    public boolean hideAnchorOptions;
    public LinearLayoutManager layoutManager;
    /**
     * Resolved in onActivityCreated to groupId and groupName; if no group matches, groupId stays
     * null and typing '@' opens nothing.
     */
    public String groupNumber;
    private String groupName;
    private String groupId;
    /**
     * Taken from the "msg_id" argument and passed on to the member picker.
     */
    private String messageId;


    private ChatListAdapter chatAdapter;
    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycle_view);
        recyclerView.setHasFixedSize(true);
        // Reverse layout places adapter position 0 at the bottom edge, which is why scrollToBottom
        // targets position 0.
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, true);
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        chatAdapter = new ChatListAdapter(getActivity());
        recyclerView.setAdapter(chatAdapter);
        chatAdapter.setOnItemClickListener(this);

        inputEdit = (FaceEditText) view.findViewById(R.id.input_et);
        // The right inset is 65dp while the ask checkbox and @ view are shown and 15dp when
        // hideAnchorOptions hides them.
        inputEdit.setPadding(AppResources.getDimensionPixelSize(R.dimen.dp_15), 0, AppResources.getDimensionPixelSize(hideAnchorOptions ? R.dimen.dp_15 : R.dimen.dp_65), 0);
        inputEdit.setOnEditorActionListener(editorActionListener);
        inputEdit.addTextChangedListener(new MentionUtil.MentionTextWatcher(getActivity()));
        // Registers this fragment as the InputListener whose onAtTyped and onHashTyped callbacks
        // handle a typed '@' or '#'.
        inputEdit.setInputListenerAndWatch(this);
        inputEdit.addTextChangedListener(this);
        inputEdit.setMaxLength(500);
        inputEdit.setOnFocusChangeListener(this);

        askAnchorCheckBox = (CheckBox) findViewByIdSafe(R.id.ask_anchor_ckb);
        askAnchorCheckBox.setOnCheckedChangeListener(this);
        atView = (TextView) view.findViewById(R.id.at_tv);
        // A tap on the @ view toggles the ask checkbox in onClick.
        atView.setOnClickListener(this);
        ViewUtil.setVisible(askAnchorCheckBox, !hideAnchorOptions);
        ViewUtil.setVisible(atView, !hideAnchorOptions);
        faceButton = (ImageButton) view.findViewById(R.id.btn_face);
        faceButton.setOnClickListener(this);
        ViewStub facePanelStub = (ViewStub) view.findViewById(R.id.face_panel_stub);
        this.footerPanel = (DetectKeyboardFooterPanel) view.findViewById(R.id.panels);
        // Footer panels come from stubs; onInflate wires the face panel once its stub is inflated,
        // so facePanel stays null until then.
        this.footerPanel.setOnInflateListener(this);
        this.footerPanel.setOnShowListener(this);
        this.sendView = (TextView) view.findViewById(R.id.send_reply);
        this.sendView.setOnClickListener(this);

        this.linkChatView = (TextView) view.findViewById(R.id.link_chat_tv);
        // Gives the link chip a gradient background with the selected-tab colour and 3dp rounded
        // corners.
        DrawableBuilder.ShapeBuilder builder = DrawableBuilder.newBuilder();
        builder.useGradientDrawable();
        builder.attachTo(linkChatView);
        builder.setColor2(R.color.ccr_tab_select_color);
        builder.setCornerRadius2(R.dimen.dp_3);
        builder.apply();
    }

    /**
     * Makes sure an EditText holds focus, falling back to inputEdit, then asks for the soft
     * keyboard 50 ms later. The runnable reads getView and the focused view again because the view
     * may be destroyed, or focus may have moved, by the time it runs.
     */
    private void showInputKeyboard() {
        View v = getView();
        if (v == null) {
            return;
        }

        View nextFocusView = v.findFocus();
        if (!(nextFocusView instanceof EditText)) {
            if (inputEdit != null) {
                inputEdit.requestFocus();
                nextFocusView = inputEdit;
            }
        }

        if (nextFocusView instanceof EditText) {
            nextFocusView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    View v = getView();
                    if (v == null) {
                        return;
                    }

                    View view = v.findFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }
                }
            }, 50);
        }
    }

    @Override
    protected boolean hasTitleBar() {
        return false;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_portrait_interactive;
    }

    /**
     * The "msg_id" value is read back in onActivityCreated as messageId.
     */
    public static PortraitChatFragment newInstance(String msgId) {
        Bundle args = new Bundle();
        PortraitChatFragment fragment = new PortraitChatFragment();
        args.putString("msg_id", msgId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onInflate(DetectKeyboardFooterPanel panel, View view, int oldStubId, int newStubId) {
        // Only the face panel stub is handled. Face selections and delete presses go straight into
        // inputEdit.
        if (newStubId == R.id.face_panel_stub) {
            this.facePanel = (FacePanel) view;
            this.facePanel.loadFaces();
            this.facePanel.setOnFaceSelectListener(inputEdit);
            this.facePanel.setOnDeleteListener(inputEdit);
        }
    }

    @Override
    public void onShow(DetectKeyboardFooterPanel panel, View view, int panelStubId) {

    }

    public ChatListAdapter getChatAdapter() {
        return chatAdapter;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The send button is visible only while the text is non-empty; onFocusChange applies the
        // same rule when the input gains focus.
        ViewUtil.setVisible(sendView, s.length() > 0);
    }

    /**
     * Hides only the soft keyboard and leaves the footer panel as it is. The result tells the
     * caller whether that panel is still showing.
     */
    public boolean hideInputPanel() {
        UiUtils.hideSoftInput(getActivity(), inputEdit);
        return footerPanel != null && footerPanel.isShowing();
    }

    /** The emoji and more panels open as high as the keyboard was. */
    public void applyKeyboardHeight(int keyboardHeight) {
        if (footerPanel != null) {
            footerPanel.setHeight(keyboardHeight);
        }
    }

    public LinearLayoutManager getLayoutManager() {
        return this.layoutManager;
    }

    public RecyclerView getRecyclerView() {
        return this.recyclerView;
    }

    public void scrollToBottom() {
        // Runs 50 ms later on inputEdit's handler. Integer.MIN_VALUE is LinearLayoutManager's
        // invalid-offset marker, so only the position is applied, and position 0 is the bottom row
        // in this reversed layout.
        inputEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (layoutManager != null) {
                    layoutManager.scrollToPositionWithOffset(0, Integer.MIN_VALUE);
                }
            }
        }, 50);
    }

    /**
     * Index of the '@' whose typing opened the picker, set in onAtTyped; -1 means there is no such
     * character to delete.
     */
    private int mentionStart;
    /**
     * Concatenated mention texts from the latest picker result, stored on inputEdit under
     * R.id.input_desc.
     */
    private String mentionTags = "";
    /**
     * Inserts one mention per selected row at the cursor, replacing any selected text. When the
     * picker was opened by typing '@', that single '@' character at mentionStart is deleted after
     * the first insert.
     */
    protected void handleMentionResult(Intent data) {
        String text;
        List<GroupRelationInfo> selectedRows;
        int selectionStart;
        mentionTags = "";
        // Clearing mentionStart on a null or empty result keeps an old '@' position from being
        // deleted on a later, unrelated result.
        if (data == null) {
            mentionStart = -1;
            return;
        }
        text = data.getStringExtra("text");
        if (StringUtils.isEmpty(text)) {
            mentionStart = -1;
            return;
        }
        // The picker returns the chosen rows as a JSON list in the "text" extra.
        selectedRows = Utility.fromJsonList(text, GroupRelationInfo.class);
        if (Utility.isCollectionEmpty(selectedRows)) {
            return;
        }

        for (GroupRelationInfo row : selectedRows) {
            StringBuilder sb = new StringBuilder();
            String mid = row.getUserId();
            String name = row.getName();
            // A row without a user id or name leaves sb empty, and the next check then ends the
            // whole method, so later rows, the tag update and the keyboard are skipped.
            if (StringUtils.isNotEmpty(mid) && StringUtils.isNotEmpty(name)) {
                sb.append(MentionUtil.buildMentionText(name, mid, true));
            }
            if (sb.length() < 1) {
                return;
            }
            boolean isAtEvent = mentionStart >= 0;
            int selectionEnd = inputEdit.getSelectionEnd();
            selectionStart = inputEdit.getSelectionStart();
            String mentionText = sb.toString();
            mentionTags = String.format("%s%s", mentionTags, mentionText);
            if (selectionStart == selectionEnd) {
                // Example: with text "hi @", '@' at index 3 and the cursor at 4, the mention is
                // inserted at 4 and delete(3, 4) removes the '@', leaving "hi " followed by the
                // mention.
                inputEdit.getText().insert(selectionStart, mentionText);
                if (isAtEvent) {
                    inputEdit.getText().delete(mentionStart, mentionStart + 1);
                }
            } else {
                inputEdit.getText().replace(selectionStart, selectionEnd, mentionText);
                if (isAtEvent) {
                    inputEdit.getText().delete(mentionStart, mentionStart + 1);
                }
            }
            // Only the first row replaces the typed '@'; later rows delete nothing.
            mentionStart = -1;
        }
        // The tag is replaced, not appended to, so it holds only this result's mentions.
        inputEdit.setTag(R.id.input_desc, mentionTags);
        showInputKeyboard();
        mentionStart = -1;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.messageId = bundle.getString("msg_id");
        }
        // The lookup is keyed by groupNumber and the current user, so groupNumber must be set
        // before the activity is created.
        ContentQueries.GroupInfo2 gi2 = ContentQueries.GroupInfo2.findGroupByNumber(getActivity(), ContentUris2.GroupUris.CONTENT_URI,
                groupNumber, getCurrentUserId());
        if (gi2 != null) {
            groupId = gi2.getGroupId();
            groupName = gi2.getGroupName();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-OK results go to super. OK results with codes other than 4 are dropped here.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case 4:
                handleMentionResult(data);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.ask_anchor_ckb:
                // The @ view turns blue while asking the anchor is checked, and the flag is
                // mirrored onto inputEdit as a tag for the send handler.
                atView.setTextColor(AppResources.getColor3(isChecked ? R.color.ccr_text_blue : R.color.ccr_text_color_2));
                inputEdit.setTag(R.id.ask_anchor_ckb, askAnchorCheckBox.isChecked());
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_face:
                // Does nothing while the face panel is already visible; otherwise the keyboard is
                // hidden, footer panel 0 is shown and the input keeps focus so faces land in it.
                if (facePanel == null || facePanel.getVisibility() != View.VISIBLE) {
                    UiUtils.hideSoftInput(getActivity(), inputEdit);
                    footerPanel.switchPanel(0);
                    footerPanel.setPanelState(0);
                    if (!inputEdit.hasFocus()) {
                        inputEdit.requestFocus();
                    }
                }
                break;
            case R.id.send_reply:
                // Nothing is sent without a host listener or with empty text; the keyboard is
                // hidden before the listener runs.
                if (editorActionListener != null && inputEdit.getText().toString().length() > 0) {
                    hideInputPanel();
                    // A synthetic ACTION_UP key event with key code 0 accompanies the send action.
                    editorActionListener.onEditorAction(inputEdit, EditorInfo.IME_ACTION_SEND, new KeyEvent(KeyEvent.ACTION_UP, 0));
                }
                break;
            case R.id.at_tv:
                // setChecked also triggers onCheckedChanged, which recolours the @ view and sets
                // the same tag; the next line writes that tag once more.
                askAnchorCheckBox.setChecked(!askAnchorCheckBox.isChecked());
                inputEdit.setTag(R.id.ask_anchor_ckb, askAnchorCheckBox.isChecked());
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focusing the input scrolls the list to the newest message and syncs the send button with
        // the current text.
        if (v == inputEdit && hasFocus) {
            scrollToBottom();

            if (inputEdit.getText().length() > 0) {
                sendView.setVisibility(View.VISIBLE);
            } else {
                sendView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onAtTyped(int startPosition) {
        // Without a resolved groupId, a typed '@' stays plain text.
        if (groupId == null) return;
        Intent intent = SelectLiveParticipantsMembersFragment.createIntent(getActivity(), groupId, groupNumber, groupName,
                this.messageId, true);
        startActivityForResult(intent, 4);
        // Recorded here; handleMentionResult reads it when request code 4 comes back through
        // onActivityResult.
        mentionStart = startPosition;
    }

    @Override
    public void onHashTyped(int startPosition) {

    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Tapping any chat row dismisses the soft keyboard.
        hideInputPanel();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews runs from here, so the host fields it reads must be assigned before this
        // point.
        initViews(view);
    }

    /**
     * Scrolls to the newest message and then opens the given footer tab; does nothing before the
     * view is created.
     */
    public void showFooterPanel(int tab) {
        if (footerPanel != null) {
            scrollToBottom();
            footerPanel.showPanel(tab);
        }
    }

    /**
     * Shows the link chip when isAsk or isAt is set, using the ask text when both are. Each call
     * replaces the click listener, which hides the chip and the given avatar and scrolls the list
     * to position with offset 0.
     */
    public void setupInteractiveTab(final ImageView avatar, boolean isAsk, boolean isAt, final int position) {
        ViewUtil.setVisible(linkChatView, isAsk || isAt);

        if (isAsk) {
            linkChatView.setText(R.string.ccr_interactive_ask);
        } else if (isAt) {
            linkChatView.setText(R.string.ccr_interactive_at);
        }
        linkChatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtil.hideView(avatar);
                ViewUtil.hideView(linkChatView);
                if (getLayoutManager() != null) {
                    getLayoutManager().scrollToPositionWithOffset(position, 0);
                }
            }
        });
    }

    /**
     * Shows this page of the portrait panel.
     */
    public void showPanel() {
        // Does nothing before the view is created or after it is destroyed.
        View view = getView();
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides this page of the portrait panel; its state stays.
     */
    public void hidePanel() {
        View view = getView();
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }
}
