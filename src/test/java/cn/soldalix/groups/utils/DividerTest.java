/*
 * Checks DividerItemDecoration on a vertical RecyclerView with one child laid out by hand. The
 * Canvas subclass records each drawRect call instead of painting it, and onDraw is called
 * directly, so the result depends only on the child's bounds and the thickness passed in.
 */
package cn.soldalix.groups.utils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The divider lines of a list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DividerTest {

    @Test
    public void aVerticalListGetsALineUnderEachItem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        View item = new View(activity);
        list.addView(item, new RecyclerView.LayoutParams(100, 40));
        list.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        // Measuring the list does not place its child, so the child is laid out here at 0..40; its
        // bottom edge is where the divider starts.
        item.layout(0, 0, 100, 40);
        final List<RectF> drawn = new ArrayList<>();
        Canvas canvas = new Canvas() {
            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                drawn.add(new RectF(left, top, right, bottom));
            }
        };

        new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL, 2, Color.GRAY)
                .onDraw(canvas, list, new RecyclerView.State());

        assertEquals(1, drawn.size());
        // With thickness 2 the expected line runs from the child's bottom at 40 to 40 + 2 = 42,
        // across the full width of 100.
        assertEquals(new RectF(0, 40, 100, 42), drawn.get(0));
    }
}
