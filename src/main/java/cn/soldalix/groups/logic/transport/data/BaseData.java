/*
 * Package-private base for data classes that keeps a status string and makes it parcelable.
 * writeToParcel writes only status and the protected Parcel constructor reads it back, so
 * subclasses can call that constructor to read status first. CREATOR always builds a plain
 * BaseData, never a subclass.
 */
package cn.soldalix.groups.logic.transport.data;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("UnusedDeclaration")
class BaseData implements Parcelable {
    protected String status;

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.status);
    }

    public BaseData() {
    }

    protected BaseData(Parcel in) {
        this.status = in.readString();
    }

    public static final Creator<BaseData> CREATOR = new Creator<BaseData>() {
        public BaseData createFromParcel(Parcel source) {
            return new BaseData(source);
        }

        public BaseData[] newArray(int size) {
            return new BaseData[size];
        }
    };
}
