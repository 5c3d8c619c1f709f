/*
 * Robolectric tests of AuditActivity's local video list and of a typed URL played in
 * PurePlayerActivity against the stub server. MediaRows serves as the media store: it answers
 * every query with the paths in its static list and deletes by the first selection argument. A
 * test fills that list, registers the provider, and watches rows appear and disappear.
 * rowWithText() finds a list row by its exact text. playTyped() goes through the URL editor,
 * checks the started intent, and starts the player with it, returning the SuperPlayer that the
 * play tests poll.
 */
package com.quamevan.player.discovery.local;

import static com.quamevan.player.filter.FilmDbRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quamevan.player.activity.AuditActivity;
import com.quamevan.player.activity.PurePlayerActivity;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.discovery.R;
import com.quamevan.player.play.widget.SuperPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** The local video list, and a typed URL played in PurePlayerActivity, as AuditActivity opens them. */
@RunWith(RobolectricTestRunner.class)
public class LocalPlayTest {
    /** The media store of the device: rows of video paths, deleted by DATA. */
    public static class MediaRows extends ContentProvider {
        /**
         * Static, so the paths a test adds are the ones the provider instance serves, and deletes
         * remove them from the same list.
         */
        static final List<String> paths = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Every query returns every path, ignoring selection and sort. Values are placed by
            // position: the path, the long 1000, the file name, then "1". MatrixCursor rejects a
            // row whose length differs from the projection, so the projection must have exactly
            // these four columns in this order.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String path : paths) cursor.addRow(new Object[]{path, 1000L, new File(path).getName(), "1"});
            return cursor;
        }
        /**
         * Removes the path given as the first selection argument and answers 1 if it was listed,
         * otherwise 0; the selection string itself is ignored.
         */
        @Override public int delete(Uri uri, String selection, String[] args) { return paths.remove(args[0]) ? 1 : 0; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @BeforeClass
    public static void startStub() throws Exception {
        StubServer.startForTests();
    }

    @Before
    public void setUp() {
        UtilBase.setAppContext(RuntimeEnvironment.getApplication());
        UtilBase.setPurePlayerActivityClass(PurePlayerActivity.class);
    }

    /**
     * findViewsWithText matches by substring and ignores case, so each hit is checked again for an
     * exact, case-sensitive match. Only the list's laid-out children are searched; the first row
     * with an exact match is returned, otherwise null.
     */
    private static View rowWithText(RecyclerView list, String text) {
        ArrayList<View> found = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            found.clear();
            list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            for (View view : found) {
                if (text.equals(((TextView) view).getText().toString())) return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void listGroupsVideosByFolderAndDeletesOne() throws Exception {
        File root = RuntimeEnvironment.getApplication().getFilesDir();
        // Two files share the movies folder and one is in camera, so the list should start with
        // two folder rows.
        File a = new File(root, "movies/a.mp4"), b = new File(root, "movies/b.mp4"), c = new File(root, "camera/c.mp4");
        for (File f : new File[]{a, b, c}) {
            // Real files are created so the deletion can be seen on disk as well as in the store.
            f.getParentFile().mkdirs();
            f.createNewFile();
            MediaRows.paths.add(f.getPath());
        }
        // The fake store is registered under the media authority before the activity queries it.
        Robolectric.setupContentProvider(MediaRows.class, MediaStore.AUTHORITY);
        AuditActivity activity = Robolectric.buildActivity(AuditActivity.class).setup().visible().get();
        RecyclerView list = activity.findViewById(R.id.lv_list);
        waitFor(() -> rowWithText(list, "movies") != null && rowWithText(list, "camera") != null);

        rowWithText(list, "movies").performClick();
        waitFor(() -> rowWithText(list, "a.mp4") != null);
        View row = rowWithText(list, "a.mp4");
        // Deleting takes two clicks on the same row: the swipe delete control, then the confirm
        // tip.
        row.findViewById(R.id.item_lv_swipe_del).performClick();
        row.findViewById(R.id.j_swipe_tip).performClick();
        waitFor(() -> rowWithText(list, "a.mp4") == null);
        assertFalse(a.exists());
        // Only a.mp4's path has left the store, leaving two paths.
        assertEquals(2, MediaRows.paths.size());
        assertTrue(rowWithText(list, "b.mp4") != null);
    }

    private SuperPlayer playTyped(String url) throws Exception {
        // Opens the URL editor from the audit screen, types the URL and confirms. It checks that
        // the started intent carries the URL as PureUrl, then starts the player with that intent
        // and returns its SuperPlayer view.
        AuditActivity audit = Robolectric.buildActivity(AuditActivity.class).setup().get();
        audit.findViewById(R.id.url_edit_box).performClick();
        // The editor is a fragment tagged URL_EDITOR that may appear after posted work, so the
        // test waits for it.
        waitFor(() -> audit.getSupportFragmentManager().findFragmentByTag("URL_EDITOR") != null);
        View dialog = audit.getSupportFragmentManager().findFragmentByTag("URL_EDITOR").getView();
        ((EditText) dialog.findViewById(R.id.url_edit_box)).setText(url);
        dialog.findViewById(R.id.url_edit_confirm_btn).performClick();
        Intent intent = shadowOf(audit).getNextStartedActivity();
        assertEquals(url, intent.getStringExtra("PureUrl"));
        ActivityController<PurePlayerActivity> player = Robolectric.buildActivity(PurePlayerActivity.class, intent).setup();
        return player.get().findViewById(R.id.video_play_super_player);
    }

    @Test
    public void typedUrlPlaysPausesAndResumes() throws Exception {
        SuperPlayer player = playTyped("http://video.example/clip/index.m3u8");
        // Playing alone is not enough; a position above 0 shows that playback time has passed.
        waitFor(() -> player.videoView.isPlaying() && player.videoView.getCurrentPosition() > 0);
        assertEquals(30000, player.videoView.getDuration());

        View pause = player.findViewById(com.quamevan.player.play.R.id.mediacontroller_play_pause);
        pause.performClick();
        assertFalse(player.videoView.isPlaying());
        // The position read after pausing must stay the same across 200 ms.
        int held = player.videoView.getCurrentPosition();
        Thread.sleep(200);
        assertEquals(held, player.videoView.getCurrentPosition());
        pause.performClick();
        // A second click on the same control resumes playback, and the position moves past the
        // held value.
        waitFor(() -> player.videoView.getCurrentPosition() > held);
    }

    @Test
    public void deadUrlShowsTheErrorText() throws Exception {
        SuperPlayer player = playTyped("http://video.example/none/index.m3u8");
        View root = player.getRootView();
        // The error text is read from the loading view once the cover shows.
        TextView cover = root.findViewById(com.quamevan.player.play.R.id.video_play_video_change_loading);
        waitFor(() -> root.findViewById(com.quamevan.player.play.R.id.video_play_video_change_cover).getVisibility() == View.VISIBLE);
        assertTrue(cover.getText().toString().contains("-10000_404"));
    }
}
