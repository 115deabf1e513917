/*
 * Response whose obj is one AdmissionUser: numeric id, school and user ids, a name and avatar, and
 * the same seven student detail fields that AdmissionNoticePreview carries, readable only through
 * getters. The class carries a FragmentName annotation with its own simple name.
 */
package cn.soldalix.groups.logic.transport.data.uc.admission;

import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.utils.FragmentName;

@FragmentName("AdmissionUserResp")
public class AdmissionUserResp extends BaseResp2{

    private AdmissionUser obj;

    public AdmissionUser getObj() {
        return obj;
    }

    /**
     * No setters exist, and id, schoolId and userId have no getters either.
     */
    public static class AdmissionUser {
        /**
         * Ids are primitive int, so missing values read as 0 and ids above the int range cannot be
         * held.
         */
        private int id;
        private int schoolId;
        private int userId;
        private String userName;
        private String userAvatar;

        private String department;
        private String className;
        private String dorm;
        private String idCard;
        private String mobile;
        private String specialty;
        private String studentNo;



        public String getClassName() {
            return className;
        }

        public String getDepartment() {
            return department;
        }

        public String getDorm() {
            return dorm;
        }

        public String getIdCard() {
            return idCard;
        }

        public String getMobile() {
            return mobile;
        }

        public String getSpecialty() {
            return specialty;
        }

        public String getStudentNo() {
            return studentNo;
        }

        public String getUserAvatar() {
            return userAvatar;
        }

        public String getUserName() {
            return userName;
        }
    }
}
