/*
 * Drives FilterActivity for channelId 1 against the installed film DB. It waits until the type and
 * region grids are laid out, picks cells by their text and confirms with the top-right button. It
 * then checks the result list, the count line and the empty state. After that it resets and picks
 * a combination that matches nothing.
 */
package com.quamevan.player.filter;

import static com.quamevan.player.filter.FilmDbRule.cellWithText;
import static com.quamevan.player.filter.FilmDbRule.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.altevia.player.db.film.FilmDBUtil;
import com.quamevan.player.R;
import com.quamevan.player.activity.FilterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * FilterActivity for the film channel narrows its films by category, region and year and
 * shows the count, a tapped result opens the play screen; a pick that matches nothing shows the empty state.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterActivityTest {

    /**
     * Each filter row is an included layout whose list has the shared id recyView_include, so the
     * lookup must go through the include's own id first.
     */
    private RecyclerView grid(FilterActivity activity, int include) {
        return activity.findViewById(include).findViewById(R.id.recyView_include);
    }

    @Test
    public void filtersByCategoryRegionAndYear() throws Exception {
        FilmDbRule.installFilmDb();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilterActivity.class).putExtra("channelId", 1L);
        final FilterActivity activity = Robolectric.buildActivity(FilterActivity.class, intent).setup().get();
        // These are counts of laid-out cells, 4 types and 5 regions, not adapter sizes.
        waitFor(() -> grid(activity, R.id.recyclerview_all_types).getChildCount() == 4
                && grid(activity, R.id.recyclerview_all_regions).getChildCount() == 5);

        cellWithText(grid(activity, R.id.recyclerview_all_types), "喜剧").performClick();
        cellWithText(grid(activity, R.id.recyclerview_all_regions), "中国大陆").performClick();
        cellWithText(grid(activity, R.id.recyclerview_all_years), "更早").performClick();
        activity.findViewById(R.id.tv_top_right).performClick();

        final RecyclerView results = activity.findViewById(R.id.filter_recyclerView);
        final TextView count = activity.findViewById(R.id.tv_filter_count);
        // The result list and the count text may update at different times, so both are waited
        // for.
        waitFor(() -> results.getAdapter().getItemCount() == 1 && count.getText().length() > 0);
        assertEquals("时光旧梦", ((FilmDBUtil.FilmInfo) ((FilteredFilmListAdapter) results.getAdapter()).getItem(0)).getName());
        // The count joins the picks with "/" and ends with the film count, as in "喜剧/中国大陆/更早(1部)".
        assertEquals("喜剧/中国大陆/更早(1部)", count.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_nodata).getVisibility());
        FilmDbRule.assertTapOpensPlayScreen(results, 0);

        // again, with a pick that no film matches
        activity.findViewById(R.id.tv_reset_filter).performClick();
        // After the reset the year is left unpicked, so the count expected below has only two
        // parts: "科幻/韩国(0部)".
        cellWithText(grid(activity, R.id.recyclerview_all_types), "科幻").performClick();
        cellWithText(grid(activity, R.id.recyclerview_all_regions), "韩国").performClick();
        activity.findViewById(R.id.tv_top_right).performClick();
        waitFor(() -> activity.findViewById(R.id.tv_nodata).getVisibility() == View.VISIBLE);
        waitFor(() -> count.getText().toString().equals("科幻/韩国(0部)"));
        // When nothing matches, the result list's refresh layout is hidden as well as the empty
        // view shown.
        assertEquals(View.GONE, activity.findViewById(R.id.filter_swipeRefreshLayout).getVisibility());
    }
}
