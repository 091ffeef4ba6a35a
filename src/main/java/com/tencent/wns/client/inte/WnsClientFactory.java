/*
 * Hands out two service objects, each built by its Singleton holder's create() and fetched through
 * get(). One is a WnsClient, exposed as WnsService for third-party callers; the other is an
 * InternalWnsClient, exposed as InternalWnsService.
 */
package com.tencent.wns.client.inte;

import com.tencent.base.util.Singleton;
import com.tencent.wns.ipcclient.InternalWnsClient;
import com.tencent.wns.ipcclient.WnsClient;

public class WnsClientFactory
{
    private static final Singleton<WnsService> wnsClient = new Singleton<WnsService>() {
        @Override
        protected WnsService create() {
            return new WnsClient();
        }
    };
    public static WnsService getThirdPartyWnsService() {
        return wnsClient.get();
    }


    /**
     * This is a separate holder, so the internal service is a different object and class from the
     * third-party one.
     */
    private static final Singleton<InternalWnsService> internalWnsClient = new Singleton<InternalWnsService>() {
        @Override
        protected InternalWnsService create() {
            return new InternalWnsClient();
        }
    };
    public static InternalWnsService getInternalWnsService() {
        return internalWnsClient.get();
    }
}
