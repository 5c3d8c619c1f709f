/*
 * Maps SearchHistory objects to rows of the search_history table through greenDAO's AbstractDao.
 * createTable and dropTable manage the schema. The two bindValues overloads write an entity's four
 * fields into statement parameters 1 to 4. readKey and both readEntity methods read those columns
 * back from a cursor, starting at a caller-given column offset. After an insert,
 * updateKeyAfterInsert copies the generated row id into the entity. The column order in
 * Properties, the CREATE statement, the bind indexes and the cursor offsets must stay in the same
 * order, or values land in the wrong fields.
 */
package com.altevia.player.db.user;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.altevia.player.db.user.bean.SearchHistory;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "search_history".
 */
public class SearchHistoryDao extends AbstractDao<SearchHistory, Long> {

    /**
     * The CREATE and DROP statements below spell this name out as a literal, so renaming the table
     * means changing all three places.
     */
    public static final String TABLENAME = "search_history";

    /**
     * Properties of entity SearchHistory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 corresponds to cursor column offset+0 and to bind parameter 1, because SQLite
         * parameters are 1-based. The true flag marks this as the primary key, stored in column
         * "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Search_words = new Property(1, String.class, "search_words", false, "SEARCH_WORDS");
        /**
         * Boxed Integer, so a missing count stays null rather than 0; it is bound as a long and
         * read back with getInt.
         */
        public final static Property Search_times = new Property(2, Integer.class, "search_times", false, "SEARCH_TIMES");
        public final static Property Search_time = new Property(3, String.class, "search_time", false, "SEARCH_TIME");
    }


    public SearchHistoryDao(DaoConfig config) {
        super(config);
    }
    
    public SearchHistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the SQL becomes CREATE TABLE IF NOT EXISTS "search_history"
        // (...), so a repeated call on an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With AUTOINCREMENT, an insert whose _id is left NULL gets a new id that SQLite never
        // reuses from deleted rows.
        db.execSQL("CREATE TABLE " + constraint + "\"search_history\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SEARCH_WORDS\" TEXT," + // 1: search_words
                "\"SEARCH_TIMES\" INTEGER," + // 2: search_times
                "\"SEARCH_TIME\" TEXT);"); // 3: search_time
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes SQLite raise an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"search_history\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SearchHistory entity) {
        // Null fields are skipped instead of bound, so clearing first sets every parameter to
        // NULL. Without it, a reused statement would keep the previous entity's value at that
        // index.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // When the id is null, parameter 1 stays NULL and SQLite assigns a fresh _id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String search_words = entity.getSearch_words();
        if (search_words != null) {
            stmt.bindString(2, search_words);
        }
 
        Integer search_times = entity.getSearch_times();
        if (search_times != null) {
            stmt.bindLong(3, search_times);
        }
 
        String search_time = entity.getSearch_time();
        if (search_time != null) {
            stmt.bindString(4, search_time);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SearchHistory entity) {
        // Same binding for the Android SQLiteStatement type; keep both overloads identical when
        // columns change.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String search_words = entity.getSearch_words();
        if (search_words != null) {
            stmt.bindString(2, search_words);
        }
 
        Integer search_times = entity.getSearch_times();
        if (search_times != null) {
            stmt.bindLong(3, search_times);
        }
 
        String search_time = entity.getSearch_time();
        if (search_time != null) {
            stmt.bindString(4, search_time);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset is where this entity's columns begin in the cursor. With offset 4, for
        // example, _id is read from column 4. A NULL column yields null rather than a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public SearchHistory readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow column order 0 to 3. The isNull checks keep SQL NULL as
        // Java null instead of letting the getters return a default value.
        SearchHistory entity = new SearchHistory( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // search_words
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // search_times
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // search_time
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SearchHistory entity, int offset) {
        // Overwrites all four fields of an existing object in place, including the id, using the
        // same column mapping as the constructor form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSearch_words(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSearch_times(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setSearch_time(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(SearchHistory entity, long rowId) {
        // Writes the SQLite row id back so that later update, delete or refresh calls on the same
        // object target the row just inserted.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(SearchHistory entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(SearchHistory entity) {
        // Unlike getKey, this dereferences the entity directly, so it needs a non-null argument.
        // It returns true once an id has been set or assigned by an insert.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the AbstractDao update methods run for this entity.
        return true;
    }
    
}
