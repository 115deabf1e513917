/*
 * Parses decimal strings into Integer or Long, mapping empty and unparsable input to zero.
 */
package cn.soldalix.groups.utils;

public class NumberParser {

    public static Integer parseInteger(String number) {
        if(StringUtils.isEmpty(number)) return 0;
        try {
            Integer value = Integer.parseInt(number);
            return  value;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static Long parseLong(String number) {
        if(StringUtils.isEmpty(number)) return 0L;
        try {
            Long value = Long.parseLong(number);
            return  value;
        } catch (NumberFormatException e) {
            // Out-of-range input such as "99999999999999999999" also lands here and gives 0L.
            e.printStackTrace();
            return 0L;
        }
    }
}
