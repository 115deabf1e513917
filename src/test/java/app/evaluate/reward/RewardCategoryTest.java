/*
 * Opens a rewards page from a fixed JSON list of three rewards and checks how its list adapter
 * lays them out. Each category gets a title row, then its rewards, then a spacer row. The first
 * test rebuilds the groups from the adapter's rows. The second binds one view holder to a spacer
 * row and then to a title row, and checks that the title keeps a wrap-content height.
 */
package app.evaluate.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** An evaluation's rewards, as a tap on its rewards row opens them: sorted under their categories. */
public class RewardCategoryTest extends AppTest {

    /** The rewards page of the signed-in user, its list shown. */
    private RecyclerView open(String mobile) throws Exception {
        // Registering alone does not sign in, so the user is signed in next; awaitNextStarted
        // yields null if sign-in starts no activity, which the assertion turns into a failure.
        register(mobile, "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn(mobile, "secret1")));
        // Three rewards in two categories, with Behaviour holding two of them (Tidy desk and
        // Late), so the grouping can be checked with a category that has more than one reward.
        String json = "{\"datas\":["
                + "{\"id\":1,\"name\":\"Tidy desk\",\"value\":\"2\",\"parentName\":\"Behaviour\"},"
                + "{\"id\":2,\"name\":\"Homework done\",\"value\":\"3\",\"parentName\":\"Study\"},"
                + "{\"id\":3,\"name\":\"Late\",\"value\":\"-1\",\"parentName\":\"Behaviour\"}]}";
        // setup() drives the activity through its lifecycle so the fragment builds its list from
        // this JSON.
        Activity page = Robolectric.buildActivity(NormalActivity.class,
                RewardCategoryFragment.createIntent(RuntimeEnvironment.getApplication(), json)).setup().get();
        settle();
        // Returns null if the page holds no RecyclerView, and the callers would then fail on
        // getAdapter().
        return findRecycler(page.getWindow().getDecorView());
    }

    @Test
    public void rewardsAreSortedUnderTheirCategories() throws Exception {
        // Each category's title row, its rewards, then a spacer row.
        RecyclerView list = open("13800000151");
        java.util.List<?> rows = ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
        java.util.Set<String> groups = new java.util.HashSet<>();
        StringBuilder group = new StringBuilder();
        for (Object o : rows) {
            cn.soldalix.groups.logic.transport.data.CategoryResp.Category row = (cn.soldalix.groups.logic.transport.data.CategoryResp.Category) o;
            // A spacer row is type 1 with no parentName, and it closes the current group. For
            // example, the Behaviour title, Tidy desk and Late join into "Behaviour Tidy desk
            // Late" when their spacer is reached. Rows after the last spacer are never added to
            // the set.
            if (row.getItemType() == 1 && row.getParentName() == null) {
                groups.add(group.toString().trim());
                group.setLength(0);
            } else {
                // Title rows (type 1) add their category name and reward rows add their own name,
                // each followed by a space that trim() removes when the group closes.
                group.append(row.getItemType() == 1 ? row.getParentName() : row.getName()).append(' ');
            }
        }
        // A set is compared so that the order of the categories does not matter, only which
        // rewards fall under which title.
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("Behaviour Tidy desk Late", "Study Homework done")), groups);
        // Seven rows are two titles, three rewards and two spacers.
        assertEquals(7, rows.size());
    }

    @Test
    public void aSpacerRowReboundAsATitleRowGetsItsHeightBack() throws Exception {
        RecyclerView list = open("13800000152");
        RecyclerView.Adapter adapter = list.getAdapter();
        java.util.List<?> rows = ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) adapter).getData();
        // Both stay -1 if no such row exists, and binding -1 would fail. If there are several
        // matches, each loop keeps the last one.
        int spacer = -1, title = -1;
        for (int i = 0; i < rows.size(); i++) {
            cn.soldalix.groups.logic.transport.data.CategoryResp.Category row = (cn.soldalix.groups.logic.transport.data.CategoryResp.Category) rows.get(i);
            if (row.getItemType() == 1 && row.getParentName() == null) spacer = i;
            if (row.getItemType() == 1 && row.getParentName() != null) title = i;
        }
        // A single holder of view type 1 is bound first as a spacer and then as a title, the way
        // RecyclerView reuses holders. The assertion checks that nothing the spacer binding set on
        // the height remains afterwards.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, 1);
        adapter.onBindViewHolder(holder, spacer);
        adapter.onBindViewHolder(holder, title);
        assertEquals(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, holder.itemView.getLayoutParams().height);
    }

    /**
     * Depth-first search in child order. It returns the first RecyclerView found, or the view
     * itself if it is one.
     */
    private static RecyclerView findRecycler(View v) {
        if (v instanceof RecyclerView) return (RecyclerView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                RecyclerView found = findRecycler(((android.view.ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
