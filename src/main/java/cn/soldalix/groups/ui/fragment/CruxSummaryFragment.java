/*
 * Lets the user write a summary about one contact and send it as a group message. onCreate reads
 * the contact id, season and name from the arguments. onActivityCreated then asks CruxManager for
 * any stored summary, and handleResponse puts the returned text into the editor. On send,
 * buildMessage takes the message built by PublishMessageFragment and moves the typed text into a
 * behaviour record stored as the message JSON. The visible content becomes a mention of the
 * contact, and the contact is the only user notified.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CruxManager;
import cn.soldalix.groups.logic.transport.data.BehaviorRecord;
import cn.soldalix.groups.logic.transport.data.DataList;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.view.MentionUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录小结
 */
@FragmentName("PublishCruxSummaryFragment")
public class CruxSummaryFragment extends PublishMessageFragment {

    /**
     * Read from the "contact_id" argument in onCreate. It is sent with the load request, parsed as
     * a long in buildMessage, and used as both the mention target and the single notify entry.
     */
    private String contactId;
    private String season;

    private String contactName;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.options).setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initHandler();

        CruxManager manager = new CruxManager(getActivity().getApplicationContext());
        // The request uses contactId and season, which onCreate has already set. The reply is
        // expected in handleResponse under request id 11265.
        manager.loadCruxSummary(getCurrentUserId(),
                groupNumber, contactId, season,
                new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies that arrive after the fragment is detached are dropped without touching the
        // editor.
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        // Only the summary load is handled here; any other request id goes to the parent's
        // handling unchanged.
        if (requestId != 11265) {
            super.handleResponse(response);
            return;
        }

        DataList r = (DataList) response.getData();

        // A null body or a code other than 1 leaves the editor as it is, with no message shown.
        if (r == null || r.getCode() != 1) {
            return;
        }

        List<DataList.DataItem> la = r.getDatas();
        if (la == null || la.isEmpty()) {
            return;
        }

        // Each non-empty item's content is followed by a newline and empty items are skipped. For
        // example, items "a", "" and "b" give "a\nb\n", trailing newline included.
        StringBuilder sb = new StringBuilder();
        for (DataList.DataItem item : la) {
            String content = item.getContent();
            if (StringUtils.isEmpty(content)) {
                continue;
            }

            sb.append(StringUtils.nullToEmpty(item.getContent()));
            sb.append("\n");
        }
        getEditText().setText(sb.toString());
        // Puts the caret after the prefilled text so the user continues typing at the end.
        getEditText().setSelection(getEditText().getText().length());
    }

    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    @Override
    protected int getTitleResId() {
        return R.string.crux_summary_title;
    }

    @Override
    protected int getInputHintResId() {
        return R.string.crux_summary_hint;
    }

    @Override
    protected int getEmptyContentError() {
        return R.string.crux_summary_empty_toast;
    }

    @Override
    protected String getMessageType() {
        return "1191";
    }

    @Override
    protected Message buildMessage(boolean needResend) {
        Message message = super.buildMessage(needResend);
        if (message == null) {
            return null;
        }

        BehaviorRecord behaviorRecord = new BehaviorRecord();
        // contactId must be a decimal number, because Long.parseLong throws NumberFormatException
        // for null or non-numeric text.
        behaviorRecord.setUserId(Long.valueOf(Long.parseLong(contactId)));
        // The typed text must be copied before the content is replaced below, or the record would
        // hold the mention text instead.
        behaviorRecord.setContent(message.getContent());

        message.setMsgJson(behaviorRecord.toJson());
        message.setContent(MentionUtil.buildMentionText(contactName, contactId, true));


        ArrayList<String> notifies = new ArrayList<>();
        notifies.add(contactId);
        message.setNotify(notifies);


        return message;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // With no arguments the page closes and the contact fields stay null.
        if (bundle == null) {
            finishSelf();
            return;
        }
        contactId = bundle.getString("contact_id");
        season = bundle.getString("season");
        contactName = bundle.getString("contact_name");
    }
}
