/*
 * Contract for server selection: an initial batch from reset, further servers after failures,
 * saving, and support checks.
 */
package com.tencent.wns.session;

public abstract class IServerManager {
    abstract public ServerProfile[] reset(boolean isBackGroud);
    abstract public boolean isNeedReset();
    abstract public ServerProfile[] getNext(ServerProfile failserver, int failReason);
    abstract public boolean save(ServerProfile serverProfile);
    abstract public boolean isSupport();
}
