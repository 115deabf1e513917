/*
 * Drives the picker widgets directly on a plain Activity: a TimePickerView from TimePickerBuilder,
 * an OptionsPickerView from PickerBuilder, a WheelNumTextView with NumericWheelAdapter, and
 * PickerBase. Confirming is done by calling onClick with a bare View carrying the picker_submit
 * id, so the tests rely on that id alone. Results reach the test through lambdas writing into
 * arrays.
 */
package cn.soldalix.ui.comm_view.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.NumericWheelAdapter;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.WheelNumTextView;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.ui.comm_view.picker.builder.PickerBuilder;
import cn.soldalix.ui.comm_view.picker.builder.TimePickerBuilder;
import cn.soldalix.ui.comm_view.pickerview.view.OptionsPickerView;
import cn.soldalix.ui.comm_view.pickerview.view.TimePickerView;

/** A date or an option is picked, as the publish pages build their pickers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PickerTest {

    /**
     * JUnit makes a new test instance per method, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void dateChosenOnTheWheelsReachesTheListener() {
        final Date[] chosen = new Date[1];
        Calendar start = Calendar.getInstance();
        // The start date of 31 March 2024 is moved to 28 February 2023, crossing a year into a
        // shorter month.
        start.set(2024, Calendar.MARCH, 31);
        TimePickerView picker = new TimePickerBuilder(activity, (date, v) -> chosen[0] = date)
                .setTitleText("Deadline").setDate(start).build();
        picker.show();
        Calendar feb = Calendar.getInstance();
        feb.set(2023, Calendar.FEBRUARY, 28);
        // Setting the date after show moves the wheels, and the submit reads them back.
        picker.setDate(feb);
        picker.onClick(submit());
        assertNotNull(chosen[0]);
        Calendar got = Calendar.getInstance();
        got.setTime(chosen[0]);
        // Year, month and day all come back as set.
        assertEquals(2023, got.get(Calendar.YEAR));
        assertEquals(Calendar.FEBRUARY, got.get(Calendar.MONTH));
        assertEquals(28, got.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void secondWheelFollowsTheFirstAndIsSkippedWhenEmpty() {
        final int[] picked = new int[2];
        OptionsPickerView<String> picker = new PickerBuilder(activity, (o1, o2, o3, v) -> {
            picked[0] = o1;
            picked[1] = o2;
        }).setSelectOptions(1, 1).build();
        List<String> terms = Arrays.asList("Spring", "Autumn");
        List<List<String>> weeks = new ArrayList<>();
        weeks.add(Arrays.asList("w1", "w2"));
        weeks.add(Arrays.asList("w3", "w4", "w5"));
        // The second list holds one entry per term, so its wheel changes with the first.
        picker.setPicker(terms, weeks);
        picker.show();
        picker.onClick(submit());
        assertEquals(1, picked[0]);
        assertEquals(1, picked[1]);

        OptionsPickerView<String> single = new PickerBuilder(activity, (o1, o2, o3, v) -> {
            picked[0] = o1;
            picked[1] = o2;
        }).setSelectOptions(0, 3).build();
        // With null second options the second wheel is skipped, and index 0 is reported in place
        // of the 3 asked for.
        single.setPicker(terms, null);
        single.show();
        single.onClick(submit());
        assertEquals(0, picked[0]);
        assertEquals(0, picked[1]);
    }

    @Test
    public void wheelWrapsOnlyWhenCyclic() {
        WheelNumTextView wheel = new WheelNumTextView(activity);
        // Values 1 to 12 give 12 items, at indexes 0 to 11.
        wheel.setAdapter(new NumericWheelAdapter(1, 12));
        wheel.setCurrentItem(11);
        // Index 12 is past the end, so a non-cyclic wheel stays at 11.
        wheel.setCurrentItem(12);
        assertEquals(11, wheel.getCurrentItem());
        wheel.setCyclic(true);
        // Once cyclic, index 12 wraps to 0.
        wheel.setCurrentItem(12);
        assertEquals(0, wheel.getCurrentItem());
    }

    /**
     * A stand-alone View whose only role is to carry the picker_submit id onClick looks for.
     */
    private View submit() {
        View v = new View(activity);
        v.setId(R.id.picker_submit);
        return v;
    }

    @Test
    public void pickerShownAgainBeforeItsHideRunsStaysOpen() {
        PickerBase picker = new PickerBase(activity);
        // The picker is put into the activity's content before it is shown.
        activity.setContentView(picker);
        picker.showWithType("end_select_date");
        // Dismissed and shown again at once, before queued main-looper work has run.
        picker.dismiss();
        picker.showWithType("publish_select_date");
        // Running that queued work afterwards must leave the picker showing, with the newer type.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(picker.isShowing());
        assertEquals("publish_select_date", picker.getPickerType());
    }
}
