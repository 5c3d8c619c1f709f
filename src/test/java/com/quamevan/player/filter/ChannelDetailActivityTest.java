package com.quamevan.player.filter;

import static com.quamevan.player.filter.FilmDbRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.altevia.player.db.film.FilmDBUtil;
import com.quamevan.player.R;
import com.quamevan.player.activity.ChannelDetailActivity;
import com.quamevan.player.activity.FilterActivity;
import com.quamevan.player.common.UtilBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A channel page (opened as the app opens it, ChannelDetailActivity.show) titles itself
 * with the channel's name from the film DB and lists the channel's films, a page (12) at first and
 * the rest when scrolled to the end; its
 * filter button opens the filter of that channel; a tapped film opens the play screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelDetailActivityTest {

    @Test
    public void titlesItselfAndPagesItsFilms() throws Exception {
        Context context = FilmDbRule.installFilmDb();
        // 15 more series in channel 2 (3 in the catalogue), so its films fill more than one page
        SQLiteDatabase db = (SQLiteDatabase) FilmDBUtil.getSession(context).getDatabase().getRawDatabase();
        for (int i = 0; i < 15; i++) {
            db.execSQL("INSERT INTO film_main (FILM_ID, NAME, SOURCE, CHANNEL_ID, REGION, ISSUE_TIME, SCORE, DIRECTOR,"
                    + " STAGE_COUNT, SOURCE_FLAG, PLAYCOUNT, URL, IMAGEURL) SELECT FILM_ID || ?, NAME || ?, SOURCE,"
                    + " CHANNEL_ID, REGION, '2000-01-01', SCORE, DIRECTOR, STAGE_COUNT, SOURCE_FLAG, PLAYCOUNT, URL,"
                    + " IMAGEURL FROM film_main WHERE ID = 9", new Object[]{"-" + i, " " + i});
        }
        UtilBase.setChannelDetailActivityClass(ChannelDetailActivity.class);
        UtilBase.setFilterActivityClass(FilterActivity.class);

        ChannelDetailActivity.show(context, 2L, null, true);
        Intent intent = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final ChannelDetailActivity activity = Robolectric.buildActivity(ChannelDetailActivity.class, intent).setup().visible().get();

        final TextView title = activity.findViewById(R.id.tv_toolba_title);
        final RecyclerView films = activity.findViewById(R.id.rcy_channel_films);
        waitFor(() -> "电视剧".contentEquals(title.getText()) && films.getAdapter() != null
                && films.getAdapter().getItemCount() == 12);
        FilmDbRule.assertTapOpensPlayScreen(films, 0);
        films.scrollBy(0, 2000);
        waitFor(() -> films.getAdapter().getItemCount() == 18);

        activity.findViewById(R.id.imgbt_filter).performClick();
        Intent filter = shadowOf(activity).getNextStartedActivity();
        assertEquals(FilterActivity.class.getName(), filter.getComponent().getClassName());
        assertEquals(2L, filter.getLongExtra("channelId", 0));
    }
}
