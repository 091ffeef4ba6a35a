/*
 * Keeps account data on an Android SQLite database in four tables: B2 tickets in LoginInfo, A2
 * tickets in A2Tickets, user profiles in UserInfo and push messages in push_data. Ticket fields
 * are encrypted by a Cryptor chosen from the row's stored version. Rows read with an older version
 * are written back in the current format. Updates go through atomicUpdateOrInsert, and deletes
 * also hold DB_WRITE_LOCK, so an update and its insert step cannot interleave with another writer.
 * Most methods log failures through WnsTracer and return false, null or an empty result, but the
 * push-data reads let exceptions escape.
 */
package com.tencent.wns.account.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tencent.base.Global;
import com.tencent.wns.data.A2Ticket;
import com.tencent.wns.data.AccountInfo;
import com.tencent.wns.data.B2Ticket;
import com.tencent.wns.data.Const;
import com.tencent.wns.data.PushData;
import com.tencent.wns.data.UserId;
import com.tencent.wns.debug.WnsTracer;
import com.tencent.wns.util.crypt.Cryptor;
import com.tencent.wns.util.crypt.DesCryptor;
import com.tencent.wns.util.crypt.DesCryptorV9;
import com.tencent.wns.util.crypt.EmptyCryptor;
import com.tencent.wns.util.crypt.TeaCryptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * SQLite-backed AbsStorage; every operation fetches the database from dbHelper at call time
 * instead of caching it.
 */
public class DBStorage extends AbsStorage {
    /**
     * Set to null by destroy; the constructor is the only place that assigns it.
     */
    private DBHelper dbHelper;
    /**
     * Monitor held around update-then-insert and delete steps. The synchronized methods lock on
     * the instance itself, a separate monitor, so holding one does not exclude callers of the
     * other.
     */
    protected final Object DB_WRITE_LOCK = new Object();

    /**
     * Only builds the helper; no database is opened here.
     */
    public DBStorage(Context context) {
        this.dbHelper = new DBHelper(context);
    }

    /**
     * Closes the helper once and nulls the field; a second call does nothing because of the null
     * check, and a close failure is only logged.
     */
    @Override
    public void destroy() {
        if (dbHelper != null) {
            try {
                this.dbHelper.close();
            } catch (Exception e) {
                WnsTracer.autoTrace(WnsTracer.ERROR, "Ticket/Account",
                        "dbHelper close exception", e);
            }
            dbHelper = null;
        }
    }

    /**
     * Reversed sense: returns true when the call must abort, meaning args is null or account is
     * null or empty. It logs a single generic message in that case.
     */
    private boolean checkNullArgs(String account, Object args) {
        if (args == null || TextUtils.isEmpty( account )) {
            WnsTracer.autoTrace(WnsTracer.ERROR, "Ticket/Account", "args is null", null);
            return true;
        }
        return false;
    }

    /**
     * Null-tolerant close; a failure is logged so it cannot mask the caller's result or exception
     * in a finally block.
     */
    private void closeCursor(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e2) {
                WnsTracer.autoTrace(WnsTracer.ERROR, "Ticket/Account", "cursor close err", e2);
            }
        }
    }

    /**
     * Encrypts the ticket with the current version and upserts it keyed by account plus login
     * type, so one account can hold a B2 row per login type.
     */
    @Override
    public boolean updateB2Ticket(String account, B2Ticket b2, int loginType) {
        SQLiteDatabase db = dbHelper.getDB();
        if (checkNullArgs(account, db)) {
            return false;
        }
        try {
            // A null ticket yields null values; atomicUpdateOrInsert then logs and writes nothing,
            // and this method still returns true.
            ContentValues cv = obtainContentValue(account,  b2,loginType);
            this.atomicUpdateOrInsert("LoginInfo", "account=?   and  LOGIN_TYPE=? ",
                    new String[] {
                            account
                           ,String.valueOf(loginType)
                    }, cv);
            return true;
        } catch (Exception e) {
            WnsTracer.autoTrace(WnsTracer.ERROR, "Ticket/Account", "db exception", e);
            return false;
        }
    }

    @Override
    public B2Ticket getB2Ticket(String account, int loginType) {
        SQLiteDatabase db = dbHelper.getDB();
        if (checkNullArgs(account, db)) {
            return null;
        }
        Cursor cursor = null;

        B2Ticket b2Ticket = null;
        try {
            // Columns are read by position below, so this select list fixes the index order:
            // B2_KEY 0, GTKEY_B2 1, UID 2, VERSION 3, A2Hash 4.
            cursor = db.rawQuery(
                    "select B2_KEY,GTKEY_B2,UID,VERSION,A2Hash from LoginInfo where account=?  and LOGIN_TYPE  =?",
                    new String[]{
                            account ,
                            String.valueOf(loginType)
                    });
            // Only the first matching row is used; with no row the method returns null.
            if (cursor != null && cursor.moveToNext()) {
                int version = cursor.getInt(3);

                // Decryption must use the cryptor of the stored version, not the current one. For
                // example, a row with VERSION 12 is decrypted with DesCryptorV9 keyed by the
                // account.
                Cryptor cryptor = getCryptor(version,  account);
                b2Ticket = new B2Ticket();

                b2Ticket.setB2(cryptor.decrypt(cursor.getBlob(0)));
                b2Ticket.setB2Gt(cryptor.decrypt(cursor.getBlob(1)));
                b2Ticket.setUid(cryptor.decrypt(cursor.getBlob(2)));
                b2Ticket.setA2Hash(cursor.getInt(4));
                // Long.valueOf throws NumberFormatException for a non-numeric account, which lands
                // in the Exception handler below.
                b2Ticket.setUin(Long.valueOf(account));
                b2Ticket.setVersion(version);

                // Rows at version 15 or below are re-encrypted. updateB2Ticket writes version 19,
                // which getCryptor maps to TeaCryptor, so the next read skips this branch.
                if (version <= 15) {
                    // rewrite the row with the current cryptor
                    updateB2Ticket(account,  b2Ticket,loginType);
                }
            }

        } catch (Exception e) {
            WnsTracer.autoTrace(WnsTracer.ERROR, "Ticket/Account", "db exception", e);
        } catch (NoSuchMethodError e) {
            WnsTracer.autoTrace(WnsTracer.ERROR, "Ticket/Account", "db exception", e);
        } finally {
            closeCursor(cursor);
        }

        return b2Ticket;
    }

    @Override
    public boolean deleteB2Ticket(String account, int loginType) {
        SQLiteDatabase db = dbHelper.getDB();
        if (checkNullArgs(account, db)) {
            return false;
        }
        synchronized (DB_WRITE_LOCK) {
            try {
                int ret = db.delete("LoginInfo", "account=?  and  LOGIN_TYPE=?",
                        new String[] { account, String.valueOf(loginType) });
                return ret > 0;
            } catch (Exception e) {
                WnsTracer.autoTrace(WnsTracer.ERROR, "Ticket/Account", "db exception", e);
                return false;
            }
        }

    }

    /**
     * Builds a LoginInfo row. Every field is encrypted with the cryptor for version 19, and that
     * same number is stored in VERSION so a later read picks the matching cryptor.
     */
    private ContentValues obtainContentValue(String account,  B2Ticket b2Ticket,int loginType) {
        if (checkNullArgs(account, b2Ticket)) {
            return null;
        }
        ContentValues cv = new ContentValues();
        int version = 19;
        Cryptor cryptor = getCryptor(version,  account);

        cv.put("account", account);
        cv.put("B2_KEY",cryptor.encrypt(b2Ticket.getB2()));
        cv.put("GTKEY_B2",cryptor.encrypt(b2Ticket.getB2Gt()));
        cv.put("UID",cryptor.encrypt(b2Ticket.getUid()));
        cv.put("VERSION", version);
        cv.put("A2Hash",b2Ticket.getA2Hash());
        cv.put("LOGIN_TYPE", loginType);

        return cv;
    }

    /**
     * Builds an A2Tickets row. All five ticket fields go through getA2Cryptor, and version 19 is
     * stored so createA2FromDB takes its decrypting branch on the next read.
     */
    private ContentValues obtainContentValue(String account, A2Ticket a2Ticket) {
        if (checkNullArgs(account, a2Ticket)) {
            return null;
        }
        ContentValues cv = new ContentValues();
        int version = 19;
        Cryptor cryptor = getA2Cryptor(version,  account);

        cv.put("account", account);

        cv.put("a2", cryptor.encrypt(a2Ticket.getA2()));
        cv.put("skey",cryptor.encrypt(a2Ticket.getSkey()));
        cv.put("vkey",cryptor.encrypt(a2Ticket.getVkey()));
        cv.put("openid",cryptor.encrypt(a2Ticket.getOpenid()));
        cv.put("openkey",cryptor.encrypt(a2Ticket.getOpenkey()));
        cv.put("version", version);

        return cv;
    }


    /**
     * Maps a profile onto UserInfo columns without encryption. The login time goes into the column
     * spelled longinTime, and the two booleans are stored as integers.
     */
    private ContentValues obtainContentValue(AccountInfo accountInfo) {
        if (accountInfo == null) {
            return null;
        }
        ContentValues cv = new ContentValues();

        cv.put("age",accountInfo.getAge());
        cv.put("faceId", accountInfo.getFaceId());
        cv.put("gender", accountInfo.getGender());
        cv.put("longinTime", accountInfo.getLoginTime());
        cv.put("nickName", accountInfo.getNickName());
        cv.put("loginType", accountInfo.getLoginType());
        cv.put("sig", accountInfo.getA1());
        cv.put("skey", accountInfo.getSkey());
        cv.put("account", accountInfo.getNameAccount());
        cv.put("uin", accountInfo.getUinStr());
        cv.put("uid", accountInfo.getUid());
        cv.put("local_loginType", accountInfo.getLocalLoginType());
        cv.put("REGISTER",accountInfo.isRegister());
        cv.put("CITY", accountInfo.getCity());
        cv.put("COUNTRY", accountInfo.getCountry());
        cv.put("CLOSED", accountInfo.isClosed());
        cv.put("LOGO", accountInfo.getLogo());
        cv.put("PROVINCE", accountInfo.getProvince());

        cv.put("OPEN_ID", accountInfo.getOpenId());
        return cv;
    }

    @Override
    public AccountInfo getUserInfo(String account) {
        SQLiteDatabase db = dbHelper.getDB();
        if (checkNullArgs(account, db)) {
            return null;
        }
        AccountInfo accountInfo = null;
        Cursor cursor = null;
        try {
            cursor = db.query("UserInfo", null, "uid=? or uin = ? or account=?", new String[] {
                    account, account,account
            }, null, null, null);
            if (cursor != null && cursor.moveToNext()) {

                accountInfo = readAccountFromCursor(cursor);
            }

        } catch (Exception e) {
            WnsTracer.autoTrace(WnsTracer.ERROR, "Ticket/Account", "db exception", e);
        } finally {
            closeCursor(cursor);
        }

        return accountInfo;
    }

    @Override
    public boolean updateUserInfo(AccountInfo accountInfo) {
        SQLiteDatabase db = dbHelper.getDB();
        if (null == db || null == accountInfo) {
            WnsTracer.autoTrace(WnsTracer.ERROR, "Ticket/Account",
                    "db or AccountInfo is null", null);
            return false;
        }
        String account = accountInfo.getNameAccount();
        String uid = accountInfo.getUid();
        long uin = accountInfo.getUin();

        if (TextUtils.isEmpty(account) && TextUtils.isEmpty(uid) && uin <= 0)
            return false;

        try {
            // Collects each distinct non-empty key once, so at most three and, after the guard
            // above, at least one.
            String[] tempKeys = new String[3];
            String[] whereArgs;
            int length = 0;
            if (!TextUtils.isEmpty(account)) {
                tempKeys[length++] = account;
            }
            if (!TextUtils.isEmpty(uid) && !uid.equals(account)) {
                tempKeys[length++] = uid;
            }
            if (uin > 0) {
                String uinStr = String.valueOf(uin);
                if (!uinStr.equals(uid) && !uinStr.equals(account)) {
                    tempKeys[length++] = uinStr;
                }
            }

            // The key list is repeated once per IN clause. For example, account alice, uid u1 and
            // uin 123 give length 3, so whereArgs holds alice,u1,123 three times and each
            // placeholder is ?,?,?.
            whereArgs = new String[length * 3];
            for (int i = 0; i < 3; i++) {
                // Copy i fills slots i*length up to (i+1)*length-1, matching the order of the
                // account, uin and uid clauses.
                System.arraycopy(tempKeys, 0, whereArgs, i * length, length);
            }

            // Builds one ? per key. With a uid equal to the account, length is 2 and this yields
            // ?,?.
            StringBuilder placeHolder = new StringBuilder();
            placeHolder.append("?");
            for (int i = 1; i < length; i++) {
                placeHolder.append(",?");
            }

            ContentValues cv = obtainContentValue(accountInfo);
            // Any existing row whose account, uin or uid equals any key is overwritten, so
            // profiles recorded under different identifiers of one user collapse into the same
            // row.
            atomicUpdateOrInsert("UserInfo", "account in ("+placeHolder+") or uin  in  ("+placeHolder+")  or "
                    + "uid in  ("+placeHolder+")  ",whereArgs,
                    cv);
            return true;
        } catch (Exception e) {
            WnsTracer.autoTrace(WnsTracer.ERROR, "Ticket/Account", "db exception", e);
            return false;
        }
    }

    @Override
    public boolean deleteUserInfo(String uid) {
        SQLiteDatabase db = dbHelper.getDB();
        if (checkNullArgs(uid, db)) {
            return false;
        }
        synchronized (DB_WRITE_LOCK) {
            try {
                int ret = db.delete("UserInfo", "uid=? or uin = ? or account=?", new String[] {
                        uid,uid,uid
                });
                return ret > 0;
            } catch (Exception e) {
                WnsTracer.autoTrace(WnsTracer.ERROR, "Ticket/Account", "db exception", e);
                return false;
            }
        }

    }

    @Override
    public List<AccountInfo> getUserInfoList() {
        SQLiteDatabase db = dbHelper.getDB();
        List<AccountInfo> accountInfoList = new ArrayList<AccountInfo>();
        if (null == db) {
            WnsTracer.autoTrace(WnsTracer.ERROR, "Ticket/Account", "db is null", null);
            return accountInfoList;
        }
        Cursor cursor = null;
        try {
            cursor = db.query("UserInfo", null, null, null, null, null, "longinTime asc");
            while (cursor != null && cursor.moveToNext()) {
                AccountInfo accountInfo = readAccountFromCursor(cursor);
                accountInfoList.add(accountInfo);
            }
        } catch (Exception e) {
            WnsTracer.autoTrace(WnsTracer.ERROR, "Ticket/Account", "db exception", e);
        } finally {
            closeCursor(cursor);
        }
        return accountInfoList;
    }

    /**
     * Columns are looked up by name, so the query must select them all, as the null column list in
     * the two callers does. REGISTER and CLOSED count as true only when the stored value is 1.
     */
    private AccountInfo readAccountFromCursor(Cursor cursor) {
        AccountInfo accountInfo = new AccountInfo(cursor.getString(cursor.getColumnIndex("account")),
                cursor.getString(cursor.getColumnIndex("uin")),
                cursor.getInt(cursor.getColumnIndex("loginType")),
                cursor.getLong(cursor.getColumnIndex("longinTime")),
                cursor.getInt(cursor.getColumnIndex("age")),
                cursor.getInt(cursor.getColumnIndex("gender")),
                cursor.getInt(cursor.getColumnIndex("faceId")),
                cursor.getString(cursor.getColumnIndex("nickName")),
                cursor.getBlob(cursor.getColumnIndex("sig")),
                cursor.getBlob(cursor.getColumnIndex("skey")));
        String uid = cursor.getString(cursor.getColumnIndex("uid"));
        // The uin comes from the constructed AccountInfo, which received the uin column as a
        // string.
        UserId userId = new UserId(uid, accountInfo.getUin());
        accountInfo.setUserId(userId);
        accountInfo.setLocalLoginType(cursor.getInt(cursor.getColumnIndex("local_loginType")));
        accountInfo.setRegister(1 == cursor.getLong(cursor.getColumnIndex("REGISTER")));
        accountInfo.setCity(cursor.getString(cursor.getColumnIndex("CITY")));
        accountInfo.setClosed(1 == cursor.getLong(cursor.getColumnIndex("CLOSED")));
        accountInfo.setCountry(cursor.getString(cursor.getColumnIndex("COUNTRY")));
        accountInfo.setLogo(cursor.getString(cursor.getColumnIndex("LOGO")));
        accountInfo.setProvince(cursor.getString(cursor.getColumnIndex("PROVINCE")));
        accountInfo.setOpenId(cursor.getString(cursor.getColumnIndex("OPEN_ID")));
        return accountInfo;
    }

    /**
     * Maps a stored version to its cryptor: below 8 EmptyCryptor, exactly 8 DesCryptor, 9 to 15
     * DesCryptorV9 keyed by the account, and 16 or more TeaCryptor. The writers store 19, so new
     * B2 rows use TeaCryptor.
     */
    private Cryptor getCryptor(int version, String account) {
        if (version < 8) {
            return new EmptyCryptor();
        } else if (version == 8) {
            return new DesCryptor( Global.getContext());
        }else if (version <= 15){
            return new DesCryptorV9( Global.getContext(), account);
        }else {
            return new TeaCryptor();
        }
    }

    /**
     * Every A2 row, whatever its version, is read and written with DesCryptorV9 keyed by the
     * account; the version argument is not consulted.
     */
    private Cryptor getA2Cryptor(int version, String account) {
        return new DesCryptorV9( Global.getContext(), account);
    }

    @Override
    public boolean updateA2Ticket(String account, A2Ticket a2Ticket) {
        if (TextUtils.isEmpty(account)) {
            WnsTracer.autoTrace(WnsTracer.ERROR, "Ticket/Account",
                    "updateA2Ticket args illegal", null);
            return false;
        }
        try {
            ContentValues cv = obtainContentValue(account,  a2Ticket);
            this.atomicUpdateOrInsert("A2Tickets", "account=?", new String[] { account },
                    cv);
            return true;
        } catch (Exception e) {
            WnsTracer.autoTrace(WnsTracer.ERROR, "Ticket/Account", "db exception", e);
            return false;
        }
    }

    /**
     * Tries an update first and inserts only when no row changed. Holding DB_WRITE_LOCK across
     * both steps stops two writers from both seeing zero updated rows and inserting duplicates.
     * insertOrThrow lets an insert failure reach the caller's catch block.
     */
    private void atomicUpdateOrInsert(String table, String whereClause, String[] whereArgs, ContentValues values) {
        SQLiteDatabase db = dbHelper.getDB();
        if (db == null || TextUtils.isEmpty(table) || values == null) {
            WnsTracer.autoTrace(WnsTracer.ERROR, "Ticket/Account",
                    "atomicUpdateOrInsert args illegal", null);
            return;
        }
        synchronized (DB_WRITE_LOCK) {
            int ret = db.update(table, values, whereClause, whereArgs);
            if (ret <= 0) {
                db.insertOrThrow(table, null, values);
            }
        }
    }

    @Override
    public A2Ticket getA2Ticket(String account) {
        SQLiteDatabase db = dbHelper.getDB();
        if (checkNullArgs(account, db)) {
            return null;
        }
        Cursor cursor = null;
        A2Ticket a2Ticket = null;
        try {
            cursor = db.rawQuery("select a2,skey,vkey,openid,openkey,version from A2Tickets where account=?",
                    new String[] { account });
            if (cursor != null && cursor.moveToNext()) {
                int version = cursor.getInt(cursor.getColumnIndex("version"));
                a2Ticket = createA2FromDB(account, cursor, version);

            }
        } catch (Exception e) {
            WnsTracer.autoTrace(WnsTracer.ERROR, "Ticket/Account", "db exception", e);
        } finally {
            closeCursor(cursor);
        }
        return a2Ticket;
    }

    /**
     * Turns the current cursor row into an A2Ticket. The a2 field is always decrypted, but the
     * other four fields are decrypted only for newer versions or version 11. The cursor must be
     * positioned on a row that includes a version column.
     */
    private A2Ticket createA2FromDB(String account, Cursor cursor, int version) {
        Cryptor cryptor = getA2Cryptor(version,  account);
        A2Ticket ticket = new A2Ticket();
        ticket.setA2(cryptor.decrypt(cursor.getBlob(cursor.getColumnIndex("a2"))));
        if (version < Const.Database.VERSION_A2_ENCRYPT && version!= 11) { // older rows keep these fields unencrypted
            ticket.setSkey(cursor.getBlob(cursor.getColumnIndex("skey")));
            ticket.setVkey(cursor.getBlob(cursor.getColumnIndex("vkey")));
            ticket.setOpenid(cursor.getBlob(cursor.getColumnIndex("openid")));
            ticket.setOpenkey(cursor.getBlob(cursor.getColumnIndex("openkey")));
        }else {
            ticket.setSkey(cryptor.decrypt(cursor.getBlob(cursor.getColumnIndex("skey"))));
            ticket.setVkey(cryptor.decrypt(cursor.getBlob(cursor.getColumnIndex("vkey"))));
            ticket.setOpenid(cryptor.decrypt(cursor.getBlob(cursor.getColumnIndex("openid"))));
            ticket.setOpenkey(cryptor.decrypt(cursor.getBlob(cursor.getColumnIndex("openkey"))));
        }

        ticket.setVersion(version);

        if (version < Const.Database.VERSION_A2_ENCRYPT && version!= 11) { // rewrite older rows in the current format
            // Writing the row back stores version 19 with every field encrypted, so the next read
            // decrypts all of them.
            updateA2Ticket(account, ticket);
        }
        return ticket;
    }

    @Override
    public boolean deleteA2Ticket(String account) {
        SQLiteDatabase db = dbHelper.getDB();
        if (checkNullArgs(account, db)) {
            return false;
        }
        synchronized (DB_WRITE_LOCK) {
            try {
                int ret = db.delete("A2Tickets", "account=?", new String[] { account });
                return ret > 0;
            } catch (Exception e) {
                WnsTracer.autoTrace(WnsTracer.ERROR, "Ticket/Account", "db exception", e);
                return false;
            }
        }

    }

    @Override
    public HashMap<String, A2Ticket> getA2TicketList() {
        SQLiteDatabase db = dbHelper.getDB();
        HashMap<String, A2Ticket> mapA2Tickets = new HashMap<String, A2Ticket>();
        if (null == db) {
            WnsTracer.autoTrace(WnsTracer.ERROR, "Ticket/Account", "db is null", null);
            return mapA2Tickets;
        }
        Cursor cursor = null;
        try {
            cursor = db.query("A2Tickets", null, null, null, null, null, "account DESC");
            while (cursor != null && cursor.moveToNext()) {
                int version = cursor.getInt(cursor.getColumnIndex("version"));
                String account = cursor.getString(cursor.getColumnIndex("account"));
                A2Ticket a2Ticket = createA2FromDB(account,cursor, version);
                mapA2Tickets.put(account, a2Ticket);
            }
        } catch (Exception e) {
            WnsTracer.autoTrace(WnsTracer.ERROR, "Ticket/Account", "db exception", e);
        } finally {
            closeCursor(cursor);
        }

        return mapA2Tickets;
    }

    @Override
    public synchronized boolean dropTable(String table) {

        SQLiteDatabase db = dbHelper.getDB();
        if (checkNullArgs(table, db)) {
            return false;
        }

        synchronized (DB_WRITE_LOCK) {
            try {
                db.delete(table, null, null);
                return true;
            } catch (Exception e) {
                WnsTracer.autoTrace(WnsTracer.ERROR, "Ticket/Account", "db exception", e);
                return false;
            }
        }
    }

    @Override
    public synchronized long addPushData(long uin, PushData pushData, byte src) {
        SQLiteDatabase db = dbHelper.getDB();
        if (db != null) {
            ContentValues values = getPushContentValues(uin, pushData, src);
            return db.insert("push_data", null, values);
        }
        return -1;
    }

    @Override
    public synchronized int delOldPushDataByTime(long uin, long time) {
        SQLiteDatabase db = dbHelper.getDB();
        if (db != null) {
            synchronized (DB_WRITE_LOCK) {
                return db.delete("push_data", "time<=" + time + " and "
                        + "uin" + "=" + uin, null);
            }
        }
        return -1;
    }

    @Override
    public synchronized PushData[] getAllPushData(long uin) {
        SQLiteDatabase db = dbHelper.getDB();
        if (db != null) {
            Cursor c = null;
            int index = 0;
            PushData[] datas = null;
            try {
                c = db.rawQuery("select * from push_data where uin=? order by time asc ",
                        new String[] { String.valueOf(uin) });
                datas = new PushData[c.getCount()];
                while (c.moveToNext()) {
                    datas[index++] = getPushDataFromCursor(c);
                }
            } finally {
                closeCursor(c);
            }
            return index > 0 ? datas : new PushData[0];
        }
        return new PushData[0];
    }

    /**
     * The src byte is stored as an integer and narrowed back to a byte by getPushDataFromCursor.
     */
    private ContentValues getPushContentValues(long uin, PushData pushData, byte src) {
        ContentValues values = new ContentValues();
        values.put("time", pushData.getTime());
        values.put("add_time", pushData.getAddTime());
        values.put("data", pushData.getData());
        values.put("uin", uin);
        values.put("src", src);
        return values;
    }

    private PushData getPushDataFromCursor(Cursor c) {
        PushData d = PushData.create();
        d.setTime(c.getLong(c.getColumnIndex("time")));
        d.setData(c.getBlob(c.getColumnIndex("data")));
        d.setAddTime(c.getLong(c.getColumnIndex("add_time")));
        d.setSrc((byte) c.getInt(c.getColumnIndex("src")));
        return d;
    }

    @Override
    public synchronized PushData[] getPushDataByTime(long uin, long currentLoginTime) {
        SQLiteDatabase db = dbHelper.getDB();
        if (db != null) {
            Cursor c = null;
            int index = 0;
            PushData[] datas = null;
            try {
                c = db.rawQuery("select * from push_data where uin=? and time>= ? order by time asc ",
                        new String[] { String.valueOf(uin), String.valueOf(currentLoginTime) });
                datas = new PushData[c.getCount()];
                while (c.moveToNext()) {
                    datas[index++] = getPushDataFromCursor(c);
                }
            } finally {
                closeCursor(c);
            }
            return index > 0 ? datas : new PushData[0];
        }
        return new PushData[0];
    }

    @Override
    public synchronized int delExpiredPush(long uin,long currentTime) {
        SQLiteDatabase db = dbHelper.getDB();
        if (db != null) {
            synchronized (DB_WRITE_LOCK) {
                return db.delete("push_data", "uin=? and time< ? ",
                        new String[] {String.valueOf( uin),String.valueOf( currentTime )});
            }
        }
        return 0;
    }

}
