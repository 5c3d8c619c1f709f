/*
 * Runs the catalogue queries behind the filter, search, discovery and "me" screens on the session
 * that FilmDBUtil.getSession shares. It mixes greenDAO query builders with raw SQL wherever a
 * subquery or a second table is needed. The filtered page and its count both get their WHERE text
 * from filterWhere, which pushes each argument as it appends that argument's clause, so both
 * queries bind the same values in the same order. Lists of films are turned into FilmInfo objects
 * by FilmDBUtil.getVideoInfos. The "me" page helpers build a ReqResultItem from a film's highest
 * stage and compare that index with one the caller saved earlier.
 */
package com.altevia.player.db.film;

import android.content.Context;
import android.database.Cursor;

import com.altevia.player.db.film.bean.Category;
import com.altevia.player.db.film.bean.Channel;
import com.altevia.player.db.film.bean.DiscoverAlbum;
import com.altevia.player.db.film.bean.FilmMain;
import com.altevia.player.db.film.bean.FilmStage;
import com.altevia.player.db.film.bean.Region;
import com.quamevan.player.R;
import com.quamevan.player.common.CommentVideoBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Catalogue queries of the filter, search, channel, discovery, "me", share and comment screens.
 * Lists show each film once, by its first source (FilmDBUtil.FIRST_SOURCE).
 */
public class DBFilmManager {

    /**
     * greenDAO applies orderings in the order they are added, so with orderByWeight the heaviest
     * categories come first and Id only breaks ties; without it the list is in plain id order.
     */
    public static List<Category> getCategory(Context context, Long channelId, boolean orderByWeight) {
        QueryBuilder<Category> qb = FilmDBUtil.getSession(context).getCategoryDao().queryBuilder()
                .where(CategoryDao.Properties.Channel_id.eq(channelId));
        if (orderByWeight) {
            qb.orderDesc(CategoryDao.Properties.Weight);
        }
        return qb.orderAsc(CategoryDao.Properties.Id).list();
    }

    /**
     * Their ids are the values filterWhere expects as regionId.
     */
    public static List<Region> getRegion(Context context) {
        return FilmDBUtil.getSession(context).getRegionDao().queryBuilder().orderAsc(RegionDao.Properties.Id).list();
    }

    /**
     * Heaviest channel first; ties keep id order, so the list is stable between calls.
     */
    public static List<Channel> getChannel(Context context) {
        return FilmDBUtil.getSession(context).getChannelDao().queryBuilder()
                .orderDesc(ChannelDao.Properties.Weight).orderAsc(ChannelDao.Properties.Id).list();
    }

    /**
     * load looks up the primary key; null comes back when no channel row has that id.
     */
    public static String getChannelNameById(Context context, Long channelId) {
        Channel channel = FilmDBUtil.getSession(context).getChannelDao().load(channelId);
        return channel == null ? null : channel.getName();
    }

    /**
     * Each non-empty pick narrows the films of the channel: category, region (by its id), year
     * ("2020", or the "earlier" label with the oldest listed year after a comma: before that
     * year; a label holding "全部" is all years) and least score.
     */
    private static String filterWhere(Long channelId, Long categoryId, String regionId, String issueTime, Float score, List<String> args) {
        // Every filter starts from the first-source clause, so pages and counts count films, not
        // source rows. Each clause below is appended with AND in the same step that adds its
        // argument to args, which keeps the ? marks and the args list aligned.
        StringBuilder where = new StringBuilder("WHERE " + FilmDBUtil.FIRST_SOURCE);
        if (channelId != null) {
            where.append(" AND T.CHANNEL_ID = ?");
            args.add(String.valueOf(channelId));
        }
        // A category id of 0 counts as no pick, the same as null.
        if (categoryId != null && categoryId != 0) {
            where.append(" AND T.FILM_ID IN (SELECT FILM_ID FROM film_category WHERE CATEGORY_ID = ?)");
            args.add(String.valueOf(categoryId));
        }
        // The film row keeps the region's name, so the picked id is turned into a name through the
        // region table before it is compared.
        if (regionId != null && regionId.length() > 0) {
            where.append(" AND T.REGION IN (SELECT NAME FROM region WHERE ID = ?)");
            args.add(regionId);
        }
        // Example: "2020" splits into one part and binds "2020" to the = test. "X,2000" splits
        // into two parts and binds the last one, "2000", to the < test, so only films issued
        // before 2000 match. A label holding the all-years text adds no clause.
        if (issueTime != null && issueTime.length() > 0 && !issueTime.contains("\u5168\u90e8")) {
            String[] parts = issueTime.split(",");
            where.append(parts.length > 1 ? " AND SUBSTR(T.ISSUE_TIME, 1, 4) < ?" : " AND SUBSTR(T.ISSUE_TIME, 1, 4) = ?");
            args.add(parts[parts.length - 1]);
        }
        // A score of 0, like null, sets no minimum.
        if (score != null && score != 0) {
            where.append(" AND T.SCORE >= ?");
            args.add(String.valueOf(score));
        }
        return where.toString();
    }

    public static List<FilmDBUtil.FilmInfo> loadVideoInfoByFilter(Context context, Long channelId, Long categoryId, String regionId,
                                                                  String issueTime, Float score, int offset, int limit) {
        List<String> args = new ArrayList<>();
        String where = filterWhere(channelId, categoryId, regionId, issueTime, score, args);
        // limit and offset are added after the filter arguments because they fill the last two ?
        // marks of the query below.
        args.add(String.valueOf(limit));
        args.add(String.valueOf(offset));
        // Newest issue time first; the row id breaks ties so pages do not overlap or skip rows.
        List<FilmMain> films = FilmDBUtil.getSession(context).getFilmMainDao().queryRaw(
                where + " ORDER BY T.ISSUE_TIME DESC, T.ID LIMIT ? OFFSET ?", args.toArray(new String[0]));
        return FilmDBUtil.getVideoInfos(context, films, null);
    }

    public static int getCountVideoInfoByFilter(Context context, Long channelId, Long categoryId, String regionId,
                                                String issueTime, Float score) {
        List<String> args = new ArrayList<>();
        String where = filterWhere(channelId, categoryId, regionId, issueTime, score, args);
        // The table has to be aliased T because every clause from filterWhere refers to T; with
        // the same WHERE and args, the count matches the rows loadVideoInfoByFilter pages through.
        Cursor cursor = FilmDBUtil.getSession(context).getDatabase().rawQuery(
                "SELECT COUNT(*) FROM film_main T " + where, args.toArray(new String[0]));
        // COUNT(*) always returns one row, so moveToFirst succeeds and an empty match reads as 0.
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    /**
     * Films whose name, director, actor or name pinyin (short or long) holds the words, most
     * played first.
     */
    public static List<FilmDBUtil.FilmInfo> loadVideoInfoBySearchWords(Context context, String words, int offset, int limit,
                                                                       Map<String, Boolean> fieldMap) {
        // A substring match: "abc" becomes "%abc%", and that one pattern is bound to all five LIKE
        // marks.
        String like = "%" + words + "%";
        // Pinyin matches go through film_name_keywords by film name, so a film matches when any
        // keyword row carrying its name matches.
        List<FilmMain> films = FilmDBUtil.getSession(context).getFilmMainDao().queryRaw(
                "WHERE " + FilmDBUtil.FIRST_SOURCE + " AND (T.NAME LIKE ? OR T.DIRECTOR LIKE ?"
                        + " OR T.FILM_ID IN (SELECT FA.FILM_ID FROM film_actor FA INNER JOIN actor A ON FA.ACTOR_ID = A.ID WHERE A.NAME LIKE ?)"
                        + " OR T.NAME IN (SELECT FILM_NAME FROM film_name_keywords WHERE FILM_PY_SHORT LIKE ? OR FILM_PY_LONG LIKE ?))"
                        + " ORDER BY T.PLAYCOUNT DESC, T.ID LIMIT ? OFFSET ?",
                like, like, like, like, like, String.valueOf(limit), String.valueOf(offset));
        // fieldMap is passed on so callers can skip the actor and category lookups for each
        // result.
        return FilmDBUtil.getVideoInfos(context, films, fieldMap);
    }

    /**
     * Collects the first column of each row in query order; the cursor is closed once every row
     * has been read.
     */
    private static ArrayList<String> getStrings(Context context, String sql) {
        ArrayList<String> list = new ArrayList<>();
        Cursor cursor = FilmDBUtil.getSession(context).getDatabase().rawQuery(sql, null);
        while (cursor.moveToNext()) {
            list.add(cursor.getString(0));
        }
        cursor.close();
        return list;
    }

    /**
     * The names the search box completes.
     */
    public static ArrayList<String> getAllFilmeName(Context context) {
        return getStrings(context, "select film_name from film_name_keywords order by id");
    }

    public static List<String> getIllegalWords(Context context) {
        return getStrings(context, "select keyword from mask_keyword order by id");
    }

    /**
     * Names of the films taken off the shelf.
     */
    public static List<String> getLowerShelfWords(Context context) {
        return getStrings(context, "select film_name from zzz_film_offline order by id");
    }

    public static DiscoverAlbum getDiscoverAlbum(Context context, Long albumId) {
        return FilmDBUtil.getSession(context).getDiscoverAlbumDao().load(albumId);
    }

    /**
     * realFilmId is the film_main row id (Id), not the shared film_id.
     */
    private static DiscoveryVideoInfo toDiscoveryVideoInfo(FilmMain film) {
        return new DiscoveryVideoInfo(film.getId(), film.getName(), film.getImageurl(), film.getScore());
    }

    public static List<DiscoveryVideoInfo> getAlbumVideoInfo(Context context, Long albumId) {
        // greenDAO appends this text to its SELECT of film_main T, so the leading comma adds
        // discover_album_film as a second table joined in the WHERE; ordering by A.ID keeps the
        // album's own order.
        List<FilmMain> films = FilmDBUtil.getSession(context).getFilmMainDao().queryRaw(
                ", discover_album_film A WHERE A.REAL_FILM_ID = T.ID AND A.ALBUM_ID = ? ORDER BY A.ID", String.valueOf(albumId));
        List<DiscoveryVideoInfo> list = new ArrayList<>();
        for (FilmMain film : films) {
            list.add(toDiscoveryVideoInfo(film));
        }
        return list;
    }

    /**
     * The ranked films in the given order (the statistics server's film ids), each by its first
     * source; films missing from the catalogue are left out.
     */
    public static List<DiscoveryVideoInfo> getRankingVideosByIds(Context context, List<String> filmIds, List<Long> playCounts, int start, int count) {
        List<DiscoveryVideoInfo> list = new ArrayList<>();
        // playCounts is read at the same index as filmIds, so it needs at least as many entries.
        for (int i = 0; i < filmIds.size(); i++) {
            List<FilmMain> films = FilmDBUtil.getFilm(context, filmIds.get(i));
            if (films.size() > 0) {
                // The first row in id order is the film's first source, the same row the list
                // queries show.
                DiscoveryVideoInfo info = toDiscoveryVideoInfo(films.get(0));
                info.playCount = playCounts.get(i);
                list.add(info);
            }
        }
        return list;
    }

    /**
     * Albums marked with reserved1 (1: show the red "new" sign until opened).
     */
    public static List<DiscoverAlbum> getAlbumsNeedOpen(Context context, int reserved1) {
        // Exact match on reserved1; albums with any other value are left out.
        return FilmDBUtil.getSession(context).getDiscoverAlbumDao().queryBuilder()
                .where(DiscoverAlbumDao.Properties.Reserved1.eq(reserved1)).list();
    }

    /**
     * The film's newest stage as an update item of the "me" page, or null when the film is gone.
     */
    private static ReqResultItem getUpdateItem(FilmMain film, Context context, String source) {
        ReqResultItem item = new ReqResultItem(film.getName());
        item.setFilmId(film.getFilm_id());
        item.setChannelId(film.getChannel_id());
        item.setImgUrl(film.getImageurl());
        item.setRegion(film.getRegion());
        item.setSource(source);
        // Stages of every source come back in ascending stage index, so the last element holds the
        // highest index.
        List<FilmStage> stages = FilmDBUtil.getFilmStages(context, film.getFilm_id(), null);
        // With no stages, the item keeps ReqResultItem's own stage values.
        if (stages.size() > 0) {
            FilmStage last = stages.get(stages.size() - 1);
            // The newest stage is set as both the current and the play index.
            item.setStageIndex(last.getStage_index());
            item.setnStageIndexName(last.getName());
            item.setPlayStageIndex(last.getStage_index());
        }
        return item;
    }

    /**
     * Urged films (film id to the newest stage index when urged) that have a newer stage now.
     */
    public static List<ReqResultItem> getUrgeUpdateItem(Context context, Map<String, ?> data) {
        List<ReqResultItem> list = new ArrayList<>();
        for (Map.Entry<String, ?> entry : data.entrySet()) {
            List<FilmMain> films = FilmDBUtil.getFilm(context, entry.getKey());
            if (films.size() > 0) {
                ReqResultItem item = getUpdateItem(films.get(0), context, "催更");
                // The stored value can be of any type and is parsed through its text, so 5, 5L and
                // "5" all work; text that is not a number throws NumberFormatException. Example:
                // urged at 5 with a newest stage of 7 gives an update; at 7 the film is skipped.
                if (item.getStageIndex() > Long.parseLong(String.valueOf(entry.getValue()))) {
                    item.setUpdate(true);
                    list.add(item);
                }
            }
        }
        return list;
    }

    /**
     * Requested films (name to channel id) that the catalogue holds now.
     */
    public static List<ReqResultItem> getReqResult(Context context, Map<String, ?> data) {
        List<ReqResultItem> list = new ArrayList<>();
        for (Map.Entry<String, ?> entry : data.entrySet()) {
            // The name must match exactly within the given channel, and only the lowest-id row is
            // taken.
            List<FilmMain> films = FilmDBUtil.getSession(context).getFilmMainDao().queryBuilder()
                    .where(FilmMainDao.Properties.Name.eq(entry.getKey()),
                            FilmMainDao.Properties.Channel_id.eq(entry.getValue()))
                    .orderAsc(FilmMainDao.Properties.Id).limit(1).list();
            if (films.size() > 0) {
                list.add(getUpdateItem(films.get(0), context, "求片"));
            }
        }
        return list;
    }

    /**
     * 0: the film is offline; 1: the catalogue holds it; 2: it may be requested.
     */
    public static int requestViable(Context context, String videoName, Long channelId) {
        DaoSession session = FilmDBUtil.getSession(context);
        // The offline check runs first, so a film that is both offline and in the catalogue
        // reports 0.
        if (session.getOfflineFilmDao().queryBuilder().where(OfflineFilmDao.Properties.Film_name.eq(videoName),
                OfflineFilmDao.Properties.Channel_id.eq(channelId)).count() > 0) {
            return 0;
        }
        if (session.getFilmMainDao().queryBuilder().where(FilmMainDao.Properties.Name.eq(videoName),
                FilmMainDao.Properties.Channel_id.eq(channelId)).count() > 0) {
            return 1;
        }
        return 2;
    }

    /**
     * A favourite whose film has a stage newer than lastStageIndex (the one last seen), or null.
     */
    public static ReqResultItem getFavUpdateItem(Context context, String filmId, Long lastStageIndex) {
        // Without a catalogue row there is nothing to compare against, so the favourite is not
        // shown.
        List<FilmMain> films = FilmDBUtil.getFilm(context, filmId);
        if (films.size() == 0) {
            return null;
        }
        ReqResultItem item = getUpdateItem(films.get(0), context, context.getString(R.string.favorite));
        // A null lastStageIndex also gives null, so a favourite with no saved stage never shows as
        // updated. Example: last seen 10 and newest 12 returns the item; newest 10 returns null.
        if (lastStageIndex == null || item.getStageIndex() <= lastStageIndex) {
            return null;
        }
        item.setUpdate(true);
        return item;
    }

    public static ShareRecInfo loadRecInfo(Context context, String filmId) {
        // The share uses the first source's name, detail and image.
        List<FilmMain> films = FilmDBUtil.getFilm(context, filmId);
        if (films.size() == 0) {
            return null;
        }
        FilmMain film = films.get(0);
        return new ShareRecInfo(film.getName(), film.getDetail(), film.getImageurl());
    }

    /**
     * true as soon as any recommend row carries this film id.
     */
    public static boolean isExistsInRecommend(Context context, String filmId) {
        return FilmDBUtil.getSession(context).getRecommendDao().queryBuilder()
                .where(RecommendDao.Properties.Film_id.eq(filmId)).count() > 0;
    }

    /**
     * What the comment search matches on: name, directors, actors and year of the film.
     */
    public static CommentVideoBean getCommentVideoInfo(Context context, Long realFilmId) {
        // realFilmId is a film_main row id, so this reads exactly one source row.
        FilmMain film = FilmDBUtil.getFilmMain(context, realFilmId);
        if (film == null) {
            return null;
        }
        String issueTime = film.getIssue_time();
        // Example: "2019-05-01" gives "2019"; a null or shorter value is passed on as it is.
        String year = issueTime == null || issueTime.length() < 4 ? issueTime : issueTime.substring(0, 4);
        // The null field map makes getVideoInfo look up the actors; categories are looked up too
        // but not used here.
        return new CommentVideoBean(film.getName(), film.getDirector(), FilmDBUtil.getVideoInfo(context, film, null).getActor(), year);
    }

    /**
     * A film of the discovery lists (album or ranking).
     */
    public static class DiscoveryVideoInfo {
        /**
         * Row id of the source shown, used to open that film.
         */
        private Long realFilmId;
        private String videoName;
        private String picUrl;
        /**
         * score and playCount are public fields; only the ranking list sets playCount, and album
         * items leave it null.
         */
        public Double score;
        public Long playCount;

        public DiscoveryVideoInfo(Long realFilmId, String videoName, String picUrl, Double score) {
            this.realFilmId = realFilmId;
            this.videoName = videoName;
            this.picUrl = picUrl;
            this.score = score;
        }

        public Long getRealFilmId() {
            return realFilmId;
        }

        public String getVideoName() {
            return videoName;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public Double getScore() {
            return score;
        }
    }

    /**
     * What a share of a recommended film shows.
     */
    public static class ShareRecInfo {
        /**
         * Title and image come from the film's first source, des from its detail text.
         */
        private String title;
        private String des;
        private String imgUrl;

        public ShareRecInfo(String title, String des, String imgUrl) {
            this.title = title;
            this.des = des;
            this.imgUrl = imgUrl;
        }

        public String getTitle() {
            return title;
        }

        public String getDes() {
            return des;
        }

        public String getImgUrl() {
            return imgUrl;
        }
    }
}
