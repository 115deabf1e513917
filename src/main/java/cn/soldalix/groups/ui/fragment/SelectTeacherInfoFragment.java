/*
 * Shows one of two lists for a teacher archive, chosen by the "type" argument: type 1 shows the
 * positional titles held in a staff archive, and type 2 shows duty categories. onCreate reads the
 * type. onViewCreated builds the identity from device info, then the adapter and an optional
 * footer. onActivityCreated creates the TeacherManager and calls loadData. Replies reach
 * handleResponse by request id and fill the one shared adapter; for type 1 a cached archive is
 * shown first, and the network reply then replaces it. In "user_self" mode, rows and the footer
 * open the archive editor with request code 1, and an OK result reloads the list.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.TeacherManager;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.StaffArchive;
import cn.soldalix.groups.logic.transport.data.UserInfoWrapper;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.SimpleListAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

@FragmentName("SelectTeacherInfoFargment")
public class SelectTeacherInfoFragment extends BaseListFragment4 {

    /**
     * Built in onViewCreated. Its value is the group id sent with every request, its key is the
     * subtitle, and its extra selects edit mode ("user_self") or read-only mode. It must be set
     * before initAdapter and addFooterView, which both read extra.
     */
    private TeacherManager.TeacherEntry identity;
    /**
     * Created only in onActivityCreated, so loadData cannot run before that point.
     */
    private TeacherManager requestClient;
    private String groupId;
    private SimpleListAdapter adapter;
    /**
     * 1 for positional titles, 2 for duty categories; read from the arguments in onCreate, before
     * any view method uses it.
     */
    private int type;

    /**
     * Builds the adapter only once; later calls keep the existing one. For type 1, "user_self"
     * mode gets pref_item_a rows and other users get pref_item rows, both using SubjectFormatter.
     * Type 2 gets pref_item with the third argument false and CategoryFormatter. Any other type
     * keeps a pref_item_a adapter with no item provider.
     */
    @SuppressWarnings("unchecked")
    private void initAdapter() {
        if (adapter == null) {
            adapter = new SimpleListAdapter<>(getActivity(), R.layout.pref_item_a, true);
            if (type == 1) {
                if (!identity.extra.equals("user_self")){
                    adapter = new SimpleListAdapter<>(getActivity(), R.layout.pref_item, true);
                    adapter.setItemProvider(new SubjectFormatter());
                }else {
                    adapter.setItemProvider(new SubjectFormatter());
                }
            } else if (type== 2) {
                adapter = new SimpleListAdapter<>(getActivity(), R.layout.pref_item, false);
                adapter.setItemProvider(new CategoryFormatter());
            }
        }
    }

    /**
     * Only for type 1 in "user_self" mode, appends a pref_item row labelled with the add-course
     * title. Its id is custom_id so that onClick can tell it apart from list rows. It is added
     * before setAdapter in onViewCreated.
     */
    private void addFooterView() {
        if (type == 1) {
            if (identity.extra.equals("user_self")) {
                View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.pref_item, listView, false);
                footerView.setOnClickListener(this);
                footerView.setId(R.id.custom_id);
                final TextView keyView = (TextView) footerView.findViewById(R.id.key);
                keyView.setText(R.string.add_category_course_title);
                listView.addFooterView(footerView);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The identity must exist before initAdapter and addFooterView below, because both read
        // its extra field.
        this.identity = Utility.buildDeviceInfo(getActivity());
        this.groupId = identity.value;
        UIAction.setSubTitleText(this, StringUtils.emptyIfNull(identity.key));
        initAdapter();
        addFooterView();
        listView.setAdapter(adapter);
        // In "user_self" mode no empty view is set, so the footer row stays reachable while the
        // list has no items.
        if (!identity.extra.equals("user_self")){
            UIAction.setListEmptyView(listView, getActivity(), null);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initHandler runs before loadData sends requests, whose replies come back through
        // handleResponse.
        initHandler();
        this.requestClient = new TeacherManager(getActivity().getApplicationContext());
        loadData();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires non-null arguments. A missing "type" reads as 0, which matches neither list and
        // gives a title id of 0.
        type = getArguments().getInt("type");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
       // The footer opens the editor with null JSON, which starts a new entry. Request code 1
       // makes onActivityResult reload the list on success.
       if (id == R.id.custom_id) {
            startActivityForResult(NormalActivity.createTeacherArchiveIntent(getActivity(), 1, null), 1);
        }else {
           super.onClick(v);
       }
    }

    @Override
    protected void handleResponse(Response response) {
        // A reply that arrives after the fragment is detached is dropped, because the calls below
        // need an attached activity.
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // 11010 carries the staff archive for type 1. Code 1 means success; null data or any
            // other code shows the response message instead.
            case 11010:{
                StaffArchive value = (StaffArchive) response.getData();
                if(value != null && value.getCode() == 1) {
                    applyTeacherList( value);
                }else {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                }
                break;
            }
            // 11013 answers the type 2 duty request, and its categories replace all adapter items.
            case 11013:{
                CategoryResp value = (CategoryResp) response.getData();
                if(value != null && value.getCode() == 1) {
                    List<CategoryResp.Category> list = value.getDatas2();
                    adapter.setItems(list);
                    adapter.notifyDataSetChanged();
                }else {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                }
                break;
            }
            // The loading indicator is dismissed whatever the outcome. On success the fragment
            // finishes with an empty result intent.
            case 11012:{
                dismissLoading();
                StaffArchive value = (StaffArchive) response.getData();
                if(value != null && value.getCode() == 1) {
                    finishWithResult(new Intent());
                } else {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                }
                break;
            }
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    protected int getTitleResId() {
        if (type == 1) {
            return R.string.teacher_development_archive_job_title;
        } else if (type == 2) {
            return R.string.teacher_development_archive_duty;
        }
        return 0;
    }

    /**
     * Uses only the first user entry: its user JSON is parsed again as a StaffArchive, and its
     * positional titles are filtered to those with a non-empty grant date. For example, three
     * titles where one lacks a date give two rows. A null or empty user list, a null first entry,
     * or JSON that parses to null leaves the adapter untouched and sends no broadcast.
     */
    private void applyTeacherList(StaffArchive value ) {
        List<StaffArchive.StaffMember> list = value.getUsers();
        if (list != null && !list.isEmpty()) {
            UserInfoWrapper.UserDetail data = list.get(0);
            if (data  == null)
                return;
            StaffArchive archive = StaffArchive.fromJson(data.getUserJson());
            if (archive == null)
                return;
            List<StaffArchive.StaffMember> items = archive.getPositionalTitles();
            List<StaffArchive.StaffMember> items1 = new ArrayList<StaffArchive.StaffMember>();
            for (StaffArchive.StaffMember item : items) {
                if (!StringUtils.isEmpty(item.getGrantDate())) {
                    items1.add(item);
                }
            }
                adapter.setItems(items1);
                adapter.notifyDataSetChanged();
                //刷新页面
                Intent intent = new Intent();
                intent.setAction("refresh_list");
                // The local "refresh_list" broadcast goes out on the application context. It fires
                // both for the cached copy and for the network reply.
                LocalBroadcastManager.getInstance(getAppContext()).sendBroadcast(intent);

            }
        }

    /**
     * Type 1 shows the archive cached under the group id joined with 11010 before asking the
     * server, so rows can appear while the request runs. Type 2 only requests duties, passing 0L.
     * Any other type sends nothing.
     */
    private void loadData() {
        if (this.type == 1) {
            String key = TeacherManager.joinKeys(this.groupId, String.valueOf(11010));
            StaffArchive archive = Utility.getContentFromCache(getActivity(), getCurrentUserId(), key, StaffArchive.class);
            if (archive != null) {
                applyTeacherList(archive);
            }
            this.requestClient.loadTeacherBaseInfo(groupId, new WeakRefResponseListener(this));
        } else if (this.type == 2) {
            this.requestClient.loadTeacherDuty(groupId, 0L, new WeakRefResponseListener(this));
        }
    }

    @Override
    protected int getHeaderLayoutId() {
        return -1;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.pref_sub_list_view;
    }

    /**
     * Formats type 2 rows: the category name is the key and its value is shown as-is, with null
     * fields shown as empty text.
     */
    private class CategoryFormatter implements SimpleListAdapter.SimpleItem<CategoryResp.Category> {

        @Override
        public String getValue(CategoryResp.Category data) {
            return StringUtils.emptyIfNull(data.getValue());
        }

        @Override
        public CharSequence getKey(CategoryResp.Category data) {
            String a = StringUtils.emptyIfNull(data.getName());
            // Names longer than 9 characters are cut to their first 9 characters and the ellipsis
            // string is appended, so a 12-character name shows 9 characters plus the ellipsis.
            return a.length() >9?a.substring(0, 9) + getString(R.string.teacher_development_archive_ellipsis):a;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows open the editor only for type 1 in "user_self" mode. The tapped member is passed as
        // JSON so the editor starts from it, and request code 1 brings a reload on success.
        if (this.type == 1 && identity.extra.equals("user_self")) {
            StaffArchive.StaffMember staffMember = (StaffArchive.StaffMember) parent.getItemAtPosition(position);
            String json = staffMember.toJsonString();
            startActivityForResult(NormalActivity.createTeacherArchiveIntent(getActivity(), 1, json), 1);
    }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        // Only an OK result with a non-null intent for request code 1 reloads the list. Other
        // codes and cancelled results go to the base class.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 1:
                    loadData();
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Formats type 1 rows: the position name is the key, and the value is the first ten characters
     * of the grant date, so a date followed by a time shows only the date part. A non-empty grant
     * date must have at least ten characters, because substring(0, 10) throws otherwise.
     */
    private class SubjectFormatter implements SimpleListAdapter.SimpleItem<StaffArchive.StaffMember> {

        @Override
        public String getValue(StaffArchive.StaffMember data) {
            String grantDate = data.getGrantDate();
            if (StringUtils.isEmpty(grantDate))
                return "";
            return grantDate.substring(0, 10);
        }

        @Override
        public CharSequence getKey(StaffArchive.StaffMember data){
            return StringUtils.emptyIfNull(data.getPositionName());
        }
    }


}
