/*
 * Models a video meeting or live room in two roles: the server's reply to room requests, and the
 * JSON messages room clients pass each other. MeetingCommand and JoinNotice go to and from JSON
 * through the shared Gson from JsonUtils, and a MeetingCommand nests a MemberInfo as a JSON string
 * in msgJson. MemberInfo2 is one room member and the state its stage tile shows: mic, camera and
 * stage state live in its MateUiStatus, and the speaking, highlight and version fields are
 * transient, so Gson never sends them. equals on MemberInfo2 decides identity by clientId and
 * userId, while contentsEquals decides whether a tile looks unchanged; AuxiliaryMember and its
 * subclasses reuse MemberInfo2 for tiles that are not people, such as the shared board.
 */
package cn.soldalix.groups.logic.transport.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Objects;

import cn.soldalix.architecture.cloud_classroom.CcrDoodleViewBlock;
import cn.soldalix.groups.utils.JsonUtils;

/**
 * Reply of the meeting and live-room requests (members, replies, the TRTC signature), with the
 * messages the room's clients send each other (JoinNotice, MeetingCommand).
 */
public class VideoMeetingInfo extends BaseResponse {
    /**
     * Boxed fields, so absent values stay null rather than 0.
     */
    private Integer remainingTime;
    private String limitedFlag;
    private Integer limitType;
    /**
     * Credentials for joining the room: a signature string and an app id.
     */
    public UserSigInfo userSig;
    private List<Reply> replies;
    /**
     * Public count beside the private replies list; nothing keeps it equal to replies.size().
     */
    public Integer replyCount;
    /**
     * Two member lists filled separately, members private and participants public.
     */
    private List<MemberInfo2> members;
    public List<MemberInfo2> participants;
    /**
     * Boxed Long timestamp whose unit is not fixed in this code.
     */
    public Long ts;

    public Integer getRemainingTime() {
        return remainingTime;
    }

    public void setRemainingTime(Integer remainingTime) {
        this.remainingTime = remainingTime;
    }

    public String getLimitedFlag() {
        return limitedFlag;
    }

    public void setLimitedFlag(String limitedFlag) {
        this.limitedFlag = limitedFlag;
    }

    public Integer getLimitType() {
        return limitType;
    }

    public void setLimitType(Integer limitType) {
        this.limitType = limitType;
    }

    public List<Reply> getReplies() {
        return replies;
    }

    public void setReplies(List<Reply> replies) {
        this.replies = replies;
    }

    public List<MemberInfo2> getMembers() {
        return members;
    }

    public void setMembers(List<MemberInfo2> members) {
        this.members = members;
    }

    /**
     * Signature and app id the client needs to join the room; appId is boxed and may be null.
     */
    public static class UserSigInfo {
        public String userSig;
        public Integer appId;
    }

    /** The body of a MeetingCommand. */
    public static class MemberInfo {
        public Long userId;
        public Boolean mute;

        /**
         * Keeps null as null rather than "null"; for example 42L gives "42".
         */
        public String getUserIdString() {
            return userId == null ? null : String.valueOf(userId);
        }

        /**
         * Parses with the shared Gson, which returns null for a null input and throws
         * JsonSyntaxException on malformed JSON.
         */
        public static MemberInfo fromJson(String json) {
            return JsonUtils.getGson().fromJson(json, MemberInfo.class);
        }
    }

    /** A command between the compere and the attendants of a video meeting. */
    public static class MeetingCommand {
        /**
         * The payload is a second JSON string inside this JSON, so a receiver runs fromJson on the
         * command and then MemberInfo.fromJson on msgJson.
         */
        public String meetingId;
        public Integer action;
        public String msgJson;

        public MeetingCommand() {
        }

        /**
         * The int action is boxed into an Integer, so a command built this way never has a null
         * action.
         */
        public MeetingCommand(String meetingId, int action) {
            this.meetingId = meetingId;
            this.action = action;
        }

        /** userId: the account id, or a video's RTC id ("a" + account id, see buildTrtcUserId). */
        public MeetingCommand(String meetingId, int action, String userId) {
            this(meetingId, action);
            MemberInfo info = new MemberInfo();
            // Drops a single leading "a", so "a1024" becomes "1024"; a lone "a" becomes empty and
            // ends as a null id, while leftover text that is not a number, such as "ab", makes
            // Long.valueOf throw NumberFormatException.
            if (userId != null && userId.startsWith("a")) {
                userId = userId.substring(1);
            }
            info.userId = userId == null || userId.isEmpty() ? null : Long.valueOf(userId);
            // Only userId is set, so mute stays null in the encoded body.
            this.msgJson = JsonUtils.getGson().toJson(info);
        }

        /**
         * Encodes the given member as it stands, including mute; a null member encodes as the JSON
         * text null.
         */
        public MeetingCommand(String meetingId, int action, MemberInfo member) {
            this(meetingId, action);
            this.msgJson = JsonUtils.getGson().toJson(member);
        }

        public static MeetingCommand fromJson(String json) {
            return JsonUtils.getGson().fromJson(json, MeetingCommand.class);
        }

        /**
         * Inverse of fromJson; the output still holds msgJson as an escaped string, not a nested
         * object.
         */
        public String toMessage() {
            return JsonUtils.getGson().toJson(this);
        }
    }

    /** The stage state of one member, as a batch of stage changes carries it. */
    public static class MemberStatus {
        public String clientId;
        public Boolean speak;
        public Boolean camera;
        public Boolean stage;
    }

    /** What a stage tile shows of its member: mic, camera, stage state. */
    public static class MateUiStatus implements Parcelable {
        public boolean mic;
        public boolean camera;
        /** STAGE_NONE, STAGE_APPLYING or STAGE_ON. */
        public int mConnStageStatus;
        /**
         * Plain booleans default to false, so a new status means off, not selected, and not on
         * stage.
         */
        public boolean available;
        public boolean isSelectedFront;
        public boolean tempAnchor;
        public boolean master;
        public boolean self;
        public boolean allowSpeak;

        public MateUiStatus() {
        }

        /**
         * A null argument counts as false, so (null, true) gives mic off and camera on.
         */
        public MateUiStatus(Boolean speak, Boolean camera) {
            this.mic = speak != null && speak;
            this.camera = camera != null && camera;
        }

        /**
         * Reads in exactly the order writeToParcel writes: eight booleans, then the stage int. The
         * array must stay at length 8 to match the written array, or readBooleanArray throws.
         */
        protected MateUiStatus(Parcel in) {
            boolean[] flags = new boolean[8];
            in.readBooleanArray(flags);
            mic = flags[0];
            camera = flags[1];
            available = flags[2];
            isSelectedFront = flags[3];
            tempAnchor = flags[4];
            master = flags[5];
            self = flags[6];
            allowSpeak = flags[7];
            mConnStageStatus = in.readInt();
        }

        /** Clears what a member loses when it leaves the stage; who it is (self, master) stays. */
        public void reset() {
            mic = false;
            camera = false;
            mConnStageStatus = STAGE_NONE;
            available = false;
            isSelectedFront = false;
            tempAnchor = false;
            allowSpeak = false;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The field order here is the wire format the Parcel constructor reads back, so adding
            // or moving a flag means changing both places together.
            dest.writeBooleanArray(new boolean[]{mic, camera, available, isSelectedFront, tempAnchor, master, self,
                    allowSpeak});
            dest.writeInt(mConnStageStatus);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Compares every field that writeToParcel writes, so two statuses are equal exactly when
         * their parcels would match.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof MateUiStatus)) {
                return false;
            }
            MateUiStatus t = (MateUiStatus) o;
            return mic == t.mic && camera == t.camera && mConnStageStatus == t.mConnStageStatus
                    && available == t.available && isSelectedFront == t.isSelectedFront
                    && tempAnchor == t.tempAnchor && master == t.master && self == t.self
                    && allowSpeak == t.allowSpeak;
        }

        /**
         * Hashes the same nine fields equals compares, which keeps the equals and hashCode
         * contract.
         */
        @Override
        public int hashCode() {
            return Objects.hash(mic, camera, mConnStageStatus, available, isSelectedFront, tempAnchor, master, self,
                    allowSpeak);
        }

        /**
         * Android requires a static CREATOR to rebuild MateUiStatus from a Parcel.
         */
        public static final Creator<MateUiStatus> CREATOR = new Creator<MateUiStatus>() {
            @Override
            public MateUiStatus createFromParcel(Parcel in) {
                return new MateUiStatus(in);
            }

            @Override
            public MateUiStatus[] newArray(int size) {
                return new MateUiStatus[size];
            }
        };
    }

    /**
     * Values for mConnStageStatus; isOnStage accepts only STAGE_ON, so STAGE_APPLYING counts as
     * off stage.
     */
    public static final int STAGE_NONE = 0;
    public static final int STAGE_APPLYING = 1;
    public static final int STAGE_ON = 2;

    /** A member of the room: its list entry and its stage tile. Equal members share a client. */
    public static class MemberInfo2 {
        public String userId;
        public String userName;
        public String clientId;
        public String avatar;
        public String userType;
        public String status;
        public String clientType;
        public String isAdmin;
        /**
         * Boxed, so a member whose online state is unknown keeps null.
         */
        private Boolean online;
        private Boolean isSelf;
        /**
         * The raised-hand flag, which hasPendingRequest checks along with STAGE_APPLYING.
         */
        public boolean declareStatus;
        /** 0: may apply to speak, 1: applying, 2: speaking. */
        public int speakBtnStatus;
        /**
         * Transient fields are skipped by Gson and by Java serialisation, so a member parsed from
         * JSON starts with speaking, highlighted and version at their defaults.
         */
        private transient boolean speaking;
        private transient boolean highlighted;
        /** Changed by refresh() and resetVideoView(), so that the tile binds anew. */
        private transient int version;
        /**
         * Not transient, so Gson writes it and reads it back with the member. A parsed member gets
         * the status from the JSON, or keeps this fresh one when the JSON has none.
         */
        public MateUiStatus mMateUiStatus = new MateUiStatus();
        /**
         * Transient, and nothing in this class sets it.
         */
        public transient MateUiStatus mOldMateUiStatus;

        public Boolean getOnline() {
            return online;
        }

        public void setOnline(Boolean online) {
            this.online = online;
        }

        public Boolean getIsSelf() {
            return isSelf;
        }

        /**
         * Keeps mMateUiStatus.self in step with isSelf. Gson fills fields directly without calling
         * setters, so after parsing only a later call to this method brings the two in step.
         */
        public void setIsSelf(Boolean isSelf) {
            this.isSelf = isSelf;
            mMateUiStatus.self = isSelf != null && isSelf;
        }

        /**
         * isMicOn, isMicOpen, setMicOn, setMicOpen and setSpeak all read or write the same mic
         * flag; setSpeak also maps null to false.
         */
        public boolean isMicOn() {
            return mMateUiStatus.mic;
        }

        public void setMicOn(boolean on) {
            mMateUiStatus.mic = on;
        }

        public boolean isMicOpen() {
            return mMateUiStatus.mic;
        }

        public void setMicOpen(boolean open) {
            mMateUiStatus.mic = open;
        }

        public void setSpeak(Boolean speak) {
            mMateUiStatus.mic = speak != null && speak;
        }

        /**
         * The camera accessors likewise share one flag, and setCamera maps null to false.
         */
        public boolean isCameraOn() {
            return mMateUiStatus.camera;
        }

        public boolean isCameraOpen() {
            return mMateUiStatus.camera;
        }

        public void setCameraOn(boolean on) {
            mMateUiStatus.camera = on;
        }

        public void setCamera(Boolean camera) {
            mMateUiStatus.camera = camera != null && camera;
        }

        /**
         * Same as isCameraOn, and hasAudio below is the same as isMicOn.
         */
        public boolean hasVideo() {
            return isCameraOn();
        }

        public boolean hasAudio() {
            return isMicOn();
        }

        public boolean isSpeaking() {
            return speaking;
        }

        public void setSpeaking(boolean speaking) {
            this.speaking = speaking;
        }

        public boolean isHighlighted() {
            return highlighted;
        }

        public void setHighlighted(boolean highlighted) {
            this.highlighted = highlighted;
        }

        /**
         * Reads tempAnchor; nothing in this class sets it apart from reset and the Parcel
         * constructor.
         */
        public boolean isAnchor() {
            return mMateUiStatus.tempAnchor;
        }

        public void setDeclareStatus(boolean declareStatus) {
            this.declareStatus = declareStatus;
        }

        public boolean isOnStage() {
            return mMateUiStatus.mConnStageStatus == STAGE_ON;
        }

        /**
         * Passing false also clears STAGE_APPLYING, since it writes STAGE_NONE whatever the
         * previous state.
         */
        public void setOnStage(boolean onStage) {
            mMateUiStatus.mConnStageStatus = onStage ? STAGE_ON : STAGE_NONE;
        }

        /** STAGE_NONE, STAGE_APPLYING or STAGE_ON. */
        public void setStageState(int stageState) {
            mMateUiStatus.mConnStageStatus = stageState;
        }

        /**
         * upStage, downStage, markOnStage and markOffStage only move the stage state and leave mic
         * and camera untouched, unlike clearStage.
         */
        public void upStage() {
            mMateUiStatus.mConnStageStatus = STAGE_ON;
        }

        public void downStage() {
            mMateUiStatus.mConnStageStatus = STAGE_NONE;
        }

        public void markOnStage() {
            upStage();
        }

        public void markOffStage() {
            downStage();
        }

        /** Takes the member off the stage with its mic and camera. */
        public void clearStage() {
            mMateUiStatus.mConnStageStatus = STAGE_NONE;
            mMateUiStatus.mic = false;
            mMateUiStatus.camera = false;
        }

        /** Connected to the stage (连麦). */
        public boolean isConnectingStage() {
            return isOnStage();
        }

        /** Put up for the stage and not connected yet (上麦). */
        public boolean isPlaceOnStage() {
            return mMateUiStatus.mConnStageStatus == STAGE_APPLYING;
        }

        public boolean isApplyingStage() {
            return mMateUiStatus.mConnStageStatus == STAGE_APPLYING;
        }

        public boolean isStageApplying() {
            return isApplyingStage();
        }

        /**
         * True while a stage request or a raised hand is outstanding; a member on stage with no
         * hand raised has none.
         */
        public boolean hasPendingRequest() {
            return isApplyingStage() || declareStatus;
        }

        /** Sets the pending stage request and the hand raised. */
        public void updateFlags(boolean applying, boolean declare) {
            if (applying) {
                mMateUiStatus.mConnStageStatus = STAGE_APPLYING;
            } else if (isApplyingStage()) {
                mMateUiStatus.mConnStageStatus = STAGE_NONE;
            }
            declareStatus = declare;
        }

        /** Clears the tile's passing state: speaking and highlight. */
        public void resetStatus() {
            speaking = false;
            highlighted = false;
        }

        /**
         * Bumping version makes contentsEquals report a change even when nothing else differs.
         * Only equality is compared, so wrapping past Integer.MAX_VALUE does no harm.
         */
        public void refresh() {
            version++;
        }

        public void resetVideoView() {
            version++;
        }

        /** The shared board's tile, not a member. */
        public boolean isDoodleBoard() {
            return false;
        }

        public boolean isBoardItem() {
            return isDoodleBoard();
        }

        /** Whether a tile shows the same: who it is and its state. */
        public static boolean contentsEquals(MemberInfo2 a, MemberInfo2 b) {
            if (a == b) {
                return true;
            }
            if (a == null || b == null) {
                return false;
            }
            // The nested statuses go through MateUiStatus.equals, so a mic change alone counts as
            // a change; two null statuses compare as equal.
            return a.version == b.version && a.speaking == b.speaking && a.highlighted == b.highlighted
                    && a.declareStatus == b.declareStatus && a.speakBtnStatus == b.speakBtnStatus
                    && Objects.equals(a.userName, b.userName) && Objects.equals(a.avatar, b.avatar)
                    && Objects.equals(a.status, b.status) && Objects.equals(a.online, b.online)
                    && Objects.equals(a.mMateUiStatus, b.mMateUiStatus);
        }

        /**
         * Identity is clientId plus userId, with nulls allowed on both sides. The check is
         * instanceof, so a subclass such as RoleInfo("x") equals a plain MemberInfo2 whose ids are
         * both "x".
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof MemberInfo2)) {
                return false;
            }
            MemberInfo2 m = (MemberInfo2) o;
            return Objects.equals(clientId, m.clientId) && Objects.equals(userId, m.userId);
        }

        /**
         * Hashes the same two ids equals uses, so members work as HashMap or HashSet keys as long
         * as those ids stay unchanged while stored.
         */
        @Override
        public int hashCode() {
            return Objects.hash(clientId, userId);
        }
    }

    /** An extra stage tile that is no member. */
    public static class AuxiliaryMember extends MemberInfo2 {
    }

    /** The stage tile of the shared doodle board. */
    public static class SharedContentInfo extends AuxiliaryMember {
        /**
         * Held weakly and transient, so it is never serialised and get() can return null once the
         * view block has been collected; check it on each use.
         */
        public transient WeakReference<CcrDoodleViewBlock> mCcrDoodleViewBlock;

        @Override
        public boolean isDoodleBoard() {
            return true;
        }
    }

    /** The board's tile under the id the room gives it. */
    public static class RoleInfo extends SharedContentInfo {
        /**
         * Uses one id for both fields, so equals and hashCode match another board tile built with
         * the same clientId.
         */
        public RoleInfo(String clientId) {
            this.clientId = clientId;
            this.userId = clientId;
        }
    }

    /**
     * Declares no fields, so each entry of managers parses to an empty object.
     */
    public static class ManagerInfo {
    }

    /**
     * Pairs a member's user and client ids with the paint it uses on stage.
     */
    public static class StageMember {
        public String fromUserId;
        public String fromClientId;
        public ClassroomMessage.Paint paint;
    }

    /** A pen: type "0" erases, "1" draws round. */
    public static class BrushInfo extends ClassroomMessage.Paint {
    }

    /** The message a live-room client sends the others (join, stage, paint, share ...). */
    public static class JoinNotice {
        public Integer type;
        public String roomId;
        public Integer action;
        public String fromUserName;
        public String fromUserAvatar;
        public String userType;
        public Boolean isAdmin;
        public String toClientId;
        /**
         * A nested member sent as JSON; its transient fields do not travel, so the receiver sees
         * version 0, not speaking and not highlighted.
         */
        public MemberInfo2 user;
        public String status;
        /**
         * Plain long, so an absent value reads as 0, unlike the boxed counts after it.
         */
        public long startTime;
        public Long dueCount;
        public Long joinCount;
        public String liveRoomType;
        public String adminUrl;
        public Boolean mute;
        public Boolean allowSpeak;
        public Boolean allowShare;
        public Boolean allowReply;
        public Boolean showUserList;
        /**
         * Client ids of the speakers, carried as strings.
         */
        public List<String> speakClientIds;
        public String screenClientId;
        public String screenUserId;
        public String screenUserName;
        public String screenUserAvatar;
        public Boolean isDesktop;
        public String desktopType;
        public String backgroundColor;
        public List<String> gloryList;
        public Boolean speak;
        public Boolean camera;
        public Boolean stage;
        public Boolean confirm;
        public Boolean allowOpenMic;
        public Boolean allowOpenCamera;
        /**
         * A batch of per-client stage changes, one MemberStatus per client.
         */
        public List<MemberStatus> stages;
        /**
         * Boxed, so a message without screen size leaves both null.
         */
        public Integer screenW;
        public Integer screenH;
        public ClassroomMessage.PaintInfo paint;
        /**
         * Private with accessors, while most fields in this class are public; Gson reads both
         * kinds the same way.
         */
        private List<ClassroomMessage.PointInfo> points;
        private String clientId;
        private List<StageMember> stageMembers;
        private List<ManagerInfo> managers;

        public JoinNotice() {
        }

        /**
         * The boxed type comes from the int argument, so a notice built this way never has a null
         * type.
         */
        public JoinNotice(int type, String roomId) {
            this.type = type;
            this.roomId = roomId;
        }

        /**
         * Parses with the shared Gson, which returns null for null input and throws
         * JsonSyntaxException on malformed text.
         */
        public static JoinNotice fromJson(String json) {
            return JsonUtils.getGson().fromJson(json, JoinNotice.class);
        }

        /**
         * Inverse of fromJson through the same Gson instance, so both sides apply the same naming
         * and field rules.
         */
        public String toJson() {
            return JsonUtils.getGson().toJson(this);
        }

        public List<ClassroomMessage.PointInfo> getPoints() {
            return points;
        }

        public void setPoints(List<ClassroomMessage.PointInfo> points) {
            this.points = points;
        }

        public String getClientId() {
            return clientId;
        }

        public void setClientId(String clientId) {
            this.clientId = clientId;
        }

        public List<StageMember> getStageMembers() {
            return stageMembers;
        }

        public void setStageMembers(List<StageMember> stageMembers) {
            this.stageMembers = stageMembers;
        }

        public List<ManagerInfo> getManagers() {
            return managers;
        }

        public void setManagers(List<ManagerInfo> managers) {
            this.managers = managers;
        }
    }
}
