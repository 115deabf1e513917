/*
 * Holds an SMS payload with a symbol, content text, target phones, and integer timing and position
 * values.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.ArrayList;

public class SmsContent {
    public String symbol;
    public String content;
    public ArrayList<PhoneItem> phones;
    public int dp_message;
    public int time_len;
    public int beg_pos;
    public int end_pos;

    // encodes each space-separated token of content and joins the results
    public String getEncodedContent() {
        String result = "";
        // Content must be non-null, or split throws. "a b" gives two tokens, while "a  b" gives
        // three, with an empty middle token that is still encoded. Results are joined with no
        // separator.
        String[] items=content.split(" ");
        if(items!=null&&items.length>=0){
            for(String item:items){
                result+=PhoneItem.encode(item);
            }
        }
        return result;
    }
}
