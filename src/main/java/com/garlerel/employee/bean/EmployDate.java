/*
 * Wraps one date string so it can travel in an Android Parcel, for example inside an Intent or
 * Bundle. writeToParcel writes only employDate, and CREATOR reads it back with readString. A new
 * field must be written and read in the same order in both places, or the values will be read back
 * mismatched.
 */
package com.garlerel.employee.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class EmployDate implements Parcelable {
    public String employDate;//日期字符串
    
    public EmployDate() {
    }
    
    public static final Parcelable.Creator<EmployDate> CREATOR = new Parcelable.Creator<EmployDate>() {

        @Override
        public EmployDate createFromParcel(Parcel source) {
            EmployDate ed = new EmployDate();
            ed.employDate = source.readString();
            return ed;
        }

        @Override
        public EmployDate[] newArray(int size) {
            return new EmployDate[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(employDate);
    }
}
