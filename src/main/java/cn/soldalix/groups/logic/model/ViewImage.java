/*
 * Carries one image for viewing or editing: the original before editing and its size, a thumbnail,
 * local and remote copies with the remote size, an attachment id, a drawable id, file name, size,
 * doodle strokes, an original flag and a creation time. Parcel transfer writes and reads twelve of
 * these fields in a fixed order, in writeToParcel and in the Parcel constructor. doodleItems and
 * the fields declared after describeContents are not parcelled and come back null. Several setters
 * write the same field under different names.
 */
package cn.soldalix.groups.logic.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.soldalix.ui.comm_view.doodle.core.DoodleItem;

import java.util.List;

/**
 * 查看图片实体
 */
public class ViewImage implements Parcelable {
    /**
     * 编辑前的原图的Uri
     */
    private String sourceImgUri;
    /**
     * 编辑前的原图的大小
     */
    private long sourceImgSize;
	/**
	 * 缩略图的本地地址
	 */
	private String thumbLocalUri;
	/**
	 * 图片的本地地址
	 */
	private String localUri;
	/**
	 * 图片的远程地址
	 */
	private String remoteUri;

	/**
	 * Size of the remote copy, kept apart from size; both are parcelled.
	 */
	private long remoteSize;

    private long attachmentId;
	
    /** 图片ID **/
    private int drawableResId;

    private String fileName;

    private long size;

    /**
     * Doodle strokes drawn on the image, held in memory only, since the Parcel form skips this
     * list.
     */
    private List<DoodleItem> doodleItems;

    /**
     * Kept as a string rather than a boolean, and parcelled as a string.
     */
    private String hasOriginal;

    /**
     * Creation time, kept as text.
     */
    private String createTime;
	
	public ViewImage() {
		super();
	}

    /**
     * Builds an entry from local and remote locations and an attachment id, leaving all other
     * fields at their defaults.
     */
    public ViewImage(String localUri, String remoteUri, long attachmentId) {
        this.localUri = localUri;
        this.remoteUri = remoteUri;
        this.attachmentId = attachmentId;
    }

    public long getAttachmentId() {
        return attachmentId;
    }

    public void setRemoteSize(long remoteSize) {
        this.remoteSize = remoteSize;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getDrawableResId() {
        return drawableResId;
    }

    public void setRemoteUri(String remoteUri) {
        this.remoteUri = remoteUri;
    }
    /**
     * Alias of setRemoteUri: both write remoteUri, so whichever is called last wins.
     */
    public void setRemoteUrl(String remoteUrl) {
        this.remoteUri = remoteUrl;
    }

    /**
     * Alias of setLocalUri; both write localUri.
     */
    public void setLocalPath(String localPath) {
        this.localUri = localPath;
    }

    public String getLocalUri() {
		return localUri;
	}
    public void setThumbLocalUri(String thumbLocalUri) {
		this.thumbLocalUri = thumbLocalUri;
	}
    public String getRemoteUri() {
		return remoteUri;
	}

	public long getSize() {
		return size;
	}

	public long getSourceImgSize() {
		return sourceImgSize;
	}

	public String getSourceImgUri() {
		return sourceImgUri;
	}

	public String getThumbLocalUri() {
		return thumbLocalUri;
	}

    /**
     * The write order here is the read order in ViewImage(Parcel). Strings and longs must line up
     * one for one, or every later field reads shifted data.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(sourceImgUri);
        out.writeLong(sourceImgSize);
        out.writeString(thumbLocalUri);
        out.writeString(localUri);
        out.writeString(remoteUri);
        out.writeLong(remoteSize);
        out.writeLong(attachmentId);
        out.writeInt(drawableResId);
        out.writeString(fileName);
        out.writeLong(size);
        out.writeString(hasOriginal);
        out.writeString(createTime);
	}
    @SuppressWarnings("unused")
    public static final Creator<ViewImage> CREATOR = new Creator<ViewImage>() {
        public ViewImage createFromParcel(Parcel source) {
            return new ViewImage(source);
        }

        public ViewImage[] newArray(int len) {
            return new ViewImage[len];
        }
    };

    public void setDrawableResId(int drawableResId) {
        this.drawableResId = drawableResId;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public List<DoodleItem> getDoodleItems() {
        return doodleItems;
    }

    public void setLocalUri(String localUri) {
        this.localUri = localUri;
    }

    public String getFileName() {
        return fileName;
    }

    public void setSourceImgUri(String sourceImgUri) {
        this.sourceImgUri = sourceImgUri;
    }

    public long getRemoteSize() {
        return remoteSize;
    }

    public void setDoodleItems(List<DoodleItem> doodleItems) {
        this.doodleItems = doodleItems;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setHasOriginal(String hasOriginal) {
        this.hasOriginal = hasOriginal;
    }

    public void setSourceImgSize(long sourceImgSize) {
        this.sourceImgSize = sourceImgSize;
    }

    public void setAttachmentId(long attachmentId) {
        this.attachmentId = attachmentId;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * Mirror of writeToParcel; a new parcelled field must be added at the same position in both.
     */
    public ViewImage(Parcel in) {
        sourceImgUri = in.readString();
        sourceImgSize = in.readLong();
        thumbLocalUri = in.readString();
        localUri = in.readString();
        remoteUri = in.readString();
	    remoteSize = in.readLong();
        attachmentId = in.readLong();
        drawableResId = in.readInt();
        fileName = in.readString();
        size = in.readLong();
        hasOriginal = in.readString();
        createTime = in.readString();
    }

	@Override
	public int describeContents() {
		return 0;
	}
    /**
     * These fields sit outside the Parcel form and survive only while the same object is held.
     */
    private String imageUri;
    private Integer resId;
    private String path;
    private String url;
    /**
     * The boxed types here stay null until set, unlike the primitive fields above, which default
     * to 0.
     */
    private Long id;
    private String name;
    private Long fileSize;

    public String getImageUri() {
        return imageUri;
    }

    public void setImageUri(String imageUri) {
        this.imageUri = imageUri;
    }

    public Integer getResId() {
        return resId;
    }

    public void setResId(Integer resId) {
        this.resId = resId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getFileSize() {
        return fileSize;
    }

    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }
}
