package com.solrerel.voice.entity;

/**
 * One point of a location track; positionDate is a timestamp in milliseconds.
 */
public class TrajectoryBean {
    private double latitude;
    private double longitude;
    private long positionDate;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public long getPositionDate() {
        return positionDate;
    }

    public void setPositionDate(long positionDate) {
        this.positionDate = positionDate;
    }
}
