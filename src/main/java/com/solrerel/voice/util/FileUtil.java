package com.solrerel.voice.util;

import com.solrerel.voice.EvdenexIMApp;

import java.io.File;

/** App file locations and file helpers. */
public final class FileUtil {

    private FileUtil() {
    }

    /** Directory of synthesized speech files, made on demand. */
    public static File getTtsDir() {
        File dir = new File(EvdenexIMApp.getAppContext().getCacheDir(), "tts");
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    public static File getTtsFile(String utteranceId) {
        return new File(getTtsDir(), utteranceId + ".pcm");
    }

    public static String getTtsFilePath(String utteranceId) {
        return getTtsFile(utteranceId).getAbsolutePath();
    }

    public static boolean deleteRecursively(File file) {
        if (file == null || !file.exists()) return false;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteRecursively(child);
        }
        return file.delete();
    }

    public static boolean deleteRecursively(String path) {
        return path != null && deleteRecursively(new File(path));
    }
}
