/*
 * Renders a group member's profile card and lets permitted viewers edit parts of it. init stores
 * the ids, registers content observers and a local broadcast receiver, fills the views from the
 * local content store through refreshInfo, and starts a member-info request. Observer changes,
 * server responses and broadcasts all arrive on the main thread: observer changes and responses go
 * through the shared Handler, and the receiver re-requests the data. refreshInfo picks either the
 * read-only section or the editable section (refreshRoleViews) from the viewer/member relation,
 * the user type and forceEdit. Click handlers open editor screens or submit changes through
 * GroupClassRequest.modifyPersonInfo. release unregisters everything and stops late responses from
 * touching the views.
 */
package cn.soldalix.groups.ui.view;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.architecture.comm.CommUtils;
import cn.soldalix.groups.utils.ApkInstallUtils;
import cn.soldalix.groups.AppConfig;
import cn.soldalix.groups.R;
import cn.soldalix.groups.Versions;
import cn.soldalix.groups.classmanage.request.GroupClassRequest;
import cn.soldalix.groups.e.request.invite.UserProfile;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.data.UserState;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.MyCourseList;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.fragment.AddParentFragment;
import cn.soldalix.groups.ui.fragment.EditNickNameFragment;
import cn.soldalix.groups.ui.fragment.EditStudentNumberFragment;
import cn.soldalix.groups.ui.fragment.JobPositionFragment;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment;
import cn.soldalix.groups.ui.fragment.TimeTableEditFragment;
import cn.soldalix.groups.ui.view.picker.DatePickerBase;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.ContentChangeObserver;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.ImagePickerHelper;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 个人名片信息头部视图
 */
public class PersonCardHeaderView extends DetectKeyboardRelativeLayout implements
        View.OnClickListener, Response.ResponseListener, Handler.Callback,
        PickerBase.PickerEventListener, OptionsDialog.OnItemSelectedListener,
        ParentView.ParentListener, ImagePickerHelper.SelectionListener,ImagePickerHelper.ResultCallback {

    /**
     * Supplied from outside through setDatePicker; while it is null the birthday rows do nothing
     * on click and onConfirm/onCancel return at once.
     */
    protected DatePickerBase datePicker;

    /**
     * Host that launches every editor screen and shows messages; it is only set in init, so
     * clicks, the avatar picker and the handler all expect init to have run.
     */
    private BaseFragment2 hostFragment;

    private View rootView;


    /**
     * Read-only section shown when the viewer looks at someone else; myItemView is its editable
     * counterpart, and refreshInfo shows exactly one of the two.
     */
    private View infoItemView;
    /**
     * 头像
     */
    private PrefItemView userAvatarView;
    /**
     * Shows personMember's avatar; it is also the value view of userAvatarView, and tapping it
     * opens the full-screen image viewer rather than the picker.
     */
    private ImageView avatarImage;

    /**
     * 手机
     */
    private View mobileLayout;
    /**
     * Holds the masked form of the member's mobile number; the unmasked number is read again from
     * personMember when the row is tapped.
     */
    private TextView mobileText;

    /**
     * 教授课程
     */
    private View teacherCourseView;
    private TextView teacherCourseText;

    /**
     * 学生生日
     */
    private View studentBirthdayLayout;
    private TextView studentBirthdayText;

    /**
     * 学生学号
     */
    private View studentNoLayout;
    /**
     * Hidden by hideStudentNumberViews once the server sends an m_student_no value for the member.
     */
    private View studentNoArrow;
    private TextView studentNoText;

    /**
     * 孩子
     */
    private LinearLayout childLayout;

    /**
     * 家长
     */
    private ParentView parentView;

    /**
     * Editable section; refreshRoleViews fills it and forces it visible, even when forceEdit put
     * the viewer there for another member.
     */
    private View myItemView;

    /**
     * 昵称
     */
    private PrefItemView nickNameLayout;
    private TextView nickNameText;
    private TextView nickNameKeyText;

    /**
     * 手机号显示开关
     */
    private View mobileOnLayout;
    /**
     * Checked state mirrors the latest m_show_mobile record; a click submits the new state
     * straight away in onClick.
     */
    private CheckBox mobileOnCheck;

    /**
     * 我的手机号
     */
    private View myMobileLayout;
    private TextView myMobileText;

    /**
     * 我教授的课程
     */
    private View myTeacherCourseLayout;
    private TextView myTeacherCourseValue;

    /**
     * 我的孩子
     */
    private LinearLayout myChildLayout;

    /**
     * 我的家长
     */
    private ParentView myParentView;

    /**
     * 学生学号
     */
    private View studentNumberLayout;
    /**
     * Arrow inside studentNumberLayout; hidden together with studentNoArrow when the server
     * supplies a student number.
     */
    private View classInfoArrow;
    private TextView studentNumberText;

    /**
     * 二维码
     */
    private View qrCodeView;

    /**
     * 学生生日 (孩子信息中的生日)
     */
    private View birthdayLayout;
    private TextView birthdayText;


    /**
     * 职务
     */
    private View positionView;
    private View myPositionView;
    private TextView positionText;
    private TextView myPositionText;
    private ImageView positionArrow;
    private ImageView myPositionArrow;

    /**
     * Shown only for user type "4" when the viewer is the member or forceEdit is set; a tap opens
     * AddParentFragment for studentId.
     */
    private LinearLayout addParentLayout;

    /**
     * 职务/角色
     */
    private LinearLayout positionLayout;
    /**
     * Arrow inside positionLayout; refreshPositionLayout shows it and attaches the click handler
     * only when editing the role is allowed.
     */
    private View positionArrowView;
    private TextView positionValueText;


    /**
     * 成长册
     */
    private View growRecordLayout;
    /**
     * 儿童记录
     */
    private View recordLayout;
    /**
     * 空间
     */
    private View spaceLayout;
    /**
     * 奖章
     */
    private View medalLayout;
    /**
     * 荣誉
     */
    private View honorLayout;

    /**
     * 身体发育
     */
    private View physicalDevelopLayout;

    /**
     * 成长册
     */
    private View studentGrowRecordLayout;
    /**
     * 儿童记录
     */
    private View studentRecordLayout;
    /**
     * 空间
     */
    private View studentSpaceLayout;
    /**
     * 奖章
     */
    private View studentMedalLayout;
    /**
     * 荣誉
     */
    private View studentHonorLayout;

    /**
     * 身体发育
     */
    private View studentPhysicalDevelopLayout;

    /**
     * Created in init with the shared handler and the code 1, which handleMessage treats as a
     * refresh request; release unregisters it from the ContentResolver.
     */
    private ContentChangeObserver contentObserver;

    /**
     * 成员姓名
     */
    private String personName;

    /**
     * Read from personMember in refreshInfo; the QR row only becomes visible when this is
     * non-empty, and the value is passed to the QR screen.
     */
    private String qrCodeContent;


    /**
     * 当前展示的成员信息
     */
    private ContentQueries.Member personMember;
    /**
     * 当前登录用户的成员信息
     */
    private ContentQueries.Member myMember;
    /**
     * 记录当前选中的用户信息(用于修改孩子生日)
     */
    private ContentQueries.Member selectedMember;

    /**
     * Receives the member's UserState after a 2056 response; when it is null, handleResponse stops
     * before applying the student number or calling relationCallback.
     */
    private UserStateListener statusListener;

    /**
     * Optional; gets the first GroupRelationInfo of a successful 2056 response.
     */
    private RelationInfoListener relationCallback;

    /**
     * Member being displayed; used as the member id in every query and in every profile sent to
     * the server.
     */
    private String studentId;
    /**
     * Viewer id; it fills both id arguments of the myMember query, and isSameId(studentId,
     * personId) is the self-view check used throughout.
     */
    private String personId;
    private String groupId;
    private String groupType;

    /**
     * 用户身份
     */
    private String identityType;
    /**
     * Viewer's user type: taken from myMember when the local store has one, otherwise from
     * UserInfo; "1" allows nickname editing and "2" allows record editing.
     */
    private String myRole;
    /**
     * Number chosen in showPhoneMenu; the call, SMS, copy and timetable actions of onItemSelected
     * all read it later.
     */
    private String phoneNumber;

    /**
     * Set in init; it opens the editable paths for someone else's card and adds the timetable item
     * to the phone menu.
     */
    private boolean forceEdit;

    /**
     * Set by release; handleResponse checks it so that responses still in flight do not touch
     * views after teardown.
     */
    private boolean released;

    /**
     * Kept from the constructor and used for resources, content queries, requests and intents.
     */
    private Context context;

    /**
     * Rebuilds the card from the local store: it loads both members and the group, derives myRole,
     * identityType and canEdit, then fills either the editable section (refreshRoleViews) or the
     * read-only section. init calls it after the fields are set, and handleMessage calls it again
     * on each content change. Without a stored member for the shown person the whole root view is
     * hidden.
     */
    private void refreshInfo() {
        // The first visibility choice; the edit branch below may switch to the editable section
        // again through refreshRoleViews even when the ids differ.
        if (StringUtils.isSameId(studentId, personId)) {
            myItemView.setVisibility(VISIBLE);
            infoItemView.setVisibility(GONE);
        } else {
            myItemView.setVisibility(GONE);
            infoItemView.setVisibility(VISIBLE);
        }

        // Shown member: studentId in the member slot, viewer personId as the context id.
        personMember = ContentQueries.Member.queryLatest(getContext(), groupId, studentId, personId);
        // Viewer's own membership in this group; the same query runs again in the type "4"
        // read-only path as currentMember.
        myMember = ContentQueries.Member.queryLatest(getContext(), groupId, personId, personId);
        ContentQueries.GroupInfo2 group = ContentQueries.GroupInfo2.findGroupByNumber(getContext(), ContentUris2.GroupUris.CONTENT_URI, groupId, personId);
        // A viewer with no stored membership falls back to the global user type, so myRole is
        // never left over from an earlier refresh.
        if (myMember != null) {
            myRole = myMember.getType();
        } else {
            myRole = UserInfo.getInstance().getType();
        }

        // identityType keeps its previous value when the member is missing; refreshPositionLayout
        // below reads it either way.
        if (personMember != null) {
            identityType = personMember.getUserType();
        }
        // Runs before canEdit is computed because it depends only on ids, identityType and
        // forceEdit.
        refreshPositionLayout();

        // By Java precedence this is (myMember present AND myRole "1") OR (group found AND its
        // isMN flag equals EnableState.enabled); only this flag decides whether the nickname row
        // gets a click handler.
        canEdit = myMember != null && "1".equals(myRole) || (group != null && Constants.EnableState.enabled.intValue() == group.getIsMN());
        if (canEdit) {
            nickNameLayout.setOnClickListener(this);
        } else {
            nickNameLayout.setOnClickListener(null);
        }
        // All member-dependent views below require personMember; the else branch hides rootView
        // instead.
        if (personMember != null) {
            ImageLoaderUtils.displayAvatarImage(avatarImage, personMember.getAvatar());
            identityType = personMember.getUserType();
            Resources r = getResources();
            // For type "2" the teacher format string wraps the name unless the name already
            // contains the teacher section label; e.g. a name holding that label is shown
            // unchanged, which avoids doubling it.
            if ("2".equals(identityType)) {
                String name = personMember.getName();
                if (StringUtils.isNotEmpty(name) && name.contains(r.getString(R.string.list_section_teacher))) {
                    nickNameText.setText(name);
                } else {
                    nickNameText.setText(r.getString(R.string.user_info_teacher_fmt, StringUtils.nonNullText(name)));
                }
            } else if ("3".equals(identityType)) {
               nickNameText.setText(StringUtils.nonNullText(personMember.getName()));
            } else {
                nickNameText.setText(StringUtils.nonNullText(personMember.getName()));
            }

            // Cached for the QR click handler, which passes both values to the QR screen.
            qrCodeContent = personMember.getQrCode();
            personName = personMember.getName();
            // The QR row is only ever made visible here, never hidden, so it stays visible if a
            // later refresh finds no code.
            if(!StringUtils.isEmpty(qrCodeContent)){
                qrCodeView.setVisibility(View.VISIBLE);
            }
            rootView.setVisibility(View.VISIBLE);

            // Course records are loaded only for type "2", and the child list only for type "3";
            // both are read later by either section.
            if ("2".equals(identityType)) {
                teacherCourseList = ContentQueries.MessageRecord2.queryByMtUserEx(context, personId, "m_teach_course", studentId, groupId);
            } else if ("3".equals(identityType)) {
                // Children are members of type "4" whose parent is personId; the list is copied
                // into childrenRelations only when the query returns something.
                ArrayList<ContentQueries.Member> relations = getChildsRelations();
                if (relations != null && !relations.isEmpty()) {
                    childrenRelations = new ArrayList<ContentQueries.Member>();
                    for (ContentQueries.Member member : relations) {
                        childrenRelations.add(member);
                    }
                }
            }

            // Adding a parent is offered for type "4" members on the viewer's own card or under
            // forceEdit.
            if ((StringUtils.isSameId(studentId, personId) || forceEdit) && "4".equals(identityType)) {
                addParentLayout.setVisibility(VISIBLE);
            }

            // Edit branch conditions, any one suffices: self-view, forceEdit, the viewer's
            // parentId equals studentId, or the shown member's parentId equals personId. The last
            // two are grouped by the inner parentheses.
            if (StringUtils.isSameId(studentId, personId) || forceEdit || (myMember != null && StringUtils.isSameId(studentId, myMember.getParentId()) || StringUtils.isSameId(personId, personMember.getParentId()))) {
                userAvatarView.setOnClickListener(this);
                userAvatarView.setArrowVisible(true);
                // Loaded only here, so refreshRoleViews and the mobile_on click work from the
                // m_show_mobile records fetched during this pass.
                mobileRecords = ContentQueries.MessageRecord2.queryByMtUserEx(context, personId, "m_show_mobile", studentId, groupId);
                // The nickname arrow follows canEdit for every type; types "3" and "4"
                // additionally rebuild the child rows in the read-only child layout.
                if ("3".equals(identityType) || "4".equals(identityType)) {
                    nickNameLayout.setArrowVisible(canEdit);
                    fillChildViews(childLayout, childrenRelations);
                } else {
                    nickNameLayout.setArrowVisible(canEdit);
                }
                refreshRoleViews();
            } else {
                //获取联系人信息
                nickNameLayout.setArrowVisible(false);
                // Read-only branch: the nickname row becomes non-clickable, and the student rows
                // start hidden until the type "4" path or a server student number shows them.
                nickNameLayout.setClickable(false);
                studentBirthdayLayout.setVisibility(GONE);
                studentNoLayout.setVisibility(GONE);
                // Single m_show_mobile record keyed by personId and studentId; it decides whether
                // the member shares the number with others.
                ContentQueries.MessageRecord2 record = ContentQueries.MessageRecord2.queryByMtUserCid(context, "m_show_mobile", personId, studentId);
                String number = personMember.getMobile();
                // No record means the number is shown by default; a record shows it only when its
                // value is exactly "true".
                if(record == null) {
                    mobileLayout.setVisibility(VISIBLE);
                }else{
                    mobileLayout.setVisibility(record.getObj().equals("true") ? VISIBLE : GONE);
                    // The loose same-id check overrides a "false" record, so a member viewing
                    // their own card still sees the number.
                    if(StringUtils.isSameIdLoose(studentId, personId)){
                        mobileLayout.setVisibility(VISIBLE);
                    }
                }

                // The number is masked for display; e.g. an empty number clears the text and the
                // next check hides the row.
                if (!StringUtils.isEmpty(number)) {
                    mobileText.setText(StringUtils.nonNullText(UiUtils.maskPhoneNumber(number)));
                } else {
                    mobileText.setText("");
                }
                // Runs after the record checks, so an empty number always wins and hides the row.
                if (StringUtils.isEmpty(number)) {
                    mobileLayout.setVisibility(GONE);
                }

                if ("2".equals(identityType)) {
                    childLayout.setVisibility(GONE);
                    // Joins course values with commas and then deletes the final comma, e.g.
                    // records "Math","Art" give "Math,Art," and then "Math,Art"; a result of one
                    // character or less hides the row.
                    if (teacherCourseList != null && !teacherCourseList.isEmpty()) {
                        StringBuilder course = new StringBuilder();
                        for (ContentQueries.MessageRecord2 record2 : teacherCourseList) {
                            course.append(record2.getObj());
                            course.append(",");
                        }
                        if (course.length() > 1) {
                            course = course.deleteCharAt(course.length() - 1);
                        }
                        if (course.length() > 1) {
                            teacherCourseText.setText(course.toString());
                        } else {
                            teacherCourseView.setVisibility(GONE);
                        }
                    } else {
                        teacherCourseView.setVisibility(GONE);
                    }
                } else if ("3".equals(identityType)) {
                    teacherCourseView.setVisibility(GONE);
                    childLayout.setVisibility(VISIBLE);
                    // A type "3" member without stored children gets no child section at all.
                    if (childrenRelations != null && !childrenRelations.isEmpty()) {
                        fillChildViews(childLayout, childrenRelations);
                    } else {
                        childLayout.setVisibility(GONE);
                    }
                } else if ("1".equals(identityType)) {
                    teacherCourseView.setVisibility(GONE);
                    childLayout.setVisibility(GONE);
                    positionText.setText(StringUtils.nonNullText(personMember.getJob()));
                } else if("4".equals(identityType)){
                    teacherCourseView.setVisibility(GONE);
                    // The student number row appears only with a non-empty value;
                    // applyStudentNumber can show it later from server data.
                    String studentNo = personMember.getStudentNo();
                    if (!StringUtils.isEmpty(studentNo)) {
                        studentNoLayout.setVisibility(VISIBLE);
                        studentNoText.setText(StringUtils.nonNullText(studentNo));
                    }

                    // Without a birth date the child layout is hidden and the birthday row keeps
                    // its inflated GONE state.
                    if(StringUtils.isEmpty(personMember.getBirth())){
                        childLayout.setVisibility(GONE);
                    } else {
                        studentBirthdayLayout.setVisibility(VISIBLE);
                        //儿童生日
                        String birthday = personMember.getBirth();
                        // Stored dates are parsed and reformatted for display; when parsing fails
                        // the raw stored string is shown as it is.
                        Date birthdayDate = DateUtils.parseDate(context, birthday);
                        if (birthdayDate != null) {
                            birthday = DateUtils.formatDisplayDate(context, birthdayDate);
                        }
                        studentBirthdayText.setText(birthday);
                    }
                    // Loads the parents into the read-only ParentView, with this view as the
                    // listener for openPersonDetail.
                    parentView.loadParents(studentId, groupId, personId, this);

                    // Viewer of type "2" sees the growth-record and record rows; any other viewer
                    // gets every record-style row hidden.
                    ContentQueries.Member currentMember = ContentQueries.Member.queryLatest(getContext(), groupId, personId, personId);
                    if(currentMember != null && "2".equals(currentMember.getUserType())){
                        growRecordLayout.setVisibility(VISIBLE);
                        recordLayout.setVisibility(VISIBLE);
                        physicalDevelopLayout.setVisibility(GONE);
                        honorLayout.setVisibility(GONE);
                        medalLayout.setVisibility(GONE);
                    }else{
                        growRecordLayout.setVisibility(GONE);
                        recordLayout.setVisibility(GONE);
                        spaceLayout.setVisibility(GONE);
                        physicalDevelopLayout.setVisibility(GONE);
                        honorLayout.setVisibility(GONE);
                        medalLayout.setVisibility(GONE);
                    }
                }
            }

        } else {
            // Happens when the member has not reached the local store yet; a later content change
            // or refresh shows the card again.
            rootView.setVisibility(GONE);
        }
    }

    /**
     * 刷新本人可编辑的信息视图
     */
    private void refreshRoleViews() {
        // Forces the editable section, which matters when refreshInfo reached here through
        // forceEdit or a parent relation rather than self-view.
        infoItemView.setVisibility(GONE);
        myItemView.setVisibility(View.VISIBLE);

        // Taken when forceEdit is set and the viewer is neither the member nor the member's
        // parent; inside it only the else part runs, which hides the toggle and shows the masked
        // number when there is one.
        if(forceEdit && !StringUtils.isSameId(studentId, personId) && !StringUtils.isSameId(personId, personMember.getParentId())){
            if(!forceEdit) {
                ContentQueries.MessageRecord2 record = ContentQueries.MessageRecord2.queryByMtUserCid(context, "m_show_mobile", personId, studentId);
                mobileOnLayout.setVisibility(record != null && record.getObj().equals("true") ? View.VISIBLE : View.GONE);
                myMobileLayout.setVisibility(record != null && record.getObj().equals("true") ? View.VISIBLE : View.GONE);
            }else{
                mobileOnLayout.setVisibility(View.GONE);
                String phoneNum = personMember.getMobile();
                if(!StringUtils.isEmpty(phoneNum)){
                    myMobileLayout.setVisibility(View.VISIBLE);
                    myMobileText.setText(StringUtils.nonNullText(UiUtils.maskPhoneNumber(phoneNum)));
                } else {
                    myMobileLayout.setVisibility(View.GONE);
                    myMobileText.setText("");
                }

            }
        } else {
            // Self or parent editing: the number row is hidden and the sharing toggle is shown
            // instead.
            myMobileLayout.setVisibility(View.GONE);
            mobileOnLayout.setVisibility(View.VISIBLE);
            ContentQueries.MessageRecord2 record = null;
            // The last record in mobileRecords is taken as the current setting.
            if (mobileRecords != null && !mobileRecords.isEmpty()) {
                record = mobileRecords.get(mobileRecords.size() - 1);
            }
            if (record != null) {
                String value = record.getObj();
                // Comparison ignores case, so "TRUE" and "true" both check the box; any other
                // value unchecks it.
                mobileOnCheck.setChecked("TRUE".equalsIgnoreCase(value));
            } else {
                // No stored record means sharing is on, which matches the read-only path treating
                // a missing record as visible.
                mobileOnCheck.setChecked(true);
            }
        }

        // Same comma join as in refreshInfo, but a result of one character or less leaves the
        // previous text in place instead of hiding the row.
        if ("2".equals(identityType)) {
            myTeacherCourseLayout.setVisibility(VISIBLE);
            myChildLayout.setVisibility(GONE);
            if (teacherCourseList != null && !teacherCourseList.isEmpty()) {
                StringBuilder course = new StringBuilder();
                for (ContentQueries.MessageRecord2 record2 : teacherCourseList) {
                    course.append(record2.getObj());
                    course.append(",");
                }
                if (course.length() > 1) {
                    course = course.deleteCharAt(course.length() - 1);
                }
                if (course.length() > 1) {
                    myTeacherCourseValue.setText(course.toString());
                }
            } else {
                myTeacherCourseValue.setText("");
            }
        } else if ("3".equals(identityType)) {
            myTeacherCourseLayout.setVisibility(GONE);
            myChildLayout.setVisibility(VISIBLE);
            // Rebuilt on each refresh; fillChildViews clears the layout first, so repeated
            // refreshes do not stack rows.
            fillChildViews(myChildLayout, childrenRelations);
        } else if("4".equals(identityType)) {
            myTeacherCourseLayout.setVisibility(GONE);
            myChildLayout.setVisibility(VISIBLE);

            String studentNo = personMember.getStudentNo();
            if (!StringUtils.isEmpty(studentNo)) {
                studentNumberLayout.setVisibility(VISIBLE);
                studentNumberText.setText(studentNo);
            }

            // Shown unconditionally for type "4"; a missing birth date shows empty text through
            // nonNullText.
            birthdayLayout.setVisibility(VISIBLE);
            //儿童生日
            String birthday = personMember.getBirth();
            Date birthdayDate = DateUtils.parseDate(context, birthday);
            if (birthdayDate != null) {
                birthday = DateUtils.formatDisplayDate(context, birthdayDate);
            }
            birthdayText.setText(StringUtils.nonNullText(birthday));
            // The tag is what onClick reads as selectedMember, so the date picker edits the
            // member's own birthday.
            birthdayLayout.setTag(personMember);

            // Growth record and record rows are shown; medal, honor and physical development rows
            // stay hidden.
            studentGrowRecordLayout.setVisibility(VISIBLE);
            studentRecordLayout.setVisibility(VISIBLE);
            studentMedalLayout.setVisibility(GONE);
            studentHonorLayout.setVisibility(GONE);
            studentPhysicalDevelopLayout.setVisibility(GONE);
            // Loads parents into the editable ParentView, with this view as the listener.
            myParentView.loadParents(studentId, groupId, personId, this);
        } else if("1".equals(identityType)){
            myTeacherCourseLayout.setVisibility(GONE);
            myChildLayout.setVisibility(GONE);
            myPositionView.setVisibility(VISIBLE);
            // Keeps the returned duty records so the position editor can preselect them through
            // getSelectId.
            duties = showDuties(myPositionText);
            myPositionArrow.setVisibility(View.VISIBLE);
            myPositionView.setOnClickListener(this);
        }
        // The course score entry is only wired and shown for group type "13"; it is looked up by
        // id here because no field holds it.
        if("13".equals(groupType)){
            findViewById(R.id.course_score_layout).setOnClickListener(this);
            findViewById(R.id.course_score_layout).setVisibility(VISIBLE);
        }
    }

    /**
     * 隐藏学号的箭头
     */
    private void hideStudentNumberViews(){
        // Both arrows go because a server-supplied student number is shown without an edit
        // affordance in either section.
        studentNoArrow.setVisibility(View.GONE);
        classInfoArrow.setVisibility(View.GONE);
    }

    /**
     * Members of type "4" whose parent is personId in this group, queried with studentId as the
     * extra id.
     */
    private ArrayList<ContentQueries.Member> getChildsRelations() {
        return ContentQueries.Member.listByParentAndType(context, groupId, personId, "4", studentId);
    }

    /**
     * Key list handed to JobPositionFragment; created lazily on the first position click and
     * cleared in the result callback.
     */
    private ArrayList<String> selectedIds;
    /**
     * 是否有权限修改数据
     */
    private boolean getHasPermsionToChangData(){
        // True when studentId is one of personId's children in this group.
        boolean has = false;
        List<ContentQueries.Member> results = getChildsRelations();
        // Linear scan; stops at the first child whose user id equals studentId.
        if(Utility.isCollectionNotEmpty(results)){
            for(ContentQueries.Member member : results){
                if(member.getUserId().equals(studentId)) {
                    has = true;
                    break;
                }
            }
        }

        // Any of forceEdit, the id pair check, viewer role "2" or the child relation grants edit
        // rights; the result is passed to the record screen as an enabled/disabled string.
        return forceEdit || StringUtils.isSameIdPair(studentId, personId) || "2".equals(myRole) || has;
    }

    /**
     * Appends each duty key to selectedIds; it expects selectedIds to be non-null, which the
     * position click ensures before calling it.
     */
    private void getSelectId(){
        if(Utility.isCollectionNotEmpty(duties)){
            for(ContentQueries.MessageRecord2 messageRecord2 : duties){
                selectedIds.add(messageRecord2.getKey());
            }
        }
    }

    /**
     * Loads the viewer's m_user_duty records for studentId, writes them into textView joined by
     * the comma resource, and returns them so the callers can keep them in duties.
     */
    public List<ContentQueries.MessageRecord2> showDuties(TextView textView){
        // The local shadows the field, so the query below uses the resolved value; an empty
        // resolution returns null without touching the text view.
        String groupId = Utility.resolveLocalPath(getContext(), personId, this.groupId);
        if (StringUtils.isEmpty(groupId)) {
            return null;
        }
        // No records clears the text; the list or null is still returned.
        ArrayList<ContentQueries.MessageRecord2> duties = ContentQueries.MessageRecord2.queryByMtUserEx(getContext(), personId, "m_user_duty", studentId, groupId);
        if (duties != null && !duties.isEmpty()) {
            StringBuilder duty = new StringBuilder();
            for (ContentQueries.MessageRecord2 record2 : duties) {
                duty.append(record2.getObj());
                duty.append(getContext().getString(R.string.comma_format_string));
            }
            // Deletes only the final character of the joined string, which removes the trailing
            // separator.
            if (duty.length() > 1) {
                duty = duty.deleteCharAt(duty.length() - 1);
            }
            textView.setText(duty.toString());
        } else {
            textView.setText("");
        }
        // Returns null only when the resolved group id is empty, otherwise the query result.
        return duties;
    }

    /**
     * 刷新职位/角色布局
     */
    private void refreshPositionLayout(){
        // Groups that satisfy isTypeOne get no role row update at all: visibility, arrow and
        // duties stay as inflated.
        if(CommUtils.isTypeOne(groupType)){
            return;
        }

        // match means the viewer may edit this member's role: for a type matched by isTypeFour,
        // self-view or the member's parentId equal to personId; for one matched by isSubTypeTwo,
        // self-view only.
        boolean match = false;
        if (personMember != null) {
            // personId.equals is called on the viewer id directly, so this path expects init to
            // have received a non-null personId.
            if (CommUtils.isTypeFour(identityType)) {
                String parentId = personMember.getParentId();
                match = StringUtils.isSameId(personId, studentId)
                    || personId.equals(parentId);
            } else if (CommUtils.isSubTypeTwo(identityType)) {
                match = StringUtils.isSameId(studentId, personId);
            }
        }

        // A type matched by isTypeThree hides the row, but the arrow, listener and duty text below
        // are still set.
        if (CommUtils.isTypeThree(identityType)) {
            positionLayout.setVisibility(View.GONE);
        }

        // The arrow and click handler are added when editing is allowed and removed otherwise.
        if (match || forceEdit) {
            positionArrowView.setVisibility(View.VISIBLE);
            positionLayout.setOnClickListener(this);
        } else {
            positionArrowView.setVisibility(View.GONE);
            positionLayout.setOnClickListener(null);
        }

        // Fills positionValueText and caches the records for the position click.
        duties = showDuties(positionValueText);
    }

    /**
     * 设置学生的学号
     *
     * @param number 学生学号
     */
    private void setStudentNumber(String number) {
        // Writes to whichever of the two student number fields exist, so both sections show the
        // same value.
        if (studentNumberText != null) {
            studentNumberText.setText(StringUtils.nonNullText(number));
        }
        if (studentNoText != null) {
            studentNoText.setText(StringUtils.nonNullText(number));
        }
    }

    /**
     * 生成用于修改头像的辅助类
     */
    private ImagePickerHelper avatarPicker;
    /**
     * Created lazily and then reused; it needs hostFragment, so it must not be called before init.
     * The result is square, 640 by 640 pixels.
     */
    public ImagePickerHelper getChangeAvatarUtil() {
        if (avatarPicker == null) {
            // This view is both the selection listener (onImageSelected) and the result callback
            // (onResult).
            avatarPicker = new ImagePickerHelper(hostFragment.getActivity(), hostFragment, this, this);
            avatarPicker.setAspectRatio(1, 1);
            avatarPicker.setOutputSize(640, 640);
        }
        return avatarPicker;
    }

    /**
     * Every constructor keeps the context because the later requests, queries and dialogs use this
     * field rather than getContext.
     */
    public PersonCardHeaderView(Context context) {
        super(context);
        this.context = context;
    }

    public PersonCardHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public PersonCardHeaderView(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public PersonCardHeaderView(Context context, AttributeSet attrs,
                                int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    /**
     * Runs on the main thread for both sources: code 1 comes from the content observer and
     * triggers refreshInfo, any other code carries a Response posted by onResponse. Messages are
     * dropped while the host fragment is not added.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if(!hostFragment.isAdded()){
            return false;
        }
        if (msg.what != 1) {
            Response response = (Response) msg.obj;
            handleResponse(response);
        } else {
            refreshInfo();
        }
        return true;
    }

    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
        // Only reacts to this view's own phone menu; item ids are the ones added in showPhoneMenu,
        // and phoneNumber was set there just before the menu opened.
        if (actionSheet == dialog) {
            switch (item.getId()) {
                case 0:
                    ApkInstallUtils.callPhone(context, phoneNumber);
                    break;

                case 1:
                    ApkInstallUtils.sendSms(context, phoneNumber, null);
                    break;

                case 2:
                    Utility.copyToClipboard(context, phoneNumber);
                    break;

                // Id 4 exists only when showPhoneMenu added it, i.e. under forceEdit or a parent
                // relation in the TO_B build.
                case 4://编辑时间表
                    hostFragment.startActivity(TimeTableEditFragment.createIntent(context, groupId, personMember.getRecordId(), studentId, phoneNumber));
                    break;
            }
        }
    }

    @Override
    public void onConfirm() {
        // Picker callback; the picker is hidden before validation, so a rejected future date also
        // closes it.
        if(datePicker == null){
            return;
        }

        datePicker.hide();
        Date time = datePicker.getDate();
        // Rejects any date later than now, e.g. tomorrow shows the please_select_date toast and
        // nothing is sent.
        if(new Date().before(time)){
            hostFragment.showMessage(context.getString(R.string.please_select_date_toast));
            return;
        }
        // selectedMember is set by the birthday click; without it, or without the shown member,
        // the confirmed date is discarded.
        if(personMember != null && selectedMember != null) {
            UserProfile userProfile = new UserProfile();
            userProfile.setUserId(studentId);
            userProfile.setGroupId(groupId);
            userProfile.setId(personMember.getRecordId());
            userProfile.setUserType(identityType);
            // Type "4" stores the date on the member's own profile; other types send it as a
            // relation entry for selectedMember with status "1".
            if("4".equals(identityType)){
                userProfile.setBirthDay(DateUtils.formatSubmitDate(context, time));
            }else{
                UserProfile.UserRelation userRelation = new UserProfile.UserRelation();
                userRelation.setId(selectedMember.getRecordId());
                userRelation.setBirthDay(DateUtils.formatSubmitDate(context, time));
                userRelation.setStatus("1");
                ArrayList<UserProfile.UserRelation> userRelations = new ArrayList<UserProfile.UserRelation>();
                userRelations.add(userRelation);

                userProfile.setUserRelations(userRelations);
            }

            ArrayList<UserProfile> userProfiles = new ArrayList<UserProfile>();
            userProfiles.add(userProfile);
            GroupClassRequest groupClassRequest = new GroupClassRequest(context);
            // The response comes back through onResponse and the handler; for request id 2055 only
            // failures are reported.
            groupClassRequest.modifyPersonInfo(userProfiles, groupType, personId, new WeakRefResponseListener(this));
        }
    }

    @Override
    public void onCancel() {
        // Just hides the picker; selectedMember keeps the last chosen member until the next
        // birthday click.
        if(datePicker == null){
            return;
        }
        datePicker.hide();
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id; fillChildViews renames child rows to student_name, so tapping a
        // child opens that child's profile.
        int id = v.getId();
        if (id == R.id.user_avatar) {
            // Picking an avatar needs storage; without it the click is ignored.
            if (!Utility.checkSdCardAvailable(getContext())) {
                return;
            }
            getChangeAvatarUtil().show();
        } else if(id == R.id.avatar){
            ViewImage viewImage = new ViewImage();
            // Falls back to the bundled default avatar when the member has no avatar URL, so the
            // viewer always receives one image.
            if(personMember != null && !StringUtils.isEmpty(personMember.getAvatar())){
                viewImage.setRemoteUri(personMember.getAvatar());
            }else{
                viewImage.setDrawableResId(R.drawable.ic_avatar_def_2);
            }
            ArrayList<ViewImage> list = new ArrayList<>();
            list.add(viewImage);
            Intent i = ViewImages.createIntentFromList(getContext(), list, 0);
            ViewImages.setSaveEnabled(i, true);
            hostFragment.startActivity(i);
        } else if (id == R.id.nick_name_layout) {
            // Each editor-opening branch hides an open date picker first so it does not stay over
            // the next screen.
            if(datePicker != null){
                datePicker.hide();
            }

            if(personMember == null){
                return;
            }
            String memberId = personMember.getRecordId();
            final Intent intent = NormalActivity.createIntent(context, memberId, groupId, studentId,
                    personMember.getName(), identityType, groupType,
                    EditNickNameFragment.class);
            // Prefills the editor with the current name and the row's key text; judging by the
            // argument list, the trailing 20 acts as the length limit.
            EditSingleText.putTextExtras(intent, nickNameKeyText.getText().toString(), personMember.getName(), context.getString(R.string.set_my_info_in_group_hint_name), R.string.set_my_info_in_group_hint_name
                    , context.getString(R.string.set_my_info_in_group_hint_name), 1, true, 20);
            hostFragment.startActivity(intent);
        } else if (id == R.id.my_teacher_course_layout) {
            if(datePicker != null){
                datePicker.hide();
            }

            if(personMember == null){
                return;
            }

            // Existing course keys are passed as the preselection; null when the member has no
            // course records.
            ArrayList<String> courseIds = null;
            if (teacherCourseList != null && !teacherCourseList.isEmpty()) {
                courseIds = new ArrayList<String>();
                for (ContentQueries.MessageRecord2 record2 : teacherCourseList) {
                    courseIds.add(record2.getKey());
                }
            }
            final Intent intent = NormalActivity.createTeacherCourseIntent(
                    context, courseIds, groupId,
                    context.getString(R.string.class_info_teacher_course), personMember.getRecordId(), studentId, identityType, groupType);
            hostFragment.startActivity(intent);
        } else if (id == R.id.mobile_on) {
            if(datePicker != null){
                datePicker.hide();
            }
            // CompoundButton toggles its checked state before calling click listeners, so this
            // reads the new state the user just chose.
            final String mobileFlag = mobileOnCheck.isChecked() ? "true" : "false";
            if(personMember == null){
                return;
            }
            UserProfile userProfile = new UserProfile();
            userProfile.setId(personMember.getRecordId());
            userProfile.setUserId(studentId);
            userProfile.setGroupId(groupId);
            userProfile.setUserType(identityType);
            // The latest record's id is sent along so that record is addressed; with no record
            // only the type and user id are sent.
            ContentQueries.MessageRecord2 metaRecord = null;
            if (mobileRecords != null && !mobileRecords.isEmpty()) {
                metaRecord = mobileRecords.get(mobileRecords.size() - 1);
            }
            UserProfile.MetaData2 metaData2 = new UserProfile.MetaData2();
            if(metaRecord != null){
                metaData2.setId(metaRecord.getMId());
                metaData2.setMetaType("m_show_mobile");
                metaData2.setUserId(studentId);
            } else {
                metaData2.setMetaType("m_show_mobile");
                metaData2.setUserId(studentId);
            }
            metaData2.setObj(mobileFlag);

            ArrayList<UserProfile.MetaData2> metaDatas = new ArrayList<UserProfile.MetaData2>();
            metaDatas.add(metaData2);
            userProfile.setMetaDatas(metaDatas);

            ArrayList<UserProfile> list = new ArrayList<UserProfile>();
            list.add(userProfile);
            GroupClassRequest groupClassRequest = new GroupClassRequest(context);
            groupClassRequest.modifyPersonInfo(list, groupType, personId, new WeakRefResponseListener(this));
        } else if (id == R.id.item || id == R.id.birthday_layout) {
            if(datePicker == null){
                return;
            }
            // The tag is the member to edit; birthday_layout carries personMember from
            // refreshRoleViews, and an untagged view cancels the action.
            selectedMember = (ContentQueries.Member) v.getTag();
            if(selectedMember == null){
                return;
            }
            String birth = selectedMember.getBirth();
            datePicker.setSelectFutureEnabled(false);

            // Starts from today when there is no birth date or it cannot be parsed, so the picker
            // always gets a non-null date.
            Date date = new Date();
            if(!StringUtils.isEmpty(birth)) {
                date = DateUtils.parseDate(context, birth);
            }

            if(date == null) {
                date = new Date();
            }
            datePicker.setDate(date);
            datePicker.show();
        } else if(id == R.id.student_name){
            // Child rows carry their member as the tag; finishAndStart leaves this card and opens
            // the child's profile.
            ContentQueries.Member member = (ContentQueries.Member) v.getTag();
            if(member == null || personMember == null){
                return;
            }
            final Intent intent = NormalActivity.createPersonIntent(context, member.getPersonId(), groupId, member.getName(), false);
            hostFragment.finishAndStart(intent);
        } else if(id == R.id.mobile_layout || id == R.id.my_mobile_layout){
            String number = null;
            if(personMember != null){
                number = personMember.getMobile();
            }
            // Uses the unmasked number from personMember, not the masked display text.
            if(StringUtils.isEmpty(number)){
                return;
            }
            // Opens the menu only for phone-like numbers: a prefix of 2+ digits (optional '+') or
            // 2+ digits in parentheses, then 5+ digits or at least two 3+ digit groups with
            // optional '-'. E.g. "13812345678" matches as "13"+"812345678", "+86-138-1234" as
            // "+86","-138","-1234"; "12345" is too short.
            if(matches(number, "(\\+?\\d{2,}|\\(\\d{2,}\\))(\\d{5,}|(-?\\d{3,}){2,})")) {
                showPhoneMenu(number);
            }
        } else if (id == R.id.course_score_layout){
            // The score path template is passed as it is; judging by the format specifiers, the
            // target screen fills a string and a number into it.
            if(StringUtils.isEmpty(groupId)){
                return;
            }
            Context context = this.context;
            hostFragment.startActivity(NormalActivity.createCourseScoreIntent(context, groupId, context.getString(R.string.college_course_score_title),
                    "/rest/subjectmerge/query/user/score/%1$s.json?ts=%2$d"));
        } else if(id == R.id.student_record_layout || id == R.id.record_layout){
            if(StringUtils.isEmpty(groupId)){
                return;
            }
            // Edit permission is computed on each click, so it reflects the child relations in the
            // store at that moment.
            boolean hasPermisonToChangData = getHasPermsionToChangData();
            Intent intent = NormalActivity.createRecordIntent(getContext(), studentId, nickNameText.getText().toString(), "",hasPermisonToChangData ? String.valueOf(Constants.EnableState.enabled) : String.valueOf(Constants.EnableState.disabled));
            hostFragment.startActivity(intent);
        } else if(id == R.id.medal_layout || id == R.id.student_medal_layout){
            hostFragment.startActivity(NormalActivity.createMedalIntent(getContext(), studentId, nickNameText.getText().toString(), groupId));
        } else if(id == R.id.honor_layout || id == R.id.student_honor_layout){
            // Honors are a message search in the group: fixed type 2, category "1048", keyword set
            // to the displayed name.
            ContentQueries.GroupInfo2 thatGroupInfo = ContentQueries.GroupInfo2.findGroupByNumber(getContext(), ContentUris2.GroupUris.CONTENT_URI, groupId, personId);
            if(thatGroupInfo == null){
                return;
            }
            SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(thatGroupInfo.getGroupId(), thatGroupInfo.getNumber(), thatGroupInfo.getType(), thatGroupInfo.getName(), studentId);
            // Fixed search parameters passed to SearchMessage.
            options.setType(2);
            options.setCategory("1048");
            options.setKeyword(nickNameText.getText().toString());
            options.setTitle(getContext().getString(R.string.student_info_honour_record));
            Intent intent = SearchMessage.createIntent(getContext(), options);
            hostFragment.startActivity(intent);
        }else if(id == R.id.space_layout || id == R.id.student_space_layout){//我的空间
            // Uses the displayed nickname as the title and marks the list as opened from the
            // member's own profile.
            Intent intent = MyCourseList.createIntent(getContext(), groupId, "", studentId, "4", nickNameText.getText().toString());
            MyCourseList.setFromMe(intent, true);
            hostFragment.startActivity(intent);
        }else if(id == R.id.grow_record_layout || id == R.id.student_grow_record_layout){//成长册
                // Growth portfolio URL gets studentId as a query parameter only when studentId is
                // non-empty.
                String url = ApiUrls.buildApiUrl(ApiUrls.growthPortfolioPath);
                StringBuilder param = new StringBuilder();
                param.append(url);
                if (!StringUtils.isEmpty(studentId)) {
                    param.append("?studentId=").append(studentId);
                }
                Intent intent = ViewWebPage.createIntent(getContext(), nickNameText.getText().toString(), param.toString());
                ViewWebPage.setContactId(intent, studentId);
                ViewWebPage.setYearBook(intent, true);
                hostFragment.startActivity(intent);
        }else if(id == R.id.qr_code_view){//二维码
            // Needs the host, a group id and the loaded member; the extras carry the cached QR
            // content and name.
            if(hostFragment == null || StringUtils.isEmpty(groupId) || personMember == null){
                return;
            }
            Intent qrCodeIntent = NormalActivity.createQrCodeIntent(hostFragment.getActivity(),groupId,null);
            qrCodeIntent.putExtra("enter_qrcode_detial_from_person_info",true);
            qrCodeIntent.putExtra("extra_qrcode",qrCodeContent);
            if(personMember != null && !StringUtils.isEmpty(personMember.getUserId())){
                qrCodeIntent.putExtra("messaeg_from_user_id", personMember.getUserId());
            }
            qrCodeIntent.putExtra("extra_person_name",personName);
            hostFragment.startActivity(qrCodeIntent);
        }else if(id == R.id.student_number_layout || id == R.id.student_no_layout){
            if(datePicker != null){
                datePicker.hide();
            }
            if(personMember == null){
                return;
            }
            // The current text of whichever student number row was tapped becomes the editor's
            // initial value.
            String s  = null;
            if (id == R.id.student_number_layout){
                s = studentNumberText.getText().toString().trim();
            }else{
                s = studentNoText.getText().toString().trim();
            }
            String memberId = personMember.getRecordId();
                final Intent intent = NormalActivity.createIntent(context, memberId,
                        groupId, studentId,s , identityType, groupType, EditStudentNumberFragment.class);
            hostFragment.startActivity(intent);
        }else if(id == R.id.add_parent_layout){
            // Opens the add-parent screen for the displayed member.
            hostFragment.startActivity(AddParentFragment.createIntent(getContext(), groupId, studentId, false));
        } else if(R.id.position_layout == id || R.id.my_position_view == id){
            if(personMember == null){
                return;
            }
            // selectedIds is created on first use and filled from the cached duties; the result
            // callback clears it so the next click starts fresh.
            if (selectedIds == null) {
                selectedIds = new ArrayList<String>();
            }
            getSelectId();
            // Types matched by isTypeFour or isTypeThree use model "92", every other type "106".
            String model = (CommUtils.isTypeFour(identityType) || CommUtils.isTypeThree(identityType)) ? "92" : "106" ;
            Intent jobIntent = JobPositionFragment.createIntent(getContext(), selectedIds, groupId, getContext().getString(R.string.crm_client_contact_info_job), personMember.getRecordId(), studentId, identityType, groupType, model);
            // On return, under request code 222, the duties are reloaded from the store and the
            // editable position text is copied from the read-only one.
            hostFragment.startActivityWithCallback(jobIntent, 222, new BaseFragment2.ResultCallback() {
                @Override
                public void onResult(int requestCode, int resultCode, Intent data) {
                    duties = showDuties(positionValueText);
                    selectedIds.clear();
                    if (myPositionText != null) {
                        myPositionText.setText(positionValueText.getText());
                    }
                }
            });
        }
    }

    /**
     * Looks up all child views once and sets their initial listeners and visibility; refreshInfo
     * and refreshRoleViews rely on these fields, so init must follow inflation.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        rootView = findViewById(R.id.root_view);
        infoItemView = findViewById(R.id.info_item);

        userAvatarView = (PrefItemView) findViewById(R.id.user_avatar);
        avatarImage = (ImageView) findViewById(R.id.avatar);
        avatarImage.setOnClickListener(this);
        // The avatar image becomes the value view of the avatar row, whose arrow stays hidden
        // until refreshInfo finds the viewer may change it.
        userAvatarView.setValueView(avatarImage);
        userAvatarView.setArrowVisible(false);

        mobileLayout = findViewById(R.id.mobile_layout);
        mobileLayout.setOnClickListener(this);
        // Starts hidden; only refreshInfo's read-only path shows it.
        mobileLayout.setVisibility(View.GONE);

        mobileText = (TextView) findViewById(R.id.mobile);

        teacherCourseView = findViewById(R.id.teacher_course_view);
        teacherCourseText = (TextView) findViewById(R.id.teacher_course);

        studentBirthdayLayout = findViewById(R.id.student_birthday_layout);
        studentBirthdayLayout.setVisibility(View.GONE);
        studentBirthdayText = (TextView) findViewById(R.id.student_birthday);

        studentNoLayout = findViewById(R.id.student_no_layout);
        studentNoLayout.setVisibility(GONE);
        // The arrow is searched inside the row, so its generic id does not collide with the role
        // row's arrow.
        studentNoArrow = studentNoLayout.findViewById(R.id.arrow);
        studentNoText = (TextView) findViewById(R.id.student_no);

        childLayout = (LinearLayout) findViewById(R.id.child_view);
        parentView = (ParentView) findViewById(R.id.parent_view);

        myItemView = findViewById(R.id.my_item_view);
        nickNameKeyText = (TextView) findViewById(R.id.nick_name_key);
        nickNameText = (TextView) findViewById(R.id.nick_name);
        nickNameLayout = (PrefItemView) findViewById(R.id.nick_name_layout);
        nickNameLayout.setValueView(nickNameText);

        mobileOnLayout = findViewById(R.id.mobile_on_layout);
        TextView mobileOnKey = (TextView) findViewById(R.id.mobile_on_key);

        mobileOnCheck = (CheckBox) findViewById(R.id.mobile_on);
        mobileOnCheck.setOnClickListener(this);

        myMobileLayout = findViewById(R.id.my_mobile_layout);
        myMobileLayout.setOnClickListener(this);

        myMobileText = (TextView) findViewById(R.id.my_mobile);

        myTeacherCourseLayout = findViewById(R.id.my_teacher_course_layout);
        findViewById(R.id.my_teacher_course_layout).setOnClickListener(this);

        //学号
        studentNumberLayout = findViewById(R.id.student_number_layout);
        studentNumberText = (TextView)findViewById(R.id.student_number);
        // Looked up inside studentNumberLayout so hideStudentNumberViews can hide just this arrow.
        classInfoArrow = studentNumberLayout.findViewById(R.id.class_info_arrow);
        studentNumberLayout.setVisibility(GONE);

        //儿童生日
        birthdayLayout = findViewById(R.id.birthday_layout);
        birthdayLayout.setOnClickListener(this);
        birthdayLayout.setVisibility(GONE);
        birthdayText = (TextView) findViewById(R.id.birthday);

        myTeacherCourseValue = (TextView) findViewById(R.id.my_teacher_course_value);

        //孩子信息布局
        myChildLayout = (LinearLayout) findViewById(R.id.my_child_view);
        myParentView = (ParentView) findViewById(R.id.my_parent_view);

        growRecordLayout = findViewById(R.id.grow_record_layout);
        growRecordLayout.setOnClickListener(this);

        recordLayout = findViewById(R.id.record_layout);
        recordLayout.setOnClickListener(this);
        recordLayout.setVisibility(GONE);

        spaceLayout = findViewById(R.id.space_layout);
        spaceLayout.setOnClickListener(this);
        spaceLayout.setVisibility(GONE);

        medalLayout = findViewById(R.id.medal_layout);
        medalLayout.setOnClickListener(this);
        medalLayout.setVisibility(GONE);

        honorLayout = findViewById(R.id.honor_layout);
        honorLayout.setOnClickListener(this);
        honorLayout.setVisibility(GONE);

        physicalDevelopLayout = findViewById(R.id.physical_develop_layout);
        physicalDevelopLayout.setOnClickListener(this);
        physicalDevelopLayout.setVisibility(GONE);

        //成长册
        studentGrowRecordLayout = findViewById(R.id.student_grow_record_layout);
        studentGrowRecordLayout.setOnClickListener(this);
        studentGrowRecordLayout.setVisibility(GONE);

        studentRecordLayout = findViewById(R.id.student_record_layout);
        studentRecordLayout.setOnClickListener(this);
        studentRecordLayout.setVisibility(GONE);

        studentSpaceLayout = findViewById(R.id.student_space_layout);
        studentSpaceLayout.setOnClickListener(this);
        studentSpaceLayout.setVisibility(GONE);

        studentMedalLayout = findViewById(R.id.student_medal_layout);
        studentMedalLayout.setOnClickListener(this);
        studentMedalLayout.setVisibility(GONE);

        studentHonorLayout = findViewById(R.id.student_honor_layout);
        studentHonorLayout.setOnClickListener(this);
        studentHonorLayout.setVisibility(GONE);

        studentPhysicalDevelopLayout = findViewById(R.id.student_physical_develop_layout);
        studentPhysicalDevelopLayout.setOnClickListener(this);
        studentPhysicalDevelopLayout.setVisibility(GONE);

        //职务/角色
        positionView = findViewById(R.id.position_view);
        positionText = (TextView) findViewById(R.id.position);

        myPositionView = findViewById(R.id.my_position_view);
        myPositionText = (TextView) findViewById(R.id.my_position);

        positionArrow = (ImageView)findViewById(R.id.position_arrow);
        myPositionArrow = (ImageView) findViewById(R.id.my_position_arrow);

        positionView.setVisibility(View.GONE);
        myPositionView.setVisibility(View.GONE);
        positionArrow.setVisibility(View.GONE);
        myPositionView.setVisibility(View.GONE);

        //添加家长
        addParentLayout = (LinearLayout) findViewById(R.id.add_parent_layout);
        addParentLayout.setOnClickListener(this);
        addParentLayout.setVisibility(GONE);

        //显示二维码布局
        qrCodeView = findViewById(R.id.qr_code_view);
        qrCodeView.setOnClickListener(this);
        qrCodeView.setVisibility(GONE);

        positionLayout = (LinearLayout) findViewById(R.id.position_layout);
        // The role row's arrow is also found inside the row; both start GONE until
        // refreshPositionLayout runs.
        positionArrowView = positionLayout.findViewById(R.id.arrow);
        ViewUtil.setGone(positionArrowView);
        ViewUtil.setGone(positionLayout);

        // The role row's key label is set here, and its value text view is kept for showDuties.
        UIAction.setKeyText(positionLayout, R.string.teacher_style_role_title);
        positionValueText = UIAction.setValueHint(positionLayout, "");
    }

    @Override
    public void onResponse(Response response) {
        // Reads the field once so a concurrent release, which nulls it, cannot cause a null
        // dereference; after release responses are dropped. Code 0 tells handleMessage this is a
        // response.
        Handler handler = this.handler;
        if (handler != null) {
            handler.obtainMessage(0, response).sendToTarget();
        }
    }

    public void setCallBack(RelationInfoListener callBack) {
        this.relationCallback = callBack;
    }

    /**
     * Registers this view as the picker's listener, so onConfirm and onCancel fire for it; a null
     * argument would fail here.
     */
    public void setDatePicker(DatePickerBase datePicker) {
        this.datePicker = datePicker;
        this.datePicker.setPickerEventListener(this);
    }

    public void setStatusListener(UserStateListener statusListener) {
        this.statusListener = statusListener;
    }

    /**
     * Shared by the content observer and onResponse; initialized with the instance, before any
     * constructor body runs.
     */
    private Handler handler = new Handler(this);
    private MembersReceiver membersReceiver;

    /**
     * Undoes init: unregisters the receiver and observer, drops the phone menu and avatar picker,
     * and empties and nulls the handler. released also makes handleResponse ignore anything still
     * queued.
     */
    public void release() {
        released = true;
        if(membersReceiver != null){
            // Unregisters from the application-context manager, matching where init registered it.
            LocalBroadcastManager.getInstance(context.getApplicationContext()).unregisterReceiver(membersReceiver);
            membersReceiver= null;
        }

        if (contentObserver != null) {
            context.getContentResolver().unregisterContentObserver(contentObserver);
            contentObserver = null;
        }
        if (actionSheet != null) {
            actionSheet.clearItems();
            actionSheet = null;
        }

        if (avatarPicker != null) {
            avatarPicker.cancel();
            avatarPicker = null;
        }

        // Removing all callbacks and messages drops pending refreshes and responses before the
        // handler is released.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Only re-requests server data; the local views refresh when that data reaches the store and
     * the observer fires.
     */
    public void reload() {
        requestMemberInfo();
    }

    /**
     * The response goes through a WeakRefResponseListener to onResponse and then the handler.
     */
    protected void requestMemberInfo() {
        GroupClassRequest request = new GroupClassRequest(context);
        request.queryUserInfo(personId, groupId, studentId, new WeakRefResponseListener(this));
    }

    /**
     * 绑定要展示的成员并开始加载
     */
    public void init(String studentId, String personId, String groupId, String groupType, BaseFragment2 hostFragment, boolean forceEdit) {
        // Entry point after inflation. forceEdit is set before refreshInfo because it affects the
        // branches there, and the ids and hostFragment are assigned before the first refresh so
        // the queries and listeners have them.
        this.forceEdit = forceEdit;
        // Observer messages use code 1 on the shared handler; the three content URIs are watched
        // without descendants.
        contentObserver = new ContentChangeObserver(handler, 1);
        ContentResolver cr = context.getContentResolver();
        cr.registerContentObserver(ContentUris2.ClientInfoUri.CONTENT_URI, false, contentObserver);
        cr.registerContentObserver(ContentUris2.ClientContract.CONTENT_URI, false, contentObserver);
        cr.registerContentObserver(ContentUris2.GroupUris.CONTENT_URI, false, contentObserver);

        this.studentId = studentId;
        this.personId = personId;
        this.groupId = groupId;
        this.groupType = groupType;
        this.hostFragment = hostFragment;
        // Draws from whatever the store already holds, before the server request below completes.
        refreshInfo();

        requestMemberInfo();
        membersReceiver = new MembersReceiver();
        IntentFilter intentFilter = new IntentFilter("cn.soldalix.school.action.MODIFY_MOBILE");
        intentFilter.addAction("action_modify_student_number");
        // Both the mobile change action and the student number action trigger MembersReceiver.
        LocalBroadcastManager.getInstance(context.getApplicationContext()).registerReceiver(membersReceiver, intentFilter);
    }


    /**
     * Handles responses on the main thread; it does nothing without an added host fragment or
     * after release.
     */
    protected void handleResponse(Response response) {
        Fragment pager = hostFragment;
        if (pager == null) {
            return;
        }
        if (!hostFragment.isAdded()) {
            return;
        }
        if (released) {
            return;
        }
        // 2055 appears to cover profile modifications (loading dismissed, errors shown); 2056 is
        // the member info query started by requestMemberInfo.
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 2055:
                hostFragment.dismissLoading();
                // Cast to GroupResp but read only through BaseResp2; any non-1 code or a missing
                // body shows the response message.
                BaseResp2 baseResp = (GroupResp) response.getData();
                if (baseResp == null || baseResp.getCode() != 1) {
                    UIAction.showResponseMessage(hostFragment, context, response, 0);
                }
                break;

            case 2056: {
                GroupResp resp = (GroupResp) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    if(resp == null) {
                        UIAction.showResponseMessage(hostFragment, context, response, 0);
                    } else {
                        int errorCode = resp.getCode();
                        String errorMessage = resp.getMessage();
                        // Error code 14 shows the server's message, or person_info_un_existed when
                        // it is empty; other error codes are silent.
                        if (14 == errorCode) {
                            errorMessage = StringUtils.isEmpty(errorMessage) ? context.getString(R.string.person_info_un_existed) : errorMessage;
                            hostFragment.showMessage(errorMessage);
                        }
                    }
                    return;
                }

                List<GroupRelationInfo> relationInfoList = resp.getRelations();
                // An empty relation list ends handling, and so does a missing statusListener,
                // before the student number is applied.
                if (relationInfoList == null || relationInfoList.isEmpty()) {
                    return;
                }

                if (statusListener == null) {
                    return;
                }

                // Only the first relation is used; a null entry passes a null state to the
                // listener.
                GroupRelationInfo relationInfo = relationInfoList.get(0);
                if (relationInfo == null) {
                    statusListener.onUserState(null);
                    return;
                }

                // Applied before the relation callback, so listeners see the student number views
                // already updated.
                applyStudentNumber(relationInfo);

                if (relationCallback != null) {
                    relationCallback.onRelationInfo(relationInfo);
                }

                // A missing state is passed through as null.
                final UserState userState = relationInfo.getUserState();
                if (userState == null) {
                    statusListener.onUserState(userState);
                    return;
                }

                final String userType = relationInfo.getUserType();
                // Types "4" and "3" always receive a null state even when the server sends one.
                if (!StringUtils.isEmpty(userType) && ("4".equals(userType) || "3".equals(userType))) {
                    statusListener.onUserState(null);
                } else {
                    statusListener.onUserState(userState);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * 应用学号
     *
     * @param relationInfo 用户关系信息
     */
    private void applyStudentNumber(GroupRelationInfo relationInfo) {
        // Scans every meta entry; with several m_student_no entries, the last one's value stays on
        // screen.
        List<MetaData> metaDatas = relationInfo.getMetaDatas();
        if (Utility.isCollectionNotEmpty(metaDatas)) {
            for (MetaData metaData : metaDatas) {
                String metaType = metaData.getMetaType();
                // A server student number shows both number rows and hides their arrows.
                if ("m_student_no".equals(metaType)) {
                    studentNoLayout.setVisibility(View.VISIBLE);
                    studentNumberLayout.setVisibility(View.VISIBLE);
                    hideStudentNumberViews();
                    setStudentNumber(metaData.getObj());
                }
            }
        }
    }

    /**
     * Implemented by the host to receive the first relation of a successful member info response.
     */
    public interface RelationInfoListener {
        void onRelationInfo(GroupRelationInfo relationInfo);
    }

    /**
     * Phone options dialog; created lazily in showPhoneMenu, reused afterwards, and cleared in
     * release.
     */
    private OptionsDialog actionSheet;

    // 处理用户信息
    public interface UserStateListener {
        /**
         * Receives the server user state, or null when there is no state or for user types "4" and
         * "3".
         */
        void onUserState(UserState u);
    }

    /**
     * Whole-string match with Pattern.matches; null input gives false without compiling the
     * pattern.
     */
    private static boolean matches(String s, String pattern) {
        return (s != null) && Pattern.matches(pattern, s);
    }

    // 底部按钮布局选项显示
    private void showPhoneMenu(String contactNumber) {
        // Stored for onItemSelected, which runs later when the user picks an item.
        phoneNumber = contactNumber;

        // The dialog is built once and reused; recycleItems clears the items of the previous
        // showing before they are added again.
        OptionsDialog as = this.actionSheet;
        if (as == null) {
            as = new OptionsDialog(context);
            this.actionSheet = as;
            as.setOnItemSelectedListener(this);
        } else {
            as.recycleItems();
        }

        as.addItem(0, R.string.number_option_call);
        as.addItem(1, R.string.number_option_sms);
        as.addItem(2, R.string.number_option_copy);
        // Timetable editing is added under forceEdit or when the id pair check matches the
        // member's parentId, and only in the TO_B build.
        if(forceEdit || (personMember != null && StringUtils.isSameIdPair(personId, personMember.getParentId()))) {
            if (AppConfig.version == Versions.TO_B) {
                as.addItem(4, R.string.group_time_table_edit);
            }
        }

        as.show();
    }

    /**
     * Duty records last loaded by showDuties; getSelectId turns them into the preselected keys for
     * the position editor.
     */
    private List<ContentQueries.MessageRecord2> duties;

    /**
     * 填充孩子布局
     * @param childLayout 插入孩子布局视图
     * @param childrenRelations 孩子的信息
     */
    private void fillChildViews(LinearLayout childLayout, ArrayList<ContentQueries.Member> childrenRelations) {
        // Clears first so each refresh rebuilds the rows from scratch; with a null or empty list
        // the layout is left empty.
        childLayout.removeAllViews();
        ArrayList<ContentQueries.Member> list = childrenRelations;

        if (list == null || list.isEmpty()) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = context.getResources()
                .getDimensionPixelOffset(R.dimen.pref_item_margin_v);
        for (ContentQueries.Member m : list) {
            // Inflated with attachToRoot false and added explicitly below.
            View v = inflater.inflate(R.layout.pref_item_a, childLayout, false);
            View item = v.findViewById(R.id.item);
            item.setTag(m);
            // The id is changed so onClick routes the tap to the student_name branch, which reads
            // the member from the tag.
            item.setId(R.id.student_name);
            item.setOnClickListener(this);
            TextView keyText = (TextView) v.findViewById(R.id.key);
            TextView valueText = (TextView) v.findViewById(R.id.value);
            childLayout.addView(v);
            keyText.setText(context.getString(R.string.identity_student));
            valueText.setText(StringUtils.nonNullText(m.getName()));
        }
    }

    @Override
    public void openPersonDetail(String personId) {
        if(hostFragment == null){
            return;
        }
        final Intent intent = NormalActivity.createPersonIntent(getContext(), personId, groupId, null, false);
        hostFragment.finishAndStart(intent);
    }

    /**
     * The host must forward activity results here; creating the picker on demand means it needs
     * hostFragment too.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        getChangeAvatarUtil().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onImageSelected(ImagePickerHelper helper, String path) {
        // Upload starts as soon as an image is picked; the result arrives in onResult.
        helper.uploadImage(path, R.string.uploading_avatar, false);
    }

    /**
     * Last uploaded avatar URL, shown immediately and sent in the profile update.
     */
    private String avatarUrl;
    @Override
    public void onResult(ImagePickerHelper helper, String result, Response response) {
        // A non-empty result is the uploaded URL; an empty one dismisses loading and shows the
        // failure response.
        if(!StringUtils.isEmpty(result)) {
            avatarUrl = result;
            ImageLoaderUtils.displayAvatarImage(avatarImage, avatarUrl);
            UserProfile userProfile = new UserProfile();
            // Expects personMember to be loaded; the profile update reuses its record id.
            userProfile.setId(personMember.getRecordId());
            userProfile.setGroupId(groupId);
            userProfile.setUserId(studentId);
            userProfile.setUserType(identityType);
            userProfile.setAvatar(avatarUrl);

            ArrayList<UserProfile> userProfileList = new ArrayList<>();
            userProfileList.add(userProfile);
            GroupClassRequest groupClassRequest = new GroupClassRequest(getContext());
            groupClassRequest.modifyPersonInfo(userProfileList, groupType, personId, new WeakRefResponseListener(this));
        } else{
            hostFragment.dismissLoading();
            UIAction.showResponseMessage(hostFragment, getContext(), response, 0);
        }
    }

    /**
     * Set in refreshInfo; only controls whether the nickname row has a click handler and an arrow.
     */
    private boolean canEdit = false;

    /**
     * Registered in init for the mobile and student number actions; every broadcast re-requests
     * the member info.
     */
    public class MembersReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts are ignored while the host fragment is detached; a null host does not
            // stop processing.
            if(hostFragment != null && !hostFragment.isAdded()){
                return;
            }
            final String action = intent.getAction();
            // The new number, from the "text" extra, is shown immediately, before the server data
            // comes back.
            if ("action_modify_student_number".equals(action)) {
                String newStudentNo = intent.getStringExtra("text");
                setStudentNumber(newStudentNo);
            }
            // Runs for both actions, so a mobile change is reflected only after the response
            // arrives.
            requestMemberInfo();
        }
    }

    /**
     * 教授课程
     */
    private ArrayList<ContentQueries.MessageRecord2> teacherCourseList;

    /**
     * 手机号显示设置记录
     */
    private ArrayList<ContentQueries.MessageRecord2> mobileRecords;

    /**
     * 孩子
     */
    private ArrayList<ContentQueries.Member> childrenRelations;
}
