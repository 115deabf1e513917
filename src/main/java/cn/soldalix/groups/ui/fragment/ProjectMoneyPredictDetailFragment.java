/*
 * Shows a project's expected-money detail: one row per product and an optional total amount. msgId
 * comes from the "msg_id" argument in onCreate, and the views are bound in onViewCreated, so both
 * are ready by onActivityCreated. That step first renders any cached "project_detail" data for
 * msgId, then requests fresh data through CRMRequestSender. A response with request id 3857 and
 * code 1 re-renders the same views through showSummary.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CRMRequestSender;
import cn.soldalix.groups.logic.transport.data.Contract;
import cn.soldalix.groups.logic.transport.data.ProjectList;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

@FragmentName("ProjectMoneyPredictDetailFragment")
public class ProjectMoneyPredictDetailFragment extends BaseFragment2 implements View.OnClickListener {

    /**
     * Read in onCreate without a null check on the arguments, so the fragment must be created with
     * a "msg_id" argument.
     */
    private String msgId;

    private LinearLayout productList;
    private TextView totalMoneyText;
    private View totalMoneyItem;

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.project_money_predict, container, false);
    }

    @Override
    protected void handleResponse(Response response) {
        // Drops responses that arrive after detaching, because rendering touches views.
        if (!isAdded()){
            return;
        }
        // Responses with any other request id go to the base class unchanged.
        if (response.getRequestInfo().getRequestId() != 3857) {
            super.handleResponse(response);
            return;
        }
        ProjectList fl = (ProjectList)response.getData();
        // Only code 1 is rendered; any other code leaves the current display, cached or empty, in
        // place.
        if (fl != null && fl.getCode() == 1){
            showSummary(fl);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final String userId = getCurrentUserId();
        // The cache key combines the user, the "project_detail" type and msgId, so each project
        // detail is cached on its own.
        String cacheKey = CRMRequestSender.buildCacheKey(userId, null, "project_detail", null,null,msgId, null);
        ProjectList fl = Utility.readCachedData(getActivity(), userId, cacheKey, ProjectList.class);
        // Cached data is shown at once, and the network response later replaces it.
        if (fl != null && fl.getCode() == 1){
            showSummary(fl);
        }
        initHandler();
        new CRMRequestSender(getActivity()).requestDetail(userId,msgId,"project_detail",true,new WeakRefResponseListener(this));

    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.title_left_img_btn){
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        msgId = bundle.getString("msg_id");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setupTitleLeftButton(view, R.drawable.ic_back, this);
        UIAction.setTitle(this, R.string.crm_project_money);
        productList = (LinearLayout) view.findViewById(R.id.product_list);
        totalMoneyText = (TextView) view.findViewById(R.id.crm_total_money);
        totalMoneyItem = view.findViewById(R.id.crm_total_money_item);
        // The total row starts hidden and appears only once a project with non-empty total text is
        // shown.
        totalMoneyItem.setVisibility(View.GONE);
    }

    /**
     * 显示销售机会详情
     */
    private void showSummary(ProjectList fl){
        // Only the first project is used. Any missing level returns early and leaves the previous
        // rows and total untouched.
        List<ProjectList.Project> list =  fl.getProjects();
        if (list == null || list.isEmpty()){
            return;
        }

        ProjectList.Project project = list.get(0);
        if (project == null){
            return;
        }

        List<Contract.ContractProduct> listProduct = project.getProducts();
        if (listProduct == null || listProduct.isEmpty()) {
            return;
        }


        showProductItems(listProduct);

        // An empty total text hides the row again, so a total shown earlier does not linger.
        String totalMoneyStr = project.getExpectTotalAmountText();
        if (StringUtils.isEmpty(totalMoneyStr)) {
            totalMoneyItem.setVisibility(View.GONE);
        } else {
            totalMoneyItem.setVisibility(View.VISIBLE);
            totalMoneyText.setText(totalMoneyStr);

        }



    }

    /**
     * Rebuilds the rows from scratch, so a second response replaces the cached rows instead of
     * appending to them.
     */
    private void showProductItems(List<Contract.ContractProduct> products) {

        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());

        // The container is null until onViewCreated runs; then nothing is drawn.
        if (productList == null) {
            return;
        }

        productList.removeAllViews();

        for (Contract.ContractProduct product : products) {
            View productItemView = layoutInflater.inflate(R.layout.amount_count_value_item, productList, false);
            productList.addView(productItemView);

            TextView productName = (TextView) productItemView.findViewById(R.id.section_title);
            TextView productPrice = (TextView) productItemView.findViewById(R.id.crm_contract_price);
            TextView productNumber = (TextView) productItemView.findViewById(R.id.crm_contract_num);
            TextView productAmount = (TextView) productItemView.findViewById(R.id.crm_contract_amount);

            productName.setText(product.getProductName());

            final Double price = product.getPrice();
            // A null price shows as empty text; otherwise the Double's string form is shown, e.g.
            // 12.5 gives "12.5" and 3.0 gives "3.0".
            productPrice.setText(String.valueOf(price == null ? "" : product.getPrice()));

            // getNum is passed through Long.valueOf only for the null test; the shown text still
            // comes from getNum itself.
            final Long number = product.getNum() == null ? null : Long.valueOf(product.getNum());
            productNumber.setText(String.valueOf(number == null ? "": product.getNum()));

            final Double amount = product.getAmount();
            productAmount.setText(String.valueOf(amount == null ? "" : product.getAmount()));
        }
    }
}
