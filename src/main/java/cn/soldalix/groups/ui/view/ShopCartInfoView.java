/*
 * Shows one cart record: icon, name, count, a line of style names, and either a total price or an
 * unavailable message. Child views are looked up only in onFinishInflate, so setCartInfo relies on
 * an instance inflated from a layout holding the icon, name, price, type and number ids.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.ShopDataResp;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.StringUtils;

import java.math.BigDecimal;
import java.util.List;

public class ShopCartInfoView extends RelativeLayout {

    private ImageView iconView;
    private TextView nameView;
    private TextView priceView;
    private TextView typeView;
    private TextView numberView;

    public ShopCartInfoView(Context context) {
        super(context);
    }

    public ShopCartInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShopCartInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ShopCartInfoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        iconView = findViewById(R.id.icon);
        nameView = findViewById(R.id.name);
        priceView = findViewById(R.id.price);
        typeView = findViewById(R.id.type);
        numberView = findViewById(R.id.number);
    }

    public void setCartInfo(ShopDataResp.CartRecord record) {
        ImageLoaderUtils.displayGoodsShopSmall(iconView, record.getGoodsLogo());
        nameView.setText(StringUtils.toDisplayText(record.getGoodsName()));
        String status = record.getGoodsStatus();
        // A null count is shown and priced as 0.
        int num = record.getCount() == null ? 0 : record.getCount();
        // Status "d" replaces the price with the shop_obtained text in warning color; any other
        // status, null included, shows the total.
        if ("d".equals(status)) {
            priceView.setTextColor(getResources().getColor(R.color.text_warn));
            priceView.setText(getContext().getString(R.string.shop_obtained));
        } else {
            priceView.setTextColor(getResources().getColor(R.color.share_cancel_color));
            // The total is unit price times count in BigDecimal: price 12.5 and count 3 give
            // "37.5"; a null price counts as 0.0.
            double price = record.getGoodsPrice() == null ? 0.0 : record.getGoodsPrice().doubleValue();
            priceView.setText(getContext().getString(R.string.shop_money_fmt, BigDecimal.valueOf(price).multiply(BigDecimal.valueOf(num)).toPlainString()));
        }
        numberView.setText(getContext().getString(R.string.shop_number_fmt, num));
        List<ShopDataResp.StyleOption> optionList = record.getStyles();
        if (null == optionList || optionList.isEmpty()) {
            typeView.setText("");
        } else {
            // Style names are joined with single spaces and the trailing one removed, so Red and
            // XL become "Red XL"; the list is non-empty here, so deleteCharAt always has a
            // character to remove.
            StringBuilder sb = new StringBuilder();
            for (ShopDataResp.StyleOption option : optionList) {
                sb.append(option.getStyleName()).append(" ");
            }
            sb.deleteCharAt(sb.length() - 1);
            typeView.setText(sb.toString());
        }
    }
}
