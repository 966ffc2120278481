/*
 * Maps QuestionInfo objects to rows of QUESTION_INFO for greenDAO. Column order is fixed by the
 * Properties ordinals: createTable declares the columns in that order, bindValues binds them at
 * ordinal plus one, and readKey and readEntity read them at offset plus ordinal, so all of these
 * must change together. createTable and dropTable are static and are also called by reflection
 * from MigrationHelper.
 */
package com.garmelix.onlinehelp.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garmelix.onlinehelp.bean.QuestionInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "QUESTION_INFO": one row per support question of a user and device.
 */
public class QuestionInfoDao extends AbstractDao<QuestionInfo, Long> {

    public static final String TABLENAME = "QUESTION_INFO";

    /**
     * Properties of entity QuestionInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Id is the primary key and maps to _id; fields typed int map to NOT NULL columns, and the
         * others may be NULL.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property QuestionId = new Property(1, int.class, "questionId", false, "QUESTION_ID");
        public final static Property DeviceSN = new Property(2, String.class, "deviceSN", false, "DEVICE_SN");
        public final static Property User = new Property(3, String.class, "user", false, "USER");
        public final static Property ReserveA = new Property(4, int.class, "reserveA", false, "RESERVE_A");
        public final static Property ReserveB = new Property(5, String.class, "reserveB", false, "RESERVE_B");
    }

    public QuestionInfoDao(DaoConfig config) {
        super(config);
    }

    public QuestionInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left as it is; with false, CREATE fails if
        // the table exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"QUESTION_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"QUESTION_ID\" INTEGER NOT NULL ," + // 1: questionId
                "\"DEVICE_SN\" TEXT," + // 2: deviceSN
                "\"USER\" TEXT," + // 3: user
                "\"RESERVE_A\" INTEGER NOT NULL ," + // 4: reserveA
                "\"RESERVE_B\" TEXT);"); // 5: reserveB
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"QUESTION_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, QuestionInfo entity) {
        // Clearing first matters because null fields are skipped rather than bound, so they must
        // not keep values from the previous entity; an unbound parameter is NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves _id NULL, so SQLite assigns the next key on insert.
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getQuestionId());
        String deviceSN = entity.getDeviceSN();
        if (deviceSN != null) {
            stmt.bindString(3, deviceSN);
        }
        String user = entity.getUser();
        if (user != null) {
            stmt.bindString(4, user);
        }
        stmt.bindLong(5, entity.getReserveA());
        String reserveB = entity.getReserveB();
        if (reserveB != null) {
            stmt.bindString(6, reserveB);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, QuestionInfo entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getQuestionId());
        String deviceSN = entity.getDeviceSN();
        if (deviceSN != null) {
            stmt.bindString(3, deviceSN);
        }
        String user = entity.getUser();
        if (user != null) {
            stmt.bindString(4, user);
        }
        stmt.bindLong(5, entity.getReserveA());
        String reserveB = entity.getReserveB();
        if (reserveB != null) {
            stmt.bindString(6, reserveB);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor, which may hold other columns
        // before them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public QuestionInfo readEntity(Cursor cursor, int offset) {
        // Arguments follow the column order, and the constructor must take them in that same
        // order.
        return new QuestionInfo(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getInt(offset + 1), // questionId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // deviceSN
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // user
                cursor.getInt(offset + 4), // reserveA
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // reserveB
        );
    }

    @Override
    public void readEntity(Cursor cursor, QuestionInfo entity, int offset) {
        // Refills an existing entity in place instead of building a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setQuestionId(cursor.getInt(offset + 1));
        entity.setDeviceSN(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUser(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setReserveA(cursor.getInt(offset + 4));
        entity.setReserveB(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    @Override
    protected final Long updateKeyAfterInsert(QuestionInfo entity, long rowId) {
        // _id is an INTEGER PRIMARY KEY, so the SQLite row id is the key, and it is written back
        // to the entity.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(QuestionInfo entity) {
        // Returns null for a null entity instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(QuestionInfo entity) {
        // A null id means no key has been assigned to the entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
