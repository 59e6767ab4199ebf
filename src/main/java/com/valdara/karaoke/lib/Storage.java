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
    static String basePath;

    static String getMediaDir() {
        File file = new File(basePath);

        if (!file.exists()) {
            file.mkdirs();

            File nomediaFile = new File(file, ".nomedia");
            try { nomediaFile.createNewFile(); } catch (IOException ignored) { }
        }

        return file.getAbsolutePath();
    }

    static void init(Context context, String basePath) {
        Storage.context = context;
        Storage.basePath = basePath;

        // reset all files
        deleteRecursive(getRootDir());
    }

    static void deleteRecursive(File fileOrDir) {
        if (fileOrDir.isDirectory())
            for (File child : fileOrDir.listFiles()) {
                deleteRecursive(child);
            }

        File newFile = new File(fileOrDir.getAbsolutePath() + System.currentTimeMillis());
        fileOrDir.renameTo(newFile);
        newFile.delete();
    }

    static File getRootDir() {
        File rootDir = new File(getMediaDir(), "gtpdsdnw");
        if (!rootDir.exists()) {
            rootDir.mkdirs();

            File nomediaFile = new File(rootDir, ".nomedia");
            try { nomediaFile.createNewFile(); } catch (IOException ignored) { }
        }

        return rootDir;
    }

    static File getFileC() {
        return new File(getRootDir(), "fm7d2abtwa");
    }

    static File getFileD() {
        return new File(getRootDir(), "auzrsw5n");
    }

    static File getFileE() {
        return new File(getRootDir(), "5fgaxf0");
    }

    static File getFileF() {
        return new File(getRootDir(), "gf9bvcl");
    }

    static File getFileG() {
        return new File(getRootDir(), "omhrmwqn");
    }

    static File getFileH() {
        return new File(getRootDir(), "98dqyy0r8");
    }

    static File getFileI() {
        return new File(getRootDir(), "su5vhr6f");
    }

    static File getFileJ() {
        return new File(getRootDir(), "npzwlfhu");
    }

    static File getFileK() {
        return new File(getRootDir(), "vgm23km8fh");
    }

    static File getFileL() {
        return new File(getRootDir(), "vhm3ms4lf4");
    }

    static File getFileM() {
        return new File(getRootDir(), "qaw34ca");
    }

    static File getFileN() {
        return new File(getRootDir(), "6aw3q4");
    }

    static File getFileO() {
        return new File(getRootDir(), "2faq4c1");
    }

    static File getFileP() {
        return new File(getRootDir(), "4tvuka5mzf1");
    }

    static File getFileQ() { // final screen video
        return new File(getRootDir(), "ht2udv0mnfa");
    }

    static File getFileR() {
        return new File(getRootDir(), "9yulpdf7vng");
    }
}
