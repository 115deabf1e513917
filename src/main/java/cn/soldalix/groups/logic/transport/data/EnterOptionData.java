/*
 * Describes one input option: its type, a required marker and a list of choice texts. getTypeName
 * maps a type code to a localized label from app resources, the Parcelable members let an option
 * be written to and rebuilt from a Parcel, and parseJson and toJsonString convert it through the
 * Gson from JsonUtils.
 */
package cn.soldalix.groups.logic.transport.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.JsonUtils;

import java.util.ArrayList;

public class EnterOptionData implements Parcelable {

    public String type;
    public String required;
    public ArrayList<String> options;

    public EnterOptionData() {
    }

    public static String getTypeName(Context context, String type) {
        int index = -1;
        // A null type throws NullPointerException here, since switching on a String calls its
        // hashCode.
        switch (type) {
            case "date":
                index = 0;
                break;
            case "multi_select":
                index = 1;
                break;
            case "select":
                index = 2;
                break;
            case "imageArea":
                index = 3;
                break;
        }

        // Any unmatched code keeps index -1 and falls through to the text area label; for example
        // "select" sets index 2 and returns the enter_select string, while "text" returns
        // enter_text_area.
        int typeName = index == 0 ? R.string.enter_option_date_time :
                index == 1 ? R.string.enter_multi_select_btn :
                        index == 2 ? R.string.enter_select :
                                index == 3 ? R.string.select_images_title : R.string.enter_text_area;
        return context.getString(typeName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        dest.writeString(this.required);
        // The Parcel constructor reads type, required and options back in this same order.
        dest.writeStringList(this.options);
    }

    protected EnterOptionData(Parcel in) {
        this.type = in.readString();
        this.required = in.readString();
        this.options = in.createStringArrayList();
    }

    public static final Parcelable.Creator<EnterOptionData> CREATOR = new Parcelable.Creator<EnterOptionData>() {
        @Override
        public EnterOptionData createFromParcel(Parcel source) {
            return new EnterOptionData(source);
        }

        @Override
        public EnterOptionData[] newArray(int size) {
            return new EnterOptionData[size];
        }
    };

    /**
     * Unlike the other parsers in this package, exceptions from Gson propagate to the caller
     * instead of becoming null.
     */
    public static EnterOptionData parseJson(String responseJsonString) {
        return JsonUtils.getGson().fromJson(responseJsonString, EnterOptionData.class);
    }

    public String toJsonString() {
        return JsonUtils.getGson().toJson(this);
    }
}
