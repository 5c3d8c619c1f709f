/*
 * Runs the decompression stage of the database update on a background thread and reports its
 * progress and outcome as events through postEvent. unzipInThread first checks the persisted step
 * and extract path, so a stage that already finished is skipped. Otherwise it calls unzipFile,
 * which builds the output path and hands the work to decompressforXZ. decompressforXZ uses the
 * uncompressed length from getXZFileDecompressSize to turn byte counts into percentages, and its
 * result code decides whether unzipInThread posts 1212, 1211 or 1224. On success the output path
 * and UPDATE_STEP_UNZIP are saved in preferences, so a later run can resume from there.
 */
package com.quamevan.player.updatedb;

import android.content.Context;

import com.quamevan.player.common.FileFunction;
import com.quamevan.player.common.FileUtils;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.download.DownloadErrorCode;
import com.quamevan.player.common.download.FunctionReturnObject;
import com.reacg.lib.Decompress;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.tukaani.xz.SeekableFileInputStream;
import org.tukaani.xz.SeekableXZInputStream;

public class UnzipDB  extends  UpdateDBBase{

    /**
     * Set by unzipInThread just before the worker thread starts; the thread reads the archive and
     * folder from this field rather than from the param it was given.
     */
    private UnzipParam mUnzipParam;

    /**
     * Input to unzipInThread: mZipFile is the archive path and mDestFolder is the folder the
     * output file is written into; UpdateDBManager fills both.
     */
    public static class UnzipParam {
        public String mZipFile;
        public String mDestFolder;
    }

    public UnzipDB(Context context) {
        super(context);
    }

    /**
     * 解压zip文件
     * @param param
     */
    public void unzipInThread (final UnzipParam param) {
        mUnzipParam = param;
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        // 1209 is posted before any check, so listeners see the stage start even
                        // when it is then skipped.
                        postEvent(1209, null);
                        ArrayList<String> dbFileList = new ArrayList<String>();
                        try {
                            String preDBFile = getPrefExtractFilePath();
                            // Resume check: if the persisted step is UPDATE_STEP_UNZIP or later
                            // and the extracted file exists, the work is already done, so 1212 is
                            // posted with the saved path and nothing is decompressed.
                            if (getPrefUpdateDBStep() >=UPDATE_STEP_UNZIP && FileFunction.fileIsExists(preDBFile)) {
                                postEvent(1212, preDBFile);
                                return;
                            }
                            FileFunction.postLog("TV", "UnzipDB::unzipInThread", "ready to unzip...");
                            FunctionReturnObject ret = unzipFile(mUnzipParam.mZipFile, mUnzipParam.mDestFolder, dbFileList);
                            FileFunction.postLog("TV", "UnzipDB::unzipInThread", "unzipFile, ret = " + ret.mRetCode + ",msg=" + ret.mRetValue);
                            // Success needs both NO_ERROR and at least one output path;
                            // decompressforXZ adds the path only after confirming that the file
                            // exists.
                            if (ret.mRetCode == DownloadErrorCode.NO_ERROR && dbFileList.size() > 0) {
                                setPrefExtractFilePath(dbFileList.get(0));
                                postEvent(1212, dbFileList.get(0));
                            } else {
                                // File-missing and IO errors post 1224, on which UpdateDBManager
                                // deletes the downloaded data and goes back to the download step.
                                // Every other code, such as UNZIP_ERR_EXCPTION from a thrown
                                // exception, posts 1211, which marks unzip as the step to retry.
                                if (ret.mRetCode == DownloadErrorCode.UNZIP_ERR_FILENOTEXIST || ret.mRetCode == DownloadErrorCode.UNZIP_ERR_IOEXCEPTION) {
                                    postEvent(1224, ret.mRetValue);
                                } else {
                                    postEvent(1211, ret.mRetValue);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtil.e(e, e.getMessage());
                        }
                        return;
                    }
                }
        ).start();
    }

    /**
     * 解压文件
     * @param zipFile zip文件路径
     * @param destFolder  解压文件路径
     * @param dbFileList  解压后的db文件
     * @return
     * @throws Exception
     */
    public FunctionReturnObject unzipFile(String zipFile, String destFolder, ArrayList<String> dbFileList) throws Exception {
        // Repeats the resume check for direct callers, with an extra guard against the empty
        // default path; on a hit the saved path becomes the only list entry and NO_ERROR is
        // returned.
        String preDBFile = getPrefExtractFilePath();
        if (getPrefUpdateDBStep() >= UPDATE_STEP_UNZIP
                && preDBFile.length() > 0 && FileFunction.fileIsExists(preDBFile)) {
            dbFileList.add(preDBFile);
            return new FunctionReturnObject(DownloadErrorCode.NO_ERROR, "");
        }

        // Forwards each percentage from decompressforXZ as event 1210.
        FileFunction.progressCallback callBack = new FileFunction.progressCallback() {
            @Override
            public void progress(int progress) {
                postEvent(1210, progress);
            }
        };

        FileUtils.makeDirs(destFolder);
        String fileNoNext = FileUtils.getFileNameNoExt(zipFile);
        // The output file sits directly in destFolder and takes the name
        // FileUtils.getFileNameNoExt gives for the archive path.
        File dbFile = new File(destFolder, fileNoNext);
        String strTmpDestFile = dbFile.getAbsolutePath();
        FileFunction.postLog("TV", "UnzipDB::unzipFile", "strZipFile" + zipFile + ", strTmpDestFile = " + strTmpDestFile);
        FunctionReturnObject ret = decompressforXZ(getContext(), zipFile, strTmpDestFile, dbFileList, callBack);
        // decompressforXZ fills the list only on success, so the extract path and
        // UPDATE_STEP_UNZIP are persisted only after a confirmed output file.
        if (dbFileList.size() > 0) {
            setPrefExtractFilePath(dbFileList.get(0));
            setPrefUpdateDBStep(UPDATE_STEP_UNZIP);
        }
        return ret;
    }


    /**
     * @param srcPath    需要解压缩的目标zip文件路径
     * @param destPath   解压缩文件存储路径
     * @param dbFileList 解压缩的文件列表，其实为解压缩后的存储路径
     * @return
     */
    private final boolean decompress(String srcPath, String destPath, ArrayList<String> dbFileList) throws Exception {
        // 目标目录不存在时，创建该文件夹
        File destDir = new File(destPath);
        // Reads a plain zip archive entry by entry into destPath and appends each written file
        // path to dbFileList; the target folder is created first because entries are written
        // relative to it.
        if (!destDir.isDirectory() || !destDir.exists()) {
            destDir.mkdirs();
        }
        // 打开压缩文件
        InputStream inputStream = new FileInputStream(srcPath);
        ZipInputStream zipInputStream = new ZipInputStream(inputStream);

        // 读取一个进入点
        ZipEntry zipEntry = zipInputStream.getNextEntry();
        int nPercent = -1;
        // 使用1K buffer
        byte[] buffer = new byte[1024];

        // 解压时字节计数
        long nBytes = 0;
        long zipSize = 0;

        // 如果进入点为空说明已经遍历完所有压缩包中文件和目录
        while (zipEntry != null) {
            // 如果是一个目录
            String szName = zipEntry.getName();
            if (zipEntry.isDirectory()) {
                // Directory entry names end with a separator, which is dropped before the folder
                // is created.
                szName = szName.substring(0, szName.length() - 1);
                new File(destPath + File.separator + szName).mkdirs();
            } else {

                String filePath = destPath + File.separator + szName;
                File file = new File(filePath);
                file.createNewFile();

                // 获取文件二进制数据写到文件输出流
                FileOutputStream fos = new FileOutputStream(file);
                int len;
                nBytes = 0;
                // Progress is counted per entry: the byte count restarts at zero and is measured
                // against this entry's uncompressed size.
                zipSize = zipEntry.getSize();
                while ((len = zipInputStream.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                    fos.flush();
                    nBytes += len;
                    // Scaled to 90% of the range: for example, 512 of 1024 bytes gives 50 * 0.9 =
                    // 45, and a fully written entry gives 90.
                    int percent = (int) ((nBytes * 100.0 / zipSize) * 0.9);
                    // Only changed values are posted, which limits events to one per percentage
                    // step.
                    if (nPercent != percent) {
                        postEvent(1210, percent);
                    }
                    nPercent = percent;
                }
                fos.close();
                dbFileList.add(filePath);
            }

            zipEntry = zipInputStream.getNextEntry();
        }

        zipInputStream.close();

        return true;
    }


    /**
     * A local variable cannot be assigned from inside the anonymous listener, so the listener and
     * decompressforXZ share this state through static fields, which are reset at the start of each
     * call.
     */
    private static int mPrePercent = -1;
    private static String mXZDecompressError = "";
    /**
     * Decompresses srcPath into the single file destPath through Decompress.decompress and returns
     * a status code and message; dbFileList gains destPath only when the call reports success and
     * the file exists.
     */
    public static FunctionReturnObject decompressforXZ(Context context, String srcPath, String destPath, ArrayList<String> dbFileList, final FileFunction.progressCallback callBack) {
        int statusCode = 0;
        String statusMessage = "";
        try {
            final long nFileTotalSize = getXZFileDecompressSize(srcPath);
            mPrePercent = -1;
            mXZDecompressError = "";
            if (Decompress.decompress(srcPath, destPath,
                    new Decompress.OnSubProgressListener() {
                        @Override
                        public int onProgressChange(long completedItem, long totalItem) {
                            // A total of 0, which getXZFileDecompressSize returns when the size
                            // cannot be read, suppresses all progress reports.
                            if (nFileTotalSize > 0) {
                                // The percentage is completed * 100 / total: for example, 250000
                                // of 1000000 bytes gives 25, and the callback fires only when the
                                // value changes.
                                int percent = (int) (completedItem * 100.0F / nFileTotalSize);
                                if (mPrePercent != percent) {
                                    callBack.progress(percent);
                                    mPrePercent = percent;
                                }
                            }
                            return 0;
                        }

                        @Override
                        public int errorMsg(String error) {
                            // The last error text from the library is kept, so a failed run can
                            // return it instead of the generic message.
                            mXZDecompressError = error;
                            FileFunction.postLog("TV", "UnzipDB:decompressforXZ", "errorMsg:" + error);
                            return 0;
                        }
                    })) {
                // A true result alone does not count as success; the output file must also exist.
                if (FileUtils.fileIsExists(destPath)) {
                    statusCode = DownloadErrorCode.NO_ERROR;
                    statusMessage = "okay";
                    dbFileList.add(destPath);
                } else {
                    statusCode = DownloadErrorCode.UNZIP_ERR_FILENOTEXIST;
                    if (mXZDecompressError.length() > 0) {
                        statusMessage = mXZDecompressError;
                    } else {
                        statusMessage = "decompress file failed, unzip file not exist.";
                    }
                }
            } else {
                statusCode = DownloadErrorCode.UNZIP_ERR_FILENOTEXIST;
                if (mXZDecompressError.length() > 0) {
                    statusMessage = mXZDecompressError;
                } else {
                    statusMessage = "decompress file failed, unzip file not exist.";
                }
            }
        } catch (Exception e) {
            // Any exception becomes UNZIP_ERR_EXCPTION with the exception's message, which
            // unzipInThread maps to event 1211.
            statusMessage = e.getMessage();
            FileFunction.postLog("TV", "UnzipDB:decompressforXZ", "Exception:" + e.getMessage());
            statusCode = DownloadErrorCode.UNZIP_ERR_EXCPTION;
        }

        return new FunctionReturnObject(statusCode, statusMessage);
    }

    /**
     * 获取解压后XZ文件的大小
     * @param dbFile
     * @return
     */
    public static long getXZFileDecompressSize(String dbFile) {
        long totalSize = 0;
        SeekableFileInputStream fis = null;
        try {
            fis = new SeekableFileInputStream(dbFile);
            SeekableXZInputStream xz = new SeekableXZInputStream(fis);
            totalSize = xz.length();
            xz.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            LogUtil.e(e, e.getMessage());
            String strMsg = e.getMessage();
        } catch (IOException e) {
            e.printStackTrace();
            LogUtil.e(e, e.getMessage());
            String strMsg = e.getMessage();
        } finally {
            // The file stream is also closed here, which covers the case where the XZ stream
            // failed to construct and was never closed.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    LogUtil.e(e, e.getMessage());
                }
            }
        }

        return totalSize;
    }

}
