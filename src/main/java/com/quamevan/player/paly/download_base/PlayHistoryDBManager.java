/*
 * Stores and reads the app's play history table, one row per film or film stage, through the
 * greenDAO session and database that the DBManagerBase helpers supply. Playback progress goes in
 * through saveNewHistory and updatePlayHisSeconds, which either update matching rows or insert a
 * new row stamped with getCurTime(). The restore methods run a correlated SQL query that keeps
 * each film's most recently played stage, turn each row into a PlayHistoryDB, and hand the results
 * to listeners by posting numbered DownloadTaskEvent objects. The *InThread methods run restore
 * and delete work on a new thread, so callers must wait for the posted events rather than a return
 * value.
 */
package com.quamevan.player.paly.download_base;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.altevia.player.db.film.FilmDBUtil;
import com.altevia.player.db.film.bean.FilmMain;
import com.altevia.player.db.film.bean.FilmStage;
import com.altevia.player.db.user.DaoSession;
import com.altevia.player.db.user.PlayHistoryDao;
import com.altevia.player.db.user.bean.PlayHistory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

public class PlayHistoryDBManager extends DBManagerBase {

    /**
     * Static so the static getCount can use it too; every hand-built SQL statement in the class
     * puts this name into its text.
     */
    protected static String mTableName = "play_history";
    public static final int FILM_RUN_OUT = 5 * 60 * 1000;

    public PlayHistoryDBManager(Context ctx) {
        super(ctx);
        mTableName = "play_history";
    }

    /**
     * Runs restoreHistory on a fresh thread and drops its returned count, so callers only see the
     * rows and the total through the events it posts.
     */
    public void restoreInThread() {
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                restoreHistory();
            }
        });
        th.start();
    }

    /**
     * Returns the most recently played row for this film across all its stages, or null when the
     * film has no history.
     */
    public PlayHistory getPlayHistory(String filmId) {
        DaoSession daoSession = getSession(getContext());
        List<PlayHistory> list = daoSession.getPlayHistoryDao().queryBuilder()
                .where(PlayHistoryDao.Properties.Film_id.eq(filmId))
                .orderDesc(PlayHistoryDao.Properties.Play_time)
                .build().list();
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Same lookup as the single-argument overload but narrowed to one stage index, so each stage
     * of a series keeps its own newest row.
     */
    public PlayHistory getPlayHistory(String filmId, Long stageIndex) {
        DaoSession daoSession = getSession(getContext());
        List<PlayHistory> list = daoSession.getPlayHistoryDao().queryBuilder()
                .where(PlayHistoryDao.Properties.Film_id.eq(filmId),
                        PlayHistoryDao.Properties.Film_stage_index.eq(stageIndex))
                .orderDesc(PlayHistoryDao.Properties.Play_time)
                .build().list();
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Posts one 1102 event per film and then a single 1103 event with the total. The 1103 event is
     * sent even when an SQLException stops the loop early, carrying the count reached so far.
     */
    public int restoreHistory() {
        int count = 0;
        try {
            DaoSession daoSession = getSession(getContext());
            StringBuilder sb = new StringBuilder().append("select");
            sb.append(" ")
                    .append("ph.*")
                    .append(" from")
                    .append(" ")
                    .append(mTableName)
                    .append(" ")
                    .append("as ph")
            ;
            // The subquery finds, for the film of each outer row, the stage index of its most
            // recently played row, and the outer filter keeps only rows of that stage. Example:
            // film A has stage 1 played at t=10 and stage 2 at t=20, so only the stage 2 rows
            // survive. GROUP BY film_id then reduces this to one row per film, newest film first;
            // if several rows share the winning stage, SQLite picks which one stands for the
            // group.
            sb.append(" where");
            sb.append(" ").append("ph.film_stage_index=(select");
            sb.append(" ").append("ph2.film_stage_index");
            sb.append(" ").append("from");
            sb.append(" ").append(mTableName);
            sb.append(" ").append("as ph2");
            sb.append(" ").append("where ph2.film_id = ph.film_id");
            sb.append(" ").append("order by ph2.play_time desc");
            sb.append(" ").append("limit 1)");
            sb.append(" ").append(" group by ph.film_id order by ph.play_time desc");
            Database database = daoSession.getDatabase();
            Cursor cursor = database.rawQuery(sb.toString(), null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Reading from offset 0 works because ph.* returns the table's own columns in
                    // the order the DAO expects.
                    PlayHistory playHistory = daoSession.getPlayHistoryDao().readEntity(cursor, 0);
                    PlayHistoryDB historyDB = Entity2History(playHistory);
                    // A film counts as online when FilmDBUtil reports at least one source for its
                    // id; a result of zero or less marks it offline.
                    long localSize = FilmDBUtil.getFilmSourceCount(getContext(), historyDB.mHistoryBase.mFilmId);
                    if (localSize > 0) {
                        historyDB.mIsOnline = true;
                    } else {
                        historyDB.mIsOnline = false;
                    }
                    postEvent(new DownloadTaskEvent(1102, historyDB));
                    ++count;
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e(e, e.getMessage());
        }
        postEvent(new DownloadTaskEvent(1103, count));
        return count;
    }

    /**
     * Counts rows meeting every given condition, since greenDAO joins the where arguments with
     * AND.
     */
    private long isExist(DaoSession session, WhereCondition whereCondition, WhereCondition... wheres) {
        QueryBuilder<PlayHistory> qb = session.queryBuilder(PlayHistory.class)
                .where(whereCondition, wheres);
        return qb.count();
    }

    /**
     * Returns all rows that meet every given condition, in no particular order; callers that take
     * element 0 get whichever row comes first.
     */
    private List<PlayHistory> findEntity(DaoSession session, WhereCondition whereCondition, WhereCondition... wheres) {
        QueryBuilder<PlayHistory> qb = session.queryBuilder(PlayHistory.class)
                .where(whereCondition, wheres);
        return qb.list();
    }

    /**
     * Builds a new row from a bare history record; the id and play time stay unset, and
     * saveNewHistory stamps the play time before inserting.
     */
    public PlayHistory history2Entity(PlayHistoryBase history) {
        PlayHistory entity = new PlayHistory();
        entity.setDownload_url(history.mDownload_url);
        entity.setFilm_id(history.mFilmId);
        entity.setFilm_seconds(history.mFilm_seconds);
        entity.setFilm_stage_id(history.mFilm_stage_id);
        entity.setFilm_stage_name(history.mFilm_stage_name);
        entity.setFilm_stage_index(history.mFilm_stage_index);
        entity.setName(history.mName);
        entity.setImageurl(history.mImage_url);
        entity.setLocal_path(history.mLocal_path);
        entity.setMemo(history.mMemo);
        entity.setPlay_seconds(history.mPlay_seconds);
        entity.setFilm_auto_id(history.mFilmAutoId);
        entity.setFilm_group_flag(history.mGroupFlag);
        entity.setReserve2(history.mFilmSource);
        return entity;
    }

    /**
     * Unlike the PlayHistoryBase overload, this copies mAutoId into the id and carries the play
     * time and seconds, so updateHistory can use the result to update the existing row.
     */
    public PlayHistory history2Entity(PlayHistoryDB history) {
        PlayHistory entity = new PlayHistory();
        entity.setDownload_url(history.mHistoryBase.mDownload_url);
        entity.setFilm_id(history.mHistoryBase.mFilmId);
        entity.setFilm_seconds(history.mHistoryBase.mFilm_seconds);
        entity.setFilm_stage_id(history.mHistoryBase.mFilm_stage_id);
        entity.setFilm_stage_name(history.mHistoryBase.mFilm_stage_name);
        entity.setFilm_stage_index(history.mHistoryBase.mFilm_stage_index);
        entity.setFilm_auto_id(history.mHistoryBase.mFilmAutoId);
        entity.setName(history.mHistoryBase.mName);
        entity.setImageurl(history.mHistoryBase.mImage_url);
        entity.setLocal_path(history.mHistoryBase.mLocal_path);
        entity.setMemo(history.mHistoryBase.mMemo);
        entity.setId(history.mAutoId);

        entity.setPlay_time(history.play_time);
        entity.setPlay_seconds(history.play_seconds);
        entity.setFilm_group_flag(history.mHistoryBase.mGroupFlag);
        entity.setReserve2(history.mHistoryBase.mFilmSource);
        return entity;
    }

    /**
     * Overwrites a loaded row in place without touching its id or play time. The stored film
     * length is replaced only by a positive value, so a caller that does not know the duration (0)
     * keeps the length already saved.
     */
    public void updateEntity(PlayHistoryBase history, PlayHistory entity) {
        entity.setDownload_url(history.mDownload_url);
        entity.setFilm_auto_id(history.mFilmAutoId);
        entity.setFilm_id(history.mFilmId);
        if (history.mFilm_seconds > 0) {
            entity.setFilm_seconds(history.mFilm_seconds);
        }
        entity.setPlay_seconds(history.mPlay_seconds);
        entity.setFilm_stage_id(history.mFilm_stage_id);
        entity.setFilm_stage_name(history.mFilm_stage_name);
        entity.setFilm_stage_index(history.mFilm_stage_index);
        entity.setName(history.mName);
        entity.setImageurl(history.mImage_url);
        entity.setLocal_path(history.mLocal_path);
        entity.setMemo(history.mMemo);
        entity.setFilm_group_flag(history.mGroupFlag);
        entity.setReserve2(history.mFilmSource);
    }

    /**
     * copyValues fills the base record first; play seconds, play time and film source are then set
     * only when the row holds non-null values, so otherwise the fields keep whatever PlayHistoryDB
     * and copyValues left there.
     */
    public PlayHistoryDB Entity2History(PlayHistory entity) {
        PlayHistoryDB db = new PlayHistoryDB();
        db.mAutoId = entity.getId();

        db.mHistoryBase = new PlayHistoryBase();
        db.mHistoryBase.copyValues(entity);

        if (entity.getPlay_seconds() != null) {
            db.play_seconds = entity.getPlay_seconds();
        }
        if (entity.getPlay_time() != null) {
            db.play_time = entity.getPlay_time();
        }
        if (entity.getReserve2() != null) {
            db.mHistoryBase.mFilmSource = entity.getReserve2();
        }
        return db;
    }

    /**
     * With real progress (both play and film seconds above 0), existing rows are matched by film
     * auto id, plus stage id when it is positive. Without progress, rows are matched by film id,
     * plus stage index, and any match makes the method return null without writing, so a record
     * with no position never overwrites saved progress. Example: play 120, film 3600, stage id 7
     * gives the auto-id and stage-id lookup.
     */
    public PlayHistoryDB saveNewHistory(PlayHistoryBase history) {
        DaoSession daoSession = getSession(getContext());
        PlayHistoryDao dao = daoSession.getPlayHistoryDao();
        List<PlayHistory> history_list = null;
        if (history.mPlay_seconds > 0 && history.mFilm_seconds > 0) {
            if (history.mFilm_stage_id > 0) {
                history_list = findEntity(daoSession, PlayHistoryDao.Properties.Film_auto_id.eq(history.mFilmAutoId),
                        PlayHistoryDao.Properties.Film_stage_id.eq(history.mFilm_stage_id));
            } else {
                history_list = findEntity(daoSession, PlayHistoryDao.Properties.Film_auto_id.eq(history.mFilmAutoId));
            }
        } else {

            if (history.mFilm_stage_id > 0) {
                history_list = findEntity(daoSession, PlayHistoryDao.Properties.Film_id.eq(history.mFilmId),
                        PlayHistoryDao.Properties.Film_stage_index.eq(history.mFilm_stage_index));
            } else {
                history_list = findEntity(daoSession, PlayHistoryDao.Properties.Film_id.eq(history.mFilmId));
            }
            if (history_list.size() > 0) {
                return null;
            }
        }
        try {
            // No match inserts a fresh row stamped with the current time; the returned
            // PlayHistoryDB is built from the inserted entity.
            if (history_list.size() <= 0) {
                PlayHistory entity = history2Entity(history);
                entity.setPlay_time(getCurTime());
                dao.insert(entity);
                return Entity2History(entity);
            } else {
                for (PlayHistory item : history_list) {
                    // Within the matched rows, only those with the same stage id are refreshed
                    // when the stage id is non-negative, or those with the same film auto id when
                    // it is negative. Each refreshed row gets the current time as its play time.
                    if (history.mFilm_stage_id >= 0 && history.mFilm_stage_id == item.getFilm_stage_id()
                            || history.mFilm_stage_id < 0 && history.mFilmAutoId == item.getFilm_auto_id()) {
                        updateEntity(history, item);
                        item.setPlay_time(getCurTime());
                        dao.update(item);
                    }
                }

                // Copies the new position onto every row of the film id (narrowed to the stage
                // index when one is set), so rows the loop above skipped also get the same play
                // seconds.
                if (history.mPlay_seconds > 0 && history.mFilm_seconds > 0) {
                    Database database = daoSession.getDatabase();
                    updatePlayHistory(database, history.mFilmId, history.mPlay_seconds, history.mFilm_stage_index);
                }
                // The first matched row is returned; if the loop updated it, the in-memory object
                // already holds the new values.
                return Entity2History(history_list.get(0));
            }
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e(e, e.getMessage());
        }
        return null;
    }

    /**
     * The film id is bound as a parameter, while the seconds and stage index are written into the
     * SQL text; Locale.US keeps %d in ASCII digits. Example: seconds 95 and stage index 2 give
     * "... set PLAY_SECONDS=95 where film_id=? and film_stage_index=2". Any exception is logged
     * and not passed on.
     */
    private void updatePlayHistory(Database database, String filmId, long seconds, Long stageIndex) {
        try {
            String sql = String.format(Locale.US, "update %s set PLAY_SECONDS=%d  where film_id=? %s ",
                    mTableName,
                    seconds,
                    stageIndex != null && stageIndex >= 0 ? " and film_stage_index=" + stageIndex : "");
            database.execSQL(sql, new Object[]{filmId});
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * When a row for this auto id (and positive stage id) exists, only the first one gets the new
     * play seconds and the current time, updated by its _id. Otherwise a new record is built from
     * the film catalogue and passed to saveNewHistory.
     */
    public void updatePlayHisSeconds(PlayHistoryBase.PlayHisSecondsUpdate update) {
        DaoSession daoSession = getSession(getContext());
        Database database = daoSession.getDatabase();
        try {
            List<PlayHistory> history_list = null;
            if (update.mFilm_stage_id > 0) {
                history_list = findEntity(daoSession, PlayHistoryDao.Properties.Film_auto_id.eq(update.mFilmAutoId),
                        PlayHistoryDao.Properties.Film_stage_id.eq(update.mFilm_stage_id));
            } else {
                history_list = findEntity(daoSession, PlayHistoryDao.Properties.Film_auto_id.eq(update.mFilmAutoId));
            }
            if (history_list.size() > 0) {
                PlayHistory item = history_list.get(0);
                String sql = String.format("update %s set PLAY_SECONDS=%d , PLAY_TIME=%d  where _id = %d ",
                        mTableName,
                        update.mPlay_seconds,
                        getCurTime(),
                        item.getId());
                if (update.mFilm_stage_id > 0) {
                    sql = String.format("update %s set PLAY_SECONDS=%d , PLAY_TIME=%d  where _id =%d ",
                            mTableName,
                            update.mPlay_seconds,
                            getCurTime(),
                            item.getId());
                }

                database.execSQL(sql);
            } else {

                List<FilmMain> filmMainList = FilmDBUtil.getFilm(getContext(), update.mFilmAutoId);
                // Nothing is written when the film catalogue has no entry for this auto id.
                if (filmMainList.size() > 0) {
                    PlayHistoryBase base = new PlayHistoryBase();
                    base.mFilmAutoId = update.mFilmAutoId;
                    base.mFilm_stage_id = update.mFilm_stage_id;
                    base.mPlay_seconds = update.mPlay_seconds;
                    FilmMain filmMain = filmMainList.get(0);
                    base.mDownload_url = filmMain.getUrl();
                    base.mFilmId = filmMain.getFilm_id();
                    base.mName = filmMain.getName();
                    base.mImage_url = filmMain.getImageurl();
                    base.mLocal_path = update.mLocalUrl;
                    base.mFilm_seconds = update.mFilm_seconds;
                    // A catalogue source flag of 1 maps to group flag 0, and every other value
                    // maps to 1.
                    base.mGroupFlag = filmMain.getSource_flag() == 1 ? 0 : 1;

                    // Stage index and name are filled only when the stage can be found; otherwise
                    // they keep PlayHistoryBase's defaults.
                    if (update.mFilm_stage_id > 0) {
                        List<FilmStage> list = FilmDBUtil.getFilmStage(getContext(), update.mFilm_stage_id,
                                filmMain.getFilm_id(), null);

                        if (list.size() > 0) {
                            FilmStage stage = list.get(0);
                            base.mFilm_stage_index = stage.getStage_index();
                            base.mFilm_stage_name = stage.getName();
                        }
                    }
                    saveNewHistory(base);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e(e, e.getMessage());
        }
    }

    private ArrayList<DownloadDatasBase.TaskRequestDelete> mDeleteAutoIdList;

    /**
     * Deletes run one after another on a single new thread, and one 1109 event with a null payload
     * is posted only after the whole list has been processed.
     */
    public void deleteHistoryInThread(final ArrayList<DownloadDatasBase.TaskRequestDelete> delete_list) {
        // The worker thread reads the parameter it was given, not this field, when it runs.
        mDeleteAutoIdList = delete_list;
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < delete_list.size(); ++i) {
                    long filmAutoId = delete_list.get(i).mFilmAutoId;
                    deleteHistoryFilm(filmAutoId);
                }
                DownloadTaskEvent event = new DownloadTaskEvent(1109, null);
                postEvent(event);
            }
        });
        th.start();
    }

    /**
     * Removes every row of the film, all stages included, with the id bound as a parameter; it
     * returns false only when an SQLException was caught.
     */
    public boolean deleteHistoryByFilmId(String filmId) {
        DaoSession daoSession = getSession(getContext());

        Database database = daoSession.getDatabase();
        boolean result = true;
        try {
            String sql = String.format("delete from %s where FILM_ID=?",
                    mTableName);
            database.execSQL(sql, new Object[]{filmId});
        } catch (SQLException e) {
            e.printStackTrace();
            result = false;
            LogUtil.e(e, e.getMessage());
        }
        return result;
    }

    /**
     * If any row carries this auto id, the delete widens to every row sharing that row's film id,
     * which also clears other stages or auto ids of the same film. Otherwise it deletes by auto id
     * directly, with an empty argument array because that SQL has no placeholder.
     */
    public void deleteHistoryFilm(long filmAutoId) {
        DaoSession daoSession = getSession(getContext());
        Database database = daoSession.getDatabase();
        try {
            List<PlayHistory> history_list = findEntity(daoSession, PlayHistoryDao.Properties.Film_auto_id.eq(filmAutoId));
            String sql = null;
            Object[] args = new Object[0];
            if (history_list.size() > 0) {
                PlayHistory item = history_list.get(0);
                sql = String.format("delete from %s where FILM_ID=?",
                        mTableName);
                args = new Object[]{item.getFilm_id()};

            } else {
                sql = String.format("delete from %s where FILM_AUTO_ID=%d",
                        mTableName,
                        filmAutoId);
            }

            database.execSQL(sql, args);
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e(e, e.getMessage());
        }
    }

    /**
     * Deletes by primary key through the DAO; SQLException is logged and not rethrown.
     */
    public void deleteHistory(long id) {
        DaoSession daoSession = getSession(getContext());
        PlayHistoryDao dao = daoSession.getPlayHistoryDao();
        try {
            dao.deleteByKey(id);
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e(e, e.getMessage());
        }
    }

    /**
     * Clears the whole table; returns false only when an SQLException was caught.
     */
    public boolean deleteAllHistory() {
        PlayHistoryDao dao = getSession(getContext()).getPlayHistoryDao();
        boolean result = true;
        try {
            dao.deleteAll();
        } catch (SQLException e) {
            e.printStackTrace();
            result = false;
            LogUtil.e(e, e.getMessage());
        }
        return result;
    }

    /**
     * Relies on history.mAutoId being the key of an existing row, since history2Entity copies it
     * into the entity's id for the DAO update.
     */
    public void updateHistory(PlayHistoryDB history) {
        PlayHistoryDao dao = getSession(getContext()).getPlayHistoryDao();
        PlayHistory entity = history2Entity(history);
        try {
            dao.update(entity);
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e(e, e.getMessage());
        }
    }

    /**
     * Sets the position and stamps the current time on one row chosen by _id, with both values
     * written directly into the SQL text.
     */
    public void updateStatus(long ID, long seconds) {
        Database database = getSession(getContext()).getDatabase();
        String sql = String.format("update %s set PLAY_SECONDS=%d , PLAY_TIME=%d where _id=%d",
                mTableName,
                seconds,
                getCurTime(),
                ID);
        if (sql.length() > 0)
            try {
                database.execSQL(sql);
            } catch (SQLException e) {
                e.getMessage();
                e.printStackTrace();
                LogUtil.e(e, e.getMessage());
            }
    }

    /**
     * Looks up a row by primary key and returns null when none exists.
     */
    public PlayHistory findTask(long id) {
        DaoSession daoSession = getSession(getContext());
        List<PlayHistory> history_list = daoSession.queryBuilder(PlayHistory.class)
                .where(PlayHistoryDao.Properties.Id.eq(id))
                .list();
        if (history_list.size() > 0) {
            return history_list.get(0);
        }
        return null;
    }

    public static class PlayHistoryStatus {
        public long mAutoId;
        public long mPlaySeconds;
    }

    /**
     * Static so it can be called with only a Context. The lookup mirrors saveNewHistory's progress
     * lookup (auto id, plus stage id when positive) and returns the first row's play seconds, or 0
     * when no row matches or an SQLException is caught.
     */
    public static long getPlayseconds(Context ctx, long filmAutoId, long filmStageId) {
        long ret = 0;
        try {
            DaoSession daoSession = getSession(ctx);
            List<PlayHistory> list = filmStageId > 0 ? daoSession.queryBuilder(PlayHistory.class)
                    .where(PlayHistoryDao.Properties.Film_auto_id.eq(filmAutoId),
                            PlayHistoryDao.Properties.Film_stage_id.eq(filmStageId))
                    .list() : daoSession.queryBuilder(PlayHistory.class)
                    .where(PlayHistoryDao.Properties.Film_auto_id.eq(filmAutoId))
                    .list();
            if (list.size() > 0) {
                PlayHistory playHis = list.get(0);
                ret = playHis.getPlay_seconds();
            }
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e(e, e.getMessage());
        }
        return ret;
    }

    /**
     * Runs the same per-film query as restoreHistory, so the result is the number of films the
     * restore would post, not the number of rows in the table.
     */
    public static long getCount(Context ctx) {
        long result = 0;
        try {
            DaoSession daoSession = getSession(ctx);
            Database db = daoSession.getDatabase();
            StringBuilder sb = new StringBuilder().append("select");
            sb.append(" ")
                    .append("ph.*")
                    .append(" from")
                    .append(" ")
                    .append(mTableName)
                    .append(" ")
                    .append("as ph")
            ;
            sb.append(" where");
            sb.append(" ").append("ph.film_stage_index=(select");
            sb.append(" ").append("ph2.film_stage_index");
            sb.append(" ").append("from");
            sb.append(" ").append(mTableName);
            sb.append(" ").append("as ph2");
            sb.append(" ").append("where ph2.film_id = ph.film_id");
            sb.append(" ").append("order by ph2.play_time desc");
            sb.append(" ").append("limit 1)");
            sb.append(" ").append(" group by ph.film_id order by ph.play_time desc");
            Cursor cursor = db.rawQuery(sb.toString(), null);
            if (cursor.getCount() > 0) {
                cursor.moveToLast();
                cursor.moveToFirst();

                result = cursor.getCount();
            }
            cursor.close();
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e(e, e.getMessage());
        }
        return result;
    }

    /**
     * Uses the same latest-stage filter as restoreHistory but drops GROUP BY and keeps only the
     * single newest row, so the loop body runs at most once.
     */
    public PlayHistoryDB getRecentlyPlayHistory() {
        PlayHistoryDB ret = null;
        try {
            DaoSession daoSession = getSession(getContext());
            StringBuilder sb = new StringBuilder().append("select");
            sb.append(" ")
                    .append("ph.*")
                    .append(" from")
                    .append(" ")
                    .append(mTableName)
                    .append(" ")
                    .append("as ph")
            ;
            sb.append(" where");
            sb.append(" ").append("ph.film_stage_index=(select");
            sb.append(" ").append("ph2.film_stage_index");
            sb.append(" ").append("from");
            sb.append(" ").append(mTableName);
            sb.append(" ").append("as ph2");
            sb.append(" ").append("where ph2.film_id = ph.film_id");
            sb.append(" ").append("order by ph2.play_time desc");
            sb.append(" ").append("limit 1)");
            sb.append(" order by play_time desc limit 1");
            Database database = daoSession.getDatabase();
            Cursor cursor = database.rawQuery(sb.toString(), null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    PlayHistory playHistory = daoSession.getPlayHistoryDao().readEntity(cursor, 0);
                    // only offer the film if more than 5% of it is left to play
                    long threshold = playHistory.getFilm_seconds() * 5 / 100;
                    if (playHistory.getFilm_seconds() - playHistory.getPlay_seconds() > threshold) {
                        ret = Entity2History(playHistory);
                    }
                    break;
                }
            }
            cursor.close();

        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e(e, e.getMessage());
        }

        return ret;
    }

    /**
     * Takes the newest row by play time with no stage filtering, so it can differ from
     * getRecentlyPlayHistory, which filters to each film's latest stage and skips nearly finished
     * films.
     */
    public PlayHistory getLatestPlayHistory() {
        DaoSession daoSession = getSession(getContext());
        List<PlayHistory> list = daoSession.getPlayHistoryDao().queryBuilder()
                .orderDesc(PlayHistoryDao.Properties.Play_time)
                .limit(1)
                .build().list();
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Runs restoreTVHistory on a fresh thread; its results arrive only as the posted events.
     */
    public void restoreTVInThread() {
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {

                restoreTVHistory();
            }
        });
        th.start();
    }

    /**
     * Unlike restoreHistory, the subquery compares film_stage_id instead of the stage index. The
     * rows are then sorted into today, yesterday and earlier buckets by their play time.
     */
    public int restoreTVHistory() {
        int count = 0;
        List<PlayHistoryDB> today_list = new ArrayList<>();
        List<PlayHistoryDB> yesterday_list = new ArrayList<>();
        List<PlayHistoryDB> early_list = new ArrayList<>();
        try {
            DaoSession daoSession = getSession(getContext());
            StringBuilder sb = new StringBuilder().append("select");
            sb.append(" ")
                    .append(" ")
                    .append(" ph.*")
                    .append(" from")
                    .append(" ")
                    .append(mTableName)
                    .append(" ")
                    .append("as ph")
            ;
            sb.append(" where");
            sb.append(" ").append("ph.film_stage_id=(select");
            sb.append(" ").append("ph2.film_stage_id");
            sb.append(" ").append("from");
            sb.append(" ").append(mTableName);
            sb.append(" ").append("as ph2");
            sb.append(" ").append("where ph2.film_id = ph.film_id");
            sb.append(" ").append("order by ph2.play_time desc");
            sb.append(" ").append("limit 1)");
            sb.append(" ").append("group by ph.film_id order by ph.play_time desc");
            Database database = daoSession.getDatabase();
            Cursor cursor = database.rawQuery(sb.toString(), null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    PlayHistory playHistory = daoSession.getPlayHistoryDao().readEntity(cursor, 0);
                    PlayHistoryDB historyDB = Entity2History(playHistory);
                    if (DownloadUtils.isInToday(historyDB.play_time)) {
                        today_list.add(historyDB);
                    } else if (DownloadUtils.isInYesday(historyDB.play_time)) {
                        yesterday_list.add(historyDB);
                    } else {
                        early_list.add(historyDB);
                    }

                    ++count;
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e(e, e.getMessage());
        }

        // Event codes pair with group_list by position: index 0 is today, 1 is yesterday, 2 is
        // earlier. Each bucket is posted even when empty, and the 1117 total follows all three,
        // including after a caught SQLException.
        int[] eventArr = {
                1113,
                1114,
                1115
        };

        List<List<PlayHistoryDB>> group_list = new ArrayList<>();
        group_list.add(today_list);
        group_list.add(yesterday_list);
        group_list.add(early_list);

        if (group_list.size() == eventArr.length) {
            for (int i = 0; i < group_list.size(); ++i) {
                DownloadTaskEvent event = new DownloadTaskEvent(eventArr[i], group_list.get(i));
                postEvent(event);
            }
        }
        postEvent(new DownloadTaskEvent(1117, count));
        return count;
    }
}
