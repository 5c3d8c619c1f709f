/*
 * Holds the mutable base URLs and path segments for the player's network calls, most of them built
 * from baseDomain by string templates.
 */
package com.quamevan.player.common.api.retrofit

object RetrofitApi {

    /**
     * The URLs below are computed once, when the object initializes, so assigning a new baseDomain
     * later does not change them.
     */
    var baseDomain: String = "service.example"
    var baseApiUrl: String = "http://api.$baseDomain/"
    var pareseIpUrl: String = "http://api.$baseDomain"
    private var baseTjUrl: String = "http://tj.$baseDomain/"
    var baseTjVideoUrl: String = baseTjUrl + "/gm202/report/wm/video/"
    var baseTjSearchUrl: String = baseTjUrl + "/gm202/report/wm/search/"

    var baseServiceUrl: String = "http://recommend.$baseDomain/gsbtools/"

    var help_webview_url_audit: String = "http://soft.$baseDomain/help/welnolio_mobile_help.htm"
    var help_webview_url: String = "http://soft.$baseDomain/help/wmplayer_mobile_help.htm"
    var help_install_tv_url: String = "http://soft.$baseDomain/help/help_install_tv.html"
    var SOSO_GET_WM_PLAYER: String =
        "http://soft.$baseDomain/help/soso_getWMplayer.html" // 神搜播放器下载地址
    var UPDATEDB_URL: String =
        "http://recommend.$baseDomain/gsbtools/get_scrapyversion?db_version=" // 更新db 地址
    /**
     * This URL is written out in full instead of being built from baseDomain, so it ignores
     * changes to it.
     */
    var JSURL: String = "http://api.service.example/v1/player/plugins"

    var path_album: String = "album"
    var path_search_req: String = "req"
    var path_ad: String = "ad"
    var tjIVersion: Int = 3;
}
