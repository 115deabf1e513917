/*
 * Lists one ranking table for a single report tab. The tab's params arrive as JSON, together with
 * msgId, in the fragment arguments. onCreate reads them, onActivityCreated turns the JSON into a
 * request map and asks for request 10515, and handleResponse puts the returned rows into the
 * adapter. Each row shows a medal image for ranks 1 to 3 or the rank number otherwise, and a click
 * opens that row's personal jump-rope data.
 */
package cn.soldalix.hardware.jumping_rope;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.SummaryLogic;
import cn.soldalix.groups.logic.transport.data.ReportTemplate;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.SimpleAdapterFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.JsonUtils2;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

/**
 * 跳绳排行榜Fragment
 */
@FragmentName("JumpingRopeRankFragment")
public class JumpingRopeRankFragment extends SimpleAdapterFragment<ReportTemplate.ReportTable.ReportRow>{
    //queryType 详情页type字段需要
    private String queryType;
    //接口参数
    private String jsonArgs;
    //msg_id 查询排行榜接口参数
    private String msgId;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        SummaryLogic logic = new SummaryLogic(getActivity().getApplicationContext());
        // Without JSON arguments no request is made, and the list stays empty.
        if(StringUtils.isNotEmpty(jsonArgs)){
                // msgId is added to the parsed params, and queryType is kept for opening the
                // detail page. onCreate runs before onActivityCreated, so both fields are already
                // set here.
                Map<String, String> param = Utility.parseJsonToMap(jsonArgs);
            param.put("msgId",msgId);
            queryType = param.get("queryType");
            logic.getBookTableDetails(this.getUserId(),"1329", param, this.getResponseListener());
        }
    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        // Responses other than 10515 go to the superclass; for 10515 the table rows replace the
        // adapter's data.
        if(requestId!=10515){
            super.handleResponse(response);
        }else{
            ReportTemplate template = (ReportTemplate)response.getData();
            ReportTemplate.ReportTable table = template.getTable();
            adapter.setNewData(table.getDatas());
        }
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the "json" and "msg_id" keys written by newInstance.
        Bundle bundle = getArguments();
        jsonArgs = bundle.getString("json");
        msgId = bundle.getString("msg_id");
    }

    /**
     * 创建一个Fragment并带缺省参数
     *
     * @param jsonArgs   排行榜接口需要的参数
     * @param msgId  排行榜接口需要的参数
     */
    public static JumpingRopeRankFragment newInstance(String jsonArgs,String msgId){
        Bundle bundle = new Bundle();
        JumpingRopeRankFragment fragment = new JumpingRopeRankFragment();
        bundle.putString("json",jsonArgs);
        bundle.putString("msg_id",msgId);
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    protected int getItemLayoutId() {
        return R.layout.rank_item;
    }

    @Override
    public void onItemClick( BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        // The row's params supply userId and endDate, each null when missing, and queryType comes
        // from the tab params read in onActivityCreated.
        ReportTemplate.ReportTable.ReportRow row = this.adapter.getItem(position);
        if(row==null){
            return;
        }
        JsonObject object = row.getParams();
        String userId =  JsonUtils2.getStringValue(object,"userId",(String) null);
        String endDate = JsonUtils2.getStringValue(object,"endDate",(String) null);

        startActivity(PersonalJumpingRopeDataFragment.newIntent(getActivity(),queryType,userId,endDate));
    }

    @Override
    public void onViewCreated(View view,  @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Utility.hideTitleBar(view,getActivity());
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, ReportTemplate.ReportTable.ReportRow reportRow) {
        super.bindItem(holder, reportRow);
        // Columns are positional: 0 rank, 1 avatar source, 2 key text, 3 value text, so a row
        // needs at least four columns.
        List<String> columns =  reportRow.getColumns();
        String rank = columns.get(0);
        ImageView rankIv = (ImageView)holder.getView(R.id.rank);
        //数字"4,5,6,7..."
        TextView rankTv = (TextView)holder.getView(R.id.number);
        // Ranks "1", "2" and "3" (compared as strings) show a medal image and hide the number; any
        // other value shows the number text instead.
        if("1".equals(rank)){
            rankIv.setImageResource(R.drawable.num_one);
            rankTv.setVisibility(View.GONE);
            rankIv.setVisibility(View.VISIBLE);
        }else if("2".equals(rank)){
            rankIv.setImageResource(R.drawable.num_two);
            rankTv.setVisibility(View.GONE);
            rankIv.setVisibility(View.VISIBLE);
        }else if("3".equals(rank)){
            rankIv.setImageResource(R.drawable.num_three);
            rankTv.setVisibility(View.GONE);
            rankIv.setVisibility(View.VISIBLE);
        }else{
            rankIv.setVisibility(View.GONE);
            rankTv.setVisibility(View.VISIBLE);

            if(StringUtils.isEmpty(rank)){
                // An empty rank is shown as two spaces rather than as empty text.
                rank = "  ";
            }
            holder.setText(R.id.number,rank);
        }
        holder.setText(R.id.key,columns.get(2));
        holder.setText(R.id.value,columns.get(3));
        //avatar
        ImageLoader.loadAvatar(getActivity(),columns.get(1),(ImageView) holder.getView(com.huawei.hms.R.id.icon));
        holder.setGone(R.id.like,false);
    }


}
