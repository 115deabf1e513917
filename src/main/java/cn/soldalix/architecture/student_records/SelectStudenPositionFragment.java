/*
 * Reads its arguments in onCreate and turns the positions already held into the preselected ids.
 * fetchData then asks for the school's positions of the chosen type, and handleResponse hands them
 * to the base list through onCategoriesLoaded. When the base list returns the checked entries
 * through finishWithCategories, they are merged with the held list into one jobs list and wrapped
 * as archive JSON inside a user detail. That detail is sent as a member update, and only a
 * successful reply to it broadcasts the reload and closes the page.
 */
package cn.soldalix.architecture.student_records;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp.Category;
import cn.soldalix.groups.logic.transport.data.StudentArchives;
import cn.soldalix.groups.logic.transport.data.UserInfoWrapper;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.BaseListFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a student's positions of a school (type 1: school positions, type 2: class positions)
 * from the school's positions of that type (request 1352). The positions the student holds
 * start checked; on confirm the chosen ones are saved into the student's archive with status "1",
 * the dropped ones with status "d", and the record pages are told to reload (MODIFY_INFO).
 */
@FragmentName("SelectStudenPositionFragment")
public class SelectStudenPositionFragment extends BaseListFragment2 {

    private String schoolId;
    private int type;
    private String contactId;
    private String contactName;
    private String archiveId;
    /**
     * Positions the student had when the page opened, parsed from the "json" extra.
     * finishWithCategories uses them to mark the ones no longer checked as deleted.
     */
    private List<Category> held;

    /**
     * json is the student's current positions as a JSON list of Category, and select_type 1 is
     * passed on to the base list. Any type other than 2 gets the school-position title.
     */
    public static Intent getStartIntent(Context context, String schoolId, int type, String contactId,
                                        String contactName, String archiveId, String json) {
        Intent intent = NormalActivity.createIntent(context, SelectStudenPositionFragment.class);
        intent.putExtra("school_id", schoolId);
        intent.putExtra("type", type);
        intent.putExtra("contact_id", contactId);
        intent.putExtra("contact_name", contactName);
        intent.putExtra("ArchiveId", archiveId);
        intent.putExtra("json", json);
        intent.putExtra("select_type", 1);
        intent.putExtra("title", context.getString(type == 2 ? R.string.student_class_job : R.string.student_school_job));
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        schoolId = b.getString("school_id");
        type = b.getInt("type");
        contactId = b.getString("contact_id");
        contactName = b.getString("contact_name");
        archiveId = b.getString("ArchiveId");
        String json = b.getString("json");
        // A missing or empty json gives an empty list, so nothing starts checked.
        held = StringUtils.isEmpty(json) ? new ArrayList<Category>()
                : JsonUtils.getGson().<List<Category>>fromJson(json, new TypeToken<List<Category>>() { }.getType());
        // Held positions marked "d" or without a category id are skipped. For example, held
        // [{categoryId 5, status "1"}, {categoryId 7, status "d"}] gives selectedIds ["5"].
        selectedIds = new ArrayList<String>();
        for (Category c : held) {
            if (!"d".equals(c.getStatus()) && c.getCategoryId() != null) {
                selectedIds.add(String.valueOf(c.getCategoryId()));
            }
        }
    }

    @Override
    protected String getSelectTitle() {
        return contactName;
    }

    @Override
    protected void fetchData() {
        // initHandler runs before the request so the handler is in place when the reply comes;
        // type goes out as text, so 2 is sent as "2".
        initHandler();
        getCategoryRequest().querySchoolPositionByType(schoolId, String.valueOf(type), new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies that arrive after the fragment is detached are dropped, since the branches below
        // need getActivity().
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        // Reply to the position query. A missing body or any code other than 1 shows the error and
        // loads nothing, and a null datas list is passed on as empty.
        if (requestId == 1352) {
            CategoryResp resp = (CategoryResp) response.getData();
            if (resp == null || resp.getCode() != 1) {
                UIAction.showResponseMessage(this, getActivity(), response, 0);
                return;
            }
            onCategoriesLoaded(resp.getDatas() != null ? resp.getDatas() : new ArrayList<Category>());
        } else if (requestId == UserManager.REQUEST_UPDATE_MEMBER) {
            // Reply to the save started in finishWithCategories; its loading dialog is closed
            // first, whether the save succeeded or not.
            dismissLoading();
            BaseResp2 resp = (BaseResp2) response.getData();
            if (resp == null || resp.getCode() != 1) {
                UIAction.showResponseMessage(this, getActivity(), response, 0);
                return;
            }
            // Only on success are the record pages told to reload and the page closed; on failure
            // the page stays open.
            LocalBroadcastManager.getInstance(getAppContext())
                    .sendBroadcast(new Intent("cn.soldalix.school.action.MODIFY_INFO"));
            finishSelf();
        } else {
            // Any other request id goes to the base list's own handling.
            super.handleResponse(response);
        }
    }

    /** Saves the checked positions as the student's positions of this type. */
    @Override
    protected void finishWithCategories(ArrayList<Category> categories) {
        // Checked entries come from the school's position list, so their id becomes the job's
        // categoryId, and each one is saved with status "1".
        List<Category> jobs = new ArrayList<Category>();
        List<String> chosen = new ArrayList<String>();
        for (Category c : categories) {
            Category job = new Category();
            job.setCategoryId(c.getId());
            job.setName(c.getName());
            job.setStatus("1");
            jobs.add(job);
            chosen.add(String.valueOf(c.getId()));
        }
        // A live held position whose categoryId is not among the checked ids is copied through a
        // Gson round-trip, so the held entry keeps its own status, and the copy is sent with
        // status "d". For example, with held ids 5 and 6 and checked ids 6 and 8, jobs are 6 and 8
        // as "1", then 5 as "d".
        for (Category c : held) {
            if (!"d".equals(c.getStatus()) && !chosen.contains(String.valueOf(c.getCategoryId()))) {
                Category gone = JsonUtils.getGson().fromJson(JsonUtils.getGson().toJson(c), Category.class);
                gone.setStatus("d");
                jobs.add(gone);
            }
        }
        StudentArchives archive = new StudentArchives();
        // Only the list for this page's type is set on the archive; any type other than 2 goes to
        // school jobs.
        if (type == 2) {
            archive.setClassJobs(jobs);
        } else {
            archive.setSchoolJobs(jobs);
        }
        // The archive carries an id only when one was passed in.
        if (!StringUtils.isEmpty(archiveId)) {
            archive.setArchivesId(Long.parseLong(archiveId));
        }
        // The archive travels as JSON inside the user detail of the given contact. handleResponse
        // waits for the reply under UserManager.REQUEST_UPDATE_MEMBER.
        UserInfoWrapper.UserDetail user = new UserInfoWrapper.UserDetail();
        user.setId(Long.parseLong(contactId));
        user.setUserJson(archive.toJson());
        user.setStatus("1");
        UserInfoWrapper wrapper = new UserInfoWrapper();
        wrapper.setUser(user);
        initHandler();
        // The loading dialog covers the page until that reply's branch dismisses it.
        showLoadingRes(R.string.submitting_data, false);
        new UserManager(getAppContext()).requestRegisterWithString(wrapper, getCurrentUserId(),
                new WeakRefResponseListener(this));
    }
}
