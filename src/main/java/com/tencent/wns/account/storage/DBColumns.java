/*
 * Holds the SQL identifiers and column type strings that DBHelper concatenates into its CREATE
 * TABLE and ALTER TABLE statements. Top-level constants name the tables and the shared _id key.
 * Each nested class lists one table's columns, and only LoginInfo and PushDataTable also carry
 * type strings.
 */
package com.tencent.wns.account.storage;

public class DBColumns {
    /**
     * Every table in DBHelper declares this column as ID_TYPE followed by PRIMARY KEY
     * autoincrement, which gives an INTEGER rowid alias.
     */
    public static final String ID = "_id";
    public static final String ID_TYPE = "INTEGER";

    /**
     * The nested classes are package-private, so only this package can read these names. Each
     * string is the literal column name inside existing database files, so editing one leaves old
     * data unreachable unless onUpgrade adds or migrates the column.
     */
    static final class UserInfo {
        public static final String ACCOUNT = "account";
        public static final String UIN = "uin";
        public static final String LOGINTYPE = "loginType";
        public static final String PASSWORDSIG = "sig";
        public static final String SKEY = "skey";
        public static final String AGE = "age";
        public static final String FACEID = "faceId";
        public static final String GENDER = "gender";
        /**
         * The stored column is named longinTime, and this constant must keep exactly that text to
         * match tables already on disk.
         */
        public static final String LOGINTIME = "longinTime";
        public static final String NICKNAME = "nickName";

        public static final String UID = "uid";
        public static final String LOCAL_LOGINTYPE = "local_loginType";

        /**
         * onUpgrade adds these seven columns, together with uid and local_loginType, to UserInfo
         * tables from files older than version 15.
         */
        public static final String REGISTER = "REGISTER";
        public static final String COUNTRY = "COUNTRY";
        public static final String PROVINCE = "PROVINCE";
        public static final String CITY = "CITY";
        public static final String LOGO = "LOGO";
        public static final String CLOSED = "CLOSED";
        public static final String OPEN_ID = "OPEN_ID";
    }

    static final class IpInfo {
        public static final String IP_ADDRESS = "ip";
        public static final String PORT = "port";
        public static final String TYPE = "type";
        public static final String PLMN = "mccmnc";
    }

    static final class LoginInfo {
        public static final String ACCOUNT = "account";
        public static final String B2_KEY = "B2_KEY";
        public static final String GTKEY_B2 = "GTKEY_B2";
        public static final String UID = "UID";
        public static final String VER = "VERSION";
        public static final String A2HASH = "A2Hash";
		public static final String LOGIN_TYPE = "LOGIN_TYPE";

        /**
         * Each type string is pasted after its column name, so createB2TicketListTable produces
         * fragments such as account TEXT and UID BLOB.
         */
        public static final String ACCOUNT_TYPE = "TEXT";
        public static final String B2_KEY_TYPE = "BLOB";
        public static final String GTKEY_B2_TYPE = "BLOB";
        public static final String UID_TYPE = "BLOB";
        public static final String VER_TYPE = "INTEGER";
        public static final String A2HASH_TYPE = "INTEGER";
		public static final String LOGIN_TYPE_TYPE = "INTEGER";
    }

    static final class A2Info {
        public static final String ACCOUNT = "account";
        public static final String A2_KEY = "a2";
        public static final String S_KEY = "skey";
        public static final String V_KEY = "vkey";
        public static final String OPEN_ID = "openid";
        public static final String VER = "version";
        public static final String OPEN_KEY = "openkey";
    }

    /**
     * 推送消息存储表，用于SDK存储推送消息
     */
    static final class PushDataTable {
        /**
         * add_time is new in version 18 and src in version 19. onUpgrade adds each one to older
         * push_data tables when it is missing.
         */
        public static final String TIME = "time";
        public static final String ADD_TIME = "add_time";
        public static final String DATA = "data";
        public static final String UIN = "uin";
        public static final String SRC = "src";

        public static final String TIME_TYPE = "INTEGER";
        public static final String ADD_TIME_TYPE = "INTEGER";
        public static final String DATA_TYPE = "BLOB";
        public static final String UIN_TYPE = "INTEGER";
        public static final String SRC_TYPE = "INTEGER";
    }

    /**
     * deleteAllTable drops four of these five tables and leaves IpInfo in place.
     */
    public static final String TABLE_USERINFO = "UserInfo";
    public static final String TABLE_LOGININFO = "LoginInfo";
    public static final String TABLE_IPINFO = "IpInfo";
    public static final String TABLE_A2TICKETS = "A2Tickets";
    public static final String TABLE_PUSH_DATA = "push_data";

}
