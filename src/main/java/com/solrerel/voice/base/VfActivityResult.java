/*
 * Packs an activity result (result code, request code and an optional Intent) into an immutable
 * value that can cross a Parcel. writeToParcel and the Parcel constructor handle the three fields
 * in the same order: resultCode, then requestCode, then data. CREATOR rebuilds each instance
 * through that constructor.
 */
package com.solrerel.voice.base;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

public class VfActivityResult implements Parcelable {

    public final int resultCode;

    /*
     * The request code this result belongs to.
     */
    public final int requestCode;

    /*
     * An Intent carrying the result data, may be null.
     */
    public final  Intent data;

    public VfActivityResult(int resultCode, int requestCode, Intent data) {
        this.resultCode = resultCode;
        this.requestCode = requestCode;
        this.data = data;
    }

    public Intent getData() {
        return data;
    }

    public int getResultCode() {
        return resultCode;
    }

    public int getRequestCode() {
        return requestCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in the Parcel constructor. Swapping the two ints on
        // one side only would compile and silently swap the codes on the other side.
        dest.writeInt(this.resultCode);
        dest.writeInt(this.requestCode);
        dest.writeParcelable(this.data, flags);
    }

    public VfActivityResult(Parcel in) {
        this.resultCode = in.readInt();
        this.requestCode = in.readInt();
        // Passing Intent's class loader lets the nested Intent be rebuilt. A null data written by
        // writeParcelable reads back as null.
        this.data = in.readParcelable(Intent.class.getClassLoader());
    }

    public static final Creator<VfActivityResult> CREATOR = new Creator<VfActivityResult>() {
        @Override
        public VfActivityResult createFromParcel(Parcel source) {
            return new VfActivityResult(source);
        }

        @Override
        public VfActivityResult[] newArray(int size) {
            return new VfActivityResult[size];
        }
    };
}
