/*
 * Resolves media file paths under a base directory set by init. The base directory and a nested
 * fixed-name root are created on demand, each with a .nomedia marker. init must run before any
 * getter, because getMediaDir builds a File from basePath; init then wipes the root directory.
 * Each file getter returns a fixed name inside getRootDir, so calling one recreates the root if it
 * is missing.
 */
package com.valdara.karaoke.lib;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * This class manages the storage of the media files below the base path given to {@link #init}.
 *
 */
final class Storage {
    @Deprecated
    private static Context context;
    /**
     * Set by init; while it is null, new File(basePath) in getMediaDir throws
     * NullPointerException.
     */
    static String basePath;

    static String getMediaDir() {
        File file = new File(basePath);

        // The .nomedia marker is created only when the directory is newly made, and a failure to
        // create it is ignored.
        if (!file.exists()) {
            file.mkdirs();

            File nomediaFile = new File(file, ".nomedia");
            try { nomediaFile.createNewFile(); } catch (IOException ignored) { }
        }

        return file.getAbsolutePath();
    }

    /**
     * Stores the base path and removes the root with all its contents, so each init starts from an
     * empty root. getRootDir creates the root first if needed, then it is deleted.
     */
    static void init(Context context, String basePath) {
        Storage.context = context;
        Storage.basePath = basePath;

        // reset all files
        deleteRecursive(getRootDir());
    }

    /**
     * Depth-first: children are removed before their parent, so a directory is empty by the time
     * it is deleted. Each entry is first renamed to its path plus the current millisecond time,
     * for example root becomes root12345, and then the renamed entry is deleted.
     */
    static void deleteRecursive(File fileOrDir) {
        if (fileOrDir.isDirectory())
            for (File child : fileOrDir.listFiles()) {
                deleteRecursive(child);
            }

        // If renameTo fails, newFile does not exist, so the delete removes nothing and the
        // original entry stays.
        File newFile = new File(fileOrDir.getAbsolutePath() + System.currentTimeMillis());
        fileOrDir.renameTo(newFile);
        newFile.delete();
    }

    static File getRootDir() {
        // Calling getMediaDir here also creates the base directory on first use.
        File rootDir = new File(getMediaDir(), "gtpdsdnw");
        if (!rootDir.exists()) {
            rootDir.mkdirs();

            File nomediaFile = new File(rootDir, ".nomedia");
            try { nomediaFile.createNewFile(); } catch (IOException ignored) { }
        }

        return rootDir;
    }

    /**
     * Like every getter below, this only builds a path inside the root; it neither creates nor
     * checks the file.
     */
    static File getDownloadedMetadataFile() {
        return new File(getRootDir(), "fm7d2abtwa");
    }

    static File getUserMixVideoFile() {
        return new File(getRootDir(), "auzrsw5n");
    }

    static File getUserMixMetadataFile() {
        return new File(getRootDir(), "5fgaxf0");
    }

    static File getUserMixFile() {
        return new File(getRootDir(), "gf9bvcl");
    }

    static File getRecordingMetadataFile() {
        return new File(getRootDir(), "omhrmwqn");
    }

    static File getDecodedAudioFile() {
        return new File(getRootDir(), "98dqyy0r8");
    }

    static File getRawAudioFile() {
        return new File(getRootDir(), "su5vhr6f");
    }

    static File getTrackFile() {
        return new File(getRootDir(), "npzwlfhu");
    }

    static File getSungFile() {
        return new File(getRootDir(), "vgm23km8fh");
    }

    static File getGuideVideoFile() {
        return new File(getRootDir(), "vhm3ms4lf4");
    }

    static File getSplitGuideFile() {
        return new File(getRootDir(), "qaw34ca");
    }

    static File getSplitSungFile() {
        return new File(getRootDir(), "6aw3q4");
    }

    static File getSplitMixFile() {
        return new File(getRootDir(), "2faq4c1");
    }

    static File getCameraVideoFile() {
        return new File(getRootDir(), "4tvuka5mzf1");
    }

    static File getFinalMixFile() {
        return new File(getRootDir(), "ht2udv0mnfa");
    }

    static File getFileR() {
        return new File(getRootDir(), "9yulpdf7vng");
    }
}
