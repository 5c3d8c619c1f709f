/*
 * Installs the database bundled with the app at a destination path on a background thread,
 * reporting progress and outcome as numbered events through postEvent from UpdateDBBase. Each
 * start method reads the version from the bundled JSON, decompresses the bundled archive into a
 * tmp_db folder, and renames the extracted file onto the destination. It stores the version only
 * when it is above zero. startExtract first asks the server through CheckLocalDB whether a full
 * update is needed and skips extraction if so, while startExtract4ServerError extracts without
 * asking. An existing destination file ends either method early with its success event.
 */
package com.quamevan.player.updatedb;

import android.content.Context;

import com.quamevan.player.base.R;
import com.quamevan.player.common.FileFunction;
import com.quamevan.player.common.FileUtils;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.download.DownloadErrorCode;
import com.quamevan.player.common.download.FunctionReturnObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ExtractLocalDB extends UpdateDBBase {
    /**
     * Target file of the extraction; FileUtils.getParentPath2 of this path also decides where the
     * tmp_db work folder is created.
     */
    private String mDestDBPath = "";

    public ExtractLocalDB(Context context, String destDBPath) {
        super(context);
        // mContext is inherited from UpdateDBBase and is set here as well as by the super
        // constructor.
        mContext = context;
        mDestDBPath = destDBPath;
    }

    public String getDestDBPath() {
        return mDestDBPath;
    }

    /**
     * Same flow as startExtract but without the server check: it reports success as 1297 rather
     * than 1230 and extracts from getRawLocalDB instead of getRawLocalDBXZ.
     */
    public void startExtract4ServerError() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                postEvent(1228, null);
                String destDBPath = getDestDBPath();
                // An existing destination counts as success without extracting again or touching
                // the saved version.
                if (FileFunction.fileIsExists(destDBPath)) {
                    postEvent(1297, destDBPath);
                    return;
                }

               String jsonPath = getRawLocalJson();
                int localDBVersion = parseLocalJson(jsonPath);
                new CheckLocalDB();
                String dbPath = getRawLocalDB();
                // A version of 0 (JSON unreadable or its code not 200) reports 1231 even though
                // the file has already been moved to the destination.
                if (extracLocal2File(dbPath, getDestDBPath())) {
                    //本地的版本必须大于0，否则返回失败
                    if (localDBVersion > 0) {
                        setSavedDataVersion(localDBVersion);
                        postEvent(1297, destDBPath);
                    }
                    else {
                        postEvent(1231, null);
                    }
                }
                else {
                    postEvent(1231, null);
                }
            }
        }).start();
    }

    public void startExtract() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                postEvent(1228, null);
                String destDBPath = getDestDBPath();
                if (FileFunction.fileIsExists(destDBPath)) {
                    postEvent(1230, destDBPath);
                    return;
                }

               String jsonPath = getRawLocalJson();
                int localDBVersion = parseLocalJson(jsonPath);
                CheckLocalDB checker = new CheckLocalDB();
                // This blocks the worker thread on the network call. A true result posts 1232 and
                // leaves the bundled copy unextracted.
                boolean bNeedCheckDBUpdate = checker.isExpire(localDBVersion);
                if (bNeedCheckDBUpdate) {
                    postEvent(1232, null);
                }
                else {
                    String dbPath = getRawLocalDBXZ();
                    if (extracLocal2File(dbPath, getDestDBPath())) {
                        if (localDBVersion > 0) {
                            setSavedDataVersion(localDBVersion);
                            postEvent(1230, destDBPath);
                        }
                        else {
                            postEvent(1231, null);
                        }
                    }
                    else {
                        postEvent(1231, null);
                    }
                }
            }
        }).start();
    }

    /**
     * Both accessors pass the same raw resource to different FileFunction helpers. This one feeds
     * startExtract4ServerError and the XZ variant feeds startExtract.
     */
    public String getRawLocalDB() {
        return FileFunction.getSharedDBPath(getContext(), R.raw.filmscrapy_db);
    }

    public String getRawLocalDBXZ() {
        return FileFunction.getSharedDBPathXZ(getContext(), R.raw.filmscrapy_db);
    }

    public String getRawLocalJson() {
        return FileFunction.getSharedJsonPath(getContext(), R.raw.filmscrapy_json);
    }

    /**
     * Returns the bundled database version, or 0 when the file cannot be read or its code is not
     * 200. A 0 makes both start methods end with 1231.
     */
    public int parseLocalJson(String jsonPath) {
        int dbVersion = 0;
        try {
            String strJson = FileUtils.readFile(jsonPath);
            UpdateDBInfo infoEx = new UpdateDBInfo();
            infoEx.Parse(strJson);
            if (infoEx.mCode == 200) {
                dbVersion = infoEx.mCurVersion;
            }
        }catch (IOException e) {
            e.printStackTrace();
            LogUtil.e(e, e.getMessage());

        }

        return dbVersion;
    }

    /**
     * Decompresses filePath into tmp_db/<archive name without extension> and then renames the
     * first extracted file to newFilePath. It returns true only when the decompressor reports
     * NO_ERROR, at least one file came out, and the rename succeeded.
     */
    public boolean extracLocal2File(String filePath, String newFilePath) {
        boolean bRet = false;

        // The decompressor's progress is forwarded as event 1229 with the percentage as payload.
        FileFunction.progressCallback cb = new FileFunction.progressCallback() {
            @Override
            public void progress(int nPercent) {
                postEvent(1229, nPercent);
            }
        };

        ArrayList<String> arrName = new ArrayList<String>();
        String DecompressPath = FileUtils.getParentPath2(newFilePath);
        File DecompresFile = new File(DecompressPath, "tmp_db");

        String DecompressFullPath = DecompresFile.getAbsolutePath();
        FileUtils.makeDirs(DecompressFullPath);

        String strFileName = FileUtils.getFileNameNoExt(filePath);

        File unzipFile = new File(DecompresFile, strFileName);
        String unzipfilePath = unzipFile.getAbsolutePath();

        FunctionReturnObject func = UnzipDB.decompressforXZ(getContext(), filePath, unzipfilePath, arrName, cb);
        // The first extracted path and the unzip step are saved to preferences as soon as any file
        // is produced, even if the decompressor then reports an error.
        if (arrName.size() > 0) {
            setPrefExtractFilePath(arrName.get(0));
            setPrefUpdateDBStep(UPDATE_STEP_UNZIP);
        }
        // Only the first name in arrName is used. File.renameTo signals failure by returning
        // false, which leaves bRet false.
        if (func.mRetCode == DownloadErrorCode.NO_ERROR && arrName.size() > 0) {
            String sourceDBFile = arrName.get(0);
            File extractedFile = new File(sourceDBFile);
            try {
                bRet = extractedFile.renameTo(new File(newFilePath));
            }catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(e, e.getMessage());
            }
        }

        return bRet;
    }
}
