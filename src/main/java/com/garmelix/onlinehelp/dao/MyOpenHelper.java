/*
 * Open helper that DbController uses for Talk.db, keeping the table creation it inherits from
 * DaoMaster.OpenHelper. On an upgrade it skips DevOpenHelper's drop-and-recreate and passes only
 * TalkDao to MigrationHelper's migrate, so the question table is not handed over.
 */
package com.garmelix.onlinehelp.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.database.Database;

public class MyOpenHelper extends DaoMaster.OpenHelper {

    public MyOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    /**
     * 版本升级时迁移聊天表
     *
     * @param db        数据库
     * @param oldVersion 旧版本
     * @param newVersion 新版本
     */
    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        Log.i("version", oldVersion + "---先前和更新之后的版本---" + newVersion);
        // Migration runs only when the new version is higher than the stored one; both versions
        // are logged before this check.
        if (oldVersion < newVersion) {
            Log.i("version", oldVersion + "---先前和更新之后的版本---" + newVersion);
            // Only the Talk table is named here; QuestionInfoDao is not passed to the migration.
            MigrationHelper.getInstance().migrate(db, TalkDao.class);
        }
    }
}
