/*
 * Lists the categories of a resource library and opens a different screen for each category
 * depending on messageType. initViews sets the title from courseType and shows a switch button
 * when the user has the other library's app record. The switch swaps courseType between "6" and
 * "3" together with messageType, then redraws the title and reloads. An item click in the "1047"
 * mode picks exercises through SelectPraxisList and, through request 40961, forwards the chosen
 * ids to PublishMessage.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.ResourceLibMessage;
import cn.soldalix.groups.ui.SelectPraxisList;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;

/**
 * 资源库班级目录
 */
@FragmentName("MyResourceCourseListFragment")
public class MyResourceCourseListFragment extends ResourceChapterTabFragment implements View.OnClickListener {
    private String subTitle;
    /**
     * Chooses what an item click opens: "1072" opens ResourceLibMessage, "1047" opens
     * SelectPraxisList, and "1073" opens NormalActivity; other values do nothing.
     */
    private String messageType;

    /**
     * Runs on view creation and after each switch. The switch button appears only if an app record
     * of the other library type exists for the current user ("1047" while on "6", "1072" while on
     * "3"), and "7" gets a title but no switch.
     */
    protected void initViews(View view) {
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(subTitle));
        if ("6".equals(courseType)) {
            UIAction.setTitleText(this, R.string.from_my_resource_title);
            if(ContentQueries.GroupAppRecord.existsAppType(getActivity(), "1047", getCurrentUserId()))
                UIAction.setRightTitleButton(getView(), R.string.praxis_tab_title, this);
        } else if ("3".equals(courseType)) {
            UIAction.setTitleText(this, R.string.from_my_praxis_lib);
            if(ContentQueries.GroupAppRecord.existsAppType(getActivity(), "1072", getCurrentUserId()))
                UIAction.setRightTitleButton(getView(), R.string.resource_tab_title, this);
        } else if ("7".equals(courseType)) {
            UIAction.setTitleText(this, R.string.my_vc_title);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pref_sub_list_view;
    }

    @Override
    protected void loadData(String courseId, String chapterId) {
        // In resource model "2" a course id is required, and in model "1" a chapter id; without it
        // the load is skipped entirely.
        if ("2".equals(resourceModel) && StringUtils.isEmpty(courseId)) {
            return;
        }
        if ("1".equals(resourceModel) && StringUtils.isEmpty(chapterId)) {
            return;
        }
        super.loadData(courseId, chapterId);
    }

    @Override
    protected void handleIntent(Intent intent) {
        // Intent handling is delegated to handleIntentResult.
        handleIntentResult(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results may arrive after detaching; non-OK results are passed to the superclass
        // unchanged.
        if (!isAdded()) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            // Request code from the "1047" branch of onItemClick. The ids returned under
            // selected_ids_out are forwarded as selected_ids_in to a "1047" PublishMessage, and a
            // null intent is ignored.
            case 40961:{
                if(data == null){
                    return;
                }
                ArrayList<String> ids = data.getStringArrayListExtra("selected_ids_out");
                Intent intent = PublishMessage.createIntentWithType(getActivity(), "", "", "", "", "1047");
                intent.putExtra("selected_ids_in", ids);
                startActivity(intent);
                break;
            }

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;
            case R.id.title_right_btn:
                // Toggles between the two libraries: "3" becomes "6" with messageType "1072", and
                // "6" becomes "3" with "1047". Any other type is left as it is but is still
                // redrawn and reloaded.
                if ("3".equals(courseType)){
                    //进入我的资源库界面
                    messageType = "1072";
                    courseType = "6";

                }else if("6".equals(courseType)){
                    //进入我的习题库界面
                    messageType = "1047";
                    courseType = "3";

                }
                initViews(getView());
                // groupId and userId are passed as loadData's course and chapter arguments, so the
                // resourceModel checks apply to them.
                loadData(groupId, userId);
                break;
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The arguments must be present; sub_title and message_type may be absent and then stay
        // null.
        subTitle = args.getString("sub_title");
        messageType = args.getString("message_type");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            // Header rows are ignored; for example, with one header, a tap on position 0 gives -1
            // and returns.
            int headerViewsCount = ((ListView) parent).getHeaderViewsCount();
            if (position - headerViewsCount < 0) {
                return;
            }
        }
        CategoryResp.Category category = (CategoryResp.Category) parent.getItemAtPosition(position);
        Intent intent = null;
        if (category != null && category.getId() != null) {
            if ("1072".equals(messageType)) {
                intent = ResourceLibMessage.createIntent(getActivity(), String.valueOf(category.getId()), category.getName(), courseType);
                if (!StringUtils.isEmpty(groupNumber)) {
                    ResourceLibMessage.putGroupNumber(intent, groupNumber);
                }
                startActivity(intent);
            }else if("1047".equals(messageType)) {
                intent = SelectPraxisList.createIntent(getActivity(), String.valueOf(category.getId()), category.getName(), groupNumber, null);
                SelectPraxisList.putType(intent, courseType);
                startActivityForResult(intent, 40961);
            } else if ("1073".equals(messageType)) {
                intent = NormalActivity.createIntent(getActivity(), String.valueOf(category.getId()), category.getName(), courseType);
                if (!StringUtils.isEmpty(groupNumber)) {
                    NormalActivity.putGroupNumber(intent, groupNumber);
                } else {
                    // Unlike the "1072" branch, this one always puts a group number, using an
                    // empty string when none is known.
                    NormalActivity.putGroupNumber(intent, "");
                }
                startActivity(intent);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }
}
