/*
 * Holds one process-wide SQLiteOpenHelper for a local music-info table, and hands out readable or
 * writable database handles through it. getInstance builds the instance under a lock; the first
 * Context passed is the one kept, and contexts passed in later calls are ignored.
 */
package solrano.ring.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * sql database for local music info.
 * */
public class SQLMusic {

    /**
     * A dedicated lock object guards the lazy creation, so two threads cannot both build an
     * instance.
     */
    private static Object INSTANCE_LOCK = new Object();
    private static SQLMusic INSTANCE    = null;
    private Context context;
    
    public static SQLMusic getInstance(Context _context) {
        synchronized (INSTANCE_LOCK) {
            if (INSTANCE == null) {
                INSTANCE = new SQLMusic(_context);
            }
        }
        return INSTANCE;
    }

    private final DBHelper mDBhelper;

    private SQLMusic(Context _context) {
        context = _context;
        mDBhelper = new DBHelper(context);
    }

    /**
     * get writable of SQLiteDatabase
     * 
     * @return SQLiteDatabase
     */
    public SQLiteDatabase getWriteDatabase() {
        return this.mDBhelper.getWritableDatabase();
    }

    /**
     * get readable of SQLiteDatabase
     * 
     * @return SQLiteDatabase
     */
    public SQLiteDatabase getReadableDatabase() {
        return this.mDBhelper.getReadableDatabase();
    }

    class DBHelper extends SQLiteOpenHelper {
        final static String DB_NAME    = "lxphonebbs.db";
        /**
         * When this version is raised, onUpgrade runs, but it is empty, so the existing table
         * keeps its old schema.
         */
        final static int DB_VERSION    = 6;
        public final static String TABLE_NAME        = "t_MusicInfo";

        // 字段标识
        public static final String NATIVE_LOCARION  = "_nativeLocation";
         
        public static final String URL   = "_url";

        public static final String SIZE   = "_size";

        public DBHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        /**
         * Runs only when the database file is first created.
         */
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(getMusicSql());
        }

        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }

        private String getMusicSql() {
            StringBuffer tableTmp = new StringBuffer();
            tableTmp.append("create table if not exists ");
            tableTmp.append(TABLE_NAME);
            tableTmp.append("(");
            // Using the local path as the primary key allows one row per file; inserting the same
            // path twice violates the key constraint.
            tableTmp.append(NATIVE_LOCARION).append(" VARCHAR(200) PRIMARY KEY,");
            tableTmp.append(URL).append(" VARCHAR(200),");
            // The size is stored as text, not as a number.
            tableTmp.append(SIZE).append(" VARCHAR(10)");
            tableTmp.append(")");
            return tableTmp.toString();
        }

    }

}
