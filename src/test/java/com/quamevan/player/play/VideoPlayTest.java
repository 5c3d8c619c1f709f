package com.quamevan.player.play;

import static com.quamevan.player.filter.FilmDbRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.quamevan.player.R;
import com.quamevan.player.activity.VideoPlayActivity;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.download.DownloadService;
import com.quamevan.player.common.download.CacheSettingUtil;
import com.quamevan.player.paly.download_base.DBManagerBase;
import org.robolectric.shadows.ShadowStatFs;
import com.quamevan.player.common.plugins.PluginMidWareManager;
import com.quamevan.player.common.utils.SettingAttributeUtil;
import com.quamevan.player.common.widget.Spinner;
import com.quamevan.player.filter.FilmDbRule;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.greenrobot.eventbus.EventBus;

import stubserver.StubServer;
import tv.danmaku.ijk.media.player.widget.IjkVideoView;

/**
 * Job 12: the play screen opened as the app opens it (VideoPlayBaseFragment.play), playing the
 * film DB's episodes through the links the plugin parses from the stub's film pages.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayTest {
    private Context context;
    private Integer versionCode;
    private ActivityController<VideoPlayActivity> playActivity;

    @BeforeClass
    public static void startStub() throws Exception {
        StubServer.startForTests();
    }

    @Before
    public void setUp() throws Exception {
        context = FilmDbRule.installFilmDb();
        UtilBase.setPlayActivityClass(VideoPlayActivity.class);
        // No pre-roll ad: AdManager keeps the ad settings earlier tests loaded, and no version has none.
        versionCode = UtilBase.getVersionCode();
        UtilBase.setVersionCode(null);
        UtilBase.setVersionName("1.6.3.12");
        PluginMidWareManager.Companion.loadPluginInJar(PluginMidWareManager.Companion.getPluginPkg(), false);
    }

    @After
    public void tearDown() {
        playActivity.destroy();
        UtilBase.setVersionCode(versionCode);
    }

    private VideoPlayBaseFragment open(long realFilmId) throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        VideoPlayBaseFragment.play(caller, realFilmId);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        playActivity = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup();
        VideoPlayActivity activity = playActivity.get();
        return (VideoPlayBaseFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static void waitPlaying(final VideoPlayBaseFragment screen, final String url) throws Exception {
        final IjkVideoView video = screen.getContentView().findViewById(R.id.video_view);
        waitFor(() -> url.equals(screen.getPlayVideoEvent().getPlayUrl()) && video.isPlaying());
    }

    /** The episode button of the given index in the episode list. */
    private static CompoundButton episode(View view, String index) {
        if (view instanceof CompoundButton && index.contentEquals(((TextView) view).getText())) {
            return (CompoundButton) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CompoundButton found = episode(((ViewGroup) view).getChildAt(i), index);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void playsFirstEpisodeThenEpisodeTwoThenOtherSourceThenNextAtCompletion() throws Exception {
        final VideoPlayBaseFragment screen = open(8L);
        waitPlaying(screen, "http://video.example/clip/index.m3u8?v=beta/f2001/1.mp4/sd");
        assertEquals("长安风云 第1集", ((TextView) screen.getContentView().findViewById(R.id.video_play_title)).getText().toString());

        // episode 2 picked in the list: the film's source has it
        final View episodes = screen.getContentView().findViewById(R.id.video_play_episode_container);
        waitFor(() -> episode(episodes, "2") != null);
        CompoundButton two = episode(episodes, "2");
        two.setPressed(true);
        two.performClick();
        waitPlaying(screen, "http://video.example/clip/index.m3u8?v=beta/f2001/2.mp4/sd");

        // the other source (picked in the source list) plays the same episode
        Spinner origin = screen.getContentView().findViewById(R.id.video_play_origin);
        waitFor(() -> origin.getItem(1) != null);
        origin.performClick();
        RecyclerView sources = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(android.R.id.list);
        sources.measure(0, 0);
        sources.layout(0, 0, 400, 400);
        for (int i = 0; i < sources.getChildCount(); i++) {
            if ("alpha".contentEquals(((TextView) sources.getChildAt(i).findViewById(R.id.spinner_item)).getText())) {
                sources.getChildAt(i).performClick();
            }
        }
        waitPlaying(screen, "http://video.example/clip/index.m3u8?v=alpha/f2001/2.mp4/hd");
        assertEquals("alpha", origin.getText().toString());

        // at the end of the episode the next one plays
        IjkVideoView video = screen.getContentView().findViewById(R.id.video_view);
        video.seekTo(video.getDuration() - 2000);
        waitPlaying(screen, "http://video.example/clip/index.m3u8?v=alpha/f2001/3.mp4/hd");
    }

    @Test
    public void leavingSavesTheProgressToPlayHistoryAndReopeningResumesThere() throws Exception {
        // the download service keeps the play history (1104), in the app's cache folder
        DBManagerBase.resetSession(context);
        EventBus.getDefault().removeAllStickyEvents();
        String disk = context.getFilesDir().getAbsolutePath();
        new CacheSettingUtil(context).setPathForCache(context, CacheSettingUtil.convertDisk2FullPath(disk), disk);
        ShadowStatFs.registerStats(disk, 1000000, 1000000, 1000000);
        ServiceController<DownloadService> service = FilmDbRule.startDownloadService();
        VideoPlayBaseFragment screen = open(8L);
        waitPlaying(screen, "http://video.example/clip/index.m3u8?v=beta/f2001/1.mp4/sd");
        IjkVideoView video = screen.getContentView().findViewById(R.id.video_view);
        video.seekTo(12000);
        playActivity.destroy();

        screen = open(8L);
        waitPlaying(screen, "http://video.example/clip/index.m3u8?v=beta/f2001/1.mp4/sd");
        video = screen.getContentView().findViewById(R.id.video_view);
        assertTrue(video.getCurrentPosition() >= 12000);
        service.destroy();
    }

    @Test
    public void anotherQualityPlaysOnFromThePositionReached() throws Exception {
        VideoPlayBaseFragment screen = open(9L);
        waitPlaying(screen, "http://video.example/clip/index.m3u8?v=alpha/f2002/1.mp4/hd");
        IjkVideoView video = screen.getContentView().findViewById(R.id.video_view);
        video.seekTo(12000);
        screen.getContentView().findViewById(R.id.mediacontroller_choose_quality).performClick();
        RecyclerView qualities = screen.getContentView().findViewById(R.id.quality_list);
        qualities.measure(0, 0);
        qualities.layout(0, 0, 400, 100);
        for (int i = 0; i < qualities.getChildCount(); i++) {
            TextView quality = qualities.getChildAt(i).findViewById(R.id.btn_quality);
            if ("sd".contentEquals(quality.getText())) quality.performClick();
        }
        waitPlaying(screen, "http://video.example/clip/index.m3u8?v=alpha/f2002/1.mp4/sd");
        assertTrue(video.getCurrentPosition() >= 12000);
    }

    @Test
    public void aSourceWithDeadLinksGivesWayToTheNextOnlyWhenTheSettingSaysSo() throws Exception {
        // f1003's page on alpha links to nothing (stub pages/dead.json)
        SettingAttributeUtil.setIsSwitchSourcePlayFailAuto(false);
        VideoPlayBaseFragment screen = open(4L);
        TextView cover = screen.getContentView().findViewById(R.id.video_play_video_change_loading);
        waitFor(() -> cover.getText().toString().contains("-10000"));
        assertEquals("alpha", screen.getPlayVideoEvent().getFilmMain().getSource());
        playActivity.destroy();

        SettingAttributeUtil.setIsSwitchSourcePlayFailAuto(true);
        waitPlaying(open(4L), "http://video.example/clip/index.m3u8?v=beta/f1003/1.mp4/sd");
    }
}
