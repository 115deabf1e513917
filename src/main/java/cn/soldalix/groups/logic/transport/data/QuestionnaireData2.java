/*
 * Maps a questionnaire or evaluation response: the questionnaire or project, its questions, a
 * summary of who took part, and each participant's answers with media. LocationInfo parses a
 * location JSON string and converts it into the QuestionInfo.MapInfo form, a title plus a
 * longitude and latitude point.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.logic.loader.MediaQuery;
import cn.soldalix.groups.logic.model.Image;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;

import java.util.List;

public class QuestionnaireData2 extends BaseResp2 {

    /**
     * 学校ID
     */
    public String schoolId;

    public String extension;

    /**
     * 问卷内容
     */
    private QuestionInfo.Questionnaire questionnaire;

    /**
     * mQuestionnaire is filled from its own key, independent of questionnaire.
     */
    private QuestionInfo.Questionnaire mQuestionnaire;

    /**
     * 评测项目
     */
     private QuestionInfo.Questionnaire project;


    /**
     * 题目具体内容
     */
    private QuestionInfo.Question question;

    public QuestionInfo.Questionnaire getQuestionnaire() {
        return questionnaire;
    }

    public QuestionInfo.Questionnaire getProject() {
        return project;
    }

    /**
     * 是否是评测
     */
    private Boolean isEvaluation;


    /**
     * 提问和回答讲解
     */
    private Boolean isHaveExplain;

    /**
     * 题目列表
     */
    public List<QuestionInfo.Question> questions;

    /**
     * 汇总信息
     */
    public SummaryInfo summary;

    /**
     * 提交问卷用户
     */
    private List<ParticipantInfo> participants;

    /**
     * 提交问卷用户id
     */
    private String userId;

    public List<ParticipantInfo> getParticipants() {
        return participants;
    }

    public static class SummaryInfo {
        public String groupId;
        public String name;
        public String avatar;
        /**
         * count is a primitive int, so it reads 0 when the key is missing.
         */
        public int count;
        public List<UserBrief> records;
    }

    public static class UserBrief {
        public String userId;
        public String name;
        public String avatar;
        public String haveFeedback;
    }

    /**
     * ParticipantInfo is a non-static inner class, unlike its siblings, so an instance built in
     * code needs an enclosing QuestionnaireData2.
     */
    public class ParticipantInfo {
        public String userId;
        public Long id;
        public String userName;
        public String avatar;
        public String content;
        public List<Media> answerMedias;
        public List<Image> images;
        public Long questionId;
        public Long questionnaireId;
        public List<MediaQuery.MediaItem> infos;

        public String getContent() {
            return content;
        }

        public String getUserName() {
            return userName;
        }
    }

    public static class LocationInfo {
        private String province;

        private String city;

        private String district;

        private String place;

        /**
         * The JSON key must be spelled longtitude to match this field. A key named longitude would
         * not be read, and the field would stay at 0.0.
         */
        private double longtitude;

        private double latitude;

        public double getLatitude() {
            return latitude;
        }

        public double getLongtitude() {
            return longtitude;
        }

        public String getPlace() {
            return place;
        }

        /**
         * Null or empty input returns null, as decided by StringUtils.isNotEmpty. Otherwise the
         * text goes straight to Gson, and a parse exception is not caught here, so it reaches the
         * caller.
         */
        public static LocationInfo parseLocation(String location) {
            if (StringUtils.isNotEmpty(location)) {
                return JsonUtils.getGson().fromJson(location, LocationInfo.class);
            }
            return null;
        }

        /**
         * Copies place into the title, and longtitude and latitude into point.lng and point.lat.
         * Keys missing from the JSON leave the doubles at 0.0, so {"place":"A"} gives a point at
         * 0.0, 0.0. Returns null whenever parseLocation does.
         */
        public static QuestionInfo.MapInfo toMapInfo(String loc) {
            LocationInfo li = parseLocation(loc);
            if (li != null) {
                QuestionInfo.MapInfo mi = new QuestionInfo.MapInfo();
                mi.title = li.getPlace();
                mi.point = new QuestionInfo.MapPointInfo();
                mi.point.lng = li.getLongtitude();
                mi.point.lat = li.getLatitude();
                return mi;
            }
            return null;
        }
    }
}
