/*
 * Wraps a DiscoverAlbum as a list item. The constructor copies the album's icon URL into an
 * observable field and turns its click count into a display string.
 */
package com.quamevan.player.discovery.model;

import android.databinding.ObservableField;

import com.quamevan.player.common.TextUtil;
import com.quamevan.player.discovery.R;
import com.quamevan.player.discovery.rcy.AbsListItem;
import com.altevia.player.db.film.bean.DiscoverAlbum;

public class Album extends AbsListItem<DiscoverAlbum> {

    private String clickTimes;
    public ObservableField<String> iconUrl = new ObservableField<>();
    public ObservableField<Boolean> showRedTip = new ObservableField<>();

    public Album(DiscoverAlbum data, int position) {
        super(data,position);
        setClickTimes(data.getClick_times());
        iconUrl.set(data.getIcon_url());
    }

    public String getClickTimes() {
        return clickTimes;
    }

    /**
     * Stores the count already formatted: the number goes through TextUtil.getChineseNumber and is
     * placed into the click_time_tip string resource.
     */
    public void setClickTimes(int clickTimes) {
        this.clickTimes = TextUtil.getString(R.string.click_time_tip,TextUtil.getChineseNumber(clickTimes));
    }
}
