/*
 * Holds shared safe-mode constants: the scenes that can lead into safe mode, the two crash kinds
 * counted by crashInc, and bit flags for which handling options to display.
 */
package com.tencent.safemode;

public final class SafeModeConst {
    /**
     * 安全模式场景
     */
    public enum SafeModeScene {
        START_CRASH_JAVA,
        START_CRASH_NATIVE,
        LOGIN_FAIL,
        UID_NOT_MATCH,
        NORMAL_CRASH,
        DB_FAIL,
        UNKNOWN
    }

    /***
     * crash统计
     * 包括java
     * 和native
     */
    public enum CrashType {
        JAVA_CRASH,
        NATIVE_CRASH,
    }

    /***
     * 显示处理项mask
     */
    public static final class DisplayBit {
        public static final int AUTO_REPAIR = 1;
        public static final int ONE_KEY_RECOVERY = 2;
        public static final int UPDATE_URL = 4;
        /**
         * Each flag is its own power of two, so ALL_OP is 1|2|4 = 7 and any subset can be tested
         * with a bitwise AND.
         */
        public static final int ALL_OP = AUTO_REPAIR | ONE_KEY_RECOVERY | UPDATE_URL;
    }
}
