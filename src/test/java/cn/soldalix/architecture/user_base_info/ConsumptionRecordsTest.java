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
        Bundle args = ConsumptionRecordFragment.newInstance("Me",
                Long.parseLong(UserInfo.getInstance().getUserId()), null).getArguments();

        NormalActivity activity = Robolectric.buildActivity(NormalActivity.class, NormalActivityUtil.createFragmentIntent(
                RuntimeEnvironment.getApplication(), ConsumptionRecordFragment.class, args)).setup().get();
        settle();
        ConsumptionRecordFragment list = (ConsumptionRecordFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame);

        assertEquals(0, list.getAdapter().getData().size());
        View empty = list.getAdapter().getEmptyView();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.empty_view).getVisibility());
        assertTrue(empty.isShown());
    }
}
