package com.tortelix.ad.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.tortelix.ad.model.ADEntity;
import com.tortelix.ad.module.AdActivity;
import com.tortelix.ad.module.DownUtil;

/**
 * A click on an ad: the touch coordinates fill the click URL's __DOWN_X__/__DOWN_Y__/__UP_X__/__UP_Y__
 * macros; a download ad (interaction_type 2) then starts DownUtil, any other opens the URL in
 * AdActivity.
 */
public class AdClickUtil {
    public static void onAdClick(Context context, ADEntity entity, int downX, int downY, int upX, int upY) {
        if (entity == null || entity.click_url == null) return;
        String url = entity.click_url.replace("__DOWN_X__", String.valueOf(downX)).replace("__DOWN_Y__", String.valueOf(downY))
                .replace("__UP_X__", String.valueOf(upX)).replace("__UP_Y__", String.valueOf(upY));
        if (entity.interaction_type == 2) {
            // As AdActivity's download listener does, DownUtil gets the entity with click_url set to
            // the file to download.
            String template = entity.click_url;
            entity.click_url = url;
            Bundle bundle = new Bundle();
            bundle.putParcelable("AD_ENTITY", entity);
            context.startService(new Intent(context, DownUtil.class).putExtra("test", bundle));
            entity.click_url = template;
        } else {
            context.startActivity(new Intent(context, AdActivity.class).putExtra(AdActivity.URL, url)
                    .putExtra(AdActivity.ADENTITY, (Parcelable) entity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
