/*
 * Caches settings read from a bracelet, using -1 for ints and null for objects to mean not yet
 * known. Some setters also post the value to a MutableLiveData so observing screens update.
 * postValue hands delivery to the main thread, so these setters may be called from any thread.
 * clear resets the cached values but posts nothing, so observers keep the last values they saw.
 */
package net.evdenex.app.telphone.bean;

import androidx.lifecycle.MutableLiveData;

import com.lorretra.sdk_mrd2019.bean.read.BpCalibrationBean;
import com.lorretra.sdk_mrd2019.bean.read.DialIndexBean;
import com.lorretra.sdk_mrd2019.bean.read.FemalePhysiologyInfoBean;
import com.lorretra.sdk_mrd2019.bean.read.GetSportTargetBean;
import com.lorretra.sdk_mrd2019.bean.read.UnitBean;
import com.lorretra.sdk_mrd2019.bean.send.MrdNotDisturb;

public class BraceletInfo {

    /**
     * Like brightness and sleepTarget, this value has no LiveData, so changing it notifies no one.
     */
    private int lightTime = -1;

    //手环屏幕亮度
    private int brightness = -1;

    //时间格式
    private int timeFormat = -1;

    //睡眠目标
    private int sleepTarget = -1;

    private MrdNotDisturb mrdNotDisturb;

    /**
     * Both timing settings stay null until set and again after clear.
     */
    private TimingTest timingHrTest;

    private TimingTest timingTempTest;

    //距离与温度单位
    private UnitBean unitBean;

    //血压校准
    private BpCalibrationBean bpCalibrationBean;

    //运动目标
    private GetSportTargetBean sportTargetBean;

    //女性健康
    private FemalePhysiologyInfoBean femalePhysiologyInfoBean;

    //手表表盘
    private DialIndexBean dialIndexBean;

    //佩戴手表，提供给页面监听状态
    public MutableLiveData<Boolean> ldWrist = new MutableLiveData<>();

    //距离单位
    public MutableLiveData<Integer> ldDistanceUnit = new MutableLiveData<>();

    //温度单位
    public MutableLiveData<Integer> ldTempUnit = new MutableLiveData<>();

    /**
     * Fed only by setTimeFormat; clear does not post -1 here.
     */
    public MutableLiveData<Integer> ldTimeFormat = new MutableLiveData<>();

    public MutableLiveData<MrdNotDisturb> ldMrdNotDisturb = new MutableLiveData<>();

    /**
     * Also receives null when setFemalePhysiologyInfoBean is given null.
     */
    public MutableLiveData<FemalePhysiologyInfoBean> ldFemalePhysiologyInfo = new MutableLiveData<>();

    /**
     * fpiWatchDisplay and wrist default to false, and clear leaves both unchanged.
     */
    private boolean fpiWatchDisplay;

    /**
     * Held beside ldWrist so isWrist answers at once, while observers see the change only after
     * the main thread delivers the posted value.
     */
    private boolean wrist;

    public void clear() {
        lightTime = -1;
        brightness = -1;
        timeFormat = -1;
        sleepTarget = -1;
        mrdNotDisturb = null;
        timingHrTest = null;
        timingTempTest = null;
        unitBean = null;
        bpCalibrationBean = null;
        sportTargetBean = null;
        femalePhysiologyInfoBean = null;
        dialIndexBean = null;
    }


    public boolean isWrist() {
        return wrist;
    }

    /**
     * If several posts happen before the main thread runs, observers receive only the last one.
     */
    public void setWrist(boolean wrist) {
        this.wrist = wrist;
        this.ldWrist.postValue(wrist);
    }

    public int getLightTime() {
        return lightTime;
    }

    public void setLightTime(int lightTime) {
        this.lightTime = lightTime;
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public int getTimeFormat() {
        return timeFormat;
    }

    public void setTimeFormat(int timeFormat) {
        this.timeFormat = timeFormat;
        this.ldTimeFormat.postValue(timeFormat);
    }

    public int getSleepTarget() {
        return sleepTarget;
    }

    public void setSleepTarget(int sleepTarget) {
        this.sleepTarget = sleepTarget;
    }

    public MrdNotDisturb getMrdNotDisturb() {
        return mrdNotDisturb;
    }

    /**
     * A null argument is stored and posted as well.
     */
    public void setMrdNotDisturb(MrdNotDisturb mrdNotDisturb) {
        this.mrdNotDisturb = mrdNotDisturb;
        this.ldMrdNotDisturb.postValue(mrdNotDisturb);
    }

    public TimingTest getTimingHrTest() {
        return timingHrTest;
    }

    public void setTimingHrTest(TimingTest timingHrTest) {
        this.timingHrTest = timingHrTest;
    }

    public TimingTest getTimingTempTest() {
        return timingTempTest;
    }

    public void setTimingTempTest(TimingTest timingTempTest) {
        this.timingTempTest = timingTempTest;
    }


    public BpCalibrationBean getBpCalibrationBean() {
        return bpCalibrationBean;
    }

    public void setBpCalibrationBean(BpCalibrationBean bpCalibrationBean) {
        this.bpCalibrationBean = bpCalibrationBean;
    }

    public GetSportTargetBean getSportTargetBean() {
        return sportTargetBean;
    }

    public void setSportTargetBean(GetSportTargetBean sportTargetBean) {
        this.sportTargetBean = sportTargetBean;
    }

    public FemalePhysiologyInfoBean getFemalePhysiologyInfoBean() {
        return femalePhysiologyInfoBean;
    }

    public void setFemalePhysiologyInfoBean(FemalePhysiologyInfoBean femalePhysiologyInfoBean) {
        this.femalePhysiologyInfoBean = femalePhysiologyInfoBean;
        this.ldFemalePhysiologyInfo.postValue(femalePhysiologyInfoBean);
    }

    public boolean isFpiWatchDisplay() {
        return fpiWatchDisplay;
    }

    /**
     * Plain setter; no LiveData mirrors this flag.
     */
    public void setFpiWatchDisplay(boolean fpiWatchDisplay) {
        this.fpiWatchDisplay = fpiWatchDisplay;
    }


    public DialIndexBean getDialIndexBean() {
        return dialIndexBean;
    }

    public void setDialIndexBean(DialIndexBean dialIndexBean) {
        this.dialIndexBean = dialIndexBean;
    }

    public UnitBean getUnitBean() {
        return unitBean;
    }

    /**
     * unitBean must not be null. The field is assigned first and then unit and tempUnit are read
     * from it, so null throws after the field has already changed.
     */
    public void setUnitBean(UnitBean unitBean) {
        this.unitBean = unitBean;
        this.ldDistanceUnit.postValue(unitBean.unit);
        this.ldTempUnit.postValue(unitBean.tempUnit);
    }
}
