/*
 * Performs anonymous login: auth first tries to reuse an anonymous id kept in Option together with
 * a stored B2 ticket for the anonymous uin. Otherwise it sends a GetUidAnonyRequest whose response
 * supplies a biz buffer, a new anonymous id and a new B2 ticket. Both paths make sure an
 * AnonymousBizServant exists, give it the id, protect the servants, report through onSucc and then
 * register push. Failures are reported through onFail with a result code. onSucc reads the id back
 * from the servant, so the id must be set on the servant before onSucc runs.
 */
package com.tencent.wns.auth;

import android.os.RemoteException;
import android.text.TextUtils;

import com.tencent.base.os.info.NetworkDash;
import com.tencent.wns.account.TicketDB;
import com.tencent.wns.data.AccountInfo;
import com.tencent.wns.data.B2Ticket;
import com.tencent.wns.data.Const;
import com.tencent.wns.data.Option;
import com.tencent.wns.data.UserId;
import com.tencent.wns.data.protocol.GetUidAnonyRequest;
import com.tencent.wns.data.protocol.OnDataSendListener;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.ipc.IRemoteCallback;
import com.tencent.wns.ipc.RemoteData;
import com.tencent.wns.service.AnonymousBizServant;
import com.tencent.wns.service.WnsBinder;
import com.tencent.wns.session.SessionManager;

public class AnonyAuthHelper extends AuthHelper {

   
    /**
     * Shared instance returned by getInstance; AuthManager uses it for the anonymous login type.
     */
    private static final AuthHelper instance = new AnonyAuthHelper();
    
    public static AuthHelper getInstance() {
    	return instance;
    }
    
    /**
     * Option key for the anonymous id from the last successful fetch; the local shortcut in auth
     * runs only when this value is non-empty.
     */
    private static final String KEY_ANONYID = "anony_id";
	
	public AnonyAuthHelper(){
		super();
	}
	
	/**
	 * Returns 0 when success was reported at once from local data or the request was queued.
	 * Returns -1 on null args, no network or a rejected request. The final outcome of a queued
	 * request arrives through callback.
	 */
	public int auth(RemoteData.AuthArgs args, final IRemoteCallback callback) throws RemoteException {
		if( args == null ) {
			this.onFail(0, 522, "", callback);
			return -1;
		}

        //检查本地是否已经保存有效的票据
        String anonyId = Option.getString(KEY_ANONYID,"");
        
        if( !TextUtils.isEmpty(anonyId) ) {
        	// The shortcut needs both parts of the stored ticket; if either part is missing, the
        	// code falls through to a network fetch.
        	B2Ticket b2 = TicketDB.getLocalB2Ticket(Const.Login.AnonymousUin);
        	if( b2 != null && b2.getB2() != null && b2.getB2Gt()!= null ) {
        		//已保存有票据，可以直接成功.
        		
                AnonymousBizServant biz = (AnonymousBizServant)WnsBinder.Instance.bizServantFor(Const.Login.AnonymousUin);
                // If no servant exists yet, one anonymous login from the service is attempted and
                // its RemoteException is ignored; the lookup below is then repeated.
                if (biz == null) {
                	try {
						WnsBinder.Instance.loginAnonymousFromService(true);
					} catch (RemoteException e) {
					}
                }
                
        		biz = (AnonymousBizServant)WnsBinder.Instance.bizServantFor(Const.Login.AnonymousUin);
        		// If the servant still cannot be created, the stored data is not used and a fresh
        		// ticket is requested instead.
        		if(  biz != null ) {
        			biz.setAnonymousId(anonyId);
        			WnsBinder.Instance.protectBizServants();
        			// Passes a null biz buffer because nothing was fetched; push is registered
        			// only after the caller has been told of success.
        			onSucc(Const.Login.AnonymousUin, 0, null, callback);
        			biz.registerPush(true, (short)1); //注册push
        			return 0;
        		}
        	}
        }
        
        //本地未保存该票据，那么需要获取
        
    	if( !NetworkDash.isAvailable() ){ //额外判断一下，没网络直接返回,不进行后面的操作
    		this.onFail(0, 519, "", callback);
    		return -1;
    	}
    	
    	//获取匿名票据
    	GetUidAnonyRequest req = new GetUidAnonyRequest(Const.Login.AnonymousUin, args.getBusiBuff() );
    	req.setCallback(new OnDataSendListener() {
			
			@Override
			public void onDataSendSuccess(long uin, int errorCode, Object rsp, boolean isLastData) {
				if( rsp != null ) {
					// The response is read as an array holding the biz buffer bytes, the anonymous
					// id and the B2 ticket, in that order.
					Object[] e = (Object[])rsp;
					byte[] data = (byte[])e[0];
					String aid   = (String)e[1];
					B2Ticket b2  = (B2Ticket)e[2];
					
                    //保存票据
                    TicketDB.saveB2Ticket(uin, b2);
					
                    //把票据托管给匿名bizServant
                    AnonymousBizServant biz = (AnonymousBizServant)WnsBinder.Instance.bizServantFor(uin);
                    if (biz == null) {
                    	try {
							WnsBinder.Instance.loginAnonymousFromService(true);
						} catch (RemoteException e1) {
						}
                    }
                    biz = (AnonymousBizServant)WnsBinder.Instance.bizServantFor(uin);
            		// Unlike the local path there is no fallback here, so a missing servant ends
            		// the login with code 533.
            		if( biz == null ) {
						onFail(uin, 533, "cannot create bizServant",callback);
						return;	
            		}
            		
					biz.setAnonymousId(aid);
					WnsBinder.Instance.protectBizServants();
					
                    // Persisted only after the ticket was saved and the servant accepted the id,
                    // so the next auth can take the local shortcut.
                    Option.putString(KEY_ANONYID, aid).commit(); //同时本地保存一份
                    
                    //整个过程成功  
					onSucc(uin, errorCode, data, callback);
					biz.registerPush(true, (short)1); //注册push
					return;
				}
				
				// A null response is treated as failure with code 601 even though the send itself
				// succeeded.
				onFail(uin, 601," rsp is invalid",callback);
			}
			
			@Override
			public void onDataSendProgress(long uin, boolean hasMore, byte[] data) {
			}
			
			@Override
			public void onDataSendFailed(long uin, int errorCode, String msg) {
				onFail(uin, errorCode, msg, callback);
			}
		} );
		
		// A return of 0 only tells that the session manager accepted the request; success or
		// failure is reported later through the listener.
		return SessionManager.Instance().executeRequest(req) ? 0 : -1;
	}
	
    
	/**
	 * Builds an AuthResult carrying the anonymous uin and account name. When the servant exists,
	 * it adds a UserId made from the servant's anonymous id. Does nothing without a callback.
	 */
	private void onSucc(long uin, int errCode, byte[] bizBuff, final IRemoteCallback callback) {
		if (callback == null) return;

		RemoteData.AuthResult authResult = new RemoteData.AuthResult();
		authResult.setResultCode(errCode);
		authResult.setBizBuffer(bizBuff);
		

		AccountInfo info = new AccountInfo();
		info.setUin(Const.Login.AnonymousUin);;
		info.setNameAccount(Const.Login.AnonymousAccount);
		
        //匿名登陆后均设置为初始值
        AnonymousBizServant biz = (AnonymousBizServant)WnsBinder.Instance.bizServantFor(uin);
        if ( biz != null ) {
        	 info.setUserId(new UserId(biz.getAnonymousId(), Const.Login.AnonymousUin));
        }

		authResult.setAccountInfo(info);
		
		try {
			callback.onRemoteCallback(authResult.toBundle());
		} catch (RemoteException e) {
			WnsLog.e(TAG, "", e);
		}
	}
	
	/**
	 * Unlike onSucc, the result is built even when callback is null, but it is only sent when
	 * there is one; a RemoteException from the callback is logged, not rethrown.
	 */
	private void onFail(long uin, int errCode, String errMsg, final IRemoteCallback callback){
		RemoteData.AuthResult authResult = new RemoteData.AuthResult();
		authResult.setResultCode(errCode);
		authResult.setErrorMessage(errMsg);
		
		if (callback != null) {
			try {
				callback.onRemoteCallback(authResult.toBundle());
			} catch (RemoteException e) {
				WnsLog.e(TAG, "", e);
			}
		}
	}

}
