/*
 * Runs one screen that hosts a single publish-style fragment, chosen from the "message_type"
 * string extra of the launching intent. Callers build that intent with the static createIntent and
 * createIntentWithType helpers and the put* helpers, which write the group fields, the type and
 * optional payload extras under fixed keys. onCreate passes the activity's own intent to
 * newFragment. newFragment walks a long chain of exact string comparisons, sometimes rewrites or
 * adds extras on that same intent, and returns the fragment to show. The fragment is added under
 * the tag "saved_state", so a recreated activity reuses the restored instance instead of building
 * a new one.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import app.core.module.campus.PublishCampusFragment;
import app.core.module.check.PublishCheckFragment;
import app.core.module.common.PublishSubmitFragment;
import app.dorm.rating.DormRatingSelectPlaceFragment;
import app.dorm.rating.ScreenFragment;
import app.evaluate.student.SelectEvaluateUsersFragment;
import app.core.module.homework.HomeworkMessageFragment;
import app.homework.PublishHomeworkFragment;
import app.groups.leave.PublishTeacherLeaveFragment;
import app.meeting.PublishMeetingFragment;
import app.meeting.PublishMeetingNoteFragment;
import app.publish.payment.PublishPaymentFragment;
import app.work.WorkDynamicFragment;

import cn.soldalix.architecture.approval.PublishApprovalFragment;
import cn.soldalix.architecture.approval.PublishDocumentFragment;
import cn.soldalix.architecture.assets_app.AssetsAppEntryFragment;
import cn.soldalix.architecture.attendance.AttendanceFragment;
import cn.soldalix.architecture.classmedal.ClassMedalSelectGroupFragment;
import cn.soldalix.architecture.clock.PublishClockFragment;
import cn.soldalix.architecture.cloud_classroom.PublishCloudClassroomFragment;
import cn.soldalix.architecture.comm.CommUtils;
import cn.soldalix.architecture.crm.AddCrmContactFragment;
import cn.soldalix.architecture.crm.approval.PublishWorkOrderFragment;
import cn.soldalix.architecture.crm.contract.PublishCrmContractFragment;
import cn.soldalix.architecture.crm.lend.PublishLendGoodsFragment;
import cn.soldalix.architecture.crm.lend.PublishReturnGoodsFragment;
import cn.soldalix.architecture.crm.authorize.PublishAuthorizeFragment;
import cn.soldalix.architecture.crm.exchange.PublishCrmExchangeFragment;
import cn.soldalix.architecture.crm.open_an_account.PublishOpenAnAccountFragment;
import cn.soldalix.architecture.crm.lend.PublishSendGoodsFragment;
import cn.soldalix.architecture.crm.project.PublishProjectFragment;
import cn.soldalix.architecture.crm.publish.PublishCrmMessageFragment;
import cn.soldalix.architecture.crm.ui.scheme.PublishCrmSchemeFragment;
import cn.soldalix.architecture.dormitory.DormitorySchoolListFragment;
import cn.soldalix.architecture.live.LivePublishFragment;
import cn.soldalix.groups.ui.fragment.LiveFragment;
import cn.soldalix.groups.ui.fragment.PublishSiteMessageFragment;
import cn.soldalix.architecture.maintenance_worksheet.MaintenanceWorksheetFragment;
import cn.soldalix.architecture.patrol_class.PatrolClassFragment;
import cn.soldalix.architecture.place_reserve.PlaceReserveFragment;
import cn.soldalix.architecture.prize.PrizeFragment;
import cn.soldalix.architecture.publish_to_vscreen.PublishToVscreenFragment;
import cn.soldalix.architecture.publishentry.PublishEnterNewFragment;
import cn.soldalix.architecture.relay.RelayFragment;
import cn.soldalix.architecture.sch_affairs_eval.SchoolAffairsEvaluationFragment;
import cn.soldalix.architecture.video_meeting.PublishVideoMeetingFragment;
import cn.soldalix.architecture.weekly_review.PublishWeeklyReviewFragment;
import cn.soldalix.architecture.welcome.PublishAdmissionNoticeFragment;
import cn.soldalix.architecture.welcome.PublishArticlesReserveFragment;
import cn.soldalix.architecture.welcome.PublishClothingFragment;
import cn.soldalix.architecture.welcome.PublishDormitoryFragment;
import cn.soldalix.architecture.welcome.PublishFreshmenMessageFragment;
import cn.soldalix.architecture.welcome.PublishReportFormFragment;
import cn.soldalix.architecture.welcome.PublishReportTrafficFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.ActivityFragment;
import cn.soldalix.groups.ui.fragment.AnnouncementFragment;
import cn.soldalix.groups.ui.fragment.BackPayFragment;
import cn.soldalix.groups.ui.fragment.CategoryFragment;
import cn.soldalix.groups.ui.fragment.ChapterFragment;
import cn.soldalix.groups.ui.fragment.ChildAssignFragment;
import cn.soldalix.groups.ui.fragment.ClassEditFragment;
import cn.soldalix.groups.ui.fragment.ClassRatingFragment;
import cn.soldalix.groups.ui.fragment.ContactFragment;
import cn.soldalix.groups.ui.fragment.ContactSelectFragment;
import cn.soldalix.groups.ui.fragment.CourseFragment;
import cn.soldalix.groups.ui.fragment.FeedbackFragment;
import cn.soldalix.groups.ui.fragment.GalleryShareFragment;
import cn.soldalix.groups.ui.fragment.HomeworkFragment;
import cn.soldalix.groups.ui.fragment.IotConsoleFragment;
import cn.soldalix.groups.ui.fragment.MediaFragment;
import cn.soldalix.groups.ui.fragment.MySubscriberExerciseFragment;
import cn.soldalix.groups.ui.fragment.NoticeEditFragment;
import cn.soldalix.groups.ui.fragment.NoticeReadFragment;
import cn.soldalix.groups.ui.fragment.PraiseFragment;
import cn.soldalix.groups.ui.fragment.PublishAttendanceBaseFragment;
import cn.soldalix.groups.ui.fragment.PublishAttendanceFragment;
import cn.soldalix.groups.ui.fragment.PublishBackPayFragment;
import cn.soldalix.groups.ui.fragment.PublishClientDynamicFragment;
import cn.soldalix.groups.ui.fragment.PublishCompactMessageFragment;
import cn.soldalix.groups.ui.fragment.PublishCompetitionFragment;
import cn.soldalix.groups.ui.fragment.PublishCourseMessageFragment;
import cn.soldalix.groups.ui.fragment.PublishCruxEventFragment;
import cn.soldalix.groups.ui.fragment.PublishDynamicFragment;
import cn.soldalix.groups.ui.fragment.PublishEnterFragment;
import cn.soldalix.groups.ui.fragment.PublishEventFragment;
import cn.soldalix.groups.ui.fragment.PublishGeneralFragment;
import cn.soldalix.groups.ui.fragment.PublishGroupEvaluateRemarkFragment;
import cn.soldalix.groups.ui.fragment.PublishGroupWorkChildMessageFragment;
import cn.soldalix.groups.ui.fragment.PublishHandOverFragment;
import cn.soldalix.groups.ui.fragment.PublishLiveFragment;
import cn.soldalix.groups.ui.fragment.PublishNoticeFragment;
import cn.soldalix.groups.ui.fragment.PublishOutSmsFragment;
import cn.soldalix.groups.ui.fragment.PublishQuestionnaireFragment;
import cn.soldalix.groups.ui.fragment.PublishReciteMessageFragment;
import cn.soldalix.groups.ui.fragment.PublishRecordedClassFragment;
import cn.soldalix.groups.ui.fragment.PublishSMSFragment;
import cn.soldalix.groups.ui.fragment.PublishSchoolDllFragment;
import cn.soldalix.groups.ui.fragment.PublishSchoolNoticeFragment;
import cn.soldalix.groups.ui.fragment.PublishStyleFragment;
import cn.soldalix.groups.ui.fragment.PublishTaskFragment;
import cn.soldalix.groups.ui.fragment.PublishVrClassFragment;
import cn.soldalix.groups.ui.fragment.RecordFragment;
import cn.soldalix.groups.ui.fragment.ReplyFragment;
import cn.soldalix.groups.ui.fragment.RosterFragment;
import cn.soldalix.groups.ui.fragment.ScoreEditFragment;
import cn.soldalix.groups.ui.fragment.ScreenInfoFragment;
import cn.soldalix.groups.ui.fragment.SelectOnLinePlaceListFragment;
import cn.soldalix.groups.ui.fragment.SignInFragment;
import cn.soldalix.groups.ui.fragment.SignUpFragment;
import cn.soldalix.groups.ui.fragment.SpecialFragment;
import cn.soldalix.groups.ui.fragment.SubscribeListFragment;
import cn.soldalix.groups.ui.fragment.SupervisorEvaluationFragment;
import cn.soldalix.groups.ui.fragment.SurveyEditFragment;
import cn.soldalix.groups.ui.fragment.SurveyFragment;
import cn.soldalix.groups.ui.fragment.TeacherFragment;
import cn.soldalix.groups.ui.fragment.VoteDetailFragment;
import cn.soldalix.groups.ui.publish.PublishResearchWorkFragment;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.oem.PublishStaffAttendanceFragment;

/**
 * Host activity for the publish screens; it declares no fields of its own, so everything a hosted
 * fragment needs has to travel in the launching intent's extras.
 */
public class PublishMessage extends MGBaseFragmentActivity {

    @Override
    public void onBackPressed() {
        // The default back handling runs only when UIAction.isLandscapeOrientation reports false;
        // in landscape the press is swallowed here and the activity stays open.
        if (!UIAction.isLandscapeOrientation(this)) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The status bar colour is set on the window before super.onCreate runs and before the
        // content view is inflated.
        UIAction.setStatusBarColor(getWindow(), Color.TRANSPARENT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        // After a configuration change or a process restore, the fragment manager re-adds the
        // fragment it held, so looking it up by tag first keeps the screen from stacking a second
        // copy on top of the restored one.
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag("saved_state");
        if (fragment == null) {
            // newFragment may change extras on getIntent() here, so later reads of the activity
            // intent see the rewritten values, for example message_type "123701" instead of
            // "1237".
            fragment = newFragment(getIntent(), this);
            // The tag must match the lookup above; because the restored case skips this block, the
            // add happens only on a fresh creation.
            fm.beginTransaction().add(R.id.content_frame, fragment, "saved_state").commit();
        }
        // Logs the concrete fragment class on both the fresh and the restored path, which shows
        // which branch of newFragment a given message type reached.
        FileLogger.debug("NewFragmentUtil", "newFragment clz: " + fragment.getClass());
    }

    // Picks the publish fragment matching the intent's message type
    public static BaseFragment2 newFragment(Intent intent, Context context) {
        // Every comparison below is written as "literal".equals(messageType), so a missing extra
        // (null) never throws and just fails each match. It ends in the final else with
        // ChapterFragment unless Utility.isCategoryType accepts it first. Branches are tested top
        // to bottom and the first match wins, so when a code appears in two branches only the
        // earlier one is used.
        String messageType = intent.getStringExtra("message_type");
        if ("1002".equals(messageType)) {
            // message_type is written back unchanged, and group_type is replaced by the result of
            // StringUtils.normalizeGroupType, so the homework fragment reads the normalized value
            // rather than what the caller passed.
            intent.putExtra("message_type", messageType);
            intent.putExtra("group_type", StringUtils.normalizeGroupType(intent.getStringExtra("group_type")));
            // Re-putting chapter_info_text with its own value leaves the key present on the
            // intent, holding null when the caller never set it.
            intent.putExtra("chapter_info_text", intent.getStringExtra("chapter_info_text"));
            return createFragment(PublishHomeworkFragment.class, intent);
        } else if ("1004".equals(messageType) || "1128".equals(messageType)) {
            return createFragment(PublishAttendanceBaseFragment.class, intent);
        } else if ("1006".equals(messageType)) {
            return createFragment(PublishNoticeFragment.class, intent);
        } else if ("1005".equals(messageType)) {
            String type = intent.getStringExtra("contact_type");
            // Only a contact_type of exactly "3" goes to ContactFragment with the original intent;
            // any other value, null included, falls through to the evaluate-users selection.
            if ("3".equals(type)) {
                return createFragment(ContactFragment.class, intent);
            }
            // This path does not pass the incoming intent on. It builds a fresh intent from the
            // context and four group extras (number, id, type, name), so any other extra the
            // caller set, such as title or msg_id, is not handed to createFragment here.
            return createFragment(SelectEvaluateUsersFragment.class,
                    SelectEvaluateUsersFragment.newIntent(context
                            , intent.getStringExtra("group_number"), intent.getStringExtra("group_id")
                            , intent.getStringExtra("group_type"), intent.getStringExtra("group_name")));
        } else if ("1039".equals(messageType)) {
            return createFragment(PublishWorkOrderFragment.class, intent);
        } else if ("1001".equals(messageType)) {
            return createFragment(PublishApprovalFragment.class, intent);
        } else if ("1007".equals(messageType)) {
            // Adds the int extra "na_sim" with value 32 before the vote fragment is created;
            // putSimNumber's return value is ignored because it is the same intent object.
            putSimNumber(intent, 32);
            return createFragment(VoteDetailFragment.class, intent);
        } else if ("1016".equals(messageType)) {
            return createFragment(PublishSchoolNoticeFragment.class, intent);
        } else if ("1020".equals(messageType)) {
            return createFragment(PublishEnterFragment.class, intent);
        } else if ("1011".equals(messageType)) {
            return createFragment(PublishSchoolDllFragment.class, intent);
        } else if ("1033".equals(messageType)) {
            return createFragment(ReplyFragment.class, intent);
        } else if ("1034".equals(messageType)) {
            return createFragment(NoticeEditFragment.class, intent);
        } else if ("1035".equals(messageType)) {
            return createFragment(SurveyEditFragment.class, intent);
        } else if ("1036".equals(messageType)) {
            return createFragment(SignUpFragment.class, intent);
        } else if ("1037".equals(messageType)) {
            return createFragment(PublishCompactMessageFragment.class, intent);
        } else if ("1040".equals(messageType)) {
            return createFragment(PublishMeetingFragment.class, intent);
        } else if ("1291".equals(messageType)) {
            return createFragment(PublishCrmMessageFragment.class, intent);
        } else if ("1293".equals(messageType)) {
            return createFragment(PublishVideoMeetingFragment.class, intent);
        } else if ("1301".equals(messageType)) {
            return createFragment(PublishSubmitFragment.class, intent);
        } else if ("1041".equals(messageType)) {
            return createFragment(PublishMeetingNoteFragment.class, intent);
        } else if ("1310".equals(messageType)) {
            return createFragment(CourseFragment.class, intent);
        } else if ("1047".equals(messageType)) {
            // from_vc is always written as a boolean, defaulting to false when absent, so it is
            // present for the class edit fragment whether or not the caller set it. The three
            // optional extras below are re-put only when present; a missing position therefore
            // stays absent instead of becoming -1.
            intent.putExtra("from_vc", intent.getBooleanExtra("from_vc", false));
            if (intent.hasExtra("is_edit_class")) {
                intent.putExtra("is_edit_class", intent.getBooleanExtra("is_edit_class", false));
            }
            if (intent.hasExtra("position")) {
                intent.putExtra("position", intent.getIntExtra("position", -1));
            }
            if (intent.hasExtra("msg_id")) {
                intent.putExtra("msg_id", intent.getStringExtra("msg_id"));
            }
            return createFragment(ClassEditFragment.class, intent);
        } else if ("1030".equals(messageType)
                || "1052".equals(messageType)
                || "1053".equals(messageType)
                || "1054".equals(messageType)
                || "1156".equals(messageType)
                || "1043".equals(messageType)
                || "1151".equals(messageType)
                || "1012".equals(messageType)
                || "1029".equals(messageType)) {
            // Nine codes share PublishCourseMessageFragment, and message_type is put back below so
            // the intent still carries which one was used. group_type is normalized the same way
            // as in the "1002" branch.
            intent.putExtra("chapter_info_text", intent.getStringExtra("chapter_info_text"));
            intent.putExtra("group_type", StringUtils.normalizeGroupType(intent.getStringExtra("group_type")));
            intent.putExtra("message_type", messageType);
            return createFragment(PublishCourseMessageFragment.class, intent);
        } else if ("1048".equals(messageType)) {
            return createFragment(MediaFragment.class, intent);
        } else if ("1289".equals(messageType)) {
            return createFragment(PublishCampusFragment.class, intent);
        } else if ("1051".equals(messageType)) {
            // "1051" and "1292" open the same ScreenInfoFragment; they differ only in the title
            // extra.
            return createFragment(ScreenInfoFragment.class, intent);
        } else if ("1292".equals(messageType)) {
            // Overwrites any title the caller set with the localized screen_information_title
            // string, whereas "1051" keeps the caller's title.
            intent.putExtra("title", context.getString(R.string.screen_information_title));
            return createFragment(ScreenInfoFragment.class, intent);
        } else if ("1049".equals(messageType)) {
            return createFragment(ClassRatingFragment.class, intent);
        } else if ("1021".equals(messageType)) {
            return createFragment(PublishLiveFragment.class, intent);
        } else if ("1059".equals(messageType)) {
            return createFragment(PublishReciteMessageFragment.class, intent);
        } else if ("1061".equals(messageType)) {
            return createFragment(HomeworkMessageFragment.class, intent);
        } else if ("1066".equals(messageType)) {
            return createFragment(ContactSelectFragment.class, intent);
        } else if ("1050".equals(messageType)) {
            return createFragment(PraiseFragment.class, intent);
        } else if ("1235".equals(messageType)) {
            return createFragment(PublishTeacherLeaveFragment.class, intent);
        } else if ("106501".equals(messageType)) {
            return createFragment(PublishCrmContractFragment.class, intent);
        } else if ("1072".equals(messageType)) {
            return createFragment(RecordFragment.class, intent);
        } else if ("1074".equals(messageType)) {
            return createFragment(PublishRecordedClassFragment.class, intent);
        } else if ("1077".equals(messageType)) {
            return createFragment(PublishVrClassFragment.class, intent);
        } else if ("1080".equals(messageType)) {
            return createFragment(AddCrmContactFragment.class, intent);
        } else if ("1081".equals(messageType)) {
            return createFragment(PublishBackPayFragment.class, intent);
        } else if ("1084".equals(messageType)
                || "1083".equals(messageType)) {
            // "1083" and "1084" both open PublishClientDynamicFragment with the same intent; the
            // original code is still available in message_type.
            return createFragment(PublishClientDynamicFragment.class, intent);
        } else if ("108501".equals(messageType)) {
            return createFragment(PublishProjectFragment.class, intent);
        } else if ("1344".equals(messageType)) {
            return createFragment(PublishCrmSchemeFragment.class, intent);
        } else if ("1089".equals(messageType)) {
            return createFragment(ActivityFragment.class, intent);
        } else if ("1095".equals(messageType)) {
            return createFragment(ScoreEditFragment.class, intent);
        } else if ("1042".equals(messageType)) {
            return createFragment(PublishQuestionnaireFragment.class, intent);
        } else if ("1098".equals(messageType)) {
            return createFragment(BackPayFragment.class, intent);
        } else if ("1099".equals(messageType)) {
            return createFragment(PublishDynamicFragment.class, intent);
        } else if ("1104".equals(messageType)) {
            return createFragment(PublishSendGoodsFragment.class, intent);
        } else if ("1105".equals(messageType)) {
            return createFragment(PublishLendGoodsFragment.class, intent);
        } else if ("1211".equals(messageType)) {
            return createFragment(PublishReturnGoodsFragment.class, intent);
        } else if ("1236".equals(messageType)) {
            return createFragment(PublishCrmExchangeFragment.class, intent);
        } else if ("1266".equals(messageType)) {
            return createFragment(PublishAuthorizeFragment.class, intent);
        } else if ("1287".equals(messageType)) {
            return createFragment(PublishOpenAnAccountFragment.class, intent);
        } else if ("1106".equals(messageType)) {
            return createFragment(MySubscriberExerciseFragment.class, intent);
        } else if ("1107".equals(messageType)
                || "128301".equals(messageType)) {
            // Six-digit codes such as "128301" are matched as whole strings, not as prefixes, so
            // "1283" and "128301" go to different fragments (SchoolAffairsEvaluationFragment and
            // GalleryShareFragment).
            return createFragment(GalleryShareFragment.class, intent);
        } else if ("1111".equals(messageType)) {
            return createFragment(AnnouncementFragment.class, intent);
        } else if ("1117".equals(messageType)) {
            return createFragment(HomeworkFragment.class, intent);
        } else if ("1118".equals(messageType)) {
            return createFragment(PublishCompetitionFragment.class, intent);
        } else if ("1119".equals(messageType)) {
            return createFragment(TeacherFragment.class, intent);
        } else if (Utility.isCategoryType(messageType)) {
            intent.putExtra("category_type", "78");
            return createFragment(CategoryFragment.class, intent);
        } else if ("1126".equals(messageType)) {
            return createFragment(FeedbackFragment.class, intent);
        } else if ("1129".equals(messageType)) {
            return createFragment(PublishTaskFragment.class, intent);
        } else if ("1143".equals(messageType)
                || "114301".equals(messageType)) {
            return createFragment(PublishStyleFragment.class, intent);
        } else if ("1148".equals(messageType)) {
            return createFragment(ChildAssignFragment.class, intent);
        } else if ("1152".equals(messageType)) {
            return createFragment(PublishSiteMessageFragment.class, intent);
        } else if ("1165".equals(messageType)) {
            return createFragment(SupervisorEvaluationFragment.class, intent);
        } else if ("1158".equals(messageType)) {
            return createFragment(SurveyFragment.class, intent);
        } else if ("1160".equals(messageType)
                || "1162".equals(messageType)) {
            return createFragment(SubscribeListFragment.class, intent);
        } else if ("1173".equals(messageType)) {
            return createFragment(SignInFragment.class, intent);
        } else if ("1170".equals(messageType)) {
            return createFragment(NoticeReadFragment.class, intent);
        } else if ("1169".equals(messageType)) {
            return createFragment(PublishEventFragment.class, intent);
        } else if ("1176".equals(messageType)) {
            return createFragment(PublishGroupEvaluateRemarkFragment.class, intent);
        } else if ("1194".equals(messageType)) {
            return createFragment(RosterFragment.class, intent);
        } else if ("1203".equals(messageType)
                || "1306".equals(messageType)) {
            // "1203" and "1306" share the research-work fragment.
            return createFragment(PublishResearchWorkFragment.class, intent);
        } else if ("1184".equals(messageType)) {
            return createFragment(PublishGeneralFragment.class, intent);
        } else if ("1212".equals(messageType)) {
            return createFragment(PlaceReserveFragment.class, intent);
        } else if ("114401".equals(messageType)) {
            // ClassMedalSelectGroupFragment is reached from both "114401" here and "1144" further
            // down, each time with the intent unchanged.
            return createFragment(ClassMedalSelectGroupFragment.class, intent);
        } else if ("1248".equals(messageType)) {
            return createFragment(PublishDocumentFragment.class, intent);
        } else if ("1142".equals(messageType)) {
            return createFragment(PublishCheckFragment.class, intent);
        } else if ("1276".equals(messageType)) {
            return createFragment(PublishToVscreenFragment.class, intent);
        } else if ("1283".equals(messageType)) {
            return createFragment(SchoolAffairsEvaluationFragment.class, intent);
        } else if ("128501".equals(messageType)) {
            return createFragment(ScreenFragment.class, intent);
        } else if ("1284".equals(messageType)) {
            return createFragment(DormitorySchoolListFragment.class, intent);
        } else if ("1302".equals(messageType)) {
            return createFragment(MaintenanceWorksheetFragment.class, intent);
        } else if ("1285".equals(messageType)) {
            return createFragment(DormRatingSelectPlaceFragment.class, intent);
        } else if ("1255".equals(messageType)) {
            return createFragment(PublishClockFragment.class, intent);
        } else if ("1286".equals(messageType)) {
            return createFragment(PatrolClassFragment.class, intent);
        } else if ("1055".equals(messageType)) {
            return createFragment(PublishEnterNewFragment.class, intent);
        } else if ("1265".equals(messageType)) {
            return createFragment(PublishPaymentFragment.class, intent);
        } else if ("1257".equals(messageType)) {
            return createFragment(RelayFragment.class, intent);
        } else if ("1142".equals(messageType)) {
            return createFragment(PublishCheckFragment.class, intent);
        } else if ("1237".equals(messageType)) {
            // group_type is read before message_type is rewritten to "123701". That rewrite
            // happens on every "1237" path, so each of the three possible fragments sees "123701",
            // never "1237".
            String group_type = intent.getStringExtra("group_type");
            intent.putExtra("message_type", "123701");
            // For group_type "1", CommUtils.isMessageFlagOff() picks the staff attendance fragment
            // when true and the group work child message fragment when false. Any other
            // group_type, null included, gets PublishAttendanceFragment.
            if ("1".equals(group_type)) {
                if (CommUtils.isMessageFlagOff()) {
                    return createFragment(PublishStaffAttendanceFragment.class, intent);
                } else {
                    return createFragment(PublishGroupWorkChildMessageFragment.class, intent);
                }
            }
            return createFragment(PublishAttendanceFragment.class, intent);
        } else if ("1144".equals(messageType)) {//班级积分
            return createFragment(ClassMedalSelectGroupFragment.class, intent);
        } else if ("1141".equals(messageType)) {
            return createFragment(PrizeFragment.class, intent);
        } else if ("1305".equals(messageType)) {//资产应用入口
            return createFragment(AssetsAppEntryFragment.class, intent);
        } else if ("1304".equals(messageType)) {
            return createFragment(LivePublishFragment.class, intent);
        } else if ("1341".equals(messageType)) {
            return createFragment(LiveFragment.class, intent);
        } else if ("1345".equals(messageType)) {
            return createFragment(PublishCloudClassroomFragment.class, intent);
        } else if ("1308".equals(messageType)) {
            return createFragment(PublishWeeklyReviewFragment.class, intent);
        } else if ("1316".equals(messageType)
                || "1315".equals(messageType)) {
            // "1315" and "1316" share the online place list fragment.
            return createFragment(SelectOnLinePlaceListFragment.class, intent);
        } else if ("1325".equals(messageType)) {
            return createFragment(AttendanceFragment.class, intent);
        } else if ("1324".equals(messageType)) {
            return createFragment(SpecialFragment.class, intent);
        } else if ("1281".equals(messageType)) {
            return createFragment(MonitoringMainFragment.class, intent);
        } else if ("1339".equals(messageType)) {
            return createFragment(WorkDynamicFragment.class, intent);
        } else if ("1327".equals(messageType)) {
            return createFragment(PublishSMSFragment.class, intent);
        } else if ("1352".equals(messageType)) {
            return createFragment(PublishOutSmsFragment.class, intent);
        } else if ("1190".equals(messageType)
                || "1189".equals(messageType)) {
            // "1189" and "1190" both open PublishCruxEventFragment.
            return createFragment(PublishCruxEventFragment.class, intent);
        }
        //交接班
        else if ("1447".equals(messageType)) {
            return createFragment(PublishHandOverFragment.class, intent);
        } else if ("IOT".equals(messageType)) {//iot_控制
            // Unlike every other branch, this one constructs the fragment directly and never
            // passes the intent to createFragment.
            return new IotConsoleFragment();
        } else if ("1354".equals(messageType)) {//入学报到
            return createFragment(PublishAdmissionNoticeFragment.class, intent);
        } else if ("1355".equals(messageType)) {//交通报到
            return createFragment(PublishReportTrafficFragment.class, intent);
        } else if ("1356".equals(messageType)) {//宿舍报到
            return createFragment(PublishDormitoryFragment.class, intent);
        } else if ("1358".equals(messageType)) {//校服领取
            return createFragment(PublishClothingFragment.class, intent);
        } else if ("1359".equals(messageType)) {//表格通知
            return createFragment(PublishReportFormFragment.class, intent);
        } else if ("1357".equals(messageType)) {//物品收取
            return createFragment(PublishArticlesReserveFragment.class, intent);
        } else if ("1360".equals(messageType)) {//新生信息
            return createFragment(PublishFreshmenMessageFragment.class, intent);
        } else {
            // Any type not matched above lands here. chapter_info_text is re-put so the key
            // exists, holding null if the caller omitted it, before ChapterFragment is built.
            intent.putExtra("chapter_info_text", intent.getStringExtra("chapter_info_text"));
            return createFragment(ChapterFragment.class, intent);
        }
    }

    /**
     * Builds an explicit intent targeting this activity with the four group extras. message_type
     * is not set, so an intent built with this alone reaches the final ChapterFragment branch
     * unless Utility.isCategoryType accepts null.
     */
    public static Intent createIntent(Context context, String groupId, String groupNumber, String groupName, String groupType) {
        return new Intent(context, PublishMessage.class)
                .putExtra("group_id", groupId)
                .putExtra("group_number", groupNumber)
                .putExtra("group_name", groupName)
                .putExtra("group_type", groupType);
    }

    /**
     * Adds message_type on top of createIntent's extras; this is the value newFragment switches
     * on.
     */
    public static Intent createIntentWithType(Context context, String groupId, String groupNumber, String groupName, String groupType, String messageType) {
        Intent intent = createIntent(context, groupId, groupNumber, groupName, groupType);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    /**
     * The put* helpers write into the given intent under fixed keys and do not check their
     * arguments, so a null array or string is stored as a null extra.
     */
    public static void putImages(Intent intent, String[] images) {
        intent.putExtra("images", images);
    }

    public static void putTitle(Intent intent, String title) {
        intent.putExtra("title", title);
    }

    public static void putMsgId(Intent intent, String msgId) {
        intent.putExtra("msg_id", msgId);
    }

    public static void putText(Intent intent, String text) {
        intent.putExtra("text", text);
    }

    public static void putData(Intent intent, String data) {
        intent.putExtra("data", data);
    }

    /**
     * The text argument is stored as chapter_name, not under "text", and the boolean goes under
     * vc_lib_create_home_work next to chapter_id.
     */
    public static void putChapterHomework(Intent intent, String chapterId, String text, boolean IsLibHW) {
        intent.putExtra("vc_lib_create_home_work", IsLibHW);
        intent.putExtra("chapter_id", chapterId);
        intent.putExtra("chapter_name", text);
    }

    /**
     * Stores pos as the int extra na_sim and returns the same intent for chaining.
     */
    private static Intent putSimNumber(Intent intent, int pos) {
        return intent.putExtra("na_sim", pos);
    }

    // The name the callers use.
    public static Intent createIntent(Context context, String groupId, String groupNumber, String groupName, String groupType, String messageType) {
        // Delegates to createIntentWithType with the same arguments in the same order, so both
        // names build identical intents.
        return createIntentWithType(context, groupId, groupNumber, groupName, groupType, messageType);
    }
}
