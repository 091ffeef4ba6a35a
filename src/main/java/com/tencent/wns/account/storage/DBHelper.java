/*
 * Opens the single SQLite file named by DATABASE_NAME and keeps its five tables present and on the
 * current schema. getDB lazily caches one writable handle. Opening runs onCreate or onUpgrade and
 * then onOpen, and both onCreate and onOpen go through initDB, which issues CREATE TABLE IF NOT
 * EXISTS for every table, so a missing table is recreated on each open. onUpgrade adds columns in
 * version steps and drops and recreates the tables on a SQL failure, while onDowngrade always
 * performs that reset.
 */
package com.tencent.wns.account.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.wns.debug.WnsTracer;

public class DBHelper extends SQLiteOpenHelper {
    /**
     * Not final, and read only when the constructor runs, so a new value affects only helpers
     * built afterwards.
     */
    public static String DATABASE_NAME = "WnsDBHelper";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version, so each schema
     * change needs a matching oldVersion block there.
     */
    public static final int DATABASE_VERSION = 19;

    /**
     * Shared handle written by getDB and by initDB. initDB runs inside getWritableDatabase, so it
     * assigns this field before that call returns.
     */
    private SQLiteDatabase mDatabase;

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Returns the cached writable database, opening it on first use inside a lock on this helper
     * with a second null check. If opening throws, the error is logged and null is returned. The
     * field stays null, so the next call tries again.
     */
    public SQLiteDatabase getDB() {
        if (mDatabase == null) {
            synchronized (DBHelper.this) {

                try {
                    if (mDatabase == null) {
                        mDatabase = this.getWritableDatabase();
                    }
                } catch (Throwable e) {
                    WnsTracer.autoTrace(WnsTracer.ERROR, "Ticket/Account", "Database getWritableDatabase exception", e);
                }
            }
        }

        return mDatabase;
    }

    /**
     * Runs only when the file has no schema version yet, and shares its table creation with
     * onOpen.
     */
    public void onCreate(SQLiteDatabase db) {
        initDB(db);
    }

    /**
     * Runs on every open, after any create or upgrade, so tables lost by a failed step are created
     * again here.
     */
    public void onOpen(SQLiteDatabase db) {
        initDB(db);
    }

    /**
     * Skips null and read-only handles, since CREATE TABLE cannot run on a read-only database.
     * Each create uses IF NOT EXISTS, so repeating this on every open leaves existing tables and
     * rows unchanged.
     */
    private void initDB(SQLiteDatabase db) {
        if (db == null) {
            return;
        }
        if (db.isReadOnly()) {
            return;
        }

        mDatabase = db;
        this.createB2TicketListTable(mDatabase);
        this.createUserInfoTable(mDatabase);
        this.createA2InfoTable(mDatabase);
        this.createIpInfoTable(mDatabase);
        this.createPushDataTable(mDatabase);
    }

    /**
     * Builds the LoginInfo table, which holds the B2 ticket columns. A SQLException is logged
     * rather than thrown, so the table can be left missing without the caller knowing.
     */
    protected void createB2TicketListTable(SQLiteDatabase db) {
        if (db == null) {
            WnsTracer.autoTrace(WnsTracer.ERROR, "Ticket/Account", "Database Object is NULL", null);
            return;
        }
        // The result starts CREATE TABLE IF NOT EXISTS LoginInfo(_id INTEGER PRIMARY KEY
        // autoincrement,account TEXT , UID BLOB , B2_KEY BLOB , and ends with LOGIN_TYPE INTEGER
        // );. SQLite accepts the extra spaces before each comma.
        final String sql = "CREATE TABLE IF NOT EXISTS "
                + DBColumns.TABLE_LOGININFO
                + "("
                + DBColumns.ID + " " + DBColumns.ID_TYPE + " PRIMARY KEY autoincrement"
                + "," + DBColumns.LoginInfo.ACCOUNT + " " + DBColumns.LoginInfo.ACCOUNT_TYPE + " "
                + ", " + DBColumns.LoginInfo.UID + " " + DBColumns.LoginInfo.UID_TYPE + " "
                + ", " + DBColumns.LoginInfo.B2_KEY + " " + DBColumns.LoginInfo.B2_KEY_TYPE + " "
                + ", " + DBColumns.LoginInfo.GTKEY_B2 + " " + DBColumns.LoginInfo.GTKEY_B2_TYPE + " "
                + ", " + DBColumns.LoginInfo.VER + " " + DBColumns.LoginInfo.VER_TYPE + " "
                + ", " + DBColumns.LoginInfo.A2HASH + " " + DBColumns.LoginInfo.A2HASH_TYPE + " "
					+ ", " + DBColumns.LoginInfo.LOGIN_TYPE + " " + DBColumns.LoginInfo.LOGIN_TYPE_TYPE + " "
                + ");";
        try {
            db.execSQL(sql);
        } catch (SQLException e) {
            WnsTracer.autoTrace(WnsTracer.ERROR, "Ticket/Account", "Database createB2TicketListTable exception", e);
        }
    }

    protected void createUserInfoTable(SQLiteDatabase db) {
        if (db == null) {
            WnsTracer.autoTrace(WnsTracer.ERROR, "Ticket/Account", "Database Object is NULL", null);
            return;
        }
        // uin is stored as TEXT in this table, while push_data stores uin as INTEGER.
        final String sql = "CREATE TABLE IF NOT EXISTS "
                + DBColumns.TABLE_USERINFO + "("
                + DBColumns.ID + " " + DBColumns.ID_TYPE + " PRIMARY KEY autoincrement"
                + "," + DBColumns.UserInfo.ACCOUNT + " TEXT"
                + "," + DBColumns.UserInfo.UIN + " TEXT"
                + "," + DBColumns.UserInfo.LOGINTYPE + " INTEGER"
                + "," + DBColumns.UserInfo.AGE + " INTEGER"
                + "," + DBColumns.UserInfo.FACEID + " INTEGER"
                + "," + DBColumns.UserInfo.GENDER + " INTEGER"
                + "," + DBColumns.UserInfo.PASSWORDSIG + " BLOB"
                + "," + DBColumns.UserInfo.SKEY + " BLOB"
                + "," + DBColumns.UserInfo.LOGINTIME + " INTEGER"
                + "," + DBColumns.UserInfo.NICKNAME + " TEXT"
                + "," + DBColumns.UserInfo.UID + "  TEXT"
                + ", " + DBColumns.UserInfo.LOCAL_LOGINTYPE + "  INTEGER"

                + "," + DBColumns.UserInfo.REGISTER + " INTEGER"
                + "," + DBColumns.UserInfo.CITY + " TEXT"

                + "," + DBColumns.UserInfo.COUNTRY + " TEXT"
                + "," + DBColumns.UserInfo.CLOSED + " INTEGER"
                + "," + DBColumns.UserInfo.LOGO + " TEXT"
                + "," + DBColumns.UserInfo.PROVINCE + " TEXT"
                + "," + DBColumns.UserInfo.OPEN_ID + " TEXT "
                + ");";
        try {
            db.execSQL(sql);
        } catch (SQLException e) {
            WnsTracer.autoTrace(WnsTracer.ERROR, "Ticket/Account", "Database createUserInfoTable exception", e);
        }
    }

    protected void createIpInfoTable(SQLiteDatabase db) {
        if (db == null) {
            WnsTracer.autoTrace(WnsTracer.ERROR, "Ticket/Account", "Database Object is NULL", null);
            return;
        }
        // IpInfo is absent from deleteAllTable, so its rows survive every reset.
        final String sql = "CREATE TABLE IF NOT EXISTS "
                + DBColumns.TABLE_IPINFO + "("
                + DBColumns.ID + " " + DBColumns.ID_TYPE + " PRIMARY KEY autoincrement"
                + "," + DBColumns.IpInfo.IP_ADDRESS + " BLOB"
                + "," + DBColumns.IpInfo.PORT + " INTEGER"
                + "," + DBColumns.IpInfo.TYPE + " INTEGER"
                + "," + DBColumns.IpInfo.PLMN + " INTEGER "
                + ");";
        try {
            db.execSQL(sql);
        } catch (SQLException e) {
            WnsTracer.autoTrace(WnsTracer.ERROR, "Ticket/Account", "Database createIpInfoTable exception", e);
        }
    }

    protected void createPushDataTable(SQLiteDatabase db) {
        if (db == null) {
            WnsTracer.autoTrace(WnsTracer.ERROR, "Ticket/Account", "Database Object is NULL", null);
            return;
        }
        // New files get add_time and src directly here, and older files receive them through the
        // version 17 and 18 steps in onUpgrade.
        final String sql = "CREATE TABLE IF NOT EXISTS " + DBColumns.TABLE_PUSH_DATA + "("
                + DBColumns.ID + " " + DBColumns.ID_TYPE + " PRIMARY KEY autoincrement"
                + "," + DBColumns.PushDataTable.TIME + " INTEGER"
                + "," + DBColumns.PushDataTable.DATA + " BLOB"
                + ", " + DBColumns.PushDataTable.UIN + " INTEGER"
                + ", " + DBColumns.PushDataTable.ADD_TIME + " INTEGER"
                + ", " + DBColumns.PushDataTable.SRC + " INTEGER "
                + ");";
        try {
            db.execSQL(sql);
        } catch (SQLException e) {
            WnsTracer.autoTrace(WnsTracer.ERROR, "Ticket/Account", "", e);
        }
    }

    protected void createA2InfoTable(SQLiteDatabase db) {
        if (db == null) {
            WnsTracer.autoTrace(WnsTracer.ERROR, "Ticket/Account", "Database Object is NULL", null);
            return;
        }
        // version is TEXT in this table, unlike the INTEGER VERSION column of LoginInfo.
        final String sql = "CREATE TABLE IF NOT EXISTS "
                + DBColumns.TABLE_A2TICKETS + "("
                + DBColumns.ID + " " + DBColumns.ID_TYPE
                + " " + "PRIMARY KEY autoincrement"
                + "," + DBColumns.A2Info.ACCOUNT + " TEXT"
                + "," + DBColumns.A2Info.A2_KEY + " BLOB"
                + "," + DBColumns.A2Info.S_KEY + " BLOB"
                + "," + DBColumns.A2Info.V_KEY + " BLOB"
                + "," + DBColumns.A2Info.OPEN_ID + " BLOB"
                + "," + DBColumns.A2Info.VER + " TEXT"
                + "," + DBColumns.A2Info.OPEN_KEY + " BLOB"
                + ");";

        try {
            db.execSQL(sql);
        } catch (SQLException e) {
            WnsTracer.autoTrace(WnsTracer.ERROR, "Ticket/Account", "Database createA2InfoTable exception", e);
        }
    }

    /**
     * The steps add up in ascending order, and each "< N" block runs for every database older than
     * N. For example, from version 9 the <10, <15, <17, <=17 and <=18 blocks run. From version 5 all
     * tables are dropped and recreated.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Logged at ERROR level, so upgrades appear among error traces.
        WnsTracer.autoTrace(WnsTracer.ERROR, "Ticket/Account", "Upgrading database from version " + oldVersion + " to " + newVersion, null);

        if (db == null) {
            WnsTracer.autoTrace(WnsTracer.ERROR, "Ticket/Account", "Database Object is NULL", null);
            return;
        }
        // A lower target version is handled as a full reset. onDowngrade uses the versions only in
        // its log line.
        if (oldVersion > newVersion) {
            onDowngrade(db, newVersion, oldVersion);
            return;
        }
        try {

            // Files older than version 6 are dropped and rebuilt instead of migrated, which loses
            // their users, tickets and push data. onCreate here and the later onOpen create the
            // tables again.
            if (oldVersion < 6) {
                deleteAllTable(db);
                onCreate(db);
            } else {
                if (oldVersion < 7) {
                    // Produces ALTER TABLE LoginInfo ADD COLUMN VERSION INTEGER(6). SQLite accepts
                    // the size suffix and ignores it.
                    String alterTicker = "ALTER TABLE " + DBColumns.TABLE_LOGININFO
                            + " ADD COLUMN "
                            + DBColumns.LoginInfo.VER + " " + DBColumns.LoginInfo.VER_TYPE + "(6)";

                    db.execSQL(alterTicker);
                }
                if (oldVersion < 10) {
                    String alterTicker = "ALTER TABLE " + DBColumns.TABLE_LOGININFO
                            + " ADD COLUMN "
                            + DBColumns.LoginInfo.A2HASH + " " + DBColumns.LoginInfo.A2HASH_TYPE;

                    db.execSQL(alterTicker);
                }

                // The first seven ALTERs are not guarded, so if any of those columns already
                // exists, the SQLException jumps to the outer catch, which drops every table and
                // recreates them. Only uid and local_loginType are checked first.
                if (oldVersion < 15) {
                    db.execSQL("ALTER TABLE " + DBColumns.TABLE_USERINFO + " ADD COLUMN " + DBColumns.UserInfo.REGISTER + " INTEGER ");
                    db.execSQL("ALTER TABLE " + DBColumns.TABLE_USERINFO + " ADD COLUMN " + DBColumns.UserInfo.CITY + " TEXT ");
                    db.execSQL("ALTER TABLE " + DBColumns.TABLE_USERINFO + " ADD COLUMN " + DBColumns.UserInfo.COUNTRY + " TEXT ");
                    db.execSQL("ALTER TABLE " + DBColumns.TABLE_USERINFO + " ADD COLUMN " + DBColumns.UserInfo.CLOSED + " INTEGER ");
                    db.execSQL("ALTER TABLE " + DBColumns.TABLE_USERINFO + " ADD COLUMN " + DBColumns.UserInfo.LOGO + " TEXT ");

                    db.execSQL("ALTER TABLE " + DBColumns.TABLE_USERINFO + " ADD COLUMN " + DBColumns.UserInfo.PROVINCE + " TEXT ");
                    db.execSQL("ALTER TABLE " + DBColumns.TABLE_USERINFO + " ADD COLUMN " + DBColumns.UserInfo.OPEN_ID + " TEXT ");

                    if (!checkColumnExist(db, DBColumns.TABLE_USERINFO, DBColumns.UserInfo.UID))
                        db.execSQL("ALTER TABLE " + DBColumns.TABLE_USERINFO + " ADD COLUMN " + DBColumns.UserInfo.UID + "  TEXT");
                    if (!checkColumnExist(db, DBColumns.TABLE_USERINFO, DBColumns.UserInfo.LOCAL_LOGINTYPE))
                        db.execSQL("ALTER TABLE " + DBColumns.TABLE_USERINFO + " ADD COLUMN " + DBColumns.UserInfo.LOCAL_LOGINTYPE + "  INTEGER");
                }

                // Guarded by checkColumnExist, so a file that already has LOGIN_TYPE does not
                // throw here.
                if (oldVersion < 17) {
					if (!checkColumnExist(db, DBColumns.TABLE_LOGININFO, DBColumns.LoginInfo.LOGIN_TYPE))
						db.execSQL("ALTER TABLE " + DBColumns.TABLE_LOGININFO + " ADD COLUMN " + DBColumns.LoginInfo.LOGIN_TYPE + "   INTEGER");
				}
                // These push_data steps catch Throwable themselves, so a failure is logged at INFO
                // and does not trigger the reset. For example, in a file without push_data,
                // checkColumnExist returns false and the ALTER throws and is caught here. onOpen
                // then creates push_data with both columns.
                try {
                    // This runs when the stored version is 17 or lower.
                    if (oldVersion <= 17) {
                        if (!checkColumnExist(db, DBColumns.TABLE_PUSH_DATA, DBColumns.PushDataTable.ADD_TIME)) {
                            db.execSQL("ALTER TABLE " + DBColumns.TABLE_PUSH_DATA + " ADD COLUMN " + DBColumns.PushDataTable.ADD_TIME + "   INTEGER");
                        }
                    }
                } catch (Throwable e) {
                    WnsTracer.autoTrace(WnsTracer.INFO, "db", "", e);
                }


                try {
                    // Version 18 files reach only this step, which adds src.
                    if (oldVersion <= 18) {
                        if (!checkColumnExist(db, DBColumns.TABLE_PUSH_DATA, DBColumns.PushDataTable.SRC)) {
                            db.execSQL("ALTER TABLE " + DBColumns.TABLE_PUSH_DATA + " ADD COLUMN " + DBColumns.PushDataTable.SRC + "   INTEGER");
                        }
                    }
                } catch (Throwable e) {
                    WnsTracer.autoTrace(WnsTracer.INFO, "db", "", e);
                }
            }
        } catch (SQLException e) {
            WnsTracer.autoTrace(WnsTracer.ERROR, "Ticket/Account", "Database Exception : ", e);
            // If the reset also fails, the error is logged and the file keeps whatever schema it
            // had reached.
            try {
                deleteAllTable(db);
                onCreate(db);
            } catch (SQLException e2) {
                WnsTracer.autoTrace(WnsTracer.ERROR, "Ticket/Account", "WTF...", e2);
            }
        }
    }

    /**
     * Drops every table except IpInfo and recreates them, discarding all stored accounts, tickets
     * and push data whatever the versions are.
     */
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        WnsTracer.autoTrace(WnsTracer.ERROR, "Ticket/Account", "Downgrade database from version " + oldVersion + " to " + newVersion, null);

        if (db == null) {
            WnsTracer.autoTrace(WnsTracer.ERROR, "Ticket/Account", "Database Object is NULL", null);
            return;
        }
        try {
            deleteAllTable(db);
            onCreate(db);
        } catch (SQLException e) {
            WnsTracer.autoTrace(WnsTracer.ERROR, "Ticket/Account", "Database onDowngrade exception", e);
        }
    }

    /**
     * The four drops run in one transaction. If one throws, setTransactionSuccessful is skipped
     * and endTransaction in finally rolls all of them back.
     */
    private void deleteAllTable(SQLiteDatabase db) {
        if (db == null) {
            WnsTracer.autoTrace(WnsTracer.ERROR, "Ticket/Account", "Database Object is NULL", null);
            return;
        }
        try {
            db.beginTransaction();
            db.execSQL("DROP TABLE IF EXISTS " + DBColumns.TABLE_USERINFO);
            db.execSQL("DROP TABLE IF EXISTS " + DBColumns.TABLE_LOGININFO);
            db.execSQL("DROP TABLE IF EXISTS " + DBColumns.TABLE_A2TICKETS);
            db.execSQL("DROP TABLE IF EXISTS " + DBColumns.TABLE_PUSH_DATA);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            WnsTracer.autoTrace(WnsTracer.ERROR, "Ticket/Account", "Database deleteAllTable exception", e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Reports whether a table has a column by reading the column names of an empty result. LIMIT 0
     * returns no rows, but the cursor still carries the header, and getColumnIndex gives -1 for a
     * missing name. A missing table makes rawQuery throw, which is logged and yields false. The
     * cursor is closed in every case.
     */
    private boolean checkColumnExist(SQLiteDatabase db, String tableName,
                                     String columnName) {
        boolean result = false;
        Cursor cursor = null;
        try {
            String sql = "SELECT * FROM " + tableName + " LIMIT 0";
            cursor = db.rawQuery(sql, null);
            result = (null != cursor && cursor.getColumnIndex(columnName) != -1);
        } catch (Throwable e) {
            WnsTracer.autoTrace(WnsTracer.INFO, "db", "", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }
}
