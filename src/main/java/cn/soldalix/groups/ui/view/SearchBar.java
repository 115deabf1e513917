/*
 * Wraps an inflated edit box and clear button and turns their events into OnSearchListener calls.
 * Text changes are reported from afterTextChanged, which also shows the clear button only while
 * the box has text. The keyboard's search or done action, or Enter, sends the trimmed text to both
 * listeners and hides the keyboard. The clearing flag makes clearSearch report its own clear once
 * instead of twice.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;

/**
 * A search box with a clear button. Typing reports onSearchTextChanged, the keyboard's search key
 * reports onSearch (and onUserSearch), the clear button empties the box and reports
 * onSearchCleared, and a tap on a bar whose edit box is disabled reports onSearchBarClick.
 */
public class SearchBar extends LinearLayout implements TextWatcher, View.OnClickListener,
        TextView.OnEditorActionListener {

    private EditText editText;
    private View clearButton;
    private OnSearchListener onSearchListener;
    private OnUserSearchListener userSearchListener;
    /**
     * True only during clearSearch's setText, to hold back the callback afterTextChanged would
     * otherwise send.
     */
    private boolean clearing;

    public SearchBar(Context context) {
        this(context, null);
    }

    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.search_bar_inner, this, true);
        editText = (EditText) findViewById(R.id.text);
        clearButton = findViewById(R.id.search_clear);
        editText.addTextChangedListener(this);
        editText.setOnEditorActionListener(this);
        clearButton.setOnClickListener(this);
        clearButton.setVisibility(GONE);
        // Taps on the bar go to onClick, which reports onSearchBarClick for any view but the clear
        // button.
        setOnClickListener(this);
    }

    public EditText getEditText() {
        return editText;
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setHint(CharSequence hint) {
        editText.setHint(hint);
    }

    public void setOnSearchListener(OnSearchListener listener) {
        this.onSearchListener = listener;
    }

    public void setUserSearchListener(OnUserSearchListener listener) {
        this.userSearchListener = listener;
    }

    /**
     * A disabled edit box takes no typing; a tap on the bar then reports onSearchBarClick.
     */
    public void setEditTextEnable(boolean enable) {
        editText.setEnabled(enable);
        editText.setFocusable(enable);
        editText.setFocusableInTouchMode(enable);
        if (!enable) {
            // The edit box then sends its taps to onClick as well, where they count as bar taps.
            editText.setOnClickListener(this);
        }
        editText.setClickable(enable);
        editText.setLongClickable(enable);
    }

    /**
     * Empties the box and reports onSearchCleared once.
     */
    public void clearSearch() {
        clearing = true;
        // Without the flag, afterTextChanged would see the empty text and report onSearchCleared
        // before the call below.
        editText.setText("");
        clearing = false;
        if (onSearchListener != null) {
            onSearchListener.onSearchCleared(this);
        }
    }

    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard for the window that holds the edit box.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
        if (v == clearButton) {
            clearSearch();
        } else if (onSearchListener != null) {
            onSearchListener.onSearchBarClick(this);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // A hardware Enter arrives as a down and then an up event; the up is consumed here and
        // ignored, so the search runs once, on the down.
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                && event.getAction() != KeyEvent.ACTION_DOWN) {
            return true;
        }
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            // Trimmed before reporting: "  tea " is sent as "tea", and a box holding only spaces
            // sends an empty string.
            String text = getText().trim();
            if (onSearchListener != null) {
                onSearchListener.onSearch(this, text);
            }
            if (userSearchListener != null) {
                userSearchListener.onUserSearch(this, text);
            }
            // The keyboard is hidden after both listeners have run, and true marks the action
            // handled.
            hideSoftInput();
            return true;
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs on every change, clearSearch's included, so the clear button hides even when the
        // callbacks are held back.
        clearButton.setVisibility(s.length() > 0 ? VISIBLE : GONE);
        if (clearing || onSearchListener == null) {
            return;
        }
        // A box emptied by typing reports onSearchCleared rather than a text change with an empty
        // string.
        if (s.length() == 0) {
            onSearchListener.onSearchCleared(this);
        } else {
            onSearchListener.onSearchTextChanged(this, s.toString());
        }
    }

    /**
     * Each listener takes the events it needs.
     */
    public interface OnSearchListener {

        default void onSearchTextChanged(SearchBar searchBar, String text) {
        }

        default void onSearch(SearchBar searchBar, String text) {
            // Falls back to the one-argument form, so a listener may override either.
            onSearch(searchBar);
        }

        /** The same search, for a listener that reads the text from the bar itself. */
        default void onSearch(SearchBar searchBar) {
        }

        default void onSearchCleared(SearchBar searchBar) {
        }

        default void onSearchBarClick(SearchBar searchBar) {
        }
    }

    public interface OnUserSearchListener {

        /** A search the user sent; a listener that takes it through onSearch needs nothing here. */
        default void onUserSearch(SearchBar searchBar, String text) {
        }
    }
}
