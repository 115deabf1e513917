/*
 * Shows the details of one periodical, named by the "name" and "periodicalNo" extras that
 * newIntent writes. onActivityCreated sends the detail request with the school id looked up for
 * the current user and group. handleResponse stores the returned Periodical and fills the six
 * value rows. The record row opens the borrowing report for the periodical's id, and the right
 * title button opens the edit screen with the periodical as JSON. Both do nothing until a detail
 * has arrived.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.BookLogic;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.logic.transport.data.PeriodicalPage;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.HashMap;
import java.util.Map;

/**
 * 期刊详情界面
 */
@FragmentName("PeriodicalCycleDetailFragment")
public class PeriodicalCycleDetailFragment extends BaseFragment {

    private PeriodicalPage.Periodical detail;

    /**
     * 期刊编号
     */
    private TextView numberView;

    /**
     * 期刊总期数
     */
    private TextView totalNumberView;

    /**
     * 卷次号
     */
    private TextView volumeNumberView;

    /**
     * 出版时间
     */
    private TextView dateView;

    /**
     * 总藏书
     */
    private TextView totalView;

    /**
     * 剩余可借数
     */
    private TextView remainView;

    /**
     *期刊编号
     */
    private String periodicalNo;

    /**
     * 期刊名称
     */
    private String periodicalName;

    private String messageType;

    /**
     * These keys must match the ones onCreate reads from the arguments.
     */
    public static Intent newIntent(Context context, String bookName, String number, String messageType) {
        Intent i = BaseFragment.createIntent(context, PeriodicalCycleDetailFragment.class);
        i.putExtra("name", bookName);
        i.putExtra("periodicalNo", number);
        i.putExtra("message_type", messageType);
        return i;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_periodical_cycle_detail;
    }


    private void fillViews() {
        // Runs only after a successful reply, and the view fields are already set by then because
        // onViewCreated runs before onActivityCreated sends the request.
        if (detail == null) return;
        numberView.setText(detail.getPeriodicalNo());
        totalNumberView.setText(detail.getPeriodicalTotal());
        volumeNumberView.setText(detail.getVolumeNo());
        dateView.setText(detail.getPublishingDate());
        totalView.setText(detail.getBookCount());
        remainView.setText(detail.getAbleCount());
    }

    @Override
    protected void handleResponse(Response response) {
        // Only this request id is handled here. A reply without code 1 shows the server message
        // and leaves detail and the rows unchanged.
        if (7953 == response.getRequestInfo().getRequestId()) {
            PeriodicalPage data = (PeriodicalPage) response.getData();
            if (data == null || 1 != data.getCode()) {
                UIAction.showResponseMessage(this, getActivity(), response, 0);
            } else {
                detail = data.getPeriodical();
                fillViews();
            }
        } else {
            super.handleResponse(response);
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A null school id is sent as an empty string. Name and number go as read, and may be null
        // if the arguments were missing.
        String schoolId = Utility.getRemoteId(getActivity(), getCurrentUserId(), GroupSession.getGroupNumber());
        Map<String, String> map = new HashMap<String, String>();
        map.put("schoolId", (schoolId == null ? "" : schoolId));
        map.put("name", periodicalName);
        map.put("periodicalNo", periodicalNo);
        new BookLogic(MGApp.getInstance()).requestPeriodicalCycleDetail(map, createWeakResponseListener());
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (R.id.item_record == id) {
            // detail is null until a reply succeeds, so taps before that do nothing.
            if (detail == null) return;
            startActivity(BookDetailReportFragment.createIntent(getActivity(), String.valueOf(detail.getId()), GroupSession.getGroupNumber(), messageType));
        } else if(R.id.title_right_btn == id){
            if (detail == null) return;
            // The edit screen gets the whole periodical serialized by Utility.toJson, not only its
            // number.
            finishAndStart(PeriodicalCycleEditFragment.createIntent(getActivity(), Utility.toJson(detail)));
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        // Without arguments, the three fields stay null and the request is sent with a null name
        // and number.
        if (data != null) {
            periodicalNo = data.getString("periodicalNo");
            periodicalName = data.getString("name");
            messageType = data.getString("message_type");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.issue_detail);
        UIAction.setRightTitleButton(view, R.string.edit_update, this);
        // Each call returns the value TextView of one labelled row, and fillViews later writes
        // into it.
        numberView = UIAction.setItemValueRightAligned(view, R.id.item_number, R.string.journal_num);
        totalNumberView = UIAction.setItemValueRightAligned(view, R.id.item_total_number, R.string.journal_total_num);
        volumeNumberView = UIAction.setItemValueRightAligned(view, R.id.item_volume_number, R.string.volume_number);
        dateView = UIAction.setItemValueRightAligned(view, R.id.item_data, R.string.v_book_house_time);
        totalView = UIAction.setItemValueRightAligned(view, R.id.item_total, R.string.book_total);
        remainView = UIAction.setItemValueRightAligned(view, R.id.item_remain, R.string.book_remain);
        UIAction.setItemValueRightAlignedClickable(view,R.id.item_record,R.string.book_record,this);
    }
}
