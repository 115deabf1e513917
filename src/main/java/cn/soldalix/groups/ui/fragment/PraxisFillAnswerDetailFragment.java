/*
 * Shows the answer detail for one praxis option: a grid of members and a list of text rows under
 * their own section headers. onCreate reads the ids and type from the arguments, and onViewCreated
 * finds the views and creates the grid adapter. onActivityCreated then binds any cached MemberList
 * whose code is 1 and asks PraxisManager for fresh data. A reply under request id 4364 is bound by
 * the same bindDetailData path. That method sends each group by its type either to the member grid
 * section (mRightView) or to the row list section (mErrorView).
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.PraxisManager;
import cn.soldalix.groups.logic.transport.data.MemberList;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.GridItemViews;
import cn.soldalix.groups.ui.view.MembersGridView;
import cn.soldalix.groups.ui.view.membergrid.FlaggedBaseAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

@FragmentName("PraxisFillAnswerDetailFragment")
public class PraxisFillAnswerDetailFragment extends BaseFragment2 implements View.OnClickListener {

    private MembersGridView mGridView;
    private FillAnswerMemberAdapter mAdapter;
    private String mPraxisId;
    private String mOptionId;
    private boolean mFromVc;
    private String mType;

    private TextView mSectionText;

    private View mEmptyView;
    private View mErrorView;
    private LinearLayout mErrorRoot;
    private TextView mSectionTitle;
    private View mRightView;
    /**
     * Item number formatted into the title for every type except "18".
     */
    private int mPosition;

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fill_answer_detail, container, false);
    }

    @Override
    protected void handleResponse(Response response) {
        // A reply can arrive after the fragment is detached, when getActivity() and the views can
        // no longer be used.
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            case 4364: {
                MemberList data = (MemberList) response.getData();
                // A null payload or a code other than 1 shows the response message and leaves the
                // current views as they are. A cached result already bound stays on screen.
                if (data == null || data.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                    return;
                }
                bindDetailData(data);
            }
            return;
            default:
                super.handleResponse(response);
                return;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = getCurrentUserId();
        // The cache key is built from the user, type, praxis id and option id, with every other
        // part null.
        String fileName = PraxisManager.buildPraxisFileName(userId, mType, null, null, null, null, null, null, mPraxisId, mOptionId, null);
        MemberList cache = Utility.getContentFromCache(getActivity(), userId, fileName, MemberList.class);
        // The cache is bound first so the screen has content while the request runs; a successful
        // reply rebinds over it.
        if (cache != null && cache.getCode() == 1) {
            bindDetailData(cache);
        }
        initHandler();
        // The fragment is passed wrapped in a WeakRefResponseListener as the callback target of
        // the load.
        new PraxisManager(getActivity().getApplicationContext()).loadPraxisAnswerDetail(userId, mPraxisId, mOptionId, mType, true, new WeakRefResponseListener(this));

    }

    /**
     * A null or empty group list shows only the empty view. Otherwise each group is routed by
     * type, and a section whose type never appears is hidden. For example, types [enabled] show
     * the grid and hide the row list. A group whose type matches neither constant is skipped. When
     * two groups share a type, the later one wins, because each show method replaces what the
     * earlier one put in place.
     */
    private void bindDetailData(MemberList data) {
        List<MemberList.MemberGroup> groups = data.getDatas();
        if (groups == null || groups.isEmpty()) {
            mErrorView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
            mRightView.setVisibility(View.GONE);
            return;
        }
        mEmptyView.setVisibility(View.GONE);
        boolean errorShow = false;
        boolean contentShow = false;
        for (MemberList.MemberGroup group : groups) {
            String type = group.getType();
            // The group's type is a string, so the enum constant is compared in its String.valueOf
            // form.
            if (String.valueOf(Constants.EnableState.enabled).equals(type)) {
                showSectionHeader(group);
                contentShow = true;
            } else if (String.valueOf(Constants.EnableState.disabled).equals(type)) {
                showDetailSection(group);
                errorShow = true;
            }
        }
        // This code only hides sections. Making a section visible happens inside the show methods,
        // so a rebind can switch a section either way.
        if (!errorShow) {
            mErrorView.setVisibility(View.GONE);
        }
        if (!contentShow) {
            mRightView.setVisibility(View.GONE);
        }
    }

    /**
     * The row list is cleared before it is filled. Without that, binding the cache and then the
     * reply would show every row twice.
     */
    private void showDetailSection(MemberList.MemberGroup group) {
        mErrorView.setVisibility(View.VISIBLE);
        String nameText = group.getName();
        // An empty name hides the section title instead of leaving a blank line.
        if (StringUtils.isEmpty(nameText)) {
            mSectionTitle.setVisibility(View.GONE);
        } else {
            mSectionTitle.setText(nameText);
            mSectionTitle.setVisibility(View.VISIBLE);
        }
        mErrorRoot.removeAllViews();
        List<MemberList.MemberItem> items = group.getDatas();
        if (items != null && !items.isEmpty()) {

            LayoutInflater inflater = LayoutInflater.from(getActivity());
            int index = 0;
            for (MemberList.MemberItem item : items) {
                // isLast is true only for the final item. With 3 items, index runs 1, 2, 3, and
                // only the third row gets the background without a divider.
                boolean isLast = ++index == items.size();
                addDetailRow(inflater, item, isLast);
            }
        }
    }

    private void addDetailRow(LayoutInflater inflater, MemberList.MemberItem item, boolean isLast) {
        // The row is inflated against mErrorRoot so it gets that parent's layout params, but it is
        // not attached; addView attaches it on the next line.
        View root = inflater.inflate(R.layout.pref_item, mErrorRoot, false);
        mErrorRoot.addView(root);
        TextView titleTx = (TextView) root.findViewById(R.id.key);
        View divider = root.findViewById(R.id.item);
        if (isLast) {
            UIAction.setBackgroundRes(divider, R.drawable.bg_pref_item_divider_none);
        } else {
            UIAction.setBackgroundRes(divider, R.drawable.bg_pref_item_divider);
        }
        // A null name or data becomes an empty string before it is put into the row format.
        String title = getString(R.string.praxis_fill_content_fmt, StringUtils.nullToEmpty(item.getName()), StringUtils.nullToEmpty(item.getData()));
        titleTx.setText(title);
    }

    private void showSectionHeader(MemberList.MemberGroup group) {
        String name = group.getName();
        mRightView.setVisibility(View.VISIBLE);
        if (StringUtils.isEmpty(name)) {
            mSectionText.setVisibility(View.GONE);
        } else {
            mSectionText.setText(name);
            mSectionText.setVisibility(View.VISIBLE);
        }
        // The adapter keeps a reference to the group's own list, not a copy. Setting it on the
        // grid again and calling refresh redraws the cells. mAdapter is created in onViewCreated,
        // so this needs the view to exist.
        mAdapter.setItems(group.getDatas());
        mGridView.setMembers(mAdapter);
        mGridView.refresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // Arguments must be supplied, since they are read with no null check. The praxis and
        // option ids feed both the cache key and the request.
        Bundle b = getArguments();
        mPraxisId = b.getString("praxis_id");
        mOptionId = b.getString("option_id");
        mFromVc = b.getBoolean("from_vc", false);
        mPosition = b.getInt("position");
        mType = b.getString("type");
        if (mFromVc) {
            b.getString("parent_id");
            b.getString("group_number");
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String title;
        // Type "18" gets a fixed result title; any other type formats mPosition into the title.
        if ("18".equals(mType)) {
            title = getString(R.string.praxis_answer_result_title);
        } else {
            title = getString(R.string.praxis_fill_title_fmt, mPosition);
        }
        UIAction.setTitle(this, title);
        UIAction.setTitleLeftImageButton(view, R.drawable.ic_back, this);
        mEmptyView = view.findViewById(R.id.empty_view);
        mErrorView = view.findViewById(R.id.error);
        mErrorRoot = (LinearLayout) view.findViewById(R.id.error_root);
        mSectionTitle = (TextView) view.findViewById(R.id.section_title);

        mRightView = view.findViewById(R.id.right_view);
        mSectionText = (TextView) view.findViewById(R.id.section);
        mGridView = (MembersGridView) view.findViewById(R.id.grid);
        // The grid is marked as placed inside a scrolling container.
        mGridView.setInScrollContainer(true);
        // The adapter is created only the first time a view is built; later views keep the
        // existing instance.
        if (mAdapter == null) {
            mAdapter = new FillAnswerMemberAdapter(getActivity());
            mGridView.setMembers(mAdapter);
        }
    }

    /**
     * Backs the member grid with a list of MemberItem, and each cell shows an avatar and a name.
     * The delete icon in the cell layout is always hidden.
     */
    public class FillAnswerMemberAdapter extends FlaggedBaseAdapter {

        private LayoutInflater mInflater;

        private List<MemberList.MemberItem> mItems;

        private View.OnClickListener mItemClickListener;

        public FillAnswerMemberAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public void setItems(List<MemberList.MemberItem> items) {
            mItems = items;
        }

        @Override
        public int getCount() {
            // A null list counts as zero cells, so the grid can be drawn before any data is bound.
            return mItems != null ? mItems.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mItems == null ? null : mItems.get(position);
        }

        @Override
        public View createItemView(View convertView, LayoutInflater inflater, ViewGroup parent, int position) {
            GridItemViews.ViewHolder holder;
            // A new cell is inflated once, and its child views are stored in a ViewHolder set as
            // the tag. Recycled cells read the holder back, so findViewById is not repeated.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.members_grid_item_del, parent, false);
                holder = new GridItemViews.ViewHolder();
                convertView.setTag(holder);

                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.delete = (ImageView) convertView.findViewById(R.id.delete);
                if (holder.delete != null) {
                    holder.delete.setVisibility(View.GONE);
                }
            } else {
                holder = (GridItemViews.ViewHolder) convertView.getTag();
            }

            MemberList.MemberItem item = (MemberList.MemberItem) getItem(position);
            if (item != null) {
                holder.name.setText(StringUtils.nullToEmpty(item.getName()));
                ImageLoaderUtils.displayAvatar(holder.icon, item.getAvatar());
                if (holder.delete != null) {
                    if (mItemClickListener != null) {
                        holder.delete.setTag(item);
                    }
                }
            } else {
                holder.name.setText("");
                ImageLoaderUtils.cancelDisplay(holder.icon);
                holder.icon.setImageResource(R.drawable.ic_avatar_def_2);
                if (holder.delete != null) {
                    holder.delete.setVisibility(View.GONE);
                }
            }
            return convertView;
        }
    }
}
