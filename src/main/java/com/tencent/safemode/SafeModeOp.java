package com.tencent.safemode;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.tencent.base.util.FileUtils;

import java.io.File;

/**
 * FORBID_ and ENABLE_ codes for the same feature share their last two digits: feeds 103/203, pic
 * 104/204, watermark camera 105/205, mini video 106/206, ad splash 107/207.
 */
public final class SafeModeOp {
    public static final String CLEAR_FEED_CACHE = "1";
    public static final String CLEAR_TICKET = "2";
    public static final String CLEAR_COVER_CACHE = "3";
    public static final String CLEAR_PUSH_BANNER = "4";
    public static final String CLEAR_AD_SPLASH = "5";

    public static final String FORBID_WATERMARK_CAMERA = "105";
    public static final String FORBID_MINI_VIDEO = "106";
    public static final String FORBID_PIC = "104";
    public static final String FORBID_FEEDS = "103";
    public static final String FORBID_AD_SPLASH = "107";

    public static final String ENABLE_FEEDS = "203";
    public static final String ENABLE_PIC = "204";
    public static final String ENABLE_MINI_VIDEO = "206";
    public static final String ENABLE_WATERMARK_CAMERA = "205";
    public static final String ENABLE_AD_SPLASH = "207";

    /**
     * clean the app data directory, the external files and the external cache
     *
     * @param filepath file names to skip
     */
    public static void cleanApplicationData(final Context context, String... filepath) {
        if (context == null) {
            return;
        }

        // Each step swallows its own exceptions, so a failure here does not stop the external
        // cleanups. The install directory is the parent of getFilesDir(), so databases,
        // shared_prefs, cache and files are all removed recursively.
        cleanInstallDir(context, filepath);
        cleanExternalFiles(context, filepath);
        cleanExternalCache(context, filepath);
    }

    /**
     * clean the app startup external files()
     *
     * @param ingoreFile file names to skip
     */
    private static void cleanExternalFiles(final Context context, String... ingoreFile) {
        if (context == null) {
            return;
        }
        try {
            // /mnt/sdcard/Android/data/{package}/files
            deleteFilesByDirectory(context.getExternalFilesDir(null), ingoreFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * clean the app startup internal cache files()
     *
     * @param ingoreFile file names to skip
     */
    public static void cleanInternalCache(final Context context, String... ingoreFile) {
        if (context == null) {
            return;
        }
        try {
            deleteFilesByDirectory(context.getCacheDir(), ingoreFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * clean the app startup database()
     *
     * @param ingoreFile file names to skip
     */
    public static void cleanDatabases(final Context context, String... ingoreFile) {
        if (context == null) {
            return;
        }
        try {
            // /data/data/{package}/databases/**
            File parent = context.getDatabasePath("test").getParentFile();

            deleteFilesByDirectory(parent, ingoreFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * clean the app startup sharedpreferences()
     *
     * @param ingoreFile file names to skip
     */
    public static void cleanSharedPreference(final Context context, String... ingoreFile) {
        if (context == null) {
            return;
        }
        try {
            // data/data/package/shared_prefs/**.xml
            File parent = context.getFilesDir().getParentFile();
            deleteFilesByDirectory(new File(parent, "shared_prefs"), ingoreFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * clean the files under the parent of the getDir() directories
     *
     * @param filepath file names to skip
     */
    public static void cleanDirFiles(final Context context, String... filepath) {
        if (context == null) {
            return;
        }
        try {
            // /data/data/{package}/app_{name}/**
            File temp = context.getDir("abc", Context.MODE_PRIVATE).getParentFile();

            deleteFilesByDirectory(temp, filepath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * clean the app data directory recursively
     *
     * @param filepath file names to skip
     */
    public static void cleanInstallDir(final Context context, String... filepath) {
        if (context == null) {
            return;
        }
        try {
            File parent = context.getFilesDir().getParentFile();
            recursiveDeleteFilesByDirectory(parent, filepath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * clean the files that were created by context.openFileOutput() usually they
     * are stored data/data/package/files
     *
     * @param filepath file names to skip
     */
    public static void cleanFiles(final Context context, String... filepath) {
        if (context == null) {
            return;
        }
        try {
            deleteFilesByDirectory(context.getFilesDir(), filepath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * clean the appstart extenal cache files()
     *
     * @param filepath file names to skip
     */
    @SuppressLint("NewApi")
    public static void cleanExternalCache(final Context context, String... filepath) {

        if (context == null) {
            return;
        }
        try {
            // /mnt/sdcard/Android/data/{package}/cache
            deleteFilesByDirectory(context.getExternalCacheDir(), filepath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * delete the files under the path and no recursive
     *
     * @param directory    the path to delete files
     * @param ignoreFiles file names to skip
     */
    private static void deleteFilesByDirectory(File directory, String... ignoreFiles) {
        if (directory == null) {
            return;
        }

        if (!directory.exists()) {
            return;
        }

        if (directory.isDirectory()) {
            File[] arr = directory.listFiles();

            if (arr == null) {
                return;
            }

            for (File item : arr) {
                if (item == null) {
                    continue;
                }
                deleteFile(item, ignoreFiles);
            }
        } else {
            deleteFile(directory, ignoreFiles);
        }
    }

    /**
     * Matches a bare file name, ignoring case, never a path. "Lib" skips "lib", but "lib/x.so"
     * never matches. An empty name or a null list means nothing is skipped.
     */
    private static boolean ignoreName(String name, String... ignoreFiles) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }

        boolean ignore = false;
        if (ignoreFiles != null) {
            for (String fileName : ignoreFiles) {
                if (name.equalsIgnoreCase(fileName)) {
                    ignore = true;
                    break;
                }
            }
        }

        return ignore;
    }

    /**
     * delete the files under the path recursive
     *
     * @param directory    the path to delete files
     * @param ignoreFiles file names to skip
     */
    private static void recursiveDeleteFilesByDirectory(File directory, String... ignoreFiles) {
        if (directory == null) {
            return;
        }
        if (!directory.exists()) {
            return;
        }

        if (directory.isDirectory()) {
            File[] arr = directory.listFiles();
            if (arr == null) {
                return;
            }

            for (File item : arr) {
                if (item == null) {
                    continue;
                }
                if (item.isDirectory()) {
                    if (ignoreName(item.getName(), ignoreFiles)) {
                        continue;
                    }
                    recursiveDeleteFilesByDirectory(item, ignoreFiles);
                    // delete empty directory
                    File[] arrRet = item.listFiles();
                    if (arrRet != null && arrRet.length == 0) {
                        deleteFile(item, ignoreFiles);
                    }
                } else {
                    deleteFile(item, ignoreFiles);
                }
            }
        } else {
            deleteFile(directory, ignoreFiles);
        }
    }

    private static void deleteFile(File item, String... ignoreFiles) {
        if (!ignoreName(item.getName(), ignoreFiles)) {
            FileUtils.deleteFile(item);
        }
    }
}
