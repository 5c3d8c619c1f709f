/*
 * Binds a discover-list item, which may be a Channel, a plain String or a DiscoverGroup, to a
 * label and an icon through two data-binding attributes. Both adapters reduce the item to a name.
 * The icon adapter then maps that name through pickIc to a mipmap resource. For a DiscoverGroup
 * only, it also hands the group's reserved2 value and that resource to GlideUtils.load.
 */
package com.quamevan.player.filter.channel.discover;

import android.databinding.BindingAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamevan.player.common.GlideUtils;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.filter.R;
import com.altevia.player.db.film.bean.Channel;
import com.altevia.player.db.film.bean.DiscoverGroup;

import java.lang.ref.WeakReference;

public class DisInChannelBindingAdapter {

    /**
     * An item of any other type leaves the text unchanged, because content stays null and setText
     * is skipped.
     */
    @BindingAdapter("channelItemData")
    public static void setItem(TextView textView, Object item) {
        if (textView == null || item == null) {
            return;
        }

        String content = null;

        if (item instanceof Channel) {
            content = ((Channel) item).getName();
        } else if (item instanceof String) {
            content = (String) item;
        } else if (item instanceof DiscoverGroup) {
            content = ((DiscoverGroup) item).getName();
        }

        if (content != null) {
            textView.setText(content);
        }

    }

    @BindingAdapter("channelIc")
    public static void setChannelIc(ImageView imageView, Object item) {
        if (imageView == null || item == null) {
            return;
        }
        // -1 means no icon was chosen. It survives only for an item outside the three handled
        // types, such as an Integer. Such an item sets no image and, with picUrl still at its
        // initial value, returns before loading.
        Integer icRes = -1;
        String picUrl = "";
        if (item instanceof Channel) {
            icRes = pickIc(((Channel) item).getName());
        } else if (item instanceof String) {
            icRes = pickIc((String) item);
        } else if (item instanceof DiscoverGroup) {
            DiscoverGroup discoverGroup = (DiscoverGroup) item;
            icRes = pickIc(discoverGroup.getName());
            // Only a DiscoverGroup supplies a remote picture. Channel and String items keep the
            // initial picUrl and stop at the emptiness check below.
            picUrl = discoverGroup.getReserved2();
        }

        if (icRes != -1) {
            imageView.setImageResource(icRes);
        }

        if (TextUtil.isEmpty(picUrl)) {
            return;
        }

        WeakReference<ImageView> wImg = new WeakReference<>(imageView);
        if (wImg.get() != null) {
            // The local icon resource is set first, so the view shows it before GlideUtils.load is
            // called with the URL and the same resource.
            GlideUtils.load(imageView.getContext(), picUrl, wImg.get(), icRes);
        }
    }

    /**
     * A null name returns the movie icon before the switch, because a switch on a null String
     * throws NullPointerException. Any unmatched name also falls back to the movie icon.
     */
    private static Integer pickIc(String name) {
        if (name == null) {
            return R.mipmap.ic_movie_channel;
        }
        switch (name) {
            case "\u7535\u89c6\u5267":
                return R.mipmap.ic_tv_channel;
            case "\u52a8\u6f2b":
                return R.mipmap.ic_cartoon_channel;
            case "\u7535\u5f71":
                return R.mipmap.ic_movie_channel;
            case "\u7efc\u827a":
                return R.mipmap.ic_variety_channel;
            case "\u5a31\u4e50":
                return R.mipmap.ic_entertainment_channel;
            case "\u7f16\u8f91\u529b\u8350":
                return R.mipmap.ic_rec_chanel;
            case "\u9ad8\u5206\u5f71\u89c6":
                return R.mipmap.ic_high_marks_channel;
            case "\u70ed\u64ad\u6392\u884c\u699c":
                return R.mipmap.ic_ranking_channel;
            case "\u6b21\u5143\u798f\u5229":
                return R.mipmap.ic_quadratic_element_channel;
            case "\u5730\u533a\u4f73\u4f5c":
                return R.mipmap.ic_regional_masterpiece_channel;
            case "\u70ed\u95e8\u660e\u661f":
                return R.mipmap.ic_star_channel;
            case "\u8ffd\u5267\u4e0d\u505c":
                return R.mipmap.ic_to_update_channel;
            default:
                return R.mipmap.ic_movie_channel;
        }
    }

}
