/*
 * Reads and writes favorite records through a greenDAO session and converts them to MyFavoriteDB
 * objects. Each restore loads every record newest first and attaches film details queried from the
 * separate film database. It then posts each result, or lists grouped by date, as
 * DownloadTaskEvent messages, followed by a count event. Saves match an existing record by film
 * auto id and refresh its create time. Deletes go by row key, film auto id or film id, some
 * through raw SQL on the table name the constructor sets. The thread variants run the same work
 * off the caller's thread and report only through posted events.
 */
package com.quamevan.player.download;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.paly.download_base.DBManagerBase;
import com.quamevan.player.paly.download_base.DownloadDatasBase;
import com.quamevan.player.paly.download_base.DownloadUtils;
import com.altevia.player.db.film.DBFilmManager;
import com.altevia.player.db.film.FilmDBUtil;
import com.altevia.player.db.film.ReqResultItem;
import com.altevia.player.db.user.DaoSession;
import com.altevia.player.db.user.MyFavoriteDao;
import com.altevia.player.db.user.bean.MyFavorite;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.query.WhereCondition;

public class MyFavoriteDBManager extends DBManagerBase
{
    /**
     * The field is static, so every instance shares it; the raw delete statements rely on a
     * constructor having run first to set it.
     */
    protected static String mTableName;
    public MyFavoriteDBManager(Context context)
    {
        super(context);
        mTableName = "MyFavorite";
    }

    /**
     * Each call starts a new thread. Results arrive only as the events restoreFavorite posts, and
     * its returned count is not kept.
     */
    public void restoreInThread()
    {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                restoreFavorite();
            }
        });
        thread.start();
    }

    /**
     * Several rows can share a film auto id. Ordering by create time descending makes this return
     * the most recently saved one, or null when none match.
     */
    public MyFavorite findFavorite(long filmAutoId)
    {
        DaoSession daoSession = getSession(getContext());
        List<MyFavorite> list = daoSession.getMyFavoriteDao().
                queryBuilder().where(MyFavoriteDao.Properties.Film_auto_id.eq(filmAutoId))
                .orderDesc(MyFavoriteDao.Properties.Create_time)
                .build().list();
        if(list.size()>0)
        {
            return list.get(0);
        }

        return null;
    }

    /**
     * Returns null for a null id and also when the query throws, so a failed lookup looks the same
     * as a missing favorite.
     */
    public MyFavorite findFavorite(String filmId)
    {
        if(filmId==null)
        {
            return null;
        }
        try {
            DaoSession daoSession = getSession(getContext());
            List<MyFavorite> list = daoSession.getMyFavoriteDao().
                    queryBuilder().where(MyFavoriteDao.Properties.Film_id.eq(filmId))
                    .orderDesc(MyFavoriteDao.Properties.Create_time)
                    .build().list();
            if(list.size()>0)
            {
                return list.get(0);
            }
        }catch (Exception e)
        {

        }

        return null;
    }

    /**
     * Posts event 1502 with each converted MyFavoriteDB, then event 1503 with the number posted.
     * Only SQLException is caught: it ends the loop early, but 1503 still goes out with the
     * partial count. Other exceptions leave the method before 1503 is posted.
     */
    public int restoreFavorite()
    {
        int count = 0;
        try
        {
            DaoSession daoSession = getSession(getContext());
            List<MyFavorite> taskList;
            taskList = daoSession.getMyFavoriteDao().queryBuilder().
                    orderDesc(MyFavoriteDao.Properties.Create_time).
                    list();

            for (int i = 0; i < taskList.size(); i++) {
                MyFavorite task = taskList.get(i);
                MyFavoriteDB taskDB = Entity2Favorite(task);
                taskDB.mExternInfo = getExternInfo(taskDB.mFavoriteBase.mFilmAutoId,taskDB.mFavoriteBase.mFilmId);
                // A film counts as online when the film database reports at least one source for
                // its id; a count of zero marks it offline.
                long stageCount = FilmDBUtil.getFilmSourceCount(getContext(),taskDB.mFavoriteBase.mFilmId);
                if(stageCount>0)
                {
                    taskDB.mIsOnline = true;
                }
                else
                {
                    taskDB.mIsOnline = false;
                }

                final DownloadTaskEvent event = new DownloadTaskEvent(1502, taskDB);
                postEvent(event);
                count++;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e(e, new Object[]{e.getMessage()});
        }

        DownloadTaskEvent event = new DownloadTaskEvent(1503,count);
        postEvent(event);
        return count;
    }

    /**
     * Counts the rows that meet all the given conditions; a nonzero result means a match exists.
     */
    private long isExist(DaoSession session, final WhereCondition cond, final WhereCondition... condMore) {
        return session.queryBuilder(MyFavorite.class).where(cond, condMore).count();
    }

    private List<MyFavorite> findEntity(DaoSession session, final WhereCondition cond, final WhereCondition... condMore)
    {
        return session.queryBuilder(MyFavorite.class).where(cond, condMore).list();
    }

    /**
     * Copies every field one to one, including the stage index into reserve1. No id is set here;
     * updateFavorite sets it afterwards when the record must target an existing row.
     */
    public MyFavorite favorite2Entity(MyFavoriteBase base)
    {
        MyFavorite task = new MyFavorite();
        task.setInit_url(base.mInitUrl);
        task.setFilm_id(base.mFilmId);
        task.setPlay_stage_id(base.mPlayStageId);
        task.setName(base.mName);
        task.setImageurl(base.mImageUrl);
        task.setFilm_auto_id(base.mFilmAutoId);
        task.setFilm_group_flag(base.mFilmGroupFlag);
        task.setSource(base.mSource);
        task.setStatus(base.mStatus);
        task.setCreate_time(base.mCreateTime);
        task.setReserve1(base.mStageIndex);

        return task;
    }

    /**
     * Uses the same mapping as the MyFavoriteBase overload, reading through mFavoriteBase; mAutoId
     * is not copied.
     */
    public MyFavorite favorite2Entity(MyFavoriteDB baseDB)
    {
        MyFavorite task = new MyFavorite();
        task.setInit_url(baseDB.mFavoriteBase.mInitUrl);
        task.setFilm_id(baseDB.mFavoriteBase.mFilmId);
        task.setPlay_stage_id(baseDB.mFavoriteBase.mPlayStageId);
        task.setName(baseDB.mFavoriteBase.mName);
        task.setImageurl(baseDB.mFavoriteBase.mImageUrl);
        task.setFilm_auto_id(baseDB.mFavoriteBase.mFilmAutoId);
        task.setFilm_group_flag(baseDB.mFavoriteBase.mFilmGroupFlag);
        task.setSource(baseDB.mFavoriteBase.mSource);
        task.setStatus(baseDB.mFavoriteBase.mStatus);
        task.setCreate_time(baseDB.mFavoriteBase.mCreateTime);
        task.setReserve1(baseDB.mFavoriteBase.mStageIndex);

        return task;
    }

    /**
     * Overwrites every mapped column of an existing record in place. The record keeps its id, so a
     * later DAO update writes the same row.
     */
    public void updateEntity(MyFavoriteBase source , MyFavorite destTask)
    {
        destTask.setInit_url(source.mInitUrl);
        destTask.setFilm_id(source.mFilmId);
        destTask.setPlay_stage_id(source.mPlayStageId);
        destTask.setName(source.mName);
        destTask.setImageurl(source.mImageUrl);
        destTask.setFilm_auto_id(source.mFilmAutoId);
        destTask.setFilm_group_flag(source.mFilmGroupFlag);
        destTask.setSource(source.mSource);
        destTask.setStatus(source.mStatus);
        destTask.setCreate_time(source.mCreateTime);
        destTask.setReserve1(source.mStageIndex);
    }

    /**
     * mAutoId takes the record's primary key, which deleteFavorite and the provider's removeData
     * and findDataByAutoId match on. The base keeps the film auto id separately.
     */
    public MyFavoriteDB Entity2Favorite(MyFavorite task)
    {
        MyFavoriteDB taskDB = new MyFavoriteDB();
        taskDB.mAutoId = task.getId();
        taskDB.mFavoriteBase = new MyFavoriteBase();
        taskDB.mFavoriteBase.copyValues(task);

        return taskDB;
    }

    /**
     * Upserts by film auto id. When a record exists, the first match takes all the new fields and
     * is updated; otherwise a new record is inserted. Either way create_time is replaced by the
     * current time, so the favorite sorts first in newest-first lists. Returns null after an
     * SQLException.
     */
    public MyFavoriteDB saveNewFavorite(MyFavoriteBase favorite)
    {

        DaoSession session = getSession(getContext());
        MyFavoriteDao dao = session.getMyFavoriteDao();
        List<MyFavorite> list = findEntity(session, MyFavoriteDao.Properties.Film_auto_id.eq(favorite.mFilmAutoId));
        try {
            MyFavorite oldData;
            if(list.size()>0)
            {
                oldData =list.get(0);
                updateEntity(favorite,oldData);
                oldData.setCreate_time(getCurTime());
                dao.update(oldData);
            }
            else
            {
                oldData = favorite2Entity(favorite);
                oldData.setCreate_time(getCurTime());
                dao.insert(oldData);
            }

            return Entity2Favorite(oldData);
        }catch (SQLException e)
        {
            e.printStackTrace();
            LogUtil.e(e, new Object[]{e.getMessage()});
            return null;
        }
    }

    private ArrayList<DownloadDatasBase.TaskRequestDelete> mDeleteAutoIdList;
    /**
     * The worker reads the list passed to this call. Once every film auto id is deleted, 1509 is
     * posted with no payload.
     */
    public void deleteFavoriteInThread(ArrayList<DownloadDatasBase.TaskRequestDelete> autoIdList)
    {
        mDeleteAutoIdList = autoIdList;
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run()
            {
                // Each entry is deleted separately, so an SQLException on one id is logged inside
                // deleteFavoriteFilm and the loop continues with the next.
                for(int i =0;i<autoIdList.size();i++)
                {
                    long filmAutoId = autoIdList.get(i).mFilmAutoId;
                    deleteFavoriteFilm(filmAutoId);
                }
                DownloadTaskEvent event = new DownloadTaskEvent(1509, null);
                postEvent(event);
            }
        });
        thread.start();
    }

    /**
     * Removes every row with this film auto id, not just one, by formatting the numeric id
     * straight into a DELETE on mTableName. An SQLException is logged, not thrown.
     */
    public void deleteFavoriteFilm(long filmAutoId)
    {
        DaoSession session = getSession(getContext());
        Database db = session.getDatabase();
        // With table MyFavorite and id 42 this becomes: delete from MyFavorite where
        // FILM_AUTO_ID=42.
        String format = "delete from %s where %s=%d";
        format = String.format(format,mTableName,
                "FILM_AUTO_ID",filmAutoId);
        try{
            db.execSQL(format);
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e(e, new Object[]{e.getMessage()});
        }
    }

    /**
     * Empties the whole table; true means the DAO call finished without an SQLException.
     */
    public boolean deleteAllFavorite()
    {
        DaoSession session = getSession(getContext());
        MyFavoriteDao dao = session.getMyFavoriteDao();
        try {
            dao.deleteAll();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e(e, new Object[]{e.getMessage()});
            return false;
        }
    }

    /**
     * Deletes every row with this film id. A null id is formatted as the text null, so it then
     * matches only rows whose FILM_ID is that text.
     */
    public boolean deleteFavoriteFilm(String filmId)
    {
        DaoSession session = getSession(getContext());
        Database db = session.getDatabase();
        String format = "delete from %s where FILM_ID='%s'";
        // Quotes are doubled so the id stays inside the SQL literal
        format = String.format(format,mTableName,filmId == null ? null : filmId.replace("'", "''"));
        try{
            db.execSQL(format);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e(e, new Object[]{e.getMessage()});
            return false;
        }
    }


    /**
     * Deletes by primary key, the value held in MyFavoriteDB.mAutoId.
     */
    public void deleteFavorite(long id)
    {
        DaoSession session = getSession(getContext());
        MyFavoriteDao dao = session.getMyFavoriteDao();
        try {
            dao.deleteByKey(id);
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e(e, new Object[]{e.getMessage()});
        }
    }

    /**
     * Rebuilds a full record from mFavoriteBase and points it at row mAutoId, so every mapped
     * column of that row is overwritten, create time included.
     */
    public void updateFavorite(MyFavoriteDB favoriteDB)
    {
        DaoSession session = getSession(getContext());
        MyFavoriteDao dao = session.getMyFavoriteDao();
        MyFavorite favorite = favorite2Entity(favoriteDB);
        favorite.setId(favoriteDB.mAutoId);
        try {
            dao.update(favorite);
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e(e, new Object[]{e.getMessage()});
        }
    }

    /**
     * Looks up by the Id column, the same key deleteFavorite deletes by; returns null when no row
     * matches.
     */
    public MyFavorite findTask(long taskID)
    {
        DaoSession session = getSession(getContext());
        List<MyFavorite> results = session.queryBuilder(MyFavorite.class).where(MyFavoriteDao.Properties.Id.eq(taskID)).list();
        if(results.size()>0)
        {
            return results.get(0);
        }

        return null;
    }

    /**
     * Joins the first column of every result row with colString. Rows Drama and Action with / give
     * Drama/Action. No rows give an empty string, and an exception returns whatever was joined
     * before it.
     */
    protected String Row2String(Database db,String sql,String colString)
    {
        Cursor cursor = null;
        String names = "";
        try
        {
            cursor = db.rawQuery(sql,null);
            int count = cursor.getCount();
            if(count>0)
            {
                cursor.moveToFirst();
                while(!cursor.isAfterLast())
                {
                    String name = cursor.getString(0);
                    // The separator is added only once names already holds text, so it never leads
                    // the result.
                    if(!names.isEmpty())
                    {
                        name = names + colString + name;
                    }
                    names = name;
                    cursor.moveToNext();
                }
            }
            cursor.close();
            return names;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(e, new Object[]{e.getMessage()});
        }
        return names;
    }

    /**
     * Builds the extra film details from the film database with raw SQL keyed on the film id.
     * Returns null if any step throws, so callers receive null extern info rather than an
     * exception.
     */
    public MyFavoriteDB.FavoriteExternInfo getExternInfo(long filmAutoId , String filmId)
    {
        MyFavoriteDB.FavoriteExternInfo externInfo = null;
        try
        {
            com.altevia.player.db.film.DaoSession session = FilmDBUtil.getSession(getContext());
            session.clear();
            Database db = session.getDatabase();

            // Quotes are doubled so the id stays inside the SQL literals below
            String escapedFilmId = filmId == null ? null : filmId.replace("'", "''");
            String year = "";
            // The subquery takes the highest stage_index across stages whose film_main row has
            // this film id, and supplies the stage_count column of the main query.
            String stageCountSql = "select max(fs.stage_index) from film_stage fs  INNER JOIN film_main fm on fs.real_film_id = fm.id  where   fm.film_id = '%s'  " ;
            stageCountSql = String.format(stageCountSql,escapedFilmId);
            String sqlString = "select issue_time , (" + stageCountSql + " ) as stage_count , region from film_main where film_id='" + escapedFilmId + "'";
            Cursor cursor = db.rawQuery(sqlString, null);
            int stageCount = 0;
            String region="";
            // When film_main has no row for the id, year and region stay empty and the stage count
            // stays 0; with several rows only the first is read.
            int count = cursor.getCount();
            if (count > 0) {
                cursor.moveToFirst();
                year = cursor.getString(0);
                stageCount = cursor.getInt(1);
                region = cursor.getString(2);
            }
            cursor.close();

            String categoryName = "";
            sqlString = "select c.name from film_category fc inner JOIN category c on fc.category_id = c.id where fc.film_id = '" + escapedFilmId + "'";
            // Category names are joined with / and actor names with a comma, so a film in two
            // categories gets a value such as Drama/Comedy.
            categoryName = Row2String(db, sqlString,"/");

            String actorsName = "";
            sqlString = "select a.name from film_actor fa INNER JOIN actor a on fa.actor_id=a.id where fa.film_id = '"+escapedFilmId+"'";
            actorsName=Row2String(db, sqlString,",");

            externInfo = new MyFavoriteDB.FavoriteExternInfo();
            externInfo.mActors = actorsName;
            externInfo.mCategory = categoryName;
            externInfo.mMaxStageCount = stageCount;
            externInfo.mYear = year;
            externInfo.mRegion = region;

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(e, new Object[]{e.getMessage()});
        }

        return externInfo;
    }

   /**
    * Counts all favorite rows, using a session built from the given context rather than an
    * instance's.
    */
   public static long getCount(Context context)
   {
       DaoSession session = getSession(context);
       MyFavoriteDao dao = session.getMyFavoriteDao();
       return dao.queryBuilder().count();
   }



    /**
     * Works like restoreInThread but runs restoreTVFavorite, so results arrive as the date-grouped
     * events.
     */
    public void restoreTVInThread()
    {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                restoreTVFavorite();
            }
        });
        thread.start();
    }

    /**
     * Loads favorites newest first, attaches film details, and sorts each one into today,
     * yesterday or earlier by create time using DownloadUtils. Each list keeps the newest-first
     * order. mIsOnline keeps its default of true because no source count is checked here.
     */
    public int restoreTVFavorite()
    {
        int count = 0;
        List<MyFavoriteDB> today = new ArrayList<>();
        List<MyFavoriteDB> yesday = new ArrayList<>();
        List<MyFavoriteDB> early = new ArrayList<>();
        try
        {
            DaoSession daoSession = getSession(getContext());
            List<MyFavorite> taskList;
            taskList = daoSession.getMyFavoriteDao().queryBuilder().
                    orderDesc(MyFavoriteDao.Properties.Create_time).
                    list();

            for (int i = 0; i < taskList.size(); i++) {
                MyFavorite task = taskList.get(i);
                MyFavoriteDB taskDB = Entity2Favorite(task);
                taskDB.mExternInfo = getExternInfo(taskDB.mFavoriteBase.mFilmAutoId,taskDB.mFavoriteBase.mFilmId);
                // The checks run in order, so a time already counted as today is never also placed
                // in yesterday.
                if(DownloadUtils.isInToday(taskDB.mFavoriteBase.mCreateTime))
                {
                    today.add(taskDB);
                }
                else if(DownloadUtils.isInYesday(taskDB.mFavoriteBase.mCreateTime))
                {
                    yesday.add(taskDB);
                }
                else
                {
                    early.add(taskDB);
                }
                count++;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e(e, new Object[]{e.getMessage()});
        }

        // The event codes match groupDatas by index: 1513 carries today, 1514 yesterday and 1515
        // earlier.
        int[] events = new int[]{1513,
                1514,
                1515};

        List<List<MyFavoriteDB>> groupDatas = new ArrayList<>();
        groupDatas.add(today);
        groupDatas.add(yesday);
        groupDatas.add(early);

        // The size guard keeps lists and codes paired; adding a bucket without adding a code means
        // nothing is posted. Each list is posted even when empty, and after an SQLException the
        // partly filled lists still go out.
        if(groupDatas.size()==events.length)
        {
            for(int i = 0;i<groupDatas.size();i++)
            {
                final DownloadTaskEvent event = new DownloadTaskEvent(events[i], groupDatas.get(i));
                postEvent(event);
            }
        }

        // Event 1517 carries the number of records placed into the three lists.
        DownloadTaskEvent event = new DownloadTaskEvent(1517,count);
        postEvent(event);
        return count;
    }

    /**
     * For each favorite, newest first, asks the film database for an update item using the film id
     * and the stage index saved in reserve1. Films that return null are left out of the list.
     */
    public static List<ReqResultItem> getFavResult(Context context)
    {
        List<ReqResultItem> updateList = new ArrayList<>();
        MyFavoriteDao dao = getSession(context).getMyFavoriteDao();
       List<MyFavorite> list = dao.queryBuilder()
                .orderDesc(MyFavoriteDao.Properties.Create_time).list();
        for(int i = 0;i<list.size();i++)
        {
            MyFavorite favorite = list.get(i);
            ReqResultItem item = DBFilmManager.getFavUpdateItem(context, favorite.getFilm_id(),favorite.getReserve1());
            if(item!=null)
            {
                updateList.add(item);
            }
        }
        return updateList;
    }

    /**
     * Stores a new stage index in reserve1 of the first row with this film id. With no match
     * nothing happens, and other rows with the same id keep their old value. Exceptions from the
     * update are logged and dropped.
     */
    public static void updateFavResult(Context context,String filmId,Long newStageIndex)
    {
        MyFavoriteDao dao = getSession(context).getMyFavoriteDao();
        List<MyFavorite> list = dao.queryBuilder().
                where(MyFavoriteDao.Properties.Film_id.eq(filmId)).
                build().list();
        MyFavorite data = null;
        if(list.size()>0)
        {
            data = list.get(0);
        }

        if(data!=null)
        {
            try
            {
                data.setReserve1(newStageIndex);
                dao.update(data);
            }
            catch (Exception e)
            {
                LogUtil.e(e,new Object[0]);
            }


        }

    }
}
