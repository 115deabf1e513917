/*
 * Settings page for a group conversation, built from rows added at runtime to a vertical
 * container. onCreate reads the message type, group type and group number from the arguments and
 * looks up the conversation id, and onViewCreated prepares the inflater and container.
 * onActivityCreated sets the title and, only when a subclass reports items, builds the remind,
 * table setting and add table rows. Tagged rows are handled in onClick, which opens the remind
 * page for a result or a web page; the remind row's text comes from a remind settings request
 * answered in handleResponse.
 */
package cn.soldalix.groups.ui.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.H5PageUrls;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.logic.transport.data.RemindSettingsResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.NormalActivityUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ViewUtil;

@FragmentName("BaseSettingFragment")
public class SettingFragment extends BaseFragment {

    protected String conversationId;
    private LayoutInflater inflater;
    protected String messageType;
    protected String groupType;
    protected String groupNumber;
    private LinearLayout itemContainer;
    /**
     * Last remind settings received; its id, when present, is sent to the remind page as book_id.
     */
    private RemindSettingsResp.RemindSet remindSet;

    private TextView remindView;

    public ViewGroup buildItems() {
        // onClick tells rows apart by these string tags, not by view id.
        remindView = addTaggedTextItem(R.string.app_remind_fmt, this, "tag_remind");
        addTaggedTextItem(R.string.summary_setting, this, "tag_table_setting");
        addTaggedTextItem(R.string.table_add, this, "tag_add_new_table");
        // Without a group number no request is made and the rows keep their default text.
        if (groupNumber == null) {
            return itemContainer;
        }

        showProgress();
        GroupManager remindSettingsManager = new GroupManager(getActivity().getApplicationContext());
        remindSettingsManager.getRemindSettings(conversationId, messageType, getCurrentUserId(), createWeakResponseListener());
        return itemContainer;
    }

    @Override
    protected void handleResponse(Response response) {
        // Only request id 351 is handled here; every other response goes to the base handler
        // unchanged.
        if (response.getRequestInfo().getRequestId() != 351) {
            super.handleResponse(response);
            return;
        }
        RemindSettingsResp object = (RemindSettingsResp) response.getData();
        remindSet = object.remindSets;
        // A reply without remind sets leaves remindSet null, so a later remind click sends no
        // book_id.
        if (null == remindSet) {
            return;
        }
        String description = remindSet.description;
        // An empty description leaves the row's current text in place.
        if (ViewUtil.isNotNull(remindView) && StringUtils.isNotEmpty(description)) {
            remindView.setText(description);
        }
    }

    public CheckBox addCheckItem(@NonNull int id, @StringRes int key) {
        // The pref_item_check layout must hold a CheckBox under chk_is_work_on for this cast to
        // succeed.
        return (CheckBox)
                addTextItem(R.layout.pref_item_check, id, R.id.chk_is_work_on, key, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showTitle(R.string.exam_score_grade_set);
        // isItemsEmpty returns true here, so by default no rows are built; a subclass returns
        // false to get them.
        if (isItemsEmpty()) {
            return;
        }
        buildItems();
    }

    @Override
    public void onClick(View v) {
        // Rows with a String tag are handled here; untagged views, such as the title-bar buttons,
        // fall through to BaseFragment.onClick.
        Object o = v.getTag();
        if (o instanceof String) {
            String s = (String) o;
            switch (s) {
                case "tag_remind": {
                    Intent intent = SetRemindFragment.createIntent(getActivity(), messageType, conversationId);
                    if (remindSet != null && remindSet.id != null) {
                        intent.putExtra("book_id", remindSet.id);
                    }
                    // When the remind page returns a non-empty string under the key text, the
                    // callback writes it over the remind row.
                    startActivityWithCallback(intent, 8738, new ResultCallback() {
                        @Override
                        public void onResult(int requestCode, int resultCode, Intent data) {
                            String description = data.getStringExtra("text");
                            if (ViewUtil.isNotNull(remindView) && StringUtils.isNotEmpty(description)) {
                                remindView.setText(description);
                            }
                        }
                    });
                    break;
                }
                case "tag_table_setting": {
                    // Both table rows open a web page titled summary_setting for the current
                    // group; they differ only in the page URL.
                    String url = H5PageUrls.getInstance().formatH5Url(getActivity(), H5PageUrls.getInstance().reportSetupUrl,
                            GroupSession.getGroupNumber(),messageType);
                    Intent intent = ViewWebPage.createIntent(getActivity(), getActivity().getString(R.string.summary_setting), url);
                    ViewWebPage.putGroupExtras(intent, GroupSession.getGroupId2(),
                            GroupSession.getGroupNumber(), GroupSession.getGroupName(), GroupSession.getGroupType(),messageType);
                    startActivity(intent);
                    break;
                }
                case "tag_add_new_table": {
                    String url = H5PageUrls.getInstance().formatH5Url(getActivity(), H5PageUrls.getInstance().reportSetupListUrl,
                            GroupSession.getGroupNumber(),messageType);
                    Intent intent = ViewWebPage.createIntent(getActivity(), getActivity().getString(R.string.summary_setting), url);
                    ViewWebPage.putGroupExtras(intent, GroupSession.getGroupId2(),
                            GroupSession.getGroupNumber(), GroupSession.getGroupName(), GroupSession.getGroupType(),messageType);
                    startActivity(intent);
                    break;
                }
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // These are the same keys that createIntent writes.
        messageType = bundle.getString("message_type");
        groupType = bundle.getString("group_type");
        groupNumber = bundle.getString("group_number");
        // The conversation id is looked up from the local group content by group number and
        // current user.
        conversationId = ContentQueries.GroupInfo2.queryPIdByNumber(getActivity(), ContentUris2.GroupUris.GROUP_CONTENT_URI2, groupNumber, getCurrentUserId());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewCreated runs before onActivityCreated, so the inflater and container exist when
        // buildItems adds rows.
        inflater = LayoutInflater.from(getActivity());
        itemContainer = findViewByIdSafe(R.id.setting_items);
        // If the layout lacks setting_items, a detached vertical LinearLayout is used instead;
        // buildItems returns it so a caller can place it.
        if (null == itemContainer) {
            itemContainer = new LinearLayout(getActivity());
            itemContainer.setOrientation(LinearLayout.VERTICAL);
        }
    }

    public static Intent createIntent(Context context,
                                      Class clazz, String messageType, String groupType, String groupNumber) {
        return NormalActivityUtil
                .createFragmentIntent(context, clazz)
                .putExtra("message_type", messageType)
                .putExtra("group_type", groupType)
                .putExtra("group_number", groupNumber);
    }

    public <T> T addTextItem(@LayoutRes int layout, @NonNull int id,
                @IdRes int valueId, @StringRes int key, @Nullable View.OnClickListener listener) {
        // Rows are inflated against the container to get its layout params, but they are only
        // added by the explicit addView below.
        View view = inflater.inflate(layout, itemContainer, false);
        view.setId(id);
        view.setOnClickListener(listener);
        TextView titleView = (TextView) view.findViewById(R.id.key);
        titleView.setText(key);
        itemContainer.addView(view);
        // The view found under valueId is returned with an unchecked cast to whatever type the
        // caller expects, so a wrong type fails at the caller's assignment.
        return (T) view.findViewById(valueId);
    }

    public <T> T addTaggedItem(@LayoutRes int layout, @IdRes int valueId, @StringRes int key,
                               @Nullable View.OnClickListener listener, Object tag) {
        View view = inflater.inflate(layout, itemContainer, false);
        view.setOnClickListener(listener);
        TextView titleView = (TextView) view.findViewById(R.id.key);
        titleView.setText(key);
        view.setTag(tag);
        itemContainer.addView(view);
        return (T) view.findViewById(valueId);
    }

    public TextView addTextItem(@NonNull int id, @StringRes int key, View.OnClickListener listener) {
        return (TextView) addTextItem(R.layout.pref_item_a, id, R.id.value, key, listener);
    }

    public TextView addTaggedTextItem(@StringRes int key, View.OnClickListener listener, Object tag) {
        return (TextView) addTaggedItem(R.layout.pref_item_a, R.id.value, key, listener, tag);
    }

    @Override
    protected int getRootLayoutId() {
        // Replaces BaseFragment's getLayoutId default, so this layout is the one inflated as the
        // root.
        return R.layout.base_setting_fragment;
    }

    public boolean isItemsEmpty() {
        return true;
    }
}
