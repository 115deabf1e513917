/*
 * Renders a plan message as a vertical card: the plan text at the top, then a child area with one
 * row for each log entry. Entries with no message id become tappable action rows. Entries with an
 * id become text rows, whose content is cut to three lines, linkified once and then cached on the
 * entry. bindPlan fills the plan text and, for synthesized plans whose end day has arrived,
 * gathers time records and log entries (querying them or making placeholders through fillWeekLogs)
 * before passing them to setLogInfo. Row views are reused between binds through two lists, and
 * clicks are routed by view id to the ActionListener. setListeners must be called before bindPlan,
 * because bindPlan copies the span listeners into view tags.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.LinkMovementMethod;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

public class PlanLogView extends LinearLayout implements View.OnClickListener {

    private TextView planContentView;

    private LinearLayout childLayout;

    /**
     * Put on the plan and log text views as a keyed tag so their spans can reach it; null until
     * setListeners runs.
     */
    private TextFormatter.ApprovalInfo.ApprovalInfoGroup topicClickListener;

    private MentionUtil.MentionSpan.OnMentionClickListener atClickListener;

    /**
     * While null, onClick ignores every click.
     */
    private ActionListener listener;

    /**
     * Last plan bound; onClick passes it along for action-row and log-row clicks.
     */
    private GroupMessage plan;

    /**
     * Passed to Utility.buildTruncatedText when truncated text is cached.
     */
    private int position;

    /**
     * Row views built by the previous setLogInfo; they are taken from the front and reused before
     * any new row is inflated.
     */
    private ArrayList<View> actionItemViews;
    private ArrayList<View> logViews;

    public PlanLogView(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
    }

    public PlanLogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
    }

    public PlanLogView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(LinearLayout.VERTICAL);
    }

    public PlanLogView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.action_item) {
            if (listener == null) {
                return;
            }
            // The tag is the entry set by addActionView.
            GroupMessage.LogEntry logEntry = (GroupMessage.LogEntry) view.getTag();
            if (logEntry != null) {
                listener.onActionItemClick(logEntry, plan.getMsgId(), plan);
            }
        } else if (id == R.id.plan_content) {
            if (listener == null) {
                return;
            }
            GroupMessage groupMessage = (GroupMessage) view.getTag();
            if (groupMessage != null) {
                int localStatus = groupMessage.getLocalStatus();
                // Clicks on a plan whose local status is -14, -12 or -13 are not forwarded.
                if (localStatus != -14 && localStatus != -12 && localStatus != -13) {
                    listener.onPlanContentClick(groupMessage.getMsgId(), groupMessage);
                }
            }
        } else if (id == R.id.log_content) {
            if (listener == null) {
                return;
            }
            GroupMessage.LogEntry logEntry = (GroupMessage.LogEntry) view.getTag();
            if (logEntry != null) {
                int localStatus = logEntry.getLocalStatus();
                if (localStatus != -14 && localStatus != -12 && localStatus != -13) {
                    listener.onLogContentClick(logEntry.getMsgId(), plan);
                }
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // bindPlan and the row builders use these two views directly, so binding must wait until
        // inflation has finished.
        planContentView = (TextView) findViewById(R.id.plan_content);
        childLayout = (LinearLayout) findViewById(R.id.child_view);
    }

    /**
     * Rebuilds the rows in entry order. For example, entries [action, action, log, action] pass
     * counts 0, 1, then 0 after the reset. It does not clear childLayout itself; bindPlan does
     * that first.
     */
    public void setLogInfo(ArrayList<GroupMessage.LogEntry> logEntries) {

        final LayoutInflater inflater = LayoutInflater.from(getContext());
        final ArrayList<View> actionViews = new ArrayList<>();
        final ArrayList<View> logViews = new ArrayList<>();
        int count = 0;
        for (GroupMessage.LogEntry logEntry : logEntries) {
            if (StringUtils.isEmpty(logEntry.getMsgId())) {
                addActionView(logEntry, inflater, actionViews, count);
                count++;
            } else {
                addLogView(logEntry, inflater, logViews);
                // a sent log restarts the count of pending action items
                if (count > 0) {
                    count = 0;
                }
            }
        }
        // The lists are swapped only after the loop, so the row builders can drain the old lists
        // while the new ones fill. Old views left unused are dropped here.
        this.actionItemViews = actionViews;
        this.logViews = logViews;
    }

    public void bindPlan(GroupMessage plan, final int position, boolean isSynthetized, String groupNumber) {
        // A null plan hides the whole card and leaves the previous state in place.
        if (plan == null) {
            setVisibility(GONE);
            return;
        }
        this.plan = plan;
        this.position = position;

        setVisibility(VISIBLE);
        CharSequence parsedContent = plan.getParsedContent();
        if (parsedContent == null) {
            String title = plan.getTitle();
            // A full-width colon joins the title and the content; with no title, only the content
            // is shown.
            final String text = StringUtils.isEmpty(title) ? plan.getContent() : title + "：" + plan.getContent();
            planContentView.setText(text);
            ViewTreeObserver vo = planContentView.getViewTreeObserver();
            // Truncation needs a line count, so it waits for the first layout pass after the text
            // is set.
            vo.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The tag is reset to the current plan below. If the view has been rebound to
                    // another plan before layout fires, this listener removes itself without
                    // caching anything.
                    if (planContentView.getTag() != plan) {
                        planContentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        return;
                    }
                    CharSequence t;
                    // limit the shown text to three lines
                    if (planContentView.getLineCount() >= 4) {
                        // getLineStart(3) is the offset where the fourth line begins. The text is
                        // cut one character before it and "..." is added. For example, if line
                        // four starts at 60, characters 0 to 58 are kept.
                        int offset = planContentView.getLayout().getLineStart(3);
                        t = planContentView.getText().subSequence(0, offset - 1) + "...";
                    } else {
                        t = planContentView.getText();
                    }
                    CharSequence s = LinkifyHelper.linkify(getContext(), t);
                    s = Utility.buildTruncatedText(getContext(), s, PlanLogView.this.position);
                    // Caching on the plan sends later binds to the else branch, which skips the
                    // layout pass.
                    plan.setParsedContent(s);
                    planContentView.setText(s);
                    planContentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        } else {
            planContentView.setText(parsedContent);
        }

        planContentView.setTag(plan);
        planContentView.setOnClickListener(this);
        planContentView.setMovementMethod(LinkMovementMethod.getInstance());
        planContentView.setTag(R.id.tag_on_topic_click_listener, topicClickListener);
        planContentView.setTag(R.id.tag_on_at_click_listener, atClickListener);

        // Rows are cleared on every non-null bind, so a plan that is not synthesized, or one that
        // returns early below, shows no rows. The old views stay in the reuse lists.
        childLayout.removeAllViews();

        if (isSynthetized) {
            String fromUserId = plan.getFromUserId();
            ArrayList<ContentQueries.TimeRecord> timeRecords = plan.getTimes();
            if (timeRecords == null || timeRecords.isEmpty()) {
                // When the plan has no times cached, they are queried by group number and message
                // id and then cached on the plan.
                timeRecords = ContentQueries.TimeRecord.queryByMsgId(getContext(), groupNumber, plan.getMsgId());
                if (timeRecords == null || timeRecords.isEmpty()) {
                    return;
                } else {
                    plan.setTimes(timeRecords);
                }
            }

            Date endTime = null;
            Date startTime = null;
            // If several records share a type, the last one with a non-empty time wins.
            for (ContentQueries.TimeRecord v : timeRecords) {
                if ("end".equals(v.getType())) {
                    if (!StringUtils.isEmpty(v.getTime())) {
                        endTime = DateUtils.parseDate(getContext(), v.getTime());
                    }
                }
                if ("start".equals(v.getType())) {
                    if (!StringUtils.isEmpty(v.getTime())) {
                        startTime = DateUtils.parseDate(getContext(), v.getTime());
                    }
                }
            }
            if (endTime == null || startTime == null) {
                return;
            }
            // Rows appear only once the end date is at or before the start of today. For example,
            // an end date of tomorrow's start returns here.
            Date today = DateUtils.getDayStart(new Date());
            if (!(endTime.equals(today) || endTime.before(today))) {
                return;
            }

            // Entries built once are cached on the plan. Placeholders are created only when the
            // group number equals the plan's sender id.
            ArrayList<GroupMessage.LogEntry> logEntries = plan.getSynthetizedLogs();
            if (logEntries == null || logEntries.isEmpty()) {
                logEntries = plan.getLogs();
                logEntries = fillWeekLogs(getContext(), logEntries, startTime,
                        StringUtils.areEqual(groupNumber, fromUserId));
            }
            plan.setSynthetizedLogs(logEntries);
            setLogInfo(logEntries);
        }
    }

    /**
     * True while the current time has not passed d plus one day and twelve hours. For example, for
     * d at a day's start, this stays true until noon of the next day.
     */
    protected boolean isNotExpired(Date d) {
        Calendar today = Calendar.getInstance();
        today.setTime(d);
        today.add(Calendar.DAY_OF_MONTH, 1);
        today.add(Calendar.HOUR_OF_DAY, 12);
        Date todayDate = new Date();
        return !today.getTime().before(todayDate);
    }

    /**
     * Walks up to five days in a row from startTime and stops at the first day later than now.
     * With no actual logs, it returns only placeholders, or an empty list when shouldCreate is
     * false. Otherwise it appends placeholders for unlogged days to actualLogs itself and returns
     * that same list. Placeholders have no message id, so setLogInfo shows them as action rows.
     */
    protected ArrayList<GroupMessage.LogEntry> fillWeekLogs(Context context,
                                                            ArrayList<GroupMessage.LogEntry> actualLogs,
                                                            Date startTime, boolean shouldCreate) {
        ArrayList<GroupMessage.LogEntry> result = new ArrayList<>();
        Calendar today = Calendar.getInstance();
        today.setTime(startTime);
        String[] weeks = context.getResources().getStringArray(R.array.week_array);

        Date now = new Date();
        if (actualLogs == null || actualLogs.isEmpty()) {
            if (!shouldCreate) {
                return result;
            }

            // Expired days are skipped but still use up one of the five steps.
            for (int i = 1; i <= 5; i++) {
                if (today.getTime().after(now)) {
                    break;
                }
                if (!isNotExpired(today.getTime())) {
                    today.add(Calendar.DATE, 1);
                    continue;
                }
                GroupMessage.LogEntry logEntry = new GroupMessage.LogEntry();
                int day = today.get(Calendar.DAY_OF_WEEK);
                // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so (day + 5) % 7 maps
                // Monday (2) to index 0 and Sunday (1) to index 6.
                logEntry.setTitle(context.getString(R.string.week_log_title_fmt, weeks[(day + 5) % 7]));
                String time = DateUtils.formatDate(context, today.getTime());
                logEntry.setMTime(time);
                today.add(Calendar.DATE, 1);
                result.add(logEntry);
            }
            return result;
        }

        // add placeholder entries for the days that have no log yet
        for (int i = 1; i <= 5; i++) {
            if (today.getTime().after(now)) {
                break;
            }
            String day = DateUtils.formatDate(context, today.getTime());
            GroupMessage.LogEntry existLog = null;
            for (GroupMessage.LogEntry l : actualLogs) {
                // A day counts as logged when its formatted date matches an entry's mTime.
                if (StringUtils.matches(day, l.getMTime())) {
                    existLog = l;
                    break;
                }
            }
            if (existLog == null && shouldCreate) {
                if (!isNotExpired(today.getTime())) {
                    today.add(Calendar.DATE, 1);
                    continue;
                }
                GroupMessage.LogEntry logEntry = new GroupMessage.LogEntry();
                int d = today.get(Calendar.DAY_OF_WEEK);
                logEntry.setTitle(context.getString(R.string.week_log_title_fmt, weeks[(d + 5) % 7]));
                String t = DateUtils.formatDate(context, today.getTime());
                logEntry.setMTime(t);
                result.add(logEntry);
            }
            today.add(Calendar.DATE, 1);
        }
        // This changes the caller's list, which bindPlan took from plan.getLogs().
        if (!result.isEmpty()) {
            actualLogs.addAll(result);
        }
        return actualLogs;
    }

    private void addLogView(GroupMessage.LogEntry logEntry, LayoutInflater inflater, ArrayList<View> newLogViews) {

        View logV;
        // A row from the previous bind is reused when one is left; otherwise a new one is
        // inflated.
        if (logViews == null || logViews.isEmpty()) {
            logV = inflater.inflate(R.layout.plan_log_text, childLayout, false);
        } else {
            logV = logViews.remove(0);
        }
        final TextView logTextView = (TextView) logV.findViewById(R.id.log_content);
        logTextView.setMovementMethod(LinkMovementMethod.getInstance());
        logTextView.setTag(R.id.tag_on_topic_click_listener, topicClickListener);
        logTextView.setTag(R.id.tag_on_at_click_listener, atClickListener);
        logTextView.setTag(logEntry);
        logTextView.setOnClickListener(this);
        CharSequence charSequence = logEntry.getParsedContent();
        if (charSequence == null) {
            String title = logEntry.getTitle();
            CharSequence text = StringUtils.isEmpty(title) ? logEntry.getContent() : title + "：" + logEntry.getContent();
            logTextView.setText(text);
            // post defers truncation to a later turn of the main thread's queue, after the row has
            // been added to childLayout below.
            logTextView.post(new Runnable() {
                @Override
                public void run() {
                    CharSequence t;
                    if (logTextView.getLineCount() >= 4) {
                        int offset = logTextView.getLayout().getLineStart(3);
                        t = logTextView.getText().subSequence(0, offset - 1) + "...";
                    } else {
                        t = logTextView.getText();
                    }
                    CharSequence s = LinkifyHelper.linkify(getContext(), t);
                    // Reads the position field when the task runs, not when it was posted.
                    s = Utility.buildTruncatedText(getContext(), s, position);
                    logEntry.setParsedContent(s);
                    logTextView.setText(s);
                }
            });
        } else {
            logTextView.setText(charSequence);
        }

        newLogViews.add(logV);
        // Rows are appended in call order, so they match the order of the entry list.
        childLayout.addView(logV);
    }

    /**
     * count is this row's index within the current run of consecutive action rows. The key text
     * shows the entry's title, or an empty string when the title is null.
     */
    private void addActionView(GroupMessage.LogEntry logEntry, LayoutInflater inflater, ArrayList<View> newActionViews, int count) {
        View actionItemV;
        if (actionItemViews == null || actionItemViews.isEmpty()) {
            actionItemV = inflater.inflate(R.layout.card_action_item, childLayout, false);
        } else {
            actionItemV = actionItemViews.remove(0);
        }
        View actionItem = actionItemV.findViewById(R.id.action_item);
        // onClick reads this tag back to find the tapped entry.
        actionItem.setTag(logEntry);
        actionItem.setOnClickListener(this);
        TextView key = (TextView) actionItemV.findViewById(R.id.key);
        String time = logEntry.getTitle();
        key.setText(StringUtils.nullToEmpty(time));

        childLayout.addView(actionItemV);
        if (count < 1) {
            actionItem.setBackgroundResource(R.drawable.bg_card_action_item);
        } else {
            actionItem.setBackgroundResource(R.drawable.bg_card_action_item);
        }
        newActionViews.add(actionItemV);
    }

    /**
     * The values are only stored here; views receive them at the next bindPlan or setLogInfo.
     */
    public void setListeners(TextFormatter.ApprovalInfo.ApprovalInfoGroup topicClickListener,
                             MentionUtil.MentionSpan.OnMentionClickListener atClickListener,
                             ActionListener actionListener) {
        this.topicClickListener = topicClickListener;
        this.atClickListener = atClickListener;
        this.listener = actionListener;
    }

    /**
     * Receives the clicks routed by onClick: action rows, log rows and the plan text.
     */
    public interface ActionListener {
        void onActionItemClick(GroupMessage.LogEntry logEntry, String msgId, GroupMessage plan);

        void onLogContentClick(String msgId, GroupMessage plan);

        void onPlanContentClick(String msgId, GroupMessage groupMessage);
    }


    public interface Listener {
    }
}
