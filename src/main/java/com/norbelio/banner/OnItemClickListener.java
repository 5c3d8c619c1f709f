/*
 * Callback that receives the position and BannerItem of a clicked banner entry.
 */
package com.norbelio.banner;

import com.norbelio.banner.model.BannerItem;

public interface OnItemClickListener {
    /**
     * Banner项被点击时回调
     */
    void onItemClick(int position, BannerItem item);
}
