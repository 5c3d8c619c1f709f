/*
 * Holds the ad SDK's app id, per-placement ad slot ids and the RecyclerView item view-type codes
 * that distinguish content rows, load-more rows and the different ad layouts.
 */
package com.quamevan.player.ad.bd

object BDConstants {
    const val APP_ID = "YOUR_APP_ID"
    const val AD_ID_SPLASH = "YOUR_SPLASH_AD_ID"
    const val AD_ID_PRE = "YOUR_PRE_AD_ID"
    const val AD_ID_REC = "YOUR_REC_AD_ID"
    /**
     * AD_ID_SMALL_VIDEO aliases AD_ID_REC, so both placements request the same slot.
     */
    const val AD_ID_SMALL_VIDEO = AD_ID_REC
    const val AD_ID_ITEM_SEARCH = "YOUR_SEARCH_AD_ID"
    const val AD_ID_ITEM_RELATED = "YOUR_RELATED_AD_ID"
    const val AD_ID_ITEM_BRIEF = "YOUR_BRIEF_AD_ID"
    /**
     * AD_ID_ITEM_FILMLIST aliases AD_ID_ITEM_SEARCH, so changing the search id changes both.
     */
    const val AD_ID_ITEM_FILMLIST = AD_ID_ITEM_SEARCH

    /**
     ****************************************** RecyclerView
     */
    const val ITEM_VIEW_TYPE_LOAD_MORE = -1

    /**
     * 正常类型
     */
    const val ITEM_VIEW_TYPE_NORMAL = 0

    /**
     * 大、小图片广告类型
     */
    const val ITEM_VIEW_TYPE_SMALL_PIC_AD = 2

    /**
     * 大、小图片广告类型
     */
    const val ITEM_VIEW_TYPE_LARGE_PIC_AD = 3

    /**
     * 三图片广告类型
     */
    const val ITEM_VIEW_TYPE_GROUP_PIC_AD = 4

    /**
     * 视频广告类型
     */
    const val ITEM_VIEW_TYPE_VIDEO = 5
}
