/*
 * Lists the children named in a homework message's appraisal data and, when one is tapped, opens a
 * view of that child's work or a screen to submit or review it. onCreate copies the arguments into
 * fields and parses the message from JSON. onViewCreated builds the list and its adapter. onResume
 * fills the list at once on the first resume, and on later resumes through a handler message
 * delayed by 600 ms. loadMessageDetail refreshes the message remark from local storage and turns
 * the users in the parsed AppraiseInfo into list rows. onItemClick picks the destination from the
 * user type, the sender, expiry, the read or flagged state and the child's extension.
 */
package app.homework;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.homework.action.HomeworkActionHelper;
import cn.soldalix.architecture.comm.CommUtils;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.content.ContentQueries.Message2;
import cn.soldalix.groups.logic.transport.data.ContactData;
import cn.soldalix.groups.logic.transport.data.Message.AppraiseInfo;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.ContextListAdapter;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.fragment.LaunchParams;
import cn.soldalix.groups.ui.view.GridItemViews.ItemViewHolder;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtil;
import cn.soldalix.groups.utils.UIAction;

import java.util.List;

/**
 * 作业-选择子女资料界面
 */
@FragmentName("HomeWorkSelectChildFragment")
public class HomeWorkSelectChildFragment extends BaseFragment2 implements View.OnClickListener
        , AdapterView.OnItemClickListener {

    /** 列表显示adapter */
    protected ChildAdapter adapter;

    protected String title;
    protected String messageType;
    protected String userType;

    protected String groupId;
    protected String groupNumber;
    protected String groupName;
    protected String groupType;

    /** 消息 */
    protected cn.soldalix.groups.logic.transport.data.Message message;
    /**
     * Taken from the "count" argument and passed on only to the homework review intent.
     */
    protected int count;

    /** 列表显示 */
    protected ListView listView;

    /**
     * Stays true until the first onResume, which loads directly instead of through the handler.
     */
    protected boolean firstLoad = true;

    /**
     * Looks the message up under the approval content URI first, then under the group's URI. A
     * stored remark overwrites the in-memory one on the shared message field, so onItemClick later
     * reads the refreshed remark. An empty or unparsable remark, or one without users, leaves the
     * adapter unchanged.
     */
    @SuppressWarnings("unchecked")
    private void loadMessageDetail() {
        cn.soldalix.groups.logic.transport.data.Message msg = message;
        if (msg == null) {
            return;
        }

        String msgId = null;
        if (msg.getId() != null) {
            msgId = String.valueOf(msg.getId());
        }
        // A message without an id cannot be queried, so nothing is loaded.
        if (msgId == null) {
            return;
        }

        // 查询本地数据
        try {
            Message2 message2 = Message2.queryMessage(getActivity(), ContentUris2.ApprovalUri.CONTENT_URI, msgId, getCurrentUserId());
            if (null == message2) {
                // Fallback when the approval table has no row for this id and user.
                message2 = Message2.queryMessage(getActivity(), MessageManager.buildGroupUri(groupNumber), msgId, getCurrentUserId());
            }
            if (message2 != null) {
                msg.setRemark(message2.getRe());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String remark = msg.getRemark();
        if (!StringUtils.isEmpty(remark)) {
            AppraiseInfo appraiseInfo = AppraiseInfo.fromJson(remark);
            if (appraiseInfo != null) {
                List<ContactData> datas  = appraiseInfo.getUsers();
                if(datas!=null && !datas.isEmpty()) {
                    // The appraisal users become the rows. This needs the adapter created in
                    // initView, which runs from onViewCreated before any onResume.
                    adapter.setItems(datas);
                    return;
                }
            }
        }
    }

    // 初始化view
    private void initView(View view) {
        // The back button's clicks are routed to onClick.
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);
        // An empty "title" argument falls back to getTitleResId, which subclasses may override.
        if (StringUtils.isEmpty(title)) {
            title = getString(getTitleResId());
        }
        UIAction.setTitleText(this, title);

        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        adapter = new ChildAdapter(getActivity());
        listView.setAdapter(adapter);
    }


    /**
     * Handles only what == 0x1, the delayed reload queued by onResume. The isAdded check skips
     * loading once the fragment is detached.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (!isAdded()) {
                return false;
            }
            if (msg.what == 0x1) {
                loadMessageDetail();
            }
            return false;
        }
    });

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        if (bundle != null) {
            // Argument keys read here must match the ones the launching screen puts in the bundle.
            title = bundle.getString("title");
            groupId = bundle.getString("group_id");
            groupNumber = bundle.getString("group_number");
            groupName = bundle.getString("group_name");
            groupType = bundle.getString("group_type");
            messageType = bundle.getString("message_type");
            userType = bundle.getString("user_type");
            count = bundle.getInt("count");

            // The message arrives as JSON under "json_string". A missing or unparsable value
            // leaves message null, and the fragment finishes itself.
            String json = bundle.getString("json_string");
            if (!StringUtils.isEmpty(json)) {
                message = cn.soldalix.groups.logic.transport.data.Message.fromJson(json);
            }
            if (message == null) {
                finishSelf();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops any pending delayed reload so it cannot run against a destroyed view.
        if (handler != null) {
            if (handler.hasMessages(0x1)) {
                handler.removeMessages(0x1);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending messages were already removed in onDestroyView. Here the handler reference is
        // cleared.
        handler = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping a child opens a view of its work when the viewer may only look: parents of type
        // "2", the message sender, an expired and flagged-or-read homework, or a child whose
        // extension is "1". In every other case it opens submit or review for that child, unless
        // the homework has expired.
        ContactData contactData = adapter.getItem(position);
        String msgFromUserId = null;
        if (contactData.getId() != null) {
            msgFromUserId = String.valueOf(contactData.getId());
        }
        String extension = contactData.getExtension();
        String remark = message.getRemark();
        String messageFromUserId = null;
        if (message.getFromUserId() != null) {
            messageFromUserId = String.valueOf(message.getFromUserId());
        }
        String type = message.getMsgType();
        String recommend = message.getRecommend();

        // 是否已读，批改是否已读
        boolean isRead = false;
        if (!StringUtils.isEmpty(remark)) {
            AppraiseInfo appraiseInfo = AppraiseInfo.fromJson(remark);
            if (appraiseInfo != null) {
                isRead = CommUtils.isMessageRead(appraiseInfo);
                if (isRead) {
                    // 该孩子的批改已读
                    if (!StringUtils.equals(msgFromUserId, appraiseInfo.getUserId())) {
                        appraiseInfo.setRead(null);
                        isRead = false;
                    } else {
                        appraiseInfo.setRead("1");
                    }
                    remark = appraiseInfo.toJson();
                }
            }
        }

        // 判断是否已过期
        boolean expired = HomeworkActionHelper.isOverdue(getActivity(), remark);

        // An extension of "1" is the value the adapter shows as answered, so answered children
        // always open the view of their work.
        if ("2".equals(userType) || (StringUtils.equals(getCurrentUserId(), messageFromUserId))
                || (expired && (HomeworkActionHelper.isFlagged(remark) || isRead))
                || (StringUtils.equals(extension, "1"))) {
            // 查看具体某人的批改内容
            if ("1346".equals(type) || "1346".equals(recommend)) {//作业点评
                startActivity(NormalActivity.buildHomeworkReviewDetailIntent(getActivity(), String.valueOf(message.getId()), msgFromUserId, contactData.getName()));
            } else {
                LaunchParams.SearchParams options = new LaunchParams.SearchParams(groupId, groupNumber, groupType, groupName, messageFromUserId);
                options.setQueryUserId(msgFromUserId);//家校作业-查询条件
                options.setItemType(7);
                if (message.getId() != null) {
                    options.setMessageId(String.valueOf(message.getId()));
                }
                options.setMessageType(messageType);
                if (!StringUtils.isEmpty(remark)) {
                    options.setRemark(remark);
                }
                startActivity(NormalActivity.buildSearchIntent(getActivity(), options));
            }
        } else {
            // An expired homework that the viewer could still act on only shows a toast.
            if (expired) {
                ToastUtil.showShort(getAppContext(), getString(R.string.homework_overdue_no_submitted));
                return;
            }

            String messageId = null;
            if (message.getId() != null) {
                messageId = String.valueOf(message.getId());
            }

            // Types "1002" and "1067" open the submit screen, and "1346" opens the review screen.
            // Any other type does nothing.
            if ("1002".equals(type) || "1067".equals(type) || "1002".equals(recommend) || "1067".equals(recommend)) {
                Intent intent = NormalActivity.buildHomeworkSubmitIntent(getActivity(), groupId, groupNumber, groupType, groupName, messageId);
                intent.putExtra("message_type", messageType);
                //messaeg_from_user_id 提交的用户id
                intent.putExtra("messaeg_from_user_id", msgFromUserId);
                if (!StringUtils.isEmpty(remark)) {
                    intent.putExtra("remark", remark);
                }
                startActivity(intent);
            } else if ("1346".equals(type) || "1346".equals(recommend)) {//作业点评
                Intent intent = NormalActivity.buildHomeworkReviewIntent(getActivity(), groupNumber, messageId, message.getMsgType(), msgFromUserId, count, remark);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Later resumes, such as returning from the submit screen, cancel any queued reload and
        // queue a new one, so quick repeated resumes lead to a single load 600 ms later.
        if(firstLoad){
            loadMessageDetail();
            firstLoad = false;
        }else {
            if (handler.hasMessages(0x1)) {
                handler.removeMessages(0x1);
            }
            handler.sendEmptyMessageDelayed(0x1, 600);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    // 初始布局
    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout comes from getLayoutId, so subclasses can swap it without overriding this
        // method.
        return inflater.inflate(getLayoutId(), container, false);
    }

    protected int getLayoutId() {
        return R.layout.pref_list_view;
    }

    protected int getTitleResId() {
        return R.string.home_work_tittle;
    }

    /**
     * Binds each ContactData to a key/value row: the name on the left and the answer status on the
     * right.
     */
    public class ChildAdapter extends ContextListAdapter<ContactData> {

        public ChildAdapter(Context context) {
            super(context);
        }

        @Override
        public View createView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder viewHolder;
            // New rows are inflated once and keep their view holder in the tag. Recycled rows
            // reuse the holder.
            if (convertView == null) {
                viewHolder = new ItemViewHolder();
                convertView = getInflater().inflate(R.layout.pref_item_a, parent, false);
                viewHolder.itemLayout = convertView.findViewById(R.id.item);
                viewHolder.keyView = (TextView) convertView.findViewById(R.id.key);
                viewHolder.valueView = (TextView) convertView.findViewById(R.id.value);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ItemViewHolder) convertView.getTag();
            }
            ContactData item = (ContactData) getItem(position);
            viewHolder.keyView.setText(StringUtils.nullToEmpty(item.getName()));
            String  extension = item.getExtension();
            // isAnswerStatusShown() returns true here, so the status text is always written. A
            // subclass that returns false leaves valueView holding the text of whatever row was
            // recycled into it.
            if(isAnswerStatusShown()) {
                // Only an extension of exactly "1" shows as answered. A null or any other value
                // shows as not answered.
                if (StringUtils.equals(extension, "1")) {
                    viewHolder.valueView.setText(getString(R.string.answer_home_work));
                } else {
                    viewHolder.valueView.setText(getString(R.string.un_answer_home_work));
                }
            }

            // The row background is chosen per position by getDividerRes, and the existing padding
            // is kept.
            UIAction.setBackgroundResourceKeepPadding(viewHolder.itemLayout, getDividerRes(position));
            return convertView;
        }

    }

    public boolean isAnswerStatusShown() {
        return true;
    }
}
