/*
 * Shows a month calendar as a non-selectable header above the inherited message list. Picking a
 * day clears the locally stored messages and requests that single day's access records for the
 * searched group. onCalendarSelect updates the year-month label and calls reloadForDate, which
 * formats the day, resets both footers, shows the progress bar and sends the request through
 * loadMessagesOfDate. A response with request id 1024 that reports success with no messages shows
 * an empty-state footer instead of reaching the parent. Loader results with id 1 drop older
 * interface messages per group-and-type key before swapping them into the adapter on the main
 * thread, and id 1112 applies an unread summary.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UnreadStatistics;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.logic.transport.data.GetMessageListOptions;
import cn.soldalix.groups.logic.transport.data.MessageResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.Main;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

@FragmentName("AccessManagementDetailFragment")  //  学生详情 班级出入管理
public class AccessManagementCalendarFragment extends SearchMessageFragment implements CalendarView.OnCalendarSelectListener

{
    private CalendarView calendarView;
    private TextView yearMonthText;
    /**
     * Empty-state footer, inflated on first use and then reused.
     */
    private View emptyFooterView;
    /**
     * Tracks whether emptyFooterView is attached, so it is added at most once and removed only
     * when present.
     */
    private boolean emptyFooterAdded;

    /**
     * Inflates the calendar with the list as parent only for layout params, keeps references to
     * the label and calendar, and registers this fragment for day selection.
     */
    private void addCalendarHeader() {
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.view_calendar, getListView(), false);
        yearMonthText = (TextView) header.findViewById(R.id.yearMonth);
        calendarView = (CalendarView) header.findViewById(R.id.calendarView);
        calendarView.setOnCalendarSelectListener(this);
        // The final false makes the header non-selectable, so taps on the calendar are not handled
        // as list item clicks.
        getListView().addHeaderView(header,getListView(),false);
    }
    /**
     * Idempotent: repeated calls reuse the same view and never add a second footer.
     */
    private void showEmptyFooter() {
        ListView listView = getListView();
        if (emptyFooterView == null) {
            emptyFooterView = LayoutInflater.from(getActivity()).inflate(R.layout.view_empty_access_management, listView, false);
        }
        if (!emptyFooterAdded) {
            listView.addFooterView(emptyFooterView, listView, false);
            emptyFooterAdded = true;
        }
    }

    private void hideEmptyFooter() {
        if (emptyFooterAdded) {
            getListView().removeFooterView(emptyFooterView);
            emptyFooterAdded = false;
        }
    }
    /**
     * Removes the parent's load-more footer; does nothing when pullListView is not set.
     */
    private void hideLoadMoreFooter() {
        if (pullListView != null)
            pullListView.removeFooterView2();
    }


    /**
     * Builds a NormalActivity intent hosting this fragment, passing the search params as JSON
     * under "options" and clearing any activities above an existing instance.
     */
    public static Intent createIntent(Context context, SearchParams params) {
        Intent intent = NormalActivity.createIntent(context, AccessManagementCalendarFragment.class);
        intent.putExtra("options", params.toJson70());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }
    /**
     * Zero-pads month and day below 10 before filling the year_month_day resource, e.g. month 3
     * and day 7 become "03" and "07", while 11 and 25 stay as they are.
     */
    private String  formatDate(Calendar calendar){
        int year = calendar.getYear();
        int m = calendar.getMonth();
        String month = null;
        if(m<10){
            // Concatenating the int 0 with the empty string gives "0", so m = 3 yields "03".
            month = 0+""+m;
        }else {
            month = String.valueOf(m);
        }
        int d = calendar.getDay();
        String day = null;
        if(d<10){
            day = 0+""+d;
        }else {
            day = String.valueOf(d);
        }

        return getString(R.string.year_month_day, year, month, day);
    }

    /**
     * Unlike formatDate, the month is passed here without padding.
     */
    private void showYearMonth(int year, int month) {
        yearMonthText.setText(getString(R.string.year_month, year, month));
    }

    /**
     * Using the same date as start and end limits the request to one day of
     * "access_management_person" records.
     */
    private void loadMessagesOfDate(String date) {
        GetMessageListOptions options = new GetMessageListOptions();
        options.setExtension("access_management_person");
        options.setGroupId(searchGroupNumber);
        options.setStartDate(date);
        options.setEndDate(date);
        options.setType(messageType);
        // Cancels the outstanding request so that only the latest selected day's request stays in
        // flight.
        if (pendingCall != null) {
            pendingCall.cancel();
        }
        // requestSeq is incremented before each request, giving every call a new sequence number.
        pendingCall = messageService.loadMessageList(options, getCurrentUserId(), ++requestSeq, getMessageListType(), getMessageUri(), cursor, createWeakResponseListener());
    }

    @Override
    protected void handleResponse(Response response) {
        // Only request id 1024 gets the special handling; every other response goes straight to
        // the parent.
        if (response.getRequestInfo().getRequestId() == 1024) {
            // 刷新数据
            if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
            }

            MessageResp resp = (MessageResp) response.getData();
            // Code 1 with an empty list shows the empty footer and returns early, skipping the
            // parent's handling; any other result restores the load-more footer first.
            if (resp != null && 1 == resp.getCode() && Utility.isEmpty((Collection<?>) resp.getMessages())) {
                showEmptyFooter();
                return;
            } else if (pullListView != null){
                pullListView.initFooterView();
            }
        }
        super.handleResponse(response);
    }

    /**
     * Replaces the parent's view setup without calling super; its only job is to add the calendar
     * header.
     */
    @Override
    protected void initViews() {
        addCalendarHeader();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        final int id = loader.getId();
        switch (id) {
            case 1:
            {
                synchronized (messageList) {
                    final ArrayList<GroupMessage> messages = (ArrayList<GroupMessage>) data;
                    // With no messages, the adapter is cleared and redrawn only if it still holds
                    // items; the empty footer is left to handleResponse.
                    if (Utility.isEmpty((Collection<?>) messages)) {
                        if (Utility.isNotEmpty((Collection<?>) cardAdapter.getItems())) {
                            cardAdapter.setItems(null);
                            cardAdapter.notifyDataSetChanged();
                        }
                        return;
                    }
                    hideEmptyFooter();
                    bindAdapter(cardAdapter);
                    // 过滤新消息的时间
                    addDisposable(Observable.fromArray(messages)
                            .flatMap((Function<ArrayList<GroupMessage>, ObservableSource<ArrayList<GroupMessage>>>)
                                    messages1 -> {
                                        // For each interface message the key is group number plus
                                        // type, with "1135" when the type is blank. The first time
                                        // seen is stored; a later message with create time at or
                                        // above the stored value advances it, and an older one is
                                        // removed. Example: stored 1000, a message at 900 is
                                        // dropped, one at 1200 is kept and the stored value
                                        // becomes 1200.
                                        Iterator<GroupMessage> iterator = messages1.iterator();
                                        while (iterator.hasNext()) {
                                            GroupMessage m = iterator.next();
                                            final String type = m.getType();
                                            if (m.isInterface()) {
                                                final String sequencesKey = String.format("%s_%s", searchGroupNumber, Utility.isBlank(type) ? "1135" : type);
                                                final String time = lastMessageTimes.get(sequencesKey);
                                                long cTime = m.getCreateTime();
                                                if (StringUtils.isEmpty(time)) {
                                                    lastMessageTimes.put(sequencesKey, String.valueOf(cTime));
                                                } else {
                                                    long lastCTime = Long.parseLong(time);
                                                    if (cTime >= lastCTime) {
                                                        lastMessageTimes.put(sequencesKey, String.valueOf(cTime));
                                                    } else {
                                                        // Removal changes the loader's own list, since
                                                        // fromArray emits that same list object.
                                                        iterator.remove();
                                                    }
                                                }
                                            }
                                        }
                                        return Observable.just((ArrayList<GroupMessage>) messages1);
                                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe((Consumer<ArrayList<GroupMessage>>) messages2 -> {
                                // Keeps the old list so it can be recycled only after the adapter
                                // already points at the new one.
                                final ArrayList<GroupMessage> oldMessages = messageList;
                                messageList = messages2;
                                cardAdapter.setItems(messages2);
                                cardAdapter.setViewMode(displayMode);
                                cardAdapter.notifyDataSetChanged();
                                recycleMessages(oldMessages);
                                onMessagesLoaded(messages2);
                                showMessageList(messageList);
                            }));
                }
            }
            break;

            // Applies the unread summary and, when hosted by Main, forwards it so the activity can
            // refresh.
            case 1112:{
                final UnreadStatistics.MessageSummaryResult result = (UnreadStatistics.MessageSummaryResult) data;
                if (result != null) {
                    applySummary(result);

                    FragmentActivity activity = getActivity();
                    if (activity instanceof Main) {
                        ((Main) activity).onRefreshEvent(result);
                    }
                }
            }break;
            default:
                break;
        }

    }
    @Override
    public void onCalendarOutOfRange(Calendar calendar) {



    }
    @Override
    public void onCalendarSelect(Calendar calendar, boolean isClick) {
        // Any exception during label update or reload is printed and swallowed, so a failed reload
        // does not crash the calendar callback.
        try {
            showYearMonth(calendar.getYear(), calendar.getMonth());
            reloadForDate(calendar);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Needs calendarView to have been set by addCalendarHeader before this runs; the label
        // starts at the calendar's current year and month.
        showYearMonth(calendarView.getCurYear(), calendarView.getCurMonth());
    }



    private void reloadForDate(Calendar calendar) {

        // The formatted day also goes into the inherited message's start and end dates, along with
        // the request options.
        String date = formatDate(calendar);
        message.setStartDate(date);
        message.setEndDate(date);
        Activity activity = getActivity();
        if (activity != null) {
            // Deletes every row under the message URI so that the previous day's stored messages
            // are not shown; skipped while detached.
            activity.getContentResolver().delete(getMessageUri(), null, null);
        }
        hideEmptyFooter();
        hideLoadMoreFooter();
        // The progress bar stays visible until handleResponse sees request id 1024.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        loadMessagesOfDate(date);
    }
}
