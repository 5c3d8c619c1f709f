/*
 * Builds a second greenDAO schema, version 3, for per-user records: play, download and search
 * history, collections, favourites, and cached live categories and channels. It then generates
 * entity and DAO classes for that schema. Output goes to the same java-gen folder as the film
 * catalogue generator, but into its own user.bean and user packages, so the two sets of classes
 * sit side by side. addEntity must finish populating the schema before generateAll runs.
 */
package com.altevia.player.db;

import com.quamevan.player.common.LogUtil;

import java.io.File;

import org.greenrobot.greendao.generator.DaoGenerator;
import org.greenrobot.greendao.generator.Entity;
import org.greenrobot.greendao.generator.Index;
import org.greenrobot.greendao.generator.Property;
import org.greenrobot.greendao.generator.Schema;

/**
 * 功能描述:专门用来生成 用户信息数据库
 */

public class UserDBGenerator {


    /**
     * Standalone entry point; run it with the project root as the working directory.
     */
    public static void main( String[ ] args) throws Exception
    {
        Schema schema = new Schema(3,"com.altevia.player.db.user.bean");
        addEntity(schema);
        schema.setDefaultJavaPackageDao("com.altevia.player.db.user");
        // Same path rule as the film generator: only the literal's $ signs become separators,
        // giving the working directory plus DB/src/main/java-gen.
        final  String DIR=System.getProperty("user.dir")+ "$DB$src$main$java-gen"
                .replace("$",File.separator);
        LogUtil.d("DIR:"+System.getProperty("user.dir"));
        DaoGenerator generator = new DaoGenerator();
        generator.generateAll(schema, DIR);// DIR 自己项目里自动生成的java类的存储目录
    }

    /**
     * Only the live tables are related. The history, collection, search and favourite entities are
     * flat tables that keep film ids as plain columns with no declared relations.
     */
    private static void addEntity(Schema schema) {

//        PlayHistory
        Entity playHistory = schema.addEntity("PlayHistory");
        playHistory.setDbName("play_history"); //设置表名
        // addIdProperty adds a Long column named id, and the other history tables use the same
        // pattern for their keys.
        playHistory.addIdProperty().autoincrement().primaryKey(); // ID 主键
        playHistory.addLongProperty("film_auto_id");
        playHistory.addStringProperty("film_id");
        playHistory.addStringProperty("name");
        playHistory.addLongProperty("film_stage_id");
        playHistory.addStringProperty("film_stage_name");
        playHistory.addLongProperty("film_stage_index");
        playHistory.addLongProperty("play_seconds");
        playHistory.addLongProperty("film_seconds");
        playHistory.addStringProperty("imageurl");
        playHistory.addLongProperty("play_time");
        playHistory.addStringProperty("local_path");
        playHistory.addStringProperty("download_url");
        playHistory.addIntProperty("film_group_flag");
        playHistory.addStringProperty("memo");
        playHistory.addLongProperty("reserve1");
        playHistory.addStringProperty("reserve2");

//        Collection
        Entity collection = schema.addEntity("Collection");
        collection.setDbName("collection"); //设置表名
        collection.addIdProperty().autoincrement().primaryKey(); // ID 主键
        collection.addLongProperty("film_id");
        collection.addLongProperty("name");
        collection.addLongProperty("film_stage_id");
        collection.addStringProperty("memo");

//        DownloadHistory
        Entity downloadHistory = schema.addEntity("DownloadHistory");
        // Table names here mix styles, with DownloadHistory, MyFavorite, LiveCategory and
        // liveChannel beside snake_case ones, so raw SQL must use each exactly as set.
        downloadHistory.setDbName("DownloadHistory"); //设置表名
        downloadHistory.addIdProperty().autoincrement().primaryKey(); // ID 主键
        downloadHistory.addLongProperty("film_auto_id");
        downloadHistory.addStringProperty("film_id");
        downloadHistory.addStringProperty("source");
        downloadHistory.addStringProperty("name");
        downloadHistory.addLongProperty("film_stage_id");
        downloadHistory.addStringProperty("film_stage_name");
        downloadHistory.addStringProperty("image_url");
        downloadHistory.addStringProperty("download_path");
        downloadHistory.addStringProperty("local_path");
        downloadHistory.addLongProperty("download_size");
        downloadHistory.addIntProperty("download_mode");
        downloadHistory.addIntProperty("sub_file_count");
        downloadHistory.addIntProperty("download_file_index");
        downloadHistory.addLongProperty("total_size");
        downloadHistory.addLongProperty("create_time");
        downloadHistory.addLongProperty("done_time");
        downloadHistory.addIntProperty("status");
        downloadHistory.addStringProperty("init_url");
        downloadHistory.addLongProperty("reserve1");
        downloadHistory.addStringProperty("reserve2");


//        SearchHistory
        Entity searchHistory = schema.addEntity("SearchHistory");
        searchHistory.setDbName("search_history"); //设置表名
        searchHistory.addIdProperty().autoincrement().primaryKey(); // ID 主键
        searchHistory.addStringProperty("search_words");
        searchHistory.addIntProperty("search_times");
        // search_time is text, while the time columns of the download and favourite tables are
        // longs.
        searchHistory.addStringProperty("search_time");


//        MyFavorite
        Entity myFavorite = schema.addEntity("MyFavorite");
        myFavorite.setDbName("MyFavorite"); //设置表名
        myFavorite.addIdProperty().autoincrement().primaryKey(); // ID 主键
        myFavorite.addLongProperty("film_auto_id");
        myFavorite.addStringProperty("film_id");
        myFavorite.addStringProperty("name");
        myFavorite.addLongProperty("play_stage_id");
        myFavorite.addIntProperty("film_group_flag");
        myFavorite.addStringProperty("init_url");
        myFavorite.addStringProperty("imageurl");
        myFavorite.addStringProperty("source");
        myFavorite.addIntProperty("status");
        myFavorite.addLongProperty("create_time");
        myFavorite.addLongProperty("reserve1");
        myFavorite.addStringProperty("reserve2");

//        LiveCategory
        Entity liveCategory = schema.addEntity("LiveCategory");
        liveCategory.setDbName("LiveCategory"); //设置表名
        // Long key without autoincrement, so categories keep the ids they are inserted with;
        // LiveChannel's categoryId refers to these values.
        liveCategory.addLongProperty("id").primaryKey(); //频道一级分类ID
        liveCategory.addStringProperty("name"); //直播频道一级分类名称
        liveCategory.addIntProperty("type"); //直播频道一级分类样式
        liveCategory.addIntProperty("device_mask"); //设备标记
        liveCategory.addIntProperty("state"); //状态
        liveCategory.addStringProperty("reserve1"); //预留1
        liveCategory.addStringProperty("reserve2"); //预留2
        liveCategory.addStringProperty("reserve3"); //预留3

//        LiveChannel
        Entity liveChannel = schema.addEntity("LiveChannel");
        liveChannel.setDbName("liveChannel"); //设置表名
        // A surrogate longID is the primary key because the text id alone is not unique: the index
        // below allows one channel id under several categories.
        liveChannel.addLongProperty("longID").primaryKey().autoincrement();
        Property liveChannelIdProperty = liveChannel.addStringProperty("id").index().getProperty();
        // Indexed and required, so every channel row must carry the id of its category.
        Property categoryIdProperty = liveChannel.addLongProperty("categoryId").index().notNull().getProperty();
        liveChannel.addIntProperty("num");//编号
        liveChannel.addStringProperty("name");//名称
        liveChannel.addStringProperty("area");//地区
        liveChannel.addStringProperty("icon");// 直播频道缩略图
        liveChannel.addStringProperty("corner_image");// 直播频道角标图
        liveChannel.addStringProperty("ad_image");// 广告图
        liveChannel.addIntProperty("ad_image_width");// 广告图宽
        liveChannel.addIntProperty("ad_image_height");// 广告图高
        liveChannel.addIntProperty("device_mask");// 设备标记
        liveChannel.addBooleanProperty("is_time_shift");// 是否支持回看
        liveChannel.addBooleanProperty("is_vip");// 是否是vip频道
        liveChannel.addIntProperty("delay_day");  // 回看延迟天数
        liveChannel.addIntProperty("state"); // 频道状态
        liveChannel.addIntProperty("fixed");
        liveChannel.addStringProperty("reserve1"); // reserve1
        liveChannel.addStringProperty("reserve2"); // reserve2
        liveChannel.addStringProperty("reserve3"); // reserve3

        // Unique composite index on id and categoryId. A second row with the same channel id and
        // the same category fails with a constraint error, while the same id under another
        // category is allowed.
        Index index = new Index();
        index.setName("CH_CG");
        index.addProperty(liveChannelIdProperty);
        index.addProperty(categoryIdProperty);
        index.makeUnique();       //设置唯一约束索引
        liveChannel.getIndexes().add(index);


        // Both sides of one relation share categoryId. LiveCategory gets a channels list of
        // LiveChannel rows whose categoryId equals its primary key, and LiveChannel gets a getter
        // for its category.
        liveCategory.addToMany(liveChannel, categoryIdProperty, "channels");
        liveChannel.addToOne(liveCategory, categoryIdProperty);

    }
}
