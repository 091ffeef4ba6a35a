/*
 * Keeps the tickets of an account whose uin comes from TicketDB. When a request fails with
 * CODE_LOGIN_CHECK and the VKey has expired, it refreshes the A2 ticket with a WtLoginTask.
 * Callbacks in afterUpdateCallbacks run only if that refresh succeeds. The list is its lock and is
 * cleared after each refresh, and updateTicketFinished is true while a refresh is running.
 */
package com.tencent.wns.service;

import com.tencent.wns.account.TicketDB;
import com.tencent.wns.data.Const;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.wtlogin.WtLoginListener;
import com.tencent.wns.wtlogin.WtLoginResult;
import com.tencent.wns.wtlogin.WtLoginTask;

public class WnsBizServant extends AbstractBizServant {

    public WnsBizServant(WnsBinder service, String[] savedInstance) {
		super(service, savedInstance);
	}

    public WnsBizServant(WnsBinder service, String nameAccount, boolean guest, boolean pushEnabled,
		   int pushFlag) {
		super(service, nameAccount, guest, pushEnabled, pushFlag);
	}

    public WnsBizServant(WnsBinder service, String nameAccount, boolean guest) {
		super(service, nameAccount, guest);
	}

    @Override
    public void setNameAccount(String account) {
        super.setNameAccount(account);
        // A null account maps to uin 0; any other goes through TicketDB.toUin.
        if (account == null) {
            setAccountUin(0);
        } else {
            setAccountUin(TicketDB.toUin(account));
        }
    }

    @Override
    protected boolean isVKeyAvaliable(String account) {
        return TicketDB.isVKeyAvaliable(account);
    }
    
    @Override
    protected void updateTicket(int errorCode) {
    	// With _ASSERT set, no refresh is attempted.
    	if(_ASSERT){
			return;
		}
    	
        // Locks the same list the completion listener locks. If the task finishes quickly, its
        // callback waits until this block has set the flag and left.
        synchronized (this.afterUpdateCallbacks) {

            // Only CODE_LOGIN_CHECK starts a refresh; any other errorCode leaves the callbacks and
            // flag untouched.
            WtLoginTask task = null;

            // -1234567: VKey expired
            if (errorCode == CODE_LOGIN_CHECK) {
                // 正常情况不能进入这里
                if (isVKeyAvaliable(this.getNameAccount())) {
                    // The VKey is still valid, so no login task is started.
                    return;
                }

                WnsLog.e(TAG, "VKey Protection : VKey Expired, Refresh Ticket First");
                // Asks for an A2 refresh using the WNS app id in both app id slots, plus the
                // client's own app id.
                task = new WtLoginTask(getNameAccount(), Const.WtLogin.ACTION_A2, null,
                        Const.WtLogin.APPID_WNS,
                        Const.WtLogin.APPID_WNS,
                        WnsGlobal.getClient().getAppId(), null);

                task.setListener(new WtLoginListener() {
                    @Override
                    public void onWtLoginComplete(WtLoginTask task,
                            WtLoginResult result) {
                        // Whether the login succeeds or fails, the flag goes back to false and the
                        // list is emptied. Queued callbacks run only when the error code is 0, so
                        // they are dropped after a failed refresh.
                        synchronized (afterUpdateCallbacks) {
                            updateTicketFinished = false;
                            if (afterUpdateCallbacks != null) {
                                if (result.getErrCode() == 0) {
                                    for (Runnable callback : afterUpdateCallbacks) {
                                        callback.run();
                                    }
                                }
                                afterUpdateCallbacks.clear();
                            }
                        }
                    }
                });

                // Set before start while the lock is held, so the listener's reset to false always
                // comes after this assignment.
                updateTicketFinished = true;
                task.start();
            }
        }
    }
    
    @Override
	public String toString() {
		// Same semicolon layout as OAuthBizServant, but the last field is always 0.
		return "" 
			+ nameAccount + ";" 
			+ guest + ";"
			+ pushEnabled + ";" 
			+ pushFlag + ";" 
			+ xiaomiId	+ ";" 
			+ huaweiId	+ ";" 
			+ 0;
	}
}
