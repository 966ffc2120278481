/*
 * Rebuilds each given greenDAO table to the DAO's current schema while keeping its rows. For each
 * DAO it reads the existing column names, copies the table into a temp table, and calls the DAO's
 * static dropTable and createTable by reflection. It then copies back the columns both schemas
 * share and fills new primitive columns with 0. A table that does not exist yet is simply created.
 */
package com.garmelix.onlinehelp.dao;

import android.database.Cursor;
import android.util.Log;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 数据库升级时保留数据：先把旧表复制到临时表，再按新结构重建表，最后把两边都有的列拷回来
 */
public class MigrationHelper {
    private static final String TAG = "MigrationHelper";
    private static MigrationHelper instance;

    public static MigrationHelper getInstance() {
        if (instance == null) {
            instance = new MigrationHelper();
        }
        return instance;
    }

    @SafeVarargs
    public final void migrate(Database db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            // DaoConfig supplies the table name and the current properties of the DAO class.
            DaoConfig config = new DaoConfig(db, daoClass);
            String table = config.tablename;
            String tempTable = table + "_TEMP";
            List<String> oldColumns = columnsOf(db, table);
            if (oldColumns.isEmpty()) {
                // No old table: just create the new one
                callStatic(daoClass, "createTable", db, true);
                continue;
            }
            // Clears any leftover temp table so the CREATE ... AS SELECT below cannot fail on an
            // existing name.
            db.execSQL("DROP TABLE IF EXISTS \"" + tempTable + "\"");
            db.execSQL("CREATE TABLE \"" + tempTable + "\" AS SELECT * FROM \"" + table + "\"");
            callStatic(daoClass, "dropTable", db, true);
            // The table was just dropped, so IF NOT EXISTS is not needed.
            callStatic(daoClass, "createTable", db, false);

            List<String> common = new ArrayList<>();
            List<String> targets = new ArrayList<>();
            List<String> values = new ArrayList<>();
            // Old columns missing from the new schema are dropped; new non-primitive columns are
            // left out and so read NULL, e.g. a new RESERVE_A would get 0 and a new RESERVE_B
            // NULL.
            for (Property property : config.properties) {
                String column = property.columnName;
                if (oldColumns.contains(column)) {
                    common.add("\"" + column + "\"");
                    targets.add("\"" + column + "\"");
                    values.add("\"" + column + "\"");
                } else if (property.type.isPrimitive()) {
                    // New primitive columns are NOT NULL: fill old rows with 0
                    targets.add("\"" + column + "\"");
                    values.add("0");
                }
            }
            // When no column is shared, no rows are copied and the old data goes away with the
            // temp table.
            if (!common.isEmpty()) {
                String columns = String.join(",", targets);
                db.execSQL("INSERT INTO \"" + table + "\" (" + columns + ") SELECT " + String.join(",", values) + " FROM \"" + tempTable + "\"");
            }
            db.execSQL("DROP TABLE \"" + tempTable + "\"");
            Log.i(TAG, "migrated " + table + ", kept columns " + common);
        }
    }

    private static List<String> columnsOf(Database db, String table) {
        List<String> columns = new ArrayList<>();
        Cursor cursor = null;
        try {
            // LIMIT 0 fetches no rows, only the column names, which is all that is needed here.
            cursor = db.rawQuery("SELECT * FROM \"" + table + "\" LIMIT 0", null);
            columns.addAll(Arrays.asList(cursor.getColumnNames()));
        } catch (Exception e) {
            // The table does not exist yet
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return columns;
    }

    private static void callStatic(Class<?> daoClass, String name, Database db, boolean flag) {
        try {
            // Invoked with a null receiver, so the DAO must declare a public static method taking
            // (Database, boolean), as QuestionInfoDao does; any failure stops the migration with
            // an IllegalStateException.
            daoClass.getMethod(name, Database.class, boolean.class).invoke(null, db, flag);
        } catch (Exception e) {
            throw new IllegalStateException(name + " failed for " + daoClass.getSimpleName(), e);
        }
    }
}
