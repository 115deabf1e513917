/*
 * Lets the user compose a text message for a group, with an optional start and end time, a
 * visibility choice and, for some group types, a set of place, class and group targets for the big
 * screen. The arguments read in onCreate fix the group and message type, and these decide which
 * rows onViewCreated shows. onActivityCreated restores the saved visibility choice and queries the
 * server settings; a reply with code 1 adds a next-step title button. The click handlers, the date
 * picker callbacks and the result handlers all fill shared fields, which buildMessage checks and
 * turns into a Message. The send button saves that message locally and sends it, while the
 * next-step button opens a preview whose OK result closes this screen.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.architecture.publish_to_vscreen.SelectPublishToVscreenFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ContentRequestApi;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.transport.data.ActivityInfo;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.GroupBaseInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupSelection;
import cn.soldalix.groups.logic.transport.data.GroupSelection2;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MsgTime;
import cn.soldalix.groups.logic.transport.data.PraiseInfo;
import cn.soldalix.groups.logic.transport.data.SelectableItem;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.DetectKeyboardRelativeLayout;
import cn.soldalix.groups.ui.view.LayoutCallback;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.CollectionUtils;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

@FragmentName("PublishTextMessageFragment")
public class PublishTextMessageFragment extends BaseFragment implements PickerBase.PickerEventListener, LayoutCallback {
	private EditText contentEdit;
	private String groupId;
	private String groupNumber;
	private String groupName;
	/**
	 * groupType decides the layout and the rules: "1" and "2" hide the members row and skip the
	 * big-screen range; "5" and "9" hide the visibility row and read group lists instead of
	 * relation lists; "5" also hides the footer.
	 */
	private String groupType;
	private String messageType;

	private TextView membersValue;

    private TextView startTimeValue;
    private TextView endTimeValue;

    /**
     * Only onConfirm sets these, after its checks. A null start means the message has no time
     * window, and buildMessage requires an end strictly after the start whenever a start is set.
     */
    private Date startDate;
    private Date endDate;

    private DateHourPicker datePicker;
    /**
     * One picker serves both time rows, so this flag, set by the row that was clicked, tells
     * onConfirm which date to update.
     */
    private boolean pickingStart;

    /**
     * Becomes true once the message is saved locally, so later taps on send return early.
     */
    private boolean submitted;

    private TextView visualRangeDesc;
    private ImageView visualRangeIcon;
    private View visualRangeView;

   /**
    * The last choice that showVisualRange recorded. That method returns early on null or on an
    * empty selection, so in those cases this keeps its earlier value.
    */
   private SelectableItem visualInfo;

    /**
     * These are parsed from the big-screen picker result. A null category, or one with selectAll
     * set, does not narrow the target.
     */
    private GroupSelection2 classRange;
    private GroupSelection2 groupRange;
    private GroupSelection2 placeRange;


    /**
     * Returns null after a toast when the form is invalid: a start without an end, an end not
     * after the start, or empty text. Otherwise it builds a Message in a fixed order: base fields,
     * cached fields, sender, content, then the big-screen range, visibility and times.
     */
    protected Message buildMessage() {
        if(startDate != null)
        {
            if(endDate == null)
            {
                showToastText(R.string.meeting_end_time_toast);
                return null;
            }
            else if(startDate.equals(endDate) || endDate.before(startDate))
            {
                showToastText(R.string.meeting_end_before_start_toast);
                return null;
            }
        }
        String content = contentEdit.getText().toString();

        if (StringUtils.isEmpty(content)) {
            showToastText(R.string.publish_text_message_hint);
            return null;
        }

        Message msg = new Message();
        msg.setType(messageType);
        // The message's group id is the group number, not groupId.
        msg.setGroupId(groupNumber);
        Utility.fillMessageFromCache(getActivity(), msg, groupNumber, getCurrentUserId());
        msg.setMsgType("2");
        Utility.fillMessageSender(msg);
        msg.setContent(content);

            // The big-screen range only applies when the members row is shown, that is, when
            // groupType is neither "1" nor "2".
            if(!"1".equals(groupType) && !"2".equals(groupType))
            {
                // 选择全部发布到大屏的标识
                boolean isSelectAll = (placeRange == null || placeRange.selectAll)
                        && (groupRange == null || groupRange.selectAll)
                        && (classRange == null || classRange.selectAll);
                // Only when all three categories are null or selectAll does the range text use the
                // "all" label, with no receivers and no private flag.
                if (isSelectAll) {
                    ActivityInfo activityInfo = new ActivityInfo();
                    activityInfo.setRangeText(getString(R.string.publish_v_screen_rang_fmt,
                            getString(R.string.publish_vscreen_rang_all)));
                    msg.setMsgJson(activityInfo.toJson());
                } else {

                    // v屏可见范围
                    msg.setIsPrivate("1");
                    // Receivers are appended in place, class, group order, and each is tagged with
                    // its category name as its user type.
                    List<PraiseInfo> to = CollectionUtils.newList();
                    if (placeRange != null) {
                        to.addAll(buildGroupReceivers(placeRange.data, "place"));
                    }
                    if (classRange != null) {
                        to.addAll(buildGroupReceivers(classRange.data, "class"));
                    }
                    if (groupRange != null) {
                        to.addAll(buildGroupReceivers(groupRange.data, "group"));
                    }
                    msg.setToUsers(to);

                    // The names are joined with "、", so receivers A and B give the range text
                    // "A、B".
                    String names = joinReceiverNames(to);

                    ActivityInfo activityInfo = new ActivityInfo();
                    activityInfo.setRangeText(getString(R.string.publish_v_screen_rang_fmt, names));
                    msg.setMsgJson(activityInfo.toJson());
                }
            }

        //可发可见范围
        SelectableItem info= visualInfo;
        // This runs after the big-screen step. The else branch sets isPrivate to null whatever
        // that step set, and the private_part_publish branch replaces the toUsers list set there.
        if (info != null && (!"visual_public".equals(info.getTag()))) {
            msg.setIsPrivate("1");
            // Only this tag adds explicit receivers; any other non-public tag, such as
            // "visual_private", only sets the private flag.
            if("private_part_publish".equals(visualInfo.getTag()))
            {
                List<PraiseInfo> to = new ArrayList<PraiseInfo>();
                GroupSelection selectInfo = visualInfo.getInfo();
                if (selectInfo != null)
                {
                    // Group types "5" and "9" keep GroupInfo entries. Their ids are strings parsed
                    // with Long.parseLong, which throws on a non-numeric id, and type "2" maps to
                    // the "class" user type, anything else to "group".
                    if ("5".equals(groupType)||
                            "9".equals(groupType))
                    {
                        List<GroupInfo> infos=selectInfo.getGroupInfos();
                        if(infos!=null&&!infos.isEmpty())
                        {
                            for(GroupInfo info1:infos)
                            {
                                PraiseInfo praiseInfo = new PraiseInfo();
                                to.add(praiseInfo);
                                praiseInfo.setUserId(Long.parseLong(info1.getIdString()));
                                praiseInfo.setName(info1.getName());
                                praiseInfo.setType("cc");
                                praiseInfo.setUserType("2".equals(info1.getType())
                                        ? "class" : "group");
                            }
                        }
                    }
                    else
                    {
                        // Other group types keep relation entries, which carry a numeric id, an
                        // avatar and a user type of their own.
                        List<GroupRelationInfo> infos=selectInfo.getInfos();
                        if(infos!=null&&!infos.isEmpty())
                        {
                            for(GroupRelationInfo info1:infos)
                            {
                                PraiseInfo praiseInfo = new PraiseInfo();
                                to.add(praiseInfo);
                                praiseInfo.setUserId(info1.getUserIdLong());
                                praiseInfo.setName(info1.getName());
                                praiseInfo.setAvatar(info1.getAvatar());
                                praiseInfo.setType("cc");
                                praiseInfo.setUserType(info1.getUserType());
                            }
                        }
                    }
                    msg.setToUsers(to);
                }
            }
        }
        else
        {
            msg.setIsPrivate(null);
        }
        // endDate is non-null here because the check at the top returned early for a start without
        // an end.
        if(startDate != null)
        {
            ArrayList<MsgTime> times = new ArrayList<MsgTime>();
            MsgTime time1 = new MsgTime();
            time1.setType("start");
            time1.setSetTime(DateUtils.toServerTimeString(getActivity() , startDate));
            times.add(time1);
            MsgTime time2 = new MsgTime();
            time2.setType("end");
            time2.setSetTime(DateUtils.toServerTimeString(getActivity() , endDate));
            times.add(time2);
            msg.setTimes(times);
        }

        return msg;
    }

    /**
     * The title resource is read in onViewCreated and is protected so it can be overridden.
     */
    protected int getTitleRes() {
        return R.string.publish_text_message_title;
    }

    @Override
    public void onConfirm() {
        Date date = datePicker.getDate();
        if(date == null)
        {
            return;
        }
        if (pickingStart) {
            if (endDate != null && endDate.before(date)) {
                showToastText(R.string.meeting_start_before_end_toast);
            } else if (new Date().after(date)) {
                showToastText(R.string.meeting_start_before_now_toast);
            } else {
                datePicker.hide();
                startDate = date;
                startTimeValue.setText(DateUtils.toDisplayTimeString(getActivity(), startDate.getTime()));
                // Once a start exists the end row's hint changes, which tells the user an end is
                // now required.
                endTimeValue.setHint(R.string.hint_should);
            }
        } else {
            if (startDate != null && date.before(startDate)) {
                showToastText(R.string.meeting_end_before_start_toast);
            } else {
                datePicker.hide();
                endDate = date;
                endTimeValue.setText(DateUtils.toDisplayTimeString(getActivity(), endDate.getTime()));
            }
        }
    }

    @Override
    public boolean isInteractive() {
        if (datePicker != null) {
            datePicker.dismiss();
        }
        return false;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 填充可见范围
        if (visualRangeView != null) {
            SelectableItem value = UserPreferences.getVisualRang(
                    getActivity(), getCurrentUserId(), groupNumber, messageType);
            if (value == null) {
                // With no saved choice, message types "1001" and "1235" default to private and
                // store that default, so the next visit starts there. Other types fall through to
                // the public display.
                if ("1001".equals(messageType) || "1235".equals(messageType)) {
                    value = new SelectableItem();
                    value.setTag("visual_private");
                    value.setName(getString(R.string.message_visual_private));
                    UserPreferences.setVisualRang(getActivity(), getCurrentUserId(), groupNumber, messageType, value);
                }
            }
            showVisualRange(value);
        }

        // The handler must be ready before the request so that its reply reaches handleResponse.
        initHandler();
        ContentRequestApi api = new ContentRequestApi(getAppContext());
        api.querySettingInfo(groupNumber,getCurrentUserId() ,createWeakResponseListener());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case 2:
            {
                finishWithResult(data);
                return;
            }

            case 206:
            {

                if(data == null)
                {
                    return;
                }
                String value = data.getStringExtra("text");
                if(StringUtils.isEmpty(value))
                {
                    return;
                }
                showVisualRange(SelectableItem.fromJson(value));
                return;
            }

            default:
            {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }
        }
    }

    @Override
    public void onCancel() {
        if (datePicker != null) {
            datePicker.hide();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            // The lock and the flag stop a second tap from sending twice. If the local save
            // returns null, the flag stays false so the user can try again.
            synchronized (this) {
                if (submitted) {
                    return;
                }
                Message msg = buildMessage();
                if (msg == null) {
                    return;
                }
                MessageManager manager = MessageManager.getInstance(getAppContext());
                String userId = getCurrentUserId();
                cn.soldalix.groups.logic.content.ContentQueries.Message2 dbMsg = manager.saveLocalMessage(msg, userId);
                if (dbMsg != null) {
                    submitted = true;
                    // The sender name and avatar are cleared after the local save and before the
                    // send.
                    msg.setFromUserName(null);
                    msg.setFromUserAvatar(null);
                    manager.sendMessage(msg, userId, null);
                    // The screen closes as soon as sendMessage returns.
                    finishWithResult((Intent) null);
                }
            }
        } else if (id == R.id.members) {
            // The current selections are passed back to the picker as id lists; an empty or
            // missing category passes null.
            ArrayList<String> classIds = null;
            if (classRange != null && Utility.isCollectionNotEmpty(classRange.data)) {
                classIds = Utility.getGroupIds(classRange.data);
            }
            ArrayList<String> groupIds = null;
            if (groupRange != null && Utility.isCollectionNotEmpty(groupRange.data)) {
                groupIds = Utility.getGroupIds(groupRange.data);
            }
            ArrayList<String> placeIds = null;
            if (placeRange != null && Utility.isCollectionNotEmpty(placeRange.data)) {
                placeIds = Utility.getGroupIds(placeRange.data);
            }
            // Request code 1 is answered through this callback and not through onActivityResult.
            // The callback replaces all three categories from the result extras.
            startActivityWithCallback(SelectPublishToVscreenFragment.newIntent(getActivity(),
                    messageType, groupNumber, classIds, groupIds, placeIds), 1, new BaseFragment2.ResultCallback() {
                @Override
                public void onResult(int requestCode, int resultCode, Intent data) {

                    Gson gson = JsonUtils.getGson();
                    classRange = parseRangeExtra(data, gson, "class_is_open_anonymous");
                    groupRange = parseRangeExtra(data, gson, "end_class_initiative ");
                    placeRange = parseRangeExtra(data, gson, "in_class_select_stu_push ");

                    // The count is a running total across categories, so 2 classes and 3 places
                    // give 5. Zero is shown as "all".
                    int count = countRangeSelection(classRange, 0);
                    count = countRangeSelection(groupRange, count);
                    count = countRangeSelection(placeRange, count);
                    // 如果count数目为0表示全选
                    if (count == 0) {
                        membersValue.setText(R.string.publish_vscreen_rang_all);
                    } else {
                        membersValue.setText(getString(R.string.select_obj_fmt, count));
                    }
                }
            });
        } else if (id == R.id.start_time_item) {
            pickingStart = true;
            // The start picker opens at the previous start, or at the current time.
            if (startDate != null) {
                datePicker.setDate(startDate);
            } else {
                datePicker.setDate(new Date());
            }
            datePicker.show();
        } else if (id == R.id.end_time_item) {
            pickingStart = false;
            // The end can only be picked after a start. The picker then opens at the previous end,
            // or else at the start.
            if (startDate != null) {
                Date init = endDate != null ? endDate : startDate;
                datePicker.setTitleText(getString(R.string.meeting_end_time));
                datePicker.setDate(init);
                datePicker.show();
            }else
            {
                showToastText(R.string.meeting_start_time_toast);
            }
        }else if (id == R.id.visual_range)
        {
            // The answer arrives in onActivityResult as request 206.
            startActivityForResult(NormalActivity.createVisualRangeIntent(getActivity(), groupId,
                    groupNumber, groupName, groupType,messageType),206);
        }
        else if (id == R.id.title_right_btn) {
            // The preview path uses the same checks as send, and its result arrives as request 2.
            Message msg = buildMessage();
            if (msg == null) {
                return;
            }
            startActivityForResult(NormalActivity.createPublishPreviewIntent(getActivity(), msg), 2);
        }
    }

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Expects an arguments bundle holding group_id, group_number, group_type, group_name and
		// message_type.
		Bundle bundle = getArguments();
		// 页面参数：1.group_id 2.group_number 3.message_type
		groupId = bundle.getString("group_id");
		groupNumber = bundle.getString("group_number");
		groupType = bundle.getString("group_type");
        groupName = bundle.getString("group_name");
		messageType = bundle.getString("message_type");
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		// Binds the views, hides the composer tools this screen does not use, and shows or hides
		// rows by groupType.
		super.onViewCreated(view, savedInstanceState);

        // 隐藏图片
        view.findViewById(R.id.pick_image).setVisibility(View.GONE);

        // 隐藏表情
        view.findViewById(R.id.face).setVisibility(View.GONE);

        // 隐藏@
        view.findViewById(R.id.at).setVisibility(View.GONE);

        // 隐藏标签
        view.findViewById(R.id.tag).setVisibility(View.GONE);

        // 隐藏录音
        view.findViewById(R.id.record).setVisibility(View.GONE);

        // 隐藏文件
        view.findViewById(R.id.file).setVisibility(View.GONE);

        // 隐藏应用
          view.findViewById(R.id.apps).setVisibility(View.GONE);

        visualRangeDesc = (TextView) view.findViewById(R.id.visual_range_desc);
        visualRangeIcon = (ImageView) view.findViewById(R.id.visual_rang_ico);
        visualRangeView = view.findViewById(R.id.visual_range);
        visualRangeView.setOnClickListener(this);

        // Group types "5" and "9" hide the visibility row, which matches buildMessage's separate
        // handling of those types.
        if(!"5".equals(groupType) && !"9".equals(groupType)){
            visualRangeView.setVisibility(View.VISIBLE);
        }else{
            visualRangeView.setVisibility(View.GONE);
        }
		//设置标题
		UIAction.setTitleText(this, getTitleRes());
		UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);

        UIAction.setSubTitleText(this, StringUtils.emptyIfNull(groupName));

		// 文本输入
		contentEdit = (EditText) view.findViewById(R.id.text);
		 contentEdit.setHint(R.string.publish_text_message_hint);

        // The width filter is added after the existing filters so they stay in force. Its limit is
        // set after it is attached and applies to the same filter object.
        Utility.WidthLengthFilter lengthFilter = new Utility.WidthLengthFilter(getActivity());
        InputFilter[] filters = appendInputFilter(contentEdit.getFilters(), lengthFilter);
        contentEdit.setFilters(filters);
        lengthFilter.setMaxWidth(200);

		// 可见对象
		View members = view.findViewById(R.id.members);
		UIAction.setKeyText(members, R.string.publish_marquee_message_to);
        membersValue = (TextView) members.findViewById(R.id.value);
        // The members row reads "all" until the big-screen picker returns a selection.
        membersValue.setText(R.string.publish_vscreen_rang_all);
		// 开始时间
        View v1 = view.findViewById(R.id.start_time_item);
        UIAction.setKeyText(v1, R.string.meeting_start_time);
        UIAction.setValueHint(v1, R.string.v_screen_time_hint);
        startTimeValue = (TextView) v1.findViewById(R.id.value);
        v1.setOnClickListener(this);

        // 结束时间
        View v2 = view.findViewById(R.id.end_time_item);
        UIAction.setKeyText(v2, R.string.meeting_end_time);
        UIAction.setValueHint(v2, R.string.v_screen_time_hint);
        endTimeValue = (TextView) v2.findViewById(R.id.value);
        v2.setOnClickListener(this);

        // The picker reports confirm and cancel back to this fragment through onConfirm and
        // onCancel.
        datePicker = (DateHourPicker) view.findViewById(R.id.date_picker);
        datePicker.setPickerEventListener(this);

		String type =groupType;
        if ("5".equals(type)) {
            view.findViewById(R.id.footer).setVisibility(View.GONE);
        }

        // For types "1" and "2" the members row is hidden and gets no click listener, which
        // matches buildMessage skipping the range for them.
        if ("1".equals(type) || "2".equals(type)) {
            view.findViewById(R.id.members).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.members).setOnClickListener(this);
        }
        // Keyboard changes are reported to onLayout and onPanelSwitch below.
        DetectKeyboardRelativeLayout rootView = (DetectKeyboardRelativeLayout) view.findViewById(R.id.window);
        rootView.setCallback(this);
        rootView.setDetectOnMeasure(true);

	}

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {

    }

    @Override
    public boolean onPanelSwitch(int item) {
        return false;
    }

    /**
     * Returns a new array one slot longer with the given filter last; two existing filters give
     * three slots with the new one at index 2. Null input gives an array holding only the new
     * filter.
     */
    private static InputFilter[] appendInputFilter(InputFilter[] filters, InputFilter filter) {
        InputFilter[] ret = new InputFilter[filters != null ? filters.length + 1 : 1];
        if (filters != null && filters.length > 0) {
            System.arraycopy(filters, 0, ret, 0, filters.length);
        }
        ret[ret.length - 1] = filter;
        return ret;
    }

    /**
     * Joins the names with "、" and drops the trailing separator. A null or empty list gives an
     * empty string.
     */
    private String joinReceiverNames(List<PraiseInfo> receivers) {
        StringBuilder sb = new StringBuilder();
        if (Utility.isCollectionNotEmpty(receivers)) {
            for (PraiseInfo info : receivers) {
                sb.append(info.getName()).append("、");
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            if (sb.length() == 0) {
                sb.append("");
            }
        }
        return sb.toString();
    }

    @NonNull
    private List<PraiseInfo> buildGroupReceivers(List<GroupInfo> data, String userType) {
        List<PraiseInfo> to = CollectionUtils.newList();
        if (Utility.isCollectionNotEmpty((Collection<?>) data)) {
            for (GroupBaseInfo gb : data) {
                PraiseInfo info = new PraiseInfo();
                to.add(info);
                info.setUserId(gb.getId());
                info.setName(gb.getName());
                info.setType("cc");
                info.setUserType(userType);
            }
        }
        return to;
    }

    /**
     * Returns null when the key is absent, which callers treat as "not narrowed". The intent
     * itself must be non-null.
     */
    private GroupSelection2 parseRangeExtra(Intent data, Gson gson, String key) {
        GroupSelection2 range = null;
        if (data.hasExtra(key)) {
            range = gson.fromJson(data.getStringExtra(key), GroupSelection2.class);
        }
        return range;
    }

    /**
     * Adds this category's size to the running total passed in, and leaves the total unchanged for
     * a null or empty category.
     */
    private int countRangeSelection(GroupSelection2 range, int countOut) {
        int countIn = countOut;
        if (range != null && Utility.isCollectionNotEmpty(range.data)) {
            countIn += range.data.size();
        }
        return countIn;
    }

	@Override
	protected int getRootLayoutId() {
        return R.layout.publish_text_message;
	}
	 /**
	  * Null shows the public label and returns without recording. The public tag shows the item's
	  * own name, and the private tag shows a tip. Any other tag needs a non-empty selection,
	  * otherwise the method returns without changing the icon or recording the choice.
	  */
	 private void showVisualRange(SelectableItem info) {
	        if (info == null) {
	            visualRangeDesc.setText(getString(R.string.message_visual_public));
	            visualRangeIcon.setImageResource(R.drawable.bg_message_open);
	            return;
	        } else {
	            String tag = info.getTag();

	            if("visual_public".equals(tag))
	            {
	                visualRangeDesc.setText(info.getName());
	                visualRangeIcon.setImageResource(R.drawable.bg_message_open);
	            }else if("visual_private".equals(tag))
	            {
	                visualRangeDesc.setText(getString(R.string.message_visual_private_tip));
	                visualRangeIcon.setImageResource(R.drawable.bg_message_private);
	            } else {
	                GroupSelection selectInfo = info.getInfo();
	                if (selectInfo == null) {
	                    return;
	                }

	                if ("5".equals(groupType)||
	                        "9".equals(groupType)) {

	                    List<GroupInfo> groupInfos = selectInfo.getGroupInfos();
	                    if (groupInfos == null || groupInfos.isEmpty()) {
	                        return;
	                    }
	                    visualRangeDesc.setText(getString(R.string.group_count_fmt, groupInfos.size()));

	                } else {
	                    List<GroupRelationInfo> relationInfos = selectInfo.getInfos();
	                    if (relationInfos == null || relationInfos.isEmpty()) {
	                        return;
	                    }

	                    int personCount = 0;
	                    int groupCount = 0;
	                    // Entries with a non-empty isGroup value are counted here as persons, and
	                    // the rest as groups. For example, 5 entries with 2 such values give 2 and
	                    // 3 and the combined format.
	                    for (GroupRelationInfo relationInfo : relationInfos) {
	                        String isGroup = relationInfo.getIsGroup();
	                        if (!StringUtils.isEmpty(isGroup)) {
	                            personCount++;
	                        }
	                    }

	                    // groupCount is only derived when there is at least one person, so with no
	                    // persons the total size is shown with the group format.
	                    if (personCount > 0)
	                    {
	                        groupCount = relationInfos.size() - personCount;
	                    }
	                    if (groupCount > 0 && personCount > 0)
	                    {
	                        visualRangeDesc.setText(getString(R.string.group_and_mem_info_count_fmt, personCount, groupCount));
	                    } else if (groupCount == 0 && personCount > 0)
	                    {
	                        visualRangeDesc.setText(getString(R.string.group_oney_info_count_fmt, personCount));
	                    } else if (personCount == 0)
	                    {
	                        visualRangeDesc.setText(getString(R.string.group_info_count_fmt, relationInfos.size()));
	                    }

	                }

	                // Only "private_part_publish" gets the "see" icon; other selection tags get
	                // the "see no" icon.
	                if("private_part_publish".equals(info.getTag()))
	                {
	                    visualRangeIcon.setImageResource(R.drawable.bg_message_see);
	                }else
	                {

	                    visualRangeIcon.setImageResource(R.drawable.bg_message_see_no);
	                }


	            }
	        }
	        // The choice is recorded only when the method reaches this line, so buildMessage uses
	        // the last complete selection.
	        visualInfo = info;
	    }
	 
	 @Override
		protected void handleResponse(Response response) {
			int requestId = response.getRequestInfo().getRequestId();
			if (requestId == 5635) {
				BaseResp2 resp2 = (BaseResp2) response.getData();
				if (resp2 == null) {
					return;
				}
				if (resp2.getCode() == 1) {
					UIAction.setRightTitleButton(getView(), R.string.next_step, this);
				}
				return;
			}
			super.handleResponse(response);
		}
	@Override
	public void setSelectedAt(int which) {
        if (datePicker != null) {
            datePicker.dismiss();
        }
	}
}
