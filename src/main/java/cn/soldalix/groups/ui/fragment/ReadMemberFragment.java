/*
 * Shows a grid of the members a group message reached, with a flag for each member's read, enroll,
 * question or join state and a header that counts the members in a qualifying state. onCreate
 * reads the message id, group number, type and flags from the arguments, and onViewCreated wires
 * up the grid and header views. onActivityCreated then loads the message record, shows any cached
 * ReadStatus and requests a fresh list chosen by type; handleResponse passes the result through
 * updateMembers to the adapter and updateHeader. The type string, together with noticeIsApply,
 * isRecite and subTitle, chooses the title, the header format and each member's status icon.
 * Tapping a member opens their person info only after the group id has been found.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.architecture.comm.CommUtils;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.ReadStatusManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.logic.transport.data.ReadStatus;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.MembersGridView;
import cn.soldalix.groups.ui.view.membergrid.FlaggedBaseAdapter;
import cn.soldalix.groups.ui.view.membergrid.MemberGrid;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

@FragmentName("ReadMemberFragment")
public class ReadMemberFragment extends BaseFragment2 implements View.OnClickListener, MemberGrid.OnGridItemClickListener {

    /**
     * Required argument; onCreate finishes the activity when it or groupNumber is empty.
     */
    private String msgId;
    private String groupNumber;
    /**
     * Message type string; it drives every branch that picks a title, a format, a request or an
     * icon.
     */
    private String type;
    /**
     * Looked up in onActivityCreated and null if neither query finds the message; the remind
     * button and the "1002" icon rule read it.
     */
    private ContentQueries.Message2 memberRecord;
    private MembersGridView grid;
    /**
     * Assigned only by createAdapter, so updateMembers ignores data that arrives before
     * onViewCreated.
     */
    private MemberGridAdapter membersAdapter;
    private TextView title;
    private View sectionView;
    private TextView sectionTitle;
    // 群ID，有值时才可查看成员详情
    private String detailUrl;
    // 是否是背诵
    private boolean isRecite;
    //通知是否需要报名
    private boolean noticeIsApply;
    private String subTitle;
    /**
     * Count passed in by the caller; updateHeader compares it with the counted members to report
     * how many have left.
     */
    private int readCount;

    /**
     * Stores the new adapter in membersAdapter so that later list updates reach the same instance
     * the grid shows.
     */
    private MemberGridAdapter createAdapter() {
        membersAdapter = new MemberGridAdapter(getActivity());
        return membersAdapter;
    }

    /**
     * Sets the data first, then refreshes the grid and recounts the header, so the header always
     * reflects the list just shown.
     */
    private void updateMembers(ArrayList<ReadStatus.ReadedUser> users) {
        final MemberGridAdapter adapter = membersAdapter;
        if (adapter == null) {
            return;
        }
        adapter.setData(users);
        grid.refresh();
        updateHeader(users);
    }

    /**
     * The first matching case wins: a non-empty subTitle beats any type, "1185" counts as
     * enrollment only when noticeIsApply is set, and isRecite gives the submit title only to types
     * not matched earlier. For example, type "1007" with no subTitle yields question_join_title.
     */
    protected String getTitleText() {
        return !StringUtils.isEmpty(subTitle) ? subTitle :
                ("1020".equals(type) || ("1185".equals(type) && noticeIsApply)) ? getString(R.string.enroll_person_title) :
                        ("1042".equals(type) || "1069".equals(type) || "1208".equals(type)) ? getString(R.string.question_person_title) :
                                "1007".equals(type) ? getString(R.string.question_join_title) : "1040".equals(type) ? getString(R.string.join_member_title) :
                                        ("1059".equals(type) || "1129".equals(type) || isRecite) ? getString(R.string.read_submit_title) :
                                                "1186".equals(type) ? getString(R.string.had_submit_recitation_title) : getString(R.string.read_member_title);
    }

    /**
     * Follows the same case order as getTitleText, except that "url" also selects the question
     * count format. The subTitle format takes subTitle, count and total, and every other format
     * takes only count and total, as updateHeader passes them.
     */
    protected int getHeaderFormatRes() {
        return !StringUtils.isEmpty(subTitle) ? R.string.read_member_sub_title_fmt :
                ("1020".equals(type) || ("1185".equals(type) && noticeIsApply)) ? R.string.enroll_person_count_title_fmt :
                        ("1042".equals(type) || "url".equals(type) || "1069".equals(type) ||
                                "1208".equals(type)) ? R.string.question_person_count_title_fmt :
                                "1007".equals(type) ? R.string.question_person_join_count_title_fmt : "1040".equals(type) ? R.string.join_member_title_fmt :
                                        ("1059".equals(type) || "1129".equals(type) || isRecite) ? R.string.read_submit_title_fmt :
                                                "1186".equals(type) ? R.string.had_submit_recitation_title_fmt : R.string.read_member_title_fmt;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The message is first searched in the group's own message URI for the current user.
        memberRecord = ContentQueries.Message2.queryMessage(getActivity(), MessageManager.buildGroupUri(groupNumber), msgId, getCurrentUserId());
        //从审批查询的消息
        if (null == memberRecord) {
            // Used only when the group lookup found nothing.
            memberRecord = ContentQueries.Message2.queryMessage(getActivity(), ContentUris2.ApprovalUri.CONTENT_URI,
                    msgId, getCurrentUserId());
        }

        // 发布人稍后提醒
        if (memberRecord != null && StringUtils.isEqual(memberRecord.getFuId(), getCurrentUserId())) {
            // The remind button is added only when the current user is the sender (fuId) and
            // CommUtils.isTypeFive is false for the session group type. Type "1006" gets the
            // notice label, and "1002" gets the homework label only when the record has a
            // non-empty mType.
            if (!CommUtils.isTypeFive(GroupSession.getGroupType())) {
                if ("1006".equals(type)) {
                    UIAction.setTitleRightTextButton(getView(), R.string.remind_notice_un_commit, this);
                } else if ("1002".equals(type) && !StringUtils.isEmpty(memberRecord.getMType())) {
                    UIAction.setTitleRightTextButton(getView(), R.string.remind_homework_un_commit, this);
                } else {
                    UIAction.setTitleRightTextButton(getView(), R.string.remind_title, this);
                }
            }
        }
        // 读取缓存（如果有）
        final String key = ReadStatusManager.buildCacheKey(msgId, getCurrentUserId(), groupNumber);
        // The cache is keyed by message, user and group, and an entry counts only when its code is
        // 1, so a stored failure never fills the grid.
        final ReadStatus cachedReadStatus = Utility.getContentFromCache(getActivity(), getCurrentUserId(), key, ReadStatus.class);
        if (cachedReadStatus != null && cachedReadStatus.getCode() == 1) {
            updateMembers(cachedReadStatus.getReaded());//已读
        }
        initHandler();
        // The request is picked by type: "1020" asks for the resign list, "1185" with
        // noticeIsApply the approval list, "1042", "1129" and "1007" the question list, and any
        // other type the read list. All requests start from 0L.
        if ("1020".equals(type)) {
            // 报名
            new ReadStatusManager(MGApp.getInstance()).getResignUserList(msgId, getCurrentUserId(), groupNumber, 0L, new WeakRefResponseListener(this));
        } else if ("1185".equals(type) && noticeIsApply) {
            new ReadStatusManager(MGApp.getInstance()).getApprovalUserList(msgId, getCurrentUserId(), groupNumber, 0L, new WeakRefResponseListener(this));
        } else if ("1042".equals(type) || "1129".equals(type) ||
                "1007".equals(type)) {
            // 问卷
            new ReadStatusManager(MGApp.getInstance()).getQuestionUserList(msgId, getCurrentUserId(), groupNumber, 0L, new WeakRefResponseListener(this));
        } else {
            new ReadStatusManager(MGApp.getInstance()).getReadUserList(msgId, getCurrentUserId(), groupNumber, 0L, new WeakRefResponseListener(this));
        }
        // 查库 通过GroupNumber获取群ID
        final ContentQueries.GroupInfo2 groupInfo = ContentQueries.GroupInfo2.findGroupByNumber(getActivity(), ContentUris2.GroupUris.CONTENT_URI, groupNumber, getCurrentUserId());
        // When the group is not in the local database, detailUrl stays null and member taps do
        // nothing.
        if (null == groupInfo) {
            return;
        }
        detailUrl = groupInfo.getGroupId();
    }

    @Override
    public void onClick(View view) {
        // The left button goes back; the right button is the remind button added in
        // onActivityCreated and opens the remind screen with the message type attached.
        switch (view.getId()) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;
            case R.id.title_right_btn:
                Intent intent = NormalActivity.createRemindIntent(getActivity(), msgId, groupNumber);
                intent.putExtra("message_type", type);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        msgId = args.getString("msg_id");
        groupNumber = args.getString("group_number");
        type = args.getString("type");
        subTitle = args.getString("sub_title");
        // finish() does not stop this method, so the remaining arguments are still read.
        if (StringUtils.isEmpty(msgId) || StringUtils.isEmpty(groupNumber)) {
            getActivity().finish();
        }
        // Missing keys read as false, false and 0, so the plain read titles and no "left" section
        // are the defaults.
        isRecite = args.getBoolean("IS_RECITE", false);
        noticeIsApply = args.getBoolean("notice_is_apply");
        readCount = args.getInt("extra_card_read_count", 0);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitleLeftImageButton(view, R.drawable.ic_back, this);
        grid = (MembersGridView) view.findViewById(R.id.grid);
        // The title is set from the arguments already read in onCreate, before any data arrives.
        UIAction.setTitle(this, getTitleText());
        grid.setMembers(createAdapter());
        grid.setOnGridItemClickListener(this);
        // Fixes the grid at five members per row.
        grid.setNumColumns(5);
        // title_text holds the count header written by updateHeader; the section view stays as the
        // layout defines it until members are found to have left.
        title = (TextView) view.findViewById(R.id.title_text);
        sectionView = view.findViewById(R.id.section);
        sectionTitle = (TextView) sectionView.findViewById(R.id.section_title);
    }

    /**
     * A null or empty list restores the plain title. Otherwise total is the list size and count
     * includes only members whose readed value equals the enabled state or is "4" to "7". For
     * example, 10 users of whom 6 qualify, with readCount 8, give the section "2个人已退出" and a
     * header built from count 6 and total 10.
     */
    private void updateHeader(ArrayList<ReadStatus.ReadedUser> users) {

        if (users == null || users.isEmpty()) {
            title.setText(getTitleText());
        } else {
            int total = users.size();
            int count = 0;
            for (ReadStatus.ReadedUser ru : users) {
                String readed = ru.getReaded();
                // 只统计已读及状态为4-7的成员
                if (String.valueOf(Constants.EnableState.enabled).equals(readed)
                        || String.valueOf(4).equals(readed) || String.valueOf(5).equals(readed)
                        || "6".equals(readed) || "7".equals(readed)) {
                    count++;
                }
            }
            // The section is only ever made visible here; a later list with a higher count does
            // not hide it again.
            if (readCount > 0 && readCount > count) {
                sectionView.setVisibility(View.VISIBLE);
                sectionTitle.setText(String.valueOf(readCount - count) + "个人已退出");
                sectionTitle.setGravity(Gravity.CENTER);
            }
            // The arguments must match the format chosen by getHeaderFormatRes; with a subTitle,
            // subTitle comes first.
            if (!StringUtils.isEmpty(subTitle)) {
                String tip = getString(getHeaderFormatRes(), subTitle, count, total);
                title.setText(tip);
            } else {
                String tip = getString(getHeaderFormatRes(), count, total);
                title.setText(tip);
            }
        }
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.read_member_grid, container, false);
    }

    @Override
    public boolean onGridItemClick(MemberGrid grid, int column, int row, View view, Object data) {
        if (data instanceof ReadStatus.ReadedUser) {
            ReadStatus.ReadedUser user = (ReadStatus.ReadedUser) data;
            if (detailUrl == null) {
                return false;
            }
            if (user.getUserId() == null) {
                return false;
            }
            Intent intent = NormalActivity.createPersonInfoIntent(getActivity(), String.valueOf(user.getUserId()), groupNumber, user.getName(), false);
            startActivity(intent);
        }
        return false;
    }

    @Override
    protected void handleResponse(Response response) {
        // The response can arrive after the fragment is detached, and getString and the views need
        // it attached.
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        // These four request ids all carry a ReadStatus. An empty or failed result leaves the
        // cached list on screen instead of clearing it.
        if (requestId == 1040
                || requestId == 1042
                || requestId == 1044
                || requestId == 1064) {
            final ReadStatus cachedReadStatus = (ReadStatus) response.getData();
            if (cachedReadStatus != null && cachedReadStatus.getCode() == 1) {
                ArrayList<ReadStatus.ReadedUser> readeds = cachedReadStatus.getReaded();
                if (readeds != null && !readeds.isEmpty()) {
                    updateMembers(readeds);//已读
                }
            }
        } else {
            super.handleResponse(response);
        }
    }

    /**
     * Non-static inner class, so it reads the fragment's current type and memberRecord each time
     * an icon is chosen.
     */
    public class MemberGridAdapter extends FlaggedBaseAdapter {

        private List<ReadStatus.ReadedUser> members;

        private LayoutInflater inflater;

        public MemberGridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * Keeps the given list itself; getCount and getItem read from it directly.
         */
        public void setData(List<ReadStatus.ReadedUser> members) {
            this.members = members;
        }

        @Override
        public int getCount() {
            return members != null ? members.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return members == null ? null : members.get(position);
        }

        /**
         * Starts from the read icon. "url", "1020", "1007" and "1186" always use the sign-up icon,
         * whatever the state. "1040" maps "4" to "8" or an empty state to join and meeting icons,
         * and other states keep the read icon. "1208", or "1002" with a record that has mType,
         * uses the join icon.
         */
        public int getStatusIcon(String readed) {
            // 已读或已提交
            int ico = R.drawable.ico_readed;
            if ("url".equals(type)) {
                // 链接
                ico = R.drawable.ico_sign_up;
            } else if ("1020".equals(type)
                    || "1007".equals(type)
                    || "1186".equals(type)) {
                // 是否报名 或 问卷是否提交
                ico = R.drawable.ico_sign_up;
            } else if ("1040".equals(type)) {
                // 是否加入群
                if (String.valueOf(4).equals(readed)) {
                    ico = R.drawable.ico_join;
                } else if (String.valueOf(5).equals(readed)) {
                    ico = R.drawable.ico_nojoin;
                } else if ("6".equals(readed)) {
                    ico = R.drawable.ico_metting_yes;
                } else if ("7".equals(readed)) {
                    ico = R.drawable.ico_metting_late;
                } else if ("8".equals(readed) || StringUtils.isEmpty(readed)) {
                    ico = R.drawable.ico_metting_not;
                }
            } else if ("1208".equals(type)
                    || ("1002".equals(type) && memberRecord != null && !StringUtils.isEmpty(memberRecord.getMType()))) {
                ico = R.drawable.ico_join;
            }
            return ico;
        }

        @Override
        public View getView(View convertView, LayoutInflater inflater, ViewGroup parent, int position) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.read_member_grid_item, parent, false);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
                holder.nameView = (TextView) convertView.findViewById(R.id.name);
                holder.flagView = (ImageView) convertView.findViewById(R.id.user_flag);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ReadStatus.ReadedUser user = (ReadStatus.ReadedUser) getItem(position);
            if (user != null) {
                holder.nameView.setText(StringUtils.toSafeString(user.getName()));
                ImageLoaderUtils.displayAvatarImage(holder.iconView, user.getAvatar());
                if (holder.flagView != null) {
                    String readed = user.getReaded();
                    // The flag shows for the enabled state and "4" to "8"; "8" is flagged here but
                    // not counted by updateHeader.
                    if (!(String.valueOf(Constants.EnableState.enabled).equals(readed)
                            || String.valueOf(4).equals(readed) || String.valueOf(5).equals(readed) || "6".equals(readed)
                            || "7".equals(readed) || "8".equals(readed))) {
                        holder.flagView.setVisibility(View.GONE);
                    } else {
                        holder.flagView.setImageResource(getStatusIcon(readed));
                        holder.flagView.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                holder.nameView.setText("");
                // Cancelling the pending load keeps a reused cell from later receiving another
                // member's avatar.
                ImageLoaderUtils.cancelDisplayTask(holder.iconView);
                holder.iconView.setImageResource(R.drawable.ic_avatar_def_2);
                if (holder.flagView != null) {
                    holder.flagView.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

        class ViewHolder {
            ImageView iconView;
            TextView nameView;
            ImageView flagView;
        }
    }
}
