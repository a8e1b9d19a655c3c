/*
 * Holds an on/off flag and an int time for one scheduled test; the no-argument constructor leaves
 * them false and 0.
 */
package net.evdenex.app.telphone.bean;

public class TimingTest {
    private boolean OnOff;


    private int time;

    public int getTime() {
        return time;
    }

    public boolean isOnOff() {
        return OnOff;
    }

    public void setOnOff(boolean onOff) {
        OnOff = onOff;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public TimingTest(boolean onOff, int time) {
        OnOff = onOff;
        this.time = time;
    }

    public TimingTest() {
    }
}
