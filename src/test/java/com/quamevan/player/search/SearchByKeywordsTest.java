/*
 * Drives the keyword search screen under Robolectric. Every test starts from setUp's state: the
 * film database installed through FilmDbRule, one history word saved, the activity built, and "星"
 * typed with its completions loaded. Tests then type and click through search and poll with
 * waitFor until the screen or the DBSearchManager history shows the result. StubServer starts once
 * for the class, and tearDown runs the activity down and clears the ad settings after each test.
 */
package com.quamevan.player.search;

import static com.quamevan.player.filter.FilmDbRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.altevia.player.db.search.DBSearchManager;
import com.quamevan.player.activity.SearchByKeywordsActivity;
import com.quamevan.player.common.ad.AdSlotsTest;
import com.quamevan.player.filter.FilmDbRule;


import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** SearchByKeywordsActivity as the app opens it, over the bundled film DB and the stub server. */
@RunWith(RobolectricTestRunner.class)
public class SearchByKeywordsTest {
    private Context context;
    private ActivityController<SearchByKeywordsActivity> controller;
    private SearchByKeywordsActivity activity;
    private AutoCompleteTextView input;

    @BeforeClass
    public static void startStub() throws Exception {
        StubServer.startForTests();
    }

    @Before
    public void setUp() throws Exception {
        context = FilmDbRule.installFilmDb();
        // Saved before the activity is built, so the history list the activity shows already holds
        // this word for historyWordIsDeleted.
        DBSearchManager.updateSearchHistory(context, "旧词");
        controller = Robolectric.buildActivity(SearchByKeywordsActivity.class).setup();
        activity = controller.get();
        input = activity.findViewById(R.id.et_fragment_search_input);
        // The word lists load off the main thread; the names reaching the box show they are in.
        input.setText("星");
        waitFor(() -> input.getAdapter().getCount() > 0);
    }

    @After
    public void tearDown() {
        // pause, stop and destroy run in lifecycle order; clearAdSettings runs after every test,
        // also after those that never called loadAdSettings.
        controller.pause().stop().destroy();
        AdSlotsTest.clearAdSettings();
    }

    /**
     * Replaces the text and clicks search without waiting; callers poll with waitFor or idle the
     * main looper to see the result.
     */
    private void search(String word) {
        input.setText(word);
        activity.findViewById(R.id.tv_do_search).performClick();
    }

    /**
     * Walks the view tree depth first and is true when any TextView's whole text equals text, so
     * "星际" against "星际远航" gives false.
     */
    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (showsText(group.getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * isShown is also false when an ancestor is hidden; an id not in the current layout gives
     * false instead of a null pointer.
     */
    private boolean visible(int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    @Test
    public void typingCompletesFilmNamesFromTheDb() {
        assertEquals("星际远航", input.getAdapter().getItem(0));
        assertEquals(1, input.getAdapter().getCount());
    }

    @Test
    public void searchListsMatchingFilmsThatOpenAndKeepsTheWord() throws Exception {
        AdSlotsTest.loadAdSettings();
        search("xjyh");
        waitFor(() -> {
            RecyclerView list = activity.findViewById(R.id.recyclerView);
            // Waits for the bound title too, since the adapter can count items before any row
            // shows them.
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0
                    && showsText(list, "星际远航");
        });
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Child 0 is the film row and child 1 the ad; a width of 0 means the ad row is not
        // measured yet.
        waitFor(() -> list.getChildCount() == 2 && list.getChildAt(1).getWidth() > 0);
        assertEquals(list.getWidth(), list.getChildAt(1).getWidth()); // the list ad after the film: a whole row
        FilmDbRule.assertTapOpensPlayScreen(list, 0);
        // The searched word reaches the history later, so it is polled rather than read once.
        waitFor(() -> DBSearchManager.queryAllSearchHistory(context, 8).contains("xjyh"));
    }

    @Test
    public void illegalWordIsBlockedAndNotKept() throws Exception {
        search("违禁片");
        waitFor(() -> visible(R.id.cl_view_illegal));
        assertEquals(context.getString(R.string.illegal_search_word), ((TextView) activity.findViewById(R.id.tv_tips)).getText().toString());
        assertFalse(visible(R.id.SwipeRefreshLayout));
        assertFalse(DBSearchManager.queryAllSearchHistory(context, 8).contains("违禁片"));
    }

    @Test
    public void noMatchShowsTheNoDataPageWithThePromotedApp() throws Exception {
        search("无此片");
        waitFor(() -> visible(R.id.tv_promote_app));
        assertEquals("安装搜搜播放器，搜索“无此片”", ((TextView) activity.findViewById(R.id.tv_promote_app)).getText().toString());
    }

    @Test
    public void historyWordIsDeleted() throws Exception {
        RecyclerView history = activity.findViewById(R.id.recyclerview_search_bykeywords);
        waitFor(() -> showsText(history, "旧词") && history.findViewById(R.id.ic_delete) != null);
        history.findViewById(R.id.ic_delete).performClick();
        // Read straight after the click with no wait, so the delete must be in the database by the
        // time performClick returns.
        assertFalse(DBSearchManager.queryAllSearchHistory(context, 8).contains("旧词"));
    }

    @Test
    public void fourthSearchWithinThirtySecondsIsRefused() throws Exception {
        search("星际");
        search("极速");
        search("长安");
        // Cleared after three searches, so the toast read below can only come from the fourth.
        ShadowToast.reset();
        search("都市");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.search_limit), ShadowToast.getTextOfLatestToast());
        waitFor(() -> DBSearchManager.queryAllSearchHistory(context, 8).contains("长安"));
    }
}
