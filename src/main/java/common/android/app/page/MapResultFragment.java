/*
 * Lists the places participants gave for one map question. onCreate reads the message, question
 * and user ids from the arguments. onViewCreated sets the titles and attaches an empty string
 * adapter to the list. onActivityCreated then asks PraxisManager for the map answers, so the
 * adapter exists before any response comes back. handleResponse takes only request 4378: on code 1
 * it parses each participant's content as a MapInfo and adds one three-line row of name, place
 * title and address.
 */
package common.android.app.page;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.PraxisManager;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.logic.transport.data.QuestionnaireData2;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.List;

/**
 * The places answered to a map question: one row a participant, with the name, the place's
 * title and its address.
 */
@FragmentName("MapResultFragment")
public class MapResultFragment extends BaseFragment2 {
    private String msgId;
    private String questionId;
    private String userId;
    /**
     * Created in onViewCreated and filled by handleResponse.
     */
    private ArrayAdapter<String> adapter;

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must hold the ListView with id list that onViewCreated looks up.
        return inflater.inflate(R.layout.pref_sub_list_divider, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The keys match the extras that ResultIntentFactory puts.
        msgId = args.getString("msg_id");
        questionId = args.getString("question_id");
        userId = args.getString("userId");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // A null title becomes empty; the subtitle is passed through as it is.
        UIAction.setTitleText(this, StringUtils.nullToEmpty(args.getString("title")));
        UIAction.setSubTitleText(this, args.getString("sub_title"));
        // Backed by a growable list, so clear() and add() in handleResponse can change it.
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        ((ListView) view.findViewById(R.id.list)).setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        new PraxisManager(getActivity().getApplicationContext())
                .loadMapInfo(questionId, msgId, userId, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        // Every other request id goes to the base class unchanged.
        if (response.getRequestInfo().getRequestId() != 4378) {
            super.handleResponse(response);
            return;
        }
        QuestionnaireData2 data = (QuestionnaireData2) response.getData();
        // Missing data, or a code other than 1, shows the response's message and leaves the
        // current rows as they are.
        if (data == null || data.getCode() != 1) {
            UIAction.showResponseMessage(this, getActivity(), response, 0);
            return;
        }
        // Cleared first so that a repeated response replaces the rows. A null participant list
        // then leaves the list empty.
        adapter.clear();
        List<QuestionnaireData2.ParticipantInfo> participants = data.getParticipants();
        if (participants == null) {
            return;
        }
        for (QuestionnaireData2.ParticipantInfo p : participants) {
            // Participants with no content get no row.
            if (StringUtils.isEmpty(p.getContent())) {
                continue;
            }
            QuestionInfo.MapInfo place = QuestionInfo.MapInfo.fromJson(p.getContent());
            // The name comes first. With no name, a title of Library and no address, the row is
            // "\nLibrary\n".
            adapter.add(StringUtils.nullToEmpty(p.getUserName()) + "\n" + StringUtils.emptyIfNull(place.title)
                    + "\n" + StringUtils.emptyIfNull(place.address));
        }
    }
}
