/*
 * Runs the task wall fragment against the stub server as a host app would. showTasks installs a
 * game that resolves task 102's deep link, grants usage access, initialises XPandTaskAgent, logs a
 * user in unless the id is 0, and adds a TasksFragment to a new activity. The tests find rows in
 * the RecyclerView by title, click them, move the host through pause and resume, and advance the
 * main looper to reach the task's time check. They then read toasts, row awards and the stub's
 * task status, while TasksFragment records what the fragment reports through its callbacks.
 */
package com.ixtario.task;

import static com.quamevan.player.filter.FilmDbRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixtario.task.core.ImageLoader;
import com.ixtario.task.core.TaskFragment;
import com.ixtario.task.core.XPandTaskAgent;
import com.ixtario.task.util.ApiHelper;
import com.ixtario.task.util.TaskInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

import java.time.Duration;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TaskWallTest {

    /** The host app's task page (README example). */
    public static class TasksFragment extends TaskFragment {
        /**
         * Stays -1 until onRefreshed runs, so a wait can tell "no refresh yet" from "a refresh of
         * zero items".
         */
        int refreshed = -1;
        boolean loginExpired;

        @Override
        public int getItemsLimit() {
            return 0;
        }

        @Override
        public ImageLoader getImageLoader() {
            // Draws nothing; images play no part in these tests.
            return (imageView, url, width, height, isPlaceholder) -> { };
        }

        @Override
        public void onError(int code, int reg, String msg) {
        }

        @Override
        public void onRefreshed(int count) {
            refreshed = count;
        }

        @Override
        public void onLoginExpired() {
            loginExpired = true;
        }
    }

    @BeforeClass
    public static void startStub() throws Exception {
        // Runs once for the class. The tests share the stub, and each logs in a different user:
        // 42, 43 or none.
        StubServer.startForTests();
    }

    private static View row(RecyclerView list, String title) {
        // Only rows currently laid out as children are searched. A row not yet bound gives null,
        // which the waits treat as not ready.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(XPandTaskAgent.getXpand_task_title());
            if (text != null && text.getText().toString().equals(title)) return list.getChildAt(i);
        }
        return null;
    }

    private static String award(RecyclerView list, String title) {
        View row = row(list, title);
        // An absent row gives an empty string rather than null, so equals inside a wait keeps
        // polling instead of throwing.
        return row == null ? "" : ((TextView) row.findViewById(XPandTaskAgent.getXpand_task_award())).getText().toString();
    }

    /**
     * Kept so tests can pause and resume the host activity, which is how leaving the app and
     * coming back is acted out.
     */
    private ActivityController<FragmentActivity> host;

    /** The host app with the task game installed, usage access granted, and user (0: none) logged in. */
    private TasksFragment showTasks(long user) {
        Application app = RuntimeEnvironment.getApplication();
        // The game of task 102 is installed and opens its link; the reader of task 103 is not.
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        shadowOf(app.getPackageManager()).installPackage(game);
        ResolveInfo gameActivity = new ResolveInfo();
        gameActivity.activityInfo = new ActivityInfo();
        gameActivity.activityInfo.packageName = "com.example.game";
        gameActivity.activityInfo.name = "com.example.game.TaskActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("examplegame://task/102")), gameActivity);
        // The user granted usage access, through which the task's foreground time is checked.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);

        // Initialised before the login and before the fragment is added.
        XPandTaskAgent.init(app, 1001L);
        if (user != 0) {
            // Skipped for user 0, so the fragment loads with no logged-in user.
            XPandTaskAgent.loginByToken("user-token", user);
        }
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        TasksFragment wall = new TasksFragment();
        // commitNow means the fragment's view exists when this returns, so tests can look up the
        // list at once.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, wall).commitNow();
        return wall;
    }

    @Test
    public void theListLoadsFromTheStubAndADeepLinkTaskReportsFinishedAfterItsTime() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TasksFragment wall = showTasks(42L);
        RecyclerView list = wall.getView().findViewById(XPandTaskAgent.getXpand_tasks());
        // Waits for both the refresh callback and a laid-out row.
        waitFor(() -> wall.refreshed >= 0 && row(list, "Example game") != null);
        assertEquals(2, wall.refreshed);    // 101 (mini program) and 102; 103's app is not installed

        row(list, "Example game").performClick();
        // The click opens the game through its registered deep link.
        assertEquals(Uri.parse("examplegame://task/102"), shadowOf(host.get()).getNextStartedActivity().getData());
        // Pausing the host acts out the user leaving for the game.
        host.pause();
        // Usage stats show the game used just now, over an unbounded range, so the foreground-time
        // check finds it.
        shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
                UsageStatsBuilder.newBuilder().setPackageName("com.example.game").setFirstTimeStamp(0)
                        .setLastTimeStamp(Long.MAX_VALUE).setLastTimeUsed(System.currentTimeMillis()).build());
        // Task 102 asks for 2 s in the game: checked 2 s + 2 s after the host was left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        // At 3000 ms the check at 4 s has not run, so the row still shows the award 1.0.
        assertEquals("1.0", award(list, "Example game"));
        Thread.sleep(2100);    // the stub counts the 2 s from the start report, in real time
        // Another 1000 ms of looper time reaches 4000 ms, when the check runs. With the 2100 ms of
        // real sleep, the stub now accepts the finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        waitFor(() -> award(list, "Example game").equals("已完成"));
        host.resume();    // back in the host app: the success toast
        assertEquals("恭喜完成Example game任务: +1.0",
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        // Index 1 is task 102, after 101. A status of 1 is the finished state the stub recorded.
        TaskInfo reported = ApiHelper.getTasks("user-token", 42L, "", 10, 0).second.getData().get(1);
        assertEquals(102L, reported.getTaskiid());
        assertEquals(1f, reported.getStatus(), 0f);
    }

    @Test
    public void comingBackBeforeTheTaskTimeFailsTheTask() throws Exception {
        TasksFragment wall = showTasks(43L);
        RecyclerView list = wall.getView().findViewById(XPandTaskAgent.getXpand_tasks());
        waitFor(() -> row(list, "Example game") != null);
        row(list, "Example game").performClick();
        // Pausing and resuming at once returns to the host before the 2 s have passed.
        host.pause();
        host.resume();
        // 5000 ms covers the check, which fails: the failure toast shows, the award stays, and the
        // stub keeps status 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals("未达到Example game任务指定的时长，任务失败！", ShadowToast.getTextOfLatestToast());
        assertEquals("1.0", award(list, "Example game"));
        assertEquals(0f, ApiHelper.getTasks("user-token", 43L, "", 10, 0).second.getData().get(1).getStatus(), 0f);
    }

    @Test
    public void withoutALoginTheHostIsToldItExpired() throws Exception {
        // User 0 skips the login, so the fragment calls onLoginExpired on the host.
        TasksFragment wall = showTasks(0);
        waitFor(() -> wall.loginExpired);
    }
}
