package cn.soldalix.architecture.assets_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.PublishMessage;

/** The assets app's entries: a depot manager of the school (not a group manager) gets Storage and Scrap too. */
public class AssetsAppEntryTest extends AppTest {

    @Override
    protected File dataFolder() throws Exception {
        return copyData(new File("src/test/resources/drive/school"), new File("target/assets-entry-data"));
    }

    /** The school's teacher opens the entries in Class 1A. */
    private static Activity openEntries() throws Exception {
        awaitNextStarted(AppStartTest.signIn("13900000001", "teach1"));
        GroupSession.updateGroup("101", "102", "2", "Class 1A", "102", "2", null, null, false);
        Activity entry = Robolectric.buildActivity(PublishMessage.class, PublishMessage.createIntentWithType(
                RuntimeEnvironment.getApplication(), "102", "102", "Class 1A", "2", "1305")).setup().get();
        settle();
        return entry;
    }

    @Test
    public void depotManagerSeesStorageAndScrap() throws Exception {
        // The school's teacher is its depot manager.
        Activity entry = openEntries();
        RecyclerView list = entry.findViewById(R.id.recycle_view);
        assertTrue(showsText(recyclerRow(entry, 0), "Storage"));
        assertTrue(showsText(recyclerRow(entry, list.getAdapter().getItemCount() - 1), "Scrap"));
    }

    @Test
    public void schoolWithoutDepotManagerShowsTheOtherEntries() throws Exception {
        // The school has no depot manager: Storage and Scrap are hidden, Return, Use and Borrow show.
        server.getStore().remove("appManagers", "801");
        Activity entry = openEntries();
        RecyclerView list = entry.findViewById(R.id.recycle_view);
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(showsText(recyclerRow(entry, 0), "Return"));
    }
}
