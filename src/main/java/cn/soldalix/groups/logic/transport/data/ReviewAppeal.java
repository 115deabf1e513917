/*
 * Holds one appeal and its review as a flat set of fields: message id and type, status, reply id,
 * the group's id, name and number, the appealing person's name and student id, the appeal and
 * approver texts, and the ids of people who may approve. Every accessor is a plain get or set with
 * no checks, so any field may be null.
 */
package cn.soldalix.groups.logic.transport.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Every field is a String or an ArrayList of Strings, which are serializable themselves, so Java
 * serialization writes an instance whole.
 */
public class ReviewAppeal implements Serializable {
    private String msgId;
    private String status;
    private String id;
    private String replyId;
    private String approverContent;
    private String groupNumber;
    private String msgType;
    /**
     * Declared as the concrete ArrayList, so the getter and setter take and return that class
     * rather than any List.
     */
    private ArrayList<String> approvalPersonIds;
    private String groupId;
    private String groupName;
    private String name;
    private String studentId;
    private String content;
    private String appealContent;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getReplyId() {
        return replyId;
    }

    public void setReplyId(String replyId) {
        this.replyId = replyId;
    }

    public String getApproverContent() {
        return approverContent;
    }

    public void setApproverContent(String approverContent) {
        this.approverContent = approverContent;
    }

    public String getGroupNumber() {
        return groupNumber;
    }

    public void setGroupNumber(String groupNumber) {
        this.groupNumber = groupNumber;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that edits it changes this object.
     */
    public ArrayList<String> getApprovalPersonIds() {
        return approvalPersonIds;
    }

    /**
     * Keeps the given reference as is; passing null clears the approver list.
     */
    public void setApprovalPersonIds(ArrayList<String> approvalPersonIds) {
        this.approvalPersonIds = approvalPersonIds;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAppealContent() {
        return appealContent;
    }

    public void setAppealContent(String appealContent) {
        this.appealContent = appealContent;
    }
}
