/*
 * Shows the option categories of one goods item, lets the user pick one option per category and a
 * quantity, and then either opens the order screen or adds the item to the cart. onCreate parses
 * the item JSON from the arguments, and onActivityCreated first draws categories from the cache
 * before requesting fresh category data and the cart count. handleResponse routes replies by
 * request id. Chosen options are kept in mSelectedGoodsTypes, filled with defaults while rows are
 * built and updated by the grid callback, and submitOrder turns that map and the count into one
 * cart record. The cart button title is refreshed from the cached cart count whenever UI message 1
 * is handled.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CartCountService;
import cn.soldalix.groups.logic.transport.data.ShopDataResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.GoodsOrder;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.GoodsTypeGridView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@FragmentName("SelectGoodsTypeFragment")
public class SelectGoodsTypeFragment extends BaseFragment2 implements View.OnClickListener, GoodsTypeGridView.OnGoodsTypeSelectListener {

    private String mShopId;
    private ShopDataResp.CouponItem mGoodsTypeData;
    /**
     * Unit price taken from the parsed item, or 0 when it has no price; it is the base for every
     * total shown in mPriceView.
     */
    private double mUnitPrice;
    private List<ShopDataResp.CategoryNode> mGoodsTypeItems;
    private Utility.CartCountReceiver mCartCountReceiver;
    private CartCountService mCartLogic;

    private TextView mPriceView;
    private TextView mCountView;
    /**
     * Selected option per category, keyed by the option's category id, so each category holds at
     * most one choice; submitOrder reads every entry.
     */
    private HashMap<Long, ShopDataResp.GoodsCategory> mSelectedGoodsTypes;
    private LinearLayout mRootLayout;
    private Button mCartTitleButton;

    // 计算价格
    private void updateTotalPrice(int count) {
        // BigDecimal keeps the decimal form of the price, e.g. unit 2.5 with count 3 gives "7.5"
        // rather than a binary rounding artefact.
        mPriceView.setText(BigDecimal.valueOf(mUnitPrice).multiply(BigDecimal.valueOf(count)).toPlainString());
    }

    // 延迟创建购物车服务
    private CartCountService getCartCountService() {
        // Built on first use from the application context, then reused for the category request,
        // both cart count requests and add-to-cart.
        if (mCartLogic == null) {
            mCartLogic = new CartCountService(getActivity().getApplicationContext());
        }
        return mCartLogic;
    }

    // 注册购物车数量广播
    private void registerCartCountReceiver() {
        // The null check prevents a second registration if the view is created again;
        // unregisterCartCountReceiver resets the field so the next view can register anew.
        if (mCartCountReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("cn.soldalix.school.action.CART_COUNT");

            // The receiver is given the UI handler and message code 1, the same code
            // handleUiMessage uses to refresh the cart title.
            mCartCountReceiver = new Utility.CartCountReceiver(getUiHandler(), 1, this);
            LocalBroadcastManager.getInstance(getAppContext())
                    .registerReceiver(mCartCountReceiver, filter);
        }
    }

    private void unregisterCartCountReceiver() {
        if (mCartCountReceiver != null) {
            LocalBroadcastManager.getInstance(getAppContext()).unregisterReceiver(mCartCountReceiver);
            mCartCountReceiver = null;
        }
    }

    @Override
    protected boolean handleUiMessage(Message msg) {
        // Messages can arrive after the fragment is detached, when getActivity and getString are
        // no longer usable.
        if (!isAdded()) {
            return false;
        }

        if (msg.what == 1) {
            // 获取购物车数量
            String userId = getCurrentUserId();
            String key = CartCountService.getCacheKey(userId, "cart_count", null, null);
            ShopDataResp cache = Utility.readCache(getActivity(), userId, key, ShopDataResp.class);
            // With no cached count, or a cached reply whose code is not 1, the button keeps its
            // current text and super is not called.
            if (cache == null || cache.getCode() != 1) {
                return false;
            }
            Integer cartCount = cache.getCartCount();
            // A missing count counts as 0; only a positive count goes into the formatted title,
            // otherwise the plain title is shown.
            int c = cartCount == null ? 0 : cartCount;
            if (c > 0) {
                mCartTitleButton.setText(getString(R.string.shop_car_title_fmt, c));
            } else {
                mCartTitleButton.setText(R.string.shop_car_title);
            }
        }
        return super.handleUiMessage(msg);
    }

    // 提交请求
    private void submitOrder(boolean addCart) {
        // Nothing is chosen yet, so the user gets a tip and no request is made.
        if (mSelectedGoodsTypes == null || mSelectedGoodsTypes.isEmpty()) {
            showToast(R.string.shop_select_type_empty_tip);
            return;
        }
        ShopDataResp.CartRecord cartRecord = new ShopDataResp.CartRecord();
        // These parses throw NumberFormatException if the user id, shop id or count text is not
        // numeric; the count view only ever holds digits written by this class.
        cartRecord.setUserId(Long.parseLong(getCurrentUserId()));
        cartRecord.setShopId(Long.parseLong(mShopId));
        cartRecord.setCount(Integer.parseInt(mCountView.getText().toString().trim()));
        List<ShopDataResp.StyleOption> styleOptions = new ArrayList<>();
        Set<Map.Entry<Long, ShopDataResp.GoodsCategory>> set = mSelectedGoodsTypes.entrySet();
        for (Map.Entry<Long, ShopDataResp.GoodsCategory> entry : set) {
            ShopDataResp.GoodsCategory goodsCategory = entry.getValue();
            // Entries with no category or no id are skipped; if none are left the method returns
            // at the next check without a message.
            if (goodsCategory != null && goodsCategory.getId() != null) {
                ShopDataResp.StyleOption option = new ShopDataResp.StyleOption();
                option.setId(goodsCategory.getId());
                option.setName(goodsCategory.getName());
                styleOptions.add(option);
            }
        }
        if (styleOptions.isEmpty()) {
            return;
        }
        // Only a direct purchase carries goods id, name and price; the add-to-cart record has
        // user, shop, count and style options only.
        if (!addCart) {
            cartRecord.setGoodsId(mGoodsTypeData.getGoodsId());
            cartRecord.setGoodsName(mGoodsTypeData.getGoodsName());
            cartRecord.setPrice(mGoodsTypeData.getPrice());
        }

        cartRecord.setStyleOptions(styleOptions);

        List<ShopDataResp.CartRecord> cartRecords = new ArrayList<>();
        cartRecords.add(cartRecord);

        ShopDataResp shopDataResp = new ShopDataResp();
        shopDataResp.setCartRecords(cartRecords);
        // Adding to the cart goes through the service behind a loading dialog and its reply comes
        // back in handleResponse; buying instead opens the order screen with the record as JSON
        // under request code 53249.
        if (addCart) {
            initHandler();
            showLoadingRes(R.string.submitting_data, false);
            getCartCountService().addToCart(getCurrentUserId(),
                    shopDataResp, new WeakRefResponseListener(this));
            return;
        }
        startActivityForResult(GoodsOrder.createIntent(getActivity(), shopDataResp.toJsonString()),
                53249);
    }

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.select_goods_type, container, false);
    }

    @Override
    protected void handleResponse(Response response) {
        // super runs before the isAdded check, so the base class sees every reply even after
        // detaching.
        super.handleResponse(response);
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // Add-to-cart reply: the loading dialog is always dismissed, and on success the cart
            // count is requested again after the toast.
            case 8197: {
                dismissLoading();
                ShopDataResp r = (ShopDataResp) response.getData();
                if (r != null && r.getCode() == 1) {
                    showToast(R.string.shop_add_cart_success);
                    String userId = getCurrentUserId();
                    getCartCountService().requestUserData(userId, "cart_count",
                            true, new WeakRefResponseListener(this));
                } else {
                    UIAction.showResponseMessage(SelectGoodsTypeFragment.this, getActivity(), response, 0);
                }
            }
            break;
            // Category reply: a successful result replaces whatever the cached data had drawn.
            case 8193: {
                ShopDataResp r = (ShopDataResp) response.getData();
                if (r != null && r.getCode() == 1) {
                    renderGoodsTypes(r);
                } else {
                    UIAction.showResponseMessage(SelectGoodsTypeFragment.this, getActivity(), response, 0);
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = getCurrentUserId();
        String key = CartCountService.getCacheKey(userId, "goods_type", null, mShopId);
        ShopDataResp cache = Utility.readCache(getActivity(), userId, key, ShopDataResp.class);
        // A missing price gives 0, and the initial text uses String.valueOf, e.g. 3.0 shows as
        // "3.0".
        mUnitPrice = mGoodsTypeData.getPrice() == null ? 0 : mGoodsTypeData.getPrice().doubleValue();
        mPriceView.setText(String.valueOf(mUnitPrice));
        // Cached categories are drawn at once so the screen is not empty while waiting;
        // renderGoodsTypes clears the layout first, so the later network result does not duplicate
        // rows.
        if (cache != null && cache.getCode() == 1) {
            renderGoodsTypes(cache);
        }
        // 获取购物车数量
        getUiHandler().sendEmptyMessage(1);
        initHandler();
        getCartCountService().requestShopData(userId, mShopId, "goods_type",
                true, new WeakRefResponseListener(this));
        getCartCountService().requestUserData(userId, "cart_count", true, new WeakRefResponseListener(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }

        // Only an OK result from the order screen (53249) closes this fragment and passes the
        // order result on; every other case goes to super.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 53249: {
                    finishWithResult(data);
                }
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;
            case R.id.add: {
                String countStr = mCountView.getText().toString();
                // An empty count text is treated as 1; there is no upper bound, e.g. "3" becomes 4
                // and the price becomes 4 times the unit price.
                int count = 1;
                if (!StringUtils.isEmpty(countStr)) {
                    count = Integer.parseInt(countStr);
                }

                ++count;
                mCountView.setText(String.valueOf(count));

                // 计算价格
                updateTotalPrice(count);
            }
            break;
            case R.id.remove: {
                String countStr = mCountView.getText().toString();
                int count = 1;
                if (!StringUtils.isEmpty(countStr)) {
                    count = Integer.parseInt(countStr);
                }
                // The count never drops below 1, so a tap on remove at 1 changes neither count nor
                // price.
                if (count <= 1) {
                    return;
                }
                --count;
                mCountView.setText(String.valueOf(count));
                updateTotalPrice(count);
            }
            break;
            case R.id.buy:
                submitOrder(false);
                break;
            case R.id.join:
                submitOrder(true);
                break;
            case R.id.title_right_btn:
                startActivity(NormalActivity.createCartIntent(getActivity()));
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        // The "text" argument is the item JSON; if it is empty or does not parse, the fragment
        // finishes itself, because later steps read mGoodsTypeData without a null check.
        mShopId = bundle.getString("shop_id");
        String goodsTypeItems = bundle.getString("text");
        if (StringUtils.isEmpty(goodsTypeItems)) {
            finishSelf();
            return;
        }
        mGoodsTypeData = ShopDataResp.CouponItem.parseJson(goodsTypeItems);
        if (mGoodsTypeData == null) {
            finishSelf();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with registerCartCountReceiver in onViewCreated, so the receiver lives only as
        // long as the view.
        unregisterCartCountReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isAdded()) {
            // Refreshes the cart title whenever the screen comes back, e.g. after returning from
            // the cart screen.
            getUiHandler().sendEmptyMessage(1);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setTitleText(this, R.string.shop_select_number_type);
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);
        mCartTitleButton = UIAction.setRightTitleButton(view, R.string.shop_car_title, this);
        mRootLayout = (LinearLayout) view.findViewById(R.id.root_view);
        mCountView = (TextView) view.findViewById(R.id.count);
        // The count always starts at 1, matching the initial price of one unit set in
        // onActivityCreated.
        mCountView.setText("1");
        view.findViewById(R.id.add).setOnClickListener(this);
        view.findViewById(R.id.remove).setOnClickListener(this);
        view.findViewById(R.id.buy).setOnClickListener(this);
        view.findViewById(R.id.join).setOnClickListener(this);
        mPriceView = (TextView) view.findViewById(R.id.price);

        registerCartCountReceiver();
    }

    /**
     * Clears the layout, flattens the category nodes of every goods entry into mGoodsTypeItems,
     * then builds one row per node; an empty reply leaves the layout blank.
     */
    private synchronized void renderGoodsTypes(ShopDataResp resp) {

        List<ShopDataResp.CouponItem> type = resp.getGoodsList();
        mRootLayout.removeAllViews();
        if (type == null || type.isEmpty()) {
            return;
        }
        // The list is reused and cleared on each render, so it reflects only the latest reply.
        if (mGoodsTypeItems == null) {
            mGoodsTypeItems = new ArrayList<>();
        }
        mGoodsTypeItems.clear();
        for (ShopDataResp.CouponItem goodsType : type) {
            List<ShopDataResp.CategoryNode> t = goodsType.getCategories();
            if (t != null && !t.isEmpty()) {
                mGoodsTypeItems.addAll(t);
            }
        }

        if (mGoodsTypeItems.isEmpty()) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (ShopDataResp.CategoryNode goodsType : mGoodsTypeItems) {
            addGoodsTypeItem(goodsType, inflater);
        }
    }

    private void addGoodsTypeItem(ShopDataResp.CategoryNode goodsType, LayoutInflater inflater) {
        View itemView = inflater.inflate(R.layout.goods_type_select_item, mRootLayout, false);
        TextView nameView = (TextView) itemView.findViewById(R.id.name);
        GoodsTypeGridView gridView = (GoodsTypeGridView) itemView.findViewById(R.id.grid);
        nameView.setText(StringUtils.nullToEmpty(goodsType.getName()));
        List<ShopDataResp.GoodsCategory> types = goodsType.getChilds();
        // A category without options is inflated but never added, so it does not appear and gets
        // no default selection.
        if (types == null || types.isEmpty()) {
            return;
        }

        ShopDataResp.GoodsCategory selected = null;
        // A choice already stored under this node's id is kept across re-renders instead of being
        // reset to the first option.
        if (mSelectedGoodsTypes != null && mSelectedGoodsTypes.containsKey(goodsType.getId())) {
            selected = mSelectedGoodsTypes.get(goodsType.getId());
        }

        // With no stored choice the first option becomes the default and is recorded, so
        // submitting without touching the grid still has a selection for this category.
        if (selected == null) {
            selected = types.get(0);
            onTypeSelected(selected);
        }

        gridView.setListener(this);
        gridView.setTypes(types, selected);

        mRootLayout.addView(itemView);
    }

    @Override
    public void onTypeSelected(ShopDataResp.GoodsCategory type) {
        // Keyed by the option's category id, so picking another option in the same category
        // replaces the earlier one; the remove-then-put leaves exactly one entry per key.
        Long typeId = type.getCategoryId();
        if (mSelectedGoodsTypes == null) {
            mSelectedGoodsTypes = new HashMap<Long, ShopDataResp.GoodsCategory>();
        }
        if (mSelectedGoodsTypes.containsKey(typeId)) {
            mSelectedGoodsTypes.remove(typeId);
        }
        mSelectedGoodsTypes.put(typeId, type);
    }
}
