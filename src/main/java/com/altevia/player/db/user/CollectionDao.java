/*
 * Maps Collection entities to the collection table for greenDAO. It creates and drops the table,
 * binds an entity's fields to statement parameters when writing, and rebuilds entities from cursor
 * columns when reading. The column positions in Properties, in the create statement and in the
 * cursor offsets all follow one order: id, film id, name, stage id, memo. They must change
 * together. The base AbstractDao drives these hooks and, after an insert, passes back the new row
 * id so the entity gets its key.
 */
package com.altevia.player.db.user;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.altevia.player.db.user.bean.Collection;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class CollectionDao extends AbstractDao<Collection, Long> {

    public static final String TABLENAME = "collection";

    /**
     * Properties of entity Collection.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives the ordinal, Java type, field name, whether it is the primary key,
         * and the column name. The name column is stored as an integer.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Film_id = new Property(1, Long.class, "film_id", false, "FILM_ID");
        public final static Property Name = new Property(2, Long.class, "name", false, "NAME");
        public final static Property Film_stage_id = new Property(3, Long.class, "film_stage_id", false, "FILM_STAGE_ID");
        public final static Property Memo = new Property(4, String.class, "memo", false, "MEMO");
    }


    public CollectionDao(DaoConfig config) {
        super(config);
    }

    public CollectionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS, so it can run
        // again on a database that already has the table.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"collection\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"FILM_ID\" INTEGER," + // 1: film_id
                "\"NAME\" INTEGER," + // 2: name
                "\"FILM_STAGE_ID\" INTEGER," + // 3: film_stage_id
                "\"MEMO\" TEXT);"); // 4: memo
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"collection\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Collection entity) {
        // Bindings are cleared first because the statement is reused. A null field is left unbound
        // and so writes SQL NULL, and a null id lets SQLite assign one. Parameter indices start at
        // 1, one above the property ordinal.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long film_id = entity.getFilm_id();
        if (film_id != null) {
            stmt.bindLong(2, film_id);
        }

        Long name = entity.getName();
        if (name != null) {
            stmt.bindLong(3, name);
        }

        Long film_stage_id = entity.getFilm_stage_id();
        if (film_stage_id != null) {
            stmt.bindLong(4, film_stage_id);
        }

        String memo = entity.getMemo();
        if (memo != null) {
            stmt.bindString(5, memo);
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Collection entity) {
        // Binds the same values for a plain Android statement; both overloads must stay in step.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long film_id = entity.getFilm_id();
        if (film_id != null) {
            stmt.bindLong(2, film_id);
        }

        Long name = entity.getName();
        if (name != null) {
            stmt.bindLong(3, name);
        }

        Long film_stage_id = entity.getFilm_stage_id();
        if (film_stage_id != null) {
            stmt.bindLong(4, film_stage_id);
        }

        String memo = entity.getMemo();
        if (memo != null) {
            stmt.bindString(5, memo);
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is this entity's first column. The offset lets the columns start later in a
        // wider row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public Collection readEntity(Cursor cursor, int offset) {
        // Each column is checked for NULL before it is read, so an empty column becomes a null
        // field. With offset 5, the id is read from column 5 and the memo from column 9.
        Collection entity = new Collection( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // film_id
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // name
                cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // film_stage_id
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // memo
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, Collection entity, int offset) {
        // Fills an existing entity in place, using the same column order and NULL handling.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFilm_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setFilm_stage_id(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setMemo(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final Long updateKeyAfterInsert(Collection entity, long rowId) {
        // Writes the row id SQLite gave the new row back into the entity, so a later update or
        // delete can find it.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(Collection entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public boolean hasKey(Collection entity) {
        // An entity with no id counts as not yet stored.
        return entity.getId() != null;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets update calls go through for this table.
        return true;
    }

}
