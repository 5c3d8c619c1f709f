package com.quamevan.player.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.altevia.player.db.film.FilmDBUtil;
import com.quamevan.player.R;
import com.quamevan.player.activity.VideoPlayActivity;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.download.DownloadService;
import com.quamevan.player.paly.PlayVideoEvent;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.tukaani.xz.XZInputStream;

/**
 * Test helpers of the channel and filter screens: the bundled film DB in place, waiting for work
 * off the main thread, picking a cell of a list by its text; the download service started; a film
 * row tapped.
 */
public final class FilmDbRule {
    private FilmDbRule() {
    }

    public static Context installFilmDb() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        UtilBase.setAppContext(context);
        File db = context.getDatabasePath("filmscrapy");
        db.getParentFile().mkdirs();
        try (InputStream in = new XZInputStream(context.getResources().openRawResource(R.raw.filmscrapy_db))) {
            Files.copy(in, db.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        FilmDBUtil.resetSession(context);
        return context;
    }

    /** The download service started, as the splash starts it, once its manager answers (1036 -> sticky 1035). */
    public static ServiceController<DownloadService> startDownloadService() throws Exception {
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);
        waitFor(() -> {
            EventBus.getDefault().post(new DownloadTaskEvent(1036, null));
            Thread.sleep(20);
            return EventBus.getDefault().getStickyEvent(DownloadTaskEvent.class) != null;
        });
        return service;
    }

    /** Idles the main looper (20 ms of its clock a step) until the condition holds; fails after a minute. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor("timed out", condition);
    }

    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        assertTrue(what, condition.call());
    }

    /** The cell of a laid-out list whose text is the given one. */
    static View cellWithText(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = list.getChildAt(i).findViewById(R.id.tv_item_gridview);
            if (tv != null && text.contentEquals(tv.getText())) {
                return tv;
            }
        }
        throw new AssertionError("no cell " + text);
    }

    /** Taps the film at a position of a laid-out film list: the play screen opens on that film. */
    public static void assertTapOpensPlayScreen(RecyclerView list, int position) {
        UtilBase.setPlayActivityClass(VideoPlayActivity.class); // as the app registers it at its start
        FilmDBUtil.FilmInfo film = (FilmDBUtil.FilmInfo) ((FilteredFilmListAdapter) list.getAdapter()).getItem(position);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(film.getRealFilmId(), EventBus.getDefault().getStickyEvent(PlayVideoEvent.class).getRealFilmID());
    }
}
