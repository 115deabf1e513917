/*
 * Lists the current user's cards in one school. The school id is autowired from the arguments
 * under the key newIntent puts. onActivityCreated shows loading and asks TerminalManager for the
 * school's cards. handleResponse drops responses once the fragment is detached, shows an error on
 * failure, and for request 16640 keeps only the cards whose user id string equals the current
 * user's. Each row shows the card id and the balance divided by 100, and a tap opens
 * VCardDetailFragment with that card's id, holder name and user id.
 */
package vcard.ui.fragment.card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.TerminalManager;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.VCardsResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.SimpleAdapterFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的V卡
 * <p>
 * The user's virtual cards in one school, opened from the hardware summary when the user has
 * more than one: the school's cards (request 16640) held by the user, with their balance. A tap
 * opens the card.
 */
@FragmentName("VCardListFragment")
public class VCardListFragment extends SimpleAdapterFragment<VCardsResp.Card> {

    /**
     * Read as the school_id argument that newIntent puts.
     */
    @SimpleAutowire("school_id")
    private String mSchoolId;

    public static Intent newIntent(Context context, String schoolId) {
        Intent intent = BaseFragment.createIntent(context, VCardListFragment.class);
        intent.putExtra("school_id", schoolId);
        return intent;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.hw_simple_text_item;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.hw_my_v_cards);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        // Loading stays up until handleResponse dismisses it.
        showLoadingRes(R.string.loading_data, true);
        new TerminalManager(getAppContext()).getVCards(mSchoolId, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        // A response that arrives after the fragment left its activity is dropped before any view
        // is touched.
        if (!isAdded()) {
            return;
        }
        // Dismissed for every response, whatever its request id.
        dismissLoading();
        BaseResp2 resp = (BaseResp2) response.getData();
        // Missing data or a code other than 1 shows the message for any request id and leaves the
        // list as it was.
        if (resp == null || resp.getCode() != 1) {
            UIAction.showResponseMessage(this, getActivity(), response, 0);
            return;
        }
        // Only 16640 changes the list; a successful response with any other id does nothing
        // further.
        if (response.getRequestInfo().getRequestId() == 16640) {
            List<VCardsResp.Card> mine = new ArrayList<>();
            List<VCardsResp.Card> cards = ((VCardsResp) resp).getCards();
            if (cards != null) {
                String userId = getCurrentUserId();
                for (VCardsResp.Card card : cards) {
                    // Ids are compared as strings through Utility.idToString. A null current user
                    // matches no card, so the list comes out empty.
                    if (userId != null && userId.equals(Utility.idToString(card.getUserId()))) {
                        mine.add(card);
                    }
                }
            }
            // Set even when empty, which replaces any earlier rows.
            setData(mine);
        }
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, VCardsResp.Card item) {
        // The balance goes to the format string divided by 100: 1234 becomes 12.34.
        holder.setText(R.id.title, getString(R.string.hw_v_card_row, StringUtils.nullToEmpty(item.getCardId()),
                item.getBalance() / 100f));
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        VCardsResp.Card card = (VCardsResp.Card) adapter.getItem(position);
        // A null item at that position opens nothing.
        if (card != null) {
            startActivity(VCardDetailFragment.newIntent(getActivity(), card.getCardId(), card.getUserName(), Utility.idToString(card.getUserId())));
        }
    }
}
