/*
 * Fills the text from the signature_by_fmt format string with the message's sender name.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.model.GroupMessage;

/**
 * The signature line of a signature message: who signed.
 */
public class SignatureView extends TextView {

    public SignatureView(Context context) {
        super(context);
    }

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSignature(GroupMessage message) {
        String name = message.getFromUserName();
        // A missing sender name is formatted as an empty string rather than the word null.
        setText(getContext().getString(R.string.signature_by_fmt, name == null ? "" : name));
    }
}
