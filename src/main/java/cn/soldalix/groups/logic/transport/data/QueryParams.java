/*
 * Holds the filter values for a query: module type, group, date range, place, category, query
 * type, ids, user and extension. Every field is private with no accessor in this class, so they
 * are reachable only through reflection.
 */
package cn.soldalix.groups.logic.transport.data;

public class QueryParams {

    /** 模块类别 */
    private String type;

    /** 群组id */
    private String groupId;

    /** 开始日期 */
    private String startDate;

    /** 截止日期 */
    private String endDate;

    private String placeId;

    /** 类别id */
    private Long categoryId;

    /** count为次数,time为时间 */
    private String queryType;

    private String id;

    /** 消息id */
    private String msgId;

    /** 用户id */
    private Long userId;

    private String extension;

    private Long parentId;
}
