/*
 * Shows the current user's cards in a list. It draws first on a cached card response, then
 * refreshes with a network fetch whose reply arrives in handleResponse. Both paths go through
 * bindCards into one lazily created adapter, which gives each card one of four rotating
 * backgrounds. While the view exists, a local broadcast receiver listens for pay result and card
 * lock actions and passes them through a Handler to handleMessage, which can reload the list.
 * Tapping a card opens the person detail screen for that card's id and user name.
 */
package app.card;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CardService;
import cn.soldalix.groups.logic.transport.data.CardResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.ContextListAdapter;
import cn.soldalix.groups.ui.fragment.BaseListFragment4;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.NormalActivityUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

/**
 * 虚拟一卡通列表页面
 * <p/>
 */
@FragmentName("VCardListFragment")
public class CardListFragment extends BaseListFragment4 implements Handler.Callback {

    /**
     * Created on first use by getAdapter; the same instance is attached to the list view and
     * filled by bindCards.
     */
    private CardListAdapter adapter;
    /**
     * Set in onActivityCreated before the cache lookup and before loadCardList, both of which pass
     * it to CardService; it is null until then.
     */
    private String cacheKey;
    //            注册支付结果的receiver
    private UIAction.PayResultReceiver payResultReceiver;
    /**
     * Lazy creation lets onViewCreated and bindCards share one adapter, whichever of them runs
     * first.
     */
    private CardListAdapter getAdapter() {
        if (adapter == null) {
            adapter = new CardListAdapter(getActivity());
        }
        return adapter;
    }

    /**
     * The school id is stored under the key "school_id", the same key onCreate reads from the
     * arguments.
     */
    public static Intent createIntent(Context context, String schoolId) {
        return NormalActivityUtil.createFragmentIntent(context, CardListFragment.class)
                .putExtra("school_id", schoolId);
    }


    
    /**
     * Called on first display, and again whenever handleMessage sees a successful payment or a
     * card lock broadcast. initHandler runs before each request, and the reply is handled in
     * handleResponse below.
     */
    private void loadCardList() {
        initHandler();
        CardService cardService = new CardService(getActivity().getApplicationContext());
        cardService.fetchCardList(getCurrentUserId(), null, cacheKey, true, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        // A reply can arrive after the fragment is detached; without this check bindCards and the
        // message display would run with no activity.
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        // Only request id 9474 is handled here; every other id falls through to the base class.
        if (requestId == 9474) {
            CardResp card = (CardResp) response.getData();
            // Success needs a non-null body with code 1. A null body or any other code shows the
            // response's message instead and leaves the current list as it is.
            if (card != null &&card.getCode()==1) {
                bindCards(card);
            }else {
                UIAction.showResponseMessage(this, getActivity(), response,0);
            }
        } else {
            super.handleResponse(response);
        }
    }

    /**
     * Replaces the adapter's items with the response's card list and redraws; it is called both
     * with cached data and with the fresh reply.
     */
    private void bindCards(CardResp card) {
        CardListAdapter adapter = getAdapter();
        adapter.setItems(card.getVcards());
        adapter.notifyDataSetChanged();
    }

    @Override
    protected int getEmptyTipRes() {
        return R.string.v_card_empty_tip;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (!isAdded()) {
            return false;
        }
        if (msg.what == 1) {
            Intent i = (Intent) msg.obj;
            if (i == null) {
                return false;
            }
            String action = i.getAction();
            String errorCode = i.getStringExtra("errorCode");
            // A pay result reloads only when errorCode is "0", so a payment result with "-1"
            // leaves the list unchanged; a card lock broadcast reloads whatever its errorCode.
            if("0".equals(errorCode)||"cn.soldalix.school.card_lock_action".equals(action)){
                loadCardList();
            }
        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cached and fetched responses share this key, so the cache name built here matches
        // the one loadCardList passes to CardService.
        cacheKey = "card_list";
        String currentUserId = getCurrentUserId();
        String cacheName = CardService.buildCacheName(currentUserId, cacheKey, (String) null);
        // A cached response with code 1 is shown at once, so the list is not empty while the fetch
        // below is in flight.
        CardResp card = Utility.getContentFromCache(getActivity(), currentUserId, cacheName, CardResp.class);
        if (card != null&&card.getCode()==1) {
            bindCards(card);
        }
        loadCardList();
//        注册支付通知receiver
        if(payResultReceiver == null) {
            //            注册支付通知receiver
            payResultReceiver = new UIAction.PayResultReceiver(this,new Handler(this),1);
            // The receiver is registered only while the field is null. onDestroyView unregisters
            // it and clears the field, so a recreated view registers it again exactly once.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("cn.soldalix.school.action.PAY_RESULT");
            intentFilter.addAction("cn.soldalix.school.card_lock_action");
            LocalBroadcastManager.getInstance(getAppContext()).registerReceiver(payResultReceiver,intentFilter);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String schoolId = getArguments().getString("school_id");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onActivityCreated; clearing the field allows registration
        // again on the next view.
        if(payResultReceiver!=null){
            LocalBroadcastManager.getInstance(getAppContext()).unregisterReceiver(payResultReceiver);
            payResultReceiver = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows take the first positions. With one header, a tap at position 0 gives 0 - 1 =
        // -1 and is ignored.
        if (parent instanceof ListView && position - ((ListView) parent).getHeaderViewsCount() < 0) {
            return;
        }
        CardResp.CardInfo cardInfo = (CardResp.CardInfo) parent.getItemAtPosition(position);
        if (cardInfo == null) {
            return;
        }
        // The detail screen gets the tapped card's id, its user name and the current user id.
        startActivity(PersonDetailNavigator.createIntent(getActivity(),
                    cardInfo.getCardId(),
                        cardInfo.getUserName(),
                        getCurrentUserId()

        ));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitleText(this, R.string.v_card_title);
        // Adds bottom padding from the v_card_bottom dimension below the last card.
        listView.setPadding(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.v_card_bottom));
        listView.setAdapter(getAdapter());
    }

    private class CardListAdapter extends ContextListAdapter<CardResp.CardInfo> {
        /**
         * Backgrounds are picked by position modulo 4, so the cards cycle through the four
         * drawables in order.
         */
        private int[] cardBackgrounds = new int[]{
                R.drawable.v_card_one,
                R.drawable.v_card_two,
                R.drawable.v_card_three,
                R.drawable.v_card_four,
        };

        public CardListAdapter(Context context) {
            super(context);
        }

        @Override
        public View createView(int position, View convertView, ViewGroup parent) {
            // A fresh row inflates the layout and caches its views in a holder stored as the tag;
            // a recycled row reuses that holder.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getInflater().inflate(R.layout.v_card_list_item, parent, false);
                holder.itemView = convertView.findViewById(R.id.item);
                holder.nameView = (TextView) convertView.findViewById(R.id.v_card_name);
                holder.balanceView = (TextView) convertView.findViewById(R.id.v_card_balance);
                holder.cardNumberView = (TextView) convertView.findViewById(R.id.card_number);
                holder.schoolView = (TextView) convertView.findViewById(R.id.v_card_school);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            CardResp.CardInfo cardInfo = (CardResp.CardInfo) getItem(position);
            // With a student number, the name and the number are formatted together through
            // v_card_student_no_fmt; without one, only the user name is shown.
            if(StringUtils.isEmpty(cardInfo.getStudentNo())){
                holder.nameView.setText(StringUtils.nullToEmpty(cardInfo.getUserName()));
            }else{
                holder.nameView.setText(getString(R.string.v_card_student_no_fmt,StringUtils.nullToEmpty(cardInfo.getUserName()),
                        StringUtils.nullToEmpty(cardInfo.getStudentNo())));
            }
            holder.schoolView.setText(StringUtils.nullToEmpty(cardInfo.getSchoolName()));
            // A null balance is shown as 0; String.valueOf on a double gives text such as "0.0" or
            // "12.5".
            double amount = cardInfo.getBalance() == null ? 0 : cardInfo.getBalance();
            holder.balanceView.setText(getString(R.string.v_card_amount_fmt, String.valueOf(amount)));
            // Status "2" appends the card lock text after the card id.
            if("2".equals(cardInfo.status)){
                holder.cardNumberView.setText(getString(R.string.v_card_fmt, StringUtils.nullToEmpty(cardInfo.cardId)+getString(R.string.smart_termial_card_lock_exit)));
            }else {
                holder.cardNumberView.setText(getString(R.string.v_card_fmt, StringUtils.nullToEmpty(cardInfo.cardId)));
            }
            // For position 5, 5 % 4 = 1 selects v_card_two. The helper keeps the item's existing
            // padding when it changes the background.
            UIAction.setBackgroundResourceKeepPadding(holder.itemView,
                    cardBackgrounds[position % cardBackgrounds.length]);
            return convertView;
        }

        class ViewHolder {
            View itemView;
            TextView nameView;
            TextView balanceView;
            TextView schoolView;
            TextView cardNumberView;
        }
    }
}
