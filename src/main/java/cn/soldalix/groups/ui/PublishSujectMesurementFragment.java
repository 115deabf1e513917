package cn.soldalix.groups.ui;

import android.text.Editable;

import cn.soldalix.groups.ui.fragment.PublishMessageFragment;

import cn.soldalix.groups.ui.view.FaceEditText;

/**
 * Publishes a measurement of the point-value type given in the "type" extra. Card numbers read by
 * NFC in the activity's onNewIntent are handed in through {@link #onNfcTagRead(String)} and are
 * added to the message text, one a line.
 */
public class PublishSujectMesurementFragment extends PublishMessageFragment {

    private String lastTagId;

    public void onNfcTagRead(String tagId) {
        if (tagId == null || tagId.equals(lastTagId)) {
            return;
        }
        lastTagId = tagId;
        FaceEditText edit = getEditText();
        if (edit == null) {
            return;
        }
        Editable text = edit.getText();
        if (text.length() > 0 && text.charAt(text.length() - 1) != '\n') {
            text.append('\n');
        }
        text.append(tagId);
    }
}
