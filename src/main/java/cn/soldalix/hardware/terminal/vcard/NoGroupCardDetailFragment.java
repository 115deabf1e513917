/*
 * Shows the cards that are not tied to a group. It reuses the list screen it extends and changes
 * only how the cards are fetched and the no-group flag. The inherited item-click handler passes
 * that flag on to VCardListFragment.
 */
package cn.soldalix.hardware.terminal.vcard;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.AutowireUtils;
import cn.soldalix.groups.utils.FragmentName;

@FragmentName("NoGroupCardDetailFragment")
public class NoGroupCardDetailFragment extends VCardsDetailFragment {

    public static void start2(Context context, String id, String name, String type, String parentId, boolean isE, boolean fromSearch) {
        Intent intent = BaseFragment.createIntent(context, NoGroupCardDetailFragment.class);
        // Passing VCardsDetailFragment.class keys the extras to the parent's autowired fields,
        // which this subclass inherits, so mParentId and the others are filled in.
        AutowireUtils.injectIntentExtras(intent, VCardsDetailFragment.class,
                id, name, type, parentId, isE, fromSearch);
        context.startActivity(intent);
    }

    @Override
    protected void loadCards() {
        showLoadingRes(R.string.loading_data, true);
        // The parent picks its call by message type. This version always queries by mParentId and
        // does not call initHandler itself.
        mDataService.queryNoGroupCards(mParentId, new WeakRefResponseListener(this));
    }

    @Override
    protected boolean isNoGroupMode() {
        return true;
    }
}
