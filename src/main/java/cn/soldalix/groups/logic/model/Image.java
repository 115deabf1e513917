/*
 * Describes an image attachment: local and remote locations, file name, size text, a remark and
 * the raw message JSON. It is both Serializable and Parcelable, but a Parcel carries only
 * localUri. remoteUri and the other fields are dropped in that form and kept only by Java
 * serialization.
 */
package cn.soldalix.groups.logic.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 图片
 */
public class Image implements Serializable, Parcelable {
	private String  localUri;
    /**
     * Public and without accessors, so callers read and write it directly.
     */
    public String remoteUri;

    private String fileName;
    /**
     * Kept as text, like the size in Audio.
     */
    private String size;
    private String remark;// 描述

    private String msgJson;

    public Image() {
	}

    public String getFileName() {
        return fileName;
    }

    public String getLocalUri() {
        return localUri;
    }

    public String getMsgJson() {
        return msgJson;
    }

    public String getRemark() {
        return remark;
    }

    public String getSize() {
        return size;
    }

    /**
     * Reads the single string that writeToParcel writes; keep both in step if fields are added.
     */
    protected void readFromParcel(Parcel in) {
        localUri = in.readString();
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setLocalUri(String localUri) {
        this.localUri = localUri;
    }

    public void setMsgJson(String msgJson) {
        this.msgJson = msgJson;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSize(String size) {
        this.size = size;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(localUri);
    }

    public Image(Parcel in) {
        readFromParcel(in);
    }

    @SuppressWarnings("unused")
    public static final Creator<Image> CREATOR = new Creator<Image>() {
        public Image createFromParcel(Parcel source) {
            return new Image(source);
        }

        public Image[] newArray(int size) {
            return new Image[size];
        }
    };

}
