/*
 * Declares the safe-mode contract: two crashInc overloads that count a crash of a given CrashType
 * for a uin and return the count, notification callbacks that take a mask or nothing, and
 * getUpdateUrl. Int operation codes numbered 0 to 7 are set between the methods.
 */
package com.tencent.safemode;

public interface ISafeMode {
    /***
     * 统计crash次数--核心接口
     * @return crash次数
     */
    int crashInc(long uin, long currentTime, SafeModeConst.CrashType type);

    /***
     * 统计crash次数--核心接口
     * @return crash次数
     */
    int crashInc(long uin, SafeModeConst.CrashType type);

    int CRASH_INC = 0;

    /***
     * 自动清理提示--核心接口
     */
    int AUTO_CLEAR_CRASH = 1;
    void autoClearNotify(int mask);

    int AUTO_CLEAR_NOTIFY = 2;
    /***
     * 进入安全模式
     */
    int ENTER_SAFEMODE = 3;

    /***
     * 获取更新的url--核心接口，返回是url
     */
    int GET_UPDATE_URL = 4;
    String getUpdateUrl();

    int ONE_KEY_RECOVERY_NOTIFY = 5;
    void oneKeyRecoveryNotify(int mask);
    /***
     * 更新提示
     */
    int UPDATE_NOTIFY = 6;
    void updateNotify();
    int CLEAR_TICKET = 7;
}
