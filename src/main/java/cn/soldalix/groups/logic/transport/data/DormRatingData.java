/*
 * Models a dormitory rating reply: the current rating, group and per-record rating items, a rating
 * record with its total score, the rating settings, statistics, places and an auth flag.
 * RatingRecord and RatingSets are plain holders, while Place implements Android's Parcelable so it
 * can be written to and rebuilt from a Parcel, writing its fields in one fixed order that its
 * Parcel constructor reads back in the same order.
 */
package cn.soldalix.groups.logic.transport.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class DormRatingData extends BaseResponse {
    public RatingItem dormitoryRating;
    public List<RatingItem> groupRecords;
    public RatingRecord ratingRecord;
    public RatingSets sets;
    public List<RatingItem> ratingRecords;
    public List<RatingItem> dormitoryRatingStatistics;
    public List<Place> places;
    public MetaData methodMetaData;
    /**
     * Boxed, so it is null when the reply leaves it out; test it with Boolean.TRUE.equals rather
     * than unboxing.
     */
    public Boolean hasAuth;


    public static class RatingRecord {
        public List<RatingItem> ratingItems;
        public String totalScore;
        public String ratingMethod;
    }

    public static class RatingSets {
        public List<RatingItem> ratingItems;
        public String systemRating;
        public String ratingLevel;
        public String method;
        public MetaData methodMeta;
    }

    public static class Place implements Parcelable {

        public String id;
        public String name;
        public String schoolId;
        public String status;
        public String createTime;
        public String modifyTime;
        public String floorName;
        public String cid;

        public String groupId;
        public String type;

        public String categoryId;
        public String canteenCategoryId;
        public String floorNum;
        public String description;
        public Boolean isSection;

        /**
         * Needed because declaring the Parcel constructor removes Java's implicit no-argument one.
         */
        public Place() {
        }

        @Override
        public int describeContents() {
            // Zero tells Android the parcel holds no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Order matters: the Parcel constructor reads the fields back in exactly this
            // sequence, so adding or moving a field means changing both places.
            dest.writeString(this.id);
            dest.writeString(this.name);
            dest.writeString(this.schoolId);
            dest.writeString(this.status);
            dest.writeString(this.createTime);
            dest.writeString(this.modifyTime);
            dest.writeString(this.floorName);
            dest.writeString(this.cid);
            dest.writeString(this.groupId);
            dest.writeString(this.type);
            dest.writeString(this.categoryId);
            dest.writeString(this.canteenCategoryId);
            dest.writeString(this.floorNum);
            dest.writeString(this.description);
            // writeValue records a type tag, so a null isSection comes back as null rather than
            // false.
            dest.writeValue(this.isSection);
        }

        protected Place(Parcel in) {
            this.id = in.readString();
            this.name = in.readString();
            this.schoolId = in.readString();
            this.status = in.readString();
            this.createTime = in.readString();
            this.modifyTime = in.readString();
            this.floorName = in.readString();
            this.cid = in.readString();
            this.groupId = in.readString();
            this.type = in.readString();
            this.categoryId = in.readString();
            this.canteenCategoryId = in.readString();
            this.floorNum = in.readString();
            this.description = in.readString();
            this.isSection = (Boolean) in.readValue(Boolean.class.getClassLoader());
        }

        /**
         * Android looks up this static field by name to rebuild Place objects from a parcel;
         * without it unmarshalling fails.
         */
        public static final Parcelable.Creator<Place> CREATOR = new Parcelable.Creator<Place>() {
            @Override
            public Place createFromParcel(Parcel source) {
                return new Place(source);
            }

            @Override
            public Place[] newArray(int size) {
                return new Place[size];
            }
        };
    }
}
