/*
 * Adapts the inherited grade-publishing screen to grade one record at a time. Once the parent has
 * built the view, the grade adapter is made selectable and editable. Students come from the
 * group's relations, either from a network request or from a cached group response, and are passed
 * to addStudents. On submit, chosen ratings are stored on the record, which is then sent wrapped
 * in a one-element list.
 */
package app.homework;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.HomeworkRecord;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 单个等级成绩发布
 */
@FragmentName("PublishChildGradeFragment")
public class PublishGradeFragment extends PublishHomeWorkGradeFragment {

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated so these flags apply to the adapter the parent has
        // already set up.
        getGradeAdapter().setSelectable(true);
        getGradeAdapter().setReadOnly(false);
    }

    @Override
    protected void setItems(HomeworkRecord aData, List<HomeworkRecord.HomeworkRating> list){
        // Replaces the record's ratings with the given list rather than merging into existing
        // ones.
        aData.setRatings(list);
    }

    @Override
    public void loadStudentList(){
        GroupManager mGroupManager = new GroupManager(getActivity().getApplicationContext());
        // The reply goes through a weak-reference listener back to this fragment, not to a
        // callback here.
        mGroupManager.loadGroupsByType(getCurrentUserId(), groupNumber, "chat", true, 0L, new WeakRefResponseListener(this));
    }

    @Override
    public void loadLocalGroups() {
        String userId = getCurrentUserId();
        // Built from the same user id, "chat" type and group number as the request above, so it
        // finds that request's cached reply.
        String cacheKey = GroupManager.buildCacheKey(userId, "chat",groupNumber,null).key;
        GroupResp temp = Utility.getContentFromCache(getActivity(), userId, cacheKey, GroupResp.class);
        if (temp != null) {
            // Only code 1 counts as usable; any other code, or no cache entry, adds no students.
            if (temp.getCode() == 1) {
                long timestamp = temp.getTs()==null?0:temp.getTs();
                addStudents(temp.getRelations());
            }
        }
    }

    @Override
    protected void submitRequest(HomeworkRecord aData) {
        // The record is wrapped as the only entry in a fresh record's homeworks list; the inverse
        // of fromVc is passed as a flag.
        HomeworkRecord request = new HomeworkRecord();
        ArrayList<HomeworkRecord> homeworks = new ArrayList<HomeworkRecord>();
        homeworks.add(aData);
        request.setHomeworks(homeworks);
        MessageManager.getInstance(getAppContext()).publishHomeworkChildGrade2(getCurrentUserId(), groupNumber, !fromVc, request, new WeakRefResponseListener(this));
    }
}
