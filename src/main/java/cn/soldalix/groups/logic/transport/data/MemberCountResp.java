package cn.soldalix.groups.logic.transport.data;

/**
 * The reply of a group's member counts (request 286): GroupManager keeps it as MemberCountResp,
 * the member lists read it as the UserStatisticsResp it is.
 */
public class MemberCountResp extends UserStatisticsResp {
}
