/*
 * A titled section that shows members in a four-column grid, with a footer holding add and delete
 * buttons, and reports user actions through SelectEventListener. The itemState field switches
 * between normal mode, where tapping a member opens that user's info screen, and delete mode,
 * where tapping hands the member to the listener and every cell shows its delete icon. The add
 * button asks the listener for more members unless the count has reached maxSelectCount, in which
 * case a toast shows the limit instead. Members exist only in the adapter's data list, which the
 * setters replace, append to or trim.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtil;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.Collection;
import java.util.List;

public class SelectManagerView extends FrameLayout
        implements View.OnClickListener,
        BaseQuickAdapter.OnItemClickListener {

    private View sectionView;
    private TextView titleView;

    private View footerView;
    private ManagerAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Set by setLevelTitleAndMembers and passed back in onAddRequested, so the listener can tell
     * which section asked.
     */
    private int level;

    /**
     * Used only as an argument when building the user info intent; null until setGroupNumber is
     * called.
     */
    private String groupNumber;

    private int maxSelectCount = Integer.MAX_VALUE;
    private boolean canEdit = true;

    /**
     * Toggled by the del button and reset to normal by any other click on this view; each change
     * rebinds all cells so the delete icons follow it.
     */
    private int itemState = ITEM_STATE_NORMAL;

    private static final int ITEM_STATE_NORMAL = 0;
    private static final int ITEM_STATE_DELETE = 1;

    SelectEventListener eventListener;

    public SelectManagerView(@NonNull Context context) {
        super(context);
        initView();
    }

    public SelectManagerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SelectManagerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public List<Member> getDatas() {
        return adapter.getData();
    }

    public SelectEventListener getEventListener() {
        return eventListener;
    }

    public Integer getLevel() {
        return level;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.add == id) {
            List<Member> datas = adapter.getData();
            // With no listener set, an add tap does nothing at all, not even the limit toast.
            if (null != eventListener) {
                // With maxSelectCount 3 and three members the toast shows and onAddRequested is
                // skipped; with two members the request goes through. A null or empty list always
                // passes.
                if (!Utility.isEmpty((Collection<?>) datas)
                        && datas.size() >= maxSelectCount) {
                    ToastUtil.showShort(getContext(),
                            getContext().getString(R.string.publish_approval_person_limit_fmt,
                                    maxSelectCount));
                    return;
                }
                eventListener.onAddRequested(this, level);
            }
        } else if (R.id.del == id) {
            if (itemState == ITEM_STATE_NORMAL) {
                setItemState(ITEM_STATE_DELETE);
            } else {
                setItemState(ITEM_STATE_NORMAL);
            }
        } else {
            // Any other click, such as on this FrameLayout itself (registered at the end of
            // initView), leaves delete mode.
            if (itemState == ITEM_STATE_DELETE) {
                setItemState(ITEM_STATE_NORMAL);
            }
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Normal mode opens the member's user info screen using getUserId2 as the user id; delete
        // mode only hands the member to the listener, which decides what to do with it.
        if (itemState == ITEM_STATE_NORMAL) {
            // 到详细页面
            Member member = this.adapter.getItem(position);
            Intent in = NormalActivity.createUserInfoIntent(getContext(),
                    String.valueOf(member.getUserId2()), groupNumber, member.getName(), false);
            getContext().startActivity(in);
        } else {
            if (null != eventListener) {
                eventListener.onMemberSelected(this, this.adapter.getItem(position));
            }
        }
    }

    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
        // Hiding the footer removes both the add and del buttons; itemState is left as it is.
        footerView.setVisibility(canEdit ? View.VISIBLE : View.GONE);
    }

    public void setData(List<Member> data) {
        adapter.setNewData(data);
    }

    public void setEventListener(SelectEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void setGroupNumber(String groupNumber) {
        this.groupNumber = groupNumber;
    }

    public void setItemState(int itemState) {
        this.itemState = itemState;
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setMaxSelectCount(int maxSelectCount) {
        this.maxSelectCount = maxSelectCount;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitleVisibility(boolean visible) {
        sectionView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTitleAndMembers(String title, List<Member> members) {
        titleView.setText(StringUtils.toDisplayText(title));
        adapter.setNewData(members);
    }

    public void setLevelTitleAndMembers(int level, String title, List<Member> members) {
        this.level = level;
        titleView.setText(StringUtils.toDisplayText(title));
        adapter.setNewData(members);
    }

    public void appendMembers(List<Member> members) {
        adapter.addData(members);
    }

    public void removeMember(Long userId) {
        // Removes only the first member whose getUserId2 equals userId; members with a null id are
        // skipped, and nothing changes if no member matches.
        if (Utility.isNotEmpty((Collection<?>) adapter.getData())) {
            for (int i = 0; i < adapter.getData().size(); ++ i) {
                Member member = adapter.getItem(i);
                if (member.getUserId2() != null && member.getUserId2().equals(userId)) {
                    adapter.remove(i);
                    return;
                }
            }
        }
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_select_app_manager, this, true);
        sectionView = findViewById(R.id.section);
        titleView = findViewById(R.id.section_title);
        recyclerView = findViewById(R.id.rv);
        adapter = new ManagerAdapter();
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        // Four spans per row: each member takes one span and the footer takes two, so the footer
        // fills half a row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 4);
        gridLayoutManager.setAutoMeasureEnabled(true);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                List<SelectManagerView.Member> datas = adapter.getData();
                // Positions at or past the data size can only be the footer, since this adapter
                // has no header: with 3 members, positions 0 to 2 get span 1 and position 3, the
                // footer, gets span 2.
                if (null == datas || position >= datas.size()) {
                    return 2;
                } else {
                    return 1;
                }
            }
        });
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(gridLayoutManager);
        // Inflated against the RecyclerView for layout params only; setFooterView attaches it
        // through the adapter.
        footerView = LayoutInflater.from(getContext()).inflate(R.layout.footer_view_select_manager, recyclerView, false);
        adapter.setFooterView(footerView);
        footerView.findViewById(R.id.add).setOnClickListener(this);
        footerView.findViewById(R.id.del).setOnClickListener(this);
        // Clicks on this view's own area reach onClick's last branch, which ends delete mode.
        setOnClickListener(this);
    }

    public class ManagerAdapter extends BaseQuickAdapter<Member, BaseRVHolderWrapper> {

        public ManagerAdapter() {
            super(R.layout.item_select_app_manager);
        }

        @Override
        protected void convert(BaseRVHolderWrapper helper, Member item) {
            String url = item.getAvatar();
            ImageLoader.loadAvatar(SelectManagerView.this.getContext(), url, (ImageView) helper.getView(R.id.avatar));
            helper.setText(R.id.name, StringUtils.toDisplayText(item.getName()));
            // The delete icon follows itemState, which is why setItemState calls
            // notifyDataSetChanged.
            helper.setVisible(R.id.delete, itemState == ITEM_STATE_DELETE);
        }
    }

    /**
     * getUserId2 is the id used for the info screen and for removeMember; getId is not read in
     * this file.
     */
    public interface Member {
        Long getId();
        String getAvatar();
        Long getUserId2();
        String getName();
    }

    public interface SelectEventListener {
        void onAddRequested(SelectManagerView managerView, int level);
        void onMemberSelected(SelectManagerView managerView, Member member);
    }

    public interface Person extends Member {
    }
}
