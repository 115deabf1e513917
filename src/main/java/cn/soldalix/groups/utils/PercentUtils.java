/*
 * Converts between a percent score and a count of equal steps out of nums, such as stars, and
 * keeps an EditText's value at or below 100. The step size is 100 / nums in integer arithmetic, so
 * nums must be positive and any remainder is lost; for nums = 3 the step is 33.
 */
package cn.soldalix.groups.utils;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.EditText;

public class PercentUtils {

    public static int getPercentPerUnit(int nums) {
        return 100 / nums;
    }

    /**
     * Maps a percent to a step from 1 to nums, or to 0 when it fits no range. With nums = 5 the
     * ranges are 1..39, 40..59, 60..79, 80..99 and 100..100, so 40 gives 2, 100 gives 5 and 0
     * gives 0.
     */
    public static int findIndexForPercent(int nums, int percent) {
        for (int i = 1; i <= nums; ++i) {
            int min = (100 / nums) * i;
            int max = min + (100 / nums) - 1;
            if (i == 1) {
                min = 1;
            }
            if (i == nums) {
                max = 100;
            }
            if (percent >= min && percent <= max) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Example: percentOf(5, 3) is 60, which findIndexForPercent maps back to 3.
     */
    public static int percentOf(int nums, int value) {
        return value * getPercentPerUnit(nums);
    }

    public static void limitToPercent(final EditText editText) {
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.addTextChangedListener(new TextWatcher() {
            boolean auto;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // setText below fires afterTextChanged again, and this flag makes that nested call
                // return at once.
                if (auto) {
                    return;
                }
                String str = s.toString();
                try {
                    // Empty text throws NumberFormatException here, and it is caught, so the field
                    // can be cleared.
                    if (Integer.valueOf(str) > 100) {
                        auto = true;
                        editText.setText("100");
                        auto = false;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /** The stars (1..nums) that a percent score shows; 0 for none. */
    public static int scoreToStars(int nums, int score) {
        return findIndexForPercent(nums, score);
    }

    /** The percent score of a number of stars out of nums. */
    public static int starsToScore(int nums, int stars) {
        return percentOf(nums, stars);
    }
}
