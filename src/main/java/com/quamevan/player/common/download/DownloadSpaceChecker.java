/*
 * Reports how many bytes are free on the disk that holds the download cache, and the minimum free
 * space the constructor fixes from AppConstant.MIN_DISK_SIZE. getFreeSpaceSize resolves the save
 * path from the setting returned by CacheSettingUtil, falling back to the external storage root.
 * It then maps that path to a disk path and multiplies StatFs block size by available blocks. Any
 * failure along the way is logged and reported as 0 bytes free.
 */
package com.quamevan.player.common.download;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.UtilBase;

public class DownloadSpaceChecker {
    /**
     * Minimum free bytes required; it stays 0 only until the constructor assigns it.
     */
    protected long MIN_FREE_SPACE = 0;//默认cache stage disk is 2048M
    protected Context mContext =null;

    public DownloadSpaceChecker(Context context) {
        mContext = context;
        if( UtilBase.isDebug() )
        {
            // AppConstant.MIN_DISK_SIZE is 2147483648 (2 GiB) as a long.
            MIN_FREE_SPACE = AppConstant.MIN_DISK_SIZE;
        }
        else
        {
            MIN_FREE_SPACE = AppConstant.MIN_DISK_SIZE;
        }
    }

    public Context getContext()
    {
        return mContext;
    }

    public long getMinSpaceSize()
    {
        return MIN_FREE_SPACE;
    }

    //获取磁盘空闲空间大小
    public long getFreeSpaceSize() {
        long size;
        // An exception from the path lookup or from StatFs reads as no free space, never as a
        // thrown error.
        try {
            size = getFreeExternalSize(getSavePath());
        }
        catch (Exception e)
        {
            e.printStackTrace();
            LogUtil.e( e, e.getMessage() );
            size = 0;
        }
        return size;
    }
    //获取缓存文件路径
    private String getSavePath() {

        CacheSettingUtil.SettingPath path = CacheSettingUtil.getStoragePathInSP2(getContext());
        String value = "";
        // An empty mFullPath in the stored setting means no custom path was chosen, so the primary
        // external storage root is used.
        if(path.mFullPath.length() > 0 )
        {
            value = path.mFullPath;
        }
        else
        {
            value = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return value;
    }
    /**
     * 获取自定义路径的外部存储空间剩余容量
     * @param filePath
     * 目标路径
     * @return long
     * 剩余容量
     */
    public static long getFreeExternalSize(String filePath) {
        long ret = 0 ;
        try {

            //获取内部存储的状态
            String path = CacheSettingUtil.convertFull2DiskPath(filePath);
            StatFs statFs = new StatFs(path);
            //获取Block的未用数量
            long free;
            long size;

            // The long getters exist from API 18. Older devices use the int getters cast to long.
            if (Build.VERSION.SDK_INT >= 18) {
                size = statFs.getBlockSizeLong();
                free = statFs.getAvailableBlocksLong();
            } else {
                size = (long) statFs.getBlockSize();
                free = (long) statFs.getAvailableBlocks();
            }
            // Free bytes are block size times available blocks: 4096 × 1,000,000 gives
            // 4,096,000,000. Both operands are long, so the product does not wrap at the int
            // limit.
            ret = size * free;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            LogUtil.e( e, e.getMessage() );
        }
        // Stays 0 when the path conversion or StatFs threw.
        return ret;
    }
}
