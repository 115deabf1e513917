/*
 * Text field that takes face codes from a FacePanel and can show inserted codes as parsed faces.
 * The panel callbacks insert a code at the cursor or over the selection, and delete one character
 * or the selection. Once a FaceTextWatcher is added by addWatcher, enableFace or
 * setInputListenerAndWatch, it does three things. It reports '@' and '#' to the InputListener, it
 * converts inserted codes while fewer than 100 faces are counted, and it removes the rest of a
 * code when a deleted character completes a pattern match. faceCount is shared between the watcher
 * and resetFaceCount. setMaxLength installs a character-count filter that drops a code rather than
 * cutting it.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.regex.Matcher;

public class FaceEditText extends EditText implements FacePanel.OnFaceSelectListener, FacePanel.OnDeleteListener {

    /**
     * Size passed to parseFaces for converted faces; defaults from EmojiParser.AvatarSizeHelper.
     */
    private int faceSize;

    private InputListener inputListener;
    private FaceTextWatcher watcher;
    /**
     * Faces counted in the whole text after the last conversion; at 100 or more the watcher stops
     * converting.
     */
    private int faceCount;

    public FaceEditText(Context context) {
        super(context);
        initFaceSize();
    }

    public void setFaceSize(int faceSize) {
        this.faceSize = faceSize;
    }
    
    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    /**
     * setFilters replaces any existing filters, so this length filter becomes the only one.
     */
    public void setMaxLength(int maxLength) {
        this.setFilters(new InputFilter[]{new LengthFilter(getContext(), maxLength) });
    }

    private void initFaceSize() {
        faceSize = EmojiParser.AvatarSizeHelper.getSize(getContext());
    }
    
    public void resetFaceCount() {
        faceCount = 0;
    }

    public FaceEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFaceSize();
    }
    
    /**
     * The watcher object is created once and shared; each call registers it with the field.
     */
    public void addWatcher() {
        if (watcher == null) {
            watcher = new FaceTextWatcher();
        }
        this.addTextChangedListener(watcher);
    }

    public FaceEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFaceSize();
    }
    
    /**
     * Turns face codes typed from now on into faces.
     */
    public void enableFace() {
        addWatcher();
    }

    public void setInputListenerAndWatch(InputListener inputListener) {
        this.inputListener = inputListener;
        if (watcher == null) {
            watcher = new FaceTextWatcher();
        }
        this.addTextChangedListener(watcher);
    }

    public FaceEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initFaceSize();
    }

    @Override
    public void deleteFace(FacePanel facePanel) {
        FaceEditText.deleteFace(this, facePanel);

    }

    /**
     * With no selection, removes the single character before the cursor. With a selection, removes
     * the selected range. An empty field is left as is.
     */
    public static void deleteFace(EditText editText, FacePanel facePanel) {
        if (editText.length() > 0) {
            int start = editText.getSelectionStart();
            int end = editText.getSelectionEnd();

            if (start == end) {
                final Editable text = editText.getText();
                // nothing to delete before the cursor at the start of the text
                if (start > 0) {
                    text.delete(start - 1, end);
                }
            } else {
                editText.getText().delete(start, end);
            }
        }
    }

    @Override
    public void insertFace(FacePanel facePanel, String faceCode) {
        insertFace(this, facePanel, faceCode);
    }

    /**
     * Puts the raw code at the cursor or over the selected range; it becomes a face only if a
     * watcher is attached.
     */
    public static void insertFace(EditText editText, FacePanel facePanel, String faceCode) {
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        if (start == end) {
            editText.getText().insert(start, faceCode);
        } else {
            editText.getText().replace(start, end, faceCode);
        }
    }

    /**
     * Receives the index of a single typed '@' or '#'; it fires only once the watcher is attached.
     */
    public interface InputListener {
        void onHashTyped(int start);
        void onAtTyped(int start);
    }

    class FaceTextWatcher implements TextWatcher {

        private CharSequence lastFaceText;

        /**
         * Start of the range to delete or replace; -1 means beforeTextChanged found no deletion
         * match for this change.
         */
        private int matchStart;
        private int matchEnd;

        private boolean needsDelete;
        private boolean needsReplace;
        /**
         * Turned off while the watcher edits the text itself, so its own delete and insert are not
         * matched again.
         */
        private boolean enabled = true;
        private EmojiParser parser = EmojiParser.getInstance(getContext());

        /**
         * Carries out the edit planned in the two earlier callbacks: either deleting the rest of a
         * face code, or swapping the inserted text for its parsed faces. The swap runs with
         * enabled false so the nested callbacks skip matching, and faceCount is then recounted
         * over the whole text.
         */
        @Override
        public void afterTextChanged(Editable s) {
            if (needsDelete) {
                s.delete(matchStart, matchEnd);
                needsDelete = false;
            }
            if (needsReplace) {
                enabled = false;
                needsReplace = false;
                s.delete(matchStart, matchStart + lastFaceText.length());
                s.insert(matchStart, EmojiParser.getInstance(getContext()).parseFaces(lastFaceText, 0, faceSize));
                enabled = true;
                faceCount = parser.countFaces(s);
            }
        }

        /**
         * Detects a single-character deletion (count 1, after 0). It takes the text up to and
         * including that character, finds the last '[', and checks whether that tail fully matches
         * the face pattern. If it does, it plans to delete from the '[' up to the deleted
         * character. For example, with ab[x] and a pattern that accepts [x], deleting the ']' at
         * index 4 sets matchStart 2 and matchEnd 4, which leaves ab.
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (!enabled) return;
            matchStart = -1;
            needsDelete = false;
            if (count == 1 && after == 0) {
                String input = String.valueOf(s).substring(0, start + 1);
                int pos = input.lastIndexOf('[');
                if (pos > -1) {
                    input = input.substring(pos);
                    Matcher m = EmojiParser.getInstance(getContext()).getPattern().matcher(input);
                    if (m.matches()) {
                        needsDelete = true;
                        matchStart = pos;
                        matchEnd = start;
                    }
                }
            }
        }

        /**
         * '@' and '#' are reported even while the watcher is disabled. matchStart falls back to
         * the insert position when no deletion match was set. Only the inserted chunk is checked,
         * so a code converts only when it arrives whole in one change, such as from the panel.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (count == 1 && inputListener != null) {
                char v = s.charAt(start);
                if (v == '@') {
                    inputListener.onAtTyped(start);
                } else if (v == '#') {
                    inputListener.onHashTyped(start);
                }
            }
            if (!enabled) return;
            if (matchStart == -1) {
                matchStart = start;
            }
            needsReplace = false;
            if (count > 0) {
                lastFaceText = s.subSequence(start, start + count);
                if (faceCount < 100) {
                    if (parser.getPattern().matcher(lastFaceText).find()) {
                        needsReplace = true;
                    }
                } else {
                    needsReplace = false;
                }
            }
        }
    }

    /**
     * Counts characters, not faces: the text before dstart plus the incoming characters, stopping
     * once the total reaches maxLength. It returns source unchanged if it fits, an empty string if
     * nothing fits, and otherwise a prefix. For example, maxLength 10, dstart 7 and source abcde
     * keep abc.
     */
    class LengthFilter implements InputFilter {

        private int maxLength;
        private Context context;

        public LengthFilter(Context context, int maxLength) {
            this.context = context;
            this.maxLength = maxLength;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (source.length() < 1) return source;
            int valueLength = 0;
            if (dstart > 0) {
                valueLength += dest.subSequence(0, dstart).length();
            }
            int len = 0;
            int len2 = source.length();

            int faceStart = -1;
            int faceEnd = -1;
            while(len < len2) {
                valueLength++;
                char v = source.charAt(len);
                if ('[' == v) faceStart = len;
                if (']' == v) faceEnd = len;
                if (valueLength >= maxLength) {
                    if (valueLength == maxLength) len++;
                    break;
                }
                len++;
            }
            if (len < 1) return "";
            if (len == len2) return source;
            // If the kept prefix ends inside an unclosed '[' that starts a face-pattern match
            // within the next 10 source characters, the cut moves back to just before the '['.
            // When the '[' is the first character, the whole input is rejected.
            if (faceStart > -1 && faceEnd < faceStart) {
                int end2 = faceStart + 10;
                int count = len - faceStart;
                if (count < 10 && (len2 - faceStart) > 2) {
                    CharSequence source2 = source.subSequence(faceStart, Math.min(end2, len2));
                    Matcher m = EmojiParser.getInstance(context).getPattern().matcher(source2);
                    if (m.find() && m.start() == 0) {
                        if (faceStart < 1) {
                            return "";
                        } else {
                            len = faceStart;
                        }
                    }
                }
            }
            return source.subSequence(0, len);
        }
    }

    public interface Listener {
    }
}
