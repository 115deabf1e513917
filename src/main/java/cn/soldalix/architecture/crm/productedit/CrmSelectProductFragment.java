/*
 * Lets the user choose products for a group and returns them to the caller as JSON. onCreate
 * restores earlier picks from the arguments into a map keyed by id. After the activity is created,
 * the adapter is bound and products are requested, but only if the group is found locally and has
 * a non-empty pId. Replies are flattened by showProducts into a header row per type followed by
 * its child rows, marked by itemLayoutType, which the adapter uses to pick layouts. Each tap
 * toggles a map entry, and the save button is visible only while the map is non-empty.
 */
package cn.soldalix.architecture.crm.productedit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CRMRequestSender;
import cn.soldalix.groups.logic.content.ContentQueries.GroupInfo2;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.PrototypeList;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.ContextListAdapter;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.GridItemViews.AppSwitchViewHolder;
import cn.soldalix.groups.ui.view.GridItemViews.SectionViewHolder;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.NormalActivityUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;
import cn.soldalix.ui.comm_view.CheckableHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@FragmentName("CrmSelectProductFragment")
public class CrmSelectProductFragment extends BaseFragment2 implements View.OnClickListener, AdapterView.OnItemClickListener {
    private String groupNumber;

    private ListView listView;

    private ProductAdapter adapter;

    private ImageButton rightImageButton;

    /**
     * Flattened rows: a header per product type followed by its children. It stays null until the
     * first non-empty reply.
     */
    private List<PrototypeList.PrototypeItem> products;

    /**
     * Initialized at declaration so that onCreate and initViews can read its size before any
     * reply.
     */
    private Map<Long, PrototypeList.PrototypeItem> selectedProducts = new HashMap<>();

    /**
     * Raw selected_ids argument, passed unchanged to the product request.
     */
    private String selectedIds;

    /**
     * The adapter is bound before the request so that showProducts can call setItems; products is
     * null at this point on first run.
     */
    private void initAdapter() {
        adapter = new ProductAdapter(getActivity());
        listView.setAdapter(adapter);
        adapter.setItems(products);
    }

    /**
     * Returns without sending anything if the group number is not found for the current user or
     * the group has no pId. In that case the list stays blank and no empty view is shown.
     */
    private void loadProducts() {
        GroupInfo2 group = GroupInfo2.findGroupByNumber(getActivity(), ContentUris2.GroupUris.CONTENT_URI, groupNumber, getCurrentUserId());
        if (null == group) {
            return;
        }

        String pId = group.getPId();
        if (StringUtils.isEmpty(pId)) {
            return;
        }

        String userId = getCurrentUserId();
        initHandler();
        CRMRequestSender crmRequestSender = new CRMRequestSender(getActivity().getApplicationContext());
        crmRequestSender.requestProducts(userId, groupNumber, "crm_product", pId, selectedIds, false, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        int requestCode = response.getRequestInfo().getRequestId();
        // Only request id 3877 is handled here. A reply without code 1 goes to the shared error
        // handler, and other ids go to the base class.
        if (requestCode == 3877) {
            PrototypeList ret = (PrototypeList) response.getData();
            if (ret != null && ret.getCode() == 1) {
                showProducts(ret.prototypes);
            } else {
                UIAction.handleErrorResponse(this, getActivity(), response, 0);
            }
        } else {
            super.handleResponse(response);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initAdapter();
        loadProducts();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) { // 返回
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) { // 保存
            Intent intent = new Intent();
            // An empty selection sends a result with no "text" extra. The list order follows
            // HashMap iteration, not the on-screen order.
            if (selectedProducts.size() > 0) {
                List<PrototypeList.PrototypeItem> values = new ArrayList<>(selectedProducts.values());
                intent.putExtra("text", JsonUtils.getGson().toJson(values));
            }
            finishWithResult(intent);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        groupNumber = bundle.getString("group_number");
        selectedIds = bundle.getString("selected_ids");
        String jsonString = bundle.getString("json_string");
        if (StringUtils.isNotEmpty(jsonString)) {
            List<PrototypeList.PrototypeItem> items = Utility.parseList(jsonString, PrototypeList.PrototypeItem.class);
            if (Utility.isNotEmpty(items)) {
                for (PrototypeList.PrototypeItem product : items) {
                    // Items without an id are skipped because the map is keyed by id; for
                    // duplicate ids, the last entry wins.
                    if (product.id == null) {
                        continue;
                    }
                    selectedProducts.put(product.id, product);
                }
            }
        }
        ViewUtil.setVisible(rightImageButton, selectedProducts.size() > 0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PrototypeList.PrototypeItem product = (PrototypeList.PrototypeItem) parent.getItemAtPosition(position);
        // Header rows built in showProducts never get an id assigned, so taps on them fall through
        // here.
        if (product.id == null) {
            return;
        }

        if (selectedProducts.containsKey(product.id)) {
            selectedProducts.remove(product.id);
        } else {
            selectedProducts.put(product.id, product);
        }
        // Deselecting the last item hides save again.
        ViewUtil.setVisible(rightImageButton, selectedProducts.size() > 0);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * ids may be null and is forwarded as is; items go as Gson JSON only when the list is
     * non-empty.
     */
    public static Intent newIntent(Context context, String groupNumber, String ids, List<PrototypeList.PrototypeItem> items) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, CrmSelectProductFragment.class);
        intent.putExtra("group_number", groupNumber)
                .putExtra("selected_ids", ids);
        if (Utility.isNotEmpty(items)) {
            intent.putExtra("json_string", JsonUtils.getGson().toJson(items));
        }
        return intent;
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_list_view, container, false);
    }

    private void initViews(View v) {
        UIAction.setLeftImageButton(v, R.drawable.ic_back, this);
        UIAction.setRightImageButton(v, R.drawable.ic_ok, this);
        UIAction.setTitle(this, R.string.crm_related_product);
        rightImageButton = (ImageButton) v.findViewById(R.id.title_right_img_btn);
        // Visibility follows the selection restored in onCreate, so earlier picks can be saved
        // without any tap.
        ViewUtil.setVisible(rightImageButton, selectedProducts.size() > 0);
        listView = (ListView) v.findViewById(R.id.list);
        listView.setOnItemClickListener(this);
    }

    /**
     * Example: [P1 type "a" children [x,y], P2 type empty, P3 type "b" no children] becomes
     * [header a, x, y, header b], with P2 skipped. Child objects are changed in place: they get
     * layout type 2 and their parent's type and typeName. An empty reply shows the empty view and
     * keeps the old rows.
     */
    private void showProducts(List<PrototypeList.PrototypeItem> products) {
        if (Utility.isEmpty(products)) {
            UIAction.showEmptyView(listView, getActivity(), null);
            return;
        }

        if (this.products == null) {
            this.products = new ArrayList<>();
        }
        this.products.clear();

        for (PrototypeList.PrototypeItem product : products) {
            if (StringUtils.isEmpty(product.type)) {
                continue;
            }

            // section header for the product type
            PrototypeList.PrototypeItem item = new PrototypeList.PrototypeItem();
            item.itemLayoutType = 1;
            item.type = product.type;
            item.typeName = product.typeName;
            this.products.add(item);

            if (Utility.isEmpty(product.children)) {
                continue;
            }

            for (PrototypeList.PrototypeItem child : product.children) {
                child.itemLayoutType = 2;
                child.type = product.type;
                child.typeName = product.typeName;
                this.products.add(child);
            }
        }
        adapter.setItems(this.products);
    }

    /**
     * Renders two row kinds chosen by itemLayoutType. Headers show the type name; items show the
     * title with a check box tied to the selection map.
     */
    public class ProductAdapter extends ContextListAdapter<PrototypeList.PrototypeItem> {

        public ProductAdapter(Context context) {
            super(context);
        }

        @Override
        public View createView(int position, View view, ViewGroup parent) {
            int type = getItemViewType(position);
            switch (type) {
                case 1: {
                    SectionViewHolder holder;
                    if (view == null) {
                        view = getInflater().inflate(R.layout.list_section_item, parent, false);
                        holder = new SectionViewHolder();
                        holder.titleView = (TextView) view.findViewById(R.id.section_title);
                        view.setTag(holder);
                    } else {
                        holder = (SectionViewHolder) view.getTag();
                    }
                    // The header's title comes from the typeName copied from its product in
                    // showProducts.
                    PrototypeList.PrototypeItem item = (PrototypeList.PrototypeItem) getItem(position);
                    holder.titleView.setText(StringUtils.nullToEmpty(item.typeName));
                    break;
                }
                case 2: {
                    AppSwitchViewHolder holder;
                    if (view == null) {
                        view = getInflater().inflate(R.layout.select_list_item, parent, false);
                        holder = new AppSwitchViewHolder();
                        holder.groupView = view.findViewById(R.id.group);
                        holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
                        holder.textView = (TextView) view.findViewById(com.huawei.hms.R.id.text);
                        ((CheckableHelper.CheckableItemView) holder.groupView).setCheckableChild(holder.checkBox);
                        view.setTag(holder);
                    } else {
                        holder = (AppSwitchViewHolder) view.getTag();
                    }

                    PrototypeList.PrototypeItem item = (PrototypeList.PrototypeItem) getItem(position);
                    if (item != null) {
                        // The check state is set both ways on every bind, because a recycled row
                        // may still show the previous item's state.
                        if (item.id != null && selectedProducts.containsKey(item.id)) {
                            holder.checkBox.setChecked(true);
                        } else {
                            holder.checkBox.setChecked(false);
                        }
                        holder.textView.setText(StringUtils.nullToEmpty(item.title));
                    }
                }
            }
            return view;
        }


        @Override
        public int getViewTypeCount() {
            // Row types are 1 (section) and 2 (item), so recycled views never cross kinds.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            PrototypeList.PrototypeItem item = (PrototypeList.PrototypeItem) getItem(position);
            // Every row comes from showProducts, which sets this to 1 for headers and 2 for
            // children.
            return item.itemLayoutType;
        }
    }
}
