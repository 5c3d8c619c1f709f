package com.norbelio.banner;

import com.norbelio.banner.model.Banner;
import com.norbelio.banner.model.BannerItem;

import java.util.List;

/**
 * Maps the endless page list onto the banner's items: with two items or more the list counts
 * Integer.MAX_VALUE pages, and page n shows item n % size.
 */
public class BannerUtil {

    public static int getEndlessItemCount(Banner banner) {
        List<BannerItem> items = banner.items.get();
        if (items == null) {
            return 0;
        }
        return items.size() > 1 ? Integer.MAX_VALUE : items.size();
    }

    public static int getRealPosition(Banner banner, int position) {
        return position % banner.items.get().size();
    }
}
