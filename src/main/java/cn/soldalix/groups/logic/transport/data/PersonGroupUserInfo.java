/*
 * Holds the current user's id, name, avatar and type in one process-wide instance, reached through
 * getInstance(), and lets that instance travel in a Parcel. The setters change the shared instance
 * in place. Unparceling through CREATOR builds a new object and installs it as the singleton, so
 * later getInstance() calls see the parceled values.
 */
package cn.soldalix.groups.logic.transport.data;

import android.os.Parcel;
import android.os.Parcelable;

public class PersonGroupUserInfo implements Parcelable {

    /**
     * volatile so that the double-checked creation in getInstance hands other threads a fully
     * built object.
     */
    private static volatile PersonGroupUserInfo mInstance;

    private String userName;

    private String userAvatar;

    private String userId;

    private String userType;

    /**
     * Checks once without the lock as the fast path and again inside it, so two threads racing on
     * first use create only one instance.
     */
    public static PersonGroupUserInfo getInstance() {
        if (mInstance == null) {
            synchronized (PersonGroupUserInfo.class) {
                if (mInstance == null) {
                    mInstance = new PersonGroupUserInfo();
                }
            }
        }
        return mInstance;
    }

    public String getUserAvatar() {
        return this.userAvatar;
    }

    public String getUserId() {
        return this.userId;
    }

    public String getUserName() {
        return this.userName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes userId, userName, userAvatar, userType in that order; readFromParcel reads them back
     * in the same order.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.userId);
        parcel.writeString(this.userName);
        parcel.writeString(this.userAvatar);
        parcel.writeString(this.userType);
    }

    /**
     * Private, so instances come only from getInstance or the Parcel constructor.
     */
    private PersonGroupUserInfo() {
    }

    public void setUserAvatar(String str) {
        this.userAvatar = str;
    }

    public void setUserId(String str) {
        this.userId = str;
    }

    public void setUserName(String str) {
        this.userName = str;
    }

    public void setUserType(String str) {
        this.userType = str;
    }

    // A parceled instance replaces the shared singleton
    private PersonGroupUserInfo(Parcel parcel) {
        readFromParcel(parcel);
        mInstance = this;
    }

    protected void readFromParcel(Parcel parcel) {
        this.userId = parcel.readString();
        this.userName = parcel.readString();
        this.userAvatar = parcel.readString();
        this.userType = parcel.readString();
    }

    public static final Creator<PersonGroupUserInfo> CREATOR = new Creator<PersonGroupUserInfo>() {
        @Override
        public PersonGroupUserInfo createFromParcel(Parcel parcel) {
            return new PersonGroupUserInfo(parcel);
        }

        @Override
        public PersonGroupUserInfo[] newArray(int size) {
            return new PersonGroupUserInfo[size];
        }
    };
}
