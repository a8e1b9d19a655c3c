// Stand-in for the Realtek DFU SDK's progress record (com.realsil.sdk.dfu.model), which the
// registry does not serve: the progress of a firmware update as it crosses a binder.
package com.realsil.sdk.dfu.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DfuProgressInfo implements Parcelable {
    private int progress;
    private int bytesSent;
    private int totalBytes;

    public DfuProgressInfo() {
    }

    protected DfuProgressInfo(Parcel in) {
        progress = in.readInt();
        bytesSent = in.readInt();
        totalBytes = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(progress);
        dest.writeInt(bytesSent);
        dest.writeInt(totalBytes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DfuProgressInfo> CREATOR = new Creator<DfuProgressInfo>() {
        @Override
        public DfuProgressInfo createFromParcel(Parcel in) {
            return new DfuProgressInfo(in);
        }

        @Override
        public DfuProgressInfo[] newArray(int size) {
            return new DfuProgressInfo[size];
        }
    };
}
