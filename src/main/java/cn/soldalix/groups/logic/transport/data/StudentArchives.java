/*
 * A student's archive of hobbies, goal, posts, jobs and clothing sizes, converted to and from JSON
 * with the shared Gson. Many accessors are aliases. The shoe, coat and trousers accessors read and
 * write shoeSize, uniformUpSize and uniformDownSize, and the interest-specialty accessors read and
 * write hobbies, so either name changes the same value. target, classJobs and schoolJobs are not
 * aliases; they are separate from personalGoal, classPost and schoolPost. getInterestSpecialtyText
 * returns the whole archive as JSON, not a single field.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

import java.util.List;

public class StudentArchives {
    private List<CategoryResp.Category> hobbies;
    private String personalGoal;


    private CategoryResp.Category shoeSize;
    private List<CategoryResp.Category> schoolPost;
    private List<CategoryResp.Category> classPost;
    private Long archivesId;
    private CategoryResp.Category uniformUpSize;
    private CategoryResp.Category uniformDownSize;

    public void setArchivesId(Long archivesId) {
        this.archivesId = archivesId;
    }

    public void setUniformDownSize(CategoryResp.Category uniformDownSize) {
        this.uniformDownSize = uniformDownSize;
    }

    public void setUniformUpSize(CategoryResp.Category uniformUpSize) {
        this.uniformUpSize = uniformUpSize;
    }

    public List<CategoryResp.Category> getSchoolPost() {
        return schoolPost;
    }

    public CategoryResp.Category getShoeSize() {
        return shoeSize;
    }

    public CategoryResp.Category getUniformDownSize() {
        return uniformDownSize;
    }

    public CategoryResp.Category getUniformUpSize() {
        return uniformUpSize;
    }

    /**
     * Prints the stack trace and returns null on failure; getInterestSpecialtyText passes that
     * null on.
     */
    public String toJson() {
        try {
            return JsonUtils.getGson().toJson(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setShoeSize(CategoryResp.Category shoeSize) {
        this.shoeSize = shoeSize;
    }

    public List<CategoryResp.Category> getHobbies() {
        return hobbies;
    }

    public String getPersonalGoal() {
        return personalGoal;
    }

    public void setPersonalGoal(String personalGoal) {
        this.personalGoal = personalGoal;
    }


    public void setHobbies(List<CategoryResp.Category> hobbies) {
        this.hobbies = hobbies;
    }

    public void setSchoolPost(List<CategoryResp.Category> schoolPost) {
        this.schoolPost = schoolPost;
    }

    /**
     * Returns null on any parse failure after printing the stack trace; JSON that lacks some keys
     * leaves those fields null.
     */
    public static StudentArchives fromJson(String value) {
        try {
            return JsonUtils.getGson().fromJson(value, StudentArchives.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<CategoryResp.Category> getClassPost() {
        return classPost;
    }

    public void setClassPost(List<CategoryResp.Category> classPost) {
        this.classPost = classPost;
    }
    /**
     * Independent of personalGoal: writing either one leaves the other as it was.
     */
    private String target;
    private List<CategoryResp.Category> classJobs;
    private List<CategoryResp.Category> schoolJobs;

    /** The shoe size, as the size picker keeps it. */
    public CategoryResp.Category getShoe() {
        // Alias: returns the same object as getShoeSize.
        return shoeSize;
    }

    public void setShoe(CategoryResp.Category shoe) {
        this.shoeSize = shoe;
    }

    /** The archive as JSON, as the interest editor reads its hobbies from it. */
    public String getInterestSpecialtyText() {
        // Serializes every field, hobbies included, so the result is null whenever toJson fails.
        return toJson();
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public List<CategoryResp.Category> getClassJobs() {
        return classJobs;
    }

    public void setClassJobs(List<CategoryResp.Category> classJobs) {
        this.classJobs = classJobs;
    }

    public List<CategoryResp.Category> getSchoolJobs() {
        return schoolJobs;
    }

    public void setSchoolJobs(List<CategoryResp.Category> schoolJobs) {
        this.schoolJobs = schoolJobs;
    }

    /**
     * Alias for hobbies: setInterestSpecialties replaces the list that getHobbies returns.
     */
    public List<CategoryResp.Category> getInterestSpecialties() {
        return hobbies;
    }

    public void setInterestSpecialties(List<CategoryResp.Category> interestSpecialties) {
        this.hobbies = interestSpecialties;
    }

    /** The coat and trousers sizes, as the size picker keeps them. */
    public CategoryResp.Category getCoatSize() {
        // Backed by uniformUpSize, while getTrousersSize below is backed by uniformDownSize.
        return uniformUpSize;
    }

    public void setCoatSize(CategoryResp.Category coatSize) {
        this.uniformUpSize = coatSize;
    }

    public CategoryResp.Category getTrousersSize() {
        return uniformDownSize;
    }

    public void setTrousersSize(CategoryResp.Category trousersSize) {
        this.uniformDownSize = trousersSize;
    }
}
