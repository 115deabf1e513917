/*
 * Edits one category setting that holds an IP address: it shows the setting's name, bind status
 * and current value, then sends a new address or clears it. onCreate parses the category from the
 * "text" argument, and initViews fills the IP field and status line from it. The confirm button
 * calls submit(true) and the unbind button calls submit(false). Both change the category's value
 * and send it with CategoryRequest.setClassroomPlace. A successful response with request id 305
 * closes the screen with an empty result intent.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryRequest;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.ViewUtil;

/**
 * VCLibApp 设置项：绑定或解绑IP
 */
@FragmentName("VcLibAppSettingItemFragment")
public class VcLibAppSettingItemFragment extends BaseFragment2 implements View.OnClickListener {
    /**
     * 群组编号
     */
    private String groupNumber;
    /**
     * 设置项
     */
    private CategoryResp.Category category;

    private EditText ipEdit;//输入的绑定的IP
    private TextView statusText;//状态
    private Button unbindButton; //解绑按钮
    private CategoryRequest service;


    /**
     * Created on first use, with the application context, and then reused for later submits.
     */
    private CategoryRequest getCategoryRequest() {
        if (service == null) {
            service = new CategoryRequest(getActivity().getApplicationContext());
        }
        return service;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        return inflater.inflate(getLayoutId(), viewGroup, false);
    }

    /**
     * Overridable hook for the layout used by createContentView.
     */
    protected int getLayoutId() {
        return R.layout.vclib_app_ip_edit_fragment;
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        // The loading indicator is dismissed for every response, before the request id is checked.
        dismissLoading();
        int requestId = response.getRequestInfo().getRequestId();
        if (requestId == 305) {
            CategoryResp resp = (CategoryResp) response.getData();
            // A failed response leaves the screen open and shows nothing here.
            if (resp != null && resp.getCode() == 1) {
                Intent result = new Intent();
                finishWithResult(result);
            }
        } else {
            super.handleResponse(response);
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        args.getString("group_id");
        args.getString("grade_name");
        args.getString("message_type");
        // Of the identifying arguments, only group_number is stored; it is sent with each submit.
        groupNumber = args.getString("group_number");

        String text = args.getString("text");
        if (!StringUtils.isEmpty(text)) {
            // Missing or empty text leaves category null. initViews then fills in nothing and
            // submit returns at once.
            category = CategoryResp.Category.fromJson(text);
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * 初始化view
     */
    private void initViews(View content) {
        UIAction.setLeftImageButton(content, R.drawable.ic_back, this);
        UIAction.setRightImageButton(content, R.drawable.ic_ok, this);

        unbindButton = (Button) content.findViewById(R.id.unbind_btn);
        unbindButton.setOnClickListener(this);
        View ipItemView = content.findViewById(R.id.ip_edit_item);
        UIAction.setItemKey(ipItemView, R.string.ip_address_name);
        UIAction.setItemHint(ipItemView, R.string.hint_should);
        ipEdit = ((EditText) ipItemView.findViewById(R.id.value));
        View statusItemView = content.findViewById(R.id.ip_status_item);
        UIAction.setItemKey(statusItemView, R.string.bind_status);
        statusItemView.setOnClickListener(this);
        statusText = (TextView) statusItemView.findViewById(R.id.value);
        /**
         * 初始化数据
         */
        if (null != category) {

            UIAction.setTitle(this, StringUtils.nullToEmpty(category.getName()));
            String ipAddress = category.getValue();
            String status = category.getStatus();
            // Status "1" reads as normal and "0" as exception; any other non-empty status leaves
            // the label unset. With no IP, the label is then changed to unbound. For example,
            // status "1" with an empty value shows unbound and no unbind button.
            if (!StringUtils.isEmpty(status)) {
                if (status.equals("1")) {
                    statusText.setText(R.string.normal_name);
                } else if (status.equals("0")) {
                    statusText.setText(R.string.exception_name);
                }
                if (!StringUtils.isEmpty(ipAddress)) {
                    ipEdit.setText(ipAddress);
                    ViewUtil.setVisible(unbindButton);
                } else {
                    statusText.setText(R.string.unbound_status);
                }
            }else{
                // An empty status always shows unbound, and the unbind button stays in its layout
                // state even if an IP exists.
                statusText.setText(R.string.unbound_status);
            }

        }
        // The arrow on the status item is hidden.
        ViewUtil.setGone(content.findViewById(R.id.arrow));
    }

    /**
     * 提交修改 或 解绑操作
     * @param isChangeBind true 为绑定或修改，false 为解绑
     */
    private void submit(boolean isChangeBind) {
        String ipAddress = ipEdit.getText().toString().toString();
        if (category == null) {
            return;
        }

        // Unbinding sends an empty value and skips the IP checks.
        if(!isChangeBind){
            category.setValue("");
        }else{
            if (StringUtils.isEmpty(ipAddress)) {
                showToastText(R.string.input_ip_address_tips);
                return;
            }
            // The address must pass both the empty check and StringUtils.isValidIp before it is
            // sent.
            if(!StringUtils.isValidIp(ipAddress)){
                showToastText(R.string.input_correct_ip_address);
                return;
            }
            // The category object is changed in place before the request, so the new value stays
            // in memory even if the request fails.
            category.setValue(ipAddress);
        }
        initHandler();
        showLoadingRes(R.string.submitting_data, true);

        getCategoryRequest().setClassroomPlace(getCurrentUserId(), groupNumber, category, new WeakRefResponseListener(this));
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // The unbind button uses the same handler as the title bar buttons; false selects
        // unbinding.
        switch (id) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;
            case R.id.title_right_img_btn:
                submit(true);
                break;
            case R.id.unbind_btn:
                submit(false);
                break;

        }
    }
}
