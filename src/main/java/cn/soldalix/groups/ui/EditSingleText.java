/*
 * Builds and hosts a screen for editing one piece of text. Callers first make an intent with
 * createIntent or createPersonIntent, then add extras with putTextExtras, putSort, putInputType or
 * putIsCheck (or one of their aliases), and then start it. On first creation, onCreate reads the
 * "type" extra through createFragmentFromIntent to choose between the generic editing fragment and
 * the person-text fragment. It adds that fragment to content_frame under the "saved_state" tag.
 * Every put helper returns the intent it was given, so calls can be chained.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.EditSingleTextFragment;
import cn.soldalix.groups.ui.fragment.PersonTextFragment;

public class EditSingleText extends MGBaseFragmentActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, EditSingleText.class);
    }

    /**
     * A "type" of 1, which only createPersonIntent writes here, selects PersonTextFragment. Any
     * other value selects EditSingleTextFragment, including a missing extra, which reads as 0. For
     * example, createIntent plus putTextExtras leaves "type" unset, so the generic fragment is
     * built.
     */
    public static EditSingleTextFragment createFragment(Intent intent) {
        int type = intent.getIntExtra("type", 0);
        if (type != 1){
            return MGBaseFragmentActivity.createFragment(EditSingleTextFragment.class, intent);
        }else{
            return MGBaseFragmentActivity.createFragment(PersonTextFragment.class, intent);
        }
    }

    /**
     * onCreate calls this instance method rather than the static createFragment, so a subclass
     * overriding it changes which fragment gets added.
     */
    protected EditSingleTextFragment createFragmentFromIntent(Intent intent) {
        return createFragment(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        FragmentManager fm = getSupportFragmentManager();
        // The tag lookup comes before creating anything. After the activity is recreated, the
        // fragment manager restores the earlier fragment under "saved_state", and adding another
        // would put a second fragment into content_frame.
        Fragment f = fm.findFragmentByTag("saved_state");
        if (null == f) {
            f = createFragmentFromIntent(getIntent());
            fm.beginTransaction().add(R.id.content_frame, f, "saved_state").commit();
        }
    }

    /**
     * Writes all eight values under fixed keys and returns the same intent. Null strings are
     * stored as null extras, and calling it twice overwrites the earlier values key by key.
     */
    public static Intent putTextExtras(Intent i, String title, String text, String hintText, int emptyTextToastResId, String emptyTextToast,
                                       int lines, boolean calcByByte, int maxLength) {
        i.putExtra("title", title);
        i.putExtra("text", text);
        i.putExtra("hint_text", hintText);
        i.putExtra("empty_text_toast_res_id", emptyTextToastResId);
        i.putExtra("empty_text_toast", emptyTextToast);
        i.putExtra("lines", lines);
        i.putExtra("calc_by_byte", calcByByte);
        i.putExtra("max_length", maxLength);
        return i;
    }

    /**
     * Adds only the "sort" extra. It can be combined with the text extras on the same intent in
     * either order, because the keys differ.
     */
    public static Intent putSort(Intent i, String sort) {
        i.putExtra("sort", sort);
        return i;
    }

    /**
     * Sets "type" to 1, which createFragment maps to PersonTextFragment, and carries the person id
     * under "person_id". Text extras can still be added afterwards with putTextExtras.
     */
    public static Intent createPersonIntent(Context context, String personId){
        Intent intent = createIntent(context);
        intent.putExtra("type", 1);
        intent.putExtra("person_id", personId);
        return intent;
    }

    public static Intent putInputType(Intent i, int inputType) {
        i.putExtra("input_type", inputType);
        return i;
    }

    public static Intent putIsCheck(Intent i, boolean isCheck) {
        i.putExtra("is_check", isCheck);
        return i;
    }
    // The names below are the ones the callers use; each writes the extras of the helper it calls.

    public static Intent newIntent(Context context) {
        return createIntent(context);
    }

    public static Intent putExtras(Intent i, String title, String text, String hintText, int emptyTextToastResId, String emptyTextToast,
                                   int lines, boolean calcByByte, int maxLength) {
        return putTextExtras(i, title, text, hintText, emptyTextToastResId, emptyTextToast, lines, calcByByte, maxLength);
    }

    public static Intent setupIntent(Intent i, String title, String text, String hintText, int emptyTextToastResId, String emptyTextToast,
                                     int lines, boolean calcByByte, int maxLength) {
        return putTextExtras(i, title, text, hintText, emptyTextToastResId, emptyTextToast, lines, calcByByte, maxLength);
    }

    public static Intent putEditExtras(Intent i, String title, String text, String hintText, int emptyTextToastResId, String emptyTextToast,
                                       int lines, boolean calcByByte, int maxLength) {
        return putTextExtras(i, title, text, hintText, emptyTextToastResId, emptyTextToast, lines, calcByByte, maxLength);
    }

    public static Intent putEditOptions(Intent i, String title, String text, String hintText, int emptyTextToastResId, String emptyTextToast,
                                        int lines, boolean calcByByte, int maxLength) {
        return putTextExtras(i, title, text, hintText, emptyTextToastResId, emptyTextToast, lines, calcByByte, maxLength);
    }

    /**
     * setInputType and setOption write "input_type" and "is_check" through putInputType and
     * putIsCheck, and return the same intent.
     */
    public static Intent setInputType(Intent i, int inputType) {
        return putInputType(i, inputType);
    }

    public static Intent setOption(Intent i, boolean isCheck) {
        return putIsCheck(i, isCheck);
    }
}
