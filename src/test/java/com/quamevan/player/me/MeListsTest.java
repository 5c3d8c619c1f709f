/*
 * Opens the pages reached from the "me" tab against the film DB, the play DB session, a cache path
 * in the app's files dir and a started DownloadService. Before each test these are set up in that
 * order. Data reaches the pages either as a DownloadTaskEvent posted to the service or as writes
 * through MyFavoriteDBManager and SharedPreferencesUtil. Each list is then polled with waitFor.
 * Pages are opened through open, so tearDown can destroy them before the service and then drain
 * the main looper. The play screen is registered as a plain Activity, so a reopen is checked by
 * that class and by the sticky PlayVideoEvent.
 */
package com.quamevan.player.me;

import static com.quamevan.player.filter.FilmDbRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quamevan.player.R;
import com.quamevan.player.activity.MyFavoriteActivity;
import com.quamevan.player.activity.MyUpdateActivity;
import com.quamevan.player.activity.PlayHistoryActivity;
import com.quamevan.player.common.SharedPreferencesUtil;
import com.quamevan.player.common.States;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.download.CacheSettingUtil;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.download.DownloadService;
import com.quamevan.player.download.MyFavoriteBase;
import com.quamevan.player.download.MyFavoriteDBManager;
import com.quamevan.player.download.PlayHistoryFragment;
import com.quamevan.player.filter.FilmDbRule;
import com.quamevan.player.paly.PlayVideoEvent;
import com.quamevan.player.paly.download_base.DBManagerBase;
import com.quamevan.player.paly.download_base.PlayHistoryBase;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * From the pages the "me" tab opens, with the download service answering their
 * events as at start: play history lists what was played, a tap reopens the player on that
 * episode and a selection is deleted; favourites list with the new-episode tip and delete; my
 * updates lists the urged update, the favourite with new episodes and the fulfilled request.
 */
@RunWith(RobolectricTestRunner.class)
public class MeListsTest {
    private Context context;
    private ServiceController<DownloadService> service;
    /**
     * Every page controller is added here, so tearDown destroys it even when an assertion fails
     * partway through a test.
     */
    private final List<ActivityController<?>> pages = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // installFilmDb also sets UtilBase's app context, which the later setup steps run after.
        context = FilmDbRule.installFilmDb();
        DBManagerBase.resetSession(context);
        // startDownloadService returns as soon as any sticky DownloadTaskEvent exists. A sticky
        // event left from an earlier test would end that wait at once, and an old PlayVideoEvent
        // could satisfy this test's checks.
        EventBus.getDefault().removeAllStickyEvents();
        String disk = context.getFilesDir().getAbsolutePath();
        new CacheSettingUtil(context).setPathForCache(context, CacheSettingUtil.convertDisk2FullPath(disk), disk);
        UtilBase.setPlayActivityClass(Activity.class);
        // The service starts only after the cache path is set and the sticky events are cleared.
        service = FilmDbRule.startDownloadService();
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> page : pages) page.pause().stop().destroy();
        service.destroy();
        // The sleep gives the service's threads time to post their work before the looper is
        // drained.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle(); // no EventBus delivery left pending for the next test
    }

    /**
     * setup() takes the page to resumed, and the controller is kept so the page can be destroyed
     * in tearDown.
     */
    private <T extends Activity> T open(Class<T> page) {
        ActivityController<T> controller = Robolectric.buildActivity(page).setup();
        pages.add(controller);
        return controller.get();
    }

    @Test
    public void historyListsReopensAndDeletes() throws Exception {
        PlayHistoryBase played = new PlayHistoryBase(); // as the play screen saves its progress
        played.mFilmId = "f2001";
        played.mFilmAutoId = 7;
        played.mName = "长安风云";
        played.mFilm_stage_id = 2;
        played.mFilm_stage_index = 2;
        played.mFilm_stage_name = "第2集";
        // This value shows as "01:30": 90500 is read as milliseconds, 90.5 s, and the half second
        // is dropped.
        played.mPlay_seconds = 90500;
        // The record is saved by posting it to the started service, not by writing the DB
        // directly.
        EventBus.getDefault().post(new DownloadTaskEvent(1104, played));

        PlayHistoryActivity activity = open(PlayHistoryActivity.class);
        ListView list = activity.findViewById(R.id.lst_playhistory);
        waitFor(() -> list.getChildCount() == 1);
        // Each row titles the film as name[episode name].
        assertEquals("长安风云[第2集]", ((TextView) list.getChildAt(0).findViewById(R.id.txt_moviename)).getText().toString());
        assertEquals("01:30", ((TextView) list.getChildAt(0).findViewById(R.id.txt_playseconds)).getText().toString());

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activity.class.getName(), player.getComponent().getClassName());
        PlayVideoEvent event = EventBus.getDefault().getStickyEvent(PlayVideoEvent.class);
        // The sticky event sent to the player carries the stored stage id 2.
        assertEquals(Long.valueOf(2), event.getFilmStageId());

        // Turns on select mode, selects every row and deletes them; the empty layout shows once
        // the list is empty.
        activity.findViewById(R.id.img_showselect).performClick();
        activity.findViewById(R.id.txt_selectedall).performClick();
        activity.findViewById(R.id.txt_delete).performClick();
        waitFor(() -> activity.findViewById(R.id.layout_empty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void historyPageShowsOneListAfterRotation() throws Exception {
        // recreate() stands in for a rotation. After the looper runs, the fragment manager must
        // hold exactly one PlayHistoryFragment.
        ActivityController<PlayHistoryActivity> controller = Robolectric.buildActivity(PlayHistoryActivity.class).setup();
        pages.add(controller);
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        int lists = 0;
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PlayHistoryFragment) lists++;
        }
        assertEquals(1, lists);
    }

    @Test
    public void favouritesShowNewEpisodesAndMyUpdatesListsThreeKinds() throws Exception {
        // The favourite is stored as seen up to episode 1, while its row is expected to read
        // episode 3, which is why the new-episode marker must show.
        MyFavoriteBase favorite = new MyFavoriteBase(); // as the play screen adds it, episode 1 seen
        favorite.mFilmId = "f2001";
        favorite.mFilmAutoId = 7L;
        favorite.mName = "长安风云";
        favorite.mCreateTime = System.currentTimeMillis();
        favorite.mStageIndex = 1L;
        new MyFavoriteDBManager(context).saveNewFavorite(favorite);
        // These preference entries, together with the favourite, should give My updates three rows
        // in the order "催更 收藏 求片".
        SharedPreferencesUtil.instance(States.spFileNameForUrgeUpdate).saveData(context, "f4001", 1L);
        SharedPreferencesUtil.instance("sharedpsearchwords").saveData(context, "都市之光", 2L);

        MyFavoriteActivity favorites = open(MyFavoriteActivity.class);
        ListView list = favorites.findViewById(R.id.lst_myfavorite);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("更新至第3集", ((TextView) list.getChildAt(0).findViewById(R.id.txt_stage_info)).getText().toString());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.txt_new_stage).getVisibility());

        MyUpdateActivity updates = open(MyUpdateActivity.class);
        RecyclerView rows = updates.findViewById(R.id.rcy_my_update);
        waitFor(() -> rows.getChildCount() == 3);
        StringBuilder kinds = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            kinds.append(((TextView) rows.getChildAt(i).findViewById(R.id.item_update_source)).getText()).append(' ');
        }
        // The trailing space comes from the append after each of the three rows.
        assertEquals("催更 收藏 求片 ", kinds.toString());

        favorites.findViewById(R.id.img_showselect).performClick();
        favorites.findViewById(R.id.txt_selectedall).performClick();
        favorites.findViewById(R.id.txt_delete).performClick();
        waitFor(() -> favorites.findViewById(R.id.layout_empty).getVisibility() == View.VISIBLE);
        // The delete must reach the favourites DB, not just the list.
        assertEquals(0, MyFavoriteDBManager.getCount(context));
    }
}
