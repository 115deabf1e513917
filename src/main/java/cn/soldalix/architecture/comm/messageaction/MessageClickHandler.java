/*
 * Turns a click on a rendered group-message view into navigation. It reads the GroupMessage and
 * helper tags stored on the clicked View, picks a branch by the message's type string, and starts
 * the matching activity or web page through the given Context or BaseFragment2. Branches may also
 * look at which child view was tapped (key_action_one or key_action_two), the user's type, whether
 * the current user sent the message, its read state and the group type. Clicks that no branch
 * turns into navigation, and a number of types handled explicitly that way, go to the
 * OnMessageClickListener given to setListener, which the host must register before clicks arrive.
 * The only state the handler keeps is that listener, so one instance can serve any number of
 * clicks.
 */
package cn.soldalix.architecture.comm.messageaction;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import c.a.a.assessment.StudentAssessmentWatchFragment;
import app.broadcast.IpBroadcastDetailsFragment;
import app.examreport.ExamResultDetailFragment;
import app.core.module.feedback.ActivityFeedbackFragment;
import app.core.module.form.MessageFormFragment;
import app.homework.RoutineCorrectSelectUsersFragment;
import app.meeting.MeetingDetailFragment;
import app.publish.payment.PaymentDetailFragment;
import app.publish.payment.PaymentSituationFragment;
import app.core.module.performance.PerformanceDetailFragment;
import app.push.detail.PushMessageDetailFragment;
import app.core.module.search.MessageForwardFragment;
import app.core.module.search.MessageSearchHelper;
import app.core.module.sportindex.SportIndexDetailFragment;
import app.core.module.teacherappraisal.PublishAssetsTransferFragment;

import cn.soldalix.architecture.aienglish.word.WordReviewFragment;
import cn.soldalix.architecture.assets_app.PublishScrappedFragment;
import cn.soldalix.architecture.approval.BaseApprovalFragment;
import cn.soldalix.architecture.attendance.AttendanceSummaryFragment;
import cn.soldalix.architecture.attendance.TeacherAppealFragment;
import cn.soldalix.architecture.clock.ClockDetailFragment;
import cn.soldalix.architecture.comm.CommUtils;
import cn.soldalix.architecture.cook_book.CookBookDetailFragment;
import cn.soldalix.architecture.cook_book.CookBookOrderFragment;
import cn.soldalix.architecture.crm.searchplan.SearchPlanDetailFragment;
import cn.soldalix.architecture.crm.searchplan.SearchPlanListFragment;
import cn.soldalix.architecture.crm.ui.scheme.CrmSchemeDetailFragment;
import cn.soldalix.architecture.crm.ui.scheme.UpdateCrmSchemeFragment;
import cn.soldalix.architecture.maintenance_worksheet.ApprovalQuoteFragment;
import cn.soldalix.architecture.maintenance_worksheet.CheckBeforeAcceptanceFragment;
import cn.soldalix.architecture.patrol_class.PatrolClassDetailFragment;
import cn.soldalix.architecture.publishentry.PublishEnterAuditStateListFragment;
import cn.soldalix.architecture.relay.RelayDetailFragment;
import cn.soldalix.architecture.relay.RelayListFragment;
import cn.soldalix.architecture.relay.RelayTypeFragment;
import cn.soldalix.architecture.reports.AttendanceDetailReportsFragment;
import cn.soldalix.architecture.reports.CommonReportsContainerFragment;
import cn.soldalix.architecture.reports.CommonTableFragment;
import cn.soldalix.architecture.reports.NormalReportsFragment;
import cn.soldalix.architecture.sch_affairs_eval.SchoolAffairsEvaluationFragment;
import cn.soldalix.architecture.sport_measure.SportMeasureDetailsFragment;
import cn.soldalix.architecture.weekly_review.WeeklyReviewDetailFragment;
import cn.soldalix.architecture.welcome.AdmissionNoticePreviewFragment;
import cn.soldalix.architecture.welcome.AdmissionScanCodeFragment;
import cn.soldalix.architecture.welcome.ArticlesReserveScanCodeFragment;
import cn.soldalix.architecture.welcome.ClothingScanCodeFragment;
import cn.soldalix.architecture.welcome.DormitoryInfoFragment;
import cn.soldalix.architecture.welcome.DormitoryScanCodeFragment;
import cn.soldalix.architecture.welcome.StudentArticlesConfirmFragment;
import cn.soldalix.architecture.welcome.StudentClothingConfirmFragment;
import cn.soldalix.architecture.welcome.StudentDormConfirmFragment;
import cn.soldalix.architecture.welcome.StudentDormitoryBuildingDetailFragment;
import cn.soldalix.architecture.welcome.StudentFreshmenMessageFragment;
import cn.soldalix.architecture.welcome.StudentReportTrafficDetailFragment;
import cn.soldalix.architecture.welcome.StudentReportTrafficFragment;
import cn.soldalix.architecture.welcome.StudentSelectArticlesReserveFragment;
import cn.soldalix.architecture.welcome.StudentSelectClothingFragment;
import cn.soldalix.architecture.welcome.TeacherDormitoryBuildingDetailFragment;
import cn.soldalix.architecture.welcome.TrafficScanFragment;
import cn.soldalix.architecture.welcome.TrafficTeacherReportFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.H5PageUrls;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.logic.model.MessageTag;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.ActivityInfo;
import cn.soldalix.groups.logic.transport.data.ContactData;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.ParameterEntity;
import cn.soldalix.groups.logic.transport.data.ReportReq;
import cn.soldalix.groups.logic.transport.data.TableResp2;
import cn.soldalix.groups.logic.transport.data.uc.article.PublishDetail;
import cn.soldalix.groups.logic.transport.data.uc.dorm.PublishForm;
import cn.soldalix.groups.logic.transport.data.uc.traffic.TrafficRecord;
import cn.soldalix.groups.ui.BaseSearchLocation;
import cn.soldalix.groups.ui.CreateGroup;
import cn.soldalix.groups.ui.Example;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.ViewOfficalAccountMessage;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.fragment.AnswerResultFragment;
import cn.soldalix.groups.ui.fragment.AttachmentListFragment;
import cn.soldalix.groups.ui.fragment.AutoRecordGroupFragment;
import cn.soldalix.groups.ui.fragment.AutoRecordMessageDetailFragment;
import cn.soldalix.groups.ui.fragment.ClassReportFragment;
import cn.soldalix.groups.ui.fragment.MessageCardEventUtil;
import cn.soldalix.groups.ui.fragment.MessageFormDetailFragment;
import cn.soldalix.groups.ui.fragment.OutSMSSendReportFragment;
import cn.soldalix.groups.ui.fragment.PeriodicalSubDetailFragment;
import cn.soldalix.groups.ui.fragment.PublishBackPayFragment;
import cn.soldalix.groups.ui.fragment.SchoolReportFragment;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment;
import cn.soldalix.groups.ui.fragment.SignatureFeedbackFragment;
import cn.soldalix.groups.ui.fragment.SurveyFragment;
import cn.soldalix.groups.ui.fragment.TestingArrangeByIntelligentFragment;
import cn.soldalix.groups.ui.userselect.util.UserSelectOption;
import cn.soldalix.groups.ui.view.PublishEvaluateContentFragment;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtil;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.JsonUtils2;
import cn.soldalix.hardware.jumping_rope.JumpinRopeReportsContainerFragment;
import cn.soldalix.hardware.pen.AIPracticeFragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 消息点击交互的处理
 */
public class MessageClickHandler {

    /**
     * Each call builds a fresh handler with no listener, so the caller still has to call
     * setListener, because several branches below hand the message straight to mListener.
     */
    public static MessageClickHandler create() {
        return new MessageClickHandler();
    }

    /**
     * Resolves a click in a fixed order: a MessageTag under R.id.tag_obj wins over everything,
     * then a non-empty R.id.tag_type category, then the long else-if chain keyed on
     * groupMessage.getType(). Branches that finish their work return at once; the few that can end
     * without returning (1127, 1192 and 1308 in some cases) drop out of the chain and reach the
     * listener call at the bottom. The View must carry the GroupMessage as its plain tag,
     * otherwise nothing happens. source is compared only with 2 and 3, to add extras or reset
     * search state, and is otherwise passed on to some intents.
     */
    public void handleMessageClick(BaseFragment2 baseFragment, Context context, View v, String userId, String groupId, String groupNumber, String groupName, String groupType, String userType,
                                   boolean isAdmin, boolean mGridMulti, boolean isOpenNewMessage, Uri uri, int source) {
        // An empty or null userType falls back to the signed-in user's type from UserInfo, and
        // every later userType comparison uses the result; for example, passing "" for a user
        // whose stored type is "3" routes the click as type "3".
        userType = StringUtils.isEmpty(userType) ? UserInfo.getInstance().getType() : userType;
        // A MessageTag stored under R.id.tag_obj takes priority over everything else:
        // Utility.handleTagAction gets the group context, and the method ends before the
        // GroupMessage tag is even read.
        Object tagObj = v.getTag(R.id.tag_obj);
        if (tagObj instanceof MessageTag) {
            Utility.handleTagAction((MessageTag) tagObj, baseFragment, groupId, groupNumber, groupName, groupType);
            return;
        }
        // vId is read once here and used by later branches that tell the two action views apart;
        // some branches call v.getId() again into a local id, which gives the same value.
        final int vId = v.getId();
        String categoryId = (String) v.getTag(R.id.tag_type);
        GroupMessage groupMessage = (GroupMessage) v.getTag();
        v.getTag(R.id.action2);
        // A view bound without a GroupMessage as its plain tag is ignored; nothing opens and the
        // listener is not called.
        if (groupMessage == null) {
            return;
        }

        // A non-empty R.id.tag_type value short-circuits the type dispatch: the click is handled
        // by one of the two paths below and the method returns whatever the message type is.
        if (!StringUtils.isEmpty(categoryId)) {
            // The sender of a message whose read state is not the enabled value gets the publish
            // screen preset to type "1098"; everyone else, or the sender once the state is
            // enabled, gets the search view filtered by the category.
            if (StringUtils.isEqual(groupMessage.getFromUserId(), userId) && Constants.EnableState.enabled.intValue() != groupMessage.getReaded()) {
                // Utility.checkMessageAllowed is asked about type "1098" first, with the fragment
                // passed along; when it refuses, nothing opens.
                if (!Utility.checkMessageAllowed(context, "1098", true, baseFragment)) {
                    return;
                }
                // parent_id carries the clicked message id, so the new post starts out tied to the
                // message that was tapped.
                context.startActivity(PublishMessage.createIntentWithType(context, groupId, groupNumber, groupName, groupType, "1098")
                        .putExtra("parent_id", groupMessage.getMsgId()));

            } else {
                // The search options use source 7 and carry both the clicked message id and the
                // category id as the type filter.
                SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(groupId, groupNumber, groupType, groupName);
                options.setSource(7);
                options.setMsgId(groupMessage.getMsgId());
                options.setType(categoryId);
                context.startActivity(SearchMessage.createIntent(context, options));
            }
            return;
        }

        // From here on the message type string alone selects the branch; the local named message
        // holds the type, not the text.
        final String message = groupMessage.getType();
        // Any type that starts with "1400", not only the exact value, lands here. The type fills
        // both the first path segment and the appType parameter, the group number (not the group
        // id) goes into the groupId parameter, and the path is passed through
        // H5PageUrls.buildSkipPageUrl before ViewWebPage opens it with an empty title.
        if (!StringUtils.isEmpty(message) && message.startsWith("1400")) {
            String appType = message;
            String path =
                    String.format("/%1$s/detail?msgId=%2$s&appType=%3$s&?groupId=%4$s", appType, groupMessage.getMsgId(),
                            appType, groupNumber);
            path = H5PageUrls.getInstance().buildSkipPageUrl(path);
            context.startActivity(ViewWebPage.createIntent(context, "", path));
            return;
        } else if ("1360".equals(message)) {
            // User types other than "1" and "2" open the student-side screen keyed by the category
            // id; types "1" and "2" get the generic push-message detail for this message id and
            // type.
            if (!"2".equals(userType) && !"1".equals(userType)) {
                context.startActivity(StudentFreshmenMessageFragment.newIntent(context, groupMessage.getCategoryId()));
            } else {
                context.startActivity(
                        PushMessageDetailFragment.newIntent(context, groupMessage.getMsgId(), groupNumber, message));
            }
            return;
        } else if ("1355".equals(message)) {
            // Within type 1355 only the two action views react; a click on any other view of the
            // card reaches the return below and opens nothing.
            int id = v.getId();
            if (id == R.id.key_action_one) {
                if (!"2".equals(userType) && !"1".equals(userType)) {
                    // The student path needs msgJson parsed into a TrafficRecord; an empty string
                    // or a null parse result ends the click without a message to the user.
                    String msgJson = groupMessage.getMsgJson();
                    if (StringUtils.isEmpty(msgJson)) {
                        return;
                    }

                    TrafficRecord trafficRecord = Utility.fromJsonString(msgJson, TrafficRecord.class);
                    if (trafficRecord == null) {
                        return;
                    }
                    // When neither state nor checkState equals the enabled value, the end time
                    // from the nested setting acts as a deadline: past it a toast is shown instead
                    // of StudentReportTrafficFragment.
                    if (!Constants.EnableState.enabled.equals(trafficRecord.getState()) &&
                            !Constants.EnableState.enabled.equals(trafficRecord.getCheckState())) {
                        // timeOut stays false whenever the traffic message, its setting, its end
                        // time or the parsed date is missing, so a record without a usable end
                        // time always opens the report form. Example: an end time parsed to 10:00
                        // with the clock at 10:05 gives timeOut true and the toast.
                        boolean timeOut = false;
                        TrafficRecord.TrafficMessage trafficMessage =
                                trafficRecord.getTrafficMessage();
                        if (trafficMessage != null) {
                            TrafficRecord.TrafficMessage.TrafficMessageSetting setting = trafficMessage.getSetting();
                            if (setting != null) {
                                String time = setting.getEndTime();
                                if (!StringUtils.isEmpty(time)) {
                                    Date date = DateUtils.parseDate(context, time);
                                    if (date != null) {
                                        long currentDate = new Date().getTime();
                                        timeOut = currentDate > date.getTime();
                                    }
                                }
                            }
                        }
                        if (timeOut) {
                            ToastUtil.showShort(context, R.string.welcome_time_out_toast);
                            return;
                        }

                        // The whole GroupMessage is serialized to JSON and passed as the screen's
                        // argument, so the target reads its fields from that string rather than
                        // from msgJson alone.
                        context.startActivity(StudentReportTrafficFragment.newIntent(context, Utility.toJsonString(groupMessage)));
                    } else {
                        // Once either state equals the enabled value, the same end time picks the
                        // screen: strictly before it, StudentReportTrafficFragment opens again; at
                        // or after it, or with no usable end time (inTime stays false),
                        // StudentReportTrafficDetailFragment opens.
                        boolean inTime = false;
                        TrafficRecord.TrafficMessage trafficMessage =
                                trafficRecord.getTrafficMessage();
                        if (trafficMessage != null) {
                            TrafficRecord.TrafficMessage.TrafficMessageSetting setting = trafficMessage.getSetting();
                            if (setting != null) {
                                String time = setting.getEndTime();
                                if (!StringUtils.isEmpty(time)) {
                                    Date date = DateUtils.parseDate(context, time);
                                    if (date != null) {
                                        long currentDate = new Date().getTime();
                                        inTime = currentDate < date.getTime();
                                    }
                                }
                            }
                        }
                        if (inTime) {
                            context.startActivity(StudentReportTrafficFragment.newIntent(context, Utility.toJsonString(groupMessage)));
                        } else {
                            context.startActivity(StudentReportTrafficDetailFragment.newIntent(context, Utility.toJsonString(groupMessage)));
                        }
                    }
                } else {
                    // User types "1" and "2" see the teacher-side report for the same serialized
                    // message, with no deadline check.
                    context.startActivity(TrafficTeacherReportFragment.newIntent(context, Utility.toJsonString(groupMessage)));
                }
            } else if (id == R.id.key_action_two) {
                // The second action view opens the scan screen for every user type; the userType
                // check applies only to the first action view.
                context.startActivity(TrafficScanFragment.newIntent(context, Utility.toJsonString(groupMessage)));
            }
            return;
        } else if ("1357".equals(message)) {
            int id = v.getId();
            // Type 1357 follows the same shape as 1355: the first action depends on the user type,
            // the second always opens a scan screen, and other views do nothing.
            if (id == R.id.key_action_one) {
                if (!"2".equals(userType) && !"1".equals(userType)) {
                    String msgJson = groupMessage.getMsgJson();
                    if (StringUtils.isEmpty(msgJson)) {
                        return;
                    }
                    // msgJson must parse into a PublishDetail; its end time is only checked while
                    // the message status is "1".
                    PublishDetail publishDetail = Utility.fromJsonString(msgJson, PublishDetail.class);
                    if (publishDetail == null) {
                        return;
                    }
                    // Status "1" opens the articles selection screen unless the end time has
                    // passed, in which case only the time-out toast appears; a missing or
                    // unparsable end time never blocks it.
                    if ("1".equals(groupMessage.getStatus())) {
                        boolean timeOut = false;
                        String time = publishDetail.getEndTime();
                        if (!StringUtils.isEmpty(time)) {
                            Date date = DateUtils.parseDate(context, time);
                            if (date != null) {
                                long currentDate = new Date().getTime();
                                timeOut = currentDate > date.getTime();
                            }
                        }
                        if (timeOut) {
                            ToastUtil.showShort(context, R.string.welcome_time_out_toast);
                            return;
                        }

                        context.startActivity(StudentSelectArticlesReserveFragment.newIntent(context, Utility.toJsonString(groupMessage)));
                    } else {
                        // For any other status the confirm screen needs an order id;
                        // String.valueOf on a non-null id is never empty, so this returns only
                        // when getOrderId() is null. Example: an order id of 0 gives "0" and the
                        // confirm screen still opens.
                        String id2 = publishDetail.getOrderId() == null ? "" : String.valueOf(publishDetail.getOrderId());
                        if (StringUtils.isEmpty(id2)) {
                            return;
                        }
                        context.startActivity(StudentArticlesConfirmFragment.newIntent(context, Utility.toJsonString(groupMessage)));
                    }
                } else {
                    // User types "1" and "2" get the generic push-message detail instead of the
                    // student flow.
                    context.startActivity(
                            PushMessageDetailFragment.newIntent(context, groupMessage.getMsgId(), groupNumber, message));
                }
            } else if (id == R.id.key_action_two) {
                context.startActivity(ArticlesReserveScanCodeFragment.newIntent(context, Utility.toJsonString(groupMessage)));
            }
            return;
        } else if ("1356".equals(message)) {
            int id = v.getId();
            if (id == R.id.key_action_one) {
                if (!"2".equals(userType) && !"1".equals(userType)) {
                    String msgJson = groupMessage.getMsgJson();
                    if (StringUtils.isEmpty(msgJson)) {
                        return;
                    }
                    // For type 1356, msgJson is read as a PublishForm, which supplies the end
                    // time, the fill state and the building id used below.
                    PublishForm publishDetail = Utility.fromJsonString(msgJson, PublishForm.class);
                    if (publishDetail == null) {
                        return;
                    }
                    if ("1".equals(groupMessage.getStatus())) {
                        boolean timeOut = false;
                        String time = publishDetail.getEndTime();
                        if (!StringUtils.isEmpty(time)) {
                            Date date = DateUtils.parseDate(context, time);
                            if (date != null) {
                                long currentDate = new Date().getTime();
                                timeOut = currentDate > date.getTime();
                            }
                        }
                        if (timeOut) {
                            ToastUtil.showShort(context, R.string.welcome_time_out_toast);
                            return;
                        }

                        // A fill state equal to the enabled value rendered as a string opens
                        // DormitoryInfoFragment for the building id turned into a string; any
                        // other fill state, including null, opens the building detail keyed by
                        // category id and message id.
                        if(String.valueOf(Constants.EnableState.enabled).equals(publishDetail.getFillState())){
                            context.startActivity(DormitoryInfoFragment.newIntent(context, groupMessage.getCategoryId(),
                                    String.valueOf(publishDetail.getBuildingId()), groupMessage.getMsgId()));
                        } else{
                            context.startActivity(StudentDormitoryBuildingDetailFragment.newIntent(context, groupMessage.getCategoryId(),
                                    groupMessage.getMsgId()));
                        }
                    } else {
                        // Outside status "1" the category id is required, and the confirm screen
                        // receives the whole serialized message rather than that id.
                        String id2 = groupMessage.getCategoryId();
                        if (StringUtils.isEmpty(id2)) {
                            return;
                        }
                        context.startActivity(StudentDormConfirmFragment.newIntent(context, Utility.toJsonString(groupMessage)));
                    }
                } else {
                    // User types "1" and "2" always get the teacher building detail, keyed by
                    // category id and message id, with no time check.
                    context.startActivity(
                            TeacherDormitoryBuildingDetailFragment.newIntent(context,groupMessage.getCategoryId(),groupMessage.getMsgId()));
                }
            } else if (id == R.id.key_action_two) {
                context.startActivity(DormitoryScanCodeFragment.newIntent(context, Utility.toJsonString(groupMessage)));
            }
            return;
        } else if ("1358".equals(message)) {
            int id = v.getId();
            if (id == R.id.key_action_one) {
                if (!"2".equals(userType) && !"1".equals(userType)) {
                    String msgJson = groupMessage.getMsgJson();
                    if (StringUtils.isEmpty(msgJson)) {
                        return;
                    }
                    // Type 1358 mirrors 1357, except that the confirm screen also receives the
                    // order id string id2 explicitly.
                    PublishDetail publishDetail = Utility.fromJsonString(msgJson, PublishDetail.class);
                    if (publishDetail == null) {
                        return;
                    }
                    if ("1".equals(groupMessage.getStatus())) {
                        boolean timeOut = false;
                        String time = publishDetail.getEndTime();
                        if (!StringUtils.isEmpty(time)) {
                            Date date = DateUtils.parseDate(context, time);
                            if (date != null) {
                                long currentDate = new Date().getTime();
                                timeOut = currentDate > date.getTime();
                            }
                        }
                        if (timeOut) {
                            ToastUtil.showShort(context, R.string.welcome_time_out_toast);
                            return;
                        }
                        context.startActivity(StudentSelectClothingFragment.newIntent(context, Utility.toJsonString(groupMessage)));
                    } else {
                        // id2 is empty only when getOrderId() is null, and in that case nothing
                        // opens.
                        String id2 = publishDetail.getOrderId() == null ? "" : String.valueOf(publishDetail.getOrderId());
                        if (StringUtils.isEmpty(id2)) {
                            return;
                        }
                        context.startActivity(StudentClothingConfirmFragment.newIntent(context, id2, Utility.toJsonString(groupMessage)));
                    }
                } else {
                    context.startActivity(PushMessageDetailFragment.newIntent(context, groupMessage.getMsgId(), groupNumber, message));
                }
            } else if (id == R.id.key_action_two) {
                context.startActivity(ClothingScanCodeFragment.newIntent(context, Utility.toJsonString(groupMessage)));
            }
            return;
        } else if ("1354".equals(message)) {
            int id = v.getId();
            if (id == R.id.key_action_one) {
                if (!"2".equals(userType) && !"1".equals(userType)) {
                    // The notice id travels in the notice_id extra and is taken from the category
                    // id, not from the message id.
                    Intent mIntent = AdmissionNoticePreviewFragment.newIntent(context);
                    mIntent.putExtra("notice_id", groupMessage.getCategoryId());
                    context.startActivity(mIntent);
                } else {
                    context.startActivity(
                            PushMessageDetailFragment.newIntent(context, groupMessage.getMsgId(), groupNumber, message));
                }
            } else if (id == R.id.key_action_two) {
                context.startActivity(AdmissionScanCodeFragment.newIntent(context, Utility.toJsonString(groupMessage)));
            }

            return;
        } else if ("1359".equals(message) || "1361".equals(message)) {
            return;
        } else if ("1018".equals(message) || "1013".equals(message)) {
            // Types 1018 and 1013 share one detail screen, titled from a string resource;
            // setDetailMode and setGroupType are applied to the intent before it starts.
            Intent intent = Example.createIntent(context,
                    groupMessage.getMsgId(),
                    groupNumber,
                    context.getString(R.string.example_detail_title));
            Example.setDetailMode(intent);
            Example.setGroupType(intent, groupType);
            context.startActivity(intent);
            return;
        } else if ("1062".equals(message)) {
            // Group info for type 1062 is opened through MessageCardEventUtil, which receives the
            // fragment as well as the message and group number.
            MessageCardEventUtil.openGroupInfo(baseFragment, context, groupMessage, groupNumber);
            return;
        } else if ("".equals(message)) {
            context.startActivity(MessageFormFragment.newIntent(context, groupMessage.getMsgId(), groupNumber, groupMessage.getType()));
            return;
        } else if ("".equals(message)
                || "".equals(message)
                || "".equals(message)
                || "".equals(message)
                || "".equals(message)
                || "".equals(message)
        ) {
            context.startActivity(MessageFormDetailFragment.newIntent(context, groupMessage.getMsgId(), groupNumber, groupMessage.getType()));
            return;
        } else if ("1032".equals(message)) {
            // Only the first approval item is used, and a null or empty list ends the click. A
            // null first item leaves both ids as empty strings; a present item with a null model
            // id still sends "" as modelId, while its approval id is passed as returned.
            List<GroupMessage.ApprovalItem> mApprovalItems = groupMessage.getApproval();
            if (mApprovalItems == null || mApprovalItems.isEmpty()) {
                return;
            }
            GroupMessage.ApprovalItem mApprovalItem = mApprovalItems.get(0);
            String modelId = "";
            String approvalId = "";
            if (mApprovalItem != null) {
                approvalId = mApprovalItem.getApprovalId();
                modelId = StringUtils.nullToEmpty(mApprovalItem.getModelId());
            }
            // The message title and the caller's uri are forwarded to the approval screen along
            // with both ids.
            Intent mIntent = NormalActivity.createApprovalIntent(context, groupMessage.getTitle(), groupMessage.getMsgId(), modelId, groupNumber, approvalId, uri);
            context.startActivity(mIntent);
            return;
        } else if ("1040".equals(message)) {// 会议
            context.startActivity(MeetingDetailFragment.createIntent(context, groupNumber, groupName, groupType, groupId, groupMessage.getMsgId()));
            return;
        } else if ("".equals(message) || "".equals(message)) {
            context.startActivity(AutoRecordMessageDetailFragment.newIntent(context, groupMessage.getMsgJson(), message, groupNumber));
            return;
        } else if ("".equals(message)) {
            context.startActivity(NormalActivity.createHomeworkCommentIntent(context, groupNumber, groupName, groupMessage.getMsgId()));
            return;
        } else if ("1313".equals(message) || "1312".equals(message)) {
            // Types 1313 and 1312 pass the business name and the raw type to the grouped record
            // screen.
            context.startActivity(AutoRecordGroupFragment.newIntent(context, groupMessage.getMsgId(), groupMessage.getBusinessName(), groupMessage.getType()));
            return;
        } else if ("1069".equals(message)) {

            // Type 1069 is resolved by checks in order. A non-owner who is not admin and not user
            // type "2" gets the leave-approval screen while the read state is not enabled, and the
            // leave detail once it is; status "3" then opens the expired screen; everything else,
            // including the owner, opens the approval result screen.
            String ownerUserId = groupMessage.getFromUserId();
            int readed = groupMessage.getReaded();
            if (!"2".equals(userType) && !StringUtils.isSameValue(ownerUserId, userId)
                    && Constants.EnableState.enabled.intValue() != readed && !isAdmin) {
                Intent mIntent = NormalActivity.createLeaveApprovalIntent(context, groupNumber, groupMessage.getMsgId(), message);
                mIntent.putExtra("message_type", groupMessage.getType());
                // Sources 2 and 3 also carry the extension type in the text extra; other sources
                // leave it out.
                if (source == 3 || source == 2) {
                    mIntent.putExtra("text", groupMessage.getExtensionType());
                }
                context.startActivity(mIntent);
                return;
            }
            if (!"2".equals(userType) && !StringUtils.isSameValue(ownerUserId, userId) && !isAdmin) {
                Intent mIntent = NormalActivity.createLeaveDetailIntent(context, groupMessage.getMsgId(), groupNumber);
                mIntent.putExtra("message_type", groupMessage.getType());
                context.startActivity(mIntent);
                return;
            }
            // Status "3" is checked only after both non-owner cases, so a non-admin non-owner
            // outside user type "2" never reaches the expired screen here.
            if ("3".equals(groupMessage.getStatus())) {
                context.startActivity(NormalActivity.createExpiredIntent(context, groupMessage.getExtensionType()));
                return;
            }
            Intent mIntent = NormalActivity.createApprovalResultIntent(context, groupMessage.getMsgId(), groupNumber);
            // The result screen is told about a parent only when the parent id is non-empty, not
            // "0", and the current user sent this message; for example, a parent id of "0" or
            // another sender leaves it unset.
            if (!StringUtils.isEmpty(groupMessage.getParentId()) && !"0".equals(groupMessage.getParentId()) && StringUtils.isSameValue(groupMessage.getFromUserId(), userId)) {
                NormalActivity.setHasParent(mIntent, true);
                NormalActivity.setParentId(mIntent, groupMessage.getParentId());
            }
            mIntent.putExtra("text", groupMessage.getExtensionType());
            mIntent.putExtra("message_type", groupMessage.getType());
            context.startActivity(mIntent);
            return;
        } else if ("1047".equals(message)) {
            // For type 1047, notOwner holds when someone else sent the message and the user is not
            // admin. Outside group type "2" such users need approval unless mGridMulti is set; in
            // group type "2" they need it unless the user type is "2". Example: group type "1",
            // notOwner true and mGridMulti false give needApproval true.
            String ownerUserId = groupMessage.getFromUserId();
            int readed = groupMessage.getReaded();
            boolean notOwner = !StringUtils.isSameValue(ownerUserId, userId) && !isAdmin;
            boolean needApproval;
            if (!"2".equals(groupType)) {
                needApproval = notOwner && !mGridMulti;
            } else {
                needApproval = notOwner && !"2".equals(userType);
            }
            // needApproval with a read state other than enabled opens the leave-approval screen;
            // sources 2 and 3 add the extension type as the text extra, as in 1069.
            if (needApproval && Constants.EnableState.enabled.intValue() != readed) {
                Intent mIntent = NormalActivity.createLeaveApprovalIntent(context, groupNumber, groupMessage.getMsgId(), message);
                if ("1069".equals(groupMessage.getType())) {
                    mIntent.putExtra("message_type", groupMessage.getType());
                }
                if (source == 3 || source == 2) {
                    mIntent.putExtra("text", groupMessage.getExtensionType());
                }
                context.startActivity(mIntent);
                return;
            }
            // needApproval after the read state is enabled opens the leave detail instead, so only
            // users without needApproval can reach the expired or result screen below.
            if (needApproval) {
                context.startActivity(NormalActivity.createLeaveDetailIntent(context, groupMessage.getMsgId(), groupNumber));
                return;
            }
            if ("3".equals(groupMessage.getStatus())) {
                context.startActivity(NormalActivity.createExpiredIntent(context, groupMessage.getExtensionType()));
                return;
            }
            // Unlike 1069, the 1047 result screen gets no text or message_type extras; only the
            // parent information may be added.
            Intent mIntent = NormalActivity.createApprovalResultIntent(context, groupMessage.getMsgId(), groupNumber);
            if (!StringUtils.isEmpty(groupMessage.getParentId()) && !"0".equals(groupMessage.getParentId()) && StringUtils.isSameValue(groupMessage.getFromUserId(), userId)) {
                NormalActivity.setHasParent(mIntent, true);
                NormalActivity.setParentId(mIntent, groupMessage.getParentId());
            }
            context.startActivity(mIntent);
            return;
        } else if ("1290".equals(message)) {

            // With mGridMulti the message goes to the forward screen; otherwise the search state
            // is reset on the application context before MessageSearchHelper launches a search for
            // this message from the current user, with an empty type filter and source 7.
            if (mGridMulti) {
                Intent intent = MessageForwardFragment.newIntent(context, groupMessage.getMsgId(), groupId, groupNumber, groupType, groupName);
                context.startActivity(intent);
            } else {
                SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(groupId, groupNumber, groupType, groupName);
                options.setMsgId(groupMessage.getMsgId());
                options.setType("");
                options.setFromUserId(userId);
                options.setSource(7);
                Utility.resetSearchState(context.getApplicationContext());
                MessageSearchHelper.launch(context, options);
            }
            return;
        } else if ("1042".equals(message)) {
            int id = v.getId();
            // key_action_one leads to the upload-file screen and key_action_two to the reply
            // screen; any other view under type 1042 opens nothing.
            if (id == R.id.key_action_one) {
                //上传文件
                context.startActivity(NormalActivity.createUploadFileIntent(context, groupNumber, groupName, groupMessage.getMsgId()));
            } else if (id == R.id.key_action_two) {
                //回复
                context.startActivity(NormalActivity.createReplyIntent(context, groupId, groupNumber, groupName, uri, groupMessage.getMsgId(), source));
            }
            return;
        } else if ("1127".equals(message)) {
            String json = groupMessage.getMsgJson();
            String content = groupMessage.getExtensionType();
            // activityInfo stays null when msgJson is empty or ActivityInfo.parse returns null,
            // which forces the fallback to the extension text below.
            ActivityInfo activityInfo = null;
            if (!StringUtils.isEmpty(json)) {
                activityInfo = ActivityInfo.parse(json);
            }
            // 活动 id 取自 msgJson, 没有时取链接中最后一个 "=" 之后的部分
            String activityId;
            if (activityInfo != null && activityInfo.getActivityId() != null) {
                activityId = String.valueOf(activityInfo.getActivityId());
            } else {
                if (StringUtils.isEmpty(content)) {
                    return;
                }
                // lastIndexOf returns -1 when there is no "=", so substring(0) keeps the whole
                // text. Examples: "a=1&id=42" gives "42", "42" gives "42", and "a=1&id=" gives "",
                // which ends the click at the check below.
                int start = content.lastIndexOf("=");
                activityId = content.substring(start + 1, content.length());
            }
            if (StringUtils.isEmpty(activityId)) {
                return;
            }
            String title = StringUtils.nullToEmpty(groupMessage.getBusinessName());
            String url = null;

            // Only user types "4" and "3" get a URL, each with its own path built from the group
            // number, the message id and the read state formatted with %d. For any other user type
            // url stays null, no return is reached, and the click falls out of the chain to the
            // listener at the end of the method.
            if ("4".equals(userType)) {
                url = H5PageUrls.getInstance().buildAltSkipPageUrl(String.format("/msgDetail/%1$s/%2$s?type=1127&readed=%3$d", groupNumber, groupMessage.getMsgId(), groupMessage.getReaded()));
            } else if ("3".equals(userType)) {
                url = H5PageUrls.getInstance().buildAltSkipPageUrl(String.format("/business/1127/childList/%1$s/%2$s?type=1127&readed=%3$d", groupNumber, groupMessage.getMsgId(), groupMessage.getReaded()));
            }
            if (StringUtils.isNotEmpty(url)) {
                // The read count is handed to ViewWebPage with the business name as title, and the
                // group number is attached separately with setGroupNumber.
                Intent newIntent = ViewWebPage.createIntentWithReadCount(context, title, url, groupMessage.getReadCount());
                ViewWebPage.setGroupNumber(newIntent, groupNumber);
                context.startActivity(newIntent);
                return;
            }
        } else if ("1004".equals(message) || "1003".equals(message) || "1128".equals(message) || "url".equals(groupMessage.getMsgType()) ||
                "1064".equals(groupMessage.getMsgType()) ||
                "1143".equals(message) ||
                "1153".equals(message) ||
                "1155".equals(message) ||
                "1198".equals(message) ||
                "".equals(message) ||
                "1245".equals(message) ||
                "".equals(message)) {
            // This branch takes a set of types plus any message whose msgType is "url" or "1064".
            // The address comes from the extension type, or from the extension when that is empty,
            // and a click with neither ends without opening anything.
            String content = groupMessage.getExtensionType();
            if (StringUtils.isEmpty(content)) {
                content = groupMessage.getExtension();
            }
            if (StringUtils.isEmpty(content)) {
                return;
            }
            // A value that does not start with "http" is passed through ApiUrls.buildApiUrl;
            // absolute http and https addresses are kept as they are.
            if (!content.startsWith("http") && !content.startsWith("https")) {
                content = ApiUrls.buildApiUrl(content);
            }
            // Type 1245 appends msgId and userId as extra query parameters joined with "&", so the
            // stored address is expected to contain a "?" already. Example: "page?a=1" with
            // message 9 and user 7 becomes "page?a=1&msgId=9&userId=7".
            if ("1245".equals(message)) {
                content = content + "&" + "msgId" + "=" + groupMessage.getMsgId()
                        + "&" + "userId" + "=" + userId;
            }
            // Types 1003, 1004, 1128, 1245 and 1198 open with the last openWebPage flag set to
            // true; the others open with false, except types 1068 and 1127, which use
            // openWebPageWithParams and also pass the group id, number, name, type and the message
            // type.
            if (!"1003".equals(message) && !"1004".equals(message) && !"1128".equals(message) && !"1245".equals(message) && !"1198".equals(message)
                    && !"".equals(message)) {
                if ("1068".equals(message) || "1127".equals(message)) {
                    UIAction.openWebPageWithParams(baseFragment, context, content, null, false, true, groupId, groupNumber, groupName, groupType, message);
                } else {
                    UIAction.openWebPage(baseFragment, context, content, null, false);
                }
            } else {
                UIAction.openWebPage(baseFragment, context, content, null, true);
            }
            return;
        } else if ("".equals(message)) {
            UIAction.openWebPage(baseFragment, context,
                    H5PageUrls.getInstance().buildAltSkipPageUrl(String.format("/msgDetail/%1$s/%2$s?type=114301", groupNumber, groupMessage.getMsgId())), null, false);
            return;
        } else if ("1033".equals(message)) {
            // 设置签到地点
            Intent intent = BaseSearchLocation.newIntent(context);
            // The location picker is started from baseFragment with startActivityForResult and
            // request code 32769, so the chosen place comes back to that fragment, not to this
            // handler.
            intent.putExtra("title", context.getString(R.string.sign_out_address_title));
            baseFragment.startActivityForResult(intent, 32769);
            return;
        } else if ("1059".equals(message)) {
            // Type 1059 shows the search detail to admins, user type "2", the sender, or anyone
            // whose read state is enabled; everyone else gets the review screen.
            if (isAdmin || "2".equals(userType) || StringUtils.isSameUser(userId, groupMessage.getFromUserId())
                    || groupMessage.getReaded() == Constants.EnableState.enabled.intValue()) {
                SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(groupId, groupNumber, groupType, groupName);
                options.setSource(7);
                options.setMsgId(groupMessage.getMsgId());
                context.startActivity(NormalActivity.createSearchDetailIntent(context, options));
            } else {
                context.startActivity(NormalActivity.createReviewIntent(context, groupId, groupNumber, groupType, groupName, groupMessage.getMsgId()));
            }
            // When isOpenNewMessage is set, baseFragment.finishSelf runs after the new screen has
            // been started, so the current screen closes behind it.
            if (isOpenNewMessage) {
                baseFragment.finishSelf();
            }
            return;
        } else if ("1002".equals(message)) {
            String msgType = groupMessage.getMsgType();
            String url = groupMessage.getExtensionType();
            // Type 1002 hands the click to the listener when msgType or recommend is "1067",
            // "1346" or "1002"; only when neither matches does the handler pick a screen itself.
            if ((!StringUtils.isEmpty(msgType) && ("1067".equals(msgType)
                    || "1346".equals(msgType)
                    || "1002".equals(msgType)))
                    || (!StringUtils.isEmpty(groupMessage.getRecommend()) && ("1067".equals(groupMessage.getRecommend())
                    || "1346".equals(groupMessage.getRecommend())
                    || "1002".equals(groupMessage.getRecommend())))) {
                mListener.onMessageClick(groupMessage);
                return;
            }
            // With no extension-type URL, a user of type "3" whose appraise info
            // CommUtils.isMessageRead does not accept goes to the appraise screen; the appraise
            // info is null when remark is empty. Everyone else opens the correction screen limited
            // to students, hiding parents, with multi-select and this message id.
            if (StringUtils.isEmpty(url)) {
                String json = groupMessage.getRemark();
                Message.AppraiseInfo appraise = StringUtils.isNotEmpty(json) ? Message.AppraiseInfo.parse(json) : null;
                if ("3".equals(userType) && !CommUtils.isMessageRead(appraise)) {
                    context.startActivity(NormalActivity.createAppraiseIntent(context, groupMessage.getMsgId(), groupNumber));
                    return;
                }
                context.startActivity(RoutineCorrectSelectUsersFragment.createIntent(context,
                        UserSelectOption.Builder.create()
                                .setGroupInfo(groupNumber, groupType, groupName, groupId,
                                        context.getString(R.string.home_work_correct_title), groupName)
                                .selectStudents().hideParents().multiSelect()
                                .setMsgId(groupMessage.getMsgId()).build()));
            } else {
                // An address in the extension type opens in ViewWebPage with the type as
                // message_type and takeToken applied to the intent.
                Intent mIntent = ViewWebPage.createIntent(context, null, url);
                mIntent.putExtra("message_type", message);
                ViewWebPage.takeToken(mIntent);
                context.startActivity(mIntent);
            }
            return;
        } else if ("1073".equals(message)) {
            // Source 3 resets the search state before the detail opens; other sources keep it.
            if (source == 3) {
                Utility.resetSearchState(context.getApplicationContext());
            }
            context.startActivity(
                    NormalActivity.createMessageDetailIntent(context, groupNumber, groupMessage.getMsgId(), false,
                            groupMessage.getFromUserName(), groupMessage.getFromUserAvatar(),
                            groupMessage.getCategoryName(), source, groupName, groupId, groupType, null, "1073"));
            if (isOpenNewMessage) {
                baseFragment.finishSelf();
            }
            return;
        } else if ("1260".equals(message)) {
            int readed = groupMessage.getReaded();
            // A read state equal to disabled opens the reply screen titled with the detail string;
            // enabled, or read state 2 for user type "3", opens the performance view; any other
            // value, such as 2 for another user type, opens PerformanceDetailFragment.
            if (Constants.EnableState.disabled.equals(readed)) {
                Intent intent = NormalActivity.createReplyIntent(context, groupId, groupNumber, groupName, uri, groupMessage.getMsgId(), source);
                intent.putExtra("title", context.getString(R.string.detail));
                context.startActivity(intent);
            } else if (Constants.EnableState.enabled.equals(readed) ||
                    ("3".equals(userType) && readed == 2)) {
                context.startActivity(NormalActivity.createPerformanceViewIntent(context, groupNumber, groupName, groupMessage.getMsgId(), context.getString(R.string.detail), userId));
            } else {
                context.startActivity(PerformanceDetailFragment.newIntent(context, groupMessage.getMsgId(), groupNumber, groupName));
            }
            return;
        } else if ("".equals(message)) {
            context.startActivity(SportIndexDetailFragment.newIntent(context, groupMessage.getMsgId(), groupNumber, groupType, groupId, groupName));
            return;
        } else if ("".equals(message)) {
            AIPracticeFragment.start(context, groupMessage.getMsgId(), groupMessage.getContent(), groupNumber, groupType, groupId, groupName);
            return;
        } else if ("1075".equals(message)) {
            // Type 1075 follows the 1059 rule without the admin check: user type "2", the sender,
            // or an enabled read state get the search detail filtered to 1075; everyone else gets
            // the pay screen with the caller's uri.
            if ("2".equals(userType) || StringUtils.isSameUser(userId, groupMessage.getFromUserId())
                    || groupMessage.getReaded() == Constants.EnableState.enabled.intValue()) {
                SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(groupId, groupNumber, groupType, groupName);
                options.setSource(7);
                options.setType("1075");
                options.setMsgId(groupMessage.getMsgId());
                context.startActivity(NormalActivity.createSearchDetailIntent(context, options));
            } else {
                Intent intent = NormalActivity.createPayForIntent(context, groupMessage.getMsgId(), groupId, groupNumber, groupName, groupType, uri);
                context.startActivity(intent);
            }
            if (isOpenNewMessage) {
                baseFragment.finishSelf();
            }
            return;
        } else if ("1080".equals(message) || "1087".equals(message)) {
            // createTime is turned into a string with String.valueOf before it is passed, together
            // with the sender id and name, the raw msgJson and the type.
            Intent intent = NormalActivity.createShareIntent(context, groupNumber, groupName, groupMessage.getFromUserId(),
                    groupMessage.getMsgJson(), groupMessage.getMsgId(), groupMessage.getFromUserName(), String.valueOf(groupMessage.getCreateTime()), message);
            context.startActivity(intent);
            return;
        } else if ("1079".equals(message)) {
            context.startActivity(NormalActivity.createPublishDetailIntent(context, groupId, groupNumber, groupType, groupName, groupMessage.getMsgId()));
            return;
        } else if ("".equals(message)) {
            context.startActivity(NormalActivity.createMessageListIntent(context, groupNumber, groupName, groupMessage.getMsgId()));
            return;
        } else if ("1089".equals(message)) {

            // The vote screen searches with type "1090", not the clicked type 1089; source 3 also
            // resets the search state first.
            SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(groupId, groupNumber, groupType, groupName);
            options.setSource(7);
            options.setMsgId(groupMessage.getMsgId());
            options.setType("1090");
            if (source == 3) {
                Utility.resetSearchState(context.getApplicationContext());
            }
            context.startActivity(NormalActivity.createVoteIntent(context, options, groupMessage.getMsgJson(), groupMessage.getMsgId()));
            return;
        } else if ("1094".equals(message)) {
            // Types 1094 and 1095 both need a non-empty msgJson, which is the main input of the
            // target screen; an empty one ends the click.
            String msgJson = groupMessage.getMsgJson();
            if (StringUtils.isEmpty(msgJson)) {
                return;
            }
            context.startActivity(NormalActivity.createAppIntent(context, msgJson));
            return;
        } else if ("1095".equals(message)) {
            String msgJson = groupMessage.getMsgJson();
            if (StringUtils.isEmpty(msgJson)) {
                return;
            }
            Intent intent = NormalActivity.createMsgJsonDetailIntent(context, groupMessage.getMsgId(), groupNumber, groupName, groupMessage.getFromUserId(), uri, msgJson);
            context.startActivity(intent);
            return;
        } else if ("1106".equals(message)) {
            context.startActivity(NormalActivity.createNoticeDetailIntent(context, groupMessage.getMsgId(), groupId, groupNumber, groupName, groupType));
            return;
        } else if ("1125".equals(message)) {
            // For type 1125 the message id is passed twice, once as the id and again in the last
            // argument, where type 1126 passes its type instead.
            context.startActivity(NormalActivity.createActivityIntent(context, groupMessage.getMsgId(), groupId, groupNumber, groupName, groupType, groupMessage.getMsgId()));
            return;
        } else if ("1083".equals(message) || "1082".equals(message) || "1119".equals(message)) {
            context.startActivity(NormalActivity.createTypedDetailIntent(context, groupMessage.getMsgId(), groupId, groupNumber, groupName, groupType, groupMessage.getType()));
            return;
        } else if ("1126".equals(message)) {
            String msgJson = groupMessage.getMsgJson();
            if (StringUtils.isEmpty(msgJson)) {
                return;
            }
            // A msgJson that ActivityInfo.parse cannot read ends the click; only the type string,
            // not the parsed object, goes to the activity screen.
            ActivityInfo activityInfo = ActivityInfo.parse(msgJson);
            if (activityInfo == null) {
                return;
            }
            context.startActivity(NormalActivity.createActivityIntent(context, groupMessage.getMsgId(), groupId, groupNumber, groupName, groupType, message));
            return;
        } else if ("1120".equals(message)) {

            String resultString = groupMessage.getMsgJson();
            if (StringUtils.isEmpty(resultString)) {
                return;
            }

            ActivityInfo activityInfo = ActivityInfo.parse(resultString);
            if (activityInfo == null) {
                return;
            }
            // takenType "0" sets commuter_type to 1; any other value, including null, sets it to
            // 0. Example: activity type "0" gives 1, type "1" gives 0.
            String takenType = activityInfo.getType();

            Intent intent = NormalActivity.createCommuterIntent(context, groupId, groupNumber, groupName, groupType, message);

            if (StringUtils.isEqual(String.valueOf(0), takenType)) {
                intent.putExtra("commuter_type", 1);
            } else {
                intent.putExtra("commuter_type", 0);
            }
            context.startActivity(intent);
            return;
        } else if ("1007".equals(message)) {
            // key_action_two opens the survey statistics and key_action_one the answer result;
            // other views under type 1007 do nothing.
            if (vId == R.id.key_action_two) {
                context.startActivity(NormalActivity.createSurveyStatisticsIntent(context, groupNumber, groupName, groupMessage.getMsgId(), groupMessage.getType()));
            } else if (vId == R.id.key_action_one) {
                context.startActivity(AnswerResultFragment.newIntent(context, groupNumber, groupName, groupMessage.getMsgId(), groupMessage.getType()));
            }
            return;
        } else if ("1129".equals(message)) {
            // Type 1129 shows the search detail when mGridMulti is set, the user is the sender, or
            // the read state is enabled; otherwise the submit screen opens with message_type set.
            if (mGridMulti || StringUtils.isSameUser(userId, groupMessage.getFromUserId())
                    || groupMessage.getReaded() == Constants.EnableState.enabled.intValue()) {
                SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(groupId, groupNumber, groupType, groupName);
                options.setSource(7);
                options.setMsgId(groupMessage.getMsgId());
                options.setType(message);
                context.startActivity(NormalActivity.createSearchDetailIntent(context, options));
            } else {

                Intent intent = NormalActivity.createSubmitIntent(context, groupId, groupNumber, groupType, groupName, groupMessage.getMsgId());
                intent.putExtra("message_type", message);
                context.startActivity(intent);
            }
            if (isOpenNewMessage) {
                baseFragment.finishSelf();
            }
            return;
        } else if ("1005".equals(message) || "".equals(message) || "".equals(message)) {
            // Only the sender opens the evaluate screen for type 1005; other users' clicks end
            // here with nothing opened and without reaching the listener.
            if (StringUtils.isSameUser(userId, groupMessage.getFromUserId())) {
                Intent intent = PublishEvaluateContentFragment.newIntent(context, groupId, groupNumber, groupName, groupMessage.getMsgId(), source, uri);
                intent.putExtra("message_type", message);
                context.startActivity(intent);
            }
            return;
        } else if ("1136".equals(message)) {
            context.startActivity(NormalActivity.createMessageIntent(context, groupMessage.getMsgId()));
            return;
        } else if ("1122".equals(message)) {
            String msgId = groupMessage.getMsgId();
            context.startActivity(NormalActivity.createFragmentIntent(context, groupNumber, null, null,
                    groupMessage.getType(), null, null, msgId, 2));
            return;
        } else if ("1152".equals(message)) {
            String title = groupMessage.getExtension();
            context.startActivity(NormalActivity.createTitledIntent(context, groupMessage.getMsgId(), 3, groupNumber, title));
            return;
        } else if ("".equals(message)) {
            String msgId = groupMessage.getMsgId();
            String tag = groupMessage.getMsgType();
            if (!StringUtils.isEmpty(tag) && "1".equals(tag)) {
                Intent intent = NormalActivity.createClassIntent(context, msgId, groupNumber, null, null, SurveyFragment.class);
                context.startActivity(intent);
            } else if (!StringUtils.isEmpty(tag) && "2".equals(tag)) {
                Intent intent = NormalActivity.createClassIntent(context, msgId, groupNumber, groupMessage.getTitle(), null, TestingArrangeByIntelligentFragment.class);
                intent.putExtra("msg_id", msgId);
                context.startActivity(intent);
            } else {
                Intent intent = NormalActivity.createTestingIntent(context, msgId, groupNumber);
                intent.putExtra("title", groupMessage.getTitle());
                intent.putExtra("msg_type", tag);
                context.startActivity(intent);
            }
            return;
        } else if ("".equals(message)) {
            String score = groupMessage.getExtension();
            String userId2 = groupMessage.getRemark();
            if (!StringUtils.isEmpty(userId2)) {
                AppPreferences.saveTime(context, userId2);
            }
            Intent intent = NormalActivity.createScoreIntent(context, groupId, groupNumber);
            intent.putExtra("time", score);
            intent.putExtra("data", 1);
            context.startActivity(intent);
            return;
        } else if ("".equals(message)) {
            context.startActivity(AttachmentListFragment.newIntent(context, groupMessage.getCategoryId(), groupMessage.getMsgId(), groupNumber, groupId, groupName, false));
            return;
        } else if ("1123".equals(message)) {
            String msgId = groupMessage.getMsgId();
            if (!StringUtils.isEmpty(msgId)) {
                // ExamResultDetailFragment.newIntent may return null, in which case nothing opens;
                // otherwise has_history is set to true. An empty message id skips both.
                Intent intent = ExamResultDetailFragment.newIntent(context, msgId, groupNumber, message);
                if (intent != null) {
                    intent.putExtra("has_history", true);
                    context.startActivity(intent);
                }
            }
            return;
        } else if ("1170".equals(message)) {
            String extension = groupMessage.getExtension();
            // The extension holds TableItemParams JSON; the message id is written into it and the
            // params are serialized again with toJson before they reach CommonTableFragment.
            TableResp2.Table.TableItem.TableItemParams params = JsonUtils.getGson().fromJson(extension,
                    TableResp2.Table.TableItem.TableItemParams.class);
            params.setMsgId(groupMessage.getMsgId());
            Intent intent = CommonTableFragment.buildIntent(context, message, groupNumber, params.toJson(),
                    true, null, groupType, groupId, groupMessage.getBusinessName(), groupName);
            intent.putExtra("school_has_bind_course", true);
            context.startActivity(intent);
            return;
        } else if ("1178".equals(message)) {

            String msgId = groupMessage.getMsgId();
            String recode = groupMessage.getRemark();
            // This branch reads the signed-in user's type from UserInfo rather than the userType
            // argument, so the fallback at the top of the method plays no part here. Type "3"
            // opens the assets transfer screen; others open the signed screen when remark equals
            // the enabled value as a string, and the sign screen otherwise.
            if ("3".equals(UserInfo.getInstance().getType())) {
                Intent intent = PublishAssetsTransferFragment.newIntent(context, msgId, recode, groupMessage.getExtension(), groupNumber);
                context.startActivity(intent);
            } else {
                if (String.valueOf(Constants.EnableState.enabled).equals(recode)) {
                    context.startActivity(NormalActivity.createSignedIntent(context, msgId, userId, groupMessage.getExtension(), groupNumber));
                } else {
                    context.startActivity(NormalActivity.createSignIntent(context, msgId, userId));
                }
            }
            return;
        } else if ("1181".equals(message)) {
            SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(groupId, groupNumber, groupType, groupName);
            options.setSource(7);
            options.setType(message);
            // An empty title falls back to the default essay detail string; the sender id, when
            // present, is added under the messaeg_from_user_id extra.
            if (!StringUtils.isEmpty(groupMessage.getTitle())) {
                options.setTitle(groupMessage.getTitle());
            } else {
                options.setTitle(context.getString(R.string.default_model_essay_detial_tittle));
            }
            options.setMsgId(groupMessage.getMsgId());
            Intent searchIntent = NormalActivity.createEssayIntent(context, options);
            if (!StringUtils.isEmpty(groupMessage.getFromUserId())) {
                searchIntent.putExtra("messaeg_from_user_id", groupMessage.getFromUserId());
            }
            context.startActivity(searchIntent);
            return;
        } else if ("1196".equals(message)) {
            // Only group type "5" opens the assessment screen, with the app name looked up by type
            // and user id; any other group type passes the click to the listener.
            if ("5".equals(groupType)) {
                String appType = ContentQueries.AppInfo2.queryNameByType(context, message, userId);
                context.startActivity(StudentAssessmentWatchFragment.createIntent(context, groupMessage.getMsgId(), groupNumber, message, appType, groupType));
                return;
            }
            mListener.onMessageClick(groupMessage);
            return;
        } else if ("".equals(message)) {
            String parentId = groupMessage.getExtension();
            if (StringUtils.isEmpty(parentId)) {
                String json = groupMessage.getMsgJson();
                JsonObject jsonObject = new JsonParser().parse(json).getAsJsonObject();
                String winBidCompany = jsonObject.get("winBidCompany").getAsString();
                Intent intent = NormalActivity.createBidIntent(context, groupId, groupNumber, groupName, groupType);
                intent.putExtra("text", winBidCompany);
                intent.putExtra("grade_id", groupMessage.getMsgId());
                context.startActivity(intent);
            } else {
                context.startActivity(NormalActivity.createPublishDetailIntent(context, groupId, groupNumber, groupType, groupName, parentId));
            }
            return;
        } else if ("".equals(message)) {
            String parentId = groupMessage.getExtension();
            if (StringUtils.isEmpty(parentId)) {
                String json = groupMessage.getMsgJson();
                JsonObject jsonObject = new JsonParser().parse(json).getAsJsonObject();
                String company = jsonObject.get("company").getAsString();
                Intent intent = CreateGroup.newIntent(context);
                intent.putExtra("text", company);
                intent.putExtra("grade_id", groupMessage.getMsgId());
                CreateGroup.putParentExtras(intent, Long.parseLong(groupId), groupName);
                CreateGroup.putParentGroupNumber(intent, groupNumber);
                context.startActivity(intent);
            }
            return;
        } else if ("1093".equals(message)) {//日程
            // A non-sender outside mGridMulti gets the plan detail with the sender's name and id;
            // the sender, or a mGridMulti user, gets the plan list for type 1093 with this message
            // id and msgJson.
            if (!mGridMulti && !userId.equals(groupMessage.getFromUserId())) {
                context.startActivity(NormalActivity.createPlanDetailIntent(context, groupMessage.getMsgId(), groupMessage.getMsgJson(), groupMessage.getTitle(), groupMessage.getFromUserName(), groupMessage.getFromUserId(), groupName, groupNumber, SearchPlanDetailFragment.class, groupType));
            } else {
                context.startActivity(NormalActivity.createPlanListIntent(context, groupNumber, groupId, "1093", groupName, userId, groupMessage.getMsgId(), groupMessage.getMsgJson(), SearchPlanListFragment.class));
            }
            return;
        } else if ("".equals(message)) {
            mListener.onMessageClick(groupMessage);
            return;
        } else if ("1187".equals(message) || "1067".equals(message)) {
            // For type 1067 the clicked view id is stored on the GroupMessage before the listener
            // is called, so the listener can tell which view was tapped; type 1187 is passed on
            // unchanged.
            if ("1067".equals(message)) {
                if (v != null) {
                    groupMessage.setClickedViewId(v.getId());
                }
            }
            mListener.onMessageClick(groupMessage);
            return;
        } else if ("".equals(message)) {
            Intent intent = NormalActivity.createScheduleIntent(context, groupName, groupNumber, groupMessage.getMsgId(), groupMessage.getFromUserId(), groupType);
            boolean isEdit = mGridMulti || StringUtils.isSameValue(userId, groupMessage.getFromUserId());
            intent.putExtra("can_modify", isEdit);
            context.startActivity(intent);
            return;
        } else if ("1344".equals(message)) {
            int id = v.getId();

            // key_action_one opens the scheme detail and key_action_two the update screen; other
            // views under type 1344 do nothing.
            if (id == R.id.key_action_one) {
                context.startActivity(CrmSchemeDetailFragment.newIntent(context, groupMessage));
            } else if (id == R.id.key_action_two) {
                context.startActivity(UpdateCrmSchemeFragment.newIntent(context, groupId, groupNumber, groupMessage));
            }
            return;
        } else if ("1186".equals(message)) {
            mListener.onMessageClick(groupMessage);
            return;
        } else if ("1208".equals(message)) {
            // Type 1208 needs a msgJson that parses to ActivityInfo with a non-empty type; only
            // activity types "2" and "1" open anything, and any other type ends the click.
            String msgJson = groupMessage.getMsgJson();
            if (StringUtils.isEmpty(msgJson)) {
                return;
            }
            ActivityInfo activityInfo = ActivityInfo.parse(msgJson);
            if (activityInfo == null) {
                return;
            }
            if (StringUtils.isEmpty(activityInfo.getType())) {
                return;
            }
            if ("2".equals(activityInfo.getType())) {
                Intent intent = null;
                // For activity type "2", user type "2", the sender, or an enabled read state see
                // the feedback screen, whose search options carry the sender as owner id when it
                // is non-empty; others get the join screen.
                if ("2".equals(userType) || StringUtils.isSameUser(userId, groupMessage.getFromUserId())
                        || groupMessage.getReaded() == Constants.EnableState.enabled.intValue()) {

                    String ownerId = null;
                    if (!StringUtils.isEmpty(groupMessage.getFromUserId())) {
                        ownerId = groupMessage.getFromUserId();
                    }

                    SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(groupId, groupNumber, groupType, groupName, ownerId);
                    options.setSource(7);
                    options.setMsgId(groupMessage.getMsgId());
                    options.setType(message);
                    intent = ActivityFeedbackFragment.newIntent(context, options);
                } else {
                    intent = NormalActivity.createJoinActivityIntent(context, groupId, groupNumber, groupName, groupType, message, activityInfo.getType(), groupMessage.getExtensionType(), groupMessage.getMsgId());
                }
                if (intent != null) {
                    context.startActivity(intent);
                }
            } else if ("1".equals(activityInfo.getType())) {
                final String fromUserId = groupMessage.getFromUserId();
                int readed = groupMessage.getReaded();
                Intent intent = null;
                // For activity type "1", a non-sender outside user type "2" gets the join screen
                // while the read state is not enabled and the activity approval screen once it is;
                // the sender and user type "2" get the approval result with message_type set.
                if (!"2".equals(userType) && !StringUtils.isSameValue(fromUserId, userId)) {

                    if (Constants.EnableState.enabled.intValue() != readed) {
                        intent = NormalActivity.createJoinActivityIntent(context, groupId, groupNumber, groupName, groupType, message, activityInfo.getType(), groupMessage.getExtensionType(), groupMessage.getMsgId());
                    } else {
                        intent = NormalActivity.createActivityApprovalIntent(context, groupMessage.getMsgId(), groupNumber, groupName, message);

                    }
                } else {
                    intent = NormalActivity.createApprovalResultIntent(context, groupMessage.getMsgId(), groupNumber);
                    intent.putExtra("message_type", message);
                }
                if (intent != null) {
                    context.startActivity(intent);
                }
            }
            return;
        } else if ("1192".equals(message)) {
            String msgJson = groupMessage.getMsgJson();
            if (StringUtils.isEmpty(msgJson)) {
                return;
            }
            ActivityInfo activityInfo = ActivityInfo.parse(msgJson);
            if (activityInfo == null) {
                return;
            }
            String groupTitle = activityInfo.getTitle();
            String setSponsor = activityInfo.getSponsor();
            String url = groupMessage.getRemark();
            // The sender or a mGridMulti user gets the enroll status from key_action_one and the
            // volunteer screen from any other view, including the card body.
            if (StringUtils.isSameUser(userId, groupMessage.getFromUserId()) || mGridMulti) {
                if (vId == R.id.key_action_one) {
                    context.startActivity(NormalActivity.createEnrollStatusIntent(context, groupTitle, groupMessage.getMsgId(), groupNumber, groupName, message, true, source, groupId, groupType));

                } else {
                    context.startActivity(NormalActivity.createVolunteerIntent(context, groupId, groupNumber, groupType, groupName, source, groupTitle, setSponsor, url, groupMessage.getFromUserId(), groupMessage.getMsgId(), groupMessage.getType(), activityInfo.userId));

                }
                return;
            } else if (StringUtils.isEqual(activityInfo.getJoinType(), "1")) {
                if (StringUtils.isNotEmpty(url)) {
                    context.startActivity(NormalActivity.createVolunteerIntent(context, groupId, groupNumber, groupType, groupName, source, groupTitle, setSponsor, url, groupMessage.getFromUserId(), groupMessage.getMsgId(), groupMessage.getType(), activityInfo.userId));

                } else {
                    context.startActivity(NormalActivity.createEnrollStatusIntent(context, groupTitle, groupMessage.getMsgId(), groupNumber, groupName, message, true, source, groupId, groupType));
                }
                return;
            } else {
                // Otherwise a non-empty remark opens the apply screen with the remark in the first
                // position, where type 1193 passes the message id, and an empty apply name.
                if (!StringUtils.isEmpty(url)) {
                    context.startActivity(NormalActivity.createApplyIntent(context, groupMessage.getRemark(), groupNumber, groupName, "", message));
                    return;
                } else {
                    // With no remark, the enroll status opens only if the title is non-empty and
                    // the message id non-null; otherwise no return is reached and the click falls
                    // out of the chain to the listener at the end.
                    if (!StringUtils.isEmpty(groupTitle) && groupMessage.getMsgId() != null) {
                        context.startActivity(NormalActivity.createEnrollStatusIntent(context, groupTitle, groupMessage.getMsgId(), groupNumber, groupName, message, true, source, groupId, groupType));
                        return;
                    }
                }
            }
        } else if ("1058".equals(message)) {
            // More than one praise entry in the parsed remark opens the order screen with a
            // Message built from remark, title and the message id parsed as a long; zero or one
            // entry, or an empty remark, opens the detail screen. Example: two entries give the
            // order screen, one gives the detail.
            if (StringUtils.isNotEmpty(groupMessage.getRemark())) {
                Message.AppraiseInfo mAppraise = Message.AppraiseInfo.parse(groupMessage.getRemark());
                List<ContactData> data = mAppraise.getPraiseList();
                if (data != null && data.size() > 1) {
                    Message bean = new Message();
                    bean.setRemark(groupMessage.getRemark());
                    bean.setId(Long.valueOf(groupMessage.getMsgId()));
                    bean.setTitle(groupMessage.getTitle());
                    Intent newIntent = CookBookOrderFragment.newIntent(context, bean, groupId, groupNumber, groupName, groupType);
                    context.startActivity(newIntent);
                    return;
                }
            }
            context.startActivity(CookBookDetailFragment.newIntent(context, userId, groupMessage.getMsgId(), groupNumber));
            return;
        } else if ("1055".equals(message)) {
            // status stays 0 unless msgJson parses and carries an enroll status. The sender, or
            // anyone when status is 1, gets the audit state list; for others the enrollment window
            // is checked before the web page opens.
            int status = 0;
            String json = groupMessage.getMsgJson();
            if (StringUtils.isNotEmpty(json)) {
                ActivityInfo activity = ActivityInfo.parse(json);
                if (activity != null && activity.getEnrollStatus() != null) {
                    status = activity.getEnrollStatus().intValue();
                }
            }
            if (!StringUtils.isSameUser(userId, groupMessage.getFromUserId()) && !StringUtils.isSameUser(String.valueOf(status), "1")) {
                // The window is enforced only while the read state equals disabled; with no time
                // records, or once the state changes, the page opens directly.
                if (Constants.EnableState.disabled.equals(groupMessage.getReaded())) {
                    ArrayList<ContentQueries.TimeRecord> timeList = groupMessage.getTimes();
                    if (Utility.isCollectionNotEmpty(timeList)) {
                        Date startTime = null;
                        Date endTime = null;
                        // Each record of type "start" sets the start and any other type sets the
                        // end, so later records overwrite earlier ones; a null time is replaced
                        // with "0" through valueOrDefault before parsing.
                        for (ContentQueries.TimeRecord tr : timeList) {
                            if ("start".equals(tr.getType())) {
                                startTime = DateUtils.parseDate(context, StringUtils.valueOrDefault(tr.getTime(), "0"));
                            } else {
                                endTime = DateUtils.parseDate(context, StringUtils.valueOrDefault(tr.getTime(), "0"));
                            }
                        }
                        Date now = new Date();
                        // Before the start time one toast appears and after the end time another;
                        // either ends the click, and a null date skips its check.
                        if (startTime != null
                                && now.before(startTime)) {
                            ToastUtil.showShort(context, R.string.activity_enroll_before_hint);
                            return;
                        }
                        if (endTime != null
                                && now.after(endTime)) {
                            ToastUtil.showShort(context, R.string.activity_enroll_after_hint);
                            return;
                        }
                    }
                }
                // The page address is the extension type, opened with message_type, group_number
                // and takeToken.
                Intent intent = ViewWebPage.createIntent(context, null, groupMessage.getExtensionType());
                intent.putExtra("message_type", groupMessage.getType());
                intent.putExtra("group_number", groupNumber);
                ViewWebPage.takeToken(intent);
                context.startActivity(intent);
            } else {
                context.startActivity(PublishEnterAuditStateListFragment.createIntent(context, groupMessage.getMsgId()));
            }
            return;
        } else if ("".equals(message)) {
            context.startActivity(PublishBackPayFragment.newIntent(context, groupId, groupNumber, groupType,
                    groupName, message, groupMessage.getMsgJson()));
            return;
        } else if ("".equals(message)) {
            Intent intent = NormalActivity.createAddressIntent(context, groupId, groupNumber, groupType, groupName);
            intent.putExtra("address", groupMessage.getMsgJson());
            context.startActivity(intent);
            return;
        } else if ("1228".equals(message)) {
            IpBroadcastDetailsFragment.startDetailsActivity(context, groupId, groupNumber, groupMessage.getMsgId());
            return;
        } else if ("1248".equals(message) || "1177".equals(message) || "".equals(message)) {
            // Types 1248 and 1177 open the same official-account view as the group of types
            // handled further down, with the caller's uri and the admin flag.
            Intent intent = ViewOfficalAccountMessage.createIntent(context, groupId, groupNumber, groupType, groupName, groupMessage.getMsgId(), uri, isAdmin);
            context.startActivity(intent);
            return;
        } else if ("1161".equals(message) || "1163".equals(message)) {
            // Types 1161 and 1163 open the dorm screen with true as the flag after the message id,
            // plus the caller's uri and the admin flag.
            context.startActivity(NormalActivity.createDormIntent(context, groupId, groupNumber, groupType, groupName, groupMessage.getMsgId(), true, uri, isAdmin));
            return;
        } else if ("".equals(message)) {
            SportMeasureDetailsFragment.newIntent(context, groupMessage.getExtension());
            return;
        } else if ("1265".equals(message)) {
            String zhifuStatus = groupMessage.getMsgType();
            // Payment status "1" opens the situation screen with 0 as the index argument; any
            // other status opens the payment detail.
            switch (zhifuStatus) {
                case "1": {
                    context.startActivity(PaymentSituationFragment.newIntent(context, groupNumber, groupMessage.getMsgId(), 0, groupName));
                }
                break;
                default: {
                    final String json = groupMessage.getMsgJson();
                    double price = 0;
                    // msgJson is expected to be a plain number; anything Double.valueOf rejects,
                    // including null, is printed and leaves price at 0. Example: "12.5" gives
                    // 12.5, "abc" gives 0.
                    try {
                        price = Double.valueOf(json);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The time field of the first TimeRecord is passed as message_id; an empty or
                    // null list passes null.
                    ArrayList<ContentQueries.TimeRecord> list = groupMessage.getTimes();
                    String message_id = null;
                    if (Utility.isCollectionNotEmpty(list)) {
                        ContentQueries.TimeRecord record = list.get(0);
                        message_id = record.getTime();
                    }
                    context.startActivity(PaymentDetailFragment.newIntent(context, groupMessage.getMsgId(), price, groupNumber, message_id));
                }
                break;
            }
            return;
        } else if ("1169".equals(message)) {
            SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(groupId, groupNumber, groupType, groupName);
            options.setMsgId(groupMessage.getMsgId());
            options.setType(message);
            options.setSource(7);
            // The search state is reset on the application context before the attachment search
            // opens with source 7 and type 1169.
            Utility.resetSearchState(context.getApplicationContext());
            context.startActivity(NormalActivity.createAttachmentSearchIntent(context, options));
            return;
        } else if ("1257".equals(message)) {
            // A read state equal to disabled opens the relay list when msgType is "1" and the
            // relay detail otherwise; any other read state opens the relay type screen. All three
            // get the same ParameterEntity built from group and message fields.
            int status = groupMessage.getReaded();
            ParameterEntity parameter = ParameterEntity.builder()
                    .setParentId(groupId)
                    .setGroupName(groupName)
                    .setGroupNumber(groupNumber)
                    .setGroupType(groupType)
                    .setMessageId(groupMessage.getMsgId())
                    .setMessageType(groupMessage.getMsgType())
                    .setText(groupMessage.getContent()).build();
            if (Constants.EnableState.disabled.equals(status)) {
                final String type = groupMessage.getMsgType();
                if(String.valueOf(1).equals(type)){
                    context.startActivity(RelayListFragment.newIntent(context, parameter));
                }else{
                    context.startActivity(RelayDetailFragment.newIntent(context, parameter));
                }
            } else {
                context.startActivity(RelayTypeFragment.newIntent(context, parameter));
            }
            return;
        } else if ("1006".equals(message)
                || "1051".equals(message)
                || "1292".equals(message)
                || "1157".equals(message)
                || "1011".equals(message)
        ) {
            // Types 1006, 1051, 1292, 1157 and 1011 open the official-account view with the
            // caller's uri and the admin flag.
            Intent intent = ViewOfficalAccountMessage.createIntent(context, groupId, groupNumber, groupType, groupName, groupMessage.getMsgId(), uri, isAdmin);
            context.startActivity(intent);
            return;
        } else if ("1016".equals(message)) {
            // key_action_two opens the signature feedback; any other view, including the card
            // body, opens the official-account view.
            if (vId != R.id.key_action_two) {
                Intent intent = ViewOfficalAccountMessage.createIntent(context, groupId, groupNumber, groupType, groupName, groupMessage.getMsgId(), uri, isAdmin);
                context.startActivity(intent);
            } else {
                Intent intent = SignatureFeedbackFragment.createIntent(context, groupId, groupMessage.getMsgId());
                context.startActivity(intent);
            }
            return;
        } else if ("".equals(message)) {
            String ext = groupMessage.getExtension();
            if (!groupMessage.getFromUserId().equals(userId) && !"subscribed".equals(ext)) {
                context.startActivity(PeriodicalSubDetailFragment.newIntent(context, groupMessage.getMsgId()));
            } else {
                TableResp2.Table.TableItem.TableItemParams params = new TableResp2.Table.TableItem.TableItemParams();
                params.setUserId(userId);
                params.setMsgId(groupMessage.getMsgId());
                String now = DateUtils.formatDateTime(new Date());
                context.startActivity(CommonReportsContainerFragment.newIntent(context,
                        "", groupNumber, Utility.toJsonString(params), context.getString(R.string.subcribe_detail), groupType, groupName, groupId, now));
            }
            return;
        } else if ("1096".equals(message) || "1138".equals(message)) {
            // Types 1096 and 1138 take the address from the extension type or, when that is empty,
            // the extension, and always append userId. Type 1096 also appends role "1" when
            // mGridMulti is set or the user type is "2", else "2". Example: "page?a=1", user 7,
            // user type "3", no mGridMulti gives "page?a=1&userId=7&role=2".
            String extension = groupMessage.getExtensionType();
            if (StringUtils.isEmpty(extension)) {
                extension = groupMessage.getExtension();
            }
            if (StringUtils.isEmpty(extension)) {
                return;
            }
            extension = extension + "&userId=" + userId;
            UIAction.openWebPage(baseFragment, context, "1096".equals(message) ? extension + "&role=" + (mGridMulti || "2".equals(userType) ? "1" : "2") : extension, null, false);
            return;
        } else if ("1233".equals(message)) {
            SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(groupId, groupNumber, groupType, groupName);
            options.setSource(2);
            options.setSource(7);
            options.setMsgId(groupMessage.getMsgId());
            // Types 1233 and 1232 differ only in type and title. Users other than types "4" and
            // "3" open the search screen without extra flags; types "4" and "3" open
            // PublishScrappedFragment with the options' message type. The group number is stored
            // as the options' group id.
            options.setType("1233");
            options.setGroupId(groupNumber);
            options.setTitle(context.getString(R.string.ai_english_word_title));
            if (!"4".equals(userType) && !"3".equals(userType)) {
                context.startActivity(SearchMessage.createIntentNoFlags(context, options));
            } else {
                context.startActivity(PublishScrappedFragment.newIntent(context, options.getMessageType()));
            }
            return;
        } else if ("1232".equals(message)) {
            SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(groupId, groupNumber, groupType, groupName);
            options.setSource(7);
            options.setMsgId(groupMessage.getMsgId());
            options.setType("1232");
            options.setTitle(context.getString(R.string.ai_english_article_title));
            options.setGroupId(groupNumber);
            if (!"4".equals(userType) && !"3".equals(userType)) {
                context.startActivity(SearchMessage.createIntentNoFlags(context, options));
            } else {
                context.startActivity(PublishScrappedFragment.newIntent(context, options.getMessageType()));
            }
            return;
        } else if ("".equals(message)) {
            String groupMsgJson = groupMessage.getMsgJson();
            ActivityInfo activityInfo = ActivityInfo.parse(groupMsgJson);
            context.startActivity(WordReviewFragment.newIntent(context, activityInfo.userId, activityInfo.getContentId(), 0, groupMessage.getMsgId(), groupNumber));
            return;
        } else if ("1286".equals(message)) {
            // Type 1286 needs only the message id to open the patrol detail.
            context.startActivity(PatrolClassDetailFragment.newIntent(context, groupMessage.getMsgId()));
            return;
        } else if ("".equals(message)) {
            boolean other = !"1".equals(groupMessage.getRemark());
            context.startActivity(SchoolAffairsEvaluationFragment.createIntent(context, other, groupMessage.getExtension()));
            return;
        } else if ("".equals(message)) {
            TableResp2.Table.TableItem.TableItemParams params = new TableResp2.Table.TableItem.TableItemParams();
            String extension = groupMessage.getExtension();
            params.setStartDate(extension);
            params.setEndDate(extension);
            params.setReportMode(1);
            String paramsJson = params.toJson();
            ContentQueries.AppInfo2 appInfo = ContentQueries.AppInfo2.queryByType(context, userId, "1288");
            context.startActivity(CommonReportsContainerFragment.newIntent(context, "1288", groupNumber,
                    paramsJson, appInfo != null ? appInfo.getName() : null, groupType, groupName, groupId, DateUtils.formatDate(extension)));
            return;
        } else if ("1193".equals(message)) {
            // The applicant name is the sender's name unless msgJson parses with sponsor "1", in
            // which case the group name is used; a non-empty msgJson that does not parse ends the
            // click, while an empty one keeps the sender name.
            String applyName = groupMessage.getFromUserName();
            String msgJson = groupMessage.getMsgJson();
            if (!StringUtils.isEmpty(msgJson)) {
                ActivityInfo activityInfo = ActivityInfo.parse(msgJson);
                if (activityInfo == null) {
                    return;
                }
                if (StringUtils.isEqual(activityInfo.getSponsor(), "1")) {
                    applyName = groupName;
                }
            }
            context.startActivity(NormalActivity.createApplyIntent(context, groupMessage.getMsgId(), groupNumber, groupName, applyName, message));
            return;
        } else if ("".equals(message)) {
            if (vId == R.id.key_action_one) {
                UIAction.openWebPage(baseFragment, context, groupMessage.getExtensionType(), null, false);
            } else if (vId == R.id.key_action_two) {
                String extension = groupMessage.getExtension() == null ? "" : groupMessage.getExtension();
                if("-1".equals(extension)) {
                    context.startActivity(ApprovalQuoteFragment.newIntent(context, groupMessage.getMsgId(), groupNumber));
                } else if("-2".equals(extension)) {
                    context.startActivity(CheckBeforeAcceptanceFragment.newIntent(context, groupMessage.getMsgId(), groupNumber, false));
                } else if("-3".equals(extension)) {
                    context.startActivity(CheckBeforeAcceptanceFragment.newIntent(context, groupMessage.getMsgId(), groupNumber, true));
                }
            }
            return;
        } else if ("".equals(message)) {
            String isBatchOut = groupMessage.getMsgType();
            if (vId == R.id.key_action_one) {
                if ("1".equals(isBatchOut)) {
                    ReportReq mReport = new ReportReq();
                    mReport.fromUserId = userId;
                    mReport.groupId = groupNumber;
                    mReport.msgId = groupMessage.getMsgId();
                    mReport.noTempletReport = "1";
                    context.startActivity(NormalReportsFragment.newIntent(context,
                            context.getString(R.string.storage_detail),
                            "1305",
                            groupNumber,
                            mReport.toJsonString()));
                }
            } else if (vId == R.id.key_action_two && "1".equals(isBatchOut)) {
                Intent mIntent = BaseApprovalFragment.newIntent(context, groupNumber, groupMessage.getMsgId(), message, groupId, groupName);
                context.startActivity(mIntent);
            }
            return;
        } else if ("".equals(message)) {
            String json = groupMessage.getMsgJson();
            if (StringUtils.isNotEmpty(json)) {
                JsonObject jsonObject1 = JsonUtils2.parseJson(json).getAsJsonObject();
                jsonObject1.addProperty("timeType", "3");
                jsonObject1.addProperty("msgStatus", groupMessage.getStatus());
                jsonObject1.addProperty("msgId", groupMessage.getMsgId());
                jsonObject1.addProperty("groupId", groupNumber);
                jsonObject1.addProperty("msgType", groupMessage.getMsgType());
                json = jsonObject1.toString();
            }
            Intent intent = TeacherAppealFragment.newIntent(context, groupId, groupType, groupName, groupNumber, mGridMulti, groupMessage.getBusinessName(), json);

            context.startActivity(intent);
            return;
        } else if ("".equals(message)) {
            Intent intent = PushMessageDetailFragment.newIntent(context, groupMessage.getMsgId(), groupNumber, "");
            context.startActivity(intent);
            return;
        } else if ("".equals(message)) {
            JsonObject jsonObject = JsonUtils2.parseJson(groupMessage.getMsgJson()).getAsJsonObject();
            String startTime = JsonUtils2.getStringValue(jsonObject, "sdate", null);
            String attendanceGroupId = JsonUtils2.getStringValue(jsonObject, "groupId", null);
            Intent intent = AttendanceSummaryFragment.newIntent(context, startTime, attendanceGroupId);
            context.startActivity(intent);
            return;
        } else if ("1326".equals(message)) {
            // The sender of a type 1326 message opens the upload-file screen; everyone else goes
            // to the listener.
            if (userId.equals(groupMessage.getFromUserId())) {
                context.startActivity(NormalActivity.createUploadFileIntent(context, groupNumber, groupName, groupMessage.getMsgId()));
                return;
            }
            mListener.onMessageClick(groupMessage);
            return;
        } else if ("1308".equals(message)) {
            // Only key_action_one is handled for type 1308, and it opens the review only when
            // msgJson is non-empty; a click on another view falls out of the chain to the listener
            // at the end.
            if (vId == R.id.key_action_one) {
                String msgJson = groupMessage.getMsgJson();
                if (StringUtils.isNotEmpty(msgJson)) {
                    Intent newIntent = WeeklyReviewDetailFragment.newIntent(context, groupMessage.getMsgId());
                    context.startActivity(newIntent);
                }
                return;
            }
        } else if ("".equals(message)) {
            String msgJson = groupMessage.getMsgJson();
            if (StringUtils.isEmpty(msgJson)) {
                return;
            }
            JsonObject jsonObject = JsonUtils2.parseJson(msgJson).getAsJsonObject();
            if (jsonObject == null) {
                return;
            }
            JsonUtils2.getStringValue(jsonObject, "endDate", null);
            Intent intent = JumpinRopeReportsContainerFragment.newIntent(context,groupMessage.getMsgId());
            context.startActivity(intent);
            return;
        } else if ("".equals(message)) {
            Intent intent = AttendanceDetailReportsFragment.newIntent(context, groupNumber, groupMessage.getMsgId());
            context.startActivity(intent);
            return;
        } else if ("".equals(message)) {
            if (StringUtils.isEmpty(groupMessage.getMsgJson())) {
                return;
            }
            final TableResp2.Table.TableItem.TableItemParams p = new TableResp2.Table.TableItem.TableItemParams();
            JsonObject jsonObject = JsonUtils2.parseJson(groupMessage.getMsgJson()).getAsJsonObject();
            String startTime = JsonUtils2.getStringValue(jsonObject, "startTime", null);
            String endTime = JsonUtils2.getStringValue(jsonObject, "endTime", null);
            p.setEndDate(endTime);
            p.setStartDate(startTime);
            p.timeType = JsonUtils2.getStringValue(jsonObject, "timeType", null);

            Intent mIntent = CommonReportsContainerFragment.newIntent(context, "1335", groupNumber, p.toJson(), groupMessage.getBusinessName(), groupType, groupName, groupId, null);
            mIntent.putExtra("show_time", true);

            context.startActivity(mIntent);
            return;
        } else if ("1255".equals(message)) {
            // The listener handles the click when CommUtils.isTypeThree accepts either the passed
            // user type or the signed-in type; otherwise ClockDetailFragment opens with the sender
            // id and na_back set.
            String userType2 = UserInfo.getInstance().getType();
            if (CommUtils.isTypeThree(userType) || CommUtils.isTypeThree(userType2)) {
                mListener.onMessageClick(groupMessage);
            } else {
                Intent intent = ClockDetailFragment.newIntent(context, groupMessage.getMsgId());
                intent.putExtra("messaeg_from_user_id", groupMessage.getFromUserId());
                intent.putExtra("na_back", true);
                context.startActivity(intent);
            }
            return;
        } else if ("1347".equals(message)) {
            // Type 1347 routes by group and user type: any group that CommUtils.isSchoolType
            // accepts opens the class list with GroupSession.getParentId as schoolId; in other
            // groups a user for which isTypeThree holds opens the children page, and everyone else
            // opens the message detail page.
            if (!CommUtils.isTypeThree(userType) && !CommUtils.isTypeFour(userType)) {
                if (CommUtils.isSchoolType(groupType)) {
                    context.startActivity(ViewWebPage.createIntent(context, "",
                            H5PageUrls.getInstance().buildAltSkipPageUrl(String.format("/business/1347/classList?type=1347&msgId=%s&schoolId=%s&groupId=%s", groupMessage.getMsgId(), GroupSession.getParentId(), groupNumber))));
                    return;
                }
                context.startActivity(ViewWebPage.createIntent(context, "",
                        H5PageUrls.getInstance().buildAltSkipPageUrl(String.format("/msgDetail/%s?type=1347&groupId=%s", groupMessage.getMsgId(), groupNumber))));
                return;
            }

            if (CommUtils.isSchoolType(groupType)) {
                context.startActivity(ViewWebPage.createIntent(context, "",
                        H5PageUrls.getInstance().buildAltSkipPageUrl(String.format("/business/1347/classList?type=1347&msgId=%s&schoolId=%s&groupId=%s", groupMessage.getMsgId(), GroupSession.getParentId(), groupNumber))));
                return;
            }
            if (CommUtils.isTypeThree(userType)) {
                context.startActivity(ViewWebPage.createIntent(context, "",
                        H5PageUrls.getInstance().buildAltSkipPageUrl(String.format("/business/1347/childrens?type=1347&groupId=%s&msgId=%s", groupNumber, groupMessage.getMsgId()))));
                return;
            }
            context.startActivity(ViewWebPage.createIntent(context, "",
                    H5PageUrls.getInstance().buildAltSkipPageUrl(String.format("/msgDetail/%s?type=1347&groupId=%s", groupMessage.getMsgId(), groupNumber))));
            return;
        } else if ("1348".equals(message)) {
            // Type 1348 needs a msgJson that parses; the page is built from its studentId and
            // projectId fields.
            String msgJson = groupMessage.getMsgJson();
            if (StringUtils.isEmpty(msgJson)) {
                return;
            }
            ActivityInfo activityInfo = ActivityInfo.parse(msgJson);
            if (activityInfo == null) {
                return;
            }
            context.startActivity(ViewWebPage.createIntent(context, "",
                    H5PageUrls.getInstance().buildAltSkipPageUrl(String.format("/business/1348/details?studentId=%s&projectId=%s", activityInfo.studentId, activityInfo.projectId))));
            return;
        } else if ("1327".equals(message)) {
            // CommUtils.isSchoolType picks the school report over the class report; only the class
            // report also gets the group name.
            if(CommUtils.isSchoolType(groupType)){
                context.startActivity(SchoolReportFragment.createIntent(context,groupMessage.getMsgId(),groupNumber));
            } else {
                context.startActivity(ClassReportFragment.newIntent(context,groupMessage.getMsgId(),groupNumber,groupName));
            }
            return;
        } else if ("1352".equals(message)) {//短信
            // The SMS send report takes the message id together with the group number and name.
            String msgId = groupMessage.getMsgId();
            context.startActivity(OutSMSSendReportFragment.newIntent(context,msgId,groupNumber,groupName));
            return;
        } else if (groupMessage.getCardType() != null) {
            GroupMessage.ContentUrl contentUrl = GroupMessage.ContentUrl.parse(groupMessage.getAction());
            if (contentUrl == null) {
                return;
            }
            context.startActivity(ViewWebPage.createIntent(context, "",
                    contentUrl.url));
            return;
        }
        // 其余情况交给监听处理
        if ("1020".equals(message)) {
            mListener.onMessageClick(groupMessage);
        } else {
            mListener.onMessageClick(groupMessage);
        }
    }

    /**
     * Receives every click the handler passes on; it stays null until setListener is called.
     */
    private OnMessageClickListener mListener;
    /**
     * Replaces any earlier listener, since only one is held at a time.
     */
    public void setListener(OnMessageClickListener listener) {
        mListener = listener;
    }

    /**
     * Callback for clicks the handler does not turn into navigation itself; it gets the
     * GroupMessage, and for type 1067 the clicked view id has been stored on it beforehand.
     */
    public interface OnMessageClickListener {
        void onMessageClick(GroupMessage message);
    }
}
