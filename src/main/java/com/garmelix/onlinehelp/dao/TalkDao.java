/*
 * Maps Talk objects to rows of the TALK SQLite table for greenDAO and back. Properties gives each
 * field's column name and index, and createTable and dropTable manage the schema. The two
 * bindValues overloads copy an entity into an insert or update statement, while readKey and the
 * two readEntity overloads turn a cursor row back into a Talk or refill one. All of them share one
 * column order, 0 to 13, so a column added or moved has to change in every one of them together.
 */
package com.garmelix.onlinehelp.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garmelix.onlinehelp.bean.Talk;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "TALK": one row per chat message. Columns follow the order of Talk's full
 * constructor, so readEntity can pass them straight through.
 */
public class TalkDao extends AbstractDao<Talk, Long> {

    /**
     * greenDAO's DaoConfig reads this field by reflection to learn the table name, so it has to
     * stay equal to the quoted name in createTable and dropTable.
     */
    public static final String TABLENAME = "TALK";

    /**
     * Properties of entity Talk.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first number is the column index: readEntity reads field n at cursor column offset +
         * n, and bindValues binds it as parameter n + 1. Only Id is marked as the primary key, and
         * it lives in the "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property User = new Property(1, String.class, "user", false, "USER");
        public final static Property Role = new Property(2, int.class, "role", false, "ROLE");
        public final static Property QuestionId = new Property(3, int.class, "questionId", false, "QUESTION_ID");
        /**
         * FROM is an SQL keyword; it works as a column name only because createTable writes every
         * identifier in double quotes.
         */
        public final static Property From = new Property(4, String.class, "from", false, "FROM");
        public final static Property Content = new Property(5, String.class, "content", false, "CONTENT");
        public final static Property MsgType = new Property(6, int.class, "msgType", false, "MSG_TYPE");
        public final static Property Ctime = new Property(7, String.class, "ctime", false, "CTIME");
        public final static Property IsRead = new Property(8, boolean.class, "isRead", false, "IS_READ");
        public final static Property ChatID = new Property(9, int.class, "chatID", false, "CHAT_ID");
        public final static Property ReserveA = new Property(10, int.class, "reserveA", false, "RESERVE_A");
        public final static Property ReserveB = new Property(11, String.class, "reserveB", false, "RESERVE_B");
        public final static Property ReserveC = new Property(12, String.class, "reserveC", false, "RESERVE_C");
        public final static Property Screen = new Property(13, int.class, "screen", false, "SCREEN");
    }

    public TalkDao(DaoConfig config) {
        super(config);
    }

    public TalkDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, running this on a database that already has TALK does nothing
        // instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Primitive fields get NOT NULL columns and String or Long fields get nullable ones,
        // matching where bindValues skips nulls. An _id left unbound on insert gets a new key from
        // AUTOINCREMENT, which never reuses keys of deleted rows.
        db.execSQL("CREATE TABLE " + constraint + "\"TALK\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER\" TEXT," + // 1: user
                "\"ROLE\" INTEGER NOT NULL ," + // 2: role
                "\"QUESTION_ID\" INTEGER NOT NULL ," + // 3: questionId
                "\"FROM\" TEXT," + // 4: from
                "\"CONTENT\" TEXT," + // 5: content
                "\"MSG_TYPE\" INTEGER NOT NULL ," + // 6: msgType
                "\"CTIME\" TEXT," + // 7: ctime
                "\"IS_READ\" INTEGER NOT NULL ," + // 8: isRead
                "\"CHAT_ID\" INTEGER NOT NULL ," + // 9: chatID
                "\"RESERVE_A\" INTEGER NOT NULL ," + // 10: reserveA
                "\"RESERVE_B\" TEXT," + // 11: reserveB
                "\"RESERVE_C\" TEXT," + // 12: reserveC
                "\"SCREEN\" INTEGER NOT NULL );"); // 13: screen
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes SQLite report an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TALK\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Talk entity) {
        // greenDAO reuses a statement for many entities, so bindings are cleared first; a null
        // field skipped below then binds as NULL instead of keeping the last entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id is left unbound, so an insert gets a key from SQLite, which
        // updateKeyAfterInsert then stores in the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String user = entity.getUser();
        if (user != null) {
            stmt.bindString(2, user);
        }
        stmt.bindLong(3, entity.getRole());
        stmt.bindLong(4, entity.getQuestionId());
        String from = entity.getFrom();
        if (from != null) {
            stmt.bindString(5, from);
        }
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(6, content);
        }
        stmt.bindLong(7, entity.getMsgType());
        String ctime = entity.getCtime();
        if (ctime != null) {
            stmt.bindString(8, ctime);
        }
        // true becomes 1 and false becomes 0; readEntity takes any nonzero value as true.
        stmt.bindLong(9, entity.getIsRead() ? 1L : 0L);
        stmt.bindLong(10, entity.getChatID());
        stmt.bindLong(11, entity.getReserveA());
        String reserveB = entity.getReserveB();
        if (reserveB != null) {
            stmt.bindString(12, reserveB);
        }
        String reserveC = entity.getReserveC();
        if (reserveC != null) {
            stmt.bindString(13, reserveC);
        }
        // Parameters run from 1 to 14, one above each Properties index, because statement
        // parameters count from 1 and cursor columns from 0.
        stmt.bindLong(14, entity.getScreen());
    }

    /**
     * Does the same binding for the platform SQLiteStatement as the DatabaseStatement overload
     * above; the two must stay identical so a row looks the same whichever path wrote it.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Talk entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String user = entity.getUser();
        if (user != null) {
            stmt.bindString(2, user);
        }
        stmt.bindLong(3, entity.getRole());
        stmt.bindLong(4, entity.getQuestionId());
        String from = entity.getFrom();
        if (from != null) {
            stmt.bindString(5, from);
        }
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(6, content);
        }
        stmt.bindLong(7, entity.getMsgType());
        String ctime = entity.getCtime();
        if (ctime != null) {
            stmt.bindString(8, ctime);
        }
        stmt.bindLong(9, entity.getIsRead() ? 1L : 0L);
        stmt.bindLong(10, entity.getChatID());
        stmt.bindLong(11, entity.getReserveA());
        String reserveB = entity.getReserveB();
        if (reserveB != null) {
            stmt.bindString(12, reserveB);
        }
        String reserveC = entity.getReserveC();
        if (reserveC != null) {
            stmt.bindString(13, reserveC);
        }
        stmt.bindLong(14, entity.getScreen());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this table's columns start in the cursor row; the isNull check gives
        // null for a missing key instead of getLong's 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Talk readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor's parameter order, and each index is offset plus the
        // Properties number. NOT NULL columns are read without an isNull check.
        return new Talk(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // user
                cursor.getInt(offset + 2), // role
                cursor.getInt(offset + 3), // questionId
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // from
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // content
                cursor.getInt(offset + 6), // msgType
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // ctime
                cursor.getShort(offset + 8) != 0, // isRead
                cursor.getInt(offset + 9), // chatID
                cursor.getInt(offset + 10), // reserveA
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // reserveB
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // reserveC
                cursor.getInt(offset + 13) // screen
        );
    }

    /**
     * Fills an existing Talk in place from the same columns, as greenDAO does on refresh; every
     * field is set, so none keeps a stale value.
     */
    @Override
    public void readEntity(Cursor cursor, Talk entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUser(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRole(cursor.getInt(offset + 2));
        entity.setQuestionId(cursor.getInt(offset + 3));
        entity.setFrom(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setContent(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setMsgType(cursor.getInt(offset + 6));
        entity.setCtime(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setIsRead(cursor.getShort(offset + 8) != 0);
        entity.setChatID(cursor.getInt(offset + 9));
        entity.setReserveA(cursor.getInt(offset + 10));
        entity.setReserveB(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setReserveC(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setScreen(cursor.getInt(offset + 13));
    }

    @Override
    protected final Long updateKeyAfterInsert(Talk entity, long rowId) {
        // Stores the rowid SQLite assigned, so later update or delete calls on the same object
        // find its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Talk entity) {
        // A null entity yields a null key rather than an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Talk entity) {
        // Unlike getKey, this reads entity directly, so it needs a non-null Talk; false means the
        // object has no id yet, as before its first insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true lets greenDAO write changes to stored Talk objects and refill them from the table.
        return true;
    }
}
