/*
 * Holds a voice message's audio: local and remote locations, duration, attachment and message ids,
 * file name, size and raw message JSON. It can travel by Java serialization or as an Android
 * Parcel. The Parcel form carries only the local uri and the duration, so the other fields come
 * back null on the receiving side.
 */
package cn.soldalix.groups.logic.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Audio implements Serializable, Parcelable {

    private String localUri;
    private long duration;

    private String attachmentId;

    private String remoteUri;

    private String msgId;
    private String fileName;
    /**
     * Size is kept as text, not as a number.
     */
    private String size;
    private String msgJson;

    public Audio() {
    }

    public String getAttachmentId() {
        return attachmentId;
    }

    public long getDuration() {
        return duration;
    }

    public String getFileName() {
        return fileName;
    }

    public String getLocalUri() {
        return localUri;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getMsgJson() {
        return msgJson;
    }

    public String getRemoteUri() {
        return remoteUri;
    }

    public String getSize() {
        return size;
    }

    /**
     * Must read in the same order writeToParcel writes: the string first, then the long.
     */
    protected void readFromParcel(Parcel in) {
        localUri = in.readString();
        duration = in.readLong();
    }

    public void setAttachmentId(String attachmentId) {
        this.attachmentId = attachmentId;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setLocalUri(String localUri) {
        this.localUri = localUri;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setMsgJson(String msgJson) {
        this.msgJson = msgJson;
    }

    public void setRemoteUri(String remoteUri) {
        this.remoteUri = remoteUri;
    }

    public void setSize(String size) {
        this.size = size;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes only localUri and duration; any new field must go here and in readFromParcel at the
     * same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(localUri);
        dest.writeLong(duration);
    }

    /**
     * Used by CREATOR to rebuild an instance from a Parcel.
     */
    public Audio(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Required by Parcelable; newArray allocates an array whose slots are all null.
     */
    @SuppressWarnings("unused")
    public static final Creator<Audio> CREATOR = new Creator<Audio>() {
        public Audio createFromParcel(Parcel source) {
            return new Audio(source);
        }

        public Audio[] newArray(int size) {
            return new Audio[size];
        }
    };
}
