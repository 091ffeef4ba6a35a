package com.tencent.wns.account;

import com.tencent.wns.auth.AuthManager;
import com.tencent.wns.data.A2Ticket;
import com.tencent.wns.data.B2Ticket;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.wtlogin.WtHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 票据本地缓存（服务进程）
 *
 * B2 tickets are kept per uin in the LoginInfo table under the account's login type, with a memory
 * copy of the current and of the previous ticket (the previous one still decrypts answers to
 * packets sent before a B2 change).
 */
public class TicketDB extends AccountDB
{
    private static final String TAG = "Ticket/Account";

    private static final Map<Long, B2Ticket> b2Cache = Collections.synchronizedMap(new HashMap<Long, B2Ticket>());

    private static final Map<Long, B2Ticket> lastB2Cache = Collections.synchronizedMap(new HashMap<Long, B2Ticket>());

    /**
     * 保存B2票据，替换下来的票据留作上一个
     */
    public static void saveB2Ticket(long uin, B2Ticket ticket, int loginType)
    {
        if (ticket == null)
        {
            return;
        }
        B2Ticket old = getLocalB2Ticket(uin);
        if (old != null && !Arrays.equals(old.getB2(), ticket.getB2()))
        {
            lastB2Cache.put(uin, old);
        }
        b2Cache.put(uin, ticket);
        getStorage().updateB2Ticket(String.valueOf(uin), ticket, loginType);
        WnsLog.i(TAG, "save B2 of " + uin + ", loginType=" + loginType);
    }

    /**
     * 保存B2票据，登录类型按帐号记录取得
     *
     * @param keepLast 替换下来的票据是否留作上一个
     */
    public static void saveB2Ticket(long uin, B2Ticket ticket, boolean keepLast)
    {
        if (!keepLast)
        {
            lastB2Cache.remove(uin);
            b2Cache.remove(uin);
        }
        saveB2Ticket(uin, ticket, loginTypeOf(uin));
        if (!keepLast)
        {
            lastB2Cache.remove(uin);
        }
    }

    public static void saveB2Ticket(long uin, B2Ticket ticket)
    {
        saveB2Ticket(uin, ticket, true);
    }

    public static B2Ticket getLocalB2Ticket(long uin)
    {
        B2Ticket ticket = b2Cache.get(uin);
        if (ticket == null)
        {
            ticket = getStorage().getB2Ticket(String.valueOf(uin), loginTypeOf(uin));
            if (ticket != null)
            {
                b2Cache.put(uin, ticket);
            }
        }
        return ticket;
    }

    public static B2Ticket get_Last_LocalB2Ticket(long uin)
    {
        return lastB2Cache.get(uin);
    }

    public static void deleteB2Ticket(long uin)
    {
        b2Cache.remove(uin);
        lastB2Cache.remove(uin);
        getStorage().deleteB2Ticket(String.valueOf(uin), loginTypeOf(uin));
        WnsLog.w(TAG, "delete B2 of " + uin);
    }

    /**
     * B2和B2 GT都在才算有效
     */
    public static boolean checkB2Ticket(String nameAccount, long uin)
    {
        B2Ticket ticket = getLocalB2Ticket(uin);
        return ticket != null && ticket.getB2() != null && ticket.getB2Gt() != null;
    }

    /**
     * 帐号名的uin：数据库里没有时取登录SDK的(登录SDK签入的帐号名不一定是号码)
     */
    public static long toUin(String account)
    {
        long uin = AccountDB.toUin(account);
        return uin != 0 ? uin : WtHelper.getHelper().getUinByNameAccount(account);
    }

    public static A2Ticket getLocalA2Ticket(long uin)
    {
        return getLocalA2Ticket(String.valueOf(uin));
    }

    public static A2Ticket getLocalA2Ticket(String account)
    {
        return getCachedA2Ticket(account);
    }

    /**
     * VKey存在才算有效
     */
    public static boolean isVKeyAvaliable(String account)
    {
        A2Ticket ticket = getLocalA2Ticket(account);
        return ticket != null && ticket.getVkey() != null && ticket.getVkey().length > 0;
    }

    /**
     * 设备UID：B2票据带下的uid，没有时为null
     */
    public static byte[] getDeviceUID(long uin)
    {
        B2Ticket ticket = getLocalB2Ticket(uin);
        return ticket == null ? null : ticket.getUid();
    }

    private static int loginTypeOf(long uin)
    {
        return AuthManager.getInstance().getLoginType(String.valueOf(uin));
    }
}
