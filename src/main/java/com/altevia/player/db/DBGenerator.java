/*
 * Builds a greenDAO schema for the film catalogue tables and runs the code generator over it as a
 * standalone program. main creates the schema and lets addEntity register every entity, property
 * and relation on it. It then points the generator at a source folder under the working directory.
 * Generated entity classes go to the bean package and DAO classes to the film package. The schema
 * must be fully populated before generateAll is called, because only what the schema holds at that
 * point is emitted.
 */
package com.altevia.player.db;

import com.quamevan.player.common.LogUtil;

import java.io.File;

import org.greenrobot.greendao.generator.DaoGenerator;
import org.greenrobot.greendao.generator.Entity;
import org.greenrobot.greendao.generator.Property;
import org.greenrobot.greendao.generator.Schema;

public class DBGenerator {
    /**
     * Run from the project root, not from the app, since the output path comes from the JVM
     * working directory; schema version 1 becomes the schema version of the generated code.
     */
    public static void main(String[] args) throws Exception {
        Schema mSchema = new Schema(1, "com.altevia.player.db.film.bean");
        addEntity(mSchema);
        mSchema.setDefaultJavaPackageDao("com.altevia.player.db.film");
        // Only the literal is rewritten, because the method call binds before the concatenation,
        // and each $ becomes the platform separator. Example: a working directory of /work/app
        // yields /work/app/DB/src/main/java-gen on Unix.
        final String DIR = System.getProperty("user.dir") + "$DB$src$main$java-gen".replace("$", File.separator);
        LogUtil.d("DIR:" + System.getProperty("user.dir"));
        // Any failure during generation is thrown out of main rather than caught.
        new DaoGenerator().generateAll(mSchema, DIR);// DIR 自己项目里自动生成的java类的存储目录
    }

    /**
     * Declares each table in turn. An entity must exist before a later entity can point a relation
     * at it, which is why Actor, Channel and Category come first. Property objects kept in locals
     * serve as the key columns passed to those relations.
     */
    private static void addEntity(Schema schema) {

//        Actor
        Entity actor = schema.addEntity("Actor");
        actor.setDbName("actor"); //设置表名
        // Long key with autoincrement, so inserting with a null id lets the database assign the
        // next id.
        actor.addLongProperty("id").primaryKey().autoincrement();// ID 主键
        actor.addStringProperty("name");
        actor.addStringProperty("memo");

//        Channel
        Entity channel = schema.addEntity("Channel");
        channel.setDbName("channel"); //设置表名
        channel.addLongProperty("id").primaryKey().autoincrement();// ID 主键
        channel.addStringProperty("name");
        channel.addIntProperty("weight");

//        Category
        Entity category = schema.addEntity("Category");
        category.setDbName("category"); //设置表名
        category.addLongProperty("id").primaryKey().autoincrement().getProperty();// ID 主键
        category.addStringProperty("name");
        // Kept as a Property so it can be the foreign key of the relation below; it stores a
        // Channel primary key.
        Property categoryChannelIdProperty = category.addLongProperty("channel_id").getProperty();
        category.addIntProperty("weight");
        // Generates a Channel getter on Category that loads the channel whose primary key equals
        // this row's channel_id.
        category.addToOne(channel, categoryChannelIdProperty);// 与Channel 一对多
        //关联,存的是 Channel对象的channelId

//        Film_Actor
        Entity filmActor = schema.addEntity("FilmActor");
        filmActor.setDbName("film_actor"); //设置表名
        filmActor.addLongProperty("id").primaryKey().autoincrement();// ID 主键
        // Text film_id with no relation declared; only actor_id is wired to an entity in this
        // table.
        filmActor.addStringProperty("film_id");
        Property actorIdProperty = filmActor.addLongProperty("actor_id").getProperty();
        filmActor.addToOne(actor, actorIdProperty);// 与Actor 一对多

//        FilmMain
        Entity filmMain = schema.addEntity("FilmMain");
        filmMain.setDbName("film_main"); //设置表名
        filmMain.addLongProperty("id").primaryKey().autoincrement().getProperty();// ID 主键


        // film_id is a text key separate from the numeric primary key, and it is kept as a
        // Property because FilmCategory joins on it.
        Property filmMainFilmIdProperty =
                filmMain.addStringProperty("film_id").getProperty();

        filmMain.addStringProperty("url");
        filmMain.addLongProperty("stage_count");
        filmMain.addStringProperty("region");
        filmMain.addStringProperty("issue_time");
        filmMain.addStringProperty("issue_state");
        filmMain.addStringProperty("state");
        filmMain.addStringProperty("director");
        filmMain.addStringProperty("name");
        filmMain.addStringProperty("source");

        filmMain.addStringProperty("quality");
        filmMain.addDoubleProperty("score");
        Property filmMainChannelIdProperty = filmMain.addLongProperty("channel_id").getProperty();

        filmMain.addStringProperty("roundup");
        filmMain.addStringProperty("detail");
        filmMain.addStringProperty("imageurl");
        filmMain.addStringProperty("screenshot");
        filmMain.addStringProperty("language");
        filmMain.addStringProperty("film_length");

        filmMain.addStringProperty("format");
        filmMain.addStringProperty("dpi");
        filmMain.addStringProperty("file_size");


        filmMain.addStringProperty("alias");
        filmMain.addStringProperty("award");
        filmMain.addStringProperty("subtitle");

        filmMain.addLongProperty("playcount");
        filmMain.addIntProperty("source_flag");
        // create_time and update_time are the only Date columns in this schema; other time fields
        // such as issue_time are stored as text.
        filmMain.addDateProperty("create_time");
        filmMain.addDateProperty("update_time");


        // Links each film to its Channel through channel_id, the same way Category does.
        filmMain.addToOne(channel, filmMainChannelIdProperty);// 与Channel 一对多


//        FilmCategory
        Entity filmCategory = schema.addEntity("FilmCategory");
        filmCategory.setDbName("film_category"); //设置表名
        filmCategory.addLongProperty("id").primaryKey().autoincrement();// ID 主键
        // Both film_id and category_id are kept as Properties because this row takes part in two
        // relations.
        Property filmCategoryFilmIdProperty = filmCategory.addStringProperty("film_id").getProperty();
        Property categoryIdProperty = filmCategory.addLongProperty("category_id").getProperty();
        filmCategory.addToOne(category, categoryIdProperty);// 与Category 关联,存的是Category对象的主键ID，即 id 值
        // To-many join on the text film_id columns instead of primary keys: a FilmCategory row
        // gets the list of FilmMain rows whose film_id equals its own. Example: a row with film_id
        // "f1" resolves to every film stored with film_id "f1", possibly none.
        filmCategory.addToMany(filmCategoryFilmIdProperty, filmMain, filmMainFilmIdProperty);


//        FilmStage
        Entity filmStage = schema.addEntity("FilmStage");
        filmStage.setDbName("film_stage"); //设置表名
        filmStage.addLongProperty("id").primaryKey().autoincrement();// ID 主键
        filmStage.addStringProperty("name");
        // real_film_id holds FilmMain's numeric id, not its text film_id, so stages follow the
        // primary key.
        Property filmStageRealFilmIdProperty = filmStage.addLongProperty("real_film_id").getProperty
                ();
        filmStage.addLongProperty("stage_index");
        filmStage.addStringProperty("description");
        filmStage.addStringProperty("state");
        filmStage.addStringProperty("url");
        filmStage.addStringProperty("imageurl");
        filmStage.addStringProperty("issue_time");
        filmStage.addToOne(filmMain, filmStageRealFilmIdProperty);// 与FilmMain 一对多

        //        Recommend
        Entity recommend = schema.addEntity("Recommend");
        recommend.setDbName("recommend"); //设置表名
        recommend.addLongProperty("id").primaryKey().autoincrement();// ID 主键

        recommend.addStringProperty("kind");

        recommend.addStringProperty("film_id");

        // Despite its name, film_category stores a Category primary key, as the relation at the
        // end of this block shows.
        Property recommendFilmCategoryProperty =     recommend.addLongProperty("film_category").getProperty();
        Property recommendRealFilmIdProperty =
                recommend.addLongProperty("real_film_id").getProperty();
        Property recommendChannelIdProperty = recommend.addLongProperty("channel_id").getProperty
                ();
        recommend.addStringProperty("caption");
        recommend.addStringProperty("banner_image");
        recommend.addStringProperty("subtitle");
        recommend.addIntProperty("weight");
        recommend.addIntProperty("reserve1");
        recommend.addStringProperty("reserve2");


       // One recommendation can point at a film, a channel and a category at once, each through
       // its own key column.
       recommend.addToOne(filmMain, recommendRealFilmIdProperty);// 与FilmMain 一对多
        recommend.addToOne(channel, recommendChannelIdProperty);// 与Channel 一对多
        recommend.addToOne(category, recommendFilmCategoryProperty);// 与Category 一对多

//        Region
        Entity region = schema.addEntity("Region");
        region.setDbName("region"); //设置表名
        // Text primary key without autoincrement, so every Region must be given its id before
        // insert.
        region.addStringProperty("id").primaryKey();// ID 主键
        region.addStringProperty("name");



//MaskKeyWrod
        Entity maskKeyWrod = schema.addEntity("MaskKeyWrod");
        maskKeyWrod.setDbName("mask_keyword"); //设置表名
        // Integer key without autoincrement; the id comes with the inserted data, as in the
        // keyword table below.
        maskKeyWrod.addIntProperty("id").primaryKey();// ID 主键
        maskKeyWrod.addStringProperty("keyword");
        maskKeyWrod.addIntProperty("state");


//        FilmNameKeyWords
        Entity filmNameKeyWords = schema.addEntity("FilmNameKeyWords");
        filmNameKeyWords.setDbName("film_name_keywords"); //设置表名
        filmNameKeyWords.addIntProperty("id").primaryKey();// ID 主键
        filmNameKeyWords.addStringProperty("film_name");// 电 影名
        filmNameKeyWords.addStringProperty("film_py_short");// 拼音短的
        filmNameKeyWords.addStringProperty("film_py_long");// 拼音长的


        //        DiscoverGroup
        Entity discoverGroup = schema.addEntity("DiscoverGroup");
        discoverGroup.setDbName("discover_group");
        discoverGroup.addLongProperty("id").primaryKey().autoincrement();
        discoverGroup.addStringProperty("name");
        discoverGroup.addIntProperty("weight");
        discoverGroup.addStringProperty("memo");
        discoverGroup.addIntProperty("type");
        discoverGroup.addIntProperty("reserved1");
        discoverGroup.addStringProperty("reserved2");

        //        DiscoverAlbum
        Entity discoverAlbum = schema.addEntity("DiscoverAlbum");
        discoverAlbum.setDbName("discover_album");
        discoverAlbum.addLongProperty("id").primaryKey().autoincrement();
        discoverAlbum.addStringProperty("sname");
        discoverAlbum.addStringProperty("caption");
        discoverAlbum.addIntProperty("weight");
        discoverAlbum.addIntProperty("click_times");
        discoverAlbum.addIntProperty("nvalues");
        discoverAlbum.addIntProperty("film_count");

        // group_id is the foreign key for the DiscoverGroup relation declared after the remaining
        // columns.
        Property discoverAlbumGroupIdProperty =     discoverAlbum.addLongProperty("group_id")
                .getProperty();

        discoverAlbum.addStringProperty("image_url");
        discoverAlbum.addStringProperty("icon_url");
        discoverAlbum.addIntProperty("type");
        discoverAlbum.addIntProperty("reserved1");
        discoverAlbum.addFloatProperty("reserved2");
        discoverAlbum.addStringProperty("reserved3");
        discoverAlbum.addStringProperty("memo");


       discoverAlbum.addToOne(discoverGroup, discoverAlbumGroupIdProperty);// 与DiscoverGroup 一对多

        //        DiscoverAlbumFilm
        Entity discoverAlbumFilm = schema.addEntity("DiscoverAlbumFilm");
        discoverAlbumFilm.setDbName("discover_album_film");
        discoverAlbumFilm.addLongProperty("id").primaryKey().autoincrement();
        // album_id and real_film_id are both foreign keys; film_id is also stored as text but is
        // not linked.
        Property discoverAlbumFilAlbumID =  discoverAlbumFilm.addLongProperty("album_id").getProperty();
        Property discoverAlbumFilRealFilmID = discoverAlbumFilm.addLongProperty("real_film_id").getProperty();
        discoverAlbumFilm.addStringProperty("film_id");
        discoverAlbumFilm.addStringProperty("memo");
        discoverAlbumFilm.addIntProperty("reserved1");
        discoverAlbumFilm.addStringProperty("reserved2");


        // With both links, each DiscoverAlbumFilm row ties one album to one film by numeric ids.
        discoverAlbumFilm.addToOne(filmMain, discoverAlbumFilRealFilmID);// 与FilmMain 一对多
        discoverAlbumFilm.addToOne(discoverAlbum, discoverAlbumFilAlbumID);// 与DiscoverAlbum 一对多

//        Film_Offline
        Entity filmOffline = schema.addEntity("OfflineFilm");
        // The generated class is named OfflineFilm but maps to the zzz_film_offline table, so raw
        // SQL must use the table name.
        filmOffline.setDbName("zzz_film_offline"); //设置表名

        filmOffline.addLongProperty("id").primaryKey().autoincrement();// ID 主键
        filmOffline.addStringProperty("film_name");
        filmOffline.addStringProperty("director");
        // Plain column with no relation declared, so OfflineFilm loads no Channel; the channel
        // name is stored beside it instead.
        filmOffline.addLongProperty("channel_id");// Channel id
        filmOffline.addStringProperty("channel_name");// Channel 名称
        filmOffline.addStringProperty("issue_year");
        filmOffline.addIntProperty("state");
        filmOffline.addStringProperty("createtime");// 建立时间

    }
}
