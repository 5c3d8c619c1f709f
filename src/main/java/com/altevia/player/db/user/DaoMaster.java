/*
 * Defines the greenDAO schema at version 3 with seven tables and serves as the entry point for
 * database access. Its constructor registers every DAO class, and newSession turns that set of
 * configs into a DaoSession. The static helpers create or drop all tables in one pass. The nested
 * open helpers hook into Android's database lifecycle: they create all tables on a fresh database,
 * and the development helper also adds missing tables on upgrade.
 */
package com.altevia.player.db.user;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 3): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {

    /**
     * Passed to the open helper as the database version; raising it makes Android call onUpgrade
     * on an existing database.
     */
    public static final int SCHEMA_VERSION = 3;


    /**
     * Creates underlying database table using DAOs.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // With ifNotExists true, each create skips a table that is already present.
        PlayHistoryDao.createTable(db, ifNotExists);
        CollectionDao.createTable(db, ifNotExists);
        DownloadHistoryDao.createTable(db, ifNotExists);
        SearchHistoryDao.createTable(db, ifNotExists);
        MyFavoriteDao.createTable(db, ifNotExists);
        LiveCategoryDao.createTable(db, ifNotExists);
        LiveChannelDao.createTable(db, ifNotExists);
    }

    /**
     * Drops underlying database table using DAOs.
     */
    public static void dropAllTables(Database db, boolean ifExists) {
        PlayHistoryDao.dropTable(db, ifExists);
        CollectionDao.dropTable(db, ifExists);
        DownloadHistoryDao.dropTable(db, ifExists);
        SearchHistoryDao.dropTable(db, ifExists);
        MyFavoriteDao.dropTable(db, ifExists);
        LiveCategoryDao.dropTable(db, ifExists);
        LiveChannelDao.dropTable(db, ifExists);
    }

    /**
     * Convenience method using a {@link DevOpenHelper}.
     */
    public static DaoSession newDevSession(Context context, String name) {
        Database db = new DevOpenHelper(context, name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps the raw Android database in greenDAO's Database interface.
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each registration adds a DaoConfig to daoConfigMap, which every DaoSession clones;
        // DaoSession expects all seven entries.
        registerDaoClass(PlayHistoryDao.class);
        registerDaoClass(CollectionDao.class);
        registerDaoClass(DownloadHistoryDao.class);
        registerDaoClass(SearchHistoryDao.class);
        registerDaoClass(MyFavoriteDao.class);
        registerDaoClass(LiveCategoryDao.class);
        registerDaoClass(LiveChannelDao.class);
    }

    @Override
    public DaoSession newSession() {
        // Session scope caches loaded entities per session, so loading the same key twice returns
        // the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)}.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // Runs only when the database file is first created.
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, true);
        }
    }

    /**
     * Creates missing tables on upgrade, keeping existing data.
     */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // When the target version is 2 or 3, as in going from 1 to 3, missing tables are
            // created while existing tables and their rows stay as they are. Other target versions
            // do nothing.
            if (newVersion >= 2 && newVersion <= 3) {
                createAllTables(db, true);
            }
        }
    }

}
