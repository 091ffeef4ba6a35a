/*
 * Abstract contract for resetting, advancing through and saving ServerProfile entries.
 */
package com.tencent.wns.session;

public abstract class IServerManager {

    public abstract ServerProfile[] reset(boolean all);
    public abstract boolean isNeedReset();
    public abstract ServerProfile[] getNext(ServerProfile sd, int state);
    public abstract boolean save(ServerProfile sd);
    
}
