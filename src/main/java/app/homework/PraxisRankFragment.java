/*
 * Loads and lists the ranking for one homework message, headed by the report's remark and title,
 * with a name search over the loaded rows. A teacher, meaning a user of type "2" who also sent the
 * message, opens the correction screen for a row and reloads the ranking when that screen returns
 * a result. Other users open a read-only detail screen. Only rows with status "1" show an arrow
 * and react to clicks.
 */
package app.homework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.PraxisManager;
import cn.soldalix.groups.logic.transport.data.PraxisReport;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.WithSearchBarFragment;
import cn.soldalix.groups.ui.view.SearchBar;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.NormalActivityUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.ViewUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 作业测验排名
 */
@FragmentName("HomeWorkPraxisRankFragment")
public class PraxisRankFragment extends WithSearchBarFragment<PraxisReport.PraxisItem> {

    private String mGroupNumber;

    private String mMsgId;

    private TextView mTitleView;

    private String mFromUserId;

    private String mUserType;

    /**
     * Full list from the last load; searches filter from it and clicking the search bar restores
     * it.
     */
    private List<PraxisReport.PraxisItem> mAllItems;

    private boolean mTeacher;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // The arguments are read without a null check, so this fragment expects to be started
        // through newIntent, whose keys, including "messaeg_from_user_id", must match these
        // exactly.
        mGroupNumber = bundle.getString("group_number");
        mMsgId = bundle.getString("msg_id");
        mFromUserId = bundle.getString("messaeg_from_user_id");
        mUserType = bundle.getString("user_type");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        showTitle(R.string.home_work_praxis_rank);

        View header = addHeader(R.layout.list_section_item_with_text);
        mTitleView = header.findViewById(R.id.section_title);

        SearchBar searchBar = view.findViewById(R.id.search_bar);
        if (searchBar != null) {
            searchBar.setBackgroundResource(R.drawable.bg_search_circle);
        }

        // Teacher mode needs both user type "2" and the current user matching the message sender
        // by id; anyone else gets the read-only view.
        if ("2".equals(mUserType)) {
            if (StringUtils.isSameId(getCurrentUserId(), mFromUserId)) {
                mTeacher = true;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadRankData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }

        if (Activity.RESULT_OK != resultCode || data == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            // Request code 101 comes back from the teacher's correction screen; the header and
            // list are cleared before reloading so old results are not shown meanwhile.
            case 101: {
                mTitleView.setText("");
                adapter.setNewData(null);
                loadRankData();
                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void loadRankData() {
        initHandler();
        showLoadingRes(R.string.loading_data, true);
        new PraxisManager(getActivity().getApplicationContext())
                .loadPraxisRank(getCurrentUserId(), mGroupNumber, mMsgId, "praxis_rank", true, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        Request request = response.getRequestInfo();
        int requestId = request.getRequestId();

        switch (requestId) {
            case 4354:

                dismissLoading();
                PraxisReport praxisReport = (PraxisReport) response.getData();
                if (praxisReport == null || praxisReport.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                    return;
                }

                StringBuilder stringBuilder = new StringBuilder();
                PraxisReport.PraxisInfo entity = praxisReport.getPraxis();
                // The header reads remark, then "，", then title, with missing parts left empty;
                // for example a null report body yields just "，".
                String remark = entity == null ? null : entity.getRemark();
                stringBuilder.append(StringUtils.nullToEmpty(remark));

                String title = entity == null ? null : entity.getTitle();
                stringBuilder.append("，").append(StringUtils.nullToEmpty(title));

                if (mTitleView != null) {
                    mTitleView.setText(stringBuilder.toString());
                }

                if (entity != null) {
                    // Rows are replaced only when the report has a body; otherwise the earlier
                    // list stays.
                    mAllItems = entity.getDatas();
                    adapter.setNewData(mAllItems);
                }
                break;
            default:
                super.handleResponse(response);
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
        super.onClick(v);
    }

    @Override
    public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
        super.onItemClick(baseQuickAdapter, view, position);
        PraxisReport.PraxisItem item = adapter.getItem(position);

        if (item == null) {
            return;
        }

        // Only rows with status "1" open anything. bindItem shows the arrow under the same rule.
        if (!"1".equals(item.getStatus())) {
            return;
        }

        if (mTeacher) {
            // Only an audit value equal to 1 counts as audited; null or any other number opens the
            // correction screen as not audited.
            boolean isAudit = item.getIsAudit() != null && item.getIsAudit() == 1;

            Intent intent;
            intent = NormalActivity.newPraxisCorrectIntent(
                    getActivity(), mMsgId,
                    item.getUserId(),
                    item.getName(), isAudit);

            startActivityForResult(intent, 101);

        } else {
            startActivity(NormalActivity.newPraxisDetailIntent(getActivity(),
                    mMsgId,
                    item.getUserId(),
                    item.getName()));
        }
    }

    public static Intent newIntent(Context context, String groupNumber, String msgId, String fromUserId,
                                   String userType) {
        return NormalActivityUtil.createFragmentIntent(context, PraxisRankFragment.class)
                .putExtra("group_number", groupNumber)
                .putExtra("msg_id", msgId)
                .putExtra("messaeg_from_user_id", fromUserId)
                .putExtra("user_type", userType);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.praxis_rank_item;
    }

    @Override
    public void bindItem(BaseRVHolderWrapper wrapper, PraxisReport.PraxisItem item) {
        super.bindItem(wrapper, item);

        ImageView iconView = wrapper.getView(com.huawei.hms.R.id.icon);

        String icon = item.getAvatar();
        ImageLoader.loadAvatar(getActivity(), icon, iconView);

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(StringUtils.nullToEmpty(item.getName()));

        // For a teacher, rows with any audit value show the name followed by the content, and the
        // value column shows the remark instead of the value.
        if (mTeacher && (item.getIsAudit() != null)) {
            stringBuilder.append(" ");
            stringBuilder.append(StringUtils.nullToEmpty(item.getContent()));

            wrapper.setText(R.id.value, StringUtils.nullToEmpty(item.getRemark()));
        } else {
            wrapper.setText(R.id.value, StringUtils.nullToEmpty(item.getValue()));
        }

        wrapper.setText(R.id.key, stringBuilder.toString());
        ImageView imageView = wrapper.getView(R.id.arrow);

        if ("1".equals(item.getStatus())) {
            ViewUtil.showIfHidden(imageView);
        } else {
            ViewUtil.setGone(imageView);
        }

    }

    @Override
    protected int getSearchHintId() {
        return R.string.student_name;
    }

    @Override
    public void onSearchTextChanged(SearchBar searchBar, String searchText) {
        super.onSearchTextChanged(searchBar, searchText);

        if (mAllItems == null) {
            return;
        }
        // Matching is a case-sensitive substring test on the name; rows without a name never
        // match, and empty search text matches every named row.
        List<PraxisReport.PraxisItem> list = new ArrayList<>();
        // 客户端搜索，不考虑拼音
        for (PraxisReport.PraxisItem item : mAllItems) {
            String name = item.getName();
            if (StringUtils.isEmpty(name)) {
                continue;
            }

            if (name.contains(searchText)) {
                list.add(item);
            }
        }
        adapter.setNewData(list);
    }

    @Override
    public void onSearchBarClick(SearchBar searchBar) {
        super.onSearchBarClick(searchBar);
        // Clicking the search bar shows the full loaded list again, replacing any filtered result.
        adapter.setNewData(mAllItems);
    }
}
