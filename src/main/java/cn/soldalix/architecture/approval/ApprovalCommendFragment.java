/*
 * Lets the current user answer an approval message by picking one option from a checkable list,
 * optionally drawing a signature and typing a reason, then pressing the title-bar button.
 * onActivityCreated fills the list with options built as statuses "4", "6" and "5", appends
 * footers for spacing, a hidden signature pad and a text box, and for some message types sends two
 * queries whose responses can reveal the pad or add the status-6 option. Status 6 opens a member
 * picker, and its picked members become the recipients when submitting. On submit, a drawn
 * signature is saved as a PNG and uploaded first, and the upload response then calls
 * submitApproval, which forwards the message for status 6 or updates it with the chosen status.
 * mCurrentCategory, approvePersons, mSignFile and uploadedSignUrl carry state between these steps.
 */
package cn.soldalix.architecture.approval;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Checkable;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.FileManager;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.ApprovalService;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.ApprovalMetaData;
import cn.soldalix.groups.logic.transport.data.ApprovalResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.FileResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.data.MetaDataList;
import cn.soldalix.groups.logic.transport.data.PraiseInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.base.SimpleAdapterFragment;
import cn.soldalix.groups.ui.view.FaceEditText;
import cn.soldalix.groups.utils.AutowireUtils;
import cn.soldalix.groups.utils.BitmapFileSaver;
import cn.soldalix.groups.utils.CollectionUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.ui.comm_view.CanvasView;
import cn.soldalix.ui.comm_view.CheckableLinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 审批-提交
 */

@FragmentName("ApprovalCommendFragment")
public class ApprovalCommendFragment extends SimpleAdapterFragment<CategoryResp.Category> {

    /**
     * Request code given with the member-picker intent; the result is handled by the callback
     * passed alongside it.
     */
    private static final int REQUEST_SELECT_PERSON =222;

    @SimpleAutowire("group_id")
    String mGroupId;

    @SimpleAutowire("group_number")
    String mGroupNumber;

    @SimpleAutowire("group_name")
    String mGroupName;

    /**
     * Read from the "self_appraisal" extra; handed to the picker unchanged for type 1235, and
     * refilled from selectedPersons for type 1248.
     */
    @SimpleAutowire("self_appraisal")
    ArrayList<String> filterIds;

    @SimpleAutowire("msg_id")
    String mMsgId;

    @SimpleAutowire("message_type")
    String mMessageType;

    /**
     * Label for the status-6 row: the single picked member's name, or the count format when
     * several were picked.
     */
    protected String selectedPersonName;
    protected FaceEditText mMessageInput;
    protected CategoryResp.Category mCurrentCategory;

    private View mSignatureView;
    private CanvasView mSignCanvas;
    protected File mSignFile;
    /**
     * Not assigned in this class; when non-empty, its user ids replace filterIds before the picker
     * opens for type 1248.
     */
    protected List<GroupRelationInfo> selectedPersons;
    /**
     * URL returned by the signature upload; when non-empty, submitApproval attaches the signature
     * to the update.
     */
    protected String uploadedSignUrl;
    /**
     * Members returned by the picker, with their ids cleared; a status-6 submit is refused while
     * this is empty, and the list is sent as the recipients.
     */
    private List<GroupRelationInfo> approvePersons;

    /**
     * Shows the pad if any entry has key m_approve_signature with value "1"; nothing here hides it
     * again, and a null or empty list changes nothing.
     */
    private void showSignatureView(List<ApprovalMetaData> entries) {
        if (Utility.isCollectionEmpty(entries)) {
            return ;
        }
        //代表下一轮是要签名
        for (MetaData metaData : entries) {
            if("m_approve_signature".equals(metaData.getKey())&&"1".equals(metaData.getValue())){
                mSignatureView.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    protected boolean isResponseEnabled() {
        return true;
    }

    /**
     * Each handled case first dismisses the loading indicator shown when its request began;
     * unknown ids go to the base class.
     */
    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 9747:
                dismissLoading();
                MetaDataList entries = (MetaDataList) response.getData();
                if (entries != null) {
                    // The metadata may add the status-6 option back; see handleTransitionMetaData.
                    handleTransitionMetaData(entries.getMetaDataList());
                }
                return;
            case 9745:
                dismissLoading();
                ApprovalResp approvalResp = (ApprovalResp) response.getData();
                if(approvalResp!= null){
                    showSignatureView(approvalResp.getMetaDataList());
                }
                return;
            case 768:
                dismissLoading();
                FileResp fileResp = (FileResp) response.getData();
                // Only code 1 with a non-empty URL counts as success; the URL is kept and
                // submission continues from here, so the approval is sent only after the upload
                // succeeds.
                if (fileResp != null && fileResp.getCode() == 1) {
                    FileResp.FileInfo fileInfo = fileResp.getFileInfo();
                    if (fileInfo != null && !StringUtils.isEmpty(fileInfo.getUrl())) {
                        uploadedSignUrl = fileInfo.getUrl();
                        submitApproval();
                    } else {
                        showToastText(R.string.action_failed);
                    }
                } else {
                    showToastText(R.string.action_failed);
                }
                return;

            // The response for this id only closes the screen.
            case 1027:
                dismissLoading();
                finishSelf();
                return;
            default:
                super.handleResponse(response);
                return;
        }
    }

    /**
     * Validation comes first: status 6 needs at least one picked member, and a visible pad needs a
     * drawing. With a drawing, submitting waits for the upload response; without one, it submits
     * at once.
     */
    @Override
    protected void onRightImageButtonClick(View view, int position) {
        super.onRightImageButtonClick(view, position);
        if("6".equals(mCurrentCategory.getStatus())){
            if(Utility.isCollectionEmpty(approvePersons)){
                showToastText(R.string.please_selected_approval_person);
                return ;
            }
        }
        if(mSignatureView.getVisibility()== View.VISIBLE){
            if(!mSignCanvas.isDrawn()){
                showToastText(R.string.please_sign);
                return ;
            }
        }
        // The test is isDrawn rather than visibility, so any drawing on the pad is saved and
        // uploaded before submitting.
        if(mSignCanvas.isDrawn()) {
            showLoadingRes(R.string.submitting_data, true);
            // 生成文件
            String fileName = System.currentTimeMillis() + ".png";
            // The current time in milliseconds names the PNG, and that same name is passed to
            // upload as both its second and third arguments.
            mSignFile = BitmapFileSaver.saveBitmap(mSignCanvas.getBitmap(), fileName);
            if(mSignFile.exists()){
                // 上传文件
                initHandler();
                FileManager.getInstance(getAppContext()).upload(mSignFile.getPath(), fileName, fileName, null, new WeakRefResponseListener(this));
            }
        }else{
            submitApproval();
        }
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.pref_item_with_check;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    /**
     * The picker intent depends on the message type. Type 1005 passes false and the current user's
     * id, type 1235 passes true and filterIds, and every other type passes true and the current
     * user's id.
     */
    protected void openMemberPicker() {
        ArrayList<String> selected = new ArrayList<>();
        selected.add(getCurrentUserId());
        Intent intent;
        if("1005".equals(mMessageType)){
            intent = GroupMembers.createMultiSelectIntent(getActivity(), mGroupId, mGroupNumber, mGroupName,
                    false, null, selected);
        }
        else if("1235".equals(mMessageType)){
            intent = GroupMembers.createMultiSelectIntent(getActivity(), mGroupId, mGroupNumber, mGroupName,
                    true, null, filterIds);
        }else{
            intent = GroupMembers.createMultiSelectIntent(getActivity(), mGroupId, mGroupNumber, mGroupName,
                    true, null, selected);
        }

        //对于1050来说，把辅导员排除在外。
        if("1050".equals(mMessageType)){
            // Only user type "2" is shown in the picker.
            ArrayList<String> userTypes = new ArrayList<String>();
            userTypes.add("2");
            GroupMembers.putShowUserTypes(intent,userTypes);
        }

        // For 1248, earlier selected people replace filterIds. When there are none, the incoming
        // list, or a new empty one, is sent as filter_ids.
        if("1248".equals(mMessageType) ) {
            if(filterIds == null){
                filterIds = new ArrayList<>();
            }
            if(Utility.isCollectionNotEmpty(selectedPersons)){
                filterIds.clear();
                for (  GroupRelationInfo groupRelationInfo:selectedPersons){
                    filterIds.add(groupRelationInfo.getUserId());
                }
            }
                intent.putExtra("filter_ids",filterIds);
        }
        startActivityWithCallback(intent, REQUEST_SELECT_PERSON,new BaseFragment2.ResultCallback() {
            @Override
            public void onResult(int requestCode, int resultCode, Intent data) {
                // An empty result or empty list returns without touching the label, although
                // approvePersons is already overwritten by the parsed list before the list check.
                String json = data.getStringExtra("text");
                if (StringUtils.isEmpty(json)) {
                    return;
                }
                approvePersons = Utility.fromJsonList(json, GroupRelationInfo.class);
                if (Utility.isCollectionEmpty(approvePersons)) {
                    return;
                }
                // One member gives their name as the label; three members give the
                // group_info_count_fmt string filled with 3.
                int count = approvePersons.size();
                selectedPersonName = approvePersons.get(0).getName();
               if (count > 1) {
                    selectedPersonName = getString(R.string.group_info_count_fmt, count);
               }
                // Redraws the list so bindItem puts the new label on the status-6 row.
                adapter.notifyDataSetChanged();
                // Ids are cleared after the label is set; this same list is what sendGroupMessage
                // later receives.
                for(GroupRelationInfo info : approvePersons){
                    info.setId(null);
                }
            }
        });
    }

    /**
     * Marks the message status in local content first, then either forwards it for status 6 or
     * builds an update carrying the chosen status. Callers must have set mCurrentCategory, which
     * onActivityCreated does.
     */
    protected void submitApproval() {
        initHandler();
        showLoadingRes(R.string.submitting_data, true);
        ContentQueries.MessageStatusUpdater.updateMessageStatus(getActivity(), MessageManager.buildTopicUri(mGroupNumber), mGroupNumber, mMsgId,
                getCurrentUserId());
        if("6".equals(mCurrentCategory.getStatus())) {
            MessageManager.getInstance(getAppContext()).sendGroupMessage(
                    mGroupNumber, mMsgId, getCurrentUserId(), approvePersons, mMessageType, 1,
                    uploadedSignUrl,mSignFile,
                    createWeakResponseListener(), MessageManager.buildGroupUri(mGroupNumber));
        }else{
            Message message = new Message();
            // A message id that is not a number ends the submit here without sending.
            try {
                message.setMsgId(Long.valueOf(Long.parseLong(mMsgId)));
            } catch (NumberFormatException e) {
                return;
            }
            // The reason is attached only when the box is not empty.
            String input = mMessageInput.getText().toString();
            if (StringUtils.isNotEmpty(input)) {
                message.setContent(input);
            }
            message.setGroupNumber(mGroupNumber);

            // The signature becomes a single photo media item whose size is the local file length
            // in bytes, so it relies on mSignFile from the saved drawing.
            if (StringUtils.isNotEmpty(uploadedSignUrl)) {
                ArrayList<Media> urls = new ArrayList<>();
                message.setMedias(urls);
                Media media = new Media();
                media.setType("photo");
                media.setUrl(uploadedSignUrl);
                media.setName(mSignFile.getName());
                media.setSize(String.valueOf(mSignFile.length()));
                media.setStatus("1");
                urls.add(media);
            }

            message.setSource(MessageManager.getMessage());
            message.setType(mMessageType);
            Utility.fillMessageSender(message);
            String status = mCurrentCategory.getStatus();
            message.setApproveStatus(status);
            // Statuses 8 and 10 are not among the options this class creates. When one is chosen,
            // the current user's id, parsed as a number, is added as a praise entry.
            if("8".equals(status) || "10".equals(status)){
                List<PraiseInfo> praiseInfos = new ArrayList<>();
                PraiseInfo praiseInfo = new PraiseInfo();
                praiseInfo.setUserId(Long.valueOf(Long.parseLong(getCurrentUserId())));
                //表示是执行人
                praiseInfo.setUserType("executor");
                praiseInfos.add(praiseInfo);
                message.setPraiseInfos(praiseInfos);
            }
            MessageManager.getInstance(getActivity().getApplicationContext())
                    .updateGroupMessageWithUri(message,getCurrentUserId(), 1,new WeakRefResponseListener(this),
                            MessageManager.buildGroupUri(mGroupNumber));

        }
    }

    /**
     * The options are set and the first one selected before the footers are added. The footers are
     * added in display order: a 10dp spacer, the hidden signature pad, then the reason box capped
     * at 200 characters.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        List<CategoryResp.Category> categories = CollectionUtils.newList();
        addApprovalOptions(categories);
        // addApprovalOptions as written always adds status "4" first, so index 0 exists.
        mCurrentCategory = categories.get(0);
        mCurrentCategory.setIsSelect(1);
        adapter.setNewData(categories);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View sectionHeader = inflater.inflate(R.layout.list_section_item, recyclerView, false);
        ViewGroup.LayoutParams layoutParams = sectionHeader.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.dp_10);
        }
        adapter.addFooterView(sectionHeader);

        mSignatureView = inflater.inflate(R.layout.canvas_view, recyclerView,
                false);
        mSignatureView.findViewById(R.id.clear_canvas).setOnClickListener(this);
        mSignCanvas = (CanvasView) mSignatureView.findViewById(R.id.canvas_view);
        adapter.addFooterView(mSignatureView);
        mSignatureView.setVisibility(View.GONE);

        View view = inflater.inflate(R.layout.publish_message_text, recyclerView, false);
        adapter.addFooterView(view);
        mMessageInput = (FaceEditText) view.findViewById(R.id.text);
        mMessageInput.setHint(R.string.leave_reason_hint);
        mMessageInput.setMaxLength(200);
        mMessageInput.setBackgroundColor(getResources().getColor(R.color.white));

        // For these three types, two queries are sent: the signature setting uses the group's
        // parent id, and the transition metadata uses its remote id. Their responses arrive in
        // handleResponse.
        if("1248".equals(mMessageType) || "1001".equals(mMessageType) || "1235".equals(mMessageType)){
            String parentId = ContentQueries.GroupInfo2.getParentId(getActivity(), mGroupNumber);
            String groupId = Utility.getRemoteId(getActivity(), getCurrentUserId(), mGroupNumber);
            initHandler();
            showProgress(R.string.loading_data);
            ApprovalService logic = new ApprovalService(getAppContext());
            logic.querySignatureSetting(mMessageType, parentId, new WeakRefResponseListener(this));
            logic.queryMetaData(groupId, "m_approve_transition", new WeakRefResponseListener(this));

        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.clear_canvas) {
            mSignCanvas.clear();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard stays hidden on entry, and the window pans rather than resizes when it
        // opens.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                        | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the signature bitmap together with the view.
        mSignCanvas.recycleBitmap();
    }

    /**
     * Tapping the status-6 row opens the picker every time, even when that row is already
     * selected.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        CategoryResp.Category category = (CategoryResp.Category) adapter.getItem(position);
        if(category == null){
            return;
        }
        mCurrentCategory = category;
        selectCategory(position, this.adapter.getData());
            if("6".equals(category.getStatus())){
                openMemberPicker();
            }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitleText(this, R.string.approval_start_agree);
        UIAction.setRightTitleImageButton(view, R.drawable.ic_ok, this);
    }

    /**
     * Single choice: every item is cleared before the one at position is marked, so position must
     * lie inside the list.
     */
    public void selectCategory(int position, List<CategoryResp.Category> categories) {
        if (Utility.isCollectionEmpty(categories)) {
            return;
        }

        for (CategoryResp.Category category2 : categories) {
             category2.setIsSelect(0);
        }

        categories.get(position).setIsSelect(1);
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds statuses 4, 6 and 5 in that order; types 1310, 1248, 1005 and 1190 skip status 6. For
     * 1248, handleTransitionMetaData can add it back later.
     */
    protected void addApprovalOptions(List<CategoryResp.Category> categories) {
        categories.add(createCategory(R.string.approval_agree,"4"));
        if(!("1310".equals(mMessageType)||"1248".equals(mMessageType)
                ||"1005".equals(mMessageType) || "1190".equals(mMessageType))) {
            categories.add(createCategory(R.string.approval_next_step_person,"6"));   //下一步转给
        }
        categories.add(createCategory(R.string.approval_disagree,"5"));
    }

    public CategoryResp.Category createCategory(int titleResId,String status){
        CategoryResp.Category category = new CategoryResp.Category();
        category.setIsSelect(0);
        category.setCategoryName(getString(titleResId));
        category.setStatus(status);
        return  category;
    }

    /**
     * clazz picks the fragment to launch, while the extras are built against
     * ApprovalCommendFragment's autowired keys, in their order (as its callers pass them).
     */
    public static Intent newIntent(Context context, String groupNumber, String msgId,
                                   String messageType, String groupId,
                                   String groupName,ArrayList<String> filter_ids,Class clazz) {

        // Extra keys come from ApprovalCommendFragment's annotations whatever clazz is, and the
        // values are matched to them by position.
        Intent intent = BaseFragment.createIntent(context, clazz);
        AutowireUtils.injectIntentExtras(intent, ApprovalCommendFragment.class,
                groupNumber, msgId, messageType, filter_ids, groupId, groupName);
        return intent;
    }

    /**
     * The value text is cleared on rows other than status 6 because holders are reused; otherwise
     * a recycled row could keep showing the picked label.
     */
    @Override
    public void bindItem(BaseRVHolderWrapper holder, CategoryResp.Category item) {
        super.bindItem(holder, item);
        holder.setText(R.id.key, item.getCategoryName());
        CheckableLinearLayout group = (CheckableLinearLayout) holder.getView(R.id.group);
        Checkable v = (Checkable) holder.getView(R.id.checkbox);
        group.setCheckableChild(v);
        group.setBackground(getResources().getDrawable(R.drawable.bg_pref_item_divider_none));
        group.setChecked(item.getIsSelect() == 1);

        if("6".equals(item.getStatus()) && StringUtils.isNotEmpty(selectedPersonName)){
            holder.setText(R.id.value, selectedPersonName);           //下一步转给
        }else{
            holder.setText(R.id.value,"");
        }
    }

    /**
     * Only the first entry is read. When it is m_approve_transition with "1", the list is rebuilt
     * with all three options and the selection resets to status 4, dropping any earlier choice.
     */
    private void handleTransitionMetaData(List<MetaData> metaDatas) {
        if (Utility.isCollectionEmpty(metaDatas)) {
            return;
        }

        MetaData metaData = metaDatas.get(0);
        if (!"m_approve_transition".equals(metaData.getKey()) ||
                !"1".equals(metaData.getValue())) {
            return;
        }
        List<CategoryResp.Category> categories = CollectionUtils.newList();
        categories.add(createCategory(R.string.approval_agree,"4"));
        categories.add(createCategory(R.string.approval_next_step_person,"6"));   //下一步转给
        categories.add(createCategory(R.string.approval_disagree,"5"));
        mCurrentCategory = categories.get(0);
        mCurrentCategory.setIsSelect(1);
        adapter.setNewData(categories);

    }

}
