/*
 * Shows one shop product. It parses the item passed as JSON in the fragment arguments, fills in
 * the cover, name, price, HTML description and optional group-purchase line, and offers buy,
 * detail-page, image-view and cart actions. onCreate parses the item and closes the screen when it
 * is missing. onViewCreated binds views and registers a local cart-count receiver, and
 * onActivityCreated fills the views and starts a cart-count load. The cart button text is
 * refreshed through UI message 1, which is sent at start and on resume and is handed to the
 * cart-count receiver. handleUiMessage answers that message from the cached count.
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
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.TextView;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CartCountService;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.ShopDataResp;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.MGWebView;
import cn.soldalix.groups.ui.view.ScaleFixedImageView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;

/**
 * 精选商城-产品详情
 */
@FragmentName("ShopDetailFragment")
public class ShopDetailFragment extends BaseFragment2 implements View.OnClickListener{

    private ScaleFixedImageView iconView;
    private TextView nameView;
    private TextView priceView;
    private MGWebView htmlTextView;
    private View detailView;
    private View groupPurchaseItem;
    private TextView groupPurchaseNumberView;
    /**
     * Right title button; handleUiMessage rewrites its text with the cart count.
     */
    private Button cartButton;

    /**
     * Parsed in onCreate from the "text" argument; stays null, and the screen closes, when that
     * argument is empty or unparsable.
     */
    private ShopDataResp.CouponItem detail;
    /**
     * May be null; it is forwarded unchanged to the buy screen together with the item
     * re-serialized as JSON.
     */
    private String shopId;


    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.shop_detail, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // detail is null only after onCreate has already called finishSelf, so the views are left
        // unfilled.
        if (detail == null) {
            return;
        }
        ImageLoaderUtils.displayGoodsShopCover(iconView, detail.getLogo());

        String nameStr = detail.getName();
        nameView.setText(StringUtils.nullToEmpty(nameStr));

        // A null price shows as empty text, not as the word null.
        priceView.setText(detail.getPrice() == null ? "" : String.valueOf(detail.getPrice()));

        String descriptionStr = detail.getDescription();
        Utility.loadHtmlContent(htmlTextView, descriptionStr);

        String detailUrl = detail.getUrl();
        // The detail row appears and reacts to taps only when the item carries a URL. onClick
        // checks the URL again before opening it.
        if(!StringUtils.isEmpty(detailUrl)) {
            detailView.setVisibility(View.VISIBLE);
            detailView.setOnClickListener(this);
        }else{
            detailView.setVisibility(View.GONE);
            detailView.setClickable(false);
        }

        // Type "2" marks a group purchase; any other or null type hides the group row. A missing
        // threshold or participant count becomes 0, so threshold 5 with no count formats with 5
        // and 0.
        boolean isGroupPurchase = "2".equals(detail.getType());
        if(isGroupPurchase) {
            groupPurchaseItem.setVisibility(View.VISIBLE);
            int threshold = detail.getThreshold() == null ? 0 : detail.getThreshold();
            int participantNumber = detail.getParticipantNumber() == null ? 0 : detail.getParticipantNumber();
            groupPurchaseNumberView.setText(getString(R.string.shop_group_purchase_fmt, threshold, participantNumber));
            String expiredTime = detail.getExpireTime();

        }else{
            groupPurchaseItem.setVisibility(View.GONE);
        }

        // Message 1 makes handleUiMessage show the cart count already in the cache at once, before
        // the network load below returns.
        getUiHandler().sendEmptyMessage(1);
        /** 初始化 mUiHandler*/
        initHandler();
        // Requests the current user's cart count under the "cart_count" key, the same key
        // handleUiMessage uses to find the cached reply.
        new CartCountService(getActivity().getApplicationContext())
                .loadCartCount(getCurrentUserId(), "cart_count", true, new WeakRefResponseListener(this));

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results can arrive after the fragment is detached; nothing is handled then.
        if(!isAdded()) {
            return;
        }
        if(resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 53249 is the request code onClick uses for the buy screen. A successful purchase
                // closes this screen and passes the buy screen's result data on.
                case 53249: {
                    finishWithResult(data);
                }
                break;
                default: {
                    super.onActivityResult(requestCode, resultCode, data);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        }else if(id == R.id.view_detail){
            // Checked again so that a tap can never open a page with an empty URL.
            String detailUrl = detail.getUrl();
            if(StringUtils.isEmpty(detailUrl)) {
                return;
            }
            startActivity(ViewWebPage.createIntent(getActivity(), getString(R.string.shop_detail_title), detailUrl));
        }else if(id == R.id.buy_btn){
            // The buy screen gets the shop id and the item as JSON. Its result returns to
            // onActivityResult under 53249.
            startActivityForResult(NormalActivity.getBuyIntent(getActivity(), shopId , detail.toJsonString()), 53249);
        }else if (id == R.id.icon) {
            if (detail == null)
                return;
            // Opens the cover in the image viewer as a one-image list at index 0. Saving is
            // allowed, and the index bar is hidden since there is only one image.
            ArrayList<ViewImage> vis = new ArrayList<ViewImage>();
            ViewImage image = new ViewImage();
            image.setRemoteUri(ApiUrls.resolveFileUrl(detail.getLogo()));
            vis.add(image);

            Intent intent = ViewImages.createIntentFromList(getActivity(), vis, 0);
            ViewImages.setSaveEnabled(intent, true);
            ViewImages.setShowIndexBar(intent, false);
            startActivity(intent);
        }else if(id == R.id.title_right_btn) {
            startActivity(NormalActivity.getCartIntent(getActivity()));
        }

    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // shop_id may be absent; only the "text" argument decides whether the screen can be shown.
        shopId = args.getString("shop_id");
        String detailStr = args.getString("text");
        // Empty or unparsable item JSON closes the screen and leaves detail null, so later
        // lifecycle methods skip their work.
        if(StringUtils.isEmpty(detailStr)) {
            finishSelf();
            return;
        }
        detail = ShopDataResp.CouponItem.parseJson(detailStr);
        if (detail == null) {
            finishSelf();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with registerCartReceiver in onViewCreated, so each created view holds one
        // registration.
        unregisterCartReceiver();
        if(htmlTextView != null){
            // The WebView belongs to the view being dropped, so it is hidden and destroyed here;
            // onViewCreated sets up a new one for a later view.
            htmlTextView.setVisibility(View.GONE);
            htmlTextView.destroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the cart button from the cache each time the screen comes back to the
        // foreground, for example on return from the cart or buy screen.
        getUiHandler().sendEmptyMessage(1);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitleText(this,R.string.shop_detail_title);
        UIAction.setLeftTitleImageButton(view,R.drawable.ic_back,this);
        cartButton = UIAction.setRightTitleButton(view, R.string.shop_car_title, this); //设置右侧
        iconView = (ScaleFixedImageView) view.findViewById(R.id.icon);
        iconView.setOnClickListener(this);
        // The cover's height scales with the ratio kept by MGApp.
        iconView.setHeightScale(MGApp.getInstance().getMemoryCacheRatio());
        nameView  = (TextView) view.findViewById(R.id.name);
        priceView = (TextView) view.findViewById(R.id.price);
        htmlTextView = (MGWebView) view.findViewById(R.id.html_text);
        WebSettings webSettings = htmlTextView.getSettings();
        // JavaScript and DOM storage are on so the HTML description can run its scripts. The wide
        // viewport lets the page use its own viewport width.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setDomStorageEnabled(true);

        webSettings.setUseWideViewPort(true);
        htmlTextView.setWebViewClient(new ShopWebViewClient());
        detailView = view.findViewById(R.id.view_detail);
        View buyBtn = view.findViewById(R.id.buy_btn);//购买

        buyBtn.setOnClickListener(this);
        groupPurchaseItem = view.findViewById(R.id.group_purchase_item);
        // Hidden until onActivityCreated knows whether the item is a group purchase.
        groupPurchaseItem.setVisibility(View.GONE);
        groupPurchaseNumberView = (TextView)view.findViewById(R.id.group_purchase_number);
        TextView groupPurchaseDate = (TextView)view.findViewById(R.id.group_purchase_date);
        /** 注册购物车接收广播*/
        registerCartReceiver();
    }

    /** 接收购物车广播*/
    private void registerCartReceiver() {
        // The null check prevents registering a second receiver; unregisterCartReceiver resets the
        // field to null so a new view can register again.
        if(cartCountReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("cn.soldalix.school.action.CART_COUNT");
            // The receiver is bound to the UI handler with message 1, the same message that
            // refreshes the cart button.
            cartCountReceiver = new Utility.CartCountReceiver(getUiHandler(), 1, this);
            LocalBroadcastManager.getInstance(getAppContext()).
                    registerReceiver(cartCountReceiver, filter);
        }
    }
    private void unregisterCartReceiver() {
        if(cartCountReceiver != null) {
            LocalBroadcastManager.getInstance(getAppContext()).unregisterReceiver(cartCountReceiver);
            cartCountReceiver = null;
        }
    }
    private Utility.CartCountReceiver cartCountReceiver;
    @Override
    protected boolean handleUiMessage(Message msg) {
        // Messages can still arrive after detach, and getString and getActivity need the fragment
        // attached.
        if(!isAdded()) {
            return false;
        }
        switch (msg.what)
        {
            case 1:
            {
                String userId = getCurrentUserId();
                String queryUri = CartCountService.queryCartCount(userId, "cart_count", null, null);
                // Reads the last cart-count reply stored for this user and query URI, so the
                // button text comes from the cache rather than a new request.
                ShopDataResp resp = Utility.getContentFromCache(getActivity(), userId, queryUri, ShopDataResp.class);
                // If there is no cache or the reply has an error code, the method returns false
                // without passing the message on to the base class.
                if (resp == null || resp.getCode() != 1) {
                    return false;
                }
                Integer count = resp.getCartCount();
                if(count == null) {
                    count = 0;
                }
                // For example, count 3 gives the formatted title with 3, while 0 or a missing
                // count shows the plain title.
                if(count > 0) {
                    cartButton.setText(getString(R.string.shop_car_title_fmt, count));
                }else{
                    cartButton.setText(R.string.shop_car_title);
                }
            }

            break;
        }

        return super.handleUiMessage(msg);
    }

    private class ShopWebViewClient extends MGWebView.PageWebViewClient{
        public ShopWebViewClient(){
            super();
        }

        @Override
        public void handleReceivedError(MGWebView view, int errorCode, String description, String failingUrl) {
            super.handleReceivedError(view, errorCode, description, failingUrl);
            // A failed load is replaced with a blank page so no error page stays in the
            // description area.
            view.loadUrl("about:blank");
        }

        @Override
        public boolean shouldOverrideUrl(MGWebView view, String url){
            // Links load inside the same view, and the base client decides the return value.
            view.loadUrl(url);
            return super.shouldOverrideUrl(view, url);
        }

    }

}
