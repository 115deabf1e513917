/*
 * onCreate parses the notice JSON into an object. onViewCreated fills the title and content boxes
 * and ticks one checkbox for each detail key found in baseData. The right button writes these back
 * into the same object and returns it. DETAIL_KEYS and DETAIL_CHECKS pair by index, so both arrays
 * must keep the same length and order.
 */
package cn.soldalix.architecture.welcome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.uc.admission.AdmissionNoticePreview;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtil;
import cn.soldalix.groups.utils.UIAction;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Writes the text of an admission notice: its title and content, and the freshman's details it
 * shows (baseData: the keys of AdmissionNoticePreview, comma-separated, which its preview page
 * lists). The notice comes and goes back as JSON under "text"; its other fields (cover, time,
 * classes) are kept.
 */
@FragmentName("AdmissionNoticeContentFragment")
public class AdmissionNoticeContentFragment extends BaseFragment {

    private JsonObject notice;
    private EditText titleEdit;
    private EditText contentEdit;
    /**
     * The key at index i is toggled by the checkbox id at the same index of DETAIL_CHECKS.
     */
    private static final String[] DETAIL_KEYS = {AdmissionNoticePreview.STUDENT_NO, AdmissionNoticePreview.CLASS_NAME,
            AdmissionNoticePreview.ID_CARD, AdmissionNoticePreview.MOBILE, AdmissionNoticePreview.DORM};
    private static final int[] DETAIL_CHECKS = {R.id.detail_student_no, R.id.detail_class_name, R.id.detail_id_card,
            R.id.detail_mobile, R.id.detail_dorm};
    /**
     * Filled in onViewCreated; onRightButtonClick relies on that having run.
     */
    private final CheckBox[] detailChecks = new CheckBox[DETAIL_CHECKS.length];

    public static Intent newIntent(Context context, String json) {
        return NormalActivity.createIntent(context, AdmissionNoticeContentFragment.class).putExtra("text", json);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String json = getArguments() != null ? getArguments().getString("text") : null;
        JsonElement element = StringUtils.isEmpty(json) ? null : JsonUtils.parse(json);
        // Missing, empty or non-object JSON gives an empty object, so saving then returns only the
        // three fields written here.
        notice = element != null && element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.admission_notice_content;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.admission_notice_content);
        UIAction.setRightTitleButton(view, R.string.ok, this);
        titleEdit = view.findViewById(R.id.title_edit);
        contentEdit = view.findViewById(R.id.content_edit);
        titleEdit.setText(StringUtils.nullToEmpty(PublishClothingRuleFragment.getString(notice, "title")));
        contentEdit.setText(StringUtils.nullToEmpty(PublishClothingRuleFragment.getString(notice, "content")));
        // Commas are added at both ends so each key matches whole: ",a,b," contains ",a," and
        // ",b," but not ",ab,".
        String baseData = "," + StringUtils.nullToEmpty(PublishClothingRuleFragment.getString(notice, "baseData")) + ",";
        for (int i = 0; i < DETAIL_CHECKS.length; i++) {
            detailChecks[i] = view.findViewById(DETAIL_CHECKS[i]);
            detailChecks[i].setChecked(baseData.contains("," + DETAIL_KEYS[i] + ","));
        }
    }

    /**
     * Both the title and the content are required.
     */
    @Override
    protected void onRightButtonClick(View view, int id) {
        String title = titleEdit.getText().toString().trim();
        String content = contentEdit.getText().toString().trim();
        // Blank input after trimming shows a toast and keeps the page open, with nothing written
        // into the notice.
        if (StringUtils.isEmpty(title) || StringUtils.isEmpty(content)) {
            ToastUtil.showShort(getActivity(), R.string.admission_notice_content_empty);
            return;
        }
        notice.addProperty("title", title);
        notice.addProperty("content", content);
        // Checked keys are joined in array order with single commas and none at the ends, so
        // ticking the first and third gives those two keys joined by one comma. With none ticked,
        // an empty string is still stored.
        StringBuilder baseData = new StringBuilder();
        for (int i = 0; i < DETAIL_CHECKS.length; i++) {
            if (detailChecks[i].isChecked()) {
                baseData.append(baseData.length() > 0 ? "," : "").append(DETAIL_KEYS[i]);
            }
        }
        notice.addProperty("baseData", baseData.toString());
        // The whole object goes back as JSON under "text", including the fields this page never
        // touched.
        finishWithResult(createResultIntent().putExtra("text", notice.toString()));
    }
}
