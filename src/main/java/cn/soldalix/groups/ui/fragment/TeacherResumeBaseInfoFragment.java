/*
 * Shows a teacher's resume entries as a text list, first from a cached StaffArchive and then from
 * a fresh request with id 11018, whose successful reply replaces the list. Utility.buildDeviceInfo
 * supplies, in onViewCreated, the resume key, the subtitle and an extra flag. Only when that flag
 * equals "user_self" is the footer add button shown, are rows clickable for editing, and is a
 * refresh broadcast sent on back. Adding and editing both open a resume editor with request code 7
 * (education) or 8 (work), and an OK result from either reloads the list through loadData.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.TeacherManager;
import cn.soldalix.groups.logic.transport.data.StaffArchive;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.DividerListAdapter;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.utils.BackPressListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

/**
 * 教师档案简历
 */
@FragmentName("TeacherDevelopmentResumeBaseFragment")
public class TeacherResumeBaseInfoFragment extends BaseListFragment4 implements BackPressListener{


    /**
     * Created in onViewCreated and filled both from the cache and from the 11018 response.
     */
    private ResumeAdapter adapter;

    private TeacherManager resumeManager;

    /**
     * Taken from resumeInfo.value; it is also the first part of the cache key.
     */
    private String resumeKey;

    /**
     * Its key becomes the subtitle, its value becomes resumeKey, and its extra is compared with
     * "user_self" to decide whether the viewer may edit.
     */
    private TeacherManager.TeacherEntry resumeInfo;


    /**
     * The listener holds this fragment weakly, and the reply comes back through handleResponse
     * with request id 11018.
     */
    private void loadData() {
        hideSoftInput();
        resumeManager.loadResumeDetail(resumeKey, new WeakRefResponseListener(this));
    }

    /**
     * For the owner's own resume, sends a local "refresh_base_list" broadcast so a listening
     * screen can reload after edits. Returning false lets the normal back handling go on.
     */
    @Override
    public boolean onBackPressed() {
        if (resumeInfo != null && resumeInfo.extra.equals("user_self")){
            Intent intent = new Intent();
            intent.setAction("refresh_base_list");
            LocalBroadcastManager.getInstance(getAppContext()).sendBroadcast(intent);
        }
        return false;
    }

    /**
     * Keeps the row's text view so findViewById runs once per inflated row, not on every bind.
     */
    private class ResumeItemHolder {
        public TextView label;

        public void bindViews(View view) {
            label = (TextView) view.findViewById(R.id.text);
        }
    }

    /**
     * Each CurriculumVitae is shown as a single text row built from its content.
     */
    private class ResumeAdapter extends DividerListAdapter<StaffArchive.CurriculumVitae> {

        @Override
        public View createView(int position, View convertView, ViewGroup parent) {
            // Inflates only when no recycled view is offered; the holder goes into the tag and is
            // read back below in both cases.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_teacher_resume, parent, false);
                ResumeItemHolder holder = new ResumeItemHolder();
                holder.bindViews(convertView);
                convertView.setTag(holder);
            }
            ResumeItemHolder holder = (ResumeItemHolder) convertView.getTag();
            StaffArchive.CurriculumVitae curriculumVitae = (StaffArchive.CurriculumVitae) getItem(position);
            // Null content shows as empty text instead of "null".
            holder.label.setText(StringUtils.emptyIfNull(curriculumVitae.getContent()));
            return convertView;
        }

        @Override
        protected int getDividerRes(int position) {
            return super.getDividerRes(position);
        }
    }

    /**
     * Built on the first footer click, reused after that, and cleared in onDestroyView.
     */
    private OptionsDialog footerMenu;

    @Override
    protected void handleResponse(Response response) {
        // A reply can arrive after the fragment is detached; nothing is touched then.
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        if (requestId != 11018) {
            super.handleResponse(response);
        } else {
            StaffArchive archive = (StaffArchive) response.getData();
            // Code 1 counts as success here. Any other code, or a null archive, shows the response
            // message instead.
            if (archive != null && archive.getCode() == 1) {
                List<StaffArchive.CurriculumVitae> curriculumVitaes = archive.getCurriculumVitaes();
                // A null or empty list keeps whatever is already shown, such as cached items.
                if (curriculumVitaes != null && !curriculumVitaes.isEmpty()) {
                    adapter.setItems(curriculumVitaes);
                    adapter.notifyDataSetChanged();
                }
            } else {
                UIAction.showResponseMessage(this, getActivity(), response, 0);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        // Cancelled results, and results without data, go to the base class and trigger no reload.
        if (resultCode != Activity.RESULT_OK || data == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            // These are the codes passed by the add menu and by row clicks; an OK result from
            // either editor reloads the list.
            case 7:
            case 8:
                loadData();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.footer_btn) {
            // The dialog and its listener are built only once, on the first click.
            if (footerMenu == null) {
                footerMenu = new OptionsDialog(getActivity());
                footerMenu.setOnItemSelectedListener(new OptionsDialog.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(OptionsDialog menu, OptionsDialog.OptionItem item) {
                        int id = item.getId();
                        switch (id) {
                            // Item 1 opens the editor with type 7 and null JSON, which means a new
                            // education entry; item 2 does the same with 8 for work. The cancel
                            // item has id -1 and matches no case, so picking it starts nothing.
                            case 1:
                                startActivityForResult(NormalActivity.newResumeIntent(getActivity(), 7, null), 7);
                                break;
                            case 2:
                                startActivityForResult(NormalActivity.newResumeIntent(getActivity(), 8, null), 8);
                                break;

                        }
                    }
                });
                footerMenu.addItem(1, R.string.teacher_development_archive_resume_education_bg);

                footerMenu.addItem(2, R.string.teacher_development_archive_resume_work);

                footerMenu.addItem(-1, R.string.cancel);
            }
            footerMenu.show();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the menu makes the next view build a fresh dialog bound to the current
        // activity.
        if (footerMenu != null) {
            footerMenu.clearItems();
            footerMenu = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows of someone else's resume ignore clicks; only the owner can edit.
        if (resumeInfo.extra.equals("user_self")) {
            StaffArchive.CurriculumVitae cv = (StaffArchive.CurriculumVitae) parent.getItemAtPosition(position);
            // Type "1" opens the education editor (code 7) and "2" opens the work editor (code 8),
            // each given the entry as JSON so it opens prefilled. Any other type does nothing.
            String type = cv.getType();
            if (type.equals("1")) { // 教育背景
                startActivityForResult(NormalActivity.newResumeIntent(getActivity(), 7,cv.toJsonString()),7);

            } else if (type.equals("2")) { // 工作经历
                startActivityForResult(NormalActivity.newResumeIntent(getActivity(), 8,cv.toJsonString()),8);
            }
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before the footer check and before loadData, since resumeKey and the owner flag
        // come from it.
        resumeInfo = Utility.buildDeviceInfo(getActivity());
        resumeKey = resumeInfo.value;
        UIAction.setSubTitleText(this, resumeInfo.key);
        if (resumeInfo.extra.equals("user_self")) {
            View footerButton = view.findViewById(R.id.footer_btn);
            // Shown and wired only for the owner; clicks land in this fragment's onClick.
            footerButton.setVisibility(View.VISIBLE);
            footerButton.setOnClickListener(this);
        }
        adapter = new ResumeAdapter();
        listView.setAdapter(adapter);
        resumeManager = new TeacherManager(getActivity().getApplicationContext());

        // The cache key joins resumeKey with "11018", the id of the detail request, so the cache
        // entry is tied to both the resume and that request.
        String key = TeacherManager.joinKeys(new String[]{resumeKey, String.valueOf(11018)});
        StaffArchive archive = Utility.getContentFromCache(getActivity(), getUserId(), key, StaffArchive.class);
        // Cached data is shown at once; loadData then fetches fresh data, which replaces it only
        // on success.
        if (archive != null) {
            List<StaffArchive.CurriculumVitae> curriculumVitaes = archive.getCurriculumVitaes();
            adapter.setItems(curriculumVitaes);
            adapter.notifyDataSetChanged();
        }
        loadData();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.teacher_resume_base_info;
    }

    @Override
    protected int getHeaderLayoutId() {
        return -1;
    }

    @Override
    protected int getTitleResId() {
        return R.string.teacher_development_archive_resume_title;
    }
}
