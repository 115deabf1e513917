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

    @Test
    public void rewardsAreSortedUnderTheirCategories() throws Exception {
        register("13800000151", "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800000151", "secret1")));
        String json = "{\"datas\":["
                + "{\"id\":1,\"name\":\"Tidy desk\",\"value\":\"2\",\"parentName\":\"Behaviour\"},"
                + "{\"id\":2,\"name\":\"Homework done\",\"value\":\"3\",\"parentName\":\"Study\"},"
                + "{\"id\":3,\"name\":\"Late\",\"value\":\"-1\",\"parentName\":\"Behaviour\"}]}";
        Activity page = Robolectric.buildActivity(NormalActivity.class,
                RewardCategoryFragment.createIntent(RuntimeEnvironment.getApplication(), json)).setup().get();
        settle();

        // Each category's title row, its rewards, then a spacer row.
        RecyclerView list = findRecycler(page.getWindow().getDecorView());
        java.util.List<?> rows = ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
        java.util.Set<String> groups = new java.util.HashSet<>();
        StringBuilder group = new StringBuilder();
        for (Object o : rows) {
            cn.soldalix.groups.logic.transport.data.CategoryResp.Category row = (cn.soldalix.groups.logic.transport.data.CategoryResp.Category) o;
            if (row.getItemType() == 1 && row.getParentName() == null) {
                groups.add(group.toString().trim());
                group.setLength(0);
            } else {
                group.append(row.getItemType() == 1 ? row.getParentName() : row.getName()).append(' ');
            }
        }
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("Behaviour Tidy desk Late", "Study Homework done")), groups);
        assertEquals(7, rows.size());
    }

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
