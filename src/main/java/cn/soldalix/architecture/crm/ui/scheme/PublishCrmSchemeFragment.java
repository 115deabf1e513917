/*
 * Form for publishing a new CRM scheme, built on the generic message-publishing fragment. The user
 * enters a title and picks a client, an optional agent, one or more periods and then products.
 * Each picker is started with startActivityForResult, and onActivityResult parses its JSON result
 * into the client, agent, categories, categoryIds or prototypes field and echoes it into a label.
 * Periods must be chosen before products, because the product picker is filtered by the selected
 * category ids and a new period choice clears the products. buildMessage checks these fields and
 * packs them into ActivityInfo JSON on a message of type "1344".
 */
package cn.soldalix.architecture.crm.ui.scheme;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.architecture.crm.productedit.CrmSelectPeriodFragment;
import cn.soldalix.architecture.crm.productedit.CrmSelectProductFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.data.ActivityInfo;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.CrmClientInfoResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.PrototypeList;
import cn.soldalix.groups.logic.transport.data.SchoolListResp;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加CRM方案
 */
@FragmentName("PublishCrmSchemeFragment")
public class PublishCrmSchemeFragment extends PublishMessageFragment implements View.OnClickListener {

    private EditText schemeNameEdit;
    private TextView clientValueView;

    private TextView schoolValueView;

    private TextView periodValueView;

    private TextView productValueView;

    /**
     * Selected periods in categoryId/categoryName form, as sent in ActivityInfo; onClick converts
     * them back to id/name form for the picker.
     */
    private List<CategoryResp.Category> categories;
    /**
     * Products from the product picker, copied into prototypeRelations when the message is built.
     */
    private List<PrototypeList.PrototypeItem> prototypes;
    /**
     * Ids of the selected periods, rebuilt on each period result and joined into the product
     * picker's filter.
     */
    private List<Long> categoryIds;

    /**
     * Optional; set from the AGENT result and sent only when present.
     */
    private SchoolListResp.SchoolItem agent;
    /**
     * Required by buildMessage; set from the SCHOOL result.
     */
    private CrmClientInfoResp.ClientInfo client;

    @Override
    protected int getLayoutResId() {
        return R.layout.add_crm_scheme;
    }

    @Override
    protected int getTitleResId() {
        return R.string.publish_scheme_title;
    }

    @Override
    protected boolean shouldAdjustResize() {
        return false;
    }

    private void initViews(View view) {
        schemeNameEdit = (EditText) view.findViewById(R.id.crm_scheme_name);

        schoolValueView = (TextView) view.findViewById(R.id.scheme_school_value);
        view.findViewById(R.id.scheme_school_parent).setOnClickListener(this);

        clientValueView = (TextView) view.findViewById(R.id.relative_client_value);
        view.findViewById(R.id.relative_client_name_parent).setOnClickListener(this);

        periodValueView = (TextView) view.findViewById(R.id.related_period_value);
        view.findViewById(R.id.crm_related_period_parent).setOnClickListener(this);

        productValueView = (TextView) view.findViewById(R.id.crm_related_product_value);
        view.findViewById(R.id.crm_related_product_parent).setOnClickListener(this);
    }

    /**
     * Runs its checks before calling super.buildMessage, in this order: title, client, periods,
     * products. The first missing value shows its tip and returns null, so no message is built.
     */
    @Override
    protected Message buildMessage(boolean isDraft) {

        String schemeTitle = schemeNameEdit.getText().toString();
        if (StringUtils.isEmpty(schemeTitle)) {
            showMessage(getString(R.string.crm_scheme_title_tips));
            return null;
        }

        if (client == null) {
            showMessage(getString(R.string.crm_scheme_client_tips));
            return null;
        }
        if (Utility.isCollectionEmpty(categories)) {
            showMessage(getString(R.string.crm_scheme_period_tips));
            return null;
        }
        if (Utility.isCollectionEmpty(prototypes)) {
            showMessage(getString(R.string.crm_scheme_product_tips));
            return null;
        }


        Message message = super.buildMessage(isDraft);
        if (message == null) {
            return null;
        }
        message.getContent();
        message.setGroupId(getGroupNumber());
        Utility.fillMessageSender(message);
        message.setRefId(MessageManager.getMessage());
        fillExtraInfo(message);

        ActivityInfo activityInfo = new ActivityInfo();

        activityInfo.setTitle(schemeTitle);
        activityInfo.clientId = client.getId();
        activityInfo.clientName = client.getName();

        // agentId and agentName stay unset when no agent was picked.
        if (agent != null) {
            activityInfo.agentId = agent.getId();
            activityInfo.agentName = agent.getName();
        }

        activityInfo.categoryRelations = categories;
        // Each product becomes a new item with id moved to prototypeId and title to
        // prototypeTitle. The list is created lazily, and prototypes is non-empty here because of
        // the check above.
        for (PrototypeList.PrototypeItem prototype : prototypes) {
            if (activityInfo.prototypeRelations == null) {
                activityInfo.prototypeRelations = new ArrayList<PrototypeList.PrototypeItem>();
            }
            PrototypeList.PrototypeItem prototypeItem = new PrototypeList.PrototypeItem();
            prototypeItem.prototypeId = prototype.id;
            prototypeItem.prototypeTitle = prototype.title;
            activityInfo.prototypeRelations.add(prototypeItem);
        }
        message.setMsgJson(activityInfo.toJson());
        message.setType("1344");

        return message;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive after the fragment is detached are dropped.
        if (!isAdded()) {
            return;
        }
        // Cancelled or failed results go to the base class, which handles its own request codes.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case SCHOOL: {
                // The client picker's result is stored in client and shown in schoolValueView; an
                // empty or unparseable result clears the label.
                String json = data.getStringExtra("text");
                if (StringUtils.isEmpty(json)) {
                    client = null;
                    schoolValueView.setText("");
                } else {
                    client = CrmClientInfoResp.ClientInfo.parseJson(json);
                    if (client == null) {
                        schoolValueView.setText("");
                    } else {
                        schoolValueView.setText(StringUtils.nullToEmpty(client.getName()));
                    }
                }
            }
            break;
            case AGENT: {
                // The agent picker's result is stored in agent and shown in clientValueView.
                String json = data.getStringExtra("text");
                if (StringUtils.isEmpty(json)) {
                    agent = null;
                    clientValueView.setText("");
                } else {
                    agent = SchoolListResp.SchoolItem.fromJson(json);
                    if (agent == null) {
                        clientValueView.setText("");
                    } else {
                        clientValueView.setText(StringUtils.nullToEmpty(agent.getName()));
                    }
                }
            }
            break;
            case PERIOD: {
                // categoryIds is emptied first, so an empty result below leaves no ids and the
                // product row then refuses to open.
                if (categoryIds == null) {
                    categoryIds = new ArrayList<Long>();
                }
                categoryIds.clear();

                String json = data.getStringExtra("text");
                // On an empty result or an empty list the method returns before the product reset
                // at the end of this case, so earlier products are kept while categories becomes
                // null.
                if (StringUtils.isEmpty(json)) {
                    categories = null;
                    periodValueView.setText("");
                    return;
                } else {
                    List<CategoryResp.Category> list = Utility.fromJsonList(json, CategoryResp.Category.class);
                    if (Utility.isCollectionEmpty(list)) {
                        categories = null;
                        periodValueView.setText("");
                        return;
                    }
                    if (categories == null) {
                        categories = new ArrayList<CategoryResp.Category>();
                    }
                    categories.clear();

                    // Picker items carry id/name and are copied into categoryId/categoryName form;
                    // items without an id are skipped.
                    for (CategoryResp.Category item : list) {
                        if (item.getId() == null) {
                            continue;
                        }
                        CategoryResp.Category category = new CategoryResp.Category();
                        category.setCategoryId(item.getId());
                        category.setCategoryName(item.getName());
                        category.setRemark(item.getRemark());
                        categories.add(category);
                    }
                    // Names are joined with "/" and the trailing one is removed, so periods "A"
                    // and "B" give "A/B"; the length check leaves an empty builder alone.
                    StringBuilder builder = new StringBuilder();
                    for (CategoryResp.Category category : categories) {
                        builder.append(category.getCategoryName()).append("/");
                        final Long categoryId = category.getCategoryId();
                        if (categoryId != null) {
                            categoryIds.add(categoryId);
                        }
                    }

                    if (builder.length() > 1) {
                        builder.deleteCharAt(builder.length() - 1);
                    }
                    periodValueView.setText(builder.toString());
                }
                // A new period choice clears the product selection, because products are filtered
                // by period.
                prototypes = null;
                productValueView.setText("");
            }
            break;
            case PRODUCT: {
                String json = data.getStringExtra("text");
                if (StringUtils.isEmpty(json)) {
                    prototypes = null;
                    productValueView.setText("");
                } else {
                    // The parsed list is stored even when no periods are set; in that case only
                    // the label is cleared.
                    prototypes = Utility.fromJsonList(json, PrototypeList.PrototypeItem.class);
                    if (Utility.isCollectionEmpty(categories)) {
                        productValueView.setText("");
                        return;
                    }
                    int size = prototypes.size();
                    // The label shows a count; for example, three products format
                    // crm_scheme_product_count with 3.
                    productValueView.setText(getString(R.string.crm_scheme_product_count, size));
                }
            }
            break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Request codes for the four pickers, handled in onActivityResult; other codes go to the base
     * class.
     */
    private static final int SCHOOL = 256;//客户
    private static final int AGENT = 257;//代理
    private static final int PERIOD = 258;//适用学习
    private static final int PRODUCT = 259;//实用样书

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scheme_school_parent: {
                Intent intent = NormalActivity.newSelectClientIntent(getActivity(), groupNumber, groupName);
                startActivityForResult(intent, SCHOOL);
            }
            break;
            case R.id.relative_client_name_parent: {
                Intent intent = NormalActivity.newSelectAgentIntent(getActivity(), groupNumber, 2);
                startActivityForResult(intent, AGENT);
            }
            break;
            case R.id.crm_related_period_parent: {
                // Converts the current selection back to id/name form, the inverse of the PERIOD
                // handling, so the picker can show it; list stays null when nothing is selected.
                List<CategoryResp.Category> list = null;
                if (!Utility.isCollectionEmpty(categories)) {
                    for (CategoryResp.Category category : categories) {
                        if (list == null) {
                            list = new ArrayList<CategoryResp.Category>();
                        }
                        CategoryResp.Category item = new CategoryResp.Category();
                        item.setId(category.getCategoryId());
                        item.setName(category.getCategoryName());
                        item.setRemark(category.getRemark());
                        list.add(item);
                    }
                }

                Intent intent = CrmSelectPeriodFragment.newIntent(getActivity(), groupNumber, list);
                startActivityForResult(intent, PERIOD);
            }
            break;
            case R.id.crm_related_product_parent: {
                // Products can be picked only after periods, because the period ids form the
                // picker's filter.
                if (Utility.isCollectionEmpty(categoryIds)) {
                    showMessage(getString(R.string.crm_scheme_period_tips));
                    return;
                }

                // Joins the ids with commas, so [3, 7] gives "3,7" and a single id "5," is trimmed
                // to "5".
                StringBuilder builder = new StringBuilder();
                for (Long aLong : categoryIds) {
                    builder.append(aLong).append(",");
                }
                if (builder.length() > 1) {
                    builder.deleteCharAt(builder.length() - 1);
                }


                // The current products are passed along with the filter.
                Intent intent = CrmSelectProductFragment.newIntent(getActivity(),
                        groupNumber, builder.toString(), prototypes);
                startActivityForResult(intent, PRODUCT);
            }
            break;
            default:
                // Clicks on views this class does not handle go to the base publishing fragment.
                super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the form first opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    protected boolean allowEmptySend() {
        return true;
    }

    @Override
    protected int getInputHintResId() {
        return R.string.input_content_please;
    }

    @Override
    protected boolean hasChapterInfo() {
        return true;
    }
}
