/*
 * Keeps the download cache location and related download flags in one private SharedPreferences
 * file, and finds the writable storage volumes the cache can live on. Construction asks for
 * storage permission, then fills list_sd_path with volume roots. setDefaultPathForCache takes the
 * first root, expands it into a full cache directory with convertDisk2FullPath, stores both and
 * writes default flags. setPathForCache announces each stored path on EventBus. Static helpers
 * read the stored path back, measure space, size and format folders, and delete cached files while
 * reporting problems through MobclickAgent. Every preference accessor reads the app-wide context
 * from UtilBase, whatever Context it is given.
 */
package com.quamevan.player.common.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.StorageUtil;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.utils.SettingAttributeUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;

public class CacheSettingUtil {

    private static final String TAG = "CacheSettingUtil";

    /**
     * Request code handed to requestPermissions; the user's answer comes back with this code to
     * the Activity's onRequestPermissionsResult.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Read and write are requested together, though verifyStoragePermissions only checks the write
     * permission before asking.
     */
    private static String[] PERMISSIONS_STORAGE = {
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Name of the single private preferences file that holds both cache paths and every download
     * and notification flag in this class, not only the path.
     */
    public static final String KEY_CACHE_PATH = "sharePCachePath";
    /**
     * Defaults that setDefaultPathForCache writes into preferences; nothing in this class changes
     * them, so every default setup stores false, true, false, false.
     */
    private boolean isAllownDownAndUpload = false;
    private boolean isAutomaticDown = true;
    private boolean isNotPromptAnymore = false;
    private boolean isNotGetPicNotInWiFi = false;

    /**
     * Cache folder appended directly to the app's internal files directory by
     * convertDisk2FullPath.
     */
    public static final String APP_SHORT_PATH = "/DataSuperPlayerCache/";

    /**
     * Cache folder placed after ANDROID_PATH and the package name on an external volume, giving
     * the app-specific directory.
     */
    public static final String APP_PATH = "/files/DataSuperPlayerCache/";

    /**
     * Marker that convertFull2DiskPath cuts at to recover a volume root from an app-specific path.
     */
    public static final String ANDROID_PATH = "/Android/data/";

    /**
     * Volume roots (disk paths), filled once by the constructor; the first entry becomes the
     * default cache location.
     */
    public List<String> list_sd_path = new ArrayList<>();
    /**
     * Taken only while the list is being filled; getListPath and setDefaultPathForCache read the
     * list without it.
     */
    public Lock mSdLock = new ReentrantLock();

    /**
     * The permission request is asynchronous, so the storage enumeration below does not wait for
     * the user's answer. Any Exception is logged and swallowed, so the object is still built,
     * possibly with an empty list.
     */
    public CacheSettingUtil(Context context) {
        try {
            verifyStoragePermissions(context);
            if (UtilBase.isTVPackage()) {
                getAllStoragePath4TV(context);
            } else {
                getAllStoragePath(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(e, e.getMessage());
        }
    }

    /**
     * Returns the field itself, so callers see and can change the same list the instance uses.
     */
    public List<String> getListPath() {
        return list_sd_path;
    }

    /**
     * When the permission is missing, the context is cast to Activity for the request, so it must
     * be one; from the constructor a failed cast is caught and logged.
     */
    public static void verifyStoragePermissions(Context contex) {
        //检测是否有写的权限
        if (ActivityCompat.checkSelfPermission(contex, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) contex, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }
    }

    /*************************通过sharepreferences设置缓存路径，用户是否允许非wifi缓存等***********************************************/

    public static String getStoragePathInSP(Context context) {

        SharedPreferences preferences;
        // Both branches use the app-wide context, so the argument never affects the result; an
        // empty string means setPathForCache has never run.
        if (context != null) {
            preferences = UtilBase.getAppContext().getSharedPreferences(KEY_CACHE_PATH, Context.MODE_PRIVATE);
        } else {
            preferences = UtilBase.getAppContext().getSharedPreferences(KEY_CACHE_PATH, Context.MODE_PRIVATE);
        }
        return preferences.getString("cachePath", "");
    }


    public static void setAllowNonWifiInSP(Context context, boolean isDown) {
        SharedPreferences preferences;

        preferences = UtilBase.getAppContext().getSharedPreferences(KEY_CACHE_PATH, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isAllowNonWifiDown", isDown);
        // commit writes synchronously, so the value is on disk before this method returns; the
        // same holds for the other setters here.
        editor.commit();

    }


    public static boolean getAllowNonWifiInSP(Context context) {
        SharedPreferences preferences;

        preferences = UtilBase.getAppContext().getSharedPreferences(KEY_CACHE_PATH, Context.MODE_PRIVATE);

        // Defaults to false, so non-Wi-Fi downloading stays off until a value is written.
        return preferences.getBoolean("isAllowNonWifiDown", false);

    }


    public static void setIsAutomaticDown(Context context, boolean isDown) {
        SharedPreferences preferences;

        preferences = UtilBase.getAppContext().getSharedPreferences(KEY_CACHE_PATH, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isAutomaticDown", isDown);
        editor.commit();
    }

    public static boolean getIsAutomaticDown(Context context) {
        SharedPreferences preferences;

        preferences = UtilBase.getAppContext().getSharedPreferences(KEY_CACHE_PATH, Context.MODE_PRIVATE);

        // Defaults to true when nothing has been stored.
        return preferences.getBoolean("isAutomaticDown", true);

    }

    public static void setIsNotPromptAnymore(Context context, boolean isNotPrompt) {
        SharedPreferences preferences;
        preferences = UtilBase.getAppContext().getSharedPreferences(KEY_CACHE_PATH, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isNotPromptAnymore", isNotPrompt);
        editor.commit();
    }

    /**
     * Defaults to false when nothing has been stored.
     */
    public static boolean getIsNotPromptAnymore(Context context) {
        SharedPreferences preferences;
        preferences = UtilBase.getAppContext().getSharedPreferences(KEY_CACHE_PATH, Context.MODE_PRIVATE);
        return preferences.getBoolean("isNotPromptAnymore", false);
    }

    public static void setIsNotGetPicNotInWiFi(Context context, boolean isNoGtet) {
        SharedPreferences preferences;
        preferences = UtilBase.getAppContext().getSharedPreferences(KEY_CACHE_PATH, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isNotGetPicNotInWiFi", isNoGtet);
        editor.commit();
    }

    public static boolean getIsNotGetPicNotInWiFi(Context context) {
        SharedPreferences preferences;
        preferences = UtilBase.getAppContext().getSharedPreferences(KEY_CACHE_PATH, Context.MODE_PRIVATE);
        // Defaults to true, unlike the false that setDefaultPathForCache writes, so the answer
        // changes from true to false once the default setup has run.
        return preferences.getBoolean("isNotGetPicNotInWiFi", true);
    }


    /**
     * Failures are swallowed, so a caller cannot tell whether the flag was saved.
     */
    public static void setFirstRun(Context context, boolean isFirstIn) {
        try {
            SharedPreferences preferences = UtilBase.getAppContext().getSharedPreferences(KEY_CACHE_PATH, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("is_first_in", isFirstIn);
            editor.commit();
        } catch (Exception e) {

        }

    }

    /**
     * Reports true on a fresh install and also when preferences cannot be read, because the
     * fallback is true in both places.
     */
    public static boolean isFirstRun(Context context) {
        boolean isFirstIn = true;
        try {
            SharedPreferences preferences = UtilBase.getAppContext().getSharedPreferences(KEY_CACHE_PATH, Context.MODE_PRIVATE);
            if (null != preferences) {
                isFirstIn = preferences.getBoolean("is_first_in", true);
            }
        } catch (Exception e) {

        }

        return isFirstIn;
    }


    /**
     * Compares free space on the stored volume root with 100 MiB: 100*1024*1024 = 104,857,600
     * bytes, so 104,857,601 passes and exactly 104,857,600 does not. Any exception yields false.
     */
    public static boolean isEnoughRoomDefaultPath(Context context) {
        try {
            long size = getAvailableMemoryInfo2(context, getStoragePathInSP2(context).mDiskPath);
            return size > (100 * 1024 * 1024);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(e, e.getMessage());
        }
        return false;
    }

    /**
     * indexOf == 0 is a prefix test: a stored
     * /storage/ABCD-1234/Android/data/<package>/files/DataSuperPlayerCache/ matches the entry
     * /storage/ABCD-1234 in [/storage/emulated/0, /storage/ABCD-1234].
     */
    public static boolean isExistDefaultPath(Context context, List<String> listPath) {

        String dstPath = CacheSettingUtil.getStoragePathInSP2(context).mFullPath;
        for (String path : listPath) {
            if (dstPath.indexOf(path) == 0) {
                return true;
            }
        }
        return false;
    }


    /**
     * Acts only when the list has a root: it stores that root and its cache folder, writes the
     * four default flags, and writes values into SettingAttributeUtil. With an empty list nothing
     * is written, because diskPath is empty even though convertDisk2FullPath still returns a
     * non-empty string.
     */
    public void setDefaultPathForCache(Context context) {
        String diskPath = calcMaxPath(list_sd_path);
        String cachePath = convertDisk2FullPath(diskPath);
        if (diskPath.length() > 0 && cachePath.length() > 0) {
            setPathForCache(context, cachePath, diskPath);
            setAllowNonWifiInSP(context, isAllownDownAndUpload);
            setIsAutomaticDown(context, isAutomaticDown);
            setIsNotPromptAnymore(context, isNotPromptAnymore);
            setIsNotGetPicNotInWiFi(context, isNotGetPicNotInWiFi);
            SettingAttributeUtil.setMediaCodec(1);
            SettingAttributeUtil.setIsSwitchSourcePlayFailAuto(SettingAttributeUtil.isAutomaticSwitchingSource);
            SettingAttributeUtil.setIsSkipOverHeadAndTailAuto(SettingAttributeUtil.isSkipOverHeadAndTailAuto);
            SettingAttributeUtil.setIsStartAuto(SettingAttributeUtil.isStartAuto);
        }
    }


    /**
     * No comparison is made: it returns the first entry, which on mobile comes from the primary
     * volume, or an empty string for an empty list.
     */
    public static String calcMaxPath(List<String> list) {
        if (list.size() > 0) {
            return list.get(0);
        }
        return "";
    }

    /**
     * Paths under the internal files directory collapse to that directory itself; otherwise
     * everything from /Android/data/ on is cut, e.g.
     * /storage/emulated/0/Android/data/<package>/files becomes /storage/emulated/0. A path with no
     * marker, or with the marker at index 0, is returned unchanged.
     */
    public static String convertFull2DiskPath(String fullPath) {
        String tmpPath = UtilBase.getAppContext().getFilesDir().getAbsolutePath();
        if (fullPath.indexOf(tmpPath) == 0) {
            fullPath = tmpPath;
        } else {
            int idx = fullPath.indexOf(ANDROID_PATH);
            if (idx > 0) {
                fullPath = fullPath.substring(0, idx);
            }
        }
        return fullPath;
    }

    /**
     * Inverse of convertFull2DiskPath: an internal root gets /DataSuperPlayerCache/ appended, and
     * any other root gets the app-specific folder, e.g. /storage/ABCD-1234 becomes
     * /storage/ABCD-1234/Android/data/<package>/files/DataSuperPlayerCache/.
     */
    public static String convertDisk2FullPath(String diskPath) {
        String fullPah;
        String tmpPath = UtilBase.getAppContext().getFilesDir().getAbsolutePath();
        if (diskPath.indexOf(tmpPath) == 0) {
            fullPah = diskPath + APP_SHORT_PATH;
        } else {
            String android_path = ANDROID_PATH + UtilBase.getPackageName() + APP_PATH;
            fullPah = diskPath + android_path;
        }
        return fullPah;
    }

    /**
     * Stores the full cache directory and its volume root together so getStoragePathInSP2 can
     * return both. It then posts DownloadTaskEvent type 1015 with the new path; the post follows
     * commit, so subscribers reading preferences already see it.
     */
    public void setPathForCache(Context context, String cachePath, String diskPath) {

        SharedPreferences preferences;
        preferences = UtilBase.getAppContext().getSharedPreferences(KEY_CACHE_PATH, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("cachePath", cachePath);
        editor.putString("cacheDiskPath", diskPath);
        editor.commit();

        DownloadTaskEvent down = new DownloadTaskEvent(1015, cachePath);
        EventBus.getDefault().post(down);

    }


    /**
     * Pair returned by getStoragePathInSP2: the full cache directory and the volume root it lives
     * on, each empty when never stored.
     */
    public static class SettingPath {
        public String mFullPath;
        public String mDiskPath;

        public SettingPath(String fullPath, String diskPath) {
            mFullPath = fullPath;
            mDiskPath = diskPath;
        }
    }

    /**
     * Reads both keys written by setPathForCache; the context does not affect the lookup.
     */
    public static SettingPath getStoragePathInSP2(Context context) {
        SharedPreferences preferences;
        if (context != null) {
            preferences = UtilBase.getAppContext().getSharedPreferences(KEY_CACHE_PATH, Context.MODE_PRIVATE);
        } else {
            preferences = UtilBase.getAppContext().getSharedPreferences(KEY_CACHE_PATH, Context.MODE_PRIVATE);
        }
        String diskPath = preferences.getString("cacheDiskPath", "");
        String fullPah = preferences.getString("cachePath", "");
        return new SettingPath(fullPah, diskPath);
    }


    /***************************************** util ************************************************************/

    public static int getNetInfoType(Context context) {
        // Returns -1 when there is no active network, else the ConnectivityManager type constant
        // such as TYPE_MOBILE (0) or TYPE_WIFI (1).
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo == null) {
            return -1;
        }
        return activeNetworkInfo.getType();
    }

    /**
     * Free space comes from DownloadSpaceChecker; the context is not used.
     */
    public static long getAvailableMemoryInfo2(Context context, String path) {
        return DownloadSpaceChecker.getFreeExternalSize(path);
    }

    /**
     * Total size is block count times block size, e.g. 1,000,000 blocks of 4096 bytes give
     * 4,096,000,000 bytes. Returns 0 when StatFs cannot read the path.
     */
    public static long getTotalMemoryInfo2(Context context, String path) {
        //获取内置存储设备上数据块的大小（以字节为单位）
        long blockSizeLong;
        //一个文件系统上数据块的总数
        long blockCountLong;
        try {

            StatFs mStatFs = new StatFs(path);

            // Below API 18 only the int getters exist; their values are widened into the long
            // variables before multiplying, so the product does not overflow int.
            if (Build.VERSION.SDK_INT < 18) {
                blockSizeLong = mStatFs.getBlockSize();
                blockCountLong = mStatFs.getBlockCount();
            } else {
                blockSizeLong = mStatFs.getBlockSizeLong();
                blockCountLong = mStatFs.getBlockCountLong();
            }

            // 计算总容量
            return blockCountLong * blockSizeLong;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(e, e.getMessage());
        }
        return 0;
    }


    /**
     * Sums file lengths recursively through subdirectories. A plain file gives its own length and
     * a missing path gives 0, as File.length does. If listing a directory fails, the exception is
     * logged and the total gathered so far is kept.
     */
    public static long getFolderSize(final String filepath) {
        long size = 0;
        File file = new File(filepath);
        if (file.isDirectory()) {
            try {
                File flist[] = file.listFiles();
                for (int i = 0; i < flist.length; i++) {
                    if (flist[i].isDirectory())
                        size = size + getFolderSize(flist[i].getAbsolutePath());
                    else
                        size = size + flist[i].length();
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(e, e.getMessage());
            }
        } else
            size = size + file.length();
        return size;
    }


    /**
     * Divides by 1024 per step and prints the first unit whose value is below 1024 of the next,
     * rounded half-up to two decimals: 1536 gives 1.50KB and 5,242,880 gives 5.00MB. Below 1024
     * bytes the raw double is printed, so 512 gives 512.0B.
     */
    public static String getFormatSize(double size) {
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return size + "B";
        }

        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
            return result1.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }

        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
            return result2.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        }

        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
            return result3.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
        }
        // TB is the largest unit, so larger values stay in it, e.g. 2048 TB prints as 2048.00TB.
        BigDecimal result4 = new BigDecimal(teraBytes);
        return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
    }

    /**
     * 获取所有SD卡路径
     */
    private void getAllStoragePath(Context context) throws IOException {
        // Every Throwable is caught below, so execution always reaches the unlock after the try.
        mSdLock.lock();
        try {
            // Returns one app-specific directory per volume, primary first; an entry is null for a
            // volume that is not currently available, hence the skip.
            File[] paths = ContextCompat.getExternalFilesDirs(context, "");
            for (File file : paths) {
                if (file == null) {
                    continue;
                }
                // Only volumes where a test file can really be created are kept, stored as roots
                // so convertDisk2FullPath can rebuild the cache folder.
                if (detectSDCardAvailability(context, file.getAbsolutePath())) {
                    String diskPath = convertFull2DiskPath(file.getAbsolutePath());
                    list_sd_path.add(diskPath);
                }
            }

            LogUtil.d("getAllStoragePath: mobile 所有路径--" + list_sd_path);
        } catch (Throwable e) {
        }
        mSdLock.unlock();
    }

    /**
     * 获取所有SD卡路径
     */
    private void getAllStoragePath4TV(Context context) throws IOException {
        mSdLock.lock();
        try {
            // Replaces the list object with the one StorageUtil returns, without the test-write
            // probe used on mobile.
            list_sd_path = StorageUtil.Companion.getPathList(context);

            LogUtil.d(" getAllStoragePath4TV: tv 所有路径--" + list_sd_path);
        } catch (Throwable e) {
        }
        mSdLock.unlock();
    }

    /**
     * 检测sd卡是否真的可以访问
     */
    public static boolean detectSDCardAvailability(Context context, String path) {
        // Creates an empty file named after the current time in milliseconds plus .test and
        // deletes it again. True only if the file exists after creation; a missing directory or
        // refused write ends in false. The context is not used.
        try {
            long time = new Date().getTime();
            String testPath = path + File.separator + time + ".test";
            File testfile = new File(testPath);
            testfile.createNewFile();
            if (testfile.exists()) {
                testfile.delete();
                return true;
            }
        } catch (Exception ex) {
            return false;
        }
        return false;
    }


    /**
     * Sends ACTION_GET_CONTENT with the folder's file URI, any MIME type and only openable
     * content; if no activity handles it or the start fails, the error is only logged.
     */
    public static void openFileLocation(Context context, String fullPath) {
        try {
            File fileAll = new File(fullPath);
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            Uri uri = Uri.fromFile(fileAll);
            intent.setDataAndType(uri, "*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(e, e.getMessage());
        }
    }

    /**
     * A missing path counts as success but is still reported; an existing regular file is deleted
     * and reported as success; only an existing non-file, such as a directory, returns false.
     */
    public static boolean deleteFile(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            LogUtil.d("文件不存在" + file);
            MobclickAgent.reportError(UtilBase.getAppContext(), "删除文件失败： 文件不存在");
            return true;
        } else {
            if (file.isFile()) {
                file.delete();
                return true;
            }
        }
        MobclickAgent.reportError(UtilBase.getAppContext(), "文件删除exception: !file.isFile()");
        return false;
    }

    /**
     * 删除文件夹和文件夹里面的文件
     *
     * @param dir
     */
    public static boolean deleteDirectory(String dir) {
        // Stays true until a child fails; the loop stops at the first failure and the directory
        // itself is then left in place.
        boolean flag = true;
        // A trailing separator is appended before the checks; a missing or non-directory path
        // returns false at once.
        if (!dir.endsWith(File.separator)) {
            dir = dir + File.separator;
        }
        File dirFile = new File(dir);
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            MobclickAgent.reportError(UtilBase.getAppContext(), "deleteDirectory: \"删除目录失败\"+dir+\"目录不存在！\"");
            LogUtil.d(TAG, "deleteDirectory: \"删除目录失败\"+dir+\"目录不存在！\"");
            return false;
        }

        // Children go first because File.delete removes a directory only when it is empty.
        File[] files = dirFile.listFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag) {
                    LogUtil.d(TAG, "deleteDirectory: 删除目录失败");
                    break;
                }
            } else {
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag) break;
            }
        }

        if (!flag) {
            LogUtil.d(TAG, "deleteDirectory: 删除目录失败");
            return false;
        }

        if (dirFile.delete()) {
            LogUtil.d("删除目录" + dir + "成功！");
            return true;
        } else {
            MobclickAgent.reportError(UtilBase.getAppContext(), "删除当前目录失败");
            return false;
        }
    }


    /**
     * For a directory each child goes through deleteFile or deleteDirectory, stopping at the first
     * failure; anything else goes to deleteFile, so a missing path returns true. If an exception
     * is thrown while clearing a directory, it is reported and the flag as it stood is returned.
     */
    public static boolean removeTargetPathCache(String filePath) {
        boolean flag = true;
        File file = new File(filePath);
        if (file.isDirectory()) {
            try {
                File[] files = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isFile()) {
                        flag = deleteFile(files[i].getAbsolutePath());
                        if (!flag) {
                            MobclickAgent.reportError(UtilBase.getAppContext(), "删除文件失败： flag == false");
                            break;
                        }
                    } else {
                        flag = deleteDirectory(files[i].getAbsolutePath());
                        if (!flag) {
                            MobclickAgent.reportError(UtilBase.getAppContext(), "删除文件夹失败： flag == false");
                            break;
                        }
                    }
                }
                // the folder itself is removed even if a child failed; the result reflects the children
                file.delete();
                return flag;
            } catch (Exception e) {
                MobclickAgent.reportError(UtilBase.getAppContext(), e);
                e.printStackTrace();
                LogUtil.e(e, e.getMessage());
            }
        } else {
            flag = deleteFile(file.getAbsolutePath());
            if (!flag) {
                LogUtil.d("删除" + file.getName() + "失败");
            }
        }
        return flag;
    }


    /**
     * Candidates are the primary external directory when mounted, existing and writable, followed
     * by mount points read from the output of the mount command.
     */
    public List<String> getExtSDCardPathsByMount(Context context) {

        List<String> lResult = new ArrayList<>();
        String extStorageState = Environment.getExternalStorageState();
        File extSD = Environment.getExternalStorageDirectory();
        ContextCompat.getExternalFilesDirs(context, "data");

        if (extStorageState.equals(Environment.MEDIA_MOUNTED) && extSD.exists() && extSD.isDirectory() && extSD.canWrite()) {
            lResult.add(extSD.getAbsolutePath());
        }

        Process process = null;
        BufferedReader bfReader = null;
        try {
            // Each output line is filtered, and its second space-separated field is taken as the
            // mount point.
            process = Runtime.getRuntime().exec("mount");
            InputStream is = process.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            bfReader = new BufferedReader(isr);

            String line;
            while ((line = bfReader.readLine()) != null) {
                // A line is kept only if it mentions fat, fuse or storage and none of secure,
                // asec, firmware, shell, obb, legacy or data. For example, '/dev/fuse
                // /storage/ABCD-1234 fuse rw' passes and gives /storage/ABCD-1234.
                boolean rule1 = line.contains("fat") || line.contains("fuse") || line.contains("storage");
                boolean rule2 = line.contains("secure") || line.contains("asec") || line.contains("firmware");
                boolean rule3 = line.contains("shell") || line.contains("obb") || line.contains("legacy");
                boolean rule4 = line.contains("data");
                if (!rule1 || rule2 || rule3 || rule4) continue;

                String[] paths = line.split(" ");
                if (1 < paths.length) {
                    String path = paths[1];
                    if (path.contains("/") && !path.contains("data") && !path.contains("Data")) {
                        File hostFile = new File(path);
                        detectSDCardAvailability(UtilBase.getAppContext(), path);
                        if (hostFile.exists() && hostFile.isDirectory() && !path.equals(extSD.getAbsolutePath())) {//屏蔽掉已经获得的真实sd卡路径
                            lResult.add(path);
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            LogUtil.e(e, e.getMessage());
        } finally {
            // The reader is closed and the process destroyed even after an IOException, so the
            // mount child process does not outlive this call.
            if (bfReader != null) {
                try {
                    bfReader.close();
                } catch (IOException e) {
                    LogUtil.e(e, e.getMessage());
                }
            }
            if (process != null) {
                process.destroy();
            }
        }

        return lResult;
    }

    /**
     * Stored in the same preferences file under SETTINGS_NAME_NOTIFICATION_TIP; failures are
     * swallowed.
     */
    public static void setNotificationTip(Context context, boolean isTip) {
        try {
            SharedPreferences preferences = UtilBase.getAppContext().getSharedPreferences(KEY_CACHE_PATH, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(SETTINGS_NAME_NOTIFICATION_TIP, isTip);
            editor.commit();
        } catch (Exception e) {

        }
    }

    /**
     * False when never set and when preferences cannot be read.
     */
    public static boolean isNotificationTips(Context context) {
        boolean isTips = false;
        try {
            SharedPreferences preferences = UtilBase.getAppContext().getSharedPreferences(KEY_CACHE_PATH, Context.MODE_PRIVATE);
            if (null != preferences) {
                isTips = preferences.getBoolean(SETTINGS_NAME_NOTIFICATION_TIP, false);
            }
        } catch (Exception e) {
        }
        return isTips;
    }

    // 是否开启notification的提示
    public static final String SETTINGS_NAME_NOTIFICATION_TIP = "settings_notification_tip";

}
