/*
 * Builds and updates the TRTC stream-mixing config for a classroom. initConfig must run first: it
 * creates the config, its empty mixUsers list and a local entry that covers the whole 640x360
 * canvas. updateMixUsers then rebuilds mixUsers in place from a member list. It puts up to 15
 * video members on a square grid and adds audio-only members as pure-audio entries.
 * getTranscodingConfig returns that same mutable object, so a holder sees every later update.
 */
package cn.soldalix.architecture.cloud_classroom.trtc;

import android.graphics.Rect;
import android.support.annotation.Nullable;

import cn.soldalix.groups.logic.transport.data.VideoMeetingInfo;
import cn.soldalix.groups.utils.ConfigUtils;

import com.tencent.trtc.TRTCCloudDef;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class VideoLayoutConfig {
    private final String userId;
    private TRTCCloudDef.TRTCTranscodingConfig transcodingConfig;
    private MixUser localMixUser;

    public VideoLayoutConfig(String userId) {
        this.userId = userId;
    }


    /**
     * transcodingConfig is null until initConfig runs, so calling this earlier throws
     * NullPointerException. With a null or empty list, the mix falls back to the local user alone,
     * full-canvas.
     */
    public void updateMixUsers(@Nullable List<VideoMeetingInfo.MemberInfo2> memberInfo2s) {
        this.transcodingConfig.mixUsers.clear();
        if (null == memberInfo2s || memberInfo2s.isEmpty()) {
            this.transcodingConfig.mixUsers.add(this.localMixUser);
            return;
        }
        List<MixUser> mixUserList = new ArrayList<>();
        List<MixUser> videoUsers = new ArrayList<>();
        List<MixUser> audioUsers = new ArrayList<>();
        ListIterator<VideoMeetingInfo.MemberInfo2> iterator = memberInfo2s.listIterator();
        int index = 1;
        boolean isContained = false;
        // Members are handled in list order. A member with neither video nor audio is skipped.
        while (iterator.hasNext()) {
            final VideoMeetingInfo.MemberInfo2 next = iterator.next();
            // 放在视频层
            if (next.hasVideo() && index < 16) {
                videoUsers.add(new MixUser(next.clientId, false, index++));
                // Tracks whether the local user already has a video tile, which decides the
                // placeholder added further down.
                isContained |= ConfigUtils.ConfigChecker.isEqual(this.getUserId(), next.clientId);
                // 放在音频层
            } else if (next.hasAudio()) {
                audioUsers.add(new MixUser(next.clientId, true, 0));
            }
        }
        // Audio-only entries go first, ahead of the video tiles.
        mixUserList.addAll(audioUsers);
        int numOfUsers = videoUsers.size();
        int base = 1;
        //  被混流的CDN主播数量和布局边界大小的配置关系
        if (numOfUsers > (5 * 5)) {
            base = 6;
        } else if (numOfUsers > (4 * 4)) {
            base = 5;
        } else if (numOfUsers > (3 * 3)) {
            base = 4;
        } else if (numOfUsers > (2 * 2)) {
            base = 3;
        } else if (numOfUsers > 1) {
            base = 2;
        }
        // Integer division: with base 3 a tile is 213x120.
        int tileWidth = VIDEO_WIDTH / base;
        int tileHeight = VIDEO_HEIGHT / base;
        // 中心位置
        int yCompensate = 0;

        // 视频层中内容与边界的距离
        int hPadding = 0;
        // when the last grid row stays empty, shift the tiles down by half a tile
        int vPadding = (numOfUsers <= base * (base - 1)) ? (int) (yCompensate + tileHeight * 0.5) : 0;
        // Worked case, 5 tiles at base 3: since 5 <= 3*2, vPadding is 60. Tile 4 lands at x =
        // 1*213 = 213 and y = 1*120 + 60 = 180, so the two used rows span y 60 to 300.
        for (int i = 0; i < videoUsers.size(); i++) {
            MixUser localMixUser = videoUsers.get(i);
            localMixUser.x = i % base * tileWidth + hPadding;
            localMixUser.y = i / base * tileHeight + vPadding;
            // setBounds recomputes x and y from the Rect along with width and height, so the two
            // assignments above give the same values.
            localMixUser.setBounds(localMixUser.x, localMixUser.y, localMixUser.x + tileWidth, localMixUser.y + tileHeight);
            mixUserList.add(localMixUser);
        }

        // When the local user has no video tile, it is still put first in the list, as a 1x1
        // region with zOrder 0.
        if (!isContained) {
            MixUser mixUser = new MixUser(this.userId, false, 0);
            mixUser.setBounds(new Rect(0, 0, 1, 1));
            mixUserList.add(0, mixUser);
        }
        this.transcodingConfig.mixUsers.addAll(mixUserList);
    }

    public TRTCCloudDef.TRTCTranscodingConfig getTranscodingConfig() {
        return this.transcodingConfig;
    }

    /**
     * Every entry uses streamType 0. Callers set the region afterwards through setBounds.
     */
    public static class MixUser extends TRTCCloudDef.TRTCMixUser {
        public MixUser(String userId, boolean pureAudio, int zOrder) {
            this.userId = userId;
            this.pureAudio = pureAudio;
            this.zOrder = zOrder;
            this.streamType = 0;
        }

        /**
         * The Rect's right and bottom edges turn into width and height, so (0,0,640,360) becomes a
         * 640x360 region.
         */
        public void setBounds(Rect rect) {
            this.x = rect.left;
            this.y = rect.top;
            this.width = rect.width();
            this.height = rect.height();
        }

        public void setBounds(int left, int top, int right, int bottom) {
            setBounds(new Rect(left, top, right, bottom));
        }
    }

    private static final int VIDEO_WIDTH = 640;
    private static final int VIDEO_HEIGHT = 360;

    /**
     * Calling this again replaces the config object, so a config fetched earlier from
     * getTranscodingConfig stops receiving updates.
     */
    public void initConfig() {
        this.transcodingConfig = new TRTCCloudDef.TRTCTranscodingConfig();
        this.transcodingConfig.appId = 0; // TRTC app id
        this.transcodingConfig.bizId = 0; // TRTC biz id
        this.transcodingConfig.videoWidth = VIDEO_WIDTH;
        this.transcodingConfig.videoHeight = VIDEO_HEIGHT;
        this.transcodingConfig.videoBitrate = 1500;
        this.transcodingConfig.audioSampleRate = 48000;
        this.transcodingConfig.audioBitrate = 64;
        this.transcodingConfig.audioChannels = 2;
        this.transcodingConfig.videoFramerate = 15;
        this.transcodingConfig.videoGOP = 2;
        this.transcodingConfig.mixUsers = new ArrayList<>();

        // This entry is what updateMixUsers uses when there are no members.
        this.localMixUser = new MixUser(this.userId, false, 0);
        this.localMixUser.setBounds(new Rect(0, 0, VIDEO_WIDTH, VIDEO_HEIGHT));
    }

    public String getUserId() {
        return this.userId;
    }
}
