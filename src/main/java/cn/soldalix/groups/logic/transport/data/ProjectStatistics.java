/*
 * Holds one project's statistics for a client. It has fifteen boxed Long counters, such as history
 * scores, materials, screen installs and wiring, accounts, websites, resources, training and
 * reviews, and a second group of fifteen id fields. FromJson and toJson convert it through the
 * JsonUtils serializer and return null on failure, and clone makes a shallow field-by-field copy.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

public class ProjectStatistics implements Cloneable {

    /**
     * All ids and counters are boxed Long, so an unset one is null, not 0, and unboxing it, as in
     * getId() + 1, throws NullPointerException.
     */
    private Long id;

    /**
     * ProjectId, clientId and the two name fields are set independently; setClientId alone leaves
     * clientName as it was.
     */
    private Long projectId;

    private Long clientId;

    private String clientName;

    private String projectName;

    /**
     * Each of the fifteen counter fields from here to collectStudentReview has a getter and a
     * setter, though the methods below are not grouped by field.
     */
    private Long collectHistoryScore;

    private Long collectMaterial;

    private Long collectVScreen;

    private Long enteringAccount;

    private Long openWebsite;

    private Long readingResource;

    private Long teachExercises;

    private Long teachResource;

    private Long teacherTraining;

    private Long vcardPrinting;

    private Long vscreenInstall;

    private Long vscreenWiring;

    private Long classificationReading;

    private Long collectClassReview;

    private Long collectStudentReview;

    /**
     * Parses a JSON body into a new instance; on any exception it prints the stack trace and
     * returns null, so callers must check for null.
     */
    public static ProjectStatistics fromJson(String body) {
        try {
            return JsonUtils.getGson().fromJson(body, ProjectStatistics.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public void setClientId(Long clientId) {
        this.clientId = clientId;
    }

    /**
     * Implementing Cloneable is what lets super.clone() succeed instead of throwing. The copy
     * shares the same Long and String objects, which are immutable, so a setter call on the copy
     * does not change the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public Long getCollectClassReview() {
        return collectClassReview;
    }

    /**
     * Because getters and setters are scattered, search for a field's name before adding an
     * accessor, since a second method with the same signature will not compile.
     */
    public void setCollectMaterial(Long collectMaterial) {
        this.collectMaterial = collectMaterial;
    }

    public void setCollectStudentReview(Long collectStudentReview) {
        this.collectStudentReview = collectStudentReview;
    }

    public Long getCollectStudentReview() {
        return collectStudentReview;
    }

    public void setEnteringAccount(Long enteringAccount) {
        this.enteringAccount = enteringAccount;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setProjectId(Long projectId) {
        this.projectId = projectId;
    }

    public Long getProjectId() {
        return projectId;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setTeachResource(Long teachResource) {
        this.teachResource = teachResource;
    }

    public Long getTeachExercises() {
        return teachExercises;
    }

    public void setVcardPrinting(Long vcardPrinting) {
        this.vcardPrinting = vcardPrinting;
    }

    public void setVscreenInstall(Long vscreenInstall) {
        this.vscreenInstall = vscreenInstall;
    }

    public void setVscreenWiring(Long vscreenWiring) {
        this.vscreenWiring = vscreenWiring;
    }

    public Long getVscreenInstall() {
        return vscreenInstall;
    }

    public Long getVscreenWiring() {
        return vscreenWiring;
    }

    /**
     * Returns null rather than throwing if serialization fails, so a null result means the object
     * could not be written.
     */
    public String toJson() {
        try {
            return JsonUtils.getGson().toJson(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public Long getClassificationReading() {
        return classificationReading;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public void setCollectHistoryScore(Long collectHistoryScore) {
        this.collectHistoryScore = collectHistoryScore;
    }

    public Long getCollectHistoryScore() {
        return collectHistoryScore;
    }

    public Long getCollectMaterial() {
        return collectMaterial;
    }

    public void setCollectVScreen(Long collectVScreen) {
        this.collectVScreen = collectVScreen;
    }

    public Long getCollectVScreen() {
        return collectVScreen;
    }

    public Long getEnteringAccount() {
        return enteringAccount;
    }

    public void setOpenWebsite(Long openWebsite) {
        this.openWebsite = openWebsite;
    }

    public Long getOpenWebsite() {
        return openWebsite;
    }

    public void setReadingResource(Long readingResource) {
        this.readingResource = readingResource;
    }

    public void setTeachExercises(Long teachExercises) {
        this.teachExercises = teachExercises;
    }

    public Long getReadingResource() {
        return readingResource;
    }

    public void setTeacherTraining(Long teacherTraining) {
        this.teacherTraining = teacherTraining;
    }

    public Long getTeachResource() {
        return teachResource;
    }

    public Long getTeacherTraining() {
        return teacherTraining;
    }

    public Long getVcardPrinting() {
        return vcardPrinting;
    }

    public void setClassificationReading(Long classificationReading) {
        this.classificationReading = classificationReading;
    }

    public Long getClientId() {
        return clientId;
    }

    public String getClientName() {
        return clientName;
    }

    public void setCollectClassReview(Long collectClassReview) {
        this.collectClassReview = collectClassReview;
    }
    /**
     * Second group of fifteen ids, declared after the counters; each has its own getter and setter
     * below.
     */
    private Long accountId;
    private Long evaluateId;
    private Long classEvaluateId;
    private Long webSiteId;
    private Long vsContentId;
    private Long bookColumnId;
    private Long gradeId;
    private Long vsLineId;
    private Long vsInstallId;
    private Long vsPrintId;
    private Long teachResourceId;
    private Long teachExercisesId;
    private Long readingResourceId;
    private Long classificationReadingId;
    private Long teacherTrainingId;

    /**
     * These id accessors only read or store the boxed value; null is accepted and means the id was
     * never set.
     */
    public Long getAccountId() {
        return accountId;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    public Long getEvaluateId() {
        return evaluateId;
    }

    public void setEvaluateId(Long evaluateId) {
        this.evaluateId = evaluateId;
    }

    public Long getClassEvaluateId() {
        return classEvaluateId;
    }

    public void setClassEvaluateId(Long classEvaluateId) {
        this.classEvaluateId = classEvaluateId;
    }

    public Long getWebSiteId() {
        return webSiteId;
    }

    public void setWebSiteId(Long webSiteId) {
        this.webSiteId = webSiteId;
    }

    public Long getVsContentId() {
        return vsContentId;
    }

    public void setVsContentId(Long vsContentId) {
        this.vsContentId = vsContentId;
    }

    public Long getBookColumnId() {
        return bookColumnId;
    }

    public void setBookColumnId(Long bookColumnId) {
        this.bookColumnId = bookColumnId;
    }

    public Long getGradeId() {
        return gradeId;
    }

    public void setGradeId(Long gradeId) {
        this.gradeId = gradeId;
    }

    public Long getVsLineId() {
        return vsLineId;
    }

    public void setVsLineId(Long vsLineId) {
        this.vsLineId = vsLineId;
    }

    public Long getVsInstallId() {
        return vsInstallId;
    }

    public void setVsInstallId(Long vsInstallId) {
        this.vsInstallId = vsInstallId;
    }

    public Long getVsPrintId() {
        return vsPrintId;
    }

    public void setVsPrintId(Long vsPrintId) {
        this.vsPrintId = vsPrintId;
    }

    public Long getTeachResourceId() {
        return teachResourceId;
    }

    public void setTeachResourceId(Long teachResourceId) {
        this.teachResourceId = teachResourceId;
    }

    public Long getTeachExercisesId() {
        return teachExercisesId;
    }

    public void setTeachExercisesId(Long teachExercisesId) {
        this.teachExercisesId = teachExercisesId;
    }

    public Long getReadingResourceId() {
        return readingResourceId;
    }

    public void setReadingResourceId(Long readingResourceId) {
        this.readingResourceId = readingResourceId;
    }

    public Long getClassificationReadingId() {
        return classificationReadingId;
    }

    public void setClassificationReadingId(Long classificationReadingId) {
        this.classificationReadingId = classificationReadingId;
    }

    public Long getTeacherTrainingId() {
        return teacherTrainingId;
    }

    public void setTeacherTrainingId(Long teacherTrainingId) {
        this.teacherTrainingId = teacherTrainingId;
    }
}
