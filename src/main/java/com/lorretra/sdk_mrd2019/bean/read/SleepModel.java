/*
 * Holds one sleep record: the day, the total length, a count, start and end time strings, a data
 * type, deep, light and awake minutes, an update stamp and a raw data string. Instances are built
 * through one of three partial constructors or the setters and read back through the getters.
 * toString renders every field. No field is derived from another, so the totals and the per-stage
 * minutes stay consistent only if the caller keeps them so.
 */
package com.lorretra.sdk_mrd2019.bean.read;

import com.lorretra.sdk_mrd2019.bean.MrdBean;

/**
 * <p>文件描述：睡眠记录model</p>
 */

public class SleepModel extends MrdBean {

    /**
     * No constructor assigns id; it stays 0 until setId is called.
     */
    private int id;
    private String sleepDay;        //当前日期
    /**
     * Nothing sums the stage minutes into this value. For example, deep 120, light 200 and awake
     * 30 leave sleepLength at whatever was passed, not 350.
     */
    private int sleepLength;        //总分钟
    private int sleepNum;           //多少t
    private String sleepStartTime;  //开始时间
    private String sleepEndTime;    //结束时间
    private int sleepDataType;      //数据类型
    private int sleepDeep;          //深睡多少分钟
    private int sleepLight;         //浅睡多少分钟
    private int sleepAwake;         //清醒
    /**
     * Set only through setUpdateDate, so it stays 0 after any constructor; its unit is not fixed
     * by this class.
     */
    private long updateDate;
    /**
     * Only setS_sleep_data assigns this, so it is null after every constructor.
     */
    private String s_sleep_data;//数据

    public SleepModel() {
    }

    public int getId() {
        return id;
    }

    public String getS_sleep_data() {
        return s_sleep_data;
    }

    public int getSleepAwake() {
        return sleepAwake;
    }

    public int getSleepDataType() {
        return sleepDataType;
    }

    public String getSleepDay() {
        return sleepDay;
    }

    public int getSleepDeep() {
        return sleepDeep;
    }

    public String getSleepEndTime() {
        return sleepEndTime;
    }

    public int getSleepLength() {
        return sleepLength;
    }

    public int getSleepLight() {
        return sleepLight;
    }

    public int getSleepNum() {
        return sleepNum;
    }

    public String getSleepStartTime() {
        return sleepStartTime;
    }

    public long getUpdateDate() {
        return updateDate;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setS_sleep_data(String s_sleep_data) {
        this.s_sleep_data = s_sleep_data;
    }

    public void setSleepAwake(int sleepAwake) {
        this.sleepAwake = sleepAwake;
    }

    public void setSleepDataType(int sleepDataType) {
        this.sleepDataType = sleepDataType;
    }

    public void setSleepDay(String sleepDay) {
        this.sleepDay = sleepDay;
    }

    public void setSleepDeep(int sleepDeep) {
        this.sleepDeep = sleepDeep;
    }

    public void setSleepEndTime(String sleepEndTime) {
        this.sleepEndTime = sleepEndTime;
    }

    public void setSleepLength(int sleepLength) {
        this.sleepLength = sleepLength;
    }

    public void setSleepLight(int sleepLight) {
        this.sleepLight = sleepLight;
    }

    public void setSleepNum(int sleepNum) {
        this.sleepNum = sleepNum;
    }

    public void setSleepStartTime(String sleepStartTime) {
        this.sleepStartTime = sleepStartTime;
    }

    public void setUpdateDate(long updateDate) {
        this.updateDate = updateDate;
    }

    @Override
    public String toString() {
        // Builds the text with StringBuffer, which prints a null String field as the word null.
        // Every String field except s_sleep_data is wrapped in single quotes. For example, new
        // SleepModel(90, 200).toString() yields SleepModel{id=0, sleepDay='null', sleepLength=0,
        // ..., sleepDeep=90, sleepLight=200, sleepAwake=0, updateDate=0, s_sleep_data=null}.
        return  new StringBuffer("SleepModel{").append("id=").append(id).append(", sleepDay='").append(sleepDay)
                .append('\'').append(", sleepLength=").append(sleepLength).append(", sleepNum=").append(sleepNum)
                .append(", sleepStartTime='").append(sleepStartTime).append('\'').append(", sleepEndTime='")
                .append(sleepEndTime).append('\'').append(", sleepDataType=").append(sleepDataType)
                .append(", sleepDeep=").append(sleepDeep).append(", sleepLight=").append(sleepLight)
                .append(", sleepAwake=").append(sleepAwake).append(", updateDate=").append(updateDate)
                .append(", s_sleep_data=").append(s_sleep_data).append('}').toString();
    }

    /**
     * Sets only the deep and light minutes, leaving every String null and every other number 0.
     */
    public SleepModel(int sleepDeep, int sleepLight) {
        this.sleepDeep = sleepDeep;
        this.sleepLight = sleepLight;
    }

    /**
     * Assigns every field except id, updateDate and s_sleep_data.
     */
    public SleepModel(String sleepDay, int sleepLength, int sleepNum, String sleepStartTime, String sleepEndTime, int sleepDataType, int sleepDeep, int sleepLight, int sleepAwake) {
        this.sleepDay = sleepDay;
        this.sleepLength = sleepLength;
        this.sleepNum = sleepNum;
        this.sleepStartTime = sleepStartTime;
        this.sleepEndTime = sleepEndTime;
        this.sleepDataType = sleepDataType;
        this.sleepDeep = sleepDeep;
        this.sleepLight = sleepLight;
        this.sleepAwake = sleepAwake;
    }

    /**
     * Identical to the nine-argument overload but without sleepAwake, which stays 0; the two are
     * told apart only by the argument count.
     */
    public SleepModel(String sleepDay, int sleepLength, int sleepNum, String sleepStartTime, String sleepEndTime, int sleepDataType, int sleepDeep, int sleepLight) {
        this.sleepDay = sleepDay;
        this.sleepLength = sleepLength;
        this.sleepNum = sleepNum;
        this.sleepStartTime = sleepStartTime;
        this.sleepEndTime = sleepEndTime;
        this.sleepDataType = sleepDataType;
        this.sleepDeep = sleepDeep;
        this.sleepLight = sleepLight;
    }
}
