package com.valretix.common.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Directory helpers for the ad cache folders.
 */
public class FileUtil {

    public static boolean createOrExistsDir(String dirPath) {
        if (dirPath == null) {
            return false;
        }
        File dir = new File(dirPath);
        return dir.exists() ? dir.isDirectory() : dir.mkdirs();
    }

    public static List<File> listFilesInDir(String dirPath, boolean isRecursive) {
        return dirPath == null ? null : listFilesInDir(new File(dirPath), isRecursive);
    }

    /**
     * The files and folders in dir, and with isRecursive those of every sub-folder too; null when
     * dir is not a folder.
     */
    public static List<File> listFilesInDir(File dir, boolean isRecursive) {
        if (dir == null || !dir.isDirectory()) {
            return null;
        }
        List<File> list = new ArrayList<>();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                list.add(file);
                if (isRecursive && file.isDirectory()) {
                    List<File> children = listFilesInDir(file, true);
                    if (children != null) {
                        list.addAll(children);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Deletes everything inside dirPath and keeps the folder itself.
     */
    public static boolean deleteFilesInDir(String dirPath) {
        if (dirPath == null) {
            return false;
        }
        File dir = new File(dirPath);
        if (!dir.isDirectory()) {
            return false;
        }
        boolean ok = true;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                ok &= deleteFile(file);
            }
        }
        return ok;
    }

    private static boolean deleteFile(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File child : files) {
                    deleteFile(child);
                }
            }
        }
        return file.delete();
    }
}
