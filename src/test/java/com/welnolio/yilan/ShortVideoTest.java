/*
 * Starts the app's pieces in the order of its start, then opens HomeActivity, switches to the
 * short-video page and follows the first channel. It checks the channel's tabs, the video and ad
 * rows of its timeline, the show and play reports that YilanHandler receives, the page a tapped
 * video opens, and the paging to the timeline's end. A second test calls the channel API through
 * YilanClient and replays the sent request with one query value changed. Rows are found among
 * laid-out children, which the 4000dp-tall screen makes many.
 */
package com.welnolio.yilan;

import static com.quamevan.player.filter.FilmDbRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quamevan.player.R;
import com.quamevan.player.activity.HomeActivity;
import com.quamevan.player.ad.xpandsdk.XPandAdSdkHolder;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.ad.controller.AdBaseController;
import com.quamevan.player.common.ad.util.AdManager;
import com.quamevan.player.discovery.rcy.ListAdapter;
import com.quamevan.player.discovery.rcy.wrap.WrapAdapter;
import com.welnolio.yilan.api.YilanClient;
import com.welnolio.yilan.api.model.ApiResult;
import com.welnolio.yilan.api.model.Channel;
import com.quamevan.player.common.live.SyncLiveChannel;

import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import retrofit2.Response;
import stubserver.StubServer;
import stubserver.YilanHandler;

/**
 * The short-video tab of the home screen, its channels, a channel's timeline with the
 * in-house SDK's ads, the video page, the reports and the signed requests (stub: YilanHandler).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class ShortVideoTest {

    /** The start as SuperPlayerAPP makes it: ad providers, the saved ad settings, then YilanHelper. */
    @Before
    public void setUp() throws Exception {
        StubServer.startForTests();
        Application app = RuntimeEnvironment.getApplication();
        UtilBase.setAppContext(app);
        UtilBase.setPackageName("com.mxkanba.player");
        UtilBase.setVersionCode(63);
        UtilBase.setVersionName("1.6.3.12");
        // the start registers activity.WebActivity (still left out of the build); Activity stands in
        UtilBase.setWebActivityClass(Activity.class);
        // The XPAND_SDK holder is placed in AdManager.adMap before AdBaseController and
        // initAdState run, in the start's order.
        AdManager.adMap.put("XPAND_SDK", new XPandAdSdkHolder());
        AdBaseController.Companion.onAppCreate(app);
        AdManager.initAdState();
        YilanHelper.init(app);
        SyncLiveChannel.init(app);
    }

    /**
     * Looks at the activity's fragments and one level of their children. A match needs the type
     * and either no arguments or an int "position" equal to position, so one without arguments
     * matches any position. Gives null when nothing matches.
     */
    private static <T extends Fragment> T fragment(HomeActivity home, Class<T> type, int position) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && (fragment.getArguments() == null || fragment.getArguments().getInt("position") == position)) {
                return type.cast(fragment);
            }
            // a channel's pages are children of the short-video fragment
            for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
                if (type.isInstance(child) && (child.getArguments() == null || child.getArguments().getInt("position") == position)) {
                    return type.cast(child);
                }
            }
        }
        return null;
    }

    /** The rows of the timeline: V a video, A an ad. */
    private static String rows(RecyclerView list) {
        // Reads the list behind WrapAdapter, so items not yet laid out count too; view type 0
        // gives V, any other gives A. Another adapter, or none yet, gives an empty string.
        StringBuilder rows = new StringBuilder();
        if (list.getAdapter() instanceof WrapAdapter) {
            ListAdapter<?, ?> adapter = ((WrapAdapter) list.getAdapter()).getListAdapter();
            for (int i = 0; i < adapter.getItemCount(); i++) rows.append(adapter.getItem(i).getViewType() == 0 ? 'V' : 'A');
        }
        return rows.toString();
    }

    /**
     * Searches only laid-out children and returns the first whose view with id shows exactly text,
     * else null.
     */
    private static View rowWithText(RecyclerView list, int id, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(id);
            if (view != null && text.contentEquals(view.getText())) return list.getChildAt(i);
        }
        return null;
    }

    private static Map<String, String> firstShowReport() {
        for (Map<String, String> report : YilanHandler.received("videoshow")) {
            // Picks the videoshow report whose videoid list begins "v101:log", whichever order the
            // reports arrived in; null until it has come.
            if (report.get("videoid").startsWith("v101:log")) return report;
        }
        return null;
    }

    @Test
    public void channelsTimelineAdsPageAndReports() throws Exception {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        ViewPager pager = home.findViewById(R.id.home_pager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // The page is found by its title, not by a fixed index.
            if (home.getString(R.string.home_tab_short_video).contentEquals(pager.getAdapter().getPageTitle(i))) pager.setCurrentItem(i);
        }
        TabLayout tabs = fragment(home, ShortVideoFragment.class, 0).getView().findViewById(R.id.channel_nav);
        waitFor(() -> tabs.getTabCount() == 3);
        assertEquals("推荐", tabs.getTabAt(0).getText());
        assertEquals("影视", tabs.getTabAt(2).getText());

        RecyclerView list = fragment(home, ChannelItemFragment.class, 0).getView().findViewById(R.id.channel_videos);
        waitFor(() -> rows(list).length() >= 14);
        // The first page has 14 rows, with an ad after every pair of videos: four VVA groups, then
        // VV.
        assertEquals("VVAVVAVVAVVAVV", rows(list).substring(0, 14));
        // Waits for an ad row to be bound, shown by "Film club" in its xpand_tcs_title view.
        waitFor(() -> rowWithText(list, R.id.xpand_tcs_title, "Film club") != null);

        // the first five videos shown go to the stub as one show report
        // (batches are sent at once, so they may reach the stub in either order)
        waitFor(() -> firstShowReport() != null);
        Map<String, String> shows = firstShowReport();
        assertEquals("channel_1", shows.get("referpage"));
        // videoid holds comma-separated ids, five of them.
        assertEquals(5, shows.get("videoid").split(",").length);

        rowWithText(list, R.id.channel_video_title, "Morning in the mountains").findViewById(R.id.channel_video_img).performClick();
        // Tapping the image of the titled row starts a page whose url extra is that video's h5
        // address, and YilanHandler then gets a videoplay report for v101.
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals("https://openapis.yladm.com/h5/v101", page.getStringExtra("url"));
        waitFor(() -> !YilanHandler.received("videoplay").isEmpty());
        assertEquals("v101", YilanHandler.received("videoplay").get(0).get("videoid"));

        // scrolled on, the timeline pages to its end: 22 videos, an ad before every second one
        waitFor(() -> {
            // Each pass scrolls to the last item so the next page loads, until there are 32 rows:
            // 22 videos and 10 ads, with the VVA rhythm running on across page boundaries.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return rows(list).length() == 32;
        });
        assertEquals("VVAVVAVVAVVAVV" + "AVVAVVAVVAVVAVV" + "AVV", rows(list));
        controller.pause().stop().destroy();
    }

    /** A request goes out signed; changing one of its arguments breaks the signature. */
    @Test
    public void signedRequests() throws Exception {
        // execute() runs the call synchronously; the reply has retcode 200 and 3 channels.
        Response<ApiResult<List<Channel>>> signed = YilanClient.Companion.videoApi().getChannel().execute();
        assertEquals(Integer.valueOf(200), signed.body().getRetcode());
        assertEquals(3, signed.body().getData().size());
        Request forged = new Request.Builder()
                .url(signed.raw().request().url().newBuilder().setQueryParameter("timestamp", "1").build()).build();
        assertTrue(new OkHttpClient().newCall(forged).execute().body().string().contains("\"retcode\":403"));
    }
}
