/*
 * Persists download and play-cache tasks as DownloadHistory rows through greenDAO and turns rows
 * back into DownloadDBTask objects. Converters map task fields to entities and back, translating
 * status between task codes 1 to 4 and stored codes 0 to 3 and 8. Lookups use query builders, many
 * of them excluding play-mode rows, while targeted edits of sizes, status, mode and paths run as
 * formatted SQL on the session's Database. The InThread methods start plain threads whose results
 * reach callers only as DownloadTaskEvent codes, sent via postEvent or a sticky EventBus post.
 * Cache-size scans compare save-folder entries with paths derived from stored rows.
 */
package com.quamevan.player.paly.download_base;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.quamevan.player.common.FileFunction;
import com.quamevan.player.common.FileUtils;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.download.CacheSettingUtil;
import com.quamevan.player.common.download.DownloadDBTask;
import com.quamevan.player.common.download.DownloadErrorCode;
import com.quamevan.player.common.download.DownloadTaskBase;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.common.download.TaskCookFeedback;
import com.quamevan.player.common.download.TaskStatus;
import com.umeng.analytics.MobclickAgent;
import com.altevia.player.db.film.FilmDBUtil;
import com.altevia.player.db.film.bean.FilmStage;
import com.altevia.player.db.user.DaoMaster;
import com.altevia.player.db.user.DaoSession;
import com.altevia.player.db.user.DownloadHistoryDao;
import com.altevia.player.db.user.PlayHistoryDao;
import com.altevia.player.db.user.bean.DownloadHistory;
import com.altevia.player.db.user.bean.PlayHistory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

public class DownloadDBManager extends DBManagerBase {

    /**
     * Static so that the static helpers such as deletePlayCache and getDownloadCountGroupByFilmId
     * can format their SQL with it. It is assigned only in the constructor, so those helpers need
     * a DownloadDBManager to have been constructed first.
     */
    protected static String mTableName;

    /**
     * Stored STATUS codes. Queries treat 0 as finished and every other value as unfinished. Task
     * statuses 1, 2, 3 and 4 are stored as RUNNING 1, SUCCESSED 0, FAILED 2 and STOP 3, and any
     * other task status is stored as UNKNOW 8.
     */
    public static final int DOWNLOAD_STATUS_STOP = 3;
    public static final int DOWNLOAD_STATUS_UNKNOW = 8;
    public static final int DOWNLOAD_STATUS_SUCCESSED = 0;
    public static final int DOWNLOAD_STATUS_FAILED = 2;
    public static final int DOWNLOAD_STATUS_RUNNING = 1;
    public static final int PLAY_STATUS = 99;
    private ArrayList<DownloadDatasBase.TaskRequestDelete> mDeleteAutoIdList;
    private boolean mIsDownloaded = false;
    private DownloadTaskBase mNewTask;


    public DownloadDBManager(Context context) {
        super(context);
        mTableName = "DownloadHistory";
    }

    /**
     * Opens its own DevOpenHelper on a database named WMUserDB, empties the download history table
     * and inserts 100 sample rows. Status i % 3 cycles through 0, 1 and 2, so the rows alternate
     * between succeeded, running and failed.
     */
    public void TestUserDB()
    {
        // do test
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(getContext(), "WMUserDB");
        SQLiteDatabase db = helper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        DaoSession session = daoMaster.newSession();
        DownloadHistoryDao downloadHistoryDao = session.getDownloadHistoryDao();
        // deleteAll removes every existing download history row before seeding, so running this
        // discards real entries as well.
        downloadHistoryDao.deleteAll();

        for (int i = 0; i < 100; i++) {
            DownloadHistory downloadHistory = new DownloadHistory();
            downloadHistory.setName(String.format("生化危机%d", i));
            downloadHistory.setCreate_time(getCurTime());
            downloadHistory.setDownload_size(13451133l);
            downloadHistory.setTotal_size(1345221133l);
            downloadHistory.setSource("搜狐");
            downloadHistory.setDone_time(0l);
            downloadHistory.setDownload_path("tv.souhu.com/aaaaa.html");

            downloadHistory.setFilm_id("111");
            downloadHistory.setFilm_stage_id(123l);
            downloadHistory.setFilm_stage_name("上集");
            downloadHistory.setFilm_auto_id(111l);
            downloadHistory.setStatus(i % 3);
            downloadHistory.setImage_url("/sdcard/com.altevia.wmplayer/1.png");
            downloadHistory.setLocal_path("/sdcard/com.altevia.wmplayer/1.mkv");

            // An insert failure is logged and the loop carries on with the next sample row.
            try {
                downloadHistoryDao.insert(downloadHistory);
            } catch (SQLException ex) {
                ex.getMessage();
                ex.printStackTrace();
                LogUtil.e(ex, ex.getMessage());
            }
        }


    }

    /**
     * Runs restoreTask on a new thread. Results arrive only as the events restoreTask posts, and
     * its returned count is dropped.
     */
    public void loadTaskFromDBInThread()
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                restoreTask();
            }
        }).start();
    }

    /**
     * Runs restoreNotCompletedTask on a new thread. Listeners receive one 1045 event per
     * unfinished row, and the returned count is dropped.
     */
    public void loadNotCompletedTaskFromDBInThread()
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                restoreNotCompletedTask();
            }
        }).start();
    }

    /**
     * Keeps the task in mNewTask and saves it on a new thread through saveNewTask2DB. The
     * DownloadDBTask that method returns does not reach the caller; only the sticky count event it
     * posts does.
     */
    public void saveTask2DBInThread(DownloadTaskBase newtask)
    {
        mNewTask = newtask;
        final DownloadTaskBase taskToSave = newtask;
        new Thread(new Runnable() {
            @Override
            public void run() {
                saveNewTask2DB(taskToSave);
            }
        }).start();
    }

    /**
     * Runs loadPlayHistory on a new thread, so the save-folder scan and folder sizing stay off the
     * calling thread.
     */
    public void loadPlayFromDBInThread()
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadPlayHistory();
            }
        }).start();
    }

    public void deleteTaskFromDBInThread(final ArrayList<DownloadDatasBase.TaskRequestDelete> deleteAutoIdList,final boolean isDownloaded)
    {
        // The fields keep the latest request; the worker thread reads the parameters.
        mDeleteAutoIdList = deleteAutoIdList;
        mIsDownloaded = isDownloaded;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Builds a single WHERE clause that joins the ids with or. For ids 5 and 9 it
                // yields " _id=5  or  _id=9 ", so the whole batch is removed by one delete
                // statement.
                String sql = "";
                for (int i = 0; i < deleteAutoIdList.size(); i++) {
                    String _sql = String.format(" _id=%d ",deleteAutoIdList.get(i).mAutoId);
                    if (sql.length() == 0) {
                        sql = _sql;
                    }
                    else
                    {
                        sql = sql  + " or " + _sql;
                    }
                }

                // An empty list leaves sql empty, so no delete runs, but the completion event and
                // the count are still posted below.
                if (sql.length() > 0) {
                    // The statement runs on the shared session's Database rather than through the
                    // DAO, so entities cached in the session for those ids are not evicted here.
                    Database db = DBManagerBase.getSession(getContext()).getDatabase();
                    String delsql = String.format("delete from %s where ",mTableName);
                    delsql = delsql + sql;
                    try {
                        if (delsql.length() > 0) {
                            db.execSQL(delsql);
                        }

                    }
                    catch (SQLException ex)
                    {
                        ex.getMessage();
                        ex.printStackTrace();
                        LogUtil.e(ex,ex.getMessage());
                    }

                }
                // The event code tells listeners which list the deletion came from: 1008 when
                // isDownloaded is true and 1010 otherwise.
                if (isDownloaded) {
                    DownloadTaskEvent event = new DownloadTaskEvent(1008, null);
                    postEvent(event);
                }
                else
                {
                    DownloadTaskEvent event = new DownloadTaskEvent(1010, null);
                    postEvent(event);
                }
                // Refreshes the sticky count of unfinished downloads after the rows are gone.
                postDownloadCount();
            }
        }).start();
    }

    /**
     * Decides whether a save-folder entry belongs to a known path. Names in the fixed list always
     * count as belonging. A path ending in cfg loses its last four characters, so
     * "/save/movie.cfg" is compared as "/save/movie". If the result is a directory, each known
     * path that exists as a file is replaced by its parent folder before comparing, so
     * "/save/movie/index.m3u8" matches "/save/movie". Otherwise the two strings must be equal.
     */
    private static boolean isDownload(String filepath , ArrayList<String> plist)
    {
        String[] setingfile = {"download_stat.bin","seq_id","setting.cfg","statstorage_v5.xml","xluagc_seq_id","xluagc_statstorage_v5.xml"};
        boolean isdownloadfile = false;
        for (int i = 0; i < setingfile.length; i++) {
            if (filepath.endsWith(setingfile[i])) {
                isdownloadfile = true;
                return isdownloadfile;
            }
        }
        if (filepath.endsWith("cfg")) {
            filepath = filepath.substring(0,filepath.length() - 4);
        }
        boolean isFolder = FileUtils.isDirecotry(filepath);
        for (int i = 0; i < plist.size(); i++) {
            String path = plist.get(i);
            if (isFolder) {
                if (FileUtils.fileIsExists(path)) {
                    path = FileUtils.getParentPath(path);

                }
                if (path.equals(filepath)) {
                    isdownloadfile = true;
                    break;
                }
            }
            else
            {
                if (path.equals(filepath)) {
                    isdownloadfile = true;
                    break;
                }
            }
        }
        return isdownloadfile;
    }

    /**
     * Removes every play-mode row in one statement, whatever its status. A failure is sent to the
     * analytics error report as well as logged.
     */
    public static void deletePlayCache(Context context)
    {
        Database db = DBManagerBase.getSession(context).getDatabase();
        String sql = String.format("delete from %s where DOWNLOAD_MODE =%d",mTableName,DownloadTaskBase.TASK_MODE_PLAY);
        try {
            if (sql.length() > 0) {
                db.execSQL(sql);
            }
        }
        catch (SQLException ex)
        {
            MobclickAgent.reportError(UtilBase.getAppContext(),ex);
            ex.getMessage();
            ex.printStackTrace();
            LogUtil.e(ex,ex.getMessage());
        }
    }

    /**
     * Accumulators filled by getPlayCache and getPlayCacheEx. Both methods add with +=, so pass a
     * fresh instance whose fields start at zero.
     */
    public static class CacheFileSize
    {
        public long mCacheFileSize = 0;
        public long mDownloadFileSize = 0;
        public long mFreeSize = 0;
    }

    //缓存数据
    public static boolean getPlayCacheEx(Context context , CacheFileSize cacheFileSize , ArrayList<String> cacheFileList)
    {
        // Reads only play-mode rows and derives a known path for each. Group or unknown-mode rows
        // with no local path get the folder from DownloadManagerBase.getSaveFolder, and rows whose
        // local path exists as a file use its parent folder. Every save-folder entry is then
        // sized: entries that match a known path are listed and added to mCacheFileSize, and all
        // others go to mDownloadFileSize. Returns false when both totals are zero or less, as
        // happens when the folder is empty or missing.
        DaoSession session = DownloadDBManager.getSession(context);
        DownloadHistoryDao downloadHistoryDao = session.getDownloadHistoryDao();
        QueryBuilder<DownloadHistory> qb = session.queryBuilder(DownloadHistory.class);
        List<DownloadHistory> historyList = qb.where(DownloadHistoryDao.Properties.Download_mode.eq(DownloadTaskBase.TASK_MODE_PLAY)).list();

        ArrayList<String> lastPath = new ArrayList<String>();
        for (int i = 0; i < historyList.size(); i++) {
            DownloadHistory downloadHistory = historyList.get(i);
            String path = downloadHistory.getLocal_path();
            if (downloadHistory.getDownload_mode() == DownloadTaskBase.TASK_MODE_GROUP ||
                    downloadHistory.getDownload_mode() == DownloadTaskBase.TASK_MODE_UNKNOW) {
                if (path == null || path.length() <= 0) {
                    String savePath = DownloadManagerBase.getSavePath();
                    DownloadDBTask task = Entity2Task(downloadHistory);
                    path = DownloadManagerBase.getSaveFolder(task.mTaskBase.mLocalUrl, task.mTaskBase.mInitUrl, task.mTaskBase.mFilm_stage_name, task.mTaskBase.mName);
                }
                else
                {
                    if (FileUtils.fileIsExists(path)) {
                        path = FileUtils.getParentPath(path);
                    }
                }
            }
            if (path != null && path.length() > 0) {
                // Rows with no usable path add nothing here, so any files they own end up in the
                // download total below.
                lastPath.add(path);
            }
        }
        String folderPath = DownloadManagerBase.getSavePath();
        try {
            File file = new File(folderPath);
            // listFiles returns null when the folder is missing or unreadable, and in that case
            // the whole scan is skipped.
            File[] fileList = file.listFiles();

            if (fileList != null) {
                for (int i = 0; i < fileList.length; i++) {
                    String filepath = fileList[i].getAbsolutePath();

                    boolean checkOut = isDownload(filepath, lastPath);
                    File cacheFile = new File(filepath);
                    // A folder is sized with CacheSettingUtil.getFolderSize. An entry that no
                    // longer exists counts as 0 bytes but is still classified.
                    long cacheFileSizeval = 0;
                    if (cacheFile.exists()) {
                        if (cacheFile.isFile()) {
                            cacheFileSizeval = cacheFile.length();
                        }
                        else
                        {
                            cacheFileSizeval = CacheSettingUtil.getFolderSize(filepath);
                        }
                    }
                    if (checkOut) {
                        cacheFileList.add(filepath);
                        cacheFileSize.mCacheFileSize += cacheFileSizeval;
                    }
                    else
                    {
                        cacheFileSize.mDownloadFileSize+=cacheFileSizeval;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            LogUtil.e(ex, ex.getMessage());
        }
        if (cacheFileSize.mCacheFileSize <= 0 && cacheFileSize.mDownloadFileSize <= 0) {
            return false;
        }
        return true;
    }

    //下载数据-
    public static boolean getPlayCache(Context context, CacheFileSize cacheFileSize, ArrayList<String> cacheFileList) {
        // Reads every row that is not in play mode and derives a known path for each. Save-folder
        // entries that match no known path count as cache: they are listed in cacheFileList and
        // added to mCacheFileSize. mDownloadFileSize sums only the paths of succeeded rows, so a
        // half-finished download's folder counts toward neither total. Returns false when both
        // totals are zero or less.
        DaoSession session = DownloadDBManager.getSession(context);
        DownloadHistoryDao downloadHistoryDao = session.getDownloadHistoryDao();
        QueryBuilder<DownloadHistory> qb = session.queryBuilder(DownloadHistory.class);
        List<DownloadHistory> historyList = qb.where(DownloadHistoryDao.Properties.Download_mode.notEq(DownloadTaskBase.TASK_MODE_PLAY)).list();
        ArrayList<String> lastPath = new ArrayList<String>();
        ArrayList<String> lastPath02 = new ArrayList<String>();
        for (int i = 0; i < historyList.size(); i++) {
            DownloadHistory downloadHistory = historyList.get(i);
            String path = downloadHistory.getLocal_path();
            if (downloadHistory.getDownload_mode() == DownloadTaskBase.TASK_MODE_GROUP ||
                    downloadHistory.getDownload_mode() == DownloadTaskBase.TASK_MODE_UNKNOW) {
                // With no stored local path, the folder name is rebuilt from the row as "__" +
                // name + stage name + "__" + MD5 of the init url + "__". The name "Movie" with
                // stage "Part1" becomes "__MoviePart1__<md5>__" under the save path. A null stage
                // name is treated as empty.
                if (path == null || path.length() <= 0)
                {
                    String savePath = DownloadManagerBase.getSavePath();
                    String initurl = downloadHistory.getInit_url();
                    String md5key = FileFunction.MD5String(initurl);
                    String name = downloadHistory.getFilm_stage_name();
                    String initName = downloadHistory.getName();
                    if (name == null) {
                        name = "";
                    }
                    String subFolderName = "__" + initName + name + "__" + md5key + "__";
                    path = new File(savePath, subFolderName).getAbsolutePath();
                }

                else
                {
                    // A stored playlist file (m3u8, ffconcat or their _play variants) stands for
                    // the folder that holds its segments, so its parent folder is used. Any other
                    // existing file keeps its own path.
                    if (FileUtils.fileIsExists(path)) {
                        String ext = FileUtils.getExtName(path);
                        if (ext.equals("m3u8") || ext.equals("ffconcat") || ext.equals("m3u8_play") || ext.equals("ffconcat_play")) {
                            path = FileUtils.getParentPath(path);
                        }
                    }
                }
            }
            // Succeeded rows are also collected in lastPath02, which feeds the download total
            // computed after the scan.
            if (path != null && path.length() > 0) {
                if (downloadHistory.getStatus() == DOWNLOAD_STATUS_SUCCESSED) {
                    lastPath02.add(path);
                }
                lastPath.add(path);
            }

        }
        String folderPath = DownloadManagerBase.getSavePath();
        try {
            File file = new File(folderPath);
            File[] fileList = file.listFiles();
            if (fileList != null) {
                for (int i = 0; i < fileList.length; i++) {
                    String filepath = fileList[i].getAbsolutePath();
                    boolean checkOut = isDownload(filepath, lastPath);
                    // Only entries that belong to no non-play row are treated as cache and offered
                    // in cacheFileList.
                    if (!checkOut) {
                        cacheFileList.add(filepath);
                        File cacheFile = new File(filepath);
                        long cacheFileSizeval = 0;
                        if (cacheFile.exists()) {
                            if (cacheFile.isFile()) {
                                cacheFileSize.mCacheFileSize += cacheFile.length();
                            } else {
                                cacheFileSizeval = CacheSettingUtil.getFolderSize(filepath);
                                cacheFileSize.mCacheFileSize += cacheFileSizeval;
                            }
                        }
                    }
                }
            }

            // Sizes the succeeded paths directly, whether or not they sit inside the save folder,
            // and skips any path that no longer exists.
            for (int i = 0; i < lastPath02.size(); i++) {
                String filePath = lastPath02.get(i);
                File downFile = new File(filePath);
                if (downFile.exists()) {
                    if (downFile.isFile()) {
                        cacheFileSize.mDownloadFileSize += downFile.length();
                    } else {
                        long downsize = CacheSettingUtil.getFolderSize(filePath);
                        cacheFileSize.mDownloadFileSize += downsize;
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            LogUtil.e(ex, ex.getMessage());
        }
        if (cacheFileSize.mCacheFileSize <= 0 && cacheFileSize.mDownloadFileSize <= 0) {
            return false;
        }
        return true;
    }

    /**
     * Runs getPlayCache with fresh accumulators and posts event 1302 carrying the list of
     * unmatched save-folder entries. The sizes are discarded, and the length of the list is
     * returned.
     */
    public int loadPlayHistory()
    {
        CacheFileSize cacheFileSize = new CacheFileSize();
        ArrayList<String> filelist = new ArrayList<String>();
        getPlayCache(getContext(),cacheFileSize,filelist);
        DownloadTaskEvent event = new DownloadTaskEvent(1302,filelist);
        postEvent(event);
        return filelist.size();
    }

    /**
     * Checks the play history by film id. A stage index of 0 or more narrows the match to that
     * stage, while a negative index matches any stage of the film.
     */
    protected boolean isPlayed(DaoSession session , String filmid , long film_stage_index)
    {
        PlayHistoryDao playHistoryDao = session.getPlayHistoryDao();
        QueryBuilder<PlayHistory> qb;
        if (film_stage_index >= 0) {
            qb = session.queryBuilder(PlayHistory.class).where(PlayHistoryDao.Properties.Film_id.eq(filmid),PlayHistoryDao.Properties.Film_stage_index.eq(film_stage_index));
        }
        else
        {
            qb = session.queryBuilder(PlayHistory.class).where(PlayHistoryDao.Properties.Film_id.eq(filmid));
        }
        return qb.count() > 0;
    }
    /**
     * The same check keyed by the film's auto id. Here only a stage id above 0 narrows the match,
     * so a stage id of 0 matches any stage.
     */
    protected boolean isPlayed(DaoSession session ,long film_auto_id, long film_stage_id)
    {
        PlayHistoryDao playHistoryDao = session.getPlayHistoryDao();
        QueryBuilder<PlayHistory> qb;
        if (film_stage_id > 0) {
            qb = session.queryBuilder(PlayHistory.class).where(PlayHistoryDao.Properties.Film_auto_id.eq(film_auto_id),PlayHistoryDao.Properties.Film_stage_id.eq(film_stage_id));
        }
        else
        {
            qb = session.queryBuilder(PlayHistory.class).where(PlayHistoryDao.Properties.Film_auto_id.eq(film_auto_id));
        }
        return qb.count() > 0;
    }

    /**
     * Posts event 1045 with a converted task for each non-play row whose status is not succeeded.
     * The return value counts all non-play rows, succeeded ones included.
     */
    public int restoreNotCompletedTask()
    {
        Context context = getContext();
        DaoSession session = DBManagerBase.getSession(context);
        DownloadHistoryDao downloadHistoryDao = session.getDownloadHistoryDao();
        List<DownloadHistory> list = session.queryBuilder(DownloadHistory.class)
                .where(DownloadHistoryDao.Properties.Download_mode.notEq(DownloadTaskBase.TASK_MODE_PLAY)).list();
        for (int i = 0; i < list.size(); i++) {
            DownloadHistory f = list.get(i);
            // The query can return an entity already cached in the session. refresh reloads its
            // columns from the table, so values written by this class's raw SQL updates are picked
            // up.
            session.refresh(f);
            downloadHistoryDao.refresh(f);
            int status = f.getStatus();
            if (status != DOWNLOAD_STATUS_SUCCESSED) {
                DownloadDBTask task = Entity2Task(f);
                DownloadTaskEvent event = new DownloadTaskEvent(1045, task);
                postEvent(event);
                LogUtil.d("restoreNotCompletedTask: path  =",task.mTaskBase.mLocalUrl);
            }
        }
        return list.size();
    }

    /**
     * Replays every non-play row as an event: succeeded rows go out as 1032 after mIsPlayed and
     * mIsOnline are set, and the rest go out as 1005. Event 1007 then carries a
     * ReportDownloadCount of the two tallies. With 3 succeeded and 2 unfinished rows, it posts
     * ReportDownloadCount(2, 3) and returns 5.
     */
    public int restoreTask()
    {
        Context context = getContext();
        DaoSession session = DBManagerBase.getSession(context);
        DownloadHistoryDao downloadHistoryDao = session.getDownloadHistoryDao();
        List<DownloadHistory> list = session.queryBuilder(DownloadHistory.class)
                .where(DownloadHistoryDao.Properties.Download_mode.notEq(DownloadTaskBase.TASK_MODE_PLAY)).list();
        int count = 0;
        int runningCount = 0;
        int doneCount = 0;
        for (int i = 0; i < list.size(); i++) {
            DownloadHistory f = list.get(i);
            session.refresh(f);
            downloadHistoryDao.refresh(f);
            DownloadDBTask task = Entity2Task(f);
            int status = f.getStatus();
            if (status == DOWNLOAD_STATUS_SUCCESSED) {
                // The stage index is passed to isPlayed only when the task's stage auto id is
                // above -1. Otherwise -1 makes isPlayed match on the film id alone.
                long stage_index = -1;
                if (task.mTaskBase.mFilm_stage_auto_id > -1)
                {
                    stage_index = task.mTaskBase.mFilm_stage_index;
                }
                task.mIsPlayed = isPlayed(session,task.mTaskBase.mFilm_id,stage_index);
                // A film counts as online when the film database still lists at least one source
                // for its film id.
                if(FilmDBUtil.getFilmSourceCount(context,task.mTaskBase.mFilm_id) > 0)
                {
                    task.mIsOnline = true;
                }
                else
                {
                    task.mIsOnline = false;
                }

                DownloadTaskEvent event = new DownloadTaskEvent(1032, task);
                postEvent(event);
                doneCount++;
            }
            else
            {
                DownloadTaskEvent event = new DownloadTaskEvent(1005, task);
                postEvent(event);
                runningCount++;
                LogUtil.d("restoreNotCompletedTask: path  =",task.mTaskBase.mLocalUrl);

            }

        }
        count = list.size();
        ReportDownloadCount reportDownloadCount = new ReportDownloadCount(runningCount,doneCount);
        DownloadTaskEvent event = new DownloadTaskEvent(1007,reportDownloadCount);
        postEvent(event);
        return count;
    }

    /**
     * Returns the number of matching rows, not a boolean, and callers compare it with 0.
     */
    private int isExist(DaoSession session , WhereCondition cond, WhereCondition... condMore)
    {
        QueryBuilder<DownloadHistory> qb =  session.queryBuilder(DownloadHistory.class)
                .where(cond,condMore);
        List<DownloadHistory> list = qb.list();
        return list.size();
    }
    /**
     * Runs the conditions with no ordering, so callers that take element 0 get whichever row the
     * database returns first.
     */
    private List<DownloadHistory> findEntity(DaoSession session , WhereCondition cond, WhereCondition... condMore)
    {
        QueryBuilder<DownloadHistory> qb =  session.queryBuilder(DownloadHistory.class)
                .where(cond,condMore);
        return qb.list();
    }

    /**
     * Writes only TOTAL_SIZE for one row id. A missing id changes nothing, and a SQL failure is
     * only logged.
     */
    public void UpdateGroupFileSize(long autoId , long totalSize)
    {
        DaoSession session = DBManagerBase.getSession(getContext());
        Database database = session.getDatabase();
        String sql = String.format("update %s set TOTAL_SIZE=%d where _id=%d",mTableName,totalSize,autoId);
        try {
            if (sql.length() > 0) {
                database.execSQL(sql);
            }
        }
        catch (SQLException ex)
        {
            ex.printStackTrace();
            LogUtil.e(ex,ex.getMessage());
        }
    }

    /**
     * Switches one row's DOWNLOAD_MODE. This decides whether the play-mode filters elsewhere in
     * this class include the row or exclude it.
     */
    public void UpdateTaskMode(long autoId ,int taskmode)
    {
        Database database = DBManagerBase.getSession(getContext()).getDatabase();
        String sql = String.format("update %s set  DOWNLOAD_MODE=%d where _id=%d ",
                mTableName,taskmode,autoId);
        try {
            if (sql.length() > 0) {
                database.execSQL(sql);
            }
        }
        catch (SQLException ex)
        {
            ex.printStackTrace();
            LogUtil.e(ex,ex.getMessage());
        }
    }

    /**
     * Marks a group task finished in one statement. Both sizes become taskstatus.mFileSize, so
     * progress reads as complete. STATUS becomes 0, DONE_TIME the current time and LOCAL_PATH the
     * given path. The path is bound as a ? parameter, so quotes inside it stay part of the value.
     * The unfinished count is posted only when the statement does not throw.
     */
    public void UpdateGroupDone(long autoId , String localpath , TaskStatus taskstatus)
    {
        long totalsize = taskstatus.mFileSize;
        long finishsize = taskstatus.mFileSize;
        DaoSession session = DBManagerBase.getSession(getContext());
        Database database = session.getDatabase();
        String sql = String.format("update %s set TOTAL_SIZE=%d , DOWNLOAD_SIZE=%d , STATUS=%d , DONE_TIME=%d , LOCAL_PATH=? where _id=%d ",
                mTableName,totalsize,finishsize,DOWNLOAD_STATUS_SUCCESSED,getCurTime(),autoId);
        try {
            if (sql.length() > 0) {

                database.execSQL(sql, new Object[]{localpath});
                postDownloadCount();
            }
        }
        catch (SQLException ex)
        {
            ex.printStackTrace();
            LogUtil.e(ex,ex.getMessage());
        }
    }

    /**
     * Minimum gap, in milliseconds, between two writes of running progress.
     */
    private static final long UPDATED_TIMER_MAX = 2000;
    /**
     * One timestamp for the whole manager, shared by all tasks. A running update for any task
     * within 2000 ms of the previous write, whichever task that write was for, is skipped.
     */
    private long mLastUpdatedStatusTime = 0;
    /**
     * Persists progress for one row. A running update (task status 1) is dropped if less than
     * UPDATED_TIMER_MAX ms have passed since the last write. After a write at 10,000 ms, a running
     * update at 11,500 is skipped and one at 12,100 is written. Any other status is always written
     * and resets the timer.
     */
    public void UpdateStatus(long autoId , TaskStatus taskstatus)
    {
        long curTime  = System.currentTimeMillis();
        // throttle database writes while the task is running
        if (taskstatus.mTaskStatus == 1) {
            if ((curTime - mLastUpdatedStatusTime) < UPDATED_TIMER_MAX) {
                return;
            }
        }

        mLastUpdatedStatusTime = curTime;

        DaoSession session = DBManagerBase.getSession(getContext());
        Database database = session.getDatabase();
        String sql = "";
        // Success (task status 2) writes the sizes, STATUS 0 and the finish time with no condition
        // on the current status.
        if (taskstatus.mTaskStatus == 2) {
            sql = String.format("update %s set TOTAL_SIZE=%d , DOWNLOAD_SIZE=%d , STATUS=%d , DONE_TIME=%d where _id=%d ",
                    mTableName,taskstatus.mFileSize,taskstatus.mDownloadSize,DOWNLOAD_STATUS_SUCCESSED,getCurTime(),autoId);
            LogUtil.d("DownloadDBManager->UpdateStatus: task successed , exec sql :",sql);
        }
        else {
            // Other statuses go through Download2DBStatus. The STATUS <> 0 guard keeps a late
            // running or failed report from turning a finished row back into an unfinished one.
            int status = Download2DBStatus(taskstatus.mTaskStatus);
            sql = String.format("update %s set TOTAL_SIZE=%d , DOWNLOAD_SIZE=%d , STATUS=%d where _id=%d and STATUS <> %d ",
                    mTableName, taskstatus.mFileSize, taskstatus.mDownloadSize, status, autoId,DOWNLOAD_STATUS_SUCCESSED);
            LogUtil.d("DownloadDBManager->UpdateStatus: task running , exec sql :",sql);
        }
        try {
            if (sql.length() > 0) {
                database.execSQL(sql);
                LogUtil.d("DownloadDBManager->UpdateStatus: exec sql  ok");
            }

        }
        catch (SQLException ex)
        {
            LogUtil.d("DownloadDBManager->UpdateStatus:exec sql failed.",ex.getMessage());
        }
        // The unfinished count changes only on success, so it is posted only then, even if the
        // statement failed and was only logged.
        if (taskstatus.mTaskStatus == 2) {
            postDownloadCount();
        }
    }

    /**
     * Stores the absolute path of mFileName inside mSavePath as LOCAL_PATH for the feedback's row
     * id. A save path "/data/dl" with the file "a.mp4" gives "/data/dl/a.mp4", bound as a
     * parameter.
     */
    public void UpdateTaskFeedback(TaskCookFeedback taskCookFeedback)
    {
        DaoSession session = DBManagerBase.getSession(getContext());
        Database database = session.getDatabase();
        File file = new File(taskCookFeedback.mSavePath,taskCookFeedback.mFileName);
        String filename = file.getAbsolutePath();
        String sql  = String.format("update %s set LOCAL_PATH=? where _id=%d",mTableName,taskCookFeedback.mAutoId);
        try {
            if (sql.length() > 0) {
                database.execSQL(sql, new Object[]{filename});
            }
        }
        catch (SQLException e)
        {
            LogUtil.d("UpdateTaskFeedback:failed , err=",e.getMessage());
            e.getMessage();
            e.printStackTrace();
        }
    }

    /**
     * Builds a full entity for an existing row, copying the id, create time and finish time from
     * the DownloadDBTask so that updateTask2DB can overwrite the whole row. The film stage index
     * is stored in the Reserve1 column, and sizes come from the task status whatever the mode.
     */
    public DownloadHistory DBTask2DBEntity(DownloadDBTask dbTask)
    {
        DownloadHistory downloadHistory = new DownloadHistory();
        downloadHistory.setId(dbTask.mAutoId);
        downloadHistory.setFilm_auto_id(dbTask.mTaskBase.mFilm_auto_id);
        downloadHistory.setDownload_path(dbTask.mTaskBase.mDownloadUrl);
        downloadHistory.setFilm_id(dbTask.mTaskBase.mFilm_id);
        downloadHistory.setFilm_stage_id(dbTask.mTaskBase.mFilm_stage_auto_id);
        downloadHistory.setFilm_stage_name(dbTask.mTaskBase.mFilm_stage_name);
        downloadHistory.setImage_url(dbTask.mTaskBase.mImgPath);
        downloadHistory.setLocal_path(dbTask.mTaskBase.mLocalUrl);
        downloadHistory.setSource(dbTask.mTaskBase.mSource);
        downloadHistory.setName(dbTask.mTaskBase.mName);
        downloadHistory.setDownload_size(dbTask.mTaskBase.mStatus.mDownloadSize);
        downloadHistory.setTotal_size(dbTask.mTaskBase.mStatus.mFileSize);
        downloadHistory.setStatus(Download2DBStatus(dbTask.mTaskBase.mStatus.mTaskStatus));
        downloadHistory.setCreate_time(dbTask.mCreateTime);
        downloadHistory.setDone_time(dbTask.mFinishedTime);
        downloadHistory.setDownload_mode(dbTask.mTaskBase.mTaskMode);
        downloadHistory.setDownload_file_index(dbTask.mTaskBase.mDownloadFileIndex);
        downloadHistory.setSub_file_count(dbTask.mTaskBase.mSubfilecount);
        downloadHistory.setInit_url(dbTask.mTaskBase.mInitUrl);
        downloadHistory.setReserve1(dbTask.mTaskBase.mFilm_stage_index);
        return downloadHistory;
    }
    /**
     * Builds an entity for a new row. No id, create time or finish time is set, so saveNewTask2DB
     * stamps the create time before inserting.
     */
    public DownloadHistory Task2DBEntity(DownloadTaskBase taskBase)
    {
        DownloadHistory downloadHistory = new DownloadHistory();

        downloadHistory.setFilm_auto_id(taskBase.mFilm_auto_id);
        downloadHistory.setDownload_path(taskBase.mDownloadUrl);
        downloadHistory.setFilm_id(taskBase.mFilm_id);
        downloadHistory.setFilm_stage_id(taskBase.mFilm_stage_auto_id);
        downloadHistory.setFilm_stage_name(taskBase.mFilm_stage_name);
        downloadHistory.setImage_url(taskBase.mImgPath);
        downloadHistory.setLocal_path(taskBase.mLocalUrl);
        downloadHistory.setSource(taskBase.mSource);
        downloadHistory.setName(taskBase.mName);
        downloadHistory.setDownload_size(taskBase.mStatus.mDownloadSize);
        downloadHistory.setTotal_size(taskBase.mStatus.mFileSize);
        downloadHistory.setStatus(Download2DBStatus(taskBase.mStatus.mTaskStatus));
        downloadHistory.setDownload_mode(taskBase.mTaskMode);
        downloadHistory.setSub_file_count(taskBase.mSubfilecount);
        downloadHistory.setDownload_file_index(taskBase.mDownloadFileIndex);
        // For group tasks, the aggregate sizes replace the per-file status sizes set just above.
        if (taskBase.mTaskMode == DownloadTaskBase.TASK_MODE_GROUP) {
            downloadHistory.setTotal_size(taskBase.mTotalSize);
            downloadHistory.setDownload_size(taskBase.mDownloadSize);
        }
        downloadHistory.setInit_url(taskBase.mInitUrl);
        downloadHistory.setReserve1(taskBase.mFilm_stage_index);
        return downloadHistory;
    }


    /**
     * Copies the task's fields onto an existing entity in place, leaving its id, create time and
     * finish time untouched. Sizes always come from mStatus, with no group override as in
     * Task2DBEntity.
     */
    public void UpdateEntity(DownloadTaskBase taskBase ,DownloadHistory f)
    {
        f.setFilm_auto_id(taskBase.mFilm_auto_id);
        f.setDownload_path(taskBase.mDownloadUrl);
        f.setFilm_id(taskBase.mFilm_id);
        f.setFilm_stage_id(taskBase.mFilm_stage_auto_id);
        f.setFilm_stage_name(taskBase.mFilm_stage_name);
        f.setImage_url(taskBase.mImgPath);
        f.setLocal_path(taskBase.mLocalUrl);
        f.setSource(taskBase.mSource);
        f.setName(taskBase.mName);
        f.setDownload_size(taskBase.mStatus.mDownloadSize);
        f.setTotal_size(taskBase.mStatus.mFileSize);
        f.setStatus(Download2DBStatus(taskBase.mStatus.mTaskStatus));
        f.setDownload_mode(taskBase.mTaskMode);
        f.setSub_file_count(taskBase.mSubfilecount);
        f.setDownload_file_index(taskBase.mDownloadFileIndex);

        f.setInit_url(taskBase.mInitUrl);
        f.setReserve1(taskBase.mFilm_stage_index);
    }

    /**
     * Reverses the entity builders. STATUS is translated with DBStatus2Download, so a stored STOP
     * 3 and UNKNOW 8 both come back as task status 4. The stored sizes fill both the status sizes
     * and mTotalSize/mDownloadSize. A null DONE_TIME leaves mFinishedTime at its default.
     */
    public static DownloadDBTask Entity2Task(DownloadHistory downloadHistory) {
        DownloadDBTask task = new DownloadDBTask();
        task.mAutoId = downloadHistory.getId();
        task.mCreateTime = downloadHistory.getCreate_time();
        if (downloadHistory.getDone_time() != null) {
            task.mFinishedTime = downloadHistory.getDone_time();
        }
        task.mTaskBase = new DownloadTaskBase();
        task.mTaskBase.mDownloadUrl = downloadHistory.getDownload_path();
        task.mTaskBase.mLocalUrl = downloadHistory.getLocal_path();
        task.mTaskBase.mFilm_auto_id = downloadHistory.getFilm_auto_id();
        task.mTaskBase.mFilm_id = downloadHistory.getFilm_id();
        task.mTaskBase.mFilm_stage_auto_id = downloadHistory.getFilm_stage_id();
        task.mTaskBase.mFilm_stage_name = downloadHistory.getFilm_stage_name();
        task.mTaskBase.mImgPath = downloadHistory.getImage_url();
        task.mTaskBase.mName = downloadHistory.getName();
        task.mTaskBase.mSource = downloadHistory.getSource();
        task.mTaskBase.mInitUrl = downloadHistory.getInit_url();
        task.mTaskBase.mStatus = new TaskStatus();
        task.mTaskBase.mStatus.mTaskStatus = DBStatus2Download(downloadHistory.getStatus());
        task.mTaskBase.mStatus.mDownloadSize = downloadHistory.getDownload_size();
        task.mTaskBase.mStatus.mFileSize = downloadHistory.getTotal_size();
        task.mTaskBase.mTaskMode = downloadHistory.getDownload_mode();
        task.mTaskBase.mSubfilecount = downloadHistory.getSub_file_count();
        task.mTaskBase.mDownloadFileIndex = downloadHistory.getDownload_file_index();
        task.mTaskBase.mTotalSize = downloadHistory.getTotal_size();
        task.mTaskBase.mDownloadSize = downloadHistory.getDownload_size();
        // Reserve1 holds the stage index. A row with no value there reads as -1, which
        // restoreTask's isPlayed lookup treats as any stage.
        if (downloadHistory.getReserve1() == null) {
            task.mTaskBase.mFilm_stage_index = -1;
        }
        else
        {
            task.mTaskBase.mFilm_stage_index = downloadHistory.getReserve1();
        }
        return task;
    }

    /**
     * Updates the row only if its id exists. Returns 0 on success and also when no row matched,
     * and DownloadErrorCode.TASK_SQLEXCEPTION when the update throws.
     */
    public int updateTask2DB(DownloadDBTask task)
    {
        DaoSession session = DBManagerBase.getSession(getContext());
        DownloadHistoryDao downloadHistoryDao = session.getDownloadHistoryDao();
        WhereCondition where = DownloadHistoryDao.Properties.Id.eq(task.mAutoId);
        int ret = 0;
        int existCount = isExist(session,where);
        if (existCount > 0) {
            try {
                DownloadHistory historyitem = DBTask2DBEntity(task);
                downloadHistoryDao.update(historyitem);
            }
            catch (SQLException ex)
            {
                ex.printStackTrace();
                LogUtil.e(ex,ex.getMessage());
                ret = DownloadErrorCode.TASK_SQLEXCEPTION;
            }
        }
        return ret;
    }

    /**
     * A null or empty init url returns null without querying. Otherwise the first row with that
     * init url, in any mode, is converted to a task.
     */
    public DownloadDBTask findTask(String init_url)
    {
        if (!TextUtil.isEmpty(init_url)) {
            DaoSession session = DBManagerBase.getSession(getContext());
            List<DownloadHistory> list = findEntity(session, DownloadHistoryDao.Properties.Init_url.eq(init_url));
            if (list.size() > 0)
            {
                return Entity2Task(list.get(0));
            }
        }
        return null;
    }

    /**
     * Inserts a task keyed by its init url, or merges it into the row that already has that url.
     * The return value tells callers whether a play-mode row was involved.
     */
    public DownloadDBTask saveNewTask2DB(DownloadTaskBase taskbase)
    {
        // A task without an init url cannot be matched to a row, so nothing is saved and null is
        // returned.
        if (taskbase == null) {
            return null;
        }
        if (taskbase.mInitUrl == null) {
            return null;
        }
        DaoSession session = DBManagerBase.getSession(getContext());
        DownloadHistoryDao downloadHistoryDao = session.getDownloadHistoryDao();
        List<DownloadHistory> list = findEntity(session, DownloadHistoryDao.Properties.Init_url.eq(taskbase.mInitUrl));
        try {
            // No row exists yet, so one is inserted with the current time as its create time.
            // greenDAO writes the generated key back into the entity on insert, so the returned
            // task carries the new auto id. The caller's task id is copied over because the entity
            // has no column for it.
            if (list.size() <= 0) {
                DownloadHistory historyitem = Task2DBEntity(taskbase);
                historyitem.setCreate_time(getCurTime());
                downloadHistoryDao.insert(historyitem);
                DownloadDBTask task = Entity2Task(historyitem);
                task.mTaskBase.mTaskId = taskbase.mTaskId;
                postDownloadCount();
                return task;
            }
            else {
                DownloadHistory f = list.get(0);

                session.refresh(f);
                downloadHistoryDao.refresh(f);

                // Records the mode before any update, because the return value depends on it.
                long task_mode = f.getDownload_mode();
                // A play request never overwrites an existing row. Any other request rewrites the
                // row with the new task's fields, mode included.
                if (taskbase.mTaskMode != DownloadTaskBase.TASK_MODE_PLAY) {
                    UpdateEntity(taskbase, f);
                    downloadHistoryDao.update(f);
                }
                DownloadDBTask task = Entity2Task(f);
                task.mTaskBase.mTaskId = taskbase.mTaskId;
                postDownloadCount();
                // Returns the task only when the row was in play mode before or is still in play
                // mode after. A play row upgraded to a download returns it, and so does a play
                // request for a play row. A repeated download request for an existing download row
                // returns null.
                if (task_mode == DownloadTaskBase.TASK_MODE_PLAY || f.getDownload_mode() == DownloadTaskBase.TASK_MODE_PLAY) {
                    return task;
                } else {
                    return null;
                }
            }
        }
        catch (SQLException ex)
        {
            // A SQL failure on insert or update is logged, and the method then returns null.
            ex.printStackTrace();
            LogUtil.e(ex,ex.getMessage());
        }
        return null;
    }

    /**
     * Deletes by primary key. Returns 0 even when no row had that id, and TASK_SQLEXCEPTION when
     * the delete throws.
     */
    public int deleteTask2DB(long autoid)
    {
        DaoSession session = DBManagerBase.getSession(getContext());
        DownloadHistoryDao downloadHistoryDao = session.getDownloadHistoryDao();
        int ret = 0;
        try {
            downloadHistoryDao.deleteByKey(autoid);
        }
        catch (SQLException ex)
        {
            ex.printStackTrace();
            LogUtil.e(ex,ex.getMessage());
            ret = DownloadErrorCode.TASK_SQLEXCEPTION;
        }
        return ret;
    }

    /**
     * Returns null when no row has this id. The entity is refreshed first, so raw SQL changes are
     * reflected.
     */
    public DownloadDBTask findTask(long auto_id)
    {
        DownloadDBTask task = null;
        DaoSession session = DBManagerBase.getSession(getContext());
        List<DownloadHistory> list = session.queryBuilder(DownloadHistory.class).where(DownloadHistoryDao.Properties.Id.eq(auto_id)).list();
        if (list.size() > 0) {
            DownloadHistory f= list.get(0);
            session.refresh(f);
            task = Entity2Task(f);
        }
        return task;
    }

    /**
     * Returns the row id when the first row with this init url is in play mode, and 0 when that
     * row is in another mode or no row exists.
     */
    public long isPlayTask(String init_url)
    {
        DaoSession session = DBManagerBase.getSession(getContext());
        List<DownloadHistory> list = session.queryBuilder(DownloadHistory.class).where(DownloadHistoryDao.Properties.Init_url.eq(init_url)).list();
        if (list.size() > 0) {
            DownloadHistory f= list.get(0);
            session.refresh(f);
            if (f.getDownload_mode() == DownloadTaskBase.TASK_MODE_PLAY) {
                return f.getId();
            }
            else
            {
                return 0;
            }
        }
        return 0;
    }

    /**
     * Sets DOWNLOAD_MODE to 0 for one row, then posts the unfinished count on a new thread so the
     * caller does not wait for that query.
     */
    public void updatePlayStatu2Download(long id)
    {
        DaoSession session = DBManagerBase.getSession(getContext());
        Database db = session.getDatabase();
        String sql = String.format("update %s set DOWNLOAD_MODE= 0 where _id=%d",mTableName,id);
        try {
            if (sql.length() > 0) {
                db.execSQL(sql);
            }
        }
        catch (SQLException ex)
        {
            ex.getMessage();
            ex.printStackTrace();
            LogUtil.e(ex,ex.getMessage());
        }
        postDownloadCountInThread();
    }
    /**
     * The DOWNLOAD_MODE condition limits the delete to play-mode rows, so an id that belongs to a
     * download row is left in place.
     */
    public void deletePlayTask2DB(long id)
    {
        DaoSession session = DBManagerBase.getSession(getContext());
        Database db = session.getDatabase();
        String sql = String.format("delete from  %s where DOWNLOAD_MODE =%d and _id=%d",mTableName,DownloadTaskBase.TASK_MODE_PLAY,id);
        try {
            if (sql.length() > 0) {
                db.execSQL(sql);
            }
        }
        catch (SQLException ex)
        {
            ex.getMessage();
            ex.printStackTrace();
            LogUtil.e(ex,ex.getMessage());
        }
    }

    /**
     * Counts rows that are neither succeeded nor in play mode and posts the number as sticky event
     * 1035, so a subscriber that registers later still receives the latest count. Runs on the
     * caller's thread.
     */
    public void postDownloadCount() {

        try {
            DaoSession session = DBManagerBase.getSession(getContext());
            DownloadHistoryDao downloadHistoryDao = session.getDownloadHistoryDao();
            List<DownloadHistory> list = session.queryBuilder(DownloadHistory.class)
                    .where(
                            DownloadHistoryDao.Properties.Status.notEq(DOWNLOAD_STATUS_SUCCESSED)
                            ,DownloadHistoryDao.Properties.Download_mode.notEq(DownloadTaskBase.TASK_MODE_PLAY)).list();
            DownloadTaskEvent event = new DownloadTaskEvent(1035,list.size());
            EventBus.getDefault().postSticky(event);
        }
        catch (SQLException ex)
        {
            ex.printStackTrace();
            LogUtil.e(ex,ex.getMessage());
        }
    }

    /**
     * Runs postDownloadCount on a new thread, for callers that should not block on the count
     * query.
     */
    public void postDownloadCountInThread()
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                postDownloadCount();
            }
        }).start();
    }

    /**
     * Records which sub-file of a group download is current and how many sub-files the group has,
     * for one row id.
     */
    public void saveGroupDownloadIndex(long autoid , long index,long sub_file_count)
    {
        DaoSession session = DBManagerBase.getSession(getContext());
        Database db = session.getDatabase();
        String sql = String.format("update %s set DOWNLOAD_FILE_INDEX=%d , SUB_FILE_COUNT=%d where _id=%d",mTableName,index,sub_file_count,autoid);
        try {
            if (sql.length() > 0) {
                db.execSQL(sql);
            }
        }
        catch (SQLException ex)
        {
            ex.getMessage();
            ex.printStackTrace();
            LogUtil.e(ex,ex.getMessage());
        }
    }

    /**
     * Returns every non-play row as a task, finished or not, each refreshed from the table before
     * conversion.
     */
    public ArrayList<DownloadDBTask>  getDownloadList() {
        ArrayList<DownloadDBTask> taskList = new ArrayList<DownloadDBTask>();
        DaoSession session = DBManagerBase.getSession(getContext());
        DownloadHistoryDao downloadHistoryDao = session.getDownloadHistoryDao();
        List<DownloadHistory> list = session.queryBuilder(DownloadHistory.class)
                .where(DownloadHistoryDao.Properties.Download_mode.notEq(DownloadTaskBase.TASK_MODE_PLAY)).list();
        for (int i = 0; i < list.size(); i++) {
            DownloadHistory f = list.get(i);
            session.refresh(f);
            DownloadDBTask task = Entity2Task(f);
            taskList.add(task);
        }
        return taskList;
    }

    /**
     * Counts non-play rows whose status is not 0. session.clear first empties the session's
     * identity scope, so queries that follow reload their entities from the table.
     */
    public long getNotCompletedDownloadCount() {
        ArrayList<DownloadDBTask> taskList = new ArrayList<DownloadDBTask>();
        DaoSession session = DBManagerBase.getSession(getContext());
        session.clear();
        DownloadHistoryDao downloadHistoryDao = session.getDownloadHistoryDao();
        QueryBuilder<DownloadHistory> builder = session.queryBuilder(DownloadHistory.class)
                .where(DownloadHistoryDao.Properties.Download_mode.notEq(DownloadTaskBase.TASK_MODE_PLAY),DownloadHistoryDao.Properties.Status.notEq(DOWNLOAD_STATUS_SUCCESSED));
        return builder.count();
    }

    /**
     * Filters by film id in SQL and by status in Java. task_status uses task numbering (2 for
     * success, as DBStatus2Download produces), and null keeps every row.
     */
    public ArrayList<DownloadDBTask>  getDownloadList(String film_id , Integer task_status) {
        ArrayList<DownloadDBTask> taskList = new ArrayList<DownloadDBTask>();
        DaoSession session = DBManagerBase.getSession(getContext());
        DownloadHistoryDao downloadHistoryDao = session.getDownloadHistoryDao();
        List<DownloadHistory> list = session.queryBuilder(DownloadHistory.class)
                .where(DownloadHistoryDao.Properties.Film_id.eq(film_id),
                        DownloadHistoryDao.Properties.Download_mode.notEq(DownloadTaskBase.TASK_MODE_PLAY))
                .list();
        for (int i = 0; i < list.size(); i++) {
            DownloadHistory f = list.get(i);
            session.refresh(f);
            DownloadDBTask task = Entity2Task(f);
            if (task_status == null || task.mTaskBase.mStatus.mTaskStatus == task_status)
            taskList.add(task);
        }
        return taskList;
    }

    /**
     * The same listing keyed by the film's auto id, with no status filter.
     */
    public ArrayList<DownloadDBTask>  getDownloadList(long auto_id) {
        ArrayList<DownloadDBTask> taskList = new ArrayList<DownloadDBTask>();
        DaoSession session = DBManagerBase.getSession(getContext());
        DownloadHistoryDao downloadHistoryDao = session.getDownloadHistoryDao();
        List<DownloadHistory> list = session.queryBuilder(DownloadHistory.class).
                where( DownloadHistoryDao.Properties.Film_auto_id.eq(auto_id),
                        DownloadHistoryDao.Properties.Download_mode.notEq(DownloadTaskBase.TASK_MODE_PLAY))
                .list();
        for (int i = 0; i < list.size(); i++) {
            DownloadHistory f = list.get(i);
            session.refresh(f);
            DownloadDBTask task = Entity2Task(f);
            taskList.add(task);
        }
        return taskList;
    }

    /**
     * Looks for a finished download of one film among the given stages. Any non-group row whose
     * download size has reached a positive total is first saved as succeeded and the count is
     * reposted, so a row at 500 of 500 bytes still marked running becomes status 0. Returns the
     * first row whose stage id equals a listed stage's id and whose converted status is 2, or
     * null.
     */
    public DownloadDBTask getDownloadedTask(String film_id, List<FilmStage> stageList) {
        DownloadDBTask task = null;
        DaoSession session = DBManagerBase.getSession(getContext());
        DownloadHistoryDao downloadHistoryDao = session.getDownloadHistoryDao();
        List<DownloadHistory> list = session.queryBuilder(DownloadHistory.class).where(DownloadHistoryDao.Properties.Film_id.eq(film_id)
                ,DownloadHistoryDao.Properties.Download_mode.notEq(DownloadTaskBase.TASK_MODE_PLAY)).list();
        for (int i = 0; i < list.size(); i++) {
            DownloadHistory f = list.get(i);
            session.refresh(f);

            if (f.getDownload_size() >= f.getTotal_size() && f.getTotal_size() > 0 &&
                    f.getDownload_mode() != DownloadTaskBase.TASK_MODE_GROUP) {
                f.setStatus(DOWNLOAD_STATUS_SUCCESSED);
                session.update(f);
                postDownloadCountInThread();
            }
            for (FilmStage filmStage : stageList) {
                if (filmStage.getId().equals(f.getFilm_stage_id())) {
                    task = Entity2Task(f);
                    // Only a succeeded stage ends the search. A matching but unfinished stage lets
                    // the loop continue.
                    if (task != null && task.mTaskBase.mStatus.mTaskStatus == 2) {
                        return task;
                    }
                }
            }

        }
        return null;
    }

    /**
     * Repairs completed rows the same way getDownloadedTask does, then returns the last matching
     * row as a task. Returns null if no non-play row matches both the film auto id and the stage
     * id.
     */
    public DownloadDBTask getDownload(long filmid , long filmstageid) {
        DaoSession session = DBManagerBase.getSession(getContext());
        DownloadHistoryDao downloadHistoryDao = session.getDownloadHistoryDao();
        QueryBuilder<DownloadHistory> qb = session.queryBuilder(DownloadHistory.class);
        List<DownloadHistory> list = qb.where
                (
                        DownloadHistoryDao.Properties.Film_auto_id.eq(filmid),
                        DownloadHistoryDao.Properties.Film_stage_id.eq(filmstageid),
                        DownloadHistoryDao.Properties.Download_mode.notEq(DownloadTaskBase.TASK_MODE_PLAY)
                )
                .list();
        DownloadDBTask taskFound = null;
        for (int i = 0; i < list.size(); i++) {
            DownloadHistory f = list.get(i);
            session.refresh(f);
            if (f.getDownload_size() >= f.getTotal_size() && f.getTotal_size() > 0 &&
                    f.getDownload_mode() != DownloadTaskBase.TASK_MODE_GROUP) {
                f.setStatus(DOWNLOAD_STATUS_SUCCESSED);
                session.update(f);
                postDownloadCountInThread();
            }
            taskFound = Entity2Task(f);
        }
        return taskFound;
    }



    /**
     * All unfinished non-play rows in id order, oldest first, returned as raw entities without a
     * refresh.
     */
    public List<DownloadHistory> getNextTask() {
        DaoSession session = DBManagerBase.getSession(getContext());
        DownloadHistoryDao downloadHistoryDao = session.getDownloadHistoryDao();
        QueryBuilder<DownloadHistory> qb = session.queryBuilder(DownloadHistory.class)
                .where(DownloadHistoryDao.Properties.Status.notEq(DownloadDBManager.DOWNLOAD_STATUS_SUCCESSED),DownloadHistoryDao.Properties.Download_mode.notEq(DownloadTaskBase.TASK_MODE_PLAY));
        qb.orderAsc(DownloadHistoryDao.Properties.Id);
        return qb.list();
    }


    /**
     * Uses STATUS > 0 rather than <> 0, which with the stored codes 1, 2, 3 and 8 selects the same
     * unfinished rows. Returns the row at position in id order, so position 0 is the oldest. A
     * position at or past the end gives null.
     */
    public DownloadDBTask getNextTask( int position) {
        DaoSession session = DBManagerBase.getSession(getContext());
        DownloadHistoryDao downloadHistoryDao = session.getDownloadHistoryDao();
        QueryBuilder<DownloadHistory> qb = session.queryBuilder(DownloadHistory.class)
                .where(DownloadHistoryDao.Properties.Status.gt(DownloadDBManager.DOWNLOAD_STATUS_SUCCESSED),DownloadHistoryDao.Properties.Download_mode.notEq(DownloadTaskBase.TASK_MODE_PLAY));
        qb.orderAsc(DownloadHistoryDao.Properties.Id);
        DownloadDBTask dbtask = null;

        List<DownloadHistory> list = qb.list();

        // the argument is used as a position in the ordered list
        if (list.size() > position) {
            DownloadHistory h = list.get(position);
            session.refresh(h);
            dbtask = Entity2Task(h);
        }
        return dbtask;
    }

    /**
     * Confirms completion for one row. If its non-group download size has reached a positive
     * total, or the row is already status 0, it is saved as succeeded and returned as a task;
     * otherwise null is returned. The unfinished count is posted in every case, even for a missing
     * id.
     */
    public DownloadDBTask XunLeiDownloadFinished(long autoid) {
        DownloadDBTask task =null;
        DaoSession session = DBManagerBase.getSession(getContext());
        DownloadHistoryDao downloadHistoryDao = session.getDownloadHistoryDao();
        List<DownloadHistory> list = session.queryBuilder(DownloadHistory.class)
                .where(DownloadHistoryDao.Properties.Id.eq(autoid)).list();
        if (list.size() > 0)
        {
            DownloadHistory f = list.get(0);
            session.refresh(f);
            downloadHistoryDao.refresh(f);

            // Because of the GROUP exclusion, a group row comes back as a task here only when it
            // is already status 0.
            if (
                    (f.getDownload_size() >= f.getTotal_size() && f.getTotal_size() > 0 && f.getDownload_mode() != DownloadTaskBase.TASK_MODE_GROUP)
                            ||
                            (f.getStatus() == DOWNLOAD_STATUS_SUCCESSED)
                    )
            {
                f.setStatus(DOWNLOAD_STATUS_SUCCESSED);
                session.update(f);
                task = Entity2Task(f);
            }

        }
        postDownloadCount();
        return task;
    }

    /**
     * Counts every non-play row, finished or not.
     */
    public static long getDownloadCount(Context context)
    {
        DaoSession session = DBManagerBase.getSession(context);
        DownloadHistoryDao downloadHistoryDao = session.getDownloadHistoryDao();
        QueryBuilder<DownloadHistory> qb = session.queryBuilder(DownloadHistory.class)
                .where(DownloadHistoryDao.Properties.Download_mode.notEq(DownloadTaskBase.TASK_MODE_PLAY));
        return qb.count();
    }

    /**
     * Adds two counts: the number of distinct FILM_ID values among succeeded rows, in any mode,
     * and the number of unfinished non-play rows. Three succeeded episodes of one film plus two
     * unfinished rows give 1 + 2 = 3.
     */
    public static long getDownloadCountGroupByFilmId(Context context) {
        Database db = DBManagerBase.getSession(context).getDatabase();
        String[] selectSql = {
                        String.format("select _id from %s where STATUS = %d group by FILM_ID",mTableName,DOWNLOAD_STATUS_SUCCESSED),
                        String.format("select _id from %s where DOWNLOAD_MODE <> %d and STATUS <> %d",mTableName,DownloadTaskBase.TASK_MODE_PLAY,DOWNLOAD_STATUS_SUCCESSED)
                };
        long ret = 0;
        for (int i = 0; i < selectSql.length; i++) {
            String sql  = selectSql[i];
            try {
                if (sql.length() > 0) {
                    // getCount is the number of result rows, which for the grouped query is one
                    // per film.
                    Cursor cursor = db.rawQuery(sql,null);
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        cursor.moveToLast();
                        int count =   cursor.getCount();
                        ret += count;
                    }
                    cursor.close();
                }
            }
            catch (SQLException ex)
            {
                ex.getMessage();
                ex.printStackTrace();
                LogUtil.e(ex,ex.getMessage());
            }
        }
        return ret;
    }

    /**
     * Returns the percent that DownloadUtils computes for the row with this id, or 0 when no such
     * row exists.
     */
    public static int getDownloadPercent(Context context , long auto_id)
    {
        DaoSession session = DBManagerBase.getSession(context);
        DownloadHistoryDao downloadHistoryDao = session.getDownloadHistoryDao();
        WhereCondition where = DownloadHistoryDao.Properties.Id.eq(auto_id);
        QueryBuilder<DownloadHistory> qb = session.queryBuilder(DownloadHistory.class).where(where);
        long count = qb.count();
        int percent = 0;
        if (count > 0) {
            List<DownloadHistory> list_downloadhistory = qb.list();
            for (int i = 0; i < list_downloadhistory.size(); i++) {
                DownloadHistory downloadHistory = list_downloadhistory.get(i);
                if (downloadHistory != null) {
                    DownloadDBTask task = Entity2Task(downloadHistory);
                    if (task != null) {
                        percent = DownloadUtils.getDownloadPercent(task);
                    }
                }
            }

        }
        return percent;
    }
    /**
     * Returns the local path of the first non-play row for this film and stage once at least 15%
     * of it is downloaded, and an empty string otherwise or when no row matches. With a total of
     * 1000 bytes, 150 downloaded returns the path and 149 does not. A total of 0 always passes.
     */
    public static String getDownloadUrl(Context context,long film_id , long stage_id)
    {
        DaoSession session = DBManagerBase.getSession(context);
        DownloadHistoryDao downloadHistoryDao = session.getDownloadHistoryDao();
        QueryBuilder<DownloadHistory> qb = session.queryBuilder(DownloadHistory.class).where(DownloadHistoryDao.Properties.Film_auto_id.eq(film_id),DownloadHistoryDao.Properties.Film_stage_id.eq(stage_id),DownloadHistoryDao.Properties.Download_mode.notEq(DownloadTaskBase.TASK_MODE_PLAY));
        String url = "";
        List<DownloadHistory> list_downloadhistory = qb.list();
        if (list_downloadhistory.size() > 0) {
            DownloadHistory downloadHistory = list_downloadhistory.get(0);
            session.refresh(downloadHistory);

            if (downloadHistory.getDownload_size() >= downloadHistory.getTotal_size()) {
                url = downloadHistory.getLocal_path();
            }
            else if (downloadHistory.getDownload_size() >= (long) (downloadHistory.getTotal_size() * 0.15)) {
                url = downloadHistory.getLocal_path();
            }
        }
        return url;
    }
    /**
     * Translates a task status to a stored STATUS: 1 to 1, 2 to 0, 3 to 2, 4 to 3, and any other
     * value to 8.
     */
    public int Download2DBStatus(int task_status)
    {
        int db_status = DOWNLOAD_STATUS_UNKNOW;
        switch (task_status) {
            case 1:
                db_status = DOWNLOAD_STATUS_RUNNING;
                break;
            case 3:
                db_status = DOWNLOAD_STATUS_FAILED;
                break;
            case 4:
                db_status = DOWNLOAD_STATUS_STOP;
                break;
            case 2:
                db_status = DOWNLOAD_STATUS_SUCCESSED;
                break;
        }
        return db_status;
    }

    /**
     * Reverses the translation: stored 0 becomes 2, 1 becomes 1, 2 becomes 3, and every other
     * value, STOP 3 and UNKNOW 8 included, becomes 4. A round trip therefore turns an unrecognised
     * task status into 4.
     */
    public static int DBStatus2Download(int db_status)
    {
        int ret = 4;
        if (db_status == DOWNLOAD_STATUS_SUCCESSED) {
            ret = 2;
        }
        else if (db_status == DOWNLOAD_STATUS_RUNNING) {
            ret = 1;
        }
        else if (db_status == DOWNLOAD_STATUS_FAILED) {
            ret = 3;
        }
        return ret;
    }

    /**
     * Payload of event 1007 from restoreTask: the numbers of unfinished and succeeded non-play
     * rows found during a restore.
     */
    public static class ReportDownloadCount
    {
        public int mDownloadingCount;
        public int mDoneCount;
        public ReportDownloadCount(int downloadingcount,int donecount)
        {
            mDownloadingCount = downloadingcount;
            mDoneCount = donecount;
        }
    }
}
