/*
 * Opens ConsumptionRecordFragment in NormalActivity for the signed-in user's own id, using the
 * arguments newInstance builds, and reads its adapter once the server answers. One test has no
 * trades and checks that the adapter's empty view is shown. The other posts 25 trades in one month
 * and checks paging: a header and 20 trades first, then a header and the 5 left, and no further
 * load.
 */
package cn.soldalix.architecture.user_base_info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.NormalActivityUtil;

/** A list on the section base shows its empty state when there is nothing to list. */
public class ConsumptionRecordsTest extends AppTest {

    @Test
    public void aCardWithNoTradesShowsTheEmptyState() throws Exception {
        register("13800000041", "secret41");
        awaitNextStarted(AppStartTest.signIn("13800000041", "secret41"));
        // Only the arguments are taken from newInstance; NormalActivity creates the fragment
        // itself from the intent.
        Bundle args = ConsumptionRecordFragment.newInstance("Me",
                Long.parseLong(UserInfo.getInstance().getUserId()), null).getArguments();

        NormalActivity activity = Robolectric.buildActivity(NormalActivity.class, NormalActivityUtil.createFragmentIntent(
                RuntimeEnvironment.getApplication(), ConsumptionRecordFragment.class, args)).setup().get();
        settle();
        // The list is found in content_frame, where NormalActivity places it.
        ConsumptionRecordFragment list = (ConsumptionRecordFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame);

        assertEquals(0, list.getAdapter().getData().size());
        View empty = list.getAdapter().getEmptyView();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.empty_view).getVisibility());
        // isShown is true only if the empty view and every one of its parents are visible.
        assertTrue(empty.isShown());
    }
    @Test
    public void scrollingToTheEndLoadsTheSecondPage() throws Exception {
        register("13800000042", "secret42");
        awaitNextStarted(AppStartTest.signIn("13800000042", "secret42"));
        String userId = UserInfo.getInstance().getUserId();
        // Each trade falls on its own day of one month, with amounts from -1.00 to -25.00 that
        // grow with the day.
        for (int i = 1; i <= 25; i++) {
            postAsUser("/stub/trades", "{\"userId\":\"" + userId + "\",\"tradeTime\":\"2026-11-"
                    + (i < 10 ? "0" + i : i) + " 12:00:00\",\"amount\":\"-" + i + ".00\",\"remark\":\"Canteen\"}");
        }
        Bundle args = ConsumptionRecordFragment.newInstance("Me", Long.parseLong(userId), null).getArguments();
        NormalActivity activity = Robolectric.buildActivity(NormalActivity.class, NormalActivityUtil.createFragmentIntent(
                RuntimeEnvironment.getApplication(), ConsumptionRecordFragment.class, args)).setup().get();
        settle();
        ConsumptionRecordFragment list = (ConsumptionRecordFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame);
        // The month's header and the newest 20 trades.
        assertEquals(21, list.getAdapter().getData().size());

        // Scrolling to the last item reaches the list's end, which asks for the next page.
        list.getRecyclerView().scrollToPosition(list.getAdapter().getItemCount() - 1);
        // After settle, the data goes from 21 to 27: 21 plus the second page's header and 5
        // trades.
        settle();
        // The second page (its month's header and the 5 oldest trades) follows the first.
        assertEquals(27, list.getAdapter().getData().size());
        // The server said no page follows: the end of the list asks for none.
        list.getRecyclerView().scrollToPosition(list.getAdapter().getItemCount() - 1);
        settle();
        // Still 27 items, so no third page was loaded.
        assertEquals(27, list.getAdapter().getData().size());
        // No load-more view remains at the end of the list.
        assertEquals(0, list.getAdapter().getLoadMoreViewCount());
    }
}
