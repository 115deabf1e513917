/*
 * Homework version of the recitation app-settings screen. It supplies the parent with the homework
 * request type and score-type meta key. It builds its own launch intent carrying group and message
 * extras, opens a category through NormalActivity, and turns stored score-type metadata into the
 * adapter's selected id.
 */
package app.homework;

import android.content.Context;
import android.content.Intent;

import app.message.recitation.ReciteAppSettingFragment;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;

/**
 * 作业设置
 */
@FragmentName("HomeWorkAppSettingFragment")
public class HomeworkAppSettingFragment extends ReciteAppSettingFragment {

    public static Intent newIntent(Context context, String groupNumber, String groupId,
                                   String groupName, String groupType, String messageType) {
        Intent intent = NormalActivity.newIntent(context, HomeworkAppSettingFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    @Override
    protected Intent buildCategoryIntent(CategoryResp.Category category) {
        return NormalActivity.newCategoryIntent(getActivity(), groupNumber, category);
    }

    @Override
    protected void applyMetaData(MetaData metaData) {
        // 设置作业评分类型
        if ("m_homework_score_type".equals(metaData.getMetaType())) {
            // The metadata value is parsed as a long id; a non-numeric value makes Long.valueOf
            // throw NumberFormatException.
            adapter.setSelectedId(Long.valueOf(metaData.getObj()).longValue());
        }
    }

    @Override
    public String getRequestType() {
        // RoutineCorrectSelectUsersFragment uses the same "1002" request type for its metadata and
        // category requests.
        return "1002";
    }

    @Override
    public String getScoreTypeKey() {
        // Same key that RoutineCorrectSelectUsersFragment matches in getMetaKey.
        return "m_homework_score_type";
    }

    /**
     * Left empty so no header view is added.
     */
    @Override
    public void initHeaderView() {

    }
}
