/*
 * Robolectric tests of the discovery feed on the home screen, an album's detail list, the ranking
 * screens and the feed adapter's paging. A stub server started once for the class serves the data,
 * and a film DB is installed before each test. The view helpers work as a pair: texts() collects
 * the visible text under a view, and albumRow() uses rows() to list the rows of every
 * RecyclerView, nested ones included, so it can find the card that shows a name. feed() builds the
 * home screen and waits until its groups are bound. play() sends play reports to the statistics
 * server so the ranking test has counts to rank.
 */
package com.quamevan.player.discovery;

import static com.quamevan.player.filter.FilmDbRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altevia.player.db.film.FilmDBUtil;
import com.altevia.player.db.film.bean.FilmMain;
import com.quamevan.player.R;
import com.quamevan.player.activity.ChannelDisDetailActivity;
import com.quamevan.player.activity.DiscoveryDetailActivity;
import com.quamevan.player.activity.HomeActivity;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.discovery.model.AlbumGroup;
import com.quamevan.player.discovery.model.RankingGroup;
import com.quamevan.player.discovery.presenter.discovery.DiscoveryPresenter;
import com.quamevan.player.discovery.provider.AlbumUtil;
import com.quamevan.player.discovery.provider.DiscoverProvider;
import com.quamevan.player.discovery.rcy.ListAdapter;
import com.quamevan.player.discovery.rcy.ListItem;
import com.quamevan.player.filter.FilmDbRule;
import com.quamevan.player.utils.VideoBaseInfoReportUtil;
import com.quamevan.player.common.live.SyncLiveChannel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import stubserver.StubServer;

/**
 * The discovery feed (ranking entry, album groups from the film DB, red "new"
 * sign), an album's detail list, and the play rankings the statistics server counts.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {
    /**
     * Application context returned by installFilmDb in setUp; play() looks films up and reports
     * with it, and the ranking and offline tests build their intent and get the connectivity
     * service through it.
     */
    private Context context;

    @BeforeClass
    public static void startStub() throws Exception {
        // Started once for the whole class, before any setUp, so every test's requests reach the
        // same stub.
        StubServer.startForTests();
    }

    @Before
    public void setUp() throws Exception {
        // installFilmDb runs first because it returns the context that the live-channel init below
        // and the later film lookups use.
        context = FilmDbRule.installFilmDb();
        SyncLiveChannel.init(context);
        UtilBase.setDiscoveryDetailActivity(DiscoveryDetailActivity.class);
        UtilBase.setVersionCode(63);
        UtilBase.setVersionName("1.6.3.12");
    }

    /** Every text shown under the view, in layout order. */
    private static List<String> texts(View view) {
        // Depth-first walk: a visible TextView adds its own text and stops there, and any other
        // ViewGroup adds its children's texts in child order. Hidden TextViews add nothing, so a
        // sign set to GONE drops out of the list. A RecyclerView only has the rows it has laid out
        // as children, so unbound rows are not seen.
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The album row showing the given album name (the innermost list row that shows it). */
    private static View albumRow(RecyclerView list, String sname) {
        // No break, so the last matching row wins. rows() lists an outer list's own rows before
        // the rows of the lists nested in them. When a group row and the album card inside it both
        // show the name, the card is returned. Returns null if no row shows it.
        View album = null;
        for (View row : rows(list)) {
            if (texts(row).contains(sname)) {
                album = row;
            }
        }
        return album;
    }

    private static List<View> rows(View view) {
        // A RecyclerView adds its own children, and because it is also a ViewGroup it is then
        // searched again for nested lists. For group rows that each hold a card list, the result
        // is row0, row1, …, then the cards of row0, the cards of row1, and so on.
        List<View> rows = new ArrayList<>();
        if (view instanceof RecyclerView) {
            for (int i = 0; i < ((RecyclerView) view).getChildCount(); i++) {
                rows.add(((RecyclerView) view).getChildAt(i));
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                rows.addAll(rows(((ViewGroup) view).getChildAt(i)));
            }
        }
        return rows;
    }

    private DiscoveryDetailActivity open(Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // and are laid out before the test reads them.
        return Robolectric.buildActivity(DiscoveryDetailActivity.class, intent).setup().get();
    }

    /** The home screen on its discovery tab, once the groups are shown. */
    private HomeActivity feed() throws Exception {
        // Waiting for all five labels means the ranking entry and the first album groups have been
        // bound with data, not just inflated.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final RecyclerView groups = home.findViewById(R.id.discovery_groups);
        waitFor(() -> texts(groups).containsAll(Arrays.asList("热播排行", "今日排行榜", "热门专题", "scifi", "drama")));
        return home;
    }

    @Test
    public void feedListsRankingAndAlbumGroupsAndAnOpenedAlbumListsItsFilms() throws Exception {
        HomeActivity home = feed();
        final RecyclerView groups = home.findViewById(R.id.discovery_groups);

        // scifi is marked new until opened; opening it clears the sign and opens its detail list
        View scifi = albumRow(groups, "scifi");
        assertEquals(View.VISIBLE, scifi.findViewById(R.id.tv_album_red_tip).getVisibility());
        assertEquals(View.GONE, albumRow(groups, "drama").findViewById(R.id.tv_album_red_tip).getVisibility());
        // The sign is checked on the same view object before and after the click, so the change
        // must be made in place on the shown card.
        scifi.performClick();
        assertEquals(View.GONE, scifi.findViewById(R.id.tv_album_red_tip).getVisibility());
        assertTrue(AlbumUtil.Companion.hasAlbumOpened("scifi"));

        // The intent is taken right after the click so it is the one the click started. It is
        // opened by hand because Robolectric only records the start.
        Intent detail = shadowOf(home).getNextStartedActivity();
        // Later groups are not children of the list until they are scrolled into view, so their
        // titles can only be waited for after this scroll.
        groups.scrollToPosition(2);
        waitFor(() -> texts(groups).containsAll(Arrays.asList("经典回顾", "classic", "anime")));
        final DiscoveryDetailActivity album = open(detail);
        final RecyclerView films = album.findViewById(R.id.recyv_album_detail);
        // The detail list shows the album's own name together with its films.
        waitFor(() -> texts(films).containsAll(Arrays.asList("scifi", "科幻佳作", "星际远航", "极速追击")));
    }

    /** An album group's cards sit inside its padding: the first card starts the group padding in. */
    @Test
    public void albumCardsStartTheGroupPaddingIn() throws Exception {
        HomeActivity home = feed();
        // The card's parent is the nested list that holds the group's cards.
        RecyclerView cards = (RecyclerView) albumRow((RecyclerView) home.findViewById(R.id.discovery_groups), "scifi").getParent();
        View first = cards.getLayoutManager().findViewByPosition(0);
        int margin = ((ViewGroup.MarginLayoutParams) first.getLayoutParams()).leftMargin;
        // Expected left edge = list padding + card margin + group padding, with the dimension
        // truncated to whole pixels. For example, padding 0, margin 8 and a 16px group padding
        // give 24.
        assertEquals(cards.getPaddingLeft() + margin + (int) home.getResources().getDimension(R.dimen.album_group_padding), first.getLeft());
    }

    /**
     * Reports one play per loop pass for the first film the DB returns for the id. Only onResponse
     * increments the counter, so a failed call adds nothing and the caller's wait for the full
     * count is never met.
     */
    private void play(String filmId, int times, final AtomicInteger answered) {
        FilmMain film = FilmDBUtil.getFilm(context, filmId).get(0);
        for (int i = 0; i < times; i++) {
            VideoBaseInfoReportUtil.reportTj(context, film, null, film.getName(), new VideoBaseInfoReportUtil.PlayDurationExt(),
                    new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            answered.incrementAndGet();
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                        }
                    }, null);
        }
    }

    @Test
    public void rankingTabListsTheFilmsByPlaysCountedOnTheStatisticsServer() throws Exception {
        final AtomicInteger answered = new AtomicInteger();
        // Five, three and one plays give each film a distinct count, so the ranking has one strict
        // order to check.
        play("f3002", 5, answered);
        play("f2002", 3, answered);
        play("f4002", 1, answered);
        // All nine reports must be answered before the ranking screen fetches its counts.
        waitFor(() -> answered.get() == 9);

        // the channel grid's ranking entry: day, week and month tabs
        Intent intent = new Intent(context, ChannelDisDetailActivity.class).putExtra("type_discover", 102).putExtra("title_discover", "热播排行");
        ChannelDisDetailActivity ranking = Robolectric.buildActivity(ChannelDisDetailActivity.class, intent).setup().get();
        final View pages = ranking.findViewById(R.id.channel_dis_detail_vp);
        // The wait covers the three period tabs and the last film of the expected order, so the
        // list is bound before its order is read.
        waitFor(() -> texts(ranking.findViewById(R.id.tablayout_channel_discover)).containsAll(Arrays.asList("今日排行榜", "本周排行榜", "当月排行榜"))
                && texts(pages).contains("机甲学园"));
        List<String> shown = texts(pages);
        assertTrue(shown.contains("日榜"));
        // indexOf follows layout order, so a smaller index means a higher place in the ranking.
        assertTrue(shown.indexOf("歌声嘹亮") < shown.indexOf("都市之光"));
        assertTrue(shown.indexOf("都市之光") < shown.indexOf("机甲学园"));
    }

    @Test
    public void offlineRankingShowsTheRetryPanel() throws Exception {
        HomeActivity home = feed();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored later; a null active network makes the
        // app see no connection.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The week ranking is opened with no network, so the detail screen starts in its offline
        // state.
        home.findViewById(R.id.ranking_week).performClick();
        DiscoveryDetailActivity ranking = open(shadowOf(home).getNextStartedActivity());
        assertEquals(View.VISIBLE, ranking.findViewById(R.id.rl_no_net_work).getVisibility());
        assertEquals(View.GONE, ranking.findViewById(R.id.recy_list).getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // With the network restored, one click on tv_notify hides the retry panel and loads the
        // week list.
        ranking.findViewById(R.id.tv_notify).performClick();
        assertEquals(View.GONE, ranking.findViewById(R.id.rl_no_net_work).getVisibility());
        final RecyclerView list = ranking.findViewById(R.id.recy_list);
        waitFor(() -> texts(list).contains("周榜"));
    }

    @Test
    public void footerPagesTheFeedFromTheRowAfterTheLastGroupUntilAShortPage() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // A bare RecyclerView replaces the home content, so the adapter under test is the only
        // thing filling it.
        final RecyclerView list = new RecyclerView(home);
        list.setLayoutManager(new LinearLayoutManager(home));
        home.setContentView(list);
        // one group a page: the first page also holds the ranking entry
        final ListAdapter<ListItem, Object> adapter = new ListAdapter<>(new DiscoverProvider(), new DiscoveryPresenter(list, new RecyclerView.RecycledViewPool()));
        adapter.enableHeaderFooter(list, false, true, 1, true);
        adapter.reload();
        // Each time waitFor evaluates this lambda, it scrolls to the last item so the footer comes
        // into view and can ask for the next page. The wait ends when nothing is loading, no page
        // is left and the end-of-list text is shown.
        waitFor(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return !adapter.hasMore() && !adapter.isLoading() && texts(list).contains("已经到底了");
        });
        // Three items: the ranking group, then one album group from each page, in page order.
        assertEquals(3, adapter.getItemCount());
        assertTrue(adapter.getItem(0) instanceof RankingGroup);
        assertEquals("热门专题", ((AlbumGroup) adapter.getItem(1)).getData().getName());
        assertEquals("经典回顾", ((AlbumGroup) adapter.getItem(2)).getData().getName());
    }
}
