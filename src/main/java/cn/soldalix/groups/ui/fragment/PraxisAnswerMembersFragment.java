/*
 * Shows in a grid the members whose answer to a praxis falls into one result type, with their
 * count in the title. onCreate reads praxis_id and type from the arguments. onActivityCreated
 * first displays a cached PraxisReport whose code is 1, then asks PraxisManager for fresh data. A
 * response with request id 4369 is passed to showMembers, which swaps the list in the single
 * lazily created PraxisMemberAdapter, refreshes the grid and updates the count text.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.PraxisManager;
import cn.soldalix.groups.logic.transport.data.PraxisReport;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.MembersGridView;
import cn.soldalix.groups.ui.view.membergrid.FlaggedBaseAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

/**
 * 练习答题结果人员
 *
 */
@FragmentName("PraxisAnswerMembersFragment")
public class PraxisAnswerMembersFragment extends BaseFragment2 implements View.OnClickListener {


    /**
     * The grid view; its adapter is the single instance returned by getMemberAdapter().
     */
    private MembersGridView memberGrid;

    /**
     * Created on the first getMemberAdapter() call, which memberGrid and showMembers both use, so
     * the grid and the data always share one instance.
     */
    private PraxisMemberAdapter adapter;

    /**
     * Set in onViewCreated. updateCountText skips while it is still null.
     */
    private TextView titleView;

    /* 练习id 和 答题结果类型 */
    private String praxisId;
    /**
     * "2" and "3" choose the right or wrong count text in updateCountText, and any other value
     * leaves the title text unchanged. The same value is also used in the group-number slot of the
     * cache key and in the request.
     */
    private String type;

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.read_member_grid, container, false);
    }

    @Override
    protected void handleResponse(Response response) {
        // Guards against responses that arrive after the fragment is detached.
        if (!isAdded()) {
            return;
        }
        Request request = response.getRequestInfo();
        switch (request.getRequestId()) {
            case 4369:
                PraxisReport report = (PraxisReport) response.getData();
                // On failure, whatever is already shown, such as cached data, stays in place and
                // only the message is shown.
                if (report == null || report.getCode() != 1) {
                    //加载失败
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                    return;
                }
                showMembers(report);
                break;

            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The key is built from the same user id, type and praxisId as the request below, with
        // praxisId in two positions. The lookup only finds a report stored under an identical key.
        Context mContext = getActivity();
        String userId = getCurrentUserId();
        String groupNumber = type;
        String msgId = praxisId;
        String key = PraxisManager.buildPraxisFileName(userId, groupNumber, null, null, msgId, null, null, null, msgId, null, null);
        PraxisReport h = Utility.getContentFromCache(mContext, userId, key, PraxisReport.class);
        // A valid cached report fills the grid right away. The network response later replaces it
        // through showMembers.
        if (h != null && h.getCode() == 1) {
            showMembers(h);
        }
        initHandler();
        new PraxisManager(mContext.getApplicationContext()).loadPraxisAnswerMembers(userId, praxisId, type, true, new WeakRefResponseListener(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back button was wired to this listener by setLeftTitleImageButton in
            // onViewCreated.
            case R.id.title_left_img_btn:
                Activity activity = getActivity();
                activity.onBackPressed();
                break;
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are required here. getString on a null bundle would throw before praxisId and
        // type are set.
        Bundle bundle = getArguments();
        praxisId = bundle.getString("praxis_id");
        type = bundle.getString("type");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);

        memberGrid = (MembersGridView) view.findViewById(R.id.grid);
        UIAction.setTitleText(this, R.string.praxis_answer_result_title);
        // The grid is bound to the adapter before any data exists, so it first shows zero items.
        memberGrid.setMembers(getMemberAdapter());

        titleView = (TextView) view.findViewById(R.id.title_text);
    }


    private void showMembers(PraxisReport report) {
        int count;
        List<PraxisReport.PraxisItem> items = report.getDatas();
        // A null list counts as 0 and empties the grid. For example, 12 items with type "2" set
        // the title through praxis_answer_right_fmt with 12.
        count = (items == null) ? 0 : items.size();
        getMemberAdapter().setData(items);
        // setData only replaces the list reference and notifies nothing, so the grid has to be
        // refreshed explicitly.
        memberGrid.refresh();
        updateCountText(count);
    }

    private void updateCountText(int count) {
        if (titleView == null) {
            return;
        }
        if ("2".equals(type)) {
            titleView.setText(getString(R.string.praxis_answer_right_fmt, count));
        } else if ("3".equals(type)) {
            titleView.setText(getString(R.string.praxis_answer_wrong_fmt, count));
        }
    }

    private PraxisMemberAdapter getMemberAdapter() {
        if (adapter == null) {
            adapter = new PraxisMemberAdapter(getActivity());
        }
        return adapter;
    }

    /**
     * Reads straight from the list passed to setData, which is stored by reference, so changes to
     * that list show on the next refresh.
     */
    public class PraxisMemberAdapter extends FlaggedBaseAdapter {

        private List<PraxisReport.PraxisItem> mItems;

        private LayoutInflater mInflater;

        public PraxisMemberAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public void setData(List<PraxisReport.PraxisItem> items) {
            mItems = items;
        }

        @Override
        public int getCount() {
            // A null list gives a count of 0, so the grid renders no cells.
            return mItems != null ? mItems.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mItems == null ? null : mItems.get(position);
        }

        @Override
        public View getView(View convertView, LayoutInflater inflater,
                            ViewGroup parent, int position) {
            ViewHolder holder;
            // The cell is inflated once and its holder kept in the tag for reuse. userFlag is
            // hidden at inflation and never shown again by this adapter, so recycled cells keep it
            // hidden.
            if (convertView == null) {
                // Uses the inflater from the constructor's context rather than the inflater
                // parameter.
                convertView = mInflater.inflate(R.layout.read_member_grid_item, parent, false);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.userFlag = (ImageView) convertView.findViewById(R.id.user_flag);
                holder.userFlag.setVisibility(View.GONE);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            PraxisReport.PraxisItem item = (PraxisReport.PraxisItem) getItem(position);
            // For a missing item, the name is cleared and any pending avatar load is cancelled
            // before the default image is set, so a recycled cell does not show the previous
            // member.
            if (item != null) {
                holder.name.setText(StringUtils.nullToEmpty(item.getName()));
                ImageLoaderUtils.displayAvatar(holder.icon, item.getAvatar());
            } else {
                holder.name.setText("");
                ImageLoaderUtils.cancelDisplayTask(holder.icon);
                holder.icon.setImageResource(R.drawable.ic_avatar_def_2);
            }
            return convertView;
        }

        class ViewHolder {
            TextView name;
            ImageView icon;
            ImageView userFlag;
        }
    }
}
