package com.norbelio.banner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.norbelio.banner.model.BannerItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BannerViewTest {

    @Test
    public void threeItemsPageEndlesslyAndTheIndicatorFollows() {
        // The README's example, less adding the view to a window (see README: the image pages
        // are bound through DataBindingUtil, which needs DataBinderMapperImpl).
        List<BannerItem> items = Arrays.asList(new BannerItem("Film A", "new", "http://files.example/a.png"),
                new BannerItem("Film B", "hot", "http://files.example/b.png"),
                new BannerItem("Film C", "free", "http://files.example/c.png"));
        BannerView bannerView = new BannerView(RuntimeEnvironment.getApplication());
        bannerView.setItems(items).setRoundRadius(8f).build();

        RecyclerView images = bannerView.findViewById(R.id.banner_img_list);
        RecyclerView indicator = bannerView.findViewById(R.id.banner_indicator);
        assertEquals(Integer.MAX_VALUE, images.getAdapter().getItemCount());
        assertEquals(3, indicator.getAdapter().getItemCount());
        for (int page = 0; page < 5; page++) {
            for (int i = 0; i < 3; i++) {
                assertEquals("page " + page + " item " + i, i == page % 3, items.get(i).isSelected.get());
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BannerView.PAGE_INTERVAL));
        }
    }
}
