/*
 * Callback contract through which session code reports the outcomes of opening a session, B2
 * login, heartbeat, push registration, state changes, errors and ping failures. Every method
 * except onMasterSessionUpdate returns a boolean.
 */
package com.tencent.wns.session;

import com.tencent.wns.data.B2Ticket;
import com.tencent.wns.data.protocol.Request;

public interface ISessionManagerListener {

    public boolean onOpenSessionResult(long wid, int result);

    public boolean onB2LoginResult(long wid, int result, B2Ticket t);

    public boolean onHeartBeatResult(long wid, int result, byte[] data, byte scene, Request req);
    
    public boolean onPushRegister(long wid, int result, byte[] data, Request req);

    public boolean onSessionStateChanged(int oldState, int newState);
    
    public boolean onError(int code, String errMessage, Object param);

    public boolean onPingFailed(int errorCount);
    
    public boolean onNewSession();
    
    public void onMasterSessionUpdate();
    
}
