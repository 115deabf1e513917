/*
 * Groups several response parts in one holder: a bind result, a group id, an app version, a list
 * of exercise records and a card entry, each a nested class of public fields. BindResult can serve
 * as an item in a multi-type list through getItemType and is marked Serializable. No nested class
 * carries logic beyond that default.
 */
package cn.soldalix.groups.logic.transport.data;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.List;

public class BandRequest extends BaseResp2 {
   public BindResult vdevice;
   public String groupId;
    public AppVersion version;

    public List<ExerciseData> details;
    public CardInfo card;

    public static class CardInfo{
        public String  id;
        public String status;
    }
    /**
     * All fields are public and set directly; itemType decides the item type the list sees.
     */
    public static class BindResult implements Serializable, MultiItemEntity {
        public Long id;
        public  String name;
        public String cardType;
        public String userType;
        public String macAddress;
        public Long schoolId;
        public Long userId;
        public String studentNumber;
        public String cardId;
        public BandUserInfo info;
        public String schoolName;
        public Integer itemType;
        public Integer count;
        public String descrition;
        public String isUpdate;
        public String type;
        public List<VPenBooksResp.VPenBook> vPenBooks;
        public String userBindId;
        public String version;//  版本号
        public String status;
        public String avatar;//  头像


        @Override
        public int getItemType() {
            // A missing itemType counts as 0, so every unset item shares the default item type.
            return itemType == null ? 0 : itemType;
        }
    }
    public static  class ExerciseData{
        public Long userId;
        public Integer step;
        public Double calorie;
        public Double kilometre;
        /**
         * Kept as a string, unlike the numeric step, calorie and kilometre values.
         */
        public String heartRate;
    }
    public static class AppVersion{
        public String clientType;
        public String currentVersion;
        public String buildCount;
        public String downLoadUrl;
        public String clientOSVersion;
        public Long id;
        public String projectName;
        /**
         * fileSize is text here, while CheckVersionUpdateResp.VersionInfo keeps it as a long.
         */
        public String fileSize;
        public Boolean appStoreVersion;
    }

        public static class BandUserInfo {
            public  String id;
            public  Integer sex;
            public  String name;
            public  Integer weight;
            /**
             * Primitive int, so an absent age reads as 0, while the Integer fields beside it stay
             * null.
             */
            public  int age;
            public  Integer height;
            public List<GroupRelationInfo.School> schools;
            public  String birthDay;
        }


}
