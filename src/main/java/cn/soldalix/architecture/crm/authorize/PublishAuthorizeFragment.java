/*
 * Publish screen for an authorization message of type "1266". The user picks a project, one
 * approver and a priced product list, each on its own screen started for a result, and the choices
 * are kept in fields until sending. onClick starts the picker for the tapped row with request code
 * 400, 401 or 402. onActivityResult parses the returned JSON and updates the matching row's text.
 * buildMessage returns null until all three choices pass validation; it then addresses the message
 * to the approver alone and attaches, as the message JSON, a fresh contract holding the project,
 * the discount, the request price and the pricing fields of each product.
 */
package cn.soldalix.architecture.crm.authorize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.Contract;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.PraiseInfo;
import cn.soldalix.groups.logic.transport.data.ProjectResp;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.BasePublishFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

@FragmentName("PublishAuthorizeFragment")
public class PublishAuthorizeFragment extends BasePublishFragment {

    private TextView approvalView;
    private TextView projectView;
    private TextView authorizePriceView;

    /**
     * Chosen approver, parsed from the member picker's JSON. It is null before any pick, after an
     * empty result or after JSON that cannot be parsed.
     */
    private GroupRelationInfo approvalRelation;

    /**
     * Chosen project, set only by a parsable result under request code 400.
     */
    private ProjectResp.Project project;

    /**
     * Priced product list returned under request code 402; it is passed back as JSON when the
     * price row is tapped again.
     */
    private Contract contract;

    /**
     * The group number, id and name go into the intent under "group_number", "group_id" and
     * "group_name".
     */
    public static Intent createIntent(Context context, String groupNumber, String groupId, String groupName) {
        Intent i = NormalActivity.newIntent(context, PublishAuthorizeFragment.class);
        i.putExtra("group_number", groupNumber);
        i.putExtra("group_id", groupId);
        i.putExtra("group_name", groupName);
        return i;
    }

    @Override
    protected String getMessageType() {
        return "1266";
    }

    @Override
    protected int getTitleResId() {
        return R.string.publish_author_title;
    }

    @Override
    protected Message buildMessage(boolean sendSms) {
        Message message = super.buildMessage(sendSms);
        // A null message from the base class is passed on without further checks.
        if (message == null) {
            return null;
        }

        // Any check that returns true aborts with null. Because || stops at the first true check,
        // the order is project, then approver, then price.
        if (validateInputRes(project, 1, R.string.publish_group_evaluate_remark_category)
                || validateInputRes(approvalRelation, 1, R.string.crm_audit)
                || validateInputRes(contract, 1, R.string.authorize_price)) {
            return null;
        }

        ArrayList<PraiseInfo> toUsers = new ArrayList<>(1);
        toUsers.add(PraiseInfo.fromRelation(approvalRelation, "to"));
        message.setToUsers(toUsers);

        // A new contract is filled instead of sending the selected one, so only the fields copied
        // here reach the message JSON.
        Contract anotherContract = new Contract();
        anotherContract.setProjectId(project.getId());
        anotherContract.setProjectName(project.getName());

        anotherContract.discount = contract.discount;
        anotherContract.requestPrice = contract.requestPrice;

        // Each copied product takes productCount from getNum(), not from the product's stored
        // productCount.
        anotherContract.children = new ArrayList<>();
        List<Contract.ContractProduct> products = contract.getProducts();
        if (Utility.isNotEmpty(products)) {
            for (Contract.ContractProduct p : products) {
                Contract.ContractProduct another = new Contract.ContractProduct();
                another.setProductId(p.getProductId());
                another.setProductName(p.getProductName());
                another.productPrice = p.productPrice;
                another.requestPrice = p.requestPrice;
                another.productCount = p.getNum();
                another.discount = p.discount;
                anotherContract.children.add(another);
            }
        }

        message.setMsgJson(anotherContract.toJson());

        return message;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            // approver picked
            case 401: {
                // An empty result clears both the approver and the text of its row.
                String text = data.getStringExtra("text");
                if (StringUtils.isEmpty(text)) {
                    approvalView.setText("");
                    approvalRelation = null;
                    return;
                }
                Type type = new TypeToken<GroupRelationInfo>() {
                }.getType();
                GroupRelationInfo relation = null;
                try {
                    // JSON that cannot be parsed leaves relation null, so approvalRelation becomes
                    // null while refreshApprovalName leaves the old row text unchanged.
                    relation = JsonUtils.getGson().fromJson(text, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                approvalRelation = relation;
                refreshApprovalName();
                break;
            }
            // project picked
            case 400: {
                // A missing intent, empty text or unparsable project is ignored, and the earlier
                // project stays selected.
                if (data == null) {
                    return;
                }
                String text = data.getStringExtra("text");
                if (StringUtils.isEmpty(text)) {
                    return;
                }
                ProjectResp.Project project = ProjectResp.Project.fromJson(text);
                if (project == null) {
                    return;
                }
                PublishAuthorizeFragment.this.project = project;
                projectView.setText(StringUtils.nullToEmpty(PublishAuthorizeFragment.this.project.getName()));
                break;
            }
            // authorized prices edited
            case 402: {
                if (data == null) {
                    return;
                }
                String text = data.getStringExtra("text");
                if (StringUtils.isEmpty(text)) {
                    return;
                }
                // An unparsable contract is ignored; otherwise the row shows the request price and
                // the discount through yuan_and_discount_fmt.
                Contract contract = Contract.fromJson(text);
                if (contract == null) {
                    return;
                }
                PublishAuthorizeFragment.this.contract = contract;
                authorizePriceView.setText(getString(R.string.yuan_and_discount_fmt, PublishAuthorizeFragment.this.contract.requestPrice, PublishAuthorizeFragment.this.contract.discount));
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
        if (id == R.id.approval_item) {
            ArrayList<String> selectedUserIds = null;
            // The current approver's user id goes to the member picker as its list of selected
            // ids; with no approver, null is passed.
            if (approvalRelation != null) {
                selectedUserIds = new ArrayList<>();
                selectedUserIds.add(approvalRelation.getUserId());
            }

            Intent intent = GroupMembers.createMultiSelectIntent(getActivity(), groupId, groupNumber,
                    groupName, false, null, selectedUserIds);
            startActivityForResult(intent, 401);
        } else if (id == R.id.project_item) {
            Intent intent = NormalActivity.newSelectProjectIntent(getActivity(), null, null, groupNumber, 1);
            startActivityForResult(intent, 400);
        } else if (id == R.id.authorize_price_item) {
            String text = null;
            // With no earlier contract, null text is passed and
            // AuthorizeProductFragment.createIntent adds no "text" extra.
            if (contract != null) {
                text = contract.toJson();
            }
            Intent intent = AuthorizeProductFragment.createIntent(getActivity(),
                    groupNumber, text, getString(R.string.authorize_price));
            startActivityForResult(intent, 402);
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.publish_authorize_fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each row's returned TextView is the one later updated with the choice, and taps on the
        // rows come back to onClick.
        projectView = UIAction.setOptionalItem(view, R.id.project_item,
                R.string.publish_group_evaluate_remark_category, this, false);
        approvalView = UIAction.setOptionalItem(view, R.id.approval_item, R.string.crm_audit, this, false);
        authorizePriceView = UIAction.setOptionalItem(view, R.id.authorize_price_item, R.string.authorize_price, this, false);
    }

    /**
     * No recommendation is loaded on this screen.
     */
    @Override
    protected void loadRecommendation(View view) {

    }

    @Override
    protected int getInputHintResId() {
        return R.string.author_hint;
    }

    /**
     * Only a non-null approver updates the row, so a cleared relation leaves the previous name on
     * screen.
     */
    private void refreshApprovalName() {
        if (approvalRelation != null) {
            approvalView.setText(StringUtils.nullToEmpty(approvalRelation.getName()));
        }
    }
}
