package cn.soldalix.groups.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Deep copies of Parcelables.
 */
public class ParcelUtil {

    /** A copy of the object made by writing it to a parcel and reading it back; null stays null. */
    public static <T extends Parcelable> T copy(T source, Parcelable.Creator<T> creator) {
        if (source == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            source.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }
}
