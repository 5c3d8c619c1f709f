/*
 * Opens the catalogue database once and serves greenDAO and raw SQL reads from it. getSession
 * creates a single DaoSession on first use under the class lock. resetSession clears and closes
 * it, so the next getSession opens whatever file is then in place. A film has one film_main row
 * per source, all sharing one film_id; lookups by film id return rows in id order, so element 0 is
 * the first source, the same row FIRST_SOURCE keeps in raw SQL. Stage queries join film_stage to
 * the owning film_main row, and FilmInfo and SourceInfo wrap rows for callers, with actor and
 * category names joined from the link tables.
 */
package com.altevia.player.db.film;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.altevia.player.db.film.bean.DiscoverAlbum;
import com.altevia.player.db.film.bean.DiscoverGroup;
import com.altevia.player.db.film.bean.FilmMain;
import com.altevia.player.db.film.bean.FilmStage;
import com.altevia.player.db.search.FilterResultInfo4Tv;
import com.quamevan.player.common.UtilBase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.query.Join;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Reads the film catalogue: the database file "filmscrapy" that updatedb extracts from the raw
 * resource or downloads. One session is shared until resetSession, which the update calls after
 * replacing the file.
 */
public class FilmDBUtil {

    /**
     * The file name inside the app's databases directory, read by both getSession and
     * getRecommendCount.
     */
    private static final String DB_NAME = "filmscrapy";

    /**
     * Read and written only while holding the FilmDBUtil.class lock.
     */
    private static DaoSession mDaoSession;

    public static DaoSession getSession(Context context) {
        synchronized (FilmDBUtil.class) {
            // When the file is missing, openDatabase throws and mDaoSession stays null, so a later
            // call tries to open it again.
            if (mDaoSession == null) {
                // Opened without create: the file comes from the extract or the update.
                SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath(DB_NAME).getAbsolutePath(),
                        null, SQLiteDatabase.OPEN_READWRITE);
                mDaoSession = new DaoMaster(db).newSession();
            }
            return mDaoSession;
        }
    }

    public static void resetSession(Context context) {
        synchronized (FilmDBUtil.class) {
            // clear drops greenDAO's cached entities so rows from the replaced file are not handed
            // out, and closing the database releases that file.
            if (mDaoSession != null) {
                mDaoSession.clear();
                mDaoSession.getDatabase().close();
            }
            // Setting null forces the next getSession to reopen the database; calling this with no
            // open session only does this step.
            mDaoSession = null;
        }
    }

    /**
     * 0 while no film database file exists yet, so asking does not create one.
     */
    public static long getRecommendCount() {
        // Uses the application context because callers pass none.
        Context context = UtilBase.getAppContext();
        if (!context.getDatabasePath(DB_NAME).exists()) {
            return 0;
        }
        return getSession(context).getRecommendDao().count();
    }

    /**
     * The number of catalogue rows (sources) of the film: 0 when the film is offline.
     */
    public static int getFilmSourceCount(Context context, String filmId) {
        // Counts rows, not distinct films; the long count is cast to int.
        return (int) getSession(context).getFilmMainDao().queryBuilder()
                .where(FilmMainDao.Properties.Film_id.eq(filmId)).count();
    }

    /**
     * Matches the primary key, so the list holds zero or one row.
     */
    public static List<FilmMain> getFilm(Context context, long filmAutoId) {
        return getSession(context).getFilmMainDao().queryBuilder()
                .where(FilmMainDao.Properties.Id.eq(filmAutoId)).list();
    }

    public static List<FilmMain> getFilm(Context context, String filmId) {
        // Id order puts the first source at index 0.
        return getSession(context).getFilmMainDao().queryBuilder()
                .where(FilmMainDao.Properties.Film_id.eq(filmId)).orderAsc(FilmMainDao.Properties.Id).list();
    }

    public static FilmMain getFilmMain(Context context, long filmAutoId) {
        // Returns null when no row has that id.
        return getSession(context).getFilmMainDao().load(filmAutoId);
    }

    /**
     * Stages matching every non-null argument, in stage order; filmId matches all its sources.
     */
    public static List<FilmStage> getFilmStage(Context context, Long stageId, String filmId, Long stageIndex) {
        // fromIndex false makes stageIndex an exact match rather than a lower bound.
        return getFilmStage(context, stageId, null, filmId, stageIndex, false);
    }

    /**
     * One source's stage of the film at stageIndex, or null.
     */
    public static FilmStage getFilmStage(Context context, String filmId, Long stageIndex, String source) {
        QueryBuilder<FilmStage> qb = getSession(context).getFilmStageDao().queryBuilder()
                .where(FilmStageDao.Properties.Stage_index.eq(stageIndex));
        // The join keeps only stages whose film row has both this film id and this source; limit 1
        // takes a single one of them.
        qb.join(FilmStageDao.Properties.Real_film_id, FilmMain.class)
                .where(FilmMainDao.Properties.Film_id.eq(filmId), FilmMainDao.Properties.Source.eq(source));
        List<FilmStage> list = qb.limit(1).list();
        return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * With a stage index, the stages of that source from the index on (the current one and those
     * after it); without, the stage stageId.
     */
    public static List<FilmStage> getFilmStage(Context context, Long stageId, Long filmAutoId, String filmId, Long stageIndex) {
        // Example: stageIndex 3 ignores stageId and returns stages with index 3 or above; a null
        // stageIndex matches stageId exactly. filmAutoId narrows the result to one source row.
        return getFilmStage(context, stageIndex == null ? stageId : null, filmAutoId, filmId, stageIndex, true);
    }

    /**
     * Each non-null argument adds a condition, and greenDAO ANDs them; with every argument null,
     * all stages are returned.
     */
    private static List<FilmStage> getFilmStage(Context context, Long stageId, Long filmAutoId, String filmId, Long stageIndex, boolean fromIndex) {
        QueryBuilder<FilmStage> qb = getSession(context).getFilmStageDao().queryBuilder();
        if (stageId != null) {
            qb.where(FilmStageDao.Properties.Id.eq(stageId));
        }
        if (filmAutoId != null) {
            qb.where(FilmStageDao.Properties.Real_film_id.eq(filmAutoId));
        }
        if (stageIndex != null) {
            qb.where(fromIndex ? FilmStageDao.Properties.Stage_index.ge(stageIndex) : FilmStageDao.Properties.Stage_index.eq(stageIndex));
        }
        // The join is added only when a film id is given, because it is needed only to match
        // film_main.FILM_ID.
        if (filmId != null) {
            qb.join(FilmStageDao.Properties.Real_film_id, FilmMain.class).where(FilmMainDao.Properties.Film_id.eq(filmId));
        }
        return qb.orderAsc(FilmStageDao.Properties.Stage_index).list();
    }

    /**
     * Every source's stages of the film, in stage order.
     */
    public static List<FilmStage> getFilmStages(Context context, String filmId, Long channelId) {
        QueryBuilder<FilmStage> qb = getSession(context).getFilmStageDao().queryBuilder();
        // The film id and optional channel conditions apply to the joined film row, not to the
        // stage.
        Join join = qb.join(FilmStageDao.Properties.Real_film_id, FilmMain.class)
                .where(FilmMainDao.Properties.Film_id.eq(filmId));
        if (channelId != null) {
            join.where(FilmMainDao.Properties.Channel_id.eq(channelId));
        }
        // Equal stage indexes from different sources stay in row id order.
        return qb.orderAsc(FilmStageDao.Properties.Stage_index, FilmStageDao.Properties.Id).list();
    }

    /**
     * Stages by source name, sources in first-seen order, each list in input order.
     */
    public static Map<String, List<FilmStage>> classifyStages(List<FilmStage> stages) {
        // LinkedHashMap keeps sources in the order they are first met; a null source becomes a key
        // like any other.
        Map<String, List<FilmStage>> map = new LinkedHashMap<>();
        for (FilmStage stage : stages) {
            // Each stage reaches its source through its film_main row.
            String source = stage.getFilmMain().getSource();
            List<FilmStage> list = map.get(source);
            if (list == null) {
                list = new ArrayList<>();
                map.put(source, list);
            }
            list.add(stage);
        }
        return map;
    }

    public static Map<String, List<FilmStage>> getClassifyStage(Context context, String filmId, Long channelId) {
        return classifyStages(getFilmStages(context, filmId, channelId));
    }

    public static FilmInfo getVideoInfo(Context context, String filmId, Map<String, Boolean> fieldMap) {
        // With no source given, the first source is used.
        return getVideoInfo(context, filmId, fieldMap, null);
    }

    /**
     * The film as given by source, or by its first source when source is null or not found.
     */
    public static FilmInfo getVideoInfo(Context context, String filmId, Map<String, Boolean> fieldMap, String source) {
        List<FilmMain> films = getFilm(context, filmId);
        if (films.size() == 0) {
            return null;
        }
        // The first source is the default; the loop replaces it with each row whose source equals
        // the one asked for, so when several rows share that source the last one in id order wins.
        FilmMain film = films.get(0);
        for (FilmMain item : films) {
            // A null source matches no row, because only non-null sources are compared.
            if (item.getSource() != null && item.getSource().equals(source)) {
                film = item;
            }
        }
        return getVideoInfo(context, film, fieldMap);
    }

    /**
     * Actor and category names are looked up unless a field map is given that does not ask for
     * them.
     */
    public static FilmInfo getVideoInfo(Context context, FilmMain film, Map<String, Boolean> fieldMap) {
        FilmInfo info = new FilmInfo(film);
        // A map that lacks "actor", or maps it to false, skips the lookup and leaves actor "".
        if (fieldMap == null || Boolean.TRUE.equals(fieldMap.get("actor"))) {
            // Actor names in link-row order joined by commas, e.g. "A,B"; category names below are
            // joined by "/".
            info.actor = joinRows(context, "select a.name from film_actor fa inner join actor a on fa.actor_id = a.id where fa.film_id = ? order by fa.id", film.getFilm_id(), ",");
        }
        if (fieldMap == null || Boolean.TRUE.equals(fieldMap.get("category"))) {
            info.category = joinRows(context, "select c.name from film_category fc inner join category c on fc.category_id = c.id where fc.film_id = ? order by fc.id", film.getFilm_id(), "/");
        }
        return info;
    }

    static List<FilmInfo> getVideoInfos(Context context, List<FilmMain> films, Map<String, Boolean> fieldMap) {
        List<FilmInfo> list = new ArrayList<>();
        for (FilmMain film : films) {
            list.add(getVideoInfo(context, film, fieldMap));
        }
        return list;
    }

    /**
     * Runs sql with a single bound argument. The separator goes only between values, so one row
     * gives "A" and no rows gives "".
     */
    private static String joinRows(Context context, String sql, String arg, String separator) {
        StringBuilder sb = new StringBuilder();
        Cursor cursor = getSession(context).getDatabase().rawQuery(sql, new String[]{arg});
        while (cursor.moveToNext()) {
            sb.append(sb.length() > 0 ? separator : "").append(cursor.getString(0));
        }
        cursor.close();
        return sb.toString();
    }

    /**
     * One FilmInfo per source of the film.
     */
    public static List<FilmInfo> getOriginInfoList(Context context, String filmId, Map<String, Boolean> fieldMap) {
        // One FilmInfo per source row, in id order.
        return getVideoInfos(context, getFilm(context, filmId), fieldMap);
    }

    /**
     * Related films: other films sharing a category with filmId, best score first, one row each.
     */
    public static List<FilmInfo> loadFilteredVideoInfo(Context context, String filmId, int offset, int limit) {
        // filmId is bound twice: to leave the film itself out and to find its categories. Ordering
        // by score, then id, keeps pages stable.
        List<FilmMain> films = getSession(context).getFilmMainDao().queryRaw(
                "WHERE T.FILM_ID <> ? AND " + FIRST_SOURCE
                        + " AND T.FILM_ID IN (SELECT FILM_ID FROM film_category WHERE CATEGORY_ID IN"
                        + " (SELECT CATEGORY_ID FROM film_category WHERE FILM_ID = ?))"
                        + " ORDER BY T.SCORE DESC, T.ID LIMIT ? OFFSET ?",
                filmId, filmId, String.valueOf(limit), String.valueOf(offset));
        return getVideoInfos(context, films, null);
    }

    /**
     * Keeps one catalogue row of each film: that of its first source.
     */
    static final String FIRST_SOURCE = "T.ID = (SELECT MIN(M.ID) FROM film_main M WHERE M.FILM_ID = T.FILM_ID)";

    public static List<SourceInfo> getDiffOriginFilm(Context context, String filmId, Long channelId) {
        // All sources of the film, optionally only those in one channel, in id order and without a
        // stage.
        QueryBuilder<FilmMain> qb = getSession(context).getFilmMainDao().queryBuilder()
                .where(FilmMainDao.Properties.Film_id.eq(filmId));
        if (channelId != null) {
            qb.where(FilmMainDao.Properties.Channel_id.eq(channelId));
        }
        List<SourceInfo> list = new ArrayList<>();
        for (FilmMain film : qb.orderAsc(FilmMainDao.Properties.Id).list()) {
            list.add(new SourceInfo(film, null));
        }
        return list;
    }

    public static List<SourceInfo> getDiffOriginFilmStages(Context context, String filmId, Long stageIndex, Long channelId) {
        List<SourceInfo> list = new ArrayList<>();
        for (FilmStage stage : getFilmStages(context, filmId, channelId)) {
            // Compared with equals, so matching is by value; a null stageIndex gives an empty
            // list.
            if (stage.getStage_index().equals(stageIndex)) {
                list.add(new SourceInfo(stage.getFilmMain(), stage));
            }
        }
        return list;
    }

    /**
     * limit -1 gives all groups from start.
     */
    public static List<DiscoverGroup> getDiscoverGroups(Context context, int start, int limit) {
        // Heaviest group first, with id breaking ties; offset and limit are applied after
        // ordering.
        return getSession(context).getDiscoverGroupDao().queryBuilder()
                .orderDesc(DiscoverGroupDao.Properties.Weight).orderAsc(DiscoverGroupDao.Properties.Id)
                .offset(start).limit(limit).list();
    }

    public static List<DiscoverAlbum> getDiscoverAlbums(Context context, Long groupId, int start, int limit) {
        // Albums of one group, ordered and paged the same way as the groups.
        return getSession(context).getDiscoverAlbumDao().queryBuilder()
                .where(DiscoverAlbumDao.Properties.Group_id.eq(groupId))
                .orderDesc(DiscoverAlbumDao.Properties.Weight).orderAsc(DiscoverAlbumDao.Properties.Id)
                .offset(start).limit(limit).list();
    }

    /**
     * A film as the lists and the play screens show it: one source of it (public source and imageUrl), with
     * actor and category names joined.
     */
    public static class FilmInfo extends FilterResultInfo4Tv {
        /**
         * Public so lists can read them directly; they hold the shown source's name and image.
         */
        public String source;
        public String imageUrl;
        private String url;
        private Long stageCount;
        private Integer sourceFlag;
        private String des;
        private String region;
        /**
         * Both start empty, so a lookup that getVideoInfo skips reads as "" rather than null.
         */
        private String actor = "";
        private String category = "";

        public FilmInfo(FilmMain film) {
            // The row id, film id, name, image, score and subtitle go to the parent class, whose
            // fields the getters below read.
            super(film.getId(), film.getFilm_id(), film.getName(), film.getImageurl(), film.getScore(), film.getSubtitle());
            source = film.getSource();
            imageUrl = film.getImageurl();
            url = film.getUrl();
            stageCount = film.getStage_count();
            sourceFlag = film.getSource_flag();
            des = film.getDetail();
            region = film.getRegion();
        }

        public String getFilmId() {
            return mFilmId;
        }

        public Long getRealFilmId() {
            return mAutoId;
        }

        public String getName() {
            return mFilmName;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public Double getScore() {
            return mScore;
        }

        public String getSource() {
            return source;
        }

        public String getUrl() {
            return url;
        }

        public Long getStage_count() {
            return stageCount;
        }

        public Integer getSourceFlag() {
            return sourceFlag;
        }

        public String getDes() {
            return des;
        }

        public String getRegion() {
            return region;
        }

        public String getActor() {
            return actor;
        }

        public String getCategory() {
            return category;
        }
    }

    /**
     * One source of a film, with its stage when the sources of one episode were asked for.
     */
    public static class SourceInfo {
        /**
         * filmStage is null when the object comes from getDiffOriginFilm and holds the episode's
         * stage when it comes from getDiffOriginFilmStages.
         */
        private FilmMain filmMain;
        private FilmStage filmStage;

        public SourceInfo(FilmMain filmMain, FilmStage filmStage) {
            this.filmMain = filmMain;
            this.filmStage = filmStage;
        }

        public FilmMain getFilmMain() {
            return filmMain;
        }

        public FilmStage getFilmStage() {
            return filmStage;
        }
    }
}
