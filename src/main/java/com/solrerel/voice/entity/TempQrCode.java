/*
 * Parcelable carrier for a QR code record: two ids, a code id and name, coordinates, a location
 * string, a start time, two durations and four integer codes. writeToParcel and the Parcel
 * constructor handle all fourteen fields in one fixed order. CREATOR hands that constructor to the
 * Android framework so it can rebuild the object from a Parcel. Everything else is plain getters
 * and setters that don't check their input.
 */
package com.solrerel.voice.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class TempQrCode implements Parcelable {
    private long id;
    private long userId;
    private String codeId;
    private String codeName;
    private double longitude;
    private double latitude;
    private String locationStr;
    private long startTime;
    private int effectiveDur;
    private int sessionDur;
    private int codeState;
    private int codeCategory;
    private int codeType;
    private int isBind;

    /**
     * isBind is exposed as a raw int; no value of it is interpreted in this class.
     */
    public int getIsBind() {
        return isBind;
    }

    public void setIsBind(int isBind) {
        this.isBind = isBind;
    }


    /**
     * Leaves every numeric field at 0 and every string at null; callers fill them through the
     * setters.
     */
    public TempQrCode() {

    }

    /**
     * Reads in exactly the order writeToParcel writes: two longs, two strings, two doubles, a
     * string, a long, then six ints. A Parcel carries no field names, so adding, removing or
     * reordering a field here without the same change in writeToParcel makes every later read pick
     * up the wrong bytes.
     */
    public TempQrCode(Parcel parcel) {
        this.id = parcel.readLong();
        this.userId = parcel.readLong();
        this.codeId = parcel.readString();
        this.codeName = parcel.readString();
        this.longitude = parcel.readDouble();
        this.latitude = parcel.readDouble();
        this.locationStr = parcel.readString();
        this.startTime = parcel.readLong();
        this.effectiveDur = parcel.readInt();
        this.sessionDur = parcel.readInt();
        this.codeState = parcel.readInt();
        this.codeCategory = parcel.readInt();
        this.codeType = parcel.readInt();
        this.isBind = parcel.readInt();
    }

    /**
     * Parcelable requires this static field: createFromParcel rebuilds one instance through the
     * Parcel constructor, and newArray returns an array of the given size whose slots are all
     * null.
     */
    public static final Creator<TempQrCode> CREATOR = new Creator<TempQrCode>() {
        @Override
        public TempQrCode createFromParcel(Parcel in) {
            return new TempQrCode(in);
        }

        @Override
        public TempQrCode[] newArray(int size) {
            return new TempQrCode[size];
        }
    };

    public int getCodeCategory() {
        return codeCategory;
    }

    public String getCodeId() {
        return codeId;
    }

    public String getCodeName() {
        return codeName;
    }

    public int getCodeState() {
        return codeState;
    }

    public int getCodeType() {
        return codeType;
    }

    public int getEffectiveDur() {
        return effectiveDur;
    }

    public long getId() {
        return id;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getLocationStr() {
        return locationStr;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getSessionDur() {
        return sessionDur;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getUserId() {
        return userId;
    }

    public void setCodeCategory(int codeCategory) {
        this.codeCategory = codeCategory;
    }

    public void setCodeId(String codeId) {
        this.codeId = codeId;
    }

    public void setCodeName(String codeName) {
        this.codeName = codeName;
    }

    public void setCodeState(int codeState) {
        this.codeState = codeState;
    }

    public void setCodeType(int codeType) {
        this.codeType = codeType;
    }

    public void setEffectiveDur(int effectiveDur) {
        this.effectiveDur = effectiveDur;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLocationStr(String locationStr) {
        this.locationStr = locationStr;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setSessionDur(int sessionDur) {
        this.sessionDur = sessionDur;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * Returns 0 because none of the fields is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is not used. A null string field is written as null by writeString and comes back as
     * null from readString on the reading side.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(id);
        parcel.writeLong(userId);
        parcel.writeString(codeId);
        parcel.writeString(codeName);
        parcel.writeDouble(longitude);
        parcel.writeDouble(latitude);
        parcel.writeString(locationStr);
        parcel.writeLong(startTime);
        parcel.writeInt(effectiveDur);
        parcel.writeInt(sessionDur);
        parcel.writeInt(codeState);
        parcel.writeInt(codeCategory);
        parcel.writeInt(codeType);
        parcel.writeInt(isBind);
    }
}
