/*
 * A horizontal tool bar for writing a message. The inflated layout supplies the buttons, and each
 * click goes to the InputListener. Pickers started under this class's request codes come back
 * through handleActivityResult, which routes each result to a listener method. The link button
 * works on its own: it asks for an address in a dialog, fetches that page with Jsoup on a
 * background thread, and hands the document to the LinkParsedListener on the main thread.
 * InputListener's defaults chain each alias name to one plain method, so a screen overrides only
 * what it uses.
 */
package cn.soldalix.groups.ui.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.SelectableItem;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * The tool bar under the text of a message being written: faces, pictures, recording, voice
 * input, files, mentions (@), tags (#), links, apps and who can see the message. Each button asks
 * the input listener to do its part; the results of the pickers it opens come back through
 * handleActivityResult.
 */
public class VPublishMessageBarView extends LinearLayout implements View.OnClickListener {

    /**
     * The host must pass these codes back through handleActivityResult. The buttons themselves
     * start only REQUEST_IMAGE, REQUEST_FILE, REQUEST_AT_MEMBERS and REQUEST_TAG; the other three
     * codes are accepted there as well.
     */
    public static final int REQUEST_AT_MEMBERS = 202;
    public static final int REQUEST_AT_LAST_RECEIVERS = 203;
    public static final int REQUEST_GROUP_MEMBERS = 204;
    public static final int REQUEST_TAG = 205;
    public static final int REQUEST_APP_RECORD = 206;
    public static final int REQUEST_FILE = 207;
    public static final int REQUEST_IMAGE = 231;

    private InputListener inputListener;
    private InputListener videoListener;
    private LinkParsedListener linkParsedListener;
    private String groupType;
    /**
     * Main-thread handler that hands a fetched page back from the background thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public VPublishMessageBarView(Context context) {
        this(context, null);
    }

    public VPublishMessageBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // attachToRoot true adds the layout's views to this bar, so findViewById on the bar finds
        // the buttons. Ids the layout lacks are skipped, here and in every setter below.
        LayoutInflater.from(context).inflate(R.layout.v_publish_message_bar, this, true);
        int[] ids = {R.id.bar_face, R.id.bar_image, R.id.bar_record, R.id.bar_voice_input, R.id.bar_file,
                R.id.bar_at, R.id.bar_tag, R.id.bar_link, R.id.bar_apps, R.id.bar_visual_range};
        for (int id : ids) {
            View v = findViewById(id);
            if (v != null) {
                v.setOnClickListener(this);
            }
        }
    }

    public void setInputListener(InputListener listener) {
        this.inputListener = listener;
    }

    public void setVideoListener(InputListener listener) {
        this.videoListener = listener;
    }

    public void setLinkParsed(LinkParsedListener listener) {
        this.linkParsedListener = listener;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public String getGroupType() {
        return groupType;
    }

    public View getVisualRangBtn() {
        View v = findViewById(R.id.bar_visual_range);
        // Returns null while the range button is hidden or absent, so callers must check before
        // using it.
        return v != null && v.getVisibility() == VISIBLE ? v : null;
    }

    public View getVoiceInputView() {
        return findViewById(R.id.bar_voice_input);
    }

    /**
     * Shows the chosen range's name on the range button; null shows the default.
     */
    public void setVisualRangeStatus(SelectableItem item) {
        // The layout must put a TextView under this id or the cast fails. The same holds for the
        // apps button in setAppDesc.
        TextView v = (TextView) findViewById(R.id.bar_visual_range);
        if (v == null) {
            return;
        }
        if (item == null || item.getName() == null) {
            v.setText(R.string.message_visual_public);
        } else {
            v.setText(item.getName());
        }
    }

    public void setAppDesc(int resId) {
        TextView v = (TextView) findViewById(R.id.bar_apps);
        if (v != null) {
            v.setText(resId);
        }
    }

    /**
     * Takes an id, so it overloads View.setSelected rather than overriding it, and it marks the
     * child, not the bar.
     */
    private void setSelected(int id, boolean selected) {
        View v = findViewById(id);
        if (v != null) {
            v.setSelected(selected);
        }
    }

    private void setVisible(int id, int visibility) {
        View v = findViewById(id);
        if (v != null) {
            v.setVisibility(visibility);
        }
    }

    public void setFaceSelect(boolean selected) {
        setSelected(R.id.bar_face, selected);
    }

    public void setAppSelect(boolean selected) {
        setSelected(R.id.bar_apps, selected);
    }

    public void setRecordSelect(boolean selected) {
        setSelected(R.id.bar_record, selected);
    }

    public void setVoiceInputSelect(boolean selected) {
        setSelected(R.id.bar_voice_input, selected);
    }

    public void setFaceBtnVisibility(int visibility) {
        setVisible(R.id.bar_face, visibility);
    }

    public void setPickImageVisibility(int visibility) {
        setVisible(R.id.bar_image, visibility);
    }

    public void setRecordVisibility(int visibility) {
        setVisible(R.id.bar_record, visibility);
    }

    public void setVoiceInputVisibility(int visibility) {
        setVisible(R.id.bar_voice_input, visibility);
    }

    public void setFileVisibility(int visibility) {
        setVisible(R.id.bar_file, visibility);
    }

    public void setAtVisibility(int visibility) {
        setVisible(R.id.bar_at, visibility);
    }

    public void setTagVisibility(int visibility) {
        setVisible(R.id.bar_tag, visibility);
    }

    public void setInsertLinkVisibility(int visibility) {
        setVisible(R.id.bar_link, visibility);
    }

    public void setVisualRangeVisibility(int visibility) {
        setVisible(R.id.bar_visual_range, visibility);
    }

    /**
     * Shows the bar with nothing selected.
     */
    public void prepare() {
        reset();
        setVisibility(VISIBLE);
    }

    /**
     * Clears only the four selected states. It does not undo hide or any visibility setter.
     */
    public void reset() {
        setFaceSelect(false);
        setAppSelect(false);
        setRecordSelect(false);
        setVoiceInputSelect(false);
    }

    /**
     * Leaves only the record entry: the page takes a voice and nothing else (an IP broadcast).
     */
    public void hide() {
        // Only direct children are checked, so the record button survives only if it sits directly
        // in the bar; a container around it would be hidden with it. Only the per-button
        // visibility setters show the other children again.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getId() != R.id.bar_record) {
                getChildAt(i).setVisibility(GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Without an input listener no button does anything, including the link button, even
        // though the link is handled inside the bar.
        InputListener l = inputListener;
        if (l == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.bar_face) {
            l.onFaceClick(v);
        } else if (id == R.id.bar_image) {
            l.onImagePick(REQUEST_IMAGE);
        } else if (id == R.id.bar_record) {
            // Record and voice input only ask for permissions; what happens next is up to the
            // listener.
            l.requestRecordPermission();
        } else if (id == R.id.bar_voice_input) {
            l.requestRequiredPermissions();
        } else if (id == R.id.bar_file) {
            l.openFileChooser(REQUEST_FILE);
        } else if (id == R.id.bar_at) {
            l.openAtMembers(REQUEST_AT_MEMBERS);
        } else if (id == R.id.bar_tag) {
            l.openTagList(REQUEST_TAG);
        } else if (id == R.id.bar_apps) {
            l.openAppsPanel();
        } else if (id == R.id.bar_visual_range) {
            l.openVisualRange(v);
        } else if (id == R.id.bar_link) {
            askLink();
        }
    }

    /**
     * Asks for an address and reads the page there in the background; the listener gets the page.
     */
    private void askLink() {
        // The dialog needs an Activity context; from any other context the link button does
        // nothing.
        if (!(getContext() instanceof Activity)) {
            return;
        }
        final EditText input = new EditText(getContext());
        input.setHint(R.string.insert_link_hint);
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.insert_link)
                .setView(input)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        parseLink(input.getText().toString().trim());
                    }
                })
                .show();
    }

    void parseLink(final String url) {
        // An empty address or a missing link listener ends here, before any thread starts.
        if (url.isEmpty() || linkParsedListener == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Document doc;
                try {
                    // The page is read on a new thread because Jsoup's get does network input,
                    // which the main thread may not do. Any failure, including an address Jsoup
                    // cannot parse, yields an empty shell document titled with the address, so the
                    // listener gets a document either way.
                    doc = Jsoup.connect(url).get();
                } catch (Exception e) {
                    doc = Document.createShell(url);
                    doc.title(url);
                }
                final Document result = doc;
                // Delivery is posted to the main thread, and the listener is read again there, so
                // a listener cleared in the meantime gets nothing.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (linkParsedListener != null) {
                            linkParsedListener.onLinkParsed(result);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Hands the result of a picker this bar opened to the listener.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        InputListener l = inputListener;
        // Cancelled or failed picks are dropped. The three mention codes share one path, and
        // unknown codes do nothing.
        if (l == null || resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_AT_MEMBERS:
            case REQUEST_AT_LAST_RECEIVERS:
            case REQUEST_GROUP_MEMBERS:
                l.onTextInsertedMention(data);
                break;
            case REQUEST_TAG:
                l.onTextInserted(data);
                break;
            case REQUEST_APP_RECORD:
                l.onExtraFileSelected(data);
                break;
            case REQUEST_FILE:
                l.onFilesChosen(data);
                break;
            case REQUEST_IMAGE:
                l.onImagesSelected(data);
                break;
            default:
                break;
        }
    }

    /**
     * What the bar's buttons ask for. Each request has a plain name; the other names are the
     * same request under the name a screen gives it.
     */
    public interface InputListener {

        /**
         * Each alias default forwards to its plain name, so overriding the plain method serves
         * both; overriding the alias instead cuts the chain there. For example, a mention result
         * goes onTextInsertedMention, then onTextInserted, then applyIntentText. A screen that
         * overrides only applyIntentText therefore gets both mention and tag results.
         */
        default void onFaceClick(View button) {
            onFooterClick(button);
        }

        default void onFooterClick(View button) {
        }

        default void onImagePick(int requestCode) {
            onAddImage(requestCode);
        }

        default void onAddImage(int requestCode) {
        }

        default void requestRecordPermission() {
            // Without an override, a tap on the record button ends up as panel action 2.
            onPanelAction(2);
        }

        default void requestRequiredPermissions() {
        }

        default void onPanelAction(int type) {
        }

        default void onPanelDismiss() {
        }

        default void openFileChooser(int requestCode) {
            onAddFile(requestCode);
        }

        /**
         * Passes REQUEST_FILE, so a result from this path is routed to onFilesChosen.
         */
        default void openFileSelector(View view) {
            openFileChooser(REQUEST_FILE);
        }

        default void onAddFile(int requestCode) {
        }

        default void openAtMembers(int requestCode) {
            openGroupMembers(requestCode);
        }

        /**
         * Ignores nothing of the code it is given; by default the chain ends in openGroupMembers.
         */
        default void openAtMembersFromLastMessageReceiver(int requestCode) {
            openAtMembers(requestCode);
        }

        default void openGroupMembers(int requestCode) {
        }

        default void openTagList(int requestCode) {
            openTagPicker(requestCode);
        }

        default void openTagPicker(int requestCode) {
        }

        default void openAppsPanel() {
        }

        default void openVisualRange(View button) {
        }

        default void showFooterPanel(int selected) {
        }

        /**
         * A listener that does not override this reports the footer as hidden.
         */
        default boolean isFooterVisible() {
            return false;
        }

        default void onTextInsertedMention(Intent data) {
            onTextInserted(data);
        }

        default void onTextInserted(Intent data) {
            applyIntentText(data);
        }

        default void applyIntentText(Intent data) {
        }

        default void onExtraFileSelected(Intent data) {
            onSecondaryIntent(data);
        }

        default void onSecondaryIntent(Intent data) {
        }

        default void onFilesChosen(Intent data) {
            onShareIntent(data);
        }

        default void onShareIntent(Intent data) {
        }

        default void onImagesSelected(Intent data) {
            handleImageResult(data);
        }

        default void handleImageResult(Intent data) {
        }

        /** The screen's list of attachments became empty. */
        default void onListEmpty() {
        }

        /** The screen's attachments finished loading. */
        default void onLoadComplete() {
        }

        /** The kind of media being added changed. */
        default void onMediaTypeChanged(int type) {
        }

        /** An attachment was removed at the position. */
        default void onRemoveItem(int position) {
        }

        /** An item (such as a visual range) was picked for the message. */
        default void onEventReceived(SelectableItem event) {
        }
    }

    public interface LinkParsedListener {
        /**
         * Called on the main thread, through the bar's handler, with the fetched page or the shell
         * made for a failed fetch.
         */
        void onLinkParsed(Document document);
    }

    public interface VisualRangeListener {
        void onVisualRangeChanged(SelectableItem item);
    }
}
