package cn.soldalix.hardware.jumping_rope;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.architecture.book.BookDetailFragment;
import cn.soldalix.groups.logic.transport.data.ReportData;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.AutowireUtils;
import cn.soldalix.groups.utils.FragmentName;

import com.google.gson.JsonObject;

/**
 * 个人跳绳数据
 * <p>
 * One student's jumping-rope records, opened from a row of the rank (JumpingRopeRankFragment):
 * the rank's query type, the student and the end date go to the same report table as the rank
 * (report "1329", reply 10515), shown as a table.
 */
@FragmentName("PersonalJumpingRopeDataFragment")
public class PersonalJumpingRopeDataFragment extends BookDetailFragment {

    public static Intent newIntent(Context context, String queryType, String userId, String endDate) {
        JsonObject query = new JsonObject();
        query.addProperty("queryType", queryType);
        query.addProperty("userId", userId);
        query.addProperty("endDate", endDate);
        return createIntent(context, query.toString());
    }

    private static Intent createIntent(Context context, String query) {
        Intent intent = BaseFragment.createIntent(context, PersonalJumpingRopeDataFragment.class);
        AutowireUtils.injectIntentExtras(intent, BookDetailFragment.class, query, true,
                context.getString(cn.soldalix.groups.R.string.jumping_rope_personal_data));
        return intent;
    }

    @Override
    protected String getTypeCode() {
        return "1329";
    }

    /** A row with parameters opens its records the same way. */
    @Override
    protected void startDetail(Context context, JsonObject jsonObject, boolean flag, ReportData.ReportTable.ReportRow row) {
        startActivity(createIntent(context, jsonObject.toString()));
    }
}
