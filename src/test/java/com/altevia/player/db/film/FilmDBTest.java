/*
 * Checks the film database helpers against a fixed catalogue: before each test the bundled
 * XZ-compressed database is unpacked over the app's database file, then each test runs queries and
 * compares names, ids, counts and order with the known contents. Lists are compared in order, so
 * the tests also pin down sorting and de-duplication.
 */
package com.altevia.player.db.film;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.altevia.player.db.film.bean.Category;
import com.altevia.player.db.film.bean.DiscoverAlbum;
import com.altevia.player.db.film.bean.FilmStage;
import com.quamevan.player.R;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.search.SearchResultState;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.tukaani.xz.XZInputStream;

/**
 * The bundled catalogue (raw filmscrapy_db, built from src/main/sql/filmscrapy.sql) through the
 * queries of the filter, search, play, discovery and "me" screens.
 */
@RunWith(RobolectricTestRunner.class)
public class FilmDBTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        UtilBase.setAppContext(context);
        // The database path may point into a folder that doesn't exist yet, hence mkdirs before
        // the copy.
        File db = context.getDatabasePath("filmscrapy");
        db.getParentFile().mkdirs();
        try (InputStream in = new XZInputStream(context.getResources().openRawResource(R.raw.filmscrapy_db))) {
            // Replacing any existing file gives every test the same fresh contents, so no test
            // sees another's changes.
            Files.copy(in, db.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        FilmDBUtil.resetSession(context);
    }

    /**
     * Keeps the result order, so comparing names also checks sorting.
     */
    private static List<String> names(List<FilmDBUtil.FilmInfo> films) {
        List<String> names = new ArrayList<>();
        for (FilmDBUtil.FilmInfo film : films) {
            names.add(film.getName());
        }
        return names;
    }

    /**
     * Runs a filter on the first page of ten and checks that the count query agrees with the rows
     * returned; this holds only while the matches fit in one page.
     */
    private List<String> filter(Long category, String region, String year, Float score) {
        List<String> names = names(DBFilmManager.loadVideoInfoByFilter(context, 1L, category, region, year, score, 0, 10));
        assertEquals(names.size(), DBFilmManager.getCountVideoInfoByFilter(context, 1L, category, region, year, score));
        return names;
    }

    @Test
    public void filtersByCategoryRegionYearAndScoreWithCounts() {
        List<Category> categories = DBFilmManager.getCategory(context, 1L, true);
        assertEquals("动作", categories.get(0).getName());
        // Three categories with the expected one first, and four regions.
        assertEquals(3, categories.size());
        assertEquals(4, DBFilmManager.getRegion(context).size());

        // Two-source films come once, newest first.
        assertEquals(Arrays.asList("星际远航", "极速追击"), filter(11L, null, null, null));
        assertEquals(Arrays.asList("星际远航"), filter(null, "us", null, null));
        assertEquals(Arrays.asList("极速追击"), filter(null, null, "2019", null));
        // A comma-separated year value combines two year choices, each matching one film here.
        assertEquals(Arrays.asList("极速追击", "时光旧梦"), filter(null, null, "更早,2021", null));
        assertEquals(Arrays.asList("极速追击"), filter(null, null, "全部", 9f));
        // Category, region and year together narrow the result to a single film.
        assertEquals(Arrays.asList("时光旧梦"), filter(12L, "cn", "更早,2021", null));
        // A combination with no match gives an empty page and, through the helper, a count of 0.
        assertEquals(Collections.emptyList(), filter(13L, "kr", null, null));
    }

    @Test
    public void searchesNamesPinyinAndActorsAndKnowsIllegalWords() {
        assertEquals(Arrays.asList("星际远航"), names(DBFilmManager.loadVideoInfoBySearchWords(context, "星际", 0, 10, null)));
        // A Latin-letter query finds a film through its pinyin.
        assertEquals(Arrays.asList("长安风云"), names(DBFilmManager.loadVideoInfoBySearchWords(context, "cafy", 0, 10, null)));
        // A person's name finds both films that list them, in this order.
        assertEquals(Arrays.asList("极速追击", "首尔恋歌"), names(DBFilmManager.loadVideoInfoBySearchWords(context, "金敏", 0, 10, null)));
        // All eleven film names come back.
        assertEquals(11, DBFilmManager.getAllFilmeName(context).size());

        List<String> illegal = DBFilmManager.getIllegalWords(context);
        List<String> lowerShelf = DBFilmManager.getLowerShelfWords(context);
        // Search text is sorted into three states against the illegal and lower-shelf word lists.
        assertEquals(SearchResultState.STATE_ILLEGAL, SearchResultState.Companion.getSearchResultStat(illegal, lowerShelf, "违禁片"));
        assertEquals(SearchResultState.STATE_LOWER_SHELF, SearchResultState.Companion.getSearchResultStat(illegal, lowerShelf, "下架旧片"));
        assertEquals(SearchResultState.STATE_NORMAL, SearchResultState.Companion.getSearchResultStat(illegal, lowerShelf, "星际远航"));
    }

    @Test
    public void classifiesEpisodesBySourceAndFindsStages() {
        Map<String, List<FilmStage>> bySource = FilmDBUtil.getClassifyStage(context, "f2001", null);
        // Sources come back as map keys in a fixed order, so the map has to keep insertion order.
        assertEquals(Arrays.asList("alpha", "beta"), new ArrayList<>(bySource.keySet()));
        assertEquals(3, bySource.get("alpha").size());
        assertEquals(2, bySource.get("beta").size());

        // Stage 2 of source beta has id 5; beta has no stage 3, which gives null.
        assertEquals(5L, (long) FilmDBUtil.getFilmStage(context, "f2001", 2L, "beta").getId());
        assertNull(FilmDBUtil.getFilmStage(context, "f2001", 3L, "beta"));
        assertEquals(2, FilmDBUtil.getFilmStage(context, null, "f2001", 1L).size());
        // Stage 3 exists only under source alpha, so a single source comes back.
        List<FilmDBUtil.SourceInfo> third = FilmDBUtil.getDiffOriginFilmStages(context, "f2001", 3L, null);
        assertEquals("alpha", third.get(0).getFilmMain().getSource());
        assertEquals(1, third.size());
        // The cast screen's next-stage lookup: the stages of that source from the current one on.
        assertEquals(3, FilmDBUtil.getFilmStage(context, 1L, 7L, "f2001", 1L).size());
        assertEquals(1, FilmDBUtil.getFilmStage(context, 5L, 8L, null, null).size());

        // With source beta the info carries real id 8, the actors joined by commas and the
        // category name.
        FilmDBUtil.FilmInfo info = FilmDBUtil.getVideoInfo(context, "f2001", null, "beta");
        assertEquals(8L, (long) info.getRealFilmId());
        assertEquals("王强,陈静", info.getActor());
        assertEquals("古装", info.getCategory());
        assertEquals(2, FilmDBUtil.getOriginInfoList(context, "f2001", null).size());
        assertEquals(Integer.valueOf(2024), DBFilmManager.getCommentVideoInfo(context, 7L).year);
        // The comment info for id 7 gives the year as an Integer and the actors split into a list.
        assertEquals(Arrays.asList("王强", "陈静"), DBFilmManager.getCommentVideoInfo(context, 7L).actors);
        // An unknown film id counts 0 sources rather than failing.
        assertEquals(0, FilmDBUtil.getFilmSourceCount(context, "gone"));
        assertEquals(3, FilmDBUtil.getRecommendCount());
    }

    @Test
    public void looksUpAlbumsAndRankings() {
        assertEquals("热门专题", FilmDBUtil.getDiscoverGroups(context, 0, -1).get(0).getName());
        List<DiscoverAlbum> albums = FilmDBUtil.getDiscoverAlbums(context, 1L, 0, -1);
        assertEquals("scifi", albums.get(0).getSname());
        assertEquals(2, albums.size());
        assertEquals(2, DBFilmManager.getAlbumsNeedOpen(context, 1).size());

        // Album films come back in a fixed order.
        List<DBFilmManager.DiscoveryVideoInfo> films = DBFilmManager.getAlbumVideoInfo(context, 1L);
        assertEquals("星际远航", films.get(0).getVideoName());
        assertEquals("极速追击", films.get(1).getVideoName());

        // The ranking lookup drops ids absent from the catalogue and keeps the given order, so
        // three ids yield two films: f4001 as 13 and f2001 as 7.
        List<DBFilmManager.DiscoveryVideoInfo> ranked = DBFilmManager.getRankingVideosByIds(context,
                Arrays.asList("f4001", "missing", "f2001"), Arrays.asList(5L, 4L, 3L), 0, 3);
        assertEquals(13L, (long) ranked.get(0).getRealFilmId());
        assertEquals(7L, (long) ranked.get(1).getRealFilmId());
        assertEquals(2, ranked.size());
    }

    @Test
    public void reportsUpdatesAndRequests() {
        // Film f2001 with 2 gives the item at stage index 3; with 3 the lookup gives null.
        assertEquals(3L, (long) DBFilmManager.getFavUpdateItem(context, "f2001", 2L).getStageIndex());
        assertNull(DBFilmManager.getFavUpdateItem(context, "f2001", 3L));
        // The urge check takes film ids mapped to stages: one item at 2, none at 3.
        assertEquals(1, DBFilmManager.getUrgeUpdateItem(context, Collections.singletonMap("f2001", 2L)).size());
        assertEquals(0, DBFilmManager.getUrgeUpdateItem(context, Collections.singletonMap("f2001", 3L)).size());
        // A request by film name resolves to film id f2002.
        assertEquals("f2002", DBFilmManager.getReqResult(context, Collections.singletonMap("都市之光", 2L)).get(0).getFilmId());

        // requestViable gives 0, 1 or 2 depending on the name and the number passed.
        assertEquals(0, DBFilmManager.requestViable(context, "下架旧片", 1L));
        assertEquals(1, DBFilmManager.requestViable(context, "星际远航", 1L));
        assertEquals(2, DBFilmManager.requestViable(context, "星际远航", 2L));
    }
}
