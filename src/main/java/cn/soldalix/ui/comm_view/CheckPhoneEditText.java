/*
 * Phone-number input field limited to 11 characters with the phone keypad, plus a static check
 * that shows a toast and returns false for empty or badly formed numbers.
 */
package cn.soldalix.ui.comm_view;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

import cn.soldalix.ui.R;
import cn.soldalix.ui.util.ToastUtil;

import java.util.regex.Pattern;

public class CheckPhoneEditText  extends EditText {

    public CheckPhoneEditText(Context context) {
        super(context);
        configureInput();
    }

    public CheckPhoneEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        configureInput();
    }

    public CheckPhoneEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        configureInput();
    }

    public CheckPhoneEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        configureInput();
    }


    public void configureInput(){
        // The 11-character limit matches the length the pattern in checkPhoneNumber accepts.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        setInputType(InputType.TYPE_CLASS_PHONE);
    }


    /**
     * Returns true only when the pattern matches; each failure shows its own message through
     * ToastUtil.
     */
    public static boolean checkPhoneNumber(Context context,String phone){
        if(TextUtils.isEmpty(phone)){
            ToastUtil.show(context,context.getString(R.string.register_input_mobile_hint_mobile_num));
            return false;
        }else {
            // Accepts 11 digits starting with 1 and an allowed second-digit group; for example
            // 13812345678 matches as 13, 8 and eight more digits, while spaces, a country code or
            // 10 digits fail.
            String format = "^((13[0-9])|(14[5|7])|(15([0-3]|[5-9]))|(17[0-9])|(18[0-9])|19[0-9])\\d{8}$";
            boolean flag = Pattern.matches(format, phone);
            if(!flag){
                ToastUtil.show(context,context.getString(R.string.input_right_phone_num));
                return false;
            }else{
                return true;
            }
        }
    }
}
