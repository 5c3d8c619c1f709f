/*
 * Builds a BannerView with three items in a plain activity and steps its automatic paging with the
 * main looper clock, one PAGE_INTERVAL per page. On each page it checks that exactly one view
 * shows the current item's title and that only that item is marked selected.
 */
package com.norbelio.banner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;

import com.norbelio.banner.model.BannerItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BannerViewTest {

    @Test
    public void threeItemsPageEndlesslyAndTheIndicatorFollows() {
        // The README's example.
        List<BannerItem> items = Arrays.asList(new BannerItem("Film A", "new", "http://files.example/a.png"),
                new BannerItem("Film B", "hot", "http://files.example/b.png"),
                new BannerItem("Film C", "free", "http://files.example/c.png"));
        Activity activity = Robolectric.setupActivity(Activity.class);
        BannerView bannerView = new BannerView(activity);
        bannerView.setItems(items).setRoundRadius(8f).build();
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(bannerView);

        RecyclerView images = bannerView.findViewById(R.id.banner_img_list);
        RecyclerView indicator = bannerView.findViewById(R.id.banner_indicator);
        // The image list reports Integer.MAX_VALUE items so it can page on without end, while the
        // indicator has one entry per item.
        assertEquals(Integer.MAX_VALUE, images.getAdapter().getItemCount());
        assertEquals(3, indicator.getAdapter().getItemCount());
        // Five pages over three items wrap once, with page % 3 choosing the item: page 3 shows
        // Film A again and page 4 shows Film B.
        for (int page = 0; page < 5; page++) {
            shadowOf(Looper.getMainLooper()).idle();
            ArrayList<View> title = new ArrayList<>();
            bannerView.findViewsWithText(title, items.get(page % 3).title.get(), View.FIND_VIEWS_WITH_TEXT);
            assertEquals("page " + page, 1, title.size());
            for (int i = 0; i < 3; i++) {
                // Only the current item is selected. On page 4 that is item 1, so isSelected is
                // true for i = 1 and false for 0 and 2.
                assertEquals("page " + page + " item " + i, i == page % 3, items.get(i).isSelected.get());
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BannerView.PAGE_INTERVAL));
        }
    }
}
