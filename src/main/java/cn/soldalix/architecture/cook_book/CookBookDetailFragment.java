/*
 * Runs a meal-ordering screen for one user. It fetches that user's menus, selects the first one,
 * and loads each menu's dishes on demand. Each dish reply is cached in categoryCache, and its
 * orderable flag goes into categoryFlags, both keyed by menu id. Counter taps on dish rows update
 * selectedCount, totalPrice and the current menu's badge count, which drive the footer and the
 * commit button. Submitting gathers the chosen dishes from every cached menu into one order, and a
 * successful reply closes the screen with a result. The views and adapters set up in onViewCreated
 * must exist before any response is handled.
 */
package cn.soldalix.architecture.cook_book;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.Group;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.CookBookRequest;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.CookbookResp;
import cn.soldalix.groups.logic.transport.data.FoodOrderReq;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.adapter.SimpleAdapter;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.ControlCountView;
import cn.soldalix.groups.ui.view.MgAlertDialog;
import cn.soldalix.groups.ui.view.NotifyNumberView;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.RxUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.rxutil.wrap.RxFragmentLifeCycle;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 点餐详情
 */
@FragmentName("CookBookDetailFragment")
public class CookBookDetailFragment extends BaseFragment
        implements DialogInterface.OnClickListener, BaseQuickAdapter.OnItemChildClickListener {

    /**
     * Read from the fragment arguments in onCreate; userId is passed to the menu and dish requests
     * and is also set on the submitted order.
     */
    private String userId;
    private String msgId;
    /**
     * Sent with each dish request and used at submit time to look up the group record that
     * supplies the school id.
     */
    private String groupNumber;
    private RecyclerView menuView;
    private RecyclerView foodListView;
    private TextView footerPriceView;
    private TextView commitButton;
    private MgAlertDialog remindDialog;
    private MgAlertDialog quitDialog;
    /**
     * Hidden once the menu reply says ordering is not allowed, which keeps the commit button out
     * of reach.
     */
    private Group buttonGroup;
    private MenuAdapter menuAdapter; // 菜谱列表适配器
    private FoodBookDetailAdapter foodAdapter; // 菜列表适配器
    private CookBookRequest bookRequest; // 点餐请求引擎

    // 可点餐标志
    public boolean canBook = false;
    /** 各菜谱的可点标志，key为菜谱ID，value为服务器返回的标志是否为1 */
    public Map<Long, Boolean> categoryFlags = new HashMap<>();
    /** 已加载的菜，key为菜谱ID，value为该菜谱下的所有菜 */
    public Map<Long, List<CategoryResp.Category>> categoryCache = new HashMap<>();
    // 总价
    public BigDecimal totalPrice = BigDecimal.ZERO;
    // 选中的总菜数
    public int selectedCount = 0;
    // 当前选中的菜谱索引
    private int selectedIndex;
    // 菜谱列表
    private List<CookbookResp.Cookbook> menuList;
    /**
     * Set only by selectMenu. The menu adapter uses it for highlighting, the counter listener for
     * the badge count, and the dish adapter for the orderable-flag lookup.
     */
    private CookbookResp.Cookbook selectedMenu;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        // Created here, before any request, so loadFoods and submitOrder depend on this lifecycle
        // step having run.
        bookRequest = new CookBookRequest(getAppContext());
        showProgress(R.string.loading_data);
        // Starts the menu-list request; its reply is handled by the 6148 branch of handleResponse,
        // which dismisses this progress indicator.
        bookRequest.getCookbookList(userId, msgId, new WeakRefResponseListener(this));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.commit_button) {
            showCommitDialog();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are expected to be present; the keys match the extras written by newIntent.
        Bundle bundle = getArguments();
        userId = bundle.getString("userId");
        msgId = bundle.getString("msg_id");
        groupNumber = bundle.getString("group_number");
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Only the dish image registers child clicks (see convert), and only ordinary dish rows
        // open the detail popup.
        if (view.getId() == R.id.food_icon) {
            CategoryResp.Category category = foodAdapter.getItem(position);
            // 32 普通菜肴，点击后显示菜肴详情
            if ("32".equals(category.getType()))
                showFoodPopup(category, getActivity());
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        menuView = (RecyclerView) findViewByIdSafe(R.id.menu);
        foodListView = (RecyclerView) findViewByIdSafe(R.id.food_list);
        footerPriceView = (TextView) findViewByIdSafe(R.id.footer_price);
        commitButton = (TextView) findViewByIdSafe(R.id.commit_button);
        // Called as soon as the footer and commit views are found. With nothing selected yet, it
        // shows a zero total and disables commit.
        updatePriceView();
        buttonGroup = (Group) findViewByIdSafe(R.id.button_group);

        commitButton.setOnClickListener(this);

        menuAdapter = new MenuAdapter();
        // Tapping a menu row switches the dish list to that menu, from the cache or from a new
        // request.
        menuAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // 切换菜谱
                selectMenu(menuAdapter.getItem(position), position);
            }
        });
        menuView.setLayoutManager(new LinearLayoutManager(getActivity()));
        foodListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        menuView.setAdapter(menuAdapter);
        // 标题与菜的子项展示的界面不一样
        foodAdapter = new FoodBookDetailAdapter();
        // The fragment handles image clicks on dish rows through onItemChildClick.
        foodAdapter.setOnItemChildClickListener(this);
        foodListView.setAdapter(foodAdapter);

        showTitle(R.string.book_food_detail);
    }

    @Override
    protected void handleResponse(Response response) {
        Request request = response.getRequestInfo();
        switch (request.getRequestId()) {
            case 6148: // 菜谱列表
                dismissLoading();
                CookbookResp cookbookResp = (CookbookResp) response.getData();
                // A reply code of 1 means success; anything else, or a null body, shows the
                // server's message instead.
                if (cookbookResp != null && cookbookResp.getCode() == 1) {
                    // 可点餐标志
                    Integer abled = cookbookResp.getBookable();
                    // canBook is only ever set to true here, so a missing or disabled state leaves
                    // ordering off.
                    if (abled != null && Constants.EnableState.enabled.equals(abled))
                        canBook = true;
                    if (!canBook) // 不可点餐时隐藏提交按钮
                        buttonGroup.setVisibility(View.GONE);
                    Integer group = cookbookResp.getGroup();
                    if (group != null) {
                        group.intValue();
                    }
                    // selectMenu runs before setNewData. The adapter is still empty at that point,
                    // so its notify calls are skipped, and the later setNewData draws the rows
                    // with the first one highlighted. selectMenu also starts the dish request for
                    // that first menu.
                    menuList = cookbookResp.getCookbooks();
                    if (Utility.isCollectionNotEmpty(menuList)) {
                        CookbookResp.Cookbook defaultSelect = menuList.get(0);
                        selectMenu(defaultSelect, 0);
                        menuAdapter.setNewData(menuList);
                    }
                } else {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                }
                break;
            case 6147: // 菜列表
                dismissLoading();
                CategoryResp categoryResp = (CategoryResp) response.getData();
                if (categoryResp != null && categoryResp.getCode() == 1) {
                    // The menu id comes from the request that produced this reply, not from the
                    // current selection. The cache entry therefore lands under the menu it was
                    // asked for.
                    String categoryId = ((CookBookRequest.CategoryRequestData) request.getData()).getCategoryId();
                    // 保存该菜谱的可点标志
                    categoryFlags.put(Long.valueOf(categoryId),
                            categoryResp.getBookFlag() != null && categoryResp.getBookFlag() == 1);
                    ArrayList<CategoryResp.Category> categories = categoryResp.getCategories();
                    // Long.valueOf parses the string id, so the cache and flag keys are the same
                    // Long values that loadFoods and the dish adapter look up.
                    categoryCache.put(Long.valueOf(categoryId), categories);
                    foodAdapter.setNewData(categories);
                } else {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                }
                break;
            case 6145:// 提交菜单
                dismissLoading();
                // Three outcomes: no body shows a generic response message; a non-success code
                // shows the server text and keeps the screen open; success shows the text and then
                // closes the screen.
                BaseResp2 resp = (CookbookResp) response.getData();
                if (resp == null) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                } else if (resp.getCode() != 1) {
                    MgAlertDialog waterDialog = new MgAlertDialog(getActivity());
                    waterDialog.setTitle(R.string.tip);
                    waterDialog.setMessage(StringUtils.nullToEmpty(resp.getMessage()));
                    waterDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    waterDialog.show();
                } else {
                    MgAlertDialog waterDialog = new MgAlertDialog(getActivity());
                    waterDialog.setTitle(R.string.tip);
                    waterDialog.setMessage(StringUtils.nullToEmpty(resp.getMessage()));
                    waterDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    // Closing the screen is tied to dismissal, and the OK button dismisses. The
                    // result is therefore delivered once the user acknowledges the success
                    // message.
                    waterDialog.setOnDismissListener2(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finishWithResult(new Intent());
                        }
                    });
                    waterDialog.show();
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Handles the commit-confirmation dialog built in showCommitDialog: cancel closes it and
        // OK starts the submission.
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                remindDialog.dismiss();
                break;
            case DialogInterface.BUTTON_POSITIVE:
                // 提交菜单请求
                submitOrder();
                break;
        }
    }

    /**
     * 切换菜谱
     *
     * @param menu 要切换到当前的菜谱
     */
    public void selectMenu(CookbookResp.Cookbook menu, int currentIndex) {
        selectedMenu = menu;
        // The old index is captured before it is overwritten so both rows rebind. For example,
        // switching from row 0 to row 2 notifies 2 (turns white) and 0 (turns transparent).
        int oldIndex = selectedIndex;
        selectedIndex = currentIndex;
        if (Utility.isCollectionNotEmpty(menuAdapter.getData())) {
            menuAdapter.notifyItemChanged(selectedIndex);
            menuAdapter.notifyItemChanged(oldIndex);
        }
        // The menu id becomes the string key that loadFoods parses back into a Long.
        loadFoods(String.valueOf(selectedMenu.id));
    }

    public void loadFoods(String categoryId) {
        // A null or empty cached list counts as missing, so a menu whose dish list came back empty
        // is requested again each time it is selected.
        List<CategoryResp.Category> categories = categoryCache.get(Long.valueOf(categoryId));
        // 缓存里有数据直接展示
        if (Utility.isCollectionNotEmpty(categories)) {
            foodAdapter.setNewData(categories);
        } else {
            // 没有数据发起请求
            bookRequest.getFoodList(userId, categoryId, groupNumber, true, new WeakRefResponseListener(this));
            // Dismissed by the 6147 branch of handleResponse when the dish reply arrives.
            showProgress(R.string.loading_data);
        }
    }

    /**
     * Binds the menu rows: highlight, an optional date line above the name, and a badge with the
     * number of dishes picked under that menu.
     */
    public class MenuAdapter extends SimpleAdapter<CookbookResp.Cookbook> {

        public MenuAdapter() {
            super(R.layout.item_cook_menu);
        }

        @Override
        protected void convert(BaseRVHolderWrapper holder, CookbookResp.Cookbook item) {
            super.convert(holder, item);
            // Compares by object identity, so only the exact instance passed to selectMenu is
            // highlighted.
            holder.setBackgroundRes(R.id.item, selectedMenu == item ?
                    R.color.white : R.color.transparent);
            String weekDate = item.weekDate;
            StringBuilder sb = new StringBuilder();
            // The date line appears only when weekDate is non-empty and parses; otherwise the row
            // shows just the name.
            if (!StringUtils.isEmpty(weekDate)) {
                Date date = DateUtils.parseDate(getActivity(), weekDate);
                if (date != null) {
                    sb.append(DateUtils.formatDate(getActivity(), date));
                    sb.append("\n");
                }
            }
            holder.setText(R.id.menu_name, StringUtils.nullToEmpty(sb.append(item.name).toString()));
            NotifyNumberView numberView = (NotifyNumberView) holder.getView(R.id.number_view);
            // localCount rises and falls with the counter listener in the dish adapter. setGone
            // shows the badge only when the count is above zero.
            int localCount = item.localCount;
            numberView.setNumber(localCount);
            holder.setGone(R.id.number_view, localCount > 0);
        }
    }

    /**
     * Binds the dish list, where each item's type picks its layout: type 31 rows are section
     * titles and type 32 rows are orderable dishes with stock, limit and counter.
     */
    public class FoodBookDetailAdapter extends BaseMultiItemQuickAdapter<CategoryResp.Category, BaseViewHolder> {

        public FoodBookDetailAdapter() {
            super(null);
            // Parsed to the ints 31 and 32 that the switch in convert matches on; other types have
            // no layout registered.
            addItemType(Integer.parseInt("31"), R.layout.list_read_section_item);
            addItemType(Integer.parseInt("32"), R.layout.item_cook_book);
        }

        @Override
        protected void convert(BaseViewHolder helper, CategoryResp.Category item) {
            switch (helper.getItemViewType()) {
                case 31:
                    helper.setText(R.id.section_title, item.getName());
                    break;
                case 32:
                    // 获得菜图
                    ImageLoader.loadWithPlaceholder(getActivity(), (ImageView) helper.getView(R.id.food_icon),
                            item.getLogo(), R.drawable.ic_default_cook_food);
                    helper.addOnClickListener(R.id.food_icon); // 显示菜详情
                    helper.setText(R.id.food_title, item.getName());
                    helper.setText(R.id.food_des, StringUtils.nullToEmpty(item.getDescription()));

                    String remark = item.getRemark();
                    CookbookResp.CookbookLimit info = item.bookDinnerInfo;
                    // 从备注中解析限量信息
                    if (StringUtils.isNotEmpty(remark) && item.bookDinnerInfo == null) {
                        CookbookResp.CookbookLimit limit = JsonUtils.getGson().fromJson(remark, CookbookResp.CookbookLimit.class);
                        item.bookDinnerInfo = limit == null ? new CookbookResp.CookbookLimit() : limit;
                        info = item.bookDinnerInfo;
                    }
                    // Guarantees info is non-null for the field reads below when there is neither
                    // a remark nor earlier limit data.
                    if (info == null) {
                        item.bookDinnerInfo = new CookbookResp.CookbookLimit();
                        info = item.bookDinnerInfo;
                    }
                    StringBuilder sb = new StringBuilder();
                    // count为null时，视为0
                    if (item.getCount() == null) item.setCount(0);
                    // 菜剩余量
                    String food_info_rest_count;
                    // A totalCount of -1 means unlimited stock and shows the "unrestricted" text
                    // instead of restCount.
                    if (info.totalCount == -1) { // -1 不限量
                        food_info_rest_count = getString(R.string.food_info_rest_count, getString(R.string.unrestricted));
                    } else {
                        food_info_rest_count = getString(R.string.food_info_rest_count, String.valueOf(info.restCount));
                    }

                    // 限购数
                    int limitPerPerson = info.limitPerPerson;
                    String food_info_limit_count;
                    if (limitPerPerson == -1) {// -1 不限制
                        food_info_limit_count = getString(R.string.food_info_limit_count, getString(R.string.unrestricted));
                    } else {
                        food_info_limit_count = getString(R.string.food_info_limit_count, String.valueOf(limitPerPerson));
                    }

                    // 购买数
                    String food_info_buy_count = getString(R.string.food_info_buy_count, item.getCount());

                    helper.setText(R.id.food_info, StringUtils.nullToEmpty(sb
                            .append(food_info_rest_count).append(" ")
                            .append(food_info_limit_count).append(" ")
                            .append(food_info_buy_count).toString()));

                    // 0.00价格不显示
                    String value = item.getValue();
                    // setGone makes the price visible only for a non-empty value above zero:
                    // "0.00" is hidden and "12.5" is shown. A non-numeric value makes
                    // Float.valueOf throw.
                    helper.setGone(R.id.food_price, !StringUtils.isEmpty(value) && !(Float.valueOf(value) <= 0));
                    helper.setText(R.id.food_price, getString(R.string.food_price_fmt, value));
                    // 当前菜谱可点且允许点餐
                    boolean allowBuy = categoryFlags.get(selectedMenu.id) && canBook;
                    // 是否已领取
                    boolean isObtained = String.valueOf(8).equals(item.getStatus());
                    // 购买完了，菜剩余= 0
                    boolean isStockZero = info.restCount <= 0 && info.totalCount != -1;
                    // 允许点餐 && 未领取 && 有库存
                    helper.setVisible(R.id.count_view, allowBuy && !isObtained && !isStockZero);
                    ControlCountView counterView = helper.getView(R.id.count_view);
                    // The tag is refreshed on every bind because the listener below is attached
                    // only once per recycled view and reads the dish from the tag.
                    counterView.setTag(item);
                    if (counterView.getCountChangeListener() == null) {
                        // Each step changes the dish's localCount, the screen-wide selectedCount
                        // and totalPrice, and the selected menu's badge count. Two taps on a
                        // "12.50" dish give selectedCount 2 and totalPrice 25.00.
                        counterView.setOnCountChangeListener(new ControlCountView.OnCountChangeListener() {
                            @Override
                            public boolean onCountChange(ControlCountView view, int count, boolean plus) {
                                CategoryResp.Category category = (CategoryResp.Category) view.getTag();
                                category.localCount = count;
                                if (plus) {
                                    selectedCount++;
                                    selectedMenu.localCount++;
                                    // BigDecimal keeps the sum exact; a null or non-numeric value
                                    // makes the constructor throw.
                                    totalPrice = totalPrice.add(new BigDecimal(category.getValue()));
                                } else {
                                    selectedCount--;
                                    selectedMenu.localCount--;
                                    totalPrice = totalPrice.subtract(new BigDecimal(category.getValue()));
                                }
                                updatePriceView();
                                // Rebinds the current menu row so its badge shows the new
                                // localCount.
                                menuAdapter.notifyItemChanged(selectedIndex);
                                return true;
                            }
                        });
                    }
                    // The cap is the smaller of stock and the per-person limit. Rest 3 with limit
                    // 5 gives 3; both limits at -1 give Integer.MAX_VALUE. The quantity already
                    // ordered (getCount) is not subtracted.
                    int maxCount = info.totalCount == -1 ? Integer.MAX_VALUE : info.restCount;
                    int limit = info.limitPerPerson == -1 ? Integer.MAX_VALUE : info.limitPerPerson;
                    maxCount = Math.min(maxCount, limit);
                    counterView.setMaxCount(maxCount);
                    // Restores this dish's own count, because the counter view may last have shown
                    // another dish.
                    counterView.setCurrentCount(item.getLocalCount());
                    // The remark is shown only while ordering is allowed. "Obtained" takes
                    // priority over "sold out" when both apply.
                    helper.setVisible(R.id.food_remark,
                            (isObtained || isStockZero) && allowBuy);

                    int res = 0;
                    if (isObtained)
                        res = R.string.food_obtain;
                    else if (isStockZero)
                        res = R.string.food_count_stock_empty;
                    if (res != 0) helper.setText(R.id.food_remark, res);
                    break;
                default:
            }
        }
    }

    /**
     * 显示提交对话框
     */
    public void showCommitDialog() {
        // Built once and reused. The fragment is the listener for both buttons, so its
        // onClick(DialogInterface, int) handles them.
        if (remindDialog == null) {
            remindDialog = new MgAlertDialog(getActivity());
            remindDialog.setTitle(R.string.remind_title);
            remindDialog.setMessageResId(R.string.commit_food_hint);
            remindDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), this);
            remindDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), this);
        }
        remindDialog.show();
    }

    public void updatePriceView() {
        // BigDecimal.toString keeps the scale of the summed prices, so 12.50 plus 8 shows as
        // 20.50.
        footerPriceView.setText(getString(R.string.food_unpaid_price_fmt, totalPrice.toString()));
        // Commit is enabled only while at least one unit is selected, and the background colour
        // follows that enabled state.
        commitButton.setEnabled(selectedCount > 0);
        int colorRes = commitButton.isEnabled() ? R.color.link_text : R.color.second_text_color;
        commitButton.setBackgroundColor(getResources().getColor(colorRes));
    }

    /**
     * 提交点菜列表
     */
    private void submitOrder() {
        // Walks every cached menu, not only the current one, so picks made under earlier menus are
        // submitted too. The work runs on an io thread and the results are collected on the main
        // thread.
        Observable.just(categoryCache).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .compose(RxUtils.IoScheduler.transformer())
                .flatMap(new Function<Map<Long, List<CategoryResp.Category>>,
                        ObservableSource<Map.Entry<Long, List<CategoryResp.Category>>>>() {
                    @Override
                    public ObservableSource<Map.Entry<Long, List<CategoryResp.Category>>> apply(Map<Long, List<CategoryResp.Category>> longListMap) throws Exception {
                        return Observable.fromIterable(longListMap.entrySet());
                    }
                })
                .flatMap(new Function<Map.Entry<Long, List<CategoryResp.Category>>, ObservableSource<CategoryResp.Category>>() {
                    @Override
                    public ObservableSource<CategoryResp.Category> apply(Map.Entry<Long, List<CategoryResp.Category>> longListEntry) throws Exception {
                        List<CategoryResp.Category> value = longListEntry.getValue();
                        // A menu whose cached value is null contributes nothing instead of failing
                        // the stream.
                        return value == null ? Observable.<CategoryResp.Category>empty() : Observable.fromIterable(value);
                    }
                })
                // 筛选出已选中且不是标题的菜
                .filter(new Predicate<CategoryResp.Category>() {
                    @Override
                    public boolean test(CategoryResp.Category category) throws Exception {
                        String type = category.getType();
                        // Keeps dishes with a positive local count and drops section-title rows;
                        // an item with a null type is kept.
                        return category.getLocalCount() > 0 && (type == null || !type.equals("31"));
                    }
                })
                // 转换成下单请求实体
                .map(new Function<CategoryResp.Category, FoodOrderReq.FoodOrder>() {
                    @Override
                    public FoodOrderReq.FoodOrder apply(CategoryResp.Category category) throws Exception {
                        FoodOrderReq.FoodOrder order = new FoodOrderReq.FoodOrder();
                        order.setFoodId(category.getId());
                        // count意味着用户已点数量
                        int count = category.getCount() == null ? 0 : category.getCount();
                        // localCount用户本次新点数量
                        count += category.getLocalCount();
                        order.setCount(String.valueOf(count));
                        return order;
                    }
                })
                .compose(bindLifecycle(RxFragmentLifeCycle.DESTROY))
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<FoodOrderReq.FoodOrder>() {
            // A new observer is created per submission, so this list never carries orders over
            // from a previous attempt.
            List<FoodOrderReq.FoodOrder> list = new ArrayList<>();

            @Override
            public void onNext(FoodOrderReq.FoodOrder order) {
                list.add(order);
            }

            @Override
            public void onComplete() {
                // An empty list means nothing was picked, so no request is sent and the user is
                // asked to select dishes.
                if (list.size() > 0) {
                    FoodOrderReq foodOrderReq = new FoodOrderReq();
                    // Looks up the group record by group number for the current user to supply the
                    // school id. Without it the submission stops with a failure toast.
                    ContentQueries.GroupInfo2 info = ContentQueries.GroupInfo2.findGroupByNumber(getActivity(),
                            ContentUris2.GroupUris.CONTENT_URI, groupNumber, getCurrentUserId());
                    if (info == null) {
                        dismissLoading();
                        showToastText(R.string.action_failed);
                        return;
                    }
                    foodOrderReq.setSchoolId(info.getSchoolId());
                    foodOrderReq.setUserId(userId);
                    foodOrderReq.setOrders(list);
                    // The progress indicator stays up until the 6145 branch of handleResponse
                    // dismisses it.
                    bookRequest.submitFoodOrder(getCurrentUserId(), foodOrderReq, new WeakRefResponseListener(CookBookDetailFragment.this));
                } else {
                    dismissLoading();
                    showToastText(R.string.please_select_food);
                }
            }

            @Override
            public void onError(Throwable t) {
                // Errors only clear the progress indicator; no message is shown.
                dismissLoading();
            }

            @Override
            public void onSubscribe(Disposable d) {
                // Runs when the subscription starts, so the indicator appears before any work is
                // done.
                showProgress(R.string.submitting_data);
            }
        });
    }

    /**
     * 显示点餐界面
     *
     * @param context 上下文
     * @param userId  被点餐的用户编号
     */
    public static Intent newIntent(Context context, String userId, String msgId, String groupNumber) {
        // The extra keys match those read from the arguments in onCreate.
        Intent intent = createIntent(context, CookBookDetailFragment.class);
        intent.putExtra("userId", userId);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    /**
     * 显示菜详情
     */
    private void showFoodPopup(CategoryResp.Category category, Context context) {
        // Builds the dish detail popup in code, wrapping the inflated layout in a LinearLayout so
        // its layout params apply inside the dialog.
        final Dialog dialog = new Dialog(context, R.style.dialog);
        LinearLayout dialogRoot = new LinearLayout(context);
        View view = LayoutInflater.from(context).inflate(
                R.layout.cookfood_item_popup, dialogRoot, false);
        dialogRoot.addView(view);
        TextView cook_name = (TextView) view.findViewById(R.id.name);
        TextView desc_txt = (TextView) view.findViewById(R.id.desc_txt);

        cook_name.setText(StringUtils.nullToEmpty(category.getName()));
        desc_txt.setText(StringUtils.nullToEmpty(category.getDescription()));

        ImageView mIcon = (ImageView) view.findViewById(R.id.icon_cook);
        String logo = category.getLogo();
        final ArrayList<ViewImage> images = new ArrayList<>();
        ViewImage viewImage = new ViewImage();

        // With no logo, both the popup and the full-size viewer use the default dish drawable;
        // otherwise the logo path is used for both.
        if (StringUtils.isEmpty(logo)) {
            mIcon.setImageResource(R.drawable.ic_default_cook_food);
            viewImage.setResId(R.drawable.ic_default_cook_food);
        } else {
            ImageLoaderUtils.loadImage(mIcon, ApiUrls.getFileUrl(logo));
            viewImage.setPath(logo);
        }
        images.add(viewImage);
        // Opens the full-size image viewer on the single-entry list, starting at index 0.
        mIcon.setOnClickListener(new View.OnClickListener() {//点击图片查看大图
            @Override
            public void onClick(View v) {
                Intent i = ViewImages.createIntentFromList(getActivity(), images, 0);
                startActivity(i);
            }
        });

        // 关闭窗口
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(dialogRoot);
        dialog.show();
    }

    /**
     * Handles the leave-confirmation dialog: cancel dismisses it, and any other button leaves via
     * the activity's back handling.
     */
    DialogInterface.OnClickListener quitClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                quitDialog.dismiss();
            } else {
                getActivity().onBackPressed();
            }
        }
    };

    @Override
    protected void onLeftButtonClick(View v, int flag) {
        // compareTo ignores scale, so a total of 0.00 still counts as zero. The prompt depends on
        // the price total rather than on selectedCount.
        if (totalPrice.compareTo(BigDecimal.ZERO) == 0) {
            super.onLeftButtonClick(v, flag);
        } else {
            if (quitDialog == null) {
                quitDialog = new MgAlertDialog(getActivity());
                quitDialog.setTitle(R.string.tip);
                quitDialog.setMessageResId(R.string.book_food_quit_hint);
                quitDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), quitClickListener);
                quitDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), quitClickListener);
            }
            quitDialog.show();
        }
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.cook_book_detail;
    }
}
