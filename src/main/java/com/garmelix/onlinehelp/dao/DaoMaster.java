/*
 * Sets up the greenDAO schema for the question and chat tables at version 2. The constructor
 * registers QuestionInfoDao and TalkDao. Each DaoSession it hands out is built from that
 * registration and uses the Database given to the constructor. createAllTables and dropAllTables
 * act on both tables, question table first. OpenHelper creates the tables when the database file
 * is first created. DevOpenHelper handles an upgrade by dropping and recreating every table, which
 * discards all stored rows.
 */
package com.garmelix.onlinehelp.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {

    // 用于标示数据库的版本
    public static final int SCHEMA_VERSION = 2;

    /**
     * The flag is passed straight to each DAO's createTable; OpenHelper.onCreate passes false,
     * since a freshly created database has no tables yet.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        QuestionInfoDao.createTable(db, ifNotExists);
        TalkDao.createTable(db, ifNotExists);
    }

    /**
     * DevOpenHelper.onUpgrade passes true, so a table that is already absent does not make the
     * drop fail before onCreate recreates both.
     */
    public static void dropAllTables(Database db, boolean ifExists) {
        QuestionInfoDao.dropTable(db, ifExists);
        TalkDao.dropTable(db, ifExists);
    }

    // 开发人员可以不需要更新数据库，可以直接调用该方法，使用一个可以升级表的对象
    public static DaoSession newDevSession(Context context, String name) {
        // Getting the writable database is what makes the helper run onCreate or onUpgrade, so the
        // tables exist before the session is built.
        Database db = new DevOpenHelper(context, name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }

    public DaoMaster(SQLiteDatabase db){
        // Wraps the Android database in greenDAO's StandardDatabase adapter so the same setup
        // works for both constructor forms.
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each registration adds a DaoConfig to daoConfigMap under the DAO class; DaoSession looks
        // these up by class, so a DAO not registered here cannot be built by a session.
        registerDaoClass(QuestionInfoDao.class);
        registerDaoClass(TalkDao.class);
    }

    @Override
    public DaoSession newSession() {
        // Session scope caches loaded entities by key within the session, so loading the same row
        // twice yields the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    // 该对象可以是DatabaseOpenHelper的实现，它可以触发onCreate()和onUpgrade()调用
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            // The helper compares SCHEMA_VERSION with the version stored in the file and calls
            // onUpgrade when the stored one is lower.
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }

    // 调用OpenHelper#onCreate创建一个数据库
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            dropAllTables(db, true);
            // Recreates the tables right after the drop, so the database always ends with both
            // tables present, but empty.
            onCreate(db);
        }
    }
}
