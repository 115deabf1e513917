/*
 * Shows the current user's attendance on a month calendar with summary counts and the punch rows
 * of the selected day. On view creation it requests the current month's records and today's
 * detail, and each later selection requests that day's detail and, when the month changes, that
 * month's records. Replies come back through handleResponse, split by request id. The record list
 * marks abnormal days in schemeMap, counts late/early and absent days, and stores each record in
 * recordMap by its date. The calendar-detail reply feeds showDetail, which needs the matching
 * recordMap entry, so day rows appear only once that month's list has arrived. Tapping an absence
 * row fetches an app URL and opens it as a web page.
 */
package cn.soldalix.oem.ly_fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AttendanceService;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.H5PageUrls;
import cn.soldalix.groups.logic.transport.data.AttendanceRecord;
import cn.soldalix.groups.logic.transport.data.CalendarResp;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.RecordListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * @Description: 考勤日历
 */
@FragmentName("LYAttendanceCalendarFragment")
public class LYAttendanceCalendarFragment extends BaseFragment implements CalendarView.OnCalendarSelectListener {

    /**
     * Selecting a date outside the calendar's range is ignored.
     */
    @Override
    public void onCalendarOutOfRange(Calendar calendar) {
    }

    @Override
    public void onCalendarSelect(Calendar calendar, boolean isClick) {
        int year = calendar.getYear();
        int month = calendar.getMonth();
        int dayOfMonth = calendar.getDay();
        updateTitle(year,month);
        // Month records are fetched only when the selected year or month differs from the one already
        // loaded. Day records are fetched on every selection.
        if(currentMonth != month || currentYear != year) {
            // From a selection the end day is always 31; only the first load in onViewCreated
            // passes the current day.
            loadMonthRecords(year, month, 31);
            currentMonth = calendar.getMonth();
            currentYear = year;
        }
        loadDayRecords(year, month, dayOfMonth);
    }

    private void loadDayRecords(int year, int month, int day) {
        showLoading();
        // The zero-padded form must match the record dates used as recordMap keys: year Y, month
        // 3, day 7 gives "Y-03-07". showDetail reads that entry back.
        selectedDate = String.format(Locale.CHINA, "%d-%s-%s", year, twoDigit(month), twoDigit(day));
        attendanceLogic.queryDayRecords(getCurrentUserId(), selectedDate, createWeakResponseListener());
    }

    private void loadMonthRecords(int year, int month, int day) {
        Map<String,String> params = new HashMap<>();
        params.put("userId", getCurrentUserId());
        // The range always starts at day 01 of the month, and the end day is zero-padded the same
        // way.
        params.put("startDate", String.format("%s-%s-01", String.valueOf(year), twoDigit(month)));
        params.put("endDate", String.format("%s-%s-%s", String.valueOf(year), twoDigit(month), twoDigit(day)));
        attendanceLogic.queryMonthRecords(params, createWeakResponseListener());
    }

    /**
     * java.util.Calendar months start at 0, hence the +1 to the library's 1-based months. Entries
     * are keyed by the calendar's toString, so a second mark for the same day replaces the first.
     */
    private void addScheme(java.util.Calendar dateTime, boolean isAbnormal) {
        Calendar calendar = createCalendar(dateTime.get(java.util.Calendar.YEAR),
            dateTime.get(java.util.Calendar.MONTH) + 1,
            dateTime.get(java.util.Calendar.DAY_OF_MONTH),
            isAbnormal);
        schemeMap.put(calendar.toString(),calendar);

    }

    /**
     * Both maps are only ever added to, so marks and records from earlier loaded months stay in
     * place.
     */
    private Map<String,Calendar> schemeMap;
    private AttendanceService attendanceLogic;

    private Calendar createCalendar(int year, int month, int day, boolean isAbnormal) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        // Absent days are passed false and late or early days true, so the two cases get different
        // mark colours.
        calendar.setSchemeColor(isAbnormal ? 0xFFFD604E : 0xFFC5C5C5);
        return calendar;
    }

    public static Intent newIntent(Context context) {
        return createIntent(context, LYAttendanceCalendarFragment.class);
    }

    private TextView yearMonthView;
    private CalendarView calendarView;
    /**
     * Month and year that were last requested for records; onCalendarSelect compares against them
     * to skip reloading the same month.
     */
    private int currentMonth;
    private int currentYear;
    private LinearLayout bottomLayout;
    private TextView lateCountView;
    private TextView lackCountView;
    private TextView nameView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_ly_attendance_calendar;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onClick(View v) {
        // The absence row's inner ll_lack view, wired in addLackItem, triggers a URL request with
        // a fixed id; the GroupResp reply is handled in handleResponse.
        if(R.id.ll_lack == v.getId()) {
            showLoading();
            GroupManager.getInstance(getAppContext()).getAppUrl(getCurrentUserId(), "1317", createWeakResponseListener());
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, before any view or request exists, so the response handlers can
        // always write to them.
        schemeMap = new HashMap<>();
        attendanceLogic = new AttendanceService(this.getAppContext());
        recordMap = new HashMap<>();
    }

    private String twoDigit(int number) {
        if (number < 10) {
            return "0" + number;
        } else {
            return String.valueOf(number);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.attendance_records);
        yearMonthView = (TextView) view.findViewById(R.id.yearMonth);
        calendarView = (CalendarView) view.findViewById(R.id.calendarView);
        calendarView.setOnCalendarSelectListener(this);
        bottomLayout = (LinearLayout) view.findViewById(R.id.ll_bottom);
        lateCountView = (TextView) view.findViewById(R.id.tv_late_count);
        lackCountView = (TextView) view.findViewById(R.id.tv_lack_count);
        nameView = (TextView) view.findViewById(R.id.tv_name);
        // The first load starts from the calendar's current date: records from day 01 through
        // today, plus today's detail.
        currentMonth = calendarView.getCurMonth();
        currentYear = calendarView.getCurYear();
        updateTitle(calendarView.getCurYear(), currentMonth);
        loadMonthRecords(calendarView.getCurYear(), currentMonth, calendarView.getCurDay());
        loadDayRecords(calendarView.getCurYear(), currentMonth, calendarView.getCurDay());
    }

    private void updateTitle(int year, int month) {
        yearMonthView.setText(getString(R.string.year_month, year, month));
    }

    private Map<String, AttendanceRecord> recordMap;
    private String selectedDate;

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        if(8466 == requestId) {
            RecordListResp resp = (RecordListResp)response.getData();
            // Only code 1 counts as success; any other reply shows a message and leaves counts and
            // marks unchanged.
            if(resp == null || 1 !=  resp.getCode()) {
                UIAction.showResponseMessage(this, getActivity(), response, 0);
                return;
            }
            List<AttendanceRecord> records = resp.getData();
            if(Utility.isCollectionEmpty(records)) {
                // An empty list shows zero counts but passes no marks to the calendar, so earlier
                // marks remain visible.
                lateCountView.setText(String.format(Locale.CHINA, getString(R.string.late_or_early), 0));
                lackCountView.setText(String.format(Locale.CHINA, getString(R.string.sbsent), 0));
                return;
            }
            int lateCount = 0;
            int lackCount = 0;
            for(AttendanceRecord record : records) {
                // Every record is stored, even one whose date fails to parse; such a record is
                // neither marked nor counted.
                recordMap.put(record.getDate(), record);
                java.util.Calendar calendar = DateUtils.parseCalendar("yyyy-MM-dd", record.getDate());
                if(calendar == null) continue;
                // Absence takes precedence: a record that is both absent and late counts once, as
                // absent, with the false mark.
                if(record.isAbsenteeism()) {
                    addScheme(calendar, false);
                    lackCount++;
                } else {
                    if(record.isLate() || record.isEarly()) {
                        addScheme(calendar, true);
                        lateCount++;
                    }
                }
            }
            // The whole accumulated map is handed over, including days from previously loaded
            // months.
            calendarView.setSchemeDate(schemeMap);
            lateCountView.setText(String.format(Locale.CHINA, getString(R.string.late_or_early), lateCount));
            lackCountView.setText(String.format(Locale.CHINA, getString(R.string.sbsent), lackCount));
        } else if(8467 == requestId) {
            // The detail reply and the URL reply close the loading indicator; the record-list
            // branch does not.
            dismissLoading();
            CalendarResp resp = (CalendarResp) response.getData();
            if(resp == null || 1 != resp.getCode()) {
                UIAction.showResponseMessage(this, getActivity(), response, 0);
                return;
            }
            showDetail(resp.data);
        } else if(369 == requestId) {
            dismissLoading();
            GroupResp resp = (GroupResp) response.getData();
            if(resp == null || resp.getCode() != 1) {
                UIAction.showResponseMessage(null, getContext(), response, 0);
                return;
            }
            String url = resp.getAppUrl();
            if (StringUtils.isEmpty(url)) {
                return;
            }
            // isAuto=1 is added only if the URL lacks it, and the page opens with an empty title,
            // flagged as coming from a third app.
            url = H5PageUrls.appendParamIfAbsent(url, "isAuto", "1");
            final Intent viewIntent = ViewWebPage.createIntent(getContext(), "", url);
            ViewWebPage.setFromThirdApp(viewIntent, true);
            startActivity(viewIntent);
        } else {
            super.handleResponse(response);
        }
    }

    private void showDetail(CalendarResp.CalendarData data) {
        // Rows of the previous day are cleared first, and the area stays hidden unless an add
        // method below shows it.
        bottomLayout.removeAllViews();
        bottomLayout.setVisibility(View.GONE);
        // A null reply or a recordMap with no records yet leaves the area empty.
        if(recordMap.isEmpty() || null == data) return;
        List<AttendanceRecord> agileCalendarDetailCals = data.agileCalendarDetailCal;
        if(Utility.isCollectionEmpty(agileCalendarDetailCals)) {
            nameView.setVisibility(View.GONE);
            return;
        }
        // The shift name is taken from the first calendar entry only; a null first entry hides the
        // name.
        AttendanceRecord first = agileCalendarDetailCals.get(0);
        if(null != first) {
            nameView.setVisibility(View.VISIBLE);
            nameView.setText(String.format(getString(R.string.class_name), first.getShiftName()));
        } else {
            nameView.setVisibility(View.GONE);
        }
        AttendanceRecord dayRecord = recordMap.get(selectedDate);
        // Punch rows need the month record for the selected date; without it only the shift name
        // is shown.
        if(dayRecord == null) return;
        List<AttendanceRecord> cardRecords = pickFirstAndLast(data.agileCalendarDetailCard);
        if(Utility.isCollectionEmpty(cardRecords)) {
            if(dayRecord.isAbsenteeism()) {
                addLackItem();
            }
        } else if(1 == cardRecords.size()) {
            String punchTime = cardRecords.get(0).getPunchTime();
            int hour = Integer.parseInt(punchTime.substring(0, 2));
            if(hour < 12) {
                addNormalItem(punchTime);
                addLackItem();
            } else {
                addLackItem();
                addNormalItem(punchTime);
            }
        } else {
            // With two punches, late applies to the first punch and early to the second, each
            // getting its own hint; with neither flag both rows are normal.
            if(dayRecord.isLate() && !dayRecord.isEarly()) {
                addLateItem(cardRecords.get(0).getPunchTime(), getString(R.string.late_hint));
                addNormalItem(cardRecords.get(1).getPunchTime());
            } else if(!dayRecord.isLate() && dayRecord.isEarly()) {
                addNormalItem(cardRecords.get(0).getPunchTime());
                addLateItem(cardRecords.get(1).getPunchTime(), getString(R.string.early));
            } else if(dayRecord.isLate() && dayRecord.isEarly()) {
                addLateItem(cardRecords.get(0).getPunchTime(), getString(R.string.late_hint));
                addLateItem(cardRecords.get(1).getPunchTime(), getString(R.string.early));
            } else {
                addNormalItem(cardRecords.get(0).getPunchTime());
                addNormalItem(cardRecords.get(1).getPunchTime());
            }
            // An absence flag adds its row after the two punch rows.
            if(dayRecord.isAbsenteeism()) {
                addLackItem();
            }
        }
    }

    /**
     * Lists that are null, empty or of size two or less come back unchanged; longer ones become a
     * new two-item list, so punches [a, b, c, d] give [a, d].
     */
    private List<AttendanceRecord> pickFirstAndLast(List<AttendanceRecord> dayRecords) {
        if(Utility.isCollectionEmpty(dayRecords)) return dayRecords;
        if(dayRecords.size() <= 2) return dayRecords;
        List<AttendanceRecord> records = new ArrayList<>();
        records.add(dayRecords.get(0));
        records.add(dayRecords.get(dayRecords.size() - 1));
        return records;
    }

    /**
     * Each add method makes the area visible, so one added row is enough to show it.
     */
    private void addLackItem() {
        View itemView = View.inflate(getContext(), R.layout.item_attendance_lack, null);
        // The click on ll_lack goes to onClick, which requests the web page URL.
        itemView.findViewById(R.id.ll_lack).setOnClickListener(this);
        bottomLayout.addView(itemView);
        bottomLayout.setVisibility(View.VISIBLE);
    }
    private void addNormalItem(String time) {
        View normalView = View.inflate(getContext(), R.layout.item_attendance_normal, null);
        TextView nTextView = (TextView) normalView.findViewById(R.id.tv_time);
        nTextView.setText(time);
        bottomLayout.addView(normalView);
        bottomLayout.setVisibility(View.VISIBLE);
    }
    private void addLateItem(String time, String type) {
        View lateView = View.inflate(getContext(), R.layout.item_attendance_late, null);
        TextView timeView = (TextView) lateView.findViewById(R.id.tv_time);
        TextView typeView = (TextView) lateView.findViewById(R.id.tv_type);
        timeView.setText(time);
        typeView.setText(type);
        bottomLayout.addView(lateView);
        bottomLayout.setVisibility(View.VISIBLE);
    }
}
