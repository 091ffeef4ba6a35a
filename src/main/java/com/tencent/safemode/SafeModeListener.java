package com.tencent.safemode;

/**
 * Receives exit, restriction codes and operation reports; nothing returns to the caller.
 */
public interface SafeModeListener {
    /***
     * 通知退出
     */
    void exit();
    /***
     * 通知限制条件
     */
    void notifyRestrict(int res);

    /***
     * 上报安全模式操作
     * @param op 安全模式操作码
     * @param detail 操作建议和错误信息
     */
    void reportToMM(final String op, final String detail);
}
