/*
 * Declares the storage contract for login data: A2 tickets keyed by an id string, B2 tickets keyed
 * by id plus an int login type, account records keyed by account, and push messages grouped per
 * uin. Every member is abstract, so all behaviour comes from a subclass.
 */
package com.tencent.wns.account.storage;

import com.tencent.wns.data.A2Ticket;
import com.tencent.wns.data.AccountInfo;
import com.tencent.wns.data.B2Ticket;
import com.tencent.wns.data.PushData;

import java.util.HashMap;
import java.util.List;

public abstract class AbsStorage {
    public abstract void destroy();

    public abstract boolean dropTable(String tableName);

    public abstract boolean updateA2Ticket(String id, A2Ticket ticket);

    public abstract A2Ticket getA2Ticket(String id);

    public abstract boolean deleteA2Ticket(String id);

    public abstract boolean updateB2Ticket(String id, B2Ticket ticket, int loginType);

    public abstract B2Ticket getB2Ticket(String id, int loginType);

    public abstract boolean deleteB2Ticket(String id, int loginType);

    public abstract AccountInfo getUserInfo(String account);

    public abstract boolean updateUserInfo(AccountInfo userInfo);

    public abstract boolean deleteUserInfo(String account);

    public abstract List<AccountInfo> getUserInfoList();

    public abstract HashMap<String, A2Ticket> getA2TicketList();

    /**
     * 添加到推送表
     * @param src 推送数据源
     */
    public abstract long addPushData(long uin, PushData data, byte src);

    /**
     * Both push deletions and getPushDataByTime take a uin and a long cutoff. The contract fixes
     * only their int and array returns, so time units and boundary handling are left to the
     * subclass.
     */
    public abstract int delOldPushDataByTime(long uin, long time);

    public abstract PushData[] getPushDataByTime(long uin, long time);

    public abstract PushData[] getAllPushData(long uin);

    public abstract int delExpiredPush(long uin, long expireTime);

}
