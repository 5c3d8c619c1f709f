/*
 * Holds the server address queried for database update information.
 */
package com.quamevan.player.updatedb;

public class UpdateConstant {

    //更新数据库服务器地址
    public static final String UPDATEDB_URL_OSS = "http://updates.example/api/scrapy_update.json";
}
