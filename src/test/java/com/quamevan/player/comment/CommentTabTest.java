/*
 * Opens the play screen as the app does and checks its comment tab against the stub comment
 * service. It covers the first page and its "more" row, paging in the more-comments dialog, that
 * dialog surviving activity recreation, and the empty state after switching to a related film.
 * openComments builds a launching activity, captures the intent it starts, and builds
 * VideoPlayActivity from that intent. It keeps the controller so tearDown can destroy it.
 * Conditions are polled with FilmDbRule.waitFor rather than asserted at once, since the lists fill
 * only after the stub replies.
 */
package com.quamevan.player.comment;

import static com.quamevan.player.filter.FilmDbRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamevan.player.R;
import com.altevia.player.db.film.DBFilmManager;
import com.quamevan.player.activity.VideoPlayActivity;
import com.quamevan.player.comment.more.CommentMoreFragment;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.plugins.PluginMidWareManager;
import com.quamevan.player.filter.FilmDbRule;
import com.quamevan.player.paly.PlayVideoEvent;
import com.quamevan.player.play.VideoPlayBaseFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * The comment tab of the play screen (opened as the app opens it), whose comments come
 * from the stub comment service through DouBanSdk.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentTabTest {
    /**
     * Null when a test never opened the play screen, which is why tearDown checks it before
     * destroying.
     */
    private ActivityController<VideoPlayActivity> playActivity;

    /**
     * Started once for the whole class and shared by every test in it.
     */
    @BeforeClass
    public static void startStub() throws Exception {
        StubServer.startForTests();
    }

    @Before
    public void setUp() throws Exception {
        // Each test gets the film database installed afresh before the play screen reads from it.
        FilmDbRule.installFilmDb();
        UtilBase.setPlayActivityClass(VideoPlayActivity.class);
        // The version code is cleared and the name is set, so these tests run with only a version
        // name.
        UtilBase.setVersionCode(null);
        UtilBase.setVersionName("1.6.3.12");
        PluginMidWareManager.Companion.loadPluginInJar(PluginMidWareManager.Companion.getPluginPkg(), false);
    }

    @After
    public void tearDown() {
        if (playActivity != null) {
            playActivity.destroy();
        }
    }

    /** The play screen of the film, on its comment tab. */
    private View openComments(long realFilmId) throws Exception {
        // A plain activity to launch from. play() starts VideoPlayActivity through it, and
        // Robolectric records the intent instead of starting the activity.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        VideoPlayBaseFragment.play(caller, realFilmId);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        playActivity = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup();
        View screen = playActivity.get().findViewById(R.id.container);
        TabLayout tabs = screen.findViewById(R.id.video_play_tabs);
        // Waits for both tabs and the comment list to exist before selecting tab 1, so the
        // selection lands on a tab whose content is present.
        waitFor(() -> tabs.getTabCount() == 2 && screen.findViewById(R.id.recyv_comment) != null);
        assertEquals("Comments", tabs.getTabAt(1).getText().toString());
        tabs.getTabAt(1).select();
        return screen;
    }

    @Test
    public void commentsOfAKnownFilmShowMostVotedFirstWithAvatarsAndMorePagesOn() throws Exception {
        View screen = openComments(1L);
        RecyclerView list = screen.findViewById(R.id.recyv_comment);
        // the film of 2023 (not the 1998 one of the same title): its 18 comments, then "more"
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() == 19);
        // The holder at position 0 exists only once the list has laid out its rows.
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("观众09", ((TextView) first.findViewById(R.id.tv_commentator)).getText().toString());
        assertEquals("故事感人。", ((TextView) first.findViewById(R.id.tv_comment)).getText().toString());
        ImageView avatar = first.findViewById(R.id.img_head_comment);
        // The placeholder's constant state is what the avatar shows before loading. Waiting for a
        // different one shows that the real avatar image was set.
        Object placeholder = ContextCompat.getDrawable(avatar.getContext(), R.drawable.ic_head_place_holder).getConstantState();
        waitFor(() -> avatar.getDrawable() != null && !placeholder.equals(avatar.getDrawable().getConstantState()));
        assertTrue(((TextView) screen.findViewById(R.id.video_pref_expandable_text)).getText().toString().contains("飞船穿越星海寻找新家园。"));

        // Scrolling brings row 18, the "more" row, into view so that it gets bound.
        list.scrollToPosition(18);
        waitFor(() -> list.findViewHolderForAdapterPosition(18) != null);
        TextView more = list.findViewHolderForAdapterPosition(18).itemView.findViewById(R.id.tv_get_more);
        assertEquals("More comments", more.getText().toString());
        more.performClick();

        // the dialog pages 15 at a time (plus its footer row), then says it has reached the end
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView all = dialog.findViewById(R.id.recy_view_comment_more);
        // 16 rows are 15 comments plus the footer. Scrolling to row 15, the footer, loads the next
        // page, giving 19 rows: 18 comments plus the footer. Row 17 is the last comment, and row
        // 18's footer shows the end message.
        waitFor(() -> all.getAdapter().getItemCount() == 16);
        all.scrollToPosition(15);
        waitFor(() -> all.getAdapter().getItemCount() == 19);
        all.scrollToPosition(18);
        waitFor(() -> all.findViewHolderForAdapterPosition(18) != null
                && "已经到底了".equals(((TextView) all.findViewHolderForAdapterPosition(18).itemView.findViewById(R.id.load_more_msg)).getText().toString()));
        assertEquals("观众01", ((TextView) all.findViewHolderForAdapterPosition(17).itemView.findViewById(R.id.tv_commentator)).getText().toString());
    }

    /** The more-comments dialog, recreated by the system with its activity, still lists the film's comments. */
    @Test
    public void moreCommentsDialogRecreatedWithItsActivityStillListsTheComments() throws Exception {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        // Shown with state loss allowed. recreate then rebuilds the activity, and its fragment
        // manager restores the dialog fragment under the same tag.
        CommentMoreFragment.newInstance(DBFilmManager.getCommentVideoInfo(host.get(), 1L))
                .showAllowingStateLoss(host.get().getSupportFragmentManager(), "more");
        host.recreate();
        // The fragment found by tag after recreation must own the latest dialog, so this wait
        // cannot pass on a dialog left over from the destroyed activity.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ((DialogFragment) host.get().getSupportFragmentManager().findFragmentByTag("more")).getDialog() == ShadowDialog.getLatestDialog());
        RecyclerView all = ShadowDialog.getLatestDialog().findViewById(R.id.recy_view_comment_more);
        waitFor(() -> all.getAdapter() != null && all.getAdapter().getItemCount() == 16);
        // Destroyed here because this host is not held in playActivity, so tearDown would not
        // reach it.
        host.destroy();
    }

    @Test
    public void aRelatedFilmTheCommentServiceDoesNotKnowShowsTheEmptyState() throws Exception {
        // Film 8 starts with three rows in its comment list.
        View screen = openComments(8L);
        RecyclerView list = screen.findViewById(R.id.recyv_comment);
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() == 3);
        // a related film tapped: the same screen plays it and its comment tab asks for its comments
        EventBus.getDefault().postSticky(new VideoPlayBaseFragment.ReopenPlayEvent(new PlayVideoEvent(false, null, 3L, null, null, null, true)));
        View noData = screen.findViewById(R.id.view_no_dota);
        waitFor(() -> noData.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
        // The comments tab stays in place and shows the empty state instead of being removed.
        assertEquals(2, ((TabLayout) screen.findViewById(R.id.video_play_tabs)).getTabCount());
        assertEquals("No Comments yet", ((TextView) screen.findViewById(R.id.tv_no_data)).getText().toString());
    }
}
