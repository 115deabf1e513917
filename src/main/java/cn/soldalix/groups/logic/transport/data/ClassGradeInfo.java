/*
 * Holds four strings describing a class and its grade, with accessors and a Gson round trip
 * through JsonUtils. Both toJson and fromJson catch any exception and return null instead, so
 * callers must check for null.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

public class ClassGradeInfo {

    private String classIndex;
    private String fullName;
    private String gradeIndex;
    private String gradeType;

    public String getClassIndex() {
        return classIndex;
    }

    public String getFullName() {
        return fullName;
    }

    public String getGradeIndex() {
        return gradeIndex;
    }

    public String getGradeType() {
        return gradeType;
    }

    public String toJson() {
        try {
            return JsonUtils.getGson().toJson(this);
        } catch (Exception ex) {

        }
        return null;

    }

    /**
     * A null or empty json string, or text that Gson cannot map, gives null; keys missing from the
     * JSON leave the matching fields null on the result.
     */
    public static ClassGradeInfo fromJson(String json) {
        try {
            return JsonUtils.getGson().fromJson(json, ClassGradeInfo.class);
        } catch (Exception e) {

        }
        return null;
    }

    public void setClassIndex(String classIndex) {
        this.classIndex = classIndex;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setGradeIndex(String gradeIndex) {
        this.gradeIndex = gradeIndex;
    }

    public void setGradeType(String gradeType) {
        this.gradeType = gradeType;
    }
}
