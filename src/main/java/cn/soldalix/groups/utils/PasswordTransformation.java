package cn.soldalix.groups.utils;

import android.text.method.PasswordTransformationMethod;

/**
 * Shows typed digits as dots, like a password field.
 */
public class PasswordTransformation extends PasswordTransformationMethod {
}
