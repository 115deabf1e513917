/*
 * Checks the person picker that a class's medals page opens from its header row. Two users are
 * registered and the first signs in. That user creates a class through the server endpoint, and
 * the second user joins it. The test finds the second user's row on the picker's name page and
 * shows its number field, then selects the row and confirms. It hands the picker's result back to
 * the medals page and expects the picked name in the header.
 */
package app.evaluate.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.userselect.base.UserSelectFragment;
import cn.soldalix.groups.ui.userselect.pages.NameSelectPage;
import cn.soldalix.groups.utils.NormalActivityUtil;

/** A class's medals page picks its student through the person picker and shows who was picked. */
public class EvaluateMedalPickTest extends AppTest {

    @Test
    public void theStudentPickedShowsOnTheMedalsPage() throws Exception {
        register("13800000721", "secret1");
        register("13800000722", "secret2");
        awaitNextStarted(AppStartTest.signIn("13800000721", "secret1"));
        // postAsUser sends the request as the signed-in user, so this user owns the new class.
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\",\"type\":\"1\"}]}");
        String number = server.getStore().list("groups").get(0).get("number").getAsString();
        join("13800000722", "secret2", number);

        Bundle args = new Bundle();
        args.putString("group_number", number);
        args.putString("group_name", "Class One");
        args.putString("group_type", "1");
        Activity medals = Robolectric.buildActivity(NormalActivity.class, NormalActivityUtil.createFragmentIntent(
                RuntimeEnvironment.getApplication(), EvaluateMedalFragment.class, args)).setup().get();
        settle();
        // The header row starts the picker for a result; that intent is captured, not run.
        medals.findViewById(R.id.item).performClick();
        Intent pick = shadowOf(medals).getNextStartedActivityForResult().intent;

        // The picker is built from the same intent, so it gets the extras the medals page set.
        NormalActivity picker = Robolectric.buildActivity(NormalActivity.class, pick).setup().get();
        settle();
        UserSelectFragment host = (UserSelectFragment) picker.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame);
        // The first picker page is cast to the name page.
        NameSelectPage names = (NameSelectPage) host.pages.get(0);
        int row = -1;
        for (int i = 0; i < names.listAdapter.getData().size(); i++) {
            if ("13800000722".equals(names.listAdapter.getData().get(i).getName())) {
                // Adapter positions count the header views, so the row index is the data index
                // plus the header count. If names repeat, the last match wins.
                row = i + names.listAdapter.getHeaderLayoutCount();
            }
        }
        assertTrue(row >= 0);
        // The name page's numbers, hidden at its start, show once asked for after its list is made.
        names.listAdapter.getData().get(row - names.listAdapter.getHeaderLayoutCount()).studentNo = "7";
        names.setValueVisible(true);
        RecyclerView list = (RecyclerView) names.getView().findViewById(R.id.recycle_view);
        // Scrolling and settling make sure a holder is bound at that position, because
        // findViewHolderForAdapterPosition returns null for a row that is not laid out.
        list.scrollToPosition(row);
        settle();
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.value).getVisibility());
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        picker.findViewById(R.id.title_right_img_btn).performClick();
        // Confirming a selection should finish the picker with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        // Robolectric does not pass results between activities built apart, so the picker's result
        // intent is delivered to the medals page by hand.
        shadowOf(medals).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        settle();
        View header = medals.findViewById(R.id.item);
        assertNotNull(header);
        // A registered user's name here is the mobile number, which is why the header is searched
        // for it.
        assertTrue(showsText(header, "13800000722"));
    }
}
