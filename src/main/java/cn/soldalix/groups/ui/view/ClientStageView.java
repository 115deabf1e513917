/*
 * Shows a client's stage, scale, address, category and custom fields for one group, read from
 * local content records by meta type, and opens edit screens for them through a host fragment. The
 * order of calls matters. onFinishInflate finds the four fixed rows. bind then stores the fragment
 * and ids, attaches click listeners, loads the records and registers a content observer, and
 * release removes the observer and the handler. Edits come back through onActivityResult, which
 * the host must pass along. Content changes and network responses both arrive as messages on the
 * handler, which drops them once the fragment is detached.
 */
package cn.soldalix.groups.ui.view;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.e.request.invite.RegionList;
import cn.soldalix.groups.logic.CRMRequestSender;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.GroupDetailResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.CRMEditClientInfoField;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.ContentChangeObserver;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;

/**
 * 客户信息的阶段视图
 *
 */
public class ClientStageView extends LinearLayout implements View.OnClickListener, Response.ResponseListener {

    private TextView stageValueView;
    private TextView scopeValueView;
    private LinearLayout customContainer;
    /**
     * In compact mode, at most two custom fields are listed and the last row keeps its divider.
     */
    private boolean compact;
    private View categoryRow;
    private TextView addressValueView;

    private TextView categoryValueView;

    /**
     * Parsed from the stage record's CId; stays null until a parsable value is read.
     */
    private Long stageId;

    private String groupId;

    private String clientId;

    private BaseFragment2 fragment;

    private boolean editable;

    private String categoryId;

    private String categoryName;

    private ContentChangeObserver contentObserver;

    // what == 1 表示数据变化需重新加载, 其余为网络响应
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Messages that arrive after the fragment has left its activity are dropped, so no
            // view or fragment call runs on a detached screen.
            if (!fragment.isAdded()) {
                return false;
            }
            if (msg.what != 1) {
                Response response = (Response) msg.obj;
                handleResponse(response);
            } else {
                loadItems();
            }
            return false;
        }
    });

    private String ownerId;

    public ClientStageView(Context context) {
        super(context);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Context context = getContext();
        if (id == R.id.scope) {
            Intent intent = CRMEditClientInfoField.newGroupEditIntent(context,
                    clientId, groupId);
            EditSingleText.putTextExtras(intent, context.getString(R.string.crm_client_info_scope),
                    scopeValueView.getText().toString(),
                    context.getString(R.string.hint_input_what, context.getString(R.string.crm_client_info_scope)),
                    0, null, 1, false, 20);
            // Each request code selects the matching branch in onActivityResult; 36864 makes it
            // re-read the stored scale value.
            fragment.startActivityForResult(intent, 36864);
        } else if(id == R.id.stage) {
            Intent intent = CRMEditClientInfoField.newTypedIntent(getContext(),
                    groupId, 1);
            // The current stage id is passed only when known, while the shown name is always sent.
            if (stageId != null) {
                intent.putExtra("selected_category_id", stageId);
            }
            intent.putExtra("selected_category_name", stageValueView.getText().toString());

            fragment.startActivityForResult(intent, 36865);
        }else if(id == R.id.address) {
            fragment.startActivityForResult(NormalActivity.newRegionSelectIntent(context, "1",
                    null, context.getString(R.string.select_province)), 36866);
        }else if (id == R.id.category) {
            fragment.startActivityForResult(NormalActivity.newCategorySelectIntent(context,
                    groupId, categoryId, categoryName), 36867);
        } else if (id == R.id.item) {
            // Custom rows carry their record as the view tag, and a click without one is ignored.
            // The editor opens with startActivity, so no result comes back here; the shown value
            // changes only when loadItems runs again, for example through the content observer.
            ContentQueries.MessageRecord2 record = (ContentQueries.MessageRecord2) v.getTag();
            if (record == null) {
                return;
            }

            Intent intent = NormalActivity.newCustomFieldEditIntent(context, groupId, record.getMId());
            EditSingleText.putTextExtras(intent, record.getKey(), record.getObj(),
                    context.getString(R.string.publish_message_text_hint),
                    R.string.publish_message_text_hint, context.getString(R.string.publish_message_text_hint),
                    1, true, 20);
            fragment.startActivity(intent);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Each fixed row uses a shared row layout with key and value children. The key label is
        // set once here, and only the value views are kept.
        View v = findViewById(R.id.scope);
        TextView key = (TextView) v.findViewById(R.id.key);
        key.setText(R.string.crm_client_info_scope);
        scopeValueView = ((TextView) v.findViewById(R.id.value));

        v = findViewById(R.id.stage);
        key = (TextView) v.findViewById(R.id.key);
        key.setText(R.string.crm_client_info_stage);
        stageValueView = ((TextView) v.findViewById(R.id.value));

        v = findViewById(R.id.address);
        key = (TextView) v.findViewById(R.id.key);
        key.setText(R.string.crm_client_info_address);
        addressValueView = ((TextView) v.findViewById(R.id.value));

        // The category row is kept because loadItems changes its background depending on whether
        // custom rows follow it.
        categoryRow = findViewById(R.id.category);
        key = (TextView) categoryRow.findViewById(R.id.key);
        key.setText(R.string.crm_client_info_category);

        categoryValueView = ((TextView) categoryRow.findViewById(R.id.value));
        customContainer = (LinearLayout) findViewById(R.id.custom_item);
    }

    @Override
    public void onResponse(Response response) {
        // The field is copied to a local before the null check; after release it is null and the
        // response is dropped. Otherwise the response is posted with what 0, which the handler
        // passes to handleResponse on its own thread.
        Handler h = handler;
        if (h != null) {
            h.obtainMessage(0, response).sendToTarget();
        }
    }

    private void loadItems() {
        String[] mTypes = new String[] {"m_stage", "m_scale", "m_address",
                "m_category", "m_custom"};
        // Fetches every record of the five types for this group and owner in one query.
        ArrayList<ContentQueries.MessageRecord2> records = ContentQueries.MessageRecord2
                .queryByTypes(getContext(), groupId, mTypes, ownerId);
        ArrayList<ContentQueries.MessageRecord2> customItems = new ArrayList<ContentQueries.MessageRecord2>();
        if (records != null && !records.isEmpty()) {
            for (ContentQueries.MessageRecord2 r : records) {
                // If a type occurs more than once, the later record overwrites the earlier value.
                // A type with no record leaves its row's previous text in place.
                String type = r.getMT();
                if ("m_stage".equals(type)) {
                    String obj = r.getObj();
                    stageValueView.setText(obj == null ? "" : obj);
                    // A missing or non-numeric CId keeps the previous stageId.
                    try {
                        stageId = Long.parseLong(r.getCId());
                    } catch (NumberFormatException e) {
                        // ignore
                    }
                } else if ("m_scale".equals(type)) {
                    String obj = r.getObj();
                    scopeValueView.setText(obj == null ? "" : obj);
                } else if ("m_address".equals(type)) {
                    String obj = r.getObj();
                    addressValueView.setText(StringUtils.emptyIfNull(obj));

                } else if ("m_category".equals(type)) {
                    String obj = r.getObj();
                    categoryValueView.setText(StringUtils.emptyIfNull(obj));
                    categoryName = obj;
                    categoryId = r.getCId();
                } else if ("m_custom".equals(type)) {
                    customItems.add(r);
                }
            }
            records.clear();
        }

        if (!customItems.isEmpty()) {
            // When custom rows follow, the category row gets a divider background. The container
            // is emptied first so repeated loads do not stack rows.
            UIAction.setViewBackground(categoryRow, R.drawable.bg_pref_item_divider);
            customContainer.removeAllViews();
            customContainer.setVisibility(View.VISIBLE);

            LayoutInflater inflater = LayoutInflater.from(getContext());
            int index = 1;
            for (ContentQueries.MessageRecord2 r : customItems) {
                View v = inflater.inflate(R.layout.pref_item_a, customContainer, false);
                TextView k = (TextView) v.findViewById(R.id.key);
                TextView va = (TextView) v.findViewById(R.id.value);
                ImageView arrow = (ImageView) v.findViewById(R.id.arrow);
                // bind sets editable to true before calling this, so rows get this view as their
                // click listener and show the arrow.
                if (editable) {
                    View item = v.findViewById(R.id.item);
                    item.setOnClickListener(this);
                    arrow.setVisibility(View.VISIBLE);
                } else {
                    v.findViewById(R.id.item).setClickable(false);
                    arrow.setVisibility(View.GONE);
                }
                k.setText(StringUtils.emptyIfNull(r.getKey()));
                va.setText(StringUtils.emptyIfNull(r.getObj()));
                v.setTag(r);
                // Only the last row in full mode drops its divider: with three custom rows, index
                // 3 equals the size and that row gets the no-divider background.
                if (index == customItems.size() && !compact) {
                    UIAction.setViewBackground(v, R.drawable.bg_pref_item_divider_none);
                }
                // 紧凑模式下最多显示两项
                if (compact) {
                    // index counts from 1, so with five custom rows in compact mode, rows 1 and 2
                    // are added and the loop stops at row 3.
                    if (index <= 2) {
                        customContainer.addView(v);
                    } else {
                        break;
                    }
                } else {
                    customContainer.addView(v);
                }
                index++;
            }
        } else {
            // Without custom rows the category row is last, so it loses its divider except in
            // compact mode.
            if (!compact) {
                UIAction.setViewBackground(categoryRow, R.drawable.bg_pref_item_divider_none);
            }
            customContainer.setVisibility(View.GONE);
        }
    }

    public void bind(BaseFragment2 fragment, String clientId, String groupId, String ownerNumber, boolean compact) {
        this.fragment = fragment;
        this.clientId = clientId;
        this.groupId = groupId;
        this.compact = compact;
        this.ownerId = ownerNumber;
        // editable is set to true just before the test, so the listener branch below is the one
        // that runs.
        editable = true;
        if (editable) {
            // Rows are looked up in the fragment's root view, not in this view; if that root does
            // not exist yet, no listeners are attached.
            View view = this.fragment.getView();
            if(view != null) {
                view.findViewById(R.id.stage).setOnClickListener(this);
                view.findViewById(R.id.scope).setOnClickListener(this);
                view.findViewById(R.id.address).setOnClickListener(this);
                view.findViewById(R.id.category).setOnClickListener(this);
            }
        } else {
            View view = this.fragment.getView();
            if(view != null) {
                view.findViewById(R.id.stage).findViewById(R.id.arrow).setVisibility(View.GONE);
                view.findViewById(R.id.scope).findViewById(R.id.arrow).setVisibility(View.GONE);
                view.findViewById(R.id.address).findViewById(R.id.arrow).setVisibility(View.GONE);
                view.findViewById(R.id.category).findViewById(R.id.arrow).setVisibility(View.GONE);
            }
        }
        loadItems();
        // The null check means repeated bind calls register the observer only once. The observer
        // is given the handler and code 1, which the handler turns into a loadItems call; changes
        // under the client content URI or its descendants trigger it.
        if (contentObserver == null) {
            contentObserver = new ContentChangeObserver(handler, 1);
            Context context = getContext();
            ContentResolver resolver = context.getContentResolver();
            resolver.registerContentObserver(ContentUris2.ClientContract.CONTENT_URI, true, contentObserver);
        }
    }

    public ClientStageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClientStageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ClientStageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results change nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        final Context context = getContext();
        switch (requestCode) {
            case 36867:
                if(data == null)
                    return;
                // The new category is only shown and kept for the next selection screen; this
                // branch sends nothing to the server.
                categoryId = data.getStringExtra("category_id");
                categoryName = data.getStringExtra("category_name");
                categoryValueView.setText(StringUtils.emptyIfNull(categoryName));
                break;
            case 36866: {
                // The region screen returns the chosen area as JSON in the text extra. An empty
                // string, or an area without text, ends handling here.
                String json = data.getStringExtra("text");
                if (StringUtils.isEmpty(json)) {
                    return;
                }
                RegionList.Area item = RegionList.Area.fromJson2(json);
                if (item == null || StringUtils.isEmpty(item.getArea())) {
                    return;
                }
                addressValueView.setText(item.getArea());

                // Saves the address as a single m_address meta record with the group id as its
                // extension. The response listener wraps this view, so the reply comes back
                // through onResponse.
                MetaData md = new MetaData();
                md.setMetaType("m_address");
                md.setExtension(groupId);
                md.setObj(item.getArea());
                ArrayList<MetaData> metaDatas = new ArrayList<MetaData>(1);
                metaDatas.add(md);
                new CRMRequestSender(context.getApplicationContext()).saveMetaData(metaDatas, groupId, ownerId, new WeakRefResponseListener(this));
                break;
            }
            case 36864: {
                // The scale value is not taken from the intent; it is read back from the stored
                // records.
                String md = ContentQueries.MessageRecord2.queryObj(context, ownerId, "m_scale", groupId);
                scopeValueView.setText(md == null ? "" : md);
            }
            break;
            case 36865: {
                ContentQueries.MessageRecord2 r = ContentQueries.MessageRecord2.queryRecord(context, groupId, "m_stage", ownerId);
                String stage = null;
                if (r != null) {
                    stage = r.getObj();
                    try {
                        stageId = Long.parseLong(r.getCId());
                    } catch (NumberFormatException e) {
                        // ignore
                    }
                } else {
                    // With no stored stage record, both the id and the shown text are cleared.
                    stageId = null;
                }
                stageValueView.setText(stage == null ? "" : stage);
            }
            break;
            default:
                break;
        }
    }

    protected void handleResponse(Response response) {
        if (!fragment.isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        // Only request id 3843 is handled: it ends the loading indicator, and it shows the
        // response message when the data is missing or its code is not 1.
        if (requestId == 3843) {
            fragment.dismissLoading();
            BaseResp2 resp = (GroupDetailResp) response.getData();
            if (resp == null || resp.getCode() != 1) {
                UIAction.showResponseMessage(fragment, getContext(), response, 0);
            }
        }
    }

    public void release() {
        // Stops content callbacks first, then removes queued messages and drops the handler, so
        // neither reloads nor responses run after release.
        if (contentObserver != null) {
            Context context = getContext();
            ContentResolver resolver = context.getContentResolver();
            resolver.unregisterContentObserver(contentObserver);
            contentObserver = null;
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
