/*
 * Shows an admission notice in two stages: first a preview built from JSON passed in the
 * arguments, then the real notice assembled from two server replies. onCreate reads the notice id
 * and the optional preview JSON. onViewCreated binds the views and renders the preview.
 * onActivityCreated runs after the views exist and fires both queries when a notice id is present.
 * Each reply lands in handleResponse, which stores either the notice detail or the student's own
 * data and re-renders through showNotice. Both renderers clear and refill the same item list, so
 * whichever runs last decides the rows shown.
 */
package cn.soldalix.architecture.welcome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AdmissionManager;
import cn.soldalix.groups.logic.transport.data.uc.admission.AdmissionNoticePreview;
import cn.soldalix.groups.logic.transport.data.uc.admission.AdmissionNoticePreviewResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Date;

@FragmentName("AdmissionNoticePreviewFragment")
public class AdmissionNoticePreviewFragment extends BaseFragment {

    private AdmissionManager requestHelper;
    private ImageView backgroundView;
    private ImageView logoView;
    private TextView titleView;
    private TextView userNameView;
    private TextView contentView;
    private TextView specialtyView;
    private LinearLayout itemContainer;
    private Button reportButton;
    //录取详情
    private AdmissionNoticePreview noticeInfo;
    //学生个人信息
    private AdmissionNoticePreview studentInfo;
    //录取通知书的id
    private String noticeId;
    //录取预览
    private AdmissionNoticePreview preloadNotice;

    public static Intent newIntent(Context context) {
        return BaseFragment.createIntent(context, AdmissionNoticePreviewFragment.class);
    }

    private void loadNotice() {
        // The manager is created once and kept in requestHelper, so a repeated load reuses it.
        if (requestHelper == null) {
            requestHelper = new AdmissionManager(getAppContext());
        }
        // One loading indicator covers both requests, and each reply branch in handleResponse
        // dismisses it.
        showLoadingData();
        // The two queries are independent and may answer in either order; showNotice renders
        // whatever subset has arrived so far.
        requestHelper.queryAdmissionNoticeDetail(noticeId, createWeakResponseListener());
        requestHelper.queryAdmissionNoticePerson(noticeId,getCurrentUserId(),createWeakResponseListener());
    }

    /**
     * Merges noticeInfo and studentInfo into the screen. It runs after each reply, so with only
     * one of them present it fills what it can and leaves the other views untouched.
     */
    private void showNotice() {
        // Clearing first keeps a second call from duplicating the rows added by the first call or
        // by the preview.
        itemContainer.removeAllViews();
        String baseData = null;
        if (noticeInfo != null) {
            String logoUrl = noticeInfo.getLogo();
            if (StringUtils.isNotEmpty(logoUrl)) { //校徽
                ImageLoaderUtils.displayImage(this.logoView,logoUrl);
            }
             String backgroundUrl = noticeInfo.getBackground();
            if (StringUtils.isNotEmpty(backgroundUrl)) {
                ImageLoader.loadColumnIcon(getActivity(), backgroundUrl, backgroundView);
            }
            String title = noticeInfo.getTitle();
            if (StringUtils.isNotEmpty(title)) { //标题
                titleView.setText(title);
            }
            String content = noticeInfo.getContent();
            if (StringUtils.isNotEmpty(content)) { //录取通知书具体内容
                contentView.setText(content);
            }
            // baseData is a comma-separated list of field keys that decides which student rows
            // appear and in what order. It stays null until the notice detail has arrived, so a
            // render with only student data adds no detail rows.
            baseData = noticeInfo.getBaseData();
        }

        if (studentInfo != null) {
            specialtyView.setText(String.format(getString(R.string.notice_department_specialty),studentInfo.getDepartment(),studentInfo.getSpecialty()));
            if (StringUtils.isNotEmpty(baseData)) {
                // Keys must match exactly and are not trimmed. "studentNo,mobile" yields a student
                // number row and then a masked mobile row, while "studentNo, mobile" yields only
                // the first row. Unknown keys are skipped.
                String[] basicInfo = baseData.split(",");
                if (basicInfo.length > 0) {
                    for (String info : basicInfo) {
                        if ("studentNo".equals(info)) {
                            String studentNo = studentInfo.getStudentNo();
                            if (StringUtils.isNotEmpty(studentNo)) {
                                addItem(String.format(getString(R.string.notice_student_no),studentNo));
                            }
                        } else if ("mobile".equals(info)) {
                            String mobile = studentInfo.getMobile();
                            if (StringUtils.isNotEmpty(mobile)) {
                                addItem(String.format(getString(R.string.notice_modile),maskMobile(mobile)));
                            }
                        } else if ("className".equals(info)) {
                            String className = studentInfo.getClassName();
                            if (StringUtils.isNotEmpty(className)) {
                                addItem(String.format(getString(R.string.notice_class_name),className));
                            }
                        } else if ("dorm".equals(info)) {
                            String dormitory = studentInfo.getDorm();
                            if (StringUtils.isNotEmpty(dormitory)) {
                                addItem(String.format(getString(R.string.notice_dorm),dormitory));
                            }
                        } else if ("idCard".equals(info)) {
                            String idCard = studentInfo.getIdCard();
                            if (StringUtils.isNotEmpty(idCard)) {
                                addItem(String.format(getString(R.string.notice_id_card),maskIdCard(idCard)));
                            }
                        }
                    }
                }
            }

            String userName = studentInfo.getUserName();
            if (StringUtils.isNotEmpty(userName)) {
                userNameView.setText(userName);
            }
        }
        // The period row comes after the student rows. Both timestamps are parsed with the
        // "yyyy-MM-dd HH:mm:ss.SSS Z" pattern, and addShareTime adds nothing unless both results
        // are non-null.
        if (noticeInfo != null) {
            String startTime = noticeInfo.getStartTime();
            String endTime = noticeInfo.getEndTime();
            addShareTime(DateUtils.parseDate("yyyy-MM-dd HH:mm:ss.SSS Z",startTime),DateUtils.parseDate("yyyy-MM-dd HH:mm:ss.SSS Z",endTime));
        }
        // The report button is hidden whenever the real notice is rendered.
        reportButton.setVisibility(View.GONE);
    }

    /**
     * Renders the draft supplied in the arguments, using placeholders instead of real student
     * data; it does nothing when no preview JSON was given.
     */
    private void showPreview() {
        if (preloadNotice == null) {
            return;
        }
        String logoUrl = preloadNotice.getLogo();
        if (StringUtils.isNotEmpty(logoUrl)) { //校徽
                ImageLoaderUtils.displayImage(this.logoView,logoUrl);
            }
        String backgroundUrl = preloadNotice.getBackground();
        if (StringUtils.isNotEmpty(backgroundUrl)) {
                ImageLoader.loadColumnIconRounded(getActivity(), backgroundUrl, backgroundView);
            }
        String title = preloadNotice.getTitle();
        if (StringUtils.isNotEmpty(title)) { //标题
                titleView.setText(title);
            }
        itemContainer.removeAllViews();
        // Each selected category becomes a placeholder row, so "Dorm" gives "Dorm: XXXX". The
        // period row follows when both preview dates are set.
        ArrayList<String> selectItems = preloadNotice.getSelectCategoryNames();
        if (Utility.isCollectionNotEmpty(selectItems)) {
           for (String name : selectItems) {
               addItem(String.format("%s: XXXX",name));
           }
        }
        addShareTime(preloadNotice.getStartDate(), preloadNotice.getEndData());
        String content = preloadNotice.getContent();
        if (StringUtils.isNotEmpty(content)) { //录取通知书具体内容
            contentView.setText(content);
        }
    }

    /**
     * Inflates one row per call and appends it to itemContainer; empty or null text adds nothing,
     * so callers need not check first.
     */
    private void addItem(String content) {
        if (StringUtils.isEmpty(content)) {
            return;
        }
        View itemView = View.inflate(getActivity(),R.layout.view_admission_notice_item,null);
        TextView textView = (TextView)itemView.findViewById(R.id.tv_item);
        textView.setText(content);
        itemContainer.addView(itemView);
    }

    /**
     * Only an 18-character value is masked, keeping the first six and last two characters:
     * "123456789012345678" becomes "123456**********78". Any other length, or a value that does
     * not match the digit pattern, is returned as it is.
     */
    private String maskIdCard(String idCard) {
        int length = idCard.length();
        if (length != 18) {
            return idCard;
        }
        return idCard.replaceAll("(\\d{6})\\d{10}(\\d{2})","$1**********$2");
    }

    /**
     * Only an 11-character number is masked, keeping three leading and four trailing digits:
     * "12345678901" becomes "123****8901". Other lengths pass through unchanged.
     */
    private String maskMobile(String mobile) {
        if (mobile.length() != 11) {
            return mobile;
        }
        return mobile.replaceAll("(\\d{3})\\d{4}(\\d{4})","$1****$2");
    }


    @Override
    protected void handleResponse(Response response) {
        // Request id 139267 stores the notice detail and 139268 stores the student data; any other
        // id goes to the base class.
        int requestId = response.getRequestInfo().getRequestId();
        if (requestId == 139267 ) { //录取通知书详情
            dismissLoading();
            AdmissionNoticePreviewResp resp = (AdmissionNoticePreviewResp) response.getData();
            // A reply counts as successful only with code 1. On failure the message is shown and
            // the previously stored value is kept, so the screen keeps its earlier content.
            if (resp == null || 1 != resp.getCode()) {
                UIAction.showResponseMessage(this, getActivity(), response, 0);
                return;
            }
            noticeInfo = resp.getObj();
            showNotice();
        } else if (requestId == 139268){
            //此账户所录取的人员个人信息
            dismissLoading();
            AdmissionNoticePreviewResp resp = (AdmissionNoticePreviewResp) response.getData();
            if (resp == null || 1 != resp.getCode()) {
                UIAction.showResponseMessage(this, getActivity(), response, 0);
                return;
            }
            studentInfo = resp.getObj();
            showNotice();
        } else {
            super.handleResponse(response);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without a notice id the fragment stays on the preview rendered in onViewCreated.
        if (StringUtils.isNotEmpty(noticeId)) {
            loadNotice();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // "notice_id" selects the notice to load and "text" holds the preview as JSON; both may be
        // absent.
        if (bundle != null) {
            noticeId = bundle.getString("notice_id");
            String text = bundle.getString("text");
            if (StringUtils.isNotEmpty(text)) {
                preloadNotice = Utility.fromJsonString(text,AdmissionNoticePreview.class);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_admission_notice_preview;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.admission_notice);
        backgroundView = (ImageView)findViewByIdSafe(R.id.iv_background); //背景
        logoView = (ImageView)findViewByIdSafe(R.id.iv_logo); //校徽
        titleView = (TextView)findViewByIdSafe(R.id.tv_title);
        userNameView = (TextView)findViewByIdSafe(R.id.tv_user_name); //用户名称
        contentView = (TextView)findViewByIdSafe(R.id.tv_content); //录取通知书具体内容
        itemContainer = (LinearLayout)findViewByIdSafe(R.id.ll_item_content); //动态item
        reportButton = (Button)findViewByIdSafe(R.id.bt_report);
        specialtyView = (TextView)findViewByIdSafe(R.id.tv_specialty); //录取院系
        // The preview is drawn here, before onActivityCreated can start the queries, so it stays
        // visible until the first reply replaces its rows.
        showPreview();
    }

    /**
     * Adds a single formatted period row, and only when both dates are non-null.
     */
    private void addShareTime(Date startDate, Date endData) {
        if (startDate != null && endData != null) {
            String content = getString(R.string.admission_share_time_fmt, DateUtils.formatDate(startDate), DateUtils.formatDate(endData));
            addItem(content);
        }
    }
}
