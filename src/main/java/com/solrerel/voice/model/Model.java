package com.solrerel.voice.model;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds the app-wide background thread pools: a cached pool for short jobs and a small fixed
 * pool for jobs that should not all run at once.
 */
public class Model {
    private static final Model instance = new Model();

    private final ExecutorService globalThreadPool = Executors.newCachedThreadPool();
    private final ExecutorService fixedThreadPool = Executors.newFixedThreadPool(3);

    private Model() {
    }

    public static Model getInstance() {
        return instance;
    }

    public ExecutorService getGlobalThreadPool() {
        return globalThreadPool;
    }

    public ExecutorService getFixedThreadPool() {
        return fixedThreadPool;
    }
}
