package cn.soldalix.groups.utils;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher with empty methods, for watchers that need only one of them.
 */
public class SimpleTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
