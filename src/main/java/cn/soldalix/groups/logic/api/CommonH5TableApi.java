/*
 * Collects path templates for H5 pages as interface constants, which are implicitly public static
 * final. Most are relative paths with %s or positional %n$s placeholders for String.format.
 * Positional placeholders bind arguments by index, and %3$d slots need an integer argument. A few
 * entries are absolute addresses or have no placeholders, and appendParams is the only member an
 * implementer must provide.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.TableResp2;

/**
 * H5地址接口
 *
 */
public interface CommonH5TableApi {

    /**
     * Takes a single argument in its one %s slot.
     */
    String BASE_URL = "/html5/pages/report/detail/%s";
    // 公共H5创建新应用地址
    String COMM_H5_CREATE_APP_URL = "/create/%s/%s";

    // 健康打卡接口地址
    String HEALTH_PUNCH_SCHOOL_DETAIL_URL = "/business/1347/classList?type=1347&msgId=%s&schoolId=%s&groupId=%s";
    /**
     * Expects groupId before msgId, which is the reverse of the school detail template's order.
     */
    String HEATH_PUNCH_PARENT_DETAIL_URL = "/business/1347/childrens?type=1347&groupId=%s&msgId=%s";
    /**
     * Only the first path segment varies, and the second is fixed.
     */
    String HEATH_PUNCH_URL = "/create/%s/1347";
    /**
     * The first argument fills the path and the second fills the groupId query value.
     */
    String HEATH_PUNCH_DETAIL_URL = "/msgDetail/%s?type=1347&groupId=%s";

    // 儿童测试
    String CHILD_TEST_PUNCH_URL = "/create/%s/1348";
    /**
     * Takes studentId first, then projectId.
     */
    String CHILD_TEST_DETAIL_URL = "/business/1348/details?studentId=%s&projectId=%s";

    // 家长课程评价地址
    String PARENT_COURSE_EVALUATE_URL = "/business/1127/childList/%1$s/%2$s?type=1127&readed=%3$d";
    // 学生课程评价地址
    String STUDENT_COURSE_EVALUATE_URL = "/msgDetail/%1$s/%2$s?type=1127&readed=%3$d";

    // 学生课后服务H5地址
    String STUDENT_AFTER_SCHOOL_DETAIL_URL = "/msgDetail/%1$s/%2$s?type=114301";

    // 校园邀请二维码地址
    String GROUP_INVITATION_URL = "/weixin/#/weChatInvite?groupId=%1$s&avatar=%2$s&userName=%3$s&schoolName=%4$s&groupName=%5$s&action=groupInvite";
    /**
     * The school variant takes four arguments, has no group name, and uses schoolId in place of
     * groupId.
     */
    String SCHOOL_GROUP_INVITATION_URL = "/weixin/#/weChatInvite?schoolId=%1$s&avatar=%2$s&userName=%3$s&schoolName=%4$s&action=schoolInvite";

    /**
     * Has no placeholders, so it can be used without formatting.
     */
    String SERVER_CHAT_URL = "/weixin/#/visitorIM";

    // classTrees 校园邀请二维码地址
    String CLASS_TREE_GROUP_INVITATION_URL = "/weixin/classTrees.html#/weChatInvite?groupId=%1$s&avatar=%2$s&userName=%3$s&schoolName=%4$s&groupName=%5$s&action=groupInvite";
    /**
     * Uses the same argument order as the unprefixed group and school templates.
     */
    String CLASS_TREE_SCHOOL_GROUP_INVITATION_URL = "/weixin/classTrees.html#/weChatInvite?schoolId=%1$s&avatar=%2$s&userName=%3$s&schoolName=%4$s&action=schoolInvite";
    String CLASS_TREE_SERVER_CHAT = "/weixin/classTrees.html#/visitorIM";

    // lydz 校园邀请二维码地址
    String LY_GROUP_INVITATION_URL = "/weixin/lydz.html#/weChatInvite?groupId=%1$s&avatar=%2$s&userName=%3$s&schoolName=%4$s&groupName=%5$s&action=groupInvite";
    String LY_SCHOOL_GROUP_INVITATION_URL = "/weixin/lydz.html#/weChatInvite?schoolId=%1$s&avatar=%2$s&userName=%3$s&schoolName=%4$s&action=schoolInvite";
    /**
     * Has no placeholders, like the other chat paths.
     */
    String LY_SERVER_CHAT = "/weixin/lydz.html#/visitorIM";

    // cmcc 校园邀请二维码地址
    String CMCC_GROUP_INVITATION_URL = "/weixin/cmcc.html#/weChatInvite?groupId=%1$s&avatar=%2$s&userName=%3$s&schoolName=%4$s&groupName=%5$s&action=groupInvite";
    String CMCC_SCHOOL_GROUP_INVITATION_URL = "/weixin/cmcc.html#/weChatInvite?schoolId=%1$s&avatar=%2$s&userName=%3$s&schoolName=%4$s&action=schoolInvite";
    String CMCC_SERVER_CHAT = "/weixin/cmcc.html#/visitorIM";

    /**
     * An absolute address, not a relative path like most entries.
     */
    String CHO_YA_EDU_PORTAL_URL = "https://www.portal.example";

    // 应用设置H5地址
    String APP_CENTER_URL = "/appSetup?appType=%s&groupName=%s&groupId=%s&schoolId=%s";

    /**
     * A fixed path with no placeholders.
     */
    String QR_CODE_DEFAULT_PIC = "/web/2016-06-27/7xfugeub1rk7etmc3d7qasyu/7xfugeub1rk7etmc3d7qasyu.gif";

    // 教师考核统计报表
    String TEACHER_APPRAISAL_STATISTICS_URL = "/html5/vx/business/detail/1?noTempletReport=1&appType=%1$s&fromUserId=%2$s&categoryId=%3$s&groupId=%4$s";
    // 教师考核分析报表
    String TEACHER_APPRAISAL_ANALYZE_URL = "/html5/vx/business/detail/1?userId=%1$s&categoryId=%2$s&noTempletReport=1&questionId=%3$s&appType=1178&groupId=%4$s";
    /**
     * An absolute address with one placeholder for groupId.
     */
    String URL_H5_LOGIN = "http://h5.app.example/#/register?groupId=%s";

    /**
     * Abstract, so each implementing class decides how the table item parameters are joined onto
     * url.
     */
    String appendParams(String url, String appType, TableResp2.Table.TableItem.TableItemParams params);
}
