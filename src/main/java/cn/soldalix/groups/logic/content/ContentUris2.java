/*
 * Builds content URIs by appending a path to the one base URI for the cn.soldalix.school
 * authority. Many nested holders give different names to the same few paths: GroupUris, Groups,
 * Group, GroupTable, ClassUris and ClientContract all yield a path ending in g, so switching
 * between them changes nothing in the URI. Nested classes and fields of an interface are
 * implicitly public and static. Each holder builds its URIs when it is first used, which
 * initializes baseUri first. The trailing nested interfaces declare no members.
 */
package cn.soldalix.groups.logic.content;

import android.net.Uri;

/**
 * Content URIs of the app's provider ({@link MGProvider}, authority cn.soldalix.school), one
 * nested holder per table view that the code names, and the column contracts of the row types in
 * {@link ContentQueries}.
 */
public interface ContentUris2 {

    /**
     * A ContentResolver routes these URIs to the provider registered under this authority.
     * Changing the string here alone moves every URI below away from that provider.
     */
    String AUTHORITY = "cn.soldalix.school";

    /**
     * Parses to scheme content with this authority and an empty path; every holder appends its
     * path to it.
     */
    Uri baseUri = Uri.parse("content://" + AUTHORITY);

    final class LoginAccountContract {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(baseUri, "la");
    }

    /**
     * UserTable, UserInfo, PersonTable and Persons all build the u path. They are four separate
     * Uri objects, but Uri.equals compares string forms, so they are equal.
     */
    final class UserTable {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(baseUri, "u");
    }

    final class UserInfo {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(baseUri, "u");
    }

    final class PersonTable {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(baseUri, "u");
    }

    final class Persons {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(baseUri, "u");
    }

    /**
     * Of these fourteen fields, ten resolve to the g path, three to og and one to g/my_r.
     */
    final class GroupUris {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(baseUri, "g");
        public static final Uri GROUP_INFO_URI = Uri.withAppendedPath(baseUri, "g");
        public static final Uri GROUP_URI = Uri.withAppendedPath(baseUri, "g");
        public static final Uri GROUP_CONTENT_URI2 = Uri.withAppendedPath(baseUri, "g");
        public static final Uri CAMPUS_CONTENT_URI = Uri.withAppendedPath(baseUri, "g");
        public static final Uri MANAGER_CONTENT_URI = Uri.withAppendedPath(baseUri, "g/my_r");
        /**
         * The same g path as CONTENT_URI; nothing in the URI itself sets it apart.
         */
        public static final Uri GROUP_URI_SHOW_ONLY_NEW = Uri.withAppendedPath(baseUri, "g");
        /**
         * ONLINE_CONTENT_URI, ONLINE_URI and onlineUri all resolve to og, the same path as
         * Groups.EXTRA_URI.
         */
        public static final Uri ONLINE_CONTENT_URI = Uri.withAppendedPath(baseUri, "og");
        public static final Uri ONLINE_URI = Uri.withAppendedPath(baseUri, "og");
        public static final Uri onlineUri = Uri.withAppendedPath(baseUri, "og");
        public static final Uri uri = Uri.withAppendedPath(baseUri, "g");
        public static final Uri contentUri = Uri.withAppendedPath(baseUri, "g");
        public static final Uri groupUri = Uri.withAppendedPath(baseUri, "g");
        public static final Uri localUri = Uri.withAppendedPath(baseUri, "g");
    }

    final class Groups {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(baseUri, "g");
        public static final Uri EXTRA_URI = Uri.withAppendedPath(baseUri, "og");
    }

    final class Group {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(baseUri, "g");
    }

    final class GroupTable {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(baseUri, "g");
        /**
         * Both message fields of this group holder point at the m path, the one the message
         * holders use, not at g.
         */
        public static final Uri MESSAGES_URI = Uri.withAppendedPath(baseUri, "m");
        public static final Uri MESSAGE_URI = Uri.withAppendedPath(baseUri, "m");
    }

    final class ClassUris {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(baseUri, "g");
    }

    /** Group members (the GroupRelation table): ContentQueries.Member reads through it. */
    final class ClientInfoUri {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(baseUri, "gr");
        /**
         * Assigned CONTENT_URI itself, so both fields hold the same object. Holders that call
         * withAppendedPath twice get equal but distinct objects.
         */
        public static final Uri uri = CONTENT_URI;
    }

    final class ClientContract {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(baseUri, "g");
    }

    /**
     * Relations, MemberUris, MemberTable, Members, GroupMemberUris and WorkUnits all resolve to
     * gr, like ClientInfoUri.
     */
    final class Relations {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(baseUri, "gr");
        public static final Uri uri = CONTENT_URI;
    }

    final class MemberUris {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(baseUri, "gr");
        public static final Uri LIST_URI = Uri.withAppendedPath(baseUri, "gr");
    }

    final class MemberTable {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(baseUri, "gr");
    }

    final class Members {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(baseUri, "gr");
        public static final Uri uri = CONTENT_URI;
    }

    final class GroupMemberUris {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(baseUri, "gr");
    }

    final class WorkUnits {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(baseUri, "gr");
    }

    /**
     * MessageTable, Messages, MessageTable2, MessageContentUris, ApprovalUri, DefaultUris and
     * MessageDetailTable all resolve to the m path.
     */
    final class MessageTable {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(baseUri, "m");
        public static final Uri uri = CONTENT_URI;
    }

    final class Messages {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(baseUri, "m");
        /**
         * A child path under m, built as the two segments m and gno.
         */
        public static final Uri GROUP_NUMBER_URI = Uri.withAppendedPath(baseUri, "m/gno");
    }

    final class MessageTable2 {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(baseUri, "m");
    }

    final class MessageContentUris {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(baseUri, "m");
    }

    final class ApprovalUri {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(baseUri, "m");
        public static final Uri uri = CONTENT_URI;
    }

    final class DefaultUris {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(baseUri, "m");
    }

    final class MediaTable {
        /**
         * CONTENT_URI and uri are equal atta URIs built separately. catta is a segment of its own,
         * not a child of atta.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(baseUri, "atta");
        public static final Uri COURSE_CONTENT_URI = Uri.withAppendedPath(baseUri, "catta");
        public static final Uri uri = Uri.withAppendedPath(baseUri, "atta");
    }

    final class Media {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(baseUri, "atta");
        public static final Uri uri = CONTENT_URI;
    }

    final class Attachments {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(baseUri, "atta");
    }

    final class AttachmentTable {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(baseUri, "atta");
        /**
         * MESSAGE_URI equals CONTENT_URI, and DETAIL_URI equals MediaTable.COURSE_CONTENT_URI.
         */
        public static final Uri MESSAGE_URI = Uri.withAppendedPath(baseUri, "atta");
        public static final Uri DETAIL_URI = Uri.withAppendedPath(baseUri, "catta");
    }

    /**
     * Replies and MeetingReply use vmr, while ColumnReply and ReplyTable use r; these are two
     * different paths.
     */
    final class Replies {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(baseUri, "vmr");
    }

    final class ColumnReply {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(baseUri, "r");
    }

    final class MeetingReply {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(baseUri, "vmr");
    }

    /**
     * Seven holders, from MessageMemberUri through Tags, all resolve to mm.
     */
    final class MessageMemberUri {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(baseUri, "mm");
    }

    /**
     * A class distinct from the member-less interface MessageMemberQueries below; the two names
     * differ only in the case of the first letter.
     */
    final class messageMemberQueries {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(baseUri, "mm");
        public static final Uri uri = CONTENT_URI;
    }

    final class MessageReadTable {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(baseUri, "mm");
        public static final Uri uri = CONTENT_URI;
    }

    final class MessageReads {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(baseUri, "mm");
        public static final Uri uri = CONTENT_URI;
    }

    final class MessageSignTable {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(baseUri, "mm");
        public static final Uri uri = CONTENT_URI;
    }

    final class TagTable {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(baseUri, "mm");
    }

    final class Tags {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(baseUri, "mm");
        public static final Uri uri = CONTENT_URI;
    }

    final class GroupApps {
        /**
         * gar/app is a child of the gar path shared by GroupAppContract and AppRecords. It is not
         * the app path used by Apps.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(baseUri, "gar");
        public static final Uri WITH_APP_URI = Uri.withAppendedPath(baseUri, "gar/app");
    }

    final class GroupAppContract {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(baseUri, "gar");
    }

    final class AppRecords {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(baseUri, "gar");
        /**
         * Equal to CONTENT_URI; both resolve to gar.
         */
        public static final Uri CG_APP_RECORD = Uri.withAppendedPath(baseUri, "gar");
    }

    final class Meta {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(baseUri, "md");
    }

    final class ImMessageTable {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(baseUri, "im");
        public static final Uri MESSAGES_URI = Uri.withAppendedPath(baseUri, "im");
        /**
         * A child of im built as the two segments im and mb; CONTENT_URI and MESSAGES_URI are both
         * plain im.
         */
        public static final Uri USER_MESSAGES_URI = Uri.withAppendedPath(baseUri, "im/mb");
    }

    final class NoticeTable {
        /**
         * NoticeTable and NotifyTable both resolve to ntf.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(baseUri, "ntf");
        public static final Uri uri = CONTENT_URI;
    }

    final class NotifyTable {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(baseUri, "ntf");
    }

    final class CourseMessage {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(baseUri, "cm");
    }

    final class CourseMessageTable {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(baseUri, "cm");
        /**
         * Equal to CONTENT_URI, the same cm path that CourseMessage uses.
         */
        public static final Uri BASE_URI = Uri.withAppendedPath(baseUri, "cm");
    }

    final class SysMessageUris {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(baseUri, "smsg");
    }

    /**
     * Apps, AppTable and Categories all resolve to app.
     */
    final class Apps {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(baseUri, "app");
    }

    final class AppTable {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(baseUri, "app");
    }

    final class ChildInfoUris {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(baseUri, "lch");
    }

    /**
     * QuestionUri and QuestionEntryUris both resolve to pra.
     */
    final class QuestionUri {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(baseUri, "pra");
    }

    final class QuestionEntryUris {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(baseUri, "pra");
    }

    final class OnlineMsgs {
        /**
         * A child of the m path, built as the segments m and ps.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(baseUri, "m/ps");
    }

    final class LatestOnlineMsgReply {
        /**
         * Both fields resolve to onSer. URI paths are case-sensitive, so the segment must keep
         * this exact case.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(baseUri, "onSer");
        public static final Uri ROW_ID_URI = Uri.withAppendedPath(baseUri, "onSer");
    }

    final class MessageDetailTable {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(baseUri, "m");
    }

    /**
     * The same atta path as Attachments and MediaTable.CONTENT_URI.
     */
    final class Downloads {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(baseUri, "atta");
    }

    final class Categories {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(baseUri, "app");
    }

    final class ReplyTable {
        /**
         * The same r path as ColumnReply, and different from the vmr path of Replies.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(baseUri, "r");
    }

    /**
     * From here on, the nested interfaces declare no constants or methods, so a class implementing
     * any of them gains nothing beyond the type.
     */
    interface AppInfoRecordable {
    }

    interface AttachmentContract {
    }

    interface ChildInfoApi {
    }

    interface DistinctMsgIdQueries {
    }

    interface GroupAppRecordable {
    }

    interface GroupInfoApi {
    }

    interface GroupMemberApi {
    }

    interface LocationRecordApi {
    }

    interface LocationRecordable {
    }

    interface LoginAccountApi {
    }

    interface MemberSource {
    }

    interface MessageColumns {
    }

    interface MessageContentApi {
    }

    interface MessageDetailColumns {
    }

    interface MessageMemberQueries {
    }

    interface MessageRecord {
    }

    interface MessageRecord2Contract {
    }

    interface MessageRecord3Recordable {
    }

    interface MessageRecordable {
    }

    interface MessageStatusColumns {
    }

    interface NoticeRecordable {
    }

    interface NotifyColumns {
    }

    interface PersonNameSource {
    }

    interface QuestionEntryApi {
    }

    interface ReceiptQueries {
    }

    interface TimeRecordable {
    }

    interface UserProfileApi {
    }

}
