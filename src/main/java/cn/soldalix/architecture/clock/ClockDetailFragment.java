/*
 * Shows the detail of one clock-in task: a calendar of punch days, optional progress and rank
 * rows, and the messages posted for the selected day. onCreate reads the task id and group fields
 * from the arguments, falling back to GroupSession when a field is empty. onActivityCreated sends
 * the manager, detail, questionnaire, progress and rank requests, and handleResponse sorts the
 * replies by request id. The detail reply fills the calendar and picks a day. selectRecord is the
 * one path that loads a day: it syncs the calendar, the clock-in button and remarkDate, then
 * searches that day's messages and records. A clock-in that returns with request code 20000 marks
 * the day punched and reloads it, along with rank and progress.
 */
package cn.soldalix.architecture.clock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.architecture.comm.CommUtils;
import cn.soldalix.architecture.reports.CommonReportsContainerFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ClockManager;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.logic.transport.data.AppInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.logic.transport.data.ItemListResp2;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.PunchRecord;
import cn.soldalix.groups.logic.transport.data.PunchReport;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.logic.transport.data.TableResp2;
import cn.soldalix.groups.logic.transport.data.UserNumberResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment;
import cn.soldalix.groups.ui.view.AudioBubbleView;
import cn.soldalix.groups.ui.view.ClockCalendarView;
import cn.soldalix.groups.ui.view.MessageHeaderView;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.MGReceiver;
import cn.soldalix.groups.utils.StrBuilder;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 打卡详情
 */
@FragmentName("ClockDetailFragment")
public class ClockDetailFragment extends SearchMessageFragment implements ClockCalendarView.OnCalendarItemClickListener,
        AudioBubbleView.AudioPlayController.PlaybackListener {

    /**
     * Issues the progress, rank and day-record requests for this task.
     */
    private ClockManager clockManager;
    private boolean emptyViewAdded = false;
    private boolean sectionViewsAdded = false;
    private View emptyView;
    private MessageHeaderView headerView;
    private AudioBubbleView.AudioPlayController audioController;
    /** The day's search query, sent by selectRecord. */
    private Message message;
    private ClockCalendarView calendarView;
    /**
     * Day currently shown in the list. It stays null until selectRecord first runs, which the
     * click handlers check before building intents.
     */
    private PunchRecord selectedRecord;
    private Button createButton;
    /**
     * Set from the punch report in the detail reply. It lets updateActionState offer a make-up
     * clock-in on unpunched days whose isShow is "1".
     */
    private boolean isRemedy;
    /**
     * Non-null only while a make-up day is selected. It is passed to both clock-in editors and
     * checked when one returns, to flag the day as remedied.
     */
    private String remarkDate;
    private View keyView;

    private Button titleRightButton;

    private String relationJson;
    /**
     * Parsed from relationJson in onActivityCreated. When set, the detail request carries its
     * userId and the progress reply shows the matching user instead of the first one.
     */
    private GroupRelationInfo relationInfo;
    private String msgId;
    private String fromUserId;
    private ClockPrgressView progressView;

    /**
     * True when the questionnaire has at least one question not marked "h". It decides which
     * editor onClick opens.
     */
    private boolean hasQuestions;

    /**
     * Shared MessageManager instance used for the task detail and questionnaire requests.
     */
    private MessageManager clockService;

    private void addEmptyHeader() {
        if (!emptyViewAdded) {
            // Adds the empty-state header at most once. The flag stops repeated empty responses
            // from stacking it and lets removeEmptyHeader remove it.
            emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.clock_empty_view, getListView(), false);
            getListView().addHeaderView(emptyView, getListView(), false);
            emptyViewAdded = true;
        }
    }

    private void addSectionViews() {
        // Adds the key row and a section header once. keyView stays null until this runs, which
        // bindKeyRow checks.
        if (!sectionViewsAdded) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            keyView = inflater.inflate(R.layout.pref_item_img_key_a, getListView(), false);
            getListView().addHeaderView(keyView, getListView(), false);
            getListView().addHeaderView(inflater.inflate(R.layout.list_section_item, getListView(), false), getListView(), false);
            sectionViewsAdded = true;
        }
    }

    /**
     * Type three or four users are the ones who get the progress header and the progress requests;
     * every check for that case goes through this method.
     */
    private boolean isUserTypeThreeOrFour() {
        return (CommUtils.isTypeThree(userType) || CommUtils.isTypeFour(userType));
    }

    /**
     * Removes emptyView only if addEmptyHeader put it there, so every non-empty reply can call
     * this and nothing happens when no empty header exists.
     */
    private void removeEmptyHeader() {
        if (emptyViewAdded) {
            getListView().removeHeaderView(emptyView);
            emptyViewAdded = false;
        }
    }

    @Override
    public boolean onBackPressed() {


        Utility.cleanUp(getAppContext());


        return super.onBackPressed();
    }

    /**
     * 初始化头部布局
     */
    @Override
    protected void initHeaderViews() {
        refreshGroupState();

        View v = LayoutInflater.from(getActivity())
                .inflate(R.layout.message_header_view, getListView(), false);

        headerView = (MessageHeaderView) v.findViewById(R.id.message_header_view);
        headerView.setSimpleMode(true);

        // 隐藏分区标题
        v.findViewById(R.id.message_header_view_section).setVisibility(View.GONE);

        // The controller is created once and reused if the headers are built again; this fragment
        // receives its playback and download callbacks.
        if (audioController == null) {
            audioController = new AudioBubbleView.AudioPlayController(getActivity(), this);
        }

        // A user counts as teacher if of sub type two, if they sent the task and are not of type
        // four, or if they manage a type-five group. Only teachers see the message header, and the
        // flag is also passed to the calendar.
        boolean isTeacher = CommUtils.isSubTypeTwo(userType) || (getCurrentUserId().equals(fromUserId) && !CommUtils.isTypeFour(userType))
                || (CommUtils.isTypeFive(groupType) && mIsManager);

        if (isTeacher) {
            getListView().addHeaderView(v, getListView(), false);
        }

        LinearLayout rootLayout = new LinearLayout(getActivity());
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.white));

        int marginHorizontal = getActivity().getResources().getDimensionPixelSize(R.dimen.dp_6);

        calendarView = new ClockCalendarView(getActivity());
        calendarView.setOnItemClickListener(this);
        calendarView.setIsTeacher(isTeacher);
        rootLayout.addView(calendarView);
        // getLayoutParams is non-null only because addView on a LinearLayout assigned default
        // LinearLayout.LayoutParams, so the cast and margins must stay after addView.
        LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) calendarView.getLayoutParams();
        layoutParam.leftMargin = marginHorizontal;
        layoutParam.rightMargin = marginHorizontal;
        // List headers need AbsListView.LayoutParams; the wrapping root, not the calendar, is the
        // view handed to the list.
        rootLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

        // Headers appear in the order they are added: the message header (teachers only), the
        // calendar, then progress. The key, section and empty rows added later by replies go below
        // these.
        getListView().addHeaderView(rootLayout, getListView(), false);

        if (isUserTypeThreeOrFour()) {
            v = LayoutInflater.from(getActivity())
                    .inflate(R.layout.clock_progress_layout, getListView(), false);
            // progressView stays null for other user types, and bindProgress returns early in that
            // case.
            progressView = (ClockPrgressView) v.findViewById(R.id.progress_view);
            getListView().addHeaderView(v, getListView(), false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showProgress(R.string.loading_data);
        // options carries a userId only when relationJson parses into a relation; otherwise the
        // detail request goes out with an empty map.
        Map<String, String> options = new HashMap<>();
        if (StringUtils.isNotEmpty(relationJson)) {
            relationInfo = GroupRelationInfo.parseJson(relationJson);
            if (relationInfo != null) {
                options.put("userId", relationInfo.getUserId());
            }
        }
        (new GroupManager(getAppContext())).requestAppManagers(getCurrentUserId(), GroupSession.getParentId(), GroupSession.getGroupNumber(),
                "1255", getCurrentUserId(), createWeakResponseListener());
        // These requests are all in flight at once. The detail reply is the one that selects the
        // starting day, so the day's message search only begins after it arrives.
        clockService.requestMessageDetail(msgId, groupNumber, getCurrentUserId(), options, createWeakResponseListener());
        clockService.requestQuestionnaireDetail(getCurrentUserId(), msgId, new WeakRefResponseListener(this));
        // Progress is requested only for the users who got a progress header in initHeaderViews.
        if (isUserTypeThreeOrFour()) {
            clockManager.requestProgress(groupNumber, msgId, createWeakResponseListener());
        }
        clockManager.requestRankInfo(groupNumber, msgId, createWeakResponseListener());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result can arrive while the fragment is detached; the views and requests below need it
        // attached, so the result is dropped then.
        if (!isAdded()) {
            return;
        }

        if (resultCode == Activity.RESULT_OK) {
            // 20000 is the request code both clock-in editors are started with in onClick.
            // selectedRecord is set by then, because the create button only becomes visible after
            // updateActionState has run for a selected day.
            if (20000 == requestCode) {
                selectedRecord.setHavePunch("1");
                // remarkDate is non-null only for a make-up punch, so the day is flagged as
                // remedied as well as punched. Example: an unpunched isShow "1" day in a
                // remedy-enabled report ends with havePunch "1" and isRemedy 1.
                if (StringUtils.isNotEmpty(remarkDate)) {
                    selectedRecord.isRemedy = 1;
                }
                calendarView.refresh();
                // Selecting the same day again reruns its message search and day-record request so
                // the new entry appears. Rank and progress are requested again because their
                // counts have changed.
                selectRecord(selectedRecord);
                clockManager.requestRankInfo(groupNumber, msgId, createWeakResponseListener());
                if (isUserTypeThreeOrFour()) {
                    clockManager.requestProgress(groupNumber, msgId, createWeakResponseListener());
                }
                MGReceiver.sendIntBroadcast("refrsh_remark", 0);
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.create_btn) {
            // With visible questions the Publish editor opens, otherwise the Public one. Both get
            // remarkDate so a make-up punch targets that day, and both use request code 20000,
            // which onActivityResult handles.
            if (hasQuestions) {
                startActivityForResult(PublishClockRecordFragment.newIntent(getActivity(), msgId, relationJson, remarkDate), 20000);
            } else {
                startActivityForResult(PublicClockRecordFragment.newIntent(getActivity(), msgId, relationJson, remarkDate), 20000);
            }
        } else if (id == R.id.check_detail) {
            // The detail screen needs a day; until the detail reply selects one, the user only
            // gets a toast.
            if (selectedRecord == null) {
                showToastText(R.string.please_select_date);
                return;
            }
            startActivity(ClockInfoFragment.newIntent(getActivity(), msgId, selectedRecord.getStime(), groupNumber));
        } else if (id == R.id.title_right_btn) {
            if (selectedRecord == null) {
                return;
            }

            // 统计
            TableResp2.Table.TableItem.TableItemParams params = new TableResp2.Table.TableItem.TableItemParams();
            // The summary report covers only the selected day: start, end and sdate are all its
            // stime, with timeType "1", and it opens under report code "1255".
            params.setGroupNumber(groupNumber);
            String dateStr = selectedRecord.getStime();
            params.setEndDate(dateStr);
            params.setStartDate(dateStr);
            params.timeType = "1";
            params.sdate = dateStr;
            params.setMsgId(msgId);
            String url = params.toJson();

            Intent intent = CommonReportsContainerFragment.newIntent(getActivity(), "1255", groupNumber,
                    url,
                    TextUtils.join(",", Utility.toList(messageType)),
                    groupType,
                    groupName,
                    groupId, null);
            intent.putExtra("show_time", true);
            startActivity(intent);
        } else if (id == R.id.item) {
            if (selectedRecord == null) {
                return;
            }

            // 统计
            TableResp2.Table.TableItem.TableItemParams params = new TableResp2.Table.TableItem.TableItemParams();
            // Same single-day parameters as the summary report, plus the enabled state, opened
            // under code "125501", which is also the value of messageType.
            params.setGroupNumber(groupNumber);
            String dateStr = selectedRecord.getStime();
            params.setEndDate(dateStr);
            params.setStartDate(dateStr);
            params.timeType = "1";
            params.sdate = dateStr;
            params.setMsgId(msgId);
            params.setEnabled(Constants.EnableState.enabled.intValue());
            String url = params.toJson();

            Intent intent = CommonReportsContainerFragment.newIntent(getActivity(), "125501", groupNumber,
                    url,
                    TextUtils.join(",", Utility.toList(messageType)),
                    groupType,
                    groupName,
                    groupId, null);
            intent.putExtra("show_time", true);
            startActivity(intent);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each group field prefers its argument and falls back to GroupSession when empty, so a
        // launch without group extras uses the current session's group.
        Bundle bundle = getArguments();
        groupId = bundle.getString("group_id");
        if (StringUtils.isEmpty(groupId)) {
            groupId = GroupSession.getGroupId2();
        }

        groupNumber = bundle.getString("group_number");
        if (StringUtils.isEmpty(groupNumber)) {
            groupNumber = GroupSession.getGroupNumber();
        }

        groupType = bundle.getString("group_type");
        if (StringUtils.isEmpty(groupType)) {
            groupType = GroupSession.getGroupType();
        }

        groupName = bundle.getString("group_name");
        if (StringUtils.isEmpty(groupName)) {
            groupName = GroupSession.getGroupName();
        }

        // messageType is fixed to "125501". It scopes the day search and is joined into the report
        // intents.
        messageType = "125501";
        // userType is looked up only after groupNumber is settled, and it has to be ready before
        // the header and button checks read it.
        userType = ContentQueries.Member.queryUserType(getActivity(), groupNumber, getCurrentUserId(), getCurrentUserId());
        msgId = bundle.getString("msg_id");
        // fromUserId is the sender of the task and feeds both the teacher check and the
        // summary-button check.
        fromUserId = bundle.getString("messaeg_from_user_id");
        relationJson = bundle.getString("json");
        clockService = MessageManager.getInstance(getAppContext());
        clockManager = new ClockManager(getAppContext());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        getGroupLogic();
        // Releases the message header and drops the reference, so the next view creation builds a
        // fresh one in initHeaderViews.
        if (headerView != null) {
            headerView.release();
            headerView = null;
        }
    }

    /**
     * Every playback or download event, whether it succeeds or fails, just redraws the list
     * through refreshAudioViews.
     */
    @Override
    public void onPlayError(AudioBubbleView.AudioPlayController ctrl, String path) {
        refreshAudioViews();
    }

    @Override
    public void onDownloadFailed(AudioBubbleView.AudioPlayController ctrl, String businessId, String id) {
        refreshAudioViews();
    }

    @Override
    public void onDownloadComplete(AudioBubbleView.AudioPlayController ctrl, String businessId, String id, String path) {
        refreshAudioViews();
    }

    @Override
    public void onPlayComplete(AudioBubbleView.AudioPlayController ctrl, String path) {
        refreshAudioViews();
    }

    /** Redraws the audio bubbles so they show the controller's new state. */
    private void refreshAudioViews() {
        // cardAdapter can be null before the list is set up; events that arrive then have nothing
        // to redraw.
        if (cardAdapter != null) {
            cardAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 过滤状态为 "2" 的消息
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Messages with status "2" are removed from the loaded list in place. Example: statuses
        // "1", "2", "2" leave one message for the super handler, while "2", "2" leave none.
        List<GroupMessage> msgList = (List<GroupMessage>) data;
        Iterator<GroupMessage> iterator = msgList.iterator();
        while (iterator.hasNext()) {
            GroupMessage message = iterator.next();
            if ("2".equals(message.getStatus())) {
                iterator.remove();
            }
        }
        // An empty result clears the adapter directly instead of passing an empty list on to
        // super.
        if (Utility.isEmpty(msgList)) {
            cardAdapter.setItems(null);
            cardAdapter.notifyDataSetChanged();
        } else {
            super.onLoadFinished(loader, data);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        createButton = (Button) view.findViewById(R.id.create_btn);
        createButton.setOnClickListener(this);
        createButton.setText(R.string.immediately_clock);
        // The screen shows one day at a time, so paging and pull-to-refresh are off and days
        // change only through the calendar.
        pullListView.disableLoadMore();
        pullListView.setCanRefresh(false);

        titleTextView.setText(R.string.detail);
        titleRightButton = (Button) view.findViewById(R.id.title_right_btn);
        titleRightButton.setOnClickListener(this);
        // Unlike isTeacher, the sender check here has no type-four exclusion. The app-manager
        // reply can also show this button, and the questionnaire reply can hide it.
        if (CommUtils.isSubTypeTwo(userType) || getCurrentUserId().equals(fromUserId)
                || (CommUtils.isTypeFive(groupType) && mIsManager)) {
            titleRightButton.setText(R.string.summary_str);
            titleRightButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the key row from the rank reply and routes its clicks to onClick. The text is set
     * through UIAction.setKeyText and kept to one ellipsized line. It returns early when
     * addSectionViews has not yet created keyView.
     */
    public void bindKeyRow(String teacherView) {
        if (ViewUtil.isNull(keyView)) {
            return;
        }
        final View tab = keyView;
        TextView keyTextView = (TextView) tab.findViewById(R.id.key);
        keyTextView.setTextColor(getResources().getColor(R.color.second_text_color));
        keyTextView.setSingleLine();
        keyTextView.setEllipsize(TextUtils.TruncateAt.END);
        tab.setOnClickListener(this);

        UIAction.setKeyText(tab, teacherView);
        final ImageView iconImageView = (ImageView) tab.findViewById(com.huawei.hms.R.id.icon);
        iconImageView.setImageResource(R.drawable.ic_clock_rank);
    }

    /**
     * Loads one day: it marks the day as selected, syncs the calendar and clock-in button, builds
     * a single-day search, clears the previous day's cards and requests the new ones plus the
     * day's records. It runs for the detail reply's default day, for calendar taps and after a
     * clock-in.
     */
    public void selectRecord(PunchRecord item) {
        showProgress(R.string.loading_data);
        selectedRecord = item;
        calendarView.setCurrentSelectData(selectedRecord);
        updateActionState(selectedRecord);
        // Start and end time are both the day's stime, so the search covers exactly that day;
        // search type 7 together with msgId ties it to this task.
        options = new SearchOptions(groupId, groupNumber, groupType, groupName);
        options.setMessageType(messageType);
        options.setSearchType(7);
        options.setMsgId(msgId);
        options.setUserId(getCurrentUserId());
        options.setStartTime(item.getStime());
        options.setEndTime(item.getStime());
        options.setTitle(getString(R.string.detail));
        options.setGroupName(groupName);
        final Message message = new Message();
        message.setGroupId(options.getGroupId());
        message.setExtensionType("down");
        message.setStartDate(options.getDate());
        message.setEndDate(options.getDate());
        // The current user id has to be numeric here, because Long.parseLong throws
        // NumberFormatException otherwise.
        message.setUserIdValue(Long.parseLong(options.getUserId()));
        initSearchMessage(message);
        this.message = message;
        hideComposeArea();
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        // Dropping the old list and notifying the adapter clears the previous day's cards while
        // the new search runs.
        if (itemList != null) {
            itemList.clear();
            itemList = null;
            if (cardAdapter != null) {
                cardAdapter.notifyDataSetChanged();
            }
        }

        this.getGroupLogic();
        onPrepareMessage(message);
        // The search is posted to the list view so it runs on a later pass of the UI loop; the
        // call is kept in pendingCall.
        pullListView.post(new Runnable() {
            @Override
            public void run() {
                pendingCall = messageService.searchMessages(message, getCurrentUserId(),
                        0, getMessageListType(), getMessageUri(), new WeakRefResponseListener(ClockDetailFragment.this));
            }
        });
        clockManager.requestDayRecords(msgId, item.getStime(), this);
    }

    @Override
    protected void handleResponse(Response httpResponse) {
        Request r = httpResponse.getRequestInfo();
        // The loading indicator is dismissed for every reply before the dispatch below.
        dismissLoading();
        int requestId = r.getRequestId();
        switch (requestId) {
            // For a successful message search, an empty list shows the empty header and skips
            // super, while a non-empty one removes that header. Null or failed replies go to super
            // unchanged.
            case 1024:
                MessageListResp messageListResp = (MessageListResp) httpResponse.getData();
                if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }

                if (messageListResp != null && messageListResp.getCode() == 1) {
                    if (Utility.isEmpty(messageListResp.getMessages())) {
                        addEmptyHeader();
                        break;
                    } else {
                        removeEmptyHeader();
                    }
                }

                super.handleResponse(httpResponse);
                break;
            // Progress counts. With no relation, the first user's numbers are shown; with a
            // relation, only the entry whose userId matches getUserId2, and nothing if no entry
            // matches. An empty list hides the progress header.
            case 32770:
                final UserNumberResp pWeek = (UserNumberResp) httpResponse.getData();
                if (pWeek == null) {
                    return;
                }
                List<UserNumberResp.UserNumber> numbers = pWeek.datas;
                if (Utility.isEmpty(numbers)) {
                    ViewUtil.hide(progressView);
                    return;
                }
                if (relationInfo == null) {
                    bindProgress(numbers.get(0));
                } else {
                    for (UserNumberResp.UserNumber number : numbers) {
                        if (String.valueOf(number.userId).equals(relationInfo.getUserId2())) {
                            bindProgress(number);
                            break;
                        }
                    }
                }
                break;
            // Rank summary, using only the first entry. Its name and numbers become the key row
            // text, with each number appended together with a "，" and deleteLast then called. The
            // section rows are added only when there are numbers to show.
            case 32771:
                final ItemListResp2 pfWeek = (ItemListResp2) httpResponse.getData();
                if (pfWeek == null) {
                    return;
                }
                final List<ItemListResp2.ItemEntry> listpf = pfWeek.datas;
                if (Utility.isEmpty(listpf)) {
                    return;
                }
                ItemListResp2.ItemEntry entry = listpf.get(0);
                final List<String> numberListpf;

                numberListpf = entry.numbers;
                if (Utility.isEmpty(numberListpf)) {
                    return;
                }

                addSectionViews();
                StrBuilder.Builder evaluationSb = StrBuilder.newBuilder();
                evaluationSb.append(entry.name, "：");
                for (String str : numberListpf) {
                    evaluationSb.append(str, "，");
                }
                evaluationSb.deleteLast();
                ViewUtil.show(keyView);
                bindKeyRow(evaluationSb.build());
                break;
            // App managers: if the current user is among them, the summary button is shown, on top
            // of the checks in onViewCreated.
            case 309:
                GroupResp resp = (GroupResp) httpResponse.getData();
                dismissLoading();
                if (resp == null || resp.getCode() != 1) {
                    UIAction.handleError(this, getActivity(), httpResponse, 0);
                } else {
                    List<AppInfo> appUserInfcos = resp.getAppManagers();
                    if (Utility.isEmpty(appUserInfcos)) {
                        return;
                    }
                    for (AppInfo f : appUserInfcos) {
                        if (f.getUserId().equals(getCurrentUserId())) {
                            titleRightButton.setText(R.string.summary_str);
                            titleRightButton.setVisibility(View.VISIBLE);
                            break;
                        }
                    }
                }
                break;
            // Questionnaire: hasQuestions is reset and questions with status "h" are removed. The
            // summary button is hidden when there is no questionnaire or no question remains.
            // Example: statuses "h", "a" leave one question, so hasQuestions becomes true and
            // onClick opens the Publish editor.
            case 1077: {
                QuestionInfo questionInfo = (QuestionInfo) httpResponse.getData();
                if (questionInfo == null) {
                    UIAction.handleError(this, getActivity(), httpResponse, 0);
                } else {
                    hasQuestions = false;
                    QuestionInfo.Questionnaire questionnaire = questionInfo.getQuestionnaire();
                    if (questionnaire == null) {
                        ViewUtil.hide(titleRightButton);
                        return;
                    }
                    if (Utility.isNotEmpty(questionnaire.getQuestions())) {
                        Iterator<QuestionInfo.Question> iterator = questionnaire.getQuestions().iterator();
                        while (iterator.hasNext()) {
                            if ("h".equals(iterator.next().status)) {
                                iterator.remove();
                            }
                        }
                    }
                    if (Utility.isEmpty(questionnaire.getQuestions())) {
                        ViewUtil.hide(titleRightButton);
                    } else {
                        hasQuestions = true;
                    }
                }
                break;
            }
            // Task detail: its extension type holds the punch report as JSON, which sets isRemedy,
            // fills the calendar and picks the starting day.
            case 1034: {
                MessageListResp messageListResp2 = (MessageListResp) httpResponse.getData();

                if (messageListResp2 == null) {
                    UIAction.handleError(this, getActivity(), httpResponse, 0);
                    return;
                }

                if (messageListResp2.getCode() == 1) {
                    // This triggers handleUiMessage, which binds the message header once the
                    // detail has loaded.
                    getUiHandler().sendEmptyMessage(0);
                    Message msg = messageListResp2.getMessage();
                    if (msg != null) {
                        String reportStr = msg.getExtensionType();
                        if (StringUtils.isNotEmpty(reportStr)) {
                            PunchReport report = Utility.fromJson(reportStr, PunchReport.class);
                            if (report == null) {
                                return;
                            }
                            // isremedy is an Integer, so it is null-checked before it is unboxed
                            // for the comparison with 1.
                            isRemedy = report.isremedy != null && report.isremedy == 1;
                            List<PunchRecord> records = report.records;
                            calendarView.setData(records);
                            if (Utility.isNotEmpty(records)) {
                                // Starts on the first record whose isShow is "2", otherwise on the
                                // first record. Example: isShow "1", "2", "2" selects the second
                                // record, and all "1" selects the first.
                                boolean selected = false;
                                for (PunchRecord record : records) {
                                    if ("2".equals(record.getIsShow())) {
                                        selected = true;
                                        selectRecord(record);
                                        break;
                                    }
                                }
                                if (!selected) {
                                    PunchRecord item = records.get(0);
                                    selectRecord(item);
                                }
                            }
                        }
                    }
                } else {
                    UIAction.handleError(this, getActivity(), httpResponse, 0);
                }
                break;
            }
            default:
                super.handleResponse(httpResponse);
                break;
        }
    }

    /**
     * Every UI message, including the one sent by the detail reply, binds headerView again to this
     * task and group.
     */
    @Override
    protected boolean handleUiMessage(android.os.Message msg) {
        headerView.bindMessage(this, getCurrentUserId(), msgId, groupId, groupNumber, groupName, groupType);
        return false;
    }

    /**
     * Carries only the task id, so the group fields are left to the fallbacks in onCreate.
     */
    public static Intent newIntent(Context context, String msgId) {
        Intent intent = NormalActivity.createIntent(context, ClockDetailFragment.class);
        intent.putExtra("msg_id", msgId);
        return intent;
    }

    /**
     * Adds the group's id, number, name and type through NormalActivity.putGroupExtras, next to
     * msg_id.
     */
    public static Intent newIntentWithGroup(Context context, String msgId, String groupId, String groupNumber,
                                            String groupName, String groupType) {
        Intent intent = NormalActivity.createIntent(context, ClockDetailFragment.class);
        intent.putExtra("msg_id", msgId);
        NormalActivity.putGroupExtras(
                intent,
                groupId,
                groupNumber,
                groupName,
                groupType);
        return intent;
    }

    /**
     * Turns the first three counts into shares of the sum of all counts. Example: numbers [3, 1,
     * 1] give a total of 5, ratios 0.6, 0.2 and 0.2, and count texts formatted from 3, 1 and 1. It
     * reads indices 0 to 2 of the list.
     */
    private void bindProgress(UserNumberResp.UserNumber number) {
        if (number == null || ViewUtil.isNull(progressView)) {
            return;
        }
        List<Integer> numberList = number.numbers;
        int totalNumber = 0;
        for (int n : numberList) {
            totalNumber += n;
        }
        progressView.setUserName(number.name);
        progressView.setProgress(
                ratio(numberList.get(0), totalNumber),
                ratio(numberList.get(1), totalNumber),
                ratio(numberList.get(2), totalNumber));
        progressView.setCountTexts(getString(R.string.number_fmt, numberList.get(0)),
                getString(R.string.number_fmt, numberList.get(1)),
                getString(R.string.number_fmt, numberList.get(2)));
    }

    /**
     * Returns 0 when the total is 0 instead of dividing; otherwise it gives a float share, so 2
     * out of 8 gives 0.25.
     */
    private float ratio(Integer make, Integer totalNumber) {
        return totalNumber == 0 ? 0f : make / totalNumber.floatValue();
    }

    /**
     * Calendar cells without a stime are ignored, since selectRecord builds its search and date
     * range from stime.
     */
    @Override
    public void onDayClick(PunchRecord item) {
        if (StringUtils.isNotEmpty(item.getStime())) {
            selectRecord(item);
        }
    }

    /**
     * The clock-in button shows for an unpunched day whose isShow is "2". When remedy is enabled,
     * an unpunched isShow "1" day also shows it and sets remarkDate from its yyyyMMdd stime,
     * reformatted by DateUtils. Any other day clears remarkDate.
     */
    public void updateActionState(PunchRecord item) {
        createButton.setVisibility("2".equals(item.getIsShow()) && "0".equals(item.getHavePunch()) ? View.VISIBLE : View.GONE);

        if (isRemedy && "0".equals(item.getHavePunch()) && "1".equals(item.getIsShow())) {
            createButton.setVisibility(View.VISIBLE);
            remarkDate = DateUtils.formatDate(DateUtils.parseDate("yyyyMMdd", item.getStime()));
        } else {
            remarkDate = null;
        }
    }

    @Override
    protected boolean allowLoadMore() {
        return false;
    }

    @Override
    protected void setupNotchOffset() {
    }
}
