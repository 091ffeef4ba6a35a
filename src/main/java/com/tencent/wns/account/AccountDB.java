/*
 * Caches account records on top of a storage backend that is created lazily, and passes login
 * tickets straight through to that storage. Two synchronized static maps hold account name to uin
 * and uin to AccountInfo. toUin checks the name map and then storage. getAccountList loads the uin
 * map from storage until it gets a non-empty list. Saving and clearing an account update the uin
 * map and storage together.
 */
package com.tencent.wns.account;

import com.tencent.base.Global;
import com.tencent.base.util.StrUtils;
import com.tencent.wns.account.storage.AbsStorage;
import com.tencent.wns.account.storage.DBStorage;
import com.tencent.wns.data.A2Ticket;
import com.tencent.wns.data.AccountInfo;
import com.tencent.wns.data.B2Ticket;
import com.tencent.wns.data.Const;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 帐号信息本地缓存
 * 
 */
public class AccountDB
{
    /**
     * 帐号名和uin的映射
     */
    private static final Map<String, Long> uinCacheMap = Collections.synchronizedMap(new HashMap<String, Long>());

    /**
     * uin和帐号对象的映射
     */
    private static final Map<Long, AccountInfo> accCache = Collections.synchronizedMap(new HashMap<Long, AccountInfo>());

    /**
     * 是否已从存储加载过帐号列表
     */
    private static volatile boolean accListLoaded = false;

    /**
     * 帐号缓存接口实现
     */
    private static AbsStorage storage = null;

    /**
     * Creates the storage once, on first use, from Global's context; every storage-backed method
     * here goes through this call.
     */
    public static AbsStorage getStorage()
    {
        if (storage == null)
        {
            synchronized (AccountDB.class)
            {
                if (storage == null)
                {
                    storage = new DBStorage(Global.getContext());
                }
            }
        }
        return storage;
    }

    /**
     * 根据帐号获取uin
     * 
     * @param account
     * @return
     */
    public static long toUin(String account)
    {
        if (StrUtils.isTextEmpty(account))
        {
            return 0;
        }
        if (Const.Login.AnonymousAccount.equals(account))
        {
            return Const.Login.AnonymousUin;
        }

        // Strings shorter than 11 characters are tried as numeric uins first, so "12345" returns
        // 12345 without touching any cache, while "abc" or any longer string falls through to the
        // cache and storage lookup.
        if (account.length() < 11)
        {
            try
            {
                return Long.parseLong(account);
            }
            catch (NumberFormatException e)
            {
                // 忽略
            }
        }
        // 查缓存列表
        Long obj = uinCacheMap.get(account);
        if (obj != null)
        {
            return obj;
        }
        AccountInfo aInfo = getAccountInfoFromStorage(account);
        // Misses are not cached, so an unknown account queries storage again on every call and
        // keeps yielding 0.
        if (aInfo == null)
        {
            // 找不到，返回0
            return 0;
        }
        // 填充缓存
        long uin = aInfo.getUin();
        // Only successful lookups are remembered, and no method here removes entries from this
        // map, so a name keeps its uin even after clearAccountInfo.
        uinCacheMap.put(account, uin);
        return uin;
    }

    /**
     * 得到上次登陆的帐号
     * 
     * @return
     */
    public static AccountInfo lastLoginAccount()
    {
        AccountInfo aInfo = null;
        List<AccountInfo> aList = getAccountList();
        // A null list from storage is treated the same as an empty one.
        if (aList == null || aList.size() == 0)
        {
            // 一个帐号都没有
            return null;
        }
        else if (aList.size() == 1)
        {
            // 一个帐号
            aInfo = aList.get(0);
        }
        else
        {
            // 有多个帐号,排序后取最后一个
            Collections.sort(aList);
            // Sorting uses AccountInfo's natural ordering, and the greatest element is taken as
            // the last login.
            aInfo = aList.get(aList.size() - 1);
        }
        return aInfo;
    }

    /**
     * 得到所有帐号
     * 
     * @return
     */
    public static List<AccountInfo> getAccountList()
    {
        // Storage is read until it has given a non-empty list. After that, a new list built from
        // the cached values is returned.
        if (!accListLoaded)
        {
            List<AccountInfo> aList = getStorage().getUserInfoList();
            if (aList != null && !aList.isEmpty())
            {
                for (AccountInfo acc : aList)
                {
                    accCache.put(acc.getUin(), acc);
                }
                accListLoaded = true;
            }
            // If storage gave nothing and the cache is also empty, storage's own result is
            // returned, which may be null. If the cache holds accounts saved earlier, the copy
            // built below is returned instead.
            if (accListLoaded || accCache.isEmpty())
            {
                return aList;
            }
        }
        return new ArrayList<AccountInfo>(accCache.values());
    }

    public static AccountInfo getAccountInfo(String account)
    {
        // Looks up by the uin that toUin resolves. If that uin is not cached, which includes a
        // result of 0, the record is read from storage by name.
        return accCache.containsKey(toUin(account)) ? accCache.get(toUin(account)) : getAccountInfoFromStorage(account);
    }

    public static AccountInfo getAccountInfoFromStorage(String account)
    {
        return getStorage().getUserInfo(account);
    }

    /**
     * 得到所有有效A2 ticket
     * 
     * @return
     */
    public static HashMap<AccountInfo, A2Ticket> getCachedA2TicketList()
    {
        HashMap<String, A2Ticket> ticketMap = getStorage().getA2TicketList();
        HashMap<AccountInfo, A2Ticket> resu = new HashMap<>();
        // Each entry gets a new AccountInfo with only its name and uin set; resolving the uin
        // through toUin may query storage once per key.
        for (Map.Entry<String, A2Ticket> entry : ticketMap.entrySet())
        {
            AccountInfo aInfo = new AccountInfo();
            aInfo.setNameAccount(entry.getKey());
            aInfo.setUin(toUin(entry.getKey()));
            resu.put(aInfo, entry.getValue());
        }

        return resu;
    }

    public static void saveAccountInfo(String oprTag, AccountInfo accountInfo)
    {
        if (accountInfo != null)
        {
            accCache.put(accountInfo.getUin(), accountInfo);
            getStorage().updateUserInfo(accountInfo);
        }
        else
        {
            // A null record means the account named by oprTag should be removed.
            clearAccountInfo(oprTag);
        }
    }

    public static void clearAccountInfo(String account)
    {
        // Removes the record under its resolved uin, then deletes the stored copy by name.
        accCache.remove(toUin(account));
        getStorage().deleteUserInfo(account);
    }

    /**
     * 缓存a2
     * 
     * @param account
     * @param a2ticket
     */
    public static void cacheA2Ticket(String account, A2Ticket a2ticket)
    {
        getStorage().updateA2Ticket(account, a2ticket);
    }

    /**
     * 已废弃，不做任何操作
     * 
     * @param b2ticket
     */
    @Deprecated
    public static void cacheB2Ticket(long uin, B2Ticket b2ticket)
    {
    }

    /**
     * 取得缓存的A2 ticket
     * 
     * @param account
     * @return
     */
    public static A2Ticket getCachedA2Ticket(String account)
    {
        return getStorage().getA2Ticket(account);
    }

    public static B2Ticket getCachedB2Ticket(long uin, int loginType)
    {
        // B2 tickets are stored under the uin's decimal string together with the login type.
        return getStorage().getB2Ticket(String.valueOf(uin), loginType);
    }

    public static B2Ticket getCachedB2Ticket(long uin)
    {
        return getCachedB2Ticket(uin, 0);
    }

    public static B2Ticket getCachedB2Ticket(String sessionTag)
    {
        // sessionTag must be a decimal uin, or Long.valueOf throws NumberFormatException. Reads
        // the ticket for login type 0.
        return getCachedB2Ticket(Long.valueOf(sessionTag).longValue());
    }

    /**
     * 删除本地票据
     * 
     * @param account
     */
    public synchronized static void deleteLocalTicket(String account)
    {
        // Reason 0 is passed, and the two-argument overload does not read the reason.
        deleteLocalTicket(account, 0);
    }

    /**
     * 删除本地票据
     * 
     * @param account
     */
    public synchronized static void deleteLocalTicket(String account, int reason)
    {
        // Deletes the A2 ticket first, then the cached and stored account record. Both overloads
        // lock on the class, so they do not interleave with each other.
        getStorage().deleteA2Ticket(account);
        clearAccountInfo(account);
    }
}
