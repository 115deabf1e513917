/*
 * Shows the user's shopping cart as a checkable list with a select-all header, a running total of
 * the checked items and a footer button that turns the checked records into an order. Cart data
 * comes first from the local cache and then from CartCountService, and each arrival goes through
 * handleCartData, which resets the selection to all enabled records and refreshes the header text,
 * the total and the adapter. checkedIds and checkedItems are kept in step, and the adapter holds
 * the same checkedIds list, so each change is followed by notifyDataSetChanged. Protected hooks
 * let subclasses change the title, footer, price display, which records count as enabled and what
 * placing an order does.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CartCountService;
import cn.soldalix.groups.logic.transport.data.ShopDataResp;
import cn.soldalix.groups.logic.transport.data.ShopDataResp.CartRecord;
import cn.soldalix.groups.logic.transport.data.ShopDataResp.StyleOption;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.GoodsOrder;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.ContextListAdapter;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 商品购物车页
 */
@FragmentName("ShopCartFragment")
public class ShopCartFragment extends BaseFragment2 implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Key passed to CartCountService for both the cache lookup and the network load; it is set to
     * "cart_info" in onActivityCreated.
     */
    private String cartKey;
    private ShopCartAdapter cartAdapter;
    private TextView selectAllText;
    private View selectAllView;
    private TextView priceUnitView;
    private TextView priceView;
    private ListView listView;
    private View emptyView;
    private Button footerButton;
    private CartCountService cartService;

    /**
     * Latest records from the cache or the server; may be null or empty, so the methods that
     * iterate it check that first.
     */
    private List<CartRecord> cartItems;
    /**
     * IDs of the checked records, parallel to checkedItems: each add or remove is done on both, so
     * the total (built from checkedItems) and the checkboxes (built from checkedIds) agree. The
     * same list object is handed to the adapter.
     */
    private ArrayList<Long> checkedIds;
    private ArrayList<CartRecord> checkedItems;

    /**
     * Builds the select-all row from the generic preference-item layout and adds it as a
     * non-selectable list header; taps on its inner item view reach onClick, not onItemClick. It
     * needs listView assigned first, and onViewCreated calls it before setAdapter.
     */
    private void addSelectAllHeader() {
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.pref_item, listView, false);
        TextView options = (TextView) header.findViewById(R.id.key);
        selectAllText = options;
        options.setText(R.string.select_all);
        View selectAll = header.findViewById(R.id.item);
        selectAll.setOnClickListener(this);

        UIAction.setItemBackground(header, R.drawable.bg_pref_item_divider_none);
        listView.addHeaderView(header, listView, false);
        selectAllView = header;
    }

    /**
     * Created lazily so onViewCreated and every later update share one adapter instance.
     */
    private ShopCartAdapter getCartAdapter() {
        if (cartAdapter == null) {
            cartAdapter = new ShopCartAdapter(getActivity());
        }
        return cartAdapter;
    }

    /**
     * Created on first use with the application context rather than the activity.
     */
    private CartCountService getCartService() {
        if (cartService == null) {
            cartService = new CartCountService(getActivity().getApplicationContext());
        }
        return cartService;
    }

    /**
     * Applies a cart response. A missing or empty record list shows the empty view, clears any
     * selection and drops the header divider; otherwise the divider is shown and the empty view
     * hidden. The selection is then rebuilt, so each reload checks every enabled record again and
     * earlier unchecks are lost.
     */
    private void handleCartData(ShopDataResp resp) {
        cartItems = resp.getCartRecords();
        if (cartItems == null || cartItems.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            // syncCheckedItems returns early on an empty cart, so these clears are what bring the
            // total back to "0".
            if (checkedIds != null && !checkedIds.isEmpty()) {
                checkedIds.clear();
            }
            if (checkedItems != null && !checkedItems.isEmpty()) {
                checkedItems.clear();
            }
            UIAction.setItemBackground(selectAllView, R.drawable.bg_pref_item_divider_none);
        } else {
            UIAction.setItemBackground(selectAllView, R.drawable.bg_pref_item_divider);
            emptyView.setVisibility(View.GONE);
        }
        syncCheckedItems();
        updateSelectAllText();
        updateTotalPrice();
        // The adapter gets the fragment's own checkedIds list, which is still null if no non-empty
        // cart has been applied; createView treats null as nothing checked.
        ShopCartAdapter adapter = getCartAdapter();
        adapter.setItems(cartItems);
        adapter.setCheckedIds(checkedIds);
        adapter.notifyDataSetChanged();
    }

    /**
     * Selects every enabled record. Both lists are cleared first, so the loop ends with exactly
     * the enabled records, in cart order. A record is enabled unless its goods status is "d", or
     * in every case when showDisabledItems() is true. On a null or empty cart it returns at once
     * and leaves the lists as they were.
     */
    private void syncCheckedItems() {
        if (cartItems == null || cartItems.isEmpty()) {
            return;
        }

        if (checkedIds == null) {
            checkedIds = new ArrayList<Long>();
        }
        checkedIds.clear();

        if (checkedItems == null) {
            checkedItems = new ArrayList<CartRecord>();
        }
        checkedItems.clear();

        for (CartRecord cartRecord : cartItems) {
            Long id = cartRecord.getId();
            String status = cartRecord.getGoodsStatus();
            boolean enabled = !("d".equals(status)) || showDisabledItems();
            if (!enabled) {
                // Since the lists were just cleared, an id is only present here if an earlier
                // record had the same id; remove(Long) calls remove(Object), so it removes by
                // value, not by index.
                if (checkedIds.contains(id)) {
                    checkedIds.remove(id);
                    checkedItems.remove(cartRecord);
                }
            } else {
                 // A repeated id is added only once. Example: enabled records with ids 5, 7, 5
                 // give checkedIds [5, 7] and only the first two records in checkedItems.
                 if (!checkedIds.contains(id)) {
                    checkedIds.add(id);
                    checkedItems.add(cartRecord);
                }
            }
        }
    }

    /**
     * True when no enabled record is unchecked, using the same enabled rule as syncCheckedItems;
     * disabled records are skipped. It needs cartItems and checkedIds to be non-null, which both
     * callers check first.
     */
    private boolean allEnabledChecked() {
        for (CartRecord cartRecord : cartItems) {
            boolean enabled = !("d".equals(cartRecord.getGoodsStatus())) || showDisabledItems();
            if (enabled && !checkedIds.contains(cartRecord.getId())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sums count × unit price over checkedItems, treating a null count or price as 0, and shows
     * the sum with three decimals. Example: count 2 at 12.5 plus count 1 at 3.0 gives 28.0, shown
     * as "28.000". With nothing checked the text is a plain "0". Skipped when price display is
     * off.
     */
    protected void updateTotalPrice() {
        if (!showPriceEnabled()) {
            return;
        }

        if (checkedItems == null || checkedItems.isEmpty()) {
            priceView.setText("0");
            return;
        }

        double totalPrice = 0.0;
        for (CartRecord record : checkedItems) {
            int count = record.getCount() == null ? 0 : record.getCount();
            double price = record.getGoodsPrice() == null ? 0.0 : record.getGoodsPrice();
            totalPrice += count * price;
        }
        priceView.setText(formatPrice(totalPrice));
    }

    protected void updateSelectAllText() {
        // All-selected means every enabled cart record is checked.
        boolean allSelected = cartItems != null && !cartItems.isEmpty() && checkedIds != null && !checkedIds.isEmpty() && allEnabledChecked();
        // The header offers to unselect when every enabled record is checked and to select
        // otherwise, matching the toggle in onClick.
        int textRes = allSelected ? R.string.un_select_all : R.string.select_all;
        selectAllText.setText(textRes);
    }

    @Override
    protected void handleResponse(Response response) {
        // Responses can arrive after the fragment is detached, so it stops before touching any
        // view.
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        // Only request id 8198 carries cart data here; any other response goes to the base class.
        if (requestId != 8198) {
            super.handleResponse(response);
            return;
        }

        ShopDataResp resp = (ShopDataResp) response.getData();
        // A null payload or any code other than 1 is reported as an error and leaves the current
        // cart on screen.
        if (resp == null || resp.getCode() != 1) {
            UIAction.handleResponseError(this, getActivity(), response, 0);
        } else {
            handleCartData(resp);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A cached cart for this user is shown right away so the list has content while the
        // network request runs; a cached response whose code is not 1 is ignored.
        String userId = getCurrentUserId();
        cartKey = "cart_info";
        String cacheKey = CartCountService.getCacheKey(userId, cartKey, null, null);
        ShopDataResp resp = Utility.getContentFromCache(getActivity(), userId, cacheKey, ShopDataResp.class);
        if (resp != null && resp.getCode() == 1) {
            handleCartData(resp);
        }

        // initHandler runs before every cart load, here and in onActivityResult, and the reply
        // comes back through handleResponse.
        initHandler();
        getCartService().loadCartInfo(getCurrentUserId(), cartKey, true, new WeakRefResponseListener(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }

        // Results other than OK go to the base class without reloading.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        // Request 1 comes from the manager screen opened by the title button and 53249 from the
        // order screen opened by placeOrder; after either returns OK the cart is fetched again and
        // handleCartData resets the selection.
        switch (requestCode) {
            case 1:
            case 53249: {
                initHandler();
                getCartService().loadCartInfo(getCurrentUserId(), cartKey, false, new WeakRefResponseListener(this));
                break;
            }
            default: {
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.item) {
            // The header does nothing while the cart is empty.
            if (cartItems != null && !cartItems.isEmpty()) {

                // If not every enabled record is checked, all enabled records are selected.
                // Otherwise everything is cleared, so the header works as a toggle.
                if (checkedIds == null || checkedIds.isEmpty() || !allEnabledChecked()) {
                    // Reuses syncCheckedItems to check every enabled record.
                    syncCheckedItems();
                } else {
                    if (checkedIds != null) {
                        checkedIds.clear();
                    }
                    if (checkedItems != null) {
                        checkedItems.clear();
                    }
                }
                ShopCartAdapter adapter = getCartAdapter();
                adapter.setCheckedIds(checkedIds);
                adapter.notifyDataSetChanged();
                updateSelectAllText();
                updateTotalPrice();
            }
        } else if (id == R.id.footer_btn) {
            // Receives the live selection lists, not copies, so an override must not rely on them
            // staying unchanged.
            placeOrder(checkedIds, checkedItems);
        } else if (id == R.id.title_right_btn) {
            startActivityForResult(NormalActivity.createManagerIntent(getActivity()), 1);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows take the first positions and a click on one is ignored. Only the offset is
        // checked here; the record is then fetched with the unadjusted position, since
        // getItemAtPosition already counts the headers.
        if (parent instanceof ListView) {
            int headerCount = ((ListView) parent).getHeaderViewsCount();
            int pos = position - headerCount;
            if (pos < 0) {
                return;
            }
        }

        CartRecord cartRecord = (CartRecord) parent.getItemAtPosition(position);
        if (cartRecord == null || cartRecord.getId() == null) {
            return;
        }

        String status = cartRecord.getGoodsStatus();
        // Row taps use isDisabledItemAllowed(), while select-all and the header text use
        // showDisabledItems(), so each hook governs its own path.
        boolean enabled = isDisabledItemAllowed() || !("d".equals(status));
        if (!enabled) {
            return;
        }

        Long cartId = cartRecord.getId();
        // The lists may not exist yet if no cart with records has been applied.
        if (checkedIds == null) {
            checkedIds = new ArrayList<Long>();
        }

        if (checkedItems == null) {
            checkedItems = new ArrayList<CartRecord>();
        }

        // Toggles the record in both lists; remove(Long) removes by value, and checkedItems.remove
        // finds the record through its equals method.
        if (checkedIds.contains(cartId)) {
            checkedIds.remove(cartId);
            checkedItems.remove(cartRecord);
        } else {
            checkedIds.add(cartId);
            checkedItems.add(cartRecord);
        }

        // The list is handed to the adapter again because it may have been created just above.
        ShopCartAdapter adapter = getCartAdapter();
        adapter.setCheckedIds(checkedIds);
        adapter.notifyDataSetChanged();
        updateSelectAllText();
        updateTotalPrice();
    }

    /**
     * Wires the title bar, list and footer from the hooks; the title-right button is added only
     * when showTitleRight() is true.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        int titleRes = getTitleRes();
        UIAction.setTitle(this, titleRes);
        UIAction.setTitleLeftImageButton(view, R.drawable.ic_back, this);
        if (showTitleRight()) {
            UIAction.setTitleRightButton(view, R.string.school_group_manager_title, this);
        }

        ListView listView = (ListView) view.findViewById(R.id.list);
        this.listView = listView;
        listView.setOnItemClickListener(this);
        addSelectAllHeader();
        listView.setAdapter(getCartAdapter());

        View noData = view.findViewById(R.id.empty_view);
        // The empty view starts visible and stays until handleCartData receives at least one
        // record.
        noData.setVisibility(View.VISIBLE);
        this.emptyView = noData;

        TextView priceUnitView = (TextView) view.findViewById(R.id.price_unit);
        this.priceUnitView = priceUnitView;

        TextView priceView = (TextView) view.findViewById(R.id.price);
        this.priceView = priceView;

        Button footerButton = (Button) view.findViewById(R.id.footer_btn);
        this.footerButton = footerButton;

        // With prices off, the unit label is removed but the price view is only INVISIBLE, so it
        // keeps its space in the footer layout; updateTotalPrice then leaves it untouched.
        if (showPriceEnabled()) {
            priceUnitView.setVisibility(View.VISIBLE);
            priceView.setVisibility(View.VISIBLE);
        } else {
            priceUnitView.setVisibility(View.GONE);
            priceView.setVisibility(View.INVISIBLE);
        }

        int footerTextRes = getFooterTextRes();
        footerButton.setText(footerTextRes);

        // -1 keeps the button background from the layout.
        int footer = getFooterBackgroundRes();
        if (footer != -1) {
            footerButton.setBackgroundResource(footer);
        }
        footerButton.setOnClickListener(this);
    }

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.shop_cart_list, container, false);
    }

    protected int getTitleRes() {
        return R.string.shop_car_title;
    }

    protected int getFooterTextRes() {
        return R.string.shop_start_order;
    }

    protected int getFooterBackgroundRes() {
        return -1;
    }

    protected boolean showPriceEnabled() {
        return true;
    }

    protected boolean showTitleRight() {
        return true;
    }


    /**
     * Enabled rule for select-all, the initial selection and the header text: when true, records
     * with status "d" are selectable too.
     */
    protected boolean showDisabledItems() {
        return false;
    }

    /**
     * Enabled rule for single-row taps in onItemClick.
     */
    protected boolean isDisabledItemAllowed() {
        return false;
    }

    /**
     * With nothing checked it shows a toast and stops. Otherwise it wraps the checked records in a
     * new ShopDataResp, serializes it to JSON and opens the order screen with request 53249, whose
     * OK result reloads the cart.
     */
    protected void placeOrder(ArrayList<Long> checkedIds, ArrayList<CartRecord> checkedItems) {
        if (checkedIds == null || checkedIds.isEmpty()) {
            showToastText(R.string.shop_please_select_good);
            return;
        }
        ShopDataResp shopDataResp = new ShopDataResp();
        shopDataResp.setCartRecords(checkedItems);
        startActivityForResult(GoodsOrder.createIntent(getActivity(),
                shopDataResp.toJsonString()), 53249);
    }

    /**
     * Always three decimal places, with the default locale's decimal separator; a new
     * DecimalFormat is built per call. Example: 4.5 gives "4.500".
     */
    private String formatPrice(double price) {
        DecimalFormat df = new DecimalFormat("0.000");
        return df.format(price);
    }

    /**
     * Row adapter that only reads checkedIds and never changes it.
     */
    private class ShopCartAdapter extends ContextListAdapter<CartRecord> {

        private ArrayList<Long> checkedIds;

        public ShopCartAdapter(Context context) {
            super(context);
        }

        /**
         * Reuses rows through the ViewHolder stored as the view tag. Rows whose status is "d" show
         * the shop_obtained text in the warn color instead of a price; the others show count ×
         * unit price, e.g. count 3 at 1.5 gives formatPrice(4.5) = "4.500" inside shop_money_fmt.
         */
        @Override
        public View createView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;
            if (convertView == null) {
                holder = new ViewHolder();
                view = getInflater().inflate(R.layout.shop_cart_list_item, parent, false);
                holder.container = view.findViewById(R.id.item);
                holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
                holder.iconView = (ImageView) view.findViewById(R.id.icon);
                holder.nameText = (TextView) view.findViewById(R.id.name);
                holder.priceText = (TextView) view.findViewById(R.id.price);
                holder.specText = (TextView) view.findViewById(R.id.type);
                holder.countText = (TextView) view.findViewById(R.id.number);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            CartRecord item = (CartRecord) getItem(position);
            boolean checked = checkedIds != null && checkedIds.contains(item.getId());
            // Set on every bind because a recycled row keeps the previous row's checkbox state.
            holder.checkBox.setChecked(checked);

            ImageLoaderUtils.displayGoodsShopSmall(holder.iconView, item.getGoodsLogo());
            holder.nameText.setText(StringUtils.nullToEmpty(item.getGoodsName()));
            String status = item.getGoodsStatus();
            int count = item.getCount() == null ? 0 : item.getCount();
            if (!("d".equals(status))) {
                // The color is set in both branches since a recycled row may come from the other
                // state.
                holder.priceText.setTextColor(getResources().getColor(R.color.share_cancel_color));
                double price = item.getGoodsPrice() == null ? 0.0 : item.getGoodsPrice();
                double totalPrice = count * price;
                holder.priceText.setText(getString(R.string.shop_money_fmt, formatPrice(totalPrice)));
            } else {

                holder.priceText.setTextColor(getResources().getColor(R.color.text_warn));
                holder.priceText.setText(getString(R.string.shop_obtained));
            }
            holder.countText.setText(getString(R.string.shop_number_fmt, count));
            List<StyleOption> styles = item.getStyles();
            // Style names are joined with single spaces and the trailing space is removed, e.g.
            // "Red" and "L" give "Red L"; with no styles the text is cleared so a recycled row
            // keeps no old text.
            if (styles != null && !styles.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                for (StyleOption option : styles) {
                    sb.append(option.getStyleName()).append(" ");
                }
                sb.deleteCharAt(sb.length() - 1);
                holder.specText.setText(sb.toString());
            } else {
                holder.specText.setText("");
            }

            UIAction.setItemBackground(holder.container, getDividerRes(position));

            return view;
        }

        @Override
        protected int getDividerRes(int position) {
            int dividerRes;
            if (position == getCount() - 1) {
                dividerRes = R.drawable.bg_pref_item_divider_none;
            } else {
                dividerRes = R.drawable.bg_notify_list_item;
            }
            return dividerRes;
        }

        public void setCheckedIds(ArrayList<Long> checkedIds) {
            this.checkedIds = checkedIds;
        }

        class ViewHolder {

            View container;

            CheckBox checkBox;

            ImageView iconView;

            TextView nameText;

            TextView priceText;

            TextView specText;

            TextView countText;
        }
    }
}
