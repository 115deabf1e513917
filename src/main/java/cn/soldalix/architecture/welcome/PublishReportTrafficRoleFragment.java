package cn.soldalix.architecture.welcome;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;

/**
 * The rules of the traffic publication of freshmen, set as PublishClothingRuleFragment sets the
 * clothing handout's.
 */
@FragmentName("PublishReportTrafficRoleFragment")
public class PublishReportTrafficRoleFragment extends PublishClothingRuleFragment {

    public static Intent newIntent(Context context, String json) {
        return putJson(NormalActivity.createIntent(context, PublishReportTrafficRoleFragment.class), json);
    }

    /**
     * The traffic page reads the rule as its request's setting (finishType, mustFinish, allowModify,
     * deadline) with the handlers as relationInfos.
     */
    @Override
    protected String result(JsonObject rule) {
        JsonObject setting = new JsonObject();
        setting.addProperty("finishType", Integer.parseInt(getString(rule, "finishMethod")));
        setting.addProperty("mustFinish", "1".equals(getString(rule, "finishable")));
        setting.addProperty("allowModify", "1".equals(getString(rule, "updatable")));
        setting.addProperty("deadline", getString(rule, "endTime"));
        JsonObject request = new JsonObject();
        request.add("setting", setting);
        request.add("relationInfos", rule.get("relationInfos"));
        return request.toString();
    }

    @Override
    protected int getTitleResId() {
        return R.string.welcome_rule_traffic_title;
    }
}
