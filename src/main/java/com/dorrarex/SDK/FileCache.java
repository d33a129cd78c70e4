/*
 * Chooses and holds one writable cache directory for the SDK, and deletes files under it on
 * request. resolveCacheDir first tries a DorrarexAD folder in external cache storage, on API 19
 * and newer when media is mounted. Otherwise it falls back to the app's internal files directory.
 * A candidate is accepted only after isCacheWritable proves that a write, list, read-back and
 * delete all work. The result is computed once per singleton and reused by the static getters,
 * which build the videos, endcards and splashs paths under it. Deletion runs on a lazily created
 * single-thread executor.
 */
package com.dorrarex.SDK;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

class FileCache {



    private ScheduledExecutorService executor;
    private File cacheDir;
    /**
     * Set on the first resolveCacheDir call before the outcome is known. Later calls therefore
     * return the same cacheDir, null included, without retrying.
     */
    private boolean initialized;

    private static String tag = "FileCacheEngine";
    private static String rootDirName = "DorrarexAD";
    private static String crashLogDir = "/crashLog";
    private static String dbDir = "/db";

    /**
     * These names start with a slash and the getters also add File.separator, giving paths like
     * cache//videos. java.io.File collapses the doubled separator.
     */
    private static String splashDir = "/splashs";
    private static String endcardDir = "/endcards";
    private static String videoDir = "/videos";

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private volatile static FileCache instance = null;
    private FileCache() {
        cacheDir=null;
        initialized = false;
    }

    /**
     * 获取FileCache单例
     */
    public static FileCache getInstance() {
        if (instance == null) {
            synchronized (FileCache.class) {
                if (instance == null) {
                    instance = new FileCache();
                }
            }
        }
        return instance;
    }



    /**
     * Creates parent/path if needed and returns it only if it ends up a directory, which also
     * covers the case where it already existed. A null parent, such as an unavailable external
     * cache dir, yields null.
     */
    private File ensureSubDir(File parent, String path) {
        if (parent == null) {
            return null;
        }

        File dir = new File(parent, path);
        dir.mkdirs();
        if (dir.isDirectory()) {
            return dir;
        }

        return null;
    }





    /**
     * Writes the four UTF-8 bytes of "test" to Test.txt, checks that the directory can be listed,
     * reads the bytes back, deletes the file, then compares. Any exception, including one raised
     * when opening the file, yields false.
     */
    private boolean isCacheWritable(File cacheDir) {
        if (cacheDir != null && cacheDir.isDirectory()) {

            boolean res;
            try {
                final String str = "test";
                final byte[] strBytes = str.getBytes("UTF-8");
                final byte[] buf = new byte[strBytes.length];
                final File test = new File(cacheDir, "Test.txt");
                FileOutputStream fos = null;
                FileInputStream fis = null;
                try {
                    fos = new FileOutputStream(test);
                    fos.write(strBytes);

                    // A return here still runs the finally block below, so both streams get
                    // closed.
                    if (cacheDir.listFiles() == null){
                        Logger.error("Dorrarex_Cache", "Failed to list files in directory " + cacheDir.getAbsolutePath());
                        return false;
                    }

                    fis = new FileInputStream(test);
                    final int bytesRead = fis.read(buf, 0, buf.length);
                    // The file is deleted before the content check, so a mismatch leaves no test
                    // file behind. A failed delete fails the whole check.
                    boolean deleted = test.delete();
                    if(!deleted ){
                        Logger.error("Dorrarex_Cache", "Failed to delete testfile " +test.getAbsoluteFile());
                        return false;
                    }
                    // A short read, such as 2 of 4 bytes, counts as unwritable, and so does
                    // content that differs.
                    if (bytesRead != buf.length) {
                        Logger.error("Dorrarex_Cache", "Read buffer size mismatch");
                        res = false;
                    } else {
                        final String strRead = new String(buf, "UTF-8");
                        if (strRead.equals(str)) {
                            res = true;
                        } else {
                            Logger.error("Dorrarex_Cache", "Read buffer content mismatch");
                            res = false;
                        }
                    }
                } finally {
                    if(fos != null){
                        try {
                            fos.flush();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if(fis != null){
                        try {
                            fis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }
            } catch (Exception e) {
                Logger.error("Dorrarex_Cache", "exception while testing cache directory " + cacheDir.getAbsolutePath() + ": " + e.getMessage());
                return false;
            }

            return res;
        }
        return false;
    }

    /**
     * Uses the shared Dorrarex context. The first call anywhere fixes the directory for the
     * singleton.
     */
    public static File getCacheDir(){
        Context context = Dorrarex.sharedInstance().getContext();
        return getInstance().resolveCacheDir(context);
    }


    public static String getCachePath(){
        return getCacheDir().getAbsolutePath();
    }

    /**
     * Returns the path only; the directory is not created here.
     */
    public static File getVideoDir() {
        return new File(getCachePath()+File.separator+videoDir);
    }

    public static File getEndcardDir() {
        return new File(getCachePath()+File.separator+endcardDir);
    }

    public static File getSplashDir() {
        return new File(getCachePath()+File.separator+splashDir);
    }

    /**
     * Created on first use and then reused, so deletions queued by deleteDirAsync run one after
     * another.
     */
    private ScheduledExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newSingleThreadScheduledExecutor();
        }
        return executor;
    }

    public File resolveCacheDir(Context context){
        if(initialized){
            return cacheDir;
        }
        initialized = true;
        //If APIv19 or newer. Check if external storage is mounted to use external file
        if(Build.VERSION.SDK_INT>18){
            if("mounted".equals(Environment.getExternalStorageState())){
                File cacheDir = ensureSubDir(context.getExternalCacheDir(), rootDirName);
                if (isCacheWritable(cacheDir)) {
                    this.cacheDir = cacheDir;
                    Logger.debug("Dorrarex_Cache", "Dorrarex is using external cache directory: " + cacheDir.getAbsolutePath());
                    return this.cacheDir;
                }
            } else {
                Logger.debug("Dorrarex_Cache", "External media not mounted");
            }
        }

        // Fall back to Internal Cache Dir
        File cacheDir = context.getFilesDir();
        // The internal fallback uses getFilesDir itself, without the DorrarexAD subfolder, and is
        // tested the same way.
        if (isCacheWritable(cacheDir)) {
            this.cacheDir = cacheDir;
            Logger.debug("Dorrarex_Cache", "Dorrarex is using internal cache directory: " + cacheDir.getAbsolutePath());
            return this.cacheDir;
        }

        // Unable to cache anything
        Logger.error("Dorrarex_Cache", "Dorrarex failed to initialize cache directory");

        // Every later call also returns this null, because initialized is already true.
        return null;
    }



    /**
     * Returns at once. The deletion runs later on the executor thread, and failures only log
     * warnings.
     */
    public void deleteDirAsync(final String path){
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                deleteRecursively(path);
            }
        });
    }

    /**
     * Walks depth first: it deletes the files in a directory, recurses into sub-directories, then
     * deletes the directory itself. A missing path returns silently, and a plain file or empty
     * directory takes the else branch and is deleted directly.
     */
    private void deleteRecursively(String path) {
        File file= new File(path);
        if( !file.exists()){
            return;
        }
        File[] files = file.listFiles();

        if(file.isDirectory()&&files != null && files.length>0) {

            for (File file1 : files) {

                if (file1.isFile()) {//判断是文件还是文件夹
                    if (!deleteWithRename(file1)) {//删除文件
                        Logger.warn("Dorrarex", file1.getName() + " delete failed");
                    }

                } else if (file1.isDirectory()) {//循环递归删除文件夹
                    deleteRecursively(file1.getAbsolutePath());
                }
            }
            if (!deleteWithRename(file)) {
                Logger.warn("Dorrarex", file.getName() + " delete failed");
            }
        }else{
            if (!deleteWithRename(file)) {
                Logger.warn("Dorrarex", file.getName() + " delete failed");
            }
        }

    }

    /**
     * Renames the file to its parent directory plus the current millisecond value, then deletes
     * that new path. The rename result is not checked, so when the rename does not happen the
     * delete finds nothing and false is returned.
     */
    private boolean deleteWithRename(File file){
        if(file==null){
            return false;
        }
        String filename = file.getParent() + File.separator+ System.currentTimeMillis() ;
        File file2 = new File(filename);
        file.renameTo(file2);
        return file2.delete();
    }

}
