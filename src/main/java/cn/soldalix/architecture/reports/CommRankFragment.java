/*
 * Shows a ranked list of report rows with a per-row like toggle. requestList turns the JSON text
 * it is given into request parameters and asks for the ranking once, guarded by loaded. The reply
 * under request id 10496 fills the adapter and keeps the period dates. Tapping a like stores the
 * view, row and position in fields, then sends a praise request asking for the opposite of the
 * current state. The reply under 10513 uses those fields to flip the row's state, adjust its count
 * and play the like animation, so the fields must not change between the request and its reply.
 */
package cn.soldalix.architecture.reports;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.SummaryLogic;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.ReportPraiseResp;
import cn.soldalix.groups.logic.transport.data.ReportTemplate;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.adapter.SimpleAdapter;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.RecyclerViewFragment;
import cn.soldalix.groups.ui.view.LikePopupHelper;
import cn.soldalix.groups.utils.AutowireUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.JsonUtils2;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.JsonObject;
import com.makeramen.roundedimageview.RoundedImageView;
import com.soldalix.SimpleAutowire;

import java.util.List;
import java.util.Map;

@FragmentName("CommRankFragment")
public class CommRankFragment extends RecyclerViewFragment {

    @SimpleAutowire(value = "message_type")
    String mMessageType;

    @SimpleAutowire(value = "group_number")
    String mGroupNumber;

    @SimpleAutowire(value = "text")
    String mText;

    @SimpleAutowire(value = "is_new")
    Boolean isNeedTitle;

    @SimpleAutowire(value = "template_id")
    String mTemplateId;

    @SimpleAutowire(value = "title")
    String mTitle;

    /**
     * Columns are read by position: 0 rank, 1 avatar, 2 label, 3 value.
     */
    private SimpleAdapter<ReportTemplate.ReportTable.ReportRow> adapter = new SimpleAdapter<ReportTemplate.ReportTable.ReportRow>(R.layout.rank_new_item, null) {
        @Override
        protected void convert(BaseRVHolderWrapper holder, ReportTemplate.ReportTable.ReportRow item) {


           List<String> columns =  item.getColumns();
            String num = columns.get(0);
            ImageView rank = holder.getView(R.id.rank);
            TextView tvNum = holder.getView(R.id.number);
            RoundedImageView rImageview = holder.getView(R.id.icon);

            rank.setVisibility(View.VISIBLE);
            // The avatar's original border width is cached in a view tag on first bind so that a
            // recycled view, whose width a lower rank changed, gets it back.
            Object borderWidth = rImageview.getTag(R.id.custom_id);
            if (borderWidth == null) {
                borderWidth = rImageview.getBorderWidth();
                rImageview.setTag(R.id.custom_id, borderWidth);
            }
            rImageview.setBorderWidth((Float) borderWidth);
            // Only ranks "1", "2" and "3" show a medal image and a colored border; any other value
            // hides the medal.
            if ("1".equals(num)){
                rank.setImageResource(R.drawable.num_one);
                rImageview.setBorderColor(getResources().getColor(R.color.color_FFD641));
            }else if ("2".equals(num)){
                rank.setImageResource(R.drawable.num_two);
                rImageview.setBorderColor(getResources().getColor(R.color.color_C7CDDB));
            }else if ("3".equals(num)){
                rank.setImageResource(R.drawable.num_three);
                rImageview.setBorderColor(getResources().getColor(R.color.color_ECC29D));
            }else {
                rank.setVisibility(View.GONE);
                rImageview.setBorderWidth(R.dimen.dp_0);
            }

            // An empty rank shows two spaces so the number view keeps its space.
            holder.setText(R.id.number, StringUtils.isEmpty(num) ? "  " : num);
            holder.setText(R.id.key, columns.get(2));
            holder.setText(R.id.value,columns.get(3));
            ImageLoader.loadAvatar(getActivity(),columns.get(1), rImageview);


            View v = holder.getView(R.id.like);
            // For message type 1329 the like control is hidden and gets no click listener.
            if ("1329".equals(mMessageType)){
               v.setVisibility(View.GONE);
            }else {

                JsonObject params = item.getParams();
                v.setTag(item);
                // Row and position are attached to the like view so onClick can recover them.
                v.setTag(R.id.custom_id,holder.getAdapterPosition()); // 记录position

                int praise = JsonUtils2.hasKey(params,"ispraise") ? JsonUtils2.getElement(params, "ispraise").getAsInt() : 0;

                // isPraise and praiseCount are taken from the server params only while still null,
                // so a local toggle survives rebinding; for example ispraise 0 and praiseCount 5,
                // once liked, stay 1 and 6 after notifyItemChanged.
                if (item.isPraise==null){
                    item.isPraise = praise;
                }
                 v.setSelected(item.isPraise == 1);

                int praiseCount = JsonUtils2.hasKey(params, "praiseCount") ? JsonUtils2.getElement(params, "praiseCount").getAsInt() : 0;
                if (item.praiseCount == null){
                    item.praiseCount = praiseCount;
                }
                holder.setText(R.id.count, String.valueOf(item.praiseCount));
                v.setOnClickListener(CommRankFragment.this);
            }
        }
    };




    /**
     * The bundle keys match the autowired field keys; isNeedTitle must not be null because
     * putBoolean unboxes it.
     */
    public static CommRankFragment newInstance(String messageType, String mGroupNumber, String mText, Boolean isNeedTitle,String mTemplateId,String mTitle) {
        CommRankFragment fragment = new CommRankFragment();
        Bundle b = new Bundle();
        b.putString("message_type", messageType);
        b.putString("group_number", mGroupNumber);
        b.putString("text", mText);
        b.putBoolean("is_new", isNeedTitle);
        b.putString("template_id", mTemplateId);
        b.putString("title", mTitle);
        fragment.setArguments(b);
        return fragment;
    }
    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        if (requestId == 10496) { //根据templateId 获取报告数据
            ReportTemplate wrapper = (ReportTemplate)response.getData();
            ReportTemplate.ReportTable reportTable = wrapper.getTable();
            if (reportTable ==null){return;}
            JsonObject params = reportTable.getParams();
            // The period dates are kept for later praise requests.
            startDate = JsonUtils2.getStringValue(params, "startDate", null);
            endDate = JsonUtils2.getStringValue(params, "endDate", null);
            List<ReportTemplate.ReportTable.ReportRow> datas=  reportTable.getDatas();

            adapter.setDataList(datas);
            // Marks the list as loaded so later requestList calls send nothing.
            loaded = true;
        }else if (requestId == 10513){

            dismissLoading();

             // The server accepted the toggle, so the local state flips: 0 becomes 1 and any other
             // value becomes 0.
             selectedItem.isPraise =  selectedItem.isPraise.equals(0)?1:0;

            adapter.notifyItemChanged(adapterPosition);
            if (selectedItem.isPraise ==1 && likeView!=null){
                selectedItem.praiseCount+=1;
                likeView.setSelected(true);

                // The popup is created once and reused for every like animation.
                if (praisePopup == null) {
                    praisePopup = new LikePopupHelper(getActivity());
                }
                praisePopup.showLikeAnimation(getView(),likeView);
            }else {
                // The count is lowered only above zero; unliking a row showing 0 keeps 0.
                if (selectedItem.praiseCount!=0){
                    selectedItem.praiseCount-=1;
                }

                if (likeView!=null) {
                    likeView.setSelected(false);
                }
            }
        }else {
            super.handleResponse(response);
        }
    }

    private SummaryLogic listLoader;
    public boolean loaded;
    /**
     * Returns without a request when the text is empty or a list was already received.
     */
    public void requestList(String str) {

        if (StringUtils.isEmpty(str)){
            return;
        }
        if (loaded){
            return;
        }
        // The JSON text supplies the base parameters; templetId and fromUserId are added or
        // overwritten.
        Map<String, String> datas = Utility.parseJsonToMap(str);
        datas.put("templetId", mTemplateId);
        datas.put("fromUserId", getCurrentUserId());
        if (listLoader == null) {
            listLoader = new SummaryLogic(getActivity().getApplicationContext());
        }
        listLoader.requestRankReport(getCurrentUserId(), mGroupNumber, mMessageType, datas, new WeakRefResponseListener(this));


    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // When isNeedTitle is false the title bar is hidden; otherwise mTitle, or an empty string,
        // becomes the title.
        if (!isNeedTitle){
            Utility.hideTitleBar(getView(), getActivity());
        }else {
            UIAction.setTitleText(this, StringUtils.nullToEmpty(mTitle));
        }

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The adapter is attached before the request so the reply has a list to fill.
        listLoader = new SummaryLogic(getActivity().getApplicationContext());
        initHandler();
            requestList(mText);

    }
    private SummaryLogic praiseLoader;
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.like) {
            // These fields are read again in the 10513 reply; a second tap before that reply
            // replaces them.
            likeView = v;
            selectedItem = (ReportTemplate.ReportTable.ReportRow)v.getTag();
            if (selectedItem==null){return;}
            adapterPosition = (Integer) v.getTag(R.id.custom_id);
            JsonObject object = selectedItem.getParams();

            ReportPraiseResp req = new ReportPraiseResp();

            ReportPraiseResp.ReportPraiseQuery reportPraise = new ReportPraiseResp.ReportPraiseQuery();
            req.reportPraise = reportPraise;
            // schoolId comes from the row params, otherwise from the stored group record for this
            // group and user; a pId that is not numeric makes parseLong throw.
            reportPraise.schoolId = JsonUtils2.getLongOrDefault(object, "schoolId", null);
            if (reportPraise.schoolId==null){
                ContentQueries.GroupInfo2 groupInfo =ContentQueries.GroupInfo2.findGroupByNumber(getActivity(), ContentUris2.GroupUris.CONTENT_URI, mGroupNumber, getCurrentUserId());
                if (groupInfo!=null){
                    reportPraise.schoolId = Long.parseLong(groupInfo.getPId());
                }
            }
            reportPraise.userId = JsonUtils2.getLongOrDefault(object, "userId", null);
            reportPraise.groupId = JsonUtils2.getStringValue(object, "groupId", null);

            // A row without groupId falls back to this fragment's group number.
            if (reportPraise.groupId==null){
                reportPraise.groupId = mGroupNumber;
            }

            // The request asks for the inverse of the current state: 1 asks for 0, anything else
            // asks for 1.
            reportPraise.ispraise = selectedItem.isPraise.equals(1) ? 0: 1;
            // Dates are null until a 10496 reply has been handled.
            reportPraise.startDate = startDate;
            reportPraise.endDate = endDate;

            reportPraise.templetId = mTemplateId;

            if (praiseLoader == null) {
                praiseLoader = new SummaryLogic(getActivity().getApplicationContext());
            }
            initHandler();
            // The loading indicator shown here is dismissed in the 10513 branch of handleResponse.
            showLoadingRes(R.string.please_wait, false);
            praiseLoader.rankPraise(req, new WeakRefResponseListener(this));
        } else {
            super.onClick(v);
        }
    }

    /**
     * Shared state between onClick and the praise reply, also the lazily built popup and the dates
     * from the list reply.
     */
    private View likeView;
    private Integer adapterPosition;
    private ReportTemplate.ReportTable.ReportRow selectedItem;
    private LikePopupHelper praisePopup;
    private String startDate, endDate;

    @Override
    protected boolean isResponseEnabled() {
        return true;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    /**
     * Extras are passed in the same order as the autowired fields are declared: message type,
     * group number, text, is_new, template id, title.
     */
    public static Intent newIntent(Context context, String messageType, String mGroupNumber, String mText, Boolean isNeedTitle,String mTemplateId,String mTitle) {
        Intent intent = BaseFragment.createIntent(context, CommRankFragment.class);
        AutowireUtils.injectIntentExtras(intent, CommRankFragment.class, messageType, mGroupNumber, mText, isNeedTitle, mTemplateId,mTitle);
        return intent;
    }
}
