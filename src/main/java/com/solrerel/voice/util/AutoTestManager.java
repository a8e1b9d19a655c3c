package com.solrerel.voice.util;

/** State of the automatic test run (started from the test screen). */
public final class AutoTestManager {

    private static final AutoTestManager INSTANCE = new AutoTestManager();
    private volatile boolean running;

    private AutoTestManager() {
    }

    public static AutoTestManager getInstance() {
        return INSTANCE;
    }

    public boolean isRunning() {
        return running;
    }

    public void startAutoTest() {
        running = true;
    }

    public void stopAutoTest() {
        running = false;
    }
}
