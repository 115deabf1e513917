/*
 * Questionnaire data model. A response carries the questionnaire, the participant's questionnaire
 * and a Type; each Questionnaire holds Questions, and each Question holds Options. MapInfo and
 * MapPointInfo describe map points that can be parceled. Questionnaire, Question and Option
 * convert to and from JSON through the shared Gson from JsonUtils and return null instead of
 * throwing when conversion fails, while MapInfo's JSON methods let exceptions through. Some
 * getters replace a null with 0 or false and others return the raw boxed value, so callers must
 * check which kind they use.
 */
package cn.soldalix.groups.logic.transport.data;

import android.os.Parcel;
import android.os.Parcelable;

import cn.soldalix.groups.logic.loader.MediaQuery;
import cn.soldalix.groups.logic.model.Image;
import cn.soldalix.groups.utils.JsonUtils;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class QuestionInfo extends BaseResponse {
    /**
     * participant and questionnaire are separate Questionnaire objects. setParticipant never
     * touches questionnaire, and getQuestionnaire reads only questionnaire.
     */
    public Questionnaire participant;
    public Questionnaire questionnaire;
    private Type type;

    public Type getType() {
        return type;
    }

    /** The kind of a questionnaire: a parent questionnaire is answered on its own screen. */
    public static class Type {
        private String code;
        private String parent;

        public String getCode() {
            return code;
        }

        /**
         * Only the exact string "1" counts. A parent of null, "0" or " 1" gives false.
         */
        public boolean isParentQuestion() {
            return "1".equals(parent);
        }
    }

    public void setParticipant(Questionnaire questionnaire) {
        this.participant = questionnaire;
    }

    public void setQuestionnaire(Questionnaire questionnaire) {
        this.questionnaire = questionnaire;
    }

    public Questionnaire getQuestionnaire() {
        return this.questionnaire;
    }

    public static class Questionnaire {
        /**
         * anonymous and isAnonymous are two independent fields. setAnonymous writes the first,
         * while setIsAnonymous and getIsAnonymous use the second.
         */
        public Integer anonymous;
        private Integer answerCount;
        private Integer allowShare;
        private Integer correntCount;
        public Boolean display;
        private String expirationDate;
        private String explain;
        private Integer fullScore;
        private Long id;
        private Integer isAnonymous;
        private Boolean isCreator;
        private Integer joinCount;
        private Boolean joinFlag;
        private Long msgId;
        private List<Question> questions;
        private Integer score;
        public Long targetId;
        private String title;
        private Integer totalQuestionCount;
        private String userId;

        public void setMsgId(Long msgId) {
            this.msgId = msgId;
        }

        public void setTargetId(Long targetId) {
            this.targetId = targetId;
        }

        public void setUserId(String str) {
            this.userId = str;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public String getTitle() {
            return this.title;
        }

        /**
         * A null joinFlag reads as false, so an unknown state is treated as not joined.
         */
        public boolean isJoined() {
            Boolean bool = this.joinFlag;
            return bool == null ? false : bool.booleanValue();
        }

        /**
         * A null count gives 0. Otherwise the Integer goes through its string and back: 7 becomes
         * "7" and parses to 7.
         */
        public int getJoinCount() {
            Integer num = this.joinCount;
            return num == null ? 0 : Integer.parseInt(String.valueOf(num));
        }

        /**
         * Never returns null: a missing isAnonymous is reported as 0.
         */
        public Integer getIsAnonymous() {
            Integer num = this.isAnonymous;
            return num == null ? 0 : num;
        }

        /**
         * Returns the boxed score as received, so it can be null; unlike Question.getScore there
         * is no default.
         */
        public Integer getScore() {
            return this.score;
        }

        public Integer getFullScore() {
            return this.fullScore;
        }

        public List<Question> getQuestions() {
            return this.questions;
        }

        public Long getMsgId() {
            return this.msgId;
        }

        /**
         * Gives the same result as isJoined. It is true only when joinFlag is non-null and true,
         * since String.valueOf of a Boolean yields "true" or "false".
         */
        public boolean isJoinFlagSet() {
            return this.joinFlag != null && Boolean.parseBoolean(String.valueOf(this.joinFlag));
        }

        public Long getId() {
            return this.id;
        }

        public Boolean getIsCreator() {
            return this.isCreator;
        }

        public void setIsAnonymous(Integer num) {
            this.isAnonymous = num;
        }

        public void setExplain(String str) {
            this.explain = str;
        }

        public String getExplain() {
            return this.explain;
        }

        public void setExpirationDate(String str) {
            this.expirationDate = str;
        }

        public String getExpirationDate() {
            return this.expirationDate;
        }

        /**
         * Writes expirationDate, the same field setExpirationDate writes, so whichever setter runs
         * last wins.
         */
        public void setEndTime(String endTime) {
            this.expirationDate = endTime;
        }

        public void setTitle(String str) {
            this.title = str;
        }

        public void setAllowShare(Integer num) {
            this.allowShare = num;
        }

        public void setQuestions(List<Question> list) {
            this.questions = list;
        }

        /**
         * Serializes the whole questionnaire, questions included, with the Gson from JsonUtils.
         * Any exception is printed and null is returned, so callers must handle a null string.
         */
        public String toJson() {
            try {
                return JsonUtils.getGson().toJson(this);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Returns null for malformed JSON after printing the stack trace. Boxed fields that are
         * absent from the JSON stay null.
         */
        public static Questionnaire fromJson(String str) {
            try {
                return JsonUtils.getGson().fromJson(str, Questionnaire.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        public void setAnonymous(Integer num) {
            this.anonymous = num;
        }

        /**
         * Reports the display flag's value, with a missing flag read as false, and the result is
         * never null.
         */
        public Boolean isDisplay() {
            return this.display != null && this.display.booleanValue();
        }
    

        /**
         * Parses exactly as fromJson does, including returning null on failure.
         */
        public static Questionnaire fromJson17(String json) {
            try {
                return JsonUtils.getGson().fromJson(json, Questionnaire.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    public static class Question {
        public List<Media> answerMedias;
        private Double avgScore;
        public Integer chartType;
        private String content;
        public Long defaultId;
        private Long id;
        private Integer joinCount;
        private Integer score;
        public String status;
        private String title;
        private String type;
        private String isCorrect;
        private String optionId;
        public String remark;
        private List<Media> medias;
        private Long questionId;
        private Long questionnaireId;
        private List<Option> options;
        public Integer participanCount;
        public List<Image> selectImages;
        public List<MediaQuery.MediaItem> selectFiles;
        public Boolean select;
        private Integer selfAppraisalScore;
        public Integer isDefault;
        private String selected;

        /**
         * Follows the same failure rule as Questionnaire.toJson: a serialization error prints the
         * stack trace and yields null.
         */
        public String toJson() {
            try {
                return JsonUtils.getGson().toJson(this);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Parses one question and returns null instead of throwing when the JSON is malformed.
         */
        public static Question fromJson(String str) {
            try {
                return JsonUtils.getGson().fromJson(str, Question.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        public Double getAvgScore() {
            return this.avgScore;
        }

        public String getContent() {
            return this.content;
        }

        /**
         * A null score is reported as 0, so to callers an unscored question looks the same as a
         * zero score.
         */
        public Integer getScore() {
            Integer num = this.score;
            return num == null ? 0 : num;
        }

        public Long getId() {
            return this.id;
        }

        public List<Option> getOptions() {
            return this.options;
        }

        public String getTitle() {
            return this.title;
        }

        public String getType() {
            return this.type;
        }

        public Integer getSelfAppraisalScore() {
            return this.selfAppraisalScore;
        }

        /**
         * Returns the raw joinCount, which may be null, unlike Option.getJoinCount and
         * Questionnaire.getJoinCount, which both default to 0.
         */
        public Integer getJoinCount() {
            return this.joinCount;
        }

        public List<Media> getMedias() {
            return this.medias;
        }

        public void setContent(String str) {
            this.content = str;
        }

        public void setOptionId(String str) {
            this.optionId = str;
        }

        public void setRemark(String str) {
            this.remark = str;
        }

        public void setTitle(String str) {
            this.title = str;
        }

        public void setType(String str) {
            this.type = str;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public void setOptions(List<Option> list) {
            this.options = list;
        }

        public void setScore(Integer num) {
            this.score = num;
        }

        public void setMedias(List<Media> list) {
            this.medias = list;
        }
    }

    public static class Option {
        public String percent;
        private String answerContent;
        private String content;
        private Integer isCorrent;
        private Integer joinCount;
        private Integer score;
        private Integer proportion;
        private Boolean selected;
        private String serialNumber;
        public List<Media> answerMedias;
        private String type;
        private List<Media> medias;
        private Long id;
        private Long questionId;
        private ArrayList<Image> images;
        private String unit;
        private String numeralOrder;
        private String remark;
        private Integer startValue;
        private Integer endValue;
        private List<MediaQuery.MediaItem> fileInfos;
        private String percentage;

        /**
         * Option's JSON conversion follows the same rule as Question's: a failure prints the stack
         * trace and returns null.
         */
        public String toJson() {
            try {
                return JsonUtils.getGson().toJson(this);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        public static Option fromJson(String str) {
            try {
                return JsonUtils.getGson().fromJson(str, Option.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        public String getContent() {
            return this.content;
        }

        public Boolean getSelected() {
            return this.selected;
        }

        public Integer getScore() {
            return this.score;
        }

        /**
         * A null joinCount becomes 0.
         */
        public Integer getJoinCount() {
            Integer num = this.joinCount;
            return num == null ? 0 : num;
        }

        /**
         * Returns the isCorrent field as it is, with no default, so the result can be null.
         */
        public Integer getIsCorrect() {
            return this.isCorrent;
        }

        public List<MediaQuery.MediaItem> getFileInfos() {
            return this.fileInfos;
        }

        public ArrayList<Image> getImages() {
            return this.images;
        }

        public List<Media> getMedias() {
            return this.medias;
        }

        public String getRemark() {
            return this.remark;
        }

        public String getType() {
            return this.type;
        }

        public Integer getProportion() {
            return this.proportion;
        }

        public String getUnit() {
            return this.unit;
        }

        public String getNumeralOrder() {
            return this.numeralOrder;
        }

        public Long getId() {
            return this.id;
        }

        public Long getQuestionId() {
            return this.questionId;
        }

        public Integer getStartValue() {
            return this.startValue;
        }

        public Integer getEndValue() {
            return this.endValue;
        }

        public void setContent(String str) {
            this.content = str;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public void setSelected(Boolean bool) {
            this.selected = bool;
        }

        public void setType(String str) {
            this.type = str;
        }

        public void setRemark(String str) {
            this.remark = str;
        }

        public void setMedias(List<Media> list) {
            this.medias = list;
        }

        public void setImages(ArrayList<Image> arrayList) {
            this.images = arrayList;
        }

        public void setFileInfos(List<MediaQuery.MediaItem> list) {
            this.fileInfos = list;
        }

        public void setUnit(String str) {
            this.unit = str;
        }

        public void setStartValue(Integer num) {
            this.startValue = num;
        }

        public void setEndValue(Integer num) {
            this.endValue = num;
        }

        /**
         * Sets only content; every other field, including id and selected, starts as null.
         */
        public Option(String str) {
            this.content = str;
        }

        public Option() {
        }

        public String getAnswerContent() {
            return this.answerContent;
        }
    }

    public static class MapInfo implements Parcelable {
        public static final Parcelable.Creator<MapInfo> CREATOR = new Parcelable.Creator<MapInfo>() {
            @Override // android.os.Parcelable.Creator
            public MapInfo createFromParcel(Parcel parcel) {
                return new MapInfo(parcel);
            }

            @Override // android.os.Parcelable.Creator
            public MapInfo[] newArray(int size) {
                return new MapInfo[size];
            }
        };
        public String address;
        public String avatar;
        public Boolean isSchool;
        public MapPointInfo point;
        private LatLng mPosition;
        public String title;
        public String userName;

        @Override // android.os.Parcelable
        public int describeContents() {
            return 0;
        }

        public MapInfo() {
        }

        /**
         * Unlike the Questionnaire, Question and Option JSON helpers, neither this method nor
         * fromJson catches anything, so malformed JSON reaches the caller as an exception thrown
         * by Gson.
         */
        public String toJson() {
            return JsonUtils.getGson().toJson(this);
        }

        public static MapInfo fromJson(String str) {
            return JsonUtils.getGson().fromJson(str, MapInfo.class);
        }

        /**
         * Parcel order is point, address, title, mPosition, isSchool, userName, avatar, and the
         * Parcel constructor reads in the same sequence.
         */
        @Override // android.os.Parcelable
        public void writeToParcel(Parcel parcel, int flags) {
            // point is written as a nested Parcelable that carries its own class name so
            // readParcelable can recreate it; a null point reads back as null.
            parcel.writeParcelable(this.point, flags);
            parcel.writeString(this.address);
            parcel.writeString(this.title);
            parcel.writeParcelable(this.mPosition, flags);
            parcel.writeValue(this.isSchool);
            parcel.writeString(this.userName);
            parcel.writeString(this.avatar);
        }

        protected MapInfo(Parcel parcel) {
            // The class loaders of MapPointInfo and LatLng let readParcelable find those classes
            // when it rebuilds the nested objects.
            this.point = (MapPointInfo) parcel.readParcelable(MapPointInfo.class.getClassLoader());
            this.address = parcel.readString();
            this.title = parcel.readString();
            this.mPosition = (LatLng) parcel.readParcelable(LatLng.class.getClassLoader());
            // readValue restores the boxed Boolean and keeps a null isSchool as null.
            this.isSchool = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
            this.userName = parcel.readString();
            this.avatar = parcel.readString();
        }

        /**
         * mPosition has no getter here; writeToParcel carries it as the fourth value.
         */
        public void setPosition(LatLng latLng) {
            this.mPosition = latLng;
        }
    }

    public static class MapPointInfo implements Parcelable {
        public static final Parcelable.Creator<MapPointInfo> CREATOR = new Parcelable.Creator<MapPointInfo>() {
            @Override // android.os.Parcelable.Creator
            public MapPointInfo createFromParcel(Parcel parcel) {
                return new MapPointInfo(parcel);
            }

            @Override // android.os.Parcelable.Creator
            public MapPointInfo[] newArray(int size) {
                return new MapPointInfo[size];
            }
        };
        /**
         * Nullable Doubles, parceled with writeValue so a missing coordinate stays null.
         */
        public Double lat;
        public Double lng;

        @Override // android.os.Parcelable
        public int describeContents() {
            return 0;
        }

        public MapPointInfo() {
        }

        /**
         * Writes lng before lat, and the Parcel constructor also reads lng first. Changing the
         * order on only one side would swap the two coordinates.
         */
        @Override // android.os.Parcelable
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeValue(this.lng);
            parcel.writeValue(this.lat);
        }

        protected MapPointInfo(Parcel parcel) {
            this.lng = (Double) parcel.readValue(Double.class.getClassLoader());
            this.lat = (Double) parcel.readValue(Double.class.getClassLoader());
        }
    }
}
