/*
 * Base class for the per-login-type auth helpers: subclasses implement auth, and the shared
 * helpers derive a code id from a domain and occasionally upload a login failure log.
 */
package com.tencent.wns.auth;

import android.os.RemoteException;

import com.tencent.wns.config.ConfigManager;
import com.tencent.wns.ipc.IRemoteCallback;
import com.tencent.wns.ipc.RemoteData;
import com.tencent.wns.service.upload.WnsTraceUpload;

import java.util.Random;

/**
 * 各登陆方式鉴权工作的基类
 */
public abstract class AuthHelper {
	public static final String TAG = "AuthHelper";
	
    private Random random  = new Random(System.currentTimeMillis());

    
    public abstract int auth(RemoteData.AuthArgs args, final IRemoteCallback callback) throws RemoteException;
    
    /**
     * 计算出用于鉴权登录的业务ID
     */
    public static long generateCodeId(final String domain) {
    	// Uses the absolute domain hash, raised to at least 20000; for example a hash of 123 gives
    	// 20123, and a null domain gives 20000.
    	int hash =0; 
    	if( domain != null ) {
    		hash = domain.hashCode();
    	}

    	hash = Math.abs(hash);
    	if( hash < 20000 ) {
    		hash += 20000;
    	}
    	
    	return hash;
    }
    
    /**
     * 采样上传登录失败日志
     */
	protected void uploadFailLog(long uin) {
		// Samples about one call in 100000. The upload passes the current time and a time 24 hours
		// earlier, and goes to the ReportLogServer setting on port 80.
		if( random.nextInt(100000) == 0 ) {
			long now = System.currentTimeMillis();
			long startTime = System.currentTimeMillis() - 24*60*60*1000;
			String ip = (String) ConfigManager.getInstance().getSetting().getObject("ReportLogServer", "203.0.113.10");
			String logServer =  "http://" + ip + ":80";
			
	       	WnsTraceUpload.send(uin, logServer, null, now, startTime, 0, "", "", 0, "wns-login-fail", 0, "", null);
		}
	}

}
