/*
 * Presents a group's reminder setting and routes three tagged buttons. onResponse accepts only
 * request 351, keeps the returned RemindSet and passes it to applyRemindSet, which writes its
 * description into the R.id.value text view found through the view finder. onClick reads the
 * clicked view's String tag and opens either the reminder editor or one of two report-setup web
 * pages. setGroupInfo has to run before any click, because the editor intent reads groupId and
 * appType, and both web URLs read appType.
 */
package cn.soldalix.architecture.comm.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.IdRes;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.H5PageUrls;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.logic.transport.data.RemindSettingsResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.base.SetRemindFragment;

/**
 * 提醒设置
 */
public class RemindSettingPresenter implements View.OnClickListener, RemindDataCallback<RemindSettingsResp.RemindSet>, Response.ResponseListener {

    /**
     * Source of the views that applyRemindSet updates; while it is null, applyRemindSet changes
     * nothing.
     */
    private ViewFinder view;
    private String groupId;
    private String appType;
    /**
     * The last set loaded by onResponse; when it has an id, onClick sends that id to the reminder
     * editor as book_id.
     */
    private RemindSettingsResp.RemindSet remindSet;

    public void setGroupInfo(String groupId, String appType, String currentUid){
        this.groupId = groupId;
        this.appType = appType;
    }
    /**
     * Only displays the set and does not store it in remindSet, so a set passed here directly
     * leaves the book_id sent by onClick unchanged.
     */
    @Override
    public void applyRemindSet(RemindSettingsResp.RemindSet remindSet) {
        if (view != null){
            TextView textView = view.findView(R.id.value);
            textView.setText(remindSet.description);
        }
    }

    @Override
    public void onClick(View v) {
        Object object = v.getTag();
        if (!(object instanceof String)) {
            return;
        }

        String tag = (String) object;
        if ("tag_remind".equals(tag)) {
            Intent i = SetRemindFragment.createIntent(v.getContext(), appType, groupId);
            // Without a loaded set, or with a set that has no id, the editor opens with no book_id
            // extra.
            if(remindSet != null && remindSet.id != null) {
                i.putExtra("book_id", remindSet.id);
            }
            i.putExtra("search_tag_gradename", "tag_remind");
            v.getContext().startActivity(i);
        } else if("tag_table_setting".equals(tag)) {
            Context context = v.getContext();
            // Both report-page tags take the group number from GroupSession rather than the
            // groupId field; they differ only in opening reportSetupUrl or reportSetupListUrl.
            String url = H5PageUrls.getInstance().formatH5Url(context, H5PageUrls.getInstance().reportSetupUrl, GroupSession.getGroupNumber(), appType);
            Intent i = ViewWebPage.createIntent(context, context.getString(R.string.summary_setting), url);
            ViewWebPage.putGroupExtras(i, GroupSession.getGroupId2(), GroupSession.getGroupNumber(), GroupSession.getGroupName(), GroupSession.getGroupType(), appType);
            v.getContext().startActivity(i);
        } else if ("tag_add_new_table".equals(tag)){
            Context context = v.getContext();
            String curFullUrl = H5PageUrls.getInstance().formatH5Url(context, H5PageUrls.getInstance().reportSetupListUrl, GroupSession.getGroupNumber(), appType);
            Intent intent = ViewWebPage.createIntent(context, context.getString(R.string.summary_setting), curFullUrl);
            ViewWebPage.putGroupExtras(intent, GroupSession.getGroupId2(), GroupSession.getGroupNumber(), GroupSession.getGroupName(), GroupSession.getGroupType(), appType);
            context.startActivity(intent);
        }
    }

    @Override
    public void onResponse(Response response) {
        // The cast to RemindSettingsResp is only reached for request 351.
        if (response.getRequestInfo().getRequestId() != 351){
            return;
        }
        RemindSettingsResp resp = (RemindSettingsResp) response.getData();
        remindSet = resp.remindSets;
        // A response without remindSets sets the stored set to null and leaves the displayed text
        // as it was.
        if (remindSet != null){
            applyRemindSet(remindSet);
        }
    }

    public class ViewFinder{

        public <T extends View> T findView(@IdRes int id){
            return null;
        }
    }
}
