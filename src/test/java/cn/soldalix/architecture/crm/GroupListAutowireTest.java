/*
 * Checks field injection from a Bundle across a class hierarchy. A TerminalGroupListFragment, held
 * as a GroupListFragment, gets the ParameterEntity stored under "text" in the mEntity field of its
 * base type. It runs under plain Robolectric with a bare Application rather than the app's test
 * base.
 */
package cn.soldalix.architecture.crm;

import static org.junit.Assert.assertSame;

import android.app.Application;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.soldalix.groups.logic.transport.data.ParameterEntity;
import cn.soldalix.groups.utils.AutowireUtils;
import cn.soldalix.hardware.terminal.TerminalGroupListFragment;

/** A group list's entity reaches both the terminal list's field and its base list's. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GroupListAutowireTest {

    @Test
    public void entityFillsTheBaseListsFieldToo() {
        ParameterEntity entity = new ParameterEntity();
        entity.messageType = "1243";
        Bundle args = new Bundle();
        args.putParcelable("text", entity);
        GroupListFragment list = new TerminalGroupListFragment();

        AutowireUtils.injectFieldsFromBundle(args, list);

        // assertSame asks for the very object put in the bundle, not just an equal one.
        assertSame(entity, list.mEntity);
    }
}
