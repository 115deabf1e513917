/*
 * Daily content page for one app that needs a grade before it can search. The grade comes from the
 * category_id and category_name arguments, or from CategoryPickerFragment, opened with request
 * code 34 each time the views are built. A picked grade becomes the title and is uploaded as a use
 * record through ThirdPartAppManager, and a successful reply writes the grade's name and id into
 * the group's stored messages of this type. The app description is shown as HTML in the web view,
 * with enlarged text and images scaled to the page width after each load.
 */
package app.qualebex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebSettings;

import cn.soldalix.architecture.comm_curriculum.CurriculumBaseFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.AppResp;
import cn.soldalix.groups.logic.transport.data.BaseResponse;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.UseRecordReq;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.logic.ThirdPartAppManager;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.fragment.CategoryPickerFragment;
import cn.soldalix.groups.ui.fragment.LaunchParams;
import cn.soldalix.groups.ui.view.MGWebView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.Collection;
import java.util.List;

@FragmentName("EveryDayQualeBexFragment")
public class EverydayQualeBexFragment extends CurriculumBaseFragment {

    /**
     * Current grade; null until set from the arguments or the picker. Search refuses to run while
     * it is null, and handleResponse reads it.
     */
    private CategoryResp.Category selectedCategory;

    /**
     * Runs a script in the loaded page that caps every img at 100% of the width with auto height,
     * so wide images shrink and keep their aspect ratio.
     */
    private void fitImagesToWidth() {
        String js = "javascript:(function(){var objs = document.getElementsByTagName('img'); for(var i=0;i<objs.length;i++)  {var img = objs[i];       img.style.maxWidth = '100%'; img.style.height = 'auto';  }})()";
        webView.loadUrl(js);
    }

    @NonNull
    @Override
    protected MGWebView.PageWebViewClient createWebViewClient() {
        return new MGWebView.PageWebViewClient() {
            @Override
            public void handlePageFinished(MGWebView view, String url) {
                super.handlePageFinished(view, url);
                // 页面加载完成时，手动调整图片大小
                fitImagesToWidth();
            }
        };
    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        // Only request id 16130 is handled here; every other response goes to the superclass.
        if (requestId != 16130) {
            super.handleResponse(response);
            return;
        }

        BaseResponse data = (BaseResponse) response.getData();
        // A missing body or any code other than 1 is dropped silently, leaving stored messages
        // unchanged.
        if (data == null || data.getCode() != 1) {
            return;
        }
        // Uses the grade selected when the reply arrives, not a copy taken when the upload was
        // sent.
        ContentQueries.Message2.updateCNameAndCId(getActivity(), MessageManager.buildGroupUri(groupNumber),
                messageType, getCurrentUserId(), selectedCategory.getName(),
                String.valueOf(selectedCategory.getId()));
    }

    public void selectGrade() {
        // Request code 34 must match the case handled in onActivityResult.
        Intent intent = CategoryPickerFragment.newIntent(getActivity(), "189", 0, getString(R.string.select_grade_title), null);
        startActivityForResult(intent, 34);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);

        // Opened on every view setup, even when onCreate has already taken a grade from the
        // arguments.
        selectGrade();
    }

    @Override
    protected void onSearchClick(View view) {
        super.onSearchClick(view);
        // Search needs a grade; without one only a toast is shown, after super.onSearchClick has
        // already run.
        if (selectedCategory == null) {
            showToastText(R.string.please_select_grade);
            return;
        }
        LaunchParams.SearchParams params = new LaunchParams.SearchParams(groupId, groupNumber,
                groupType, searchGroupName);
        params.setSearchType(7);
        params.setAppType("1244");
        // The selected grade's id and name travel with the search as its category.
        params.setCategoryId(String.valueOf(selectedCategory.getId()));
        params.setMessageType(messageType);
        params.setGroupName(groupName);
        params.setCategoryName(selectedCategory.getName());

        Intent intent = SearchMessage.createIntent(getActivity(), params);
        intent.putExtra("from_where", "1244");
        launchIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results that arrive after the fragment is detached are ignored, because getActivity
        // would no longer give a usable host.
        if (!isAdded()) {
            return;
        }

        // Cancelled results or results without data go to the superclass unchanged.
        if (resultCode != Activity.RESULT_OK || intent == null) {
            super.onActivityResult(requestCode, resultCode, intent);
            return;
        }

        switch (requestCode) {
            case 34:
                String jsonStr = intent.getStringExtra("json_string");
                if (StringUtils.isNotEmpty(jsonStr)) {
                    UserPreferences.enableStartUpEveryDaySport(getActivity(), getCurrentUserId());
                    // The picker answers with a JSON list and only its first entry is used; an
                    // empty list keeps the previous grade and sends no upload.
                    List<CategoryResp.Category> categoryList = Utility.parseJsonList(jsonStr, CategoryResp.Category.class);
                    if (Utility.isNotEmpty((Collection<?>) categoryList)) {
                        selectedCategory = categoryList.get(0);
                        UIAction.setTitle(this, selectedCategory.getName());

                        //上传年级
                        UseRecordReq req = new UseRecordReq();
                        UseRecordReq.UseRecord record = new UseRecordReq.UseRecord();
                        record.setAppType("1244");
                        record.setGroupId(groupNumber);
                        // The grade id is sent as a decimal string, so id 12 becomes "12".
                        record.extension = String.valueOf(selectedCategory.getId());
                        record.setOperateType(3);
                        req.setRecord(record);

                        ThirdPartAppManager thirdPartAppManager = new ThirdPartAppManager(getActivity());
                        // The reply returns through handleResponse, and the listener holds this
                        // fragment only weakly.
                        thirdPartAppManager.subscribeApp(req, new WeakRefResponseListener(this));

                    }
                }

                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Without a category_id (the app's entry gives none) the grade comes from the picker that
        // opens with the page; category_id must be a decimal number string.
        String cId = args.getString("category_id");
        String cName = args.getString("category_name");

        if (StringUtils.isNotEmpty(cId)) {
            selectedCategory = new CategoryResp.Category();
            selectedCategory.setId(Long.valueOf(cId));
            selectedCategory.setName(cName);
        }

        // Called on every creation, as well as after each picked grade.
        UserPreferences.enableStartUpEveryDaySport(getActivity(), getCurrentUserId());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void showCourseEntry(AppResp appResp) {
        AppResp.AppInfo2 appInfo = appResp.getApp();
        // Without app info the method returns, leaving the web view and labels as they were.
        if (appInfo == null) {
            return;
        }

        String des = appInfo.getDescription();
        Utility.loadHtmlContent(webView, des);

        sortValueView.setText(R.string.enter_course);
        sortValueView.setVisibility(View.VISIBLE);
        teachingTimeValue.setVisibility(View.GONE);
    }

    @Override
    protected void configureWebView(MGWebView webView) {
        super.configureWebView(webView);
        WebSettings webSettings = webView.getSettings();
        // Text zoom of 250 percent, set after the base configuration so it replaces any zoom set
        // there.
        webSettings.setTextZoom(250);
    }


}
