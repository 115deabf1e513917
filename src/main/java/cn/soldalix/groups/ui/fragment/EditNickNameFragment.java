package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.classmanage.request.GroupClassRequest;
import cn.soldalix.groups.e.request.invite.UserProfile;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;

/**
 * Edits a member's nickname in one group. The name is sent as a profile update (request 2055),
 * which also stores the group's members again, so the caller reads the new name from its local
 * member record; the new name also comes back under "text".
 * Its openers name the same values under different keys (record: item_id, record_id or
 * relation_id; group: group_number or group_id; person: person_id or contact_id; user type:
 * user_type or identity_type; group type: group_type or source_type), so each is read from the
 * first key present.
 */
@FragmentName("EditNickNameFragment")
public class EditNickNameFragment extends EditSingleTextFragment {

    private String recordId;
    private String groupNumber;
    private String personId;
    private String userType;
    private String groupType;
    private String nickname;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        recordId = firstOf(args, "item_id", "record_id", "relation_id");
        groupNumber = firstOf(args, "group_number", "group_id");
        personId = firstOf(args, "person_id", "contact_id");
        userType = firstOf(args, "user_type", "identity_type");
        groupType = firstOf(args, "group_type", "source_type");
    }

    private static String firstOf(Bundle args, String... keys) {
        for (String key : keys) {
            Object value = args.get(key);
            if (value != null) {
                return String.valueOf(value);
            }
        }
        return null;
    }

    @Override
    protected void returnText(String text) {
        // Without the record or the group there is nothing to update.
        if (StringUtils.isEmpty(recordId) || StringUtils.isEmpty(groupNumber)) {
            return;
        }
        nickname = text;
        UserProfile profile = new UserProfile();
        profile.setId(recordId);
        profile.setUserId(personId);
        profile.setGroupId(groupNumber);
        profile.setUserType(userType);
        profile.setName(text);
        ArrayList<UserProfile> profiles = new ArrayList<>();
        profiles.add(profile);
        initHandler();
        new GroupClassRequest(getActivity().getApplicationContext()).modifyPersonInfo(profiles, groupType,
                getCurrentUserId(), new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        if (response.getRequestInfo().getRequestId() == 2055) {
            BaseResp2 resp = (BaseResp2) response.getData();
            if (resp == null || resp.getCode() != 1) {
                UIAction.showResponseMessage(this, getActivity(), response, 0);
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("text", nickname);
            finishWithResult(intent);
        } else {
            super.handleResponse(response);
        }
    }
}
