package com.tencent.wns.wtlogin;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.qq.taf.jce.HexUtil;
import com.tencent.base.os.WnsThreadPool;
import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.IBaseService;
import com.tencent.qphone.base.remote.ToServiceMsg;
import com.tencent.qphone.base.util.BaseActionListener;
import com.tencent.wns.debug.WnsLog;

import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class MobileQQSync {

	public final static String TAG = "MSFAccount";
	public final static long IPC_TIMEOUT = 30 * 1000;
	public final static String SYNC_SERVICE_NAME = "com.tencent.qphone.base.subservice";
	public static final String SERVICE_ID = "SERVICE_ID";
	public static final String MOBILEQQ_SERVICE_ID = "mobileqq.service";
	public static final String CMD_SYNC_SYNCUSER = "cmd_sync_syncuser";
	public static final String MOBILE_QQ_PKG = "com.tencent.mobileqq";


	private static final AtomicInteger SEQUENCE_PRODUCER = new AtomicInteger(new Random(System.currentTimeMillis()).nextInt(
			100000));

	public Context theContext = null;
	public IBaseService theBaseService = null;
	public String theUIN = null;
	public int theAppId = 0;
	public OnSyncAccountCompleteListener resultHandler = null;
	public String versionInfo = "";

	public static interface OnSyncAccountCompleteListener {
		public void onSyncAccountComplete(MobileQQAccount account, String extraData);
	}
	
	public boolean syncAccount(Context context, int theAppId, String uin, OnSyncAccountCompleteListener callBack) {
		theContext = context;
		theUIN = uin;
		this.theAppId = theAppId;
		resultHandler = callBack;
		
		return connectToService(context);
	}
	
    public boolean connectToService(Context context)
    {

        Intent searchIntent = new Intent(SYNC_SERVICE_NAME);
        
        Intent intent = null;
        List<ResolveInfo> list = theContext.getPackageManager().queryIntentServices(searchIntent, PackageManager.GET_META_DATA);
        for (Iterator<ResolveInfo> iter = list.iterator(); iter.hasNext();) {
            ResolveInfo resolveInfo = iter.next();
            ServiceInfo serviceInfo = resolveInfo.serviceInfo;
            Bundle metaData = serviceInfo.metaData;
            if (!serviceInfo.exported || metaData == null) {
                continue;
            }
            String serviceId = metaData.getString(SERVICE_ID);
            WnsLog.i(TAG, "find similar service "+serviceInfo.packageName +"/"+serviceId);
            if (MOBILEQQ_SERVICE_ID.equals(serviceId) && MOBILE_QQ_PKG.equals(serviceInfo.packageName)) {
                intent = new Intent();
                intent.setComponent(new ComponentName(serviceInfo.packageName, serviceInfo.name));
                break;
            }
        }
        
        if(intent == null)
        {
        	WnsLog.e(TAG, "cant find msf service");
        	return false;
        }
        
        WnsLog.i(TAG, " mobile sync connect Service intent =  " + intent);
        return theContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    } 

    
	public void disconnect() {
		try {
			theContext.unbindService(serviceConnection);
		} catch (Exception e) {
		}
	}

	public void requestAccount(int appid, String uin) {
        WnsLog.i(TAG, " mobile sync requestAccount, appid =  " + appid+", uin="+uin);

        if(uin == null || theBaseService == null)
        {
        	disconnect();
        }

        ToServiceMsg toServiceMsg = new ToServiceMsg(MOBILEQQ_SERVICE_ID, uin, CMD_SYNC_SYNCUSER);
    	toServiceMsg.setAppId(theAppId);
    	toServiceMsg.extraData.putString("action", "sync");
        toServiceMsg.actionListener = actionListener;
        toServiceMsg.setRequestSsoSeq(SEQUENCE_PRODUCER.incrementAndGet());
        toServiceMsg.setTimeout(IPC_TIMEOUT - 10000);

        WnsLog.i(TAG, " mobile sync requestAccount send req  ,toServiceMsg =  " + toServiceMsg);
        try {
			theBaseService.sendToServiceMsg(toServiceMsg);
		} catch (Throwable e) {
		}
    }

    public static class MobileQQAccount {
        public String uin;
        public byte[] A2;
        public byte[] D2;
        public byte[] A2Key;
        public String msfAccountString;

        public MobileQQAccount(String msfAccount) {
            parseFromString(msfAccount);
        }

        public MobileQQAccount(MobileQQAccount _payload) {
            if (_payload != null) {
                if (_payload.A2 != null) {
                    A2 = _payload.A2.clone();
                }
                if (_payload.A2Key != null) {
                    A2Key = _payload.A2Key.clone();
                }
                if (_payload.D2 != null) {
                    D2 = _payload.D2.clone();
                }
                if (_payload.uin != null) {
                    uin = new String(_payload.uin);
                }
                if (_payload.msfAccountString != null) {
                    msfAccountString = new String(_payload.msfAccountString);
                }
            }
        }

        public void parseFromString(String accountString) {
            msfAccountString = "";
            if (accountString == null || accountString.length() < 1) {
                // "uin=123456,A2=xxxx,key=yyyy,D2=zzzzzz"
                return;
            }

            msfAccountString = accountString;
            String[] params = accountString.split(",");
            if (params == null) {
                return;
            }

            for (String param : params) {
                if (param.startsWith("uin=")) {
                    uin = param.substring(4);
                } else if (param.startsWith("A2=")) {
                    A2 = HexUtil.hexStr2Bytes(param.substring(3));
                } else if (param.startsWith("key=")) {
                    A2Key = HexUtil.hexStr2Bytes(param.substring(4));
                } else if (param.startsWith("D2=")) {
                    D2 = HexUtil.hexStr2Bytes(param.substring(3));
                }
            }
        }
    }

	public ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			theBaseService = IBaseService.Stub.asInterface(service);
			requestAccount(theAppId, theUIN);
		}
	};

	public BaseActionListener actionListener = new BaseActionListener() {
		@Override
		public void onActionResult(FromServiceMsg fromServiceMsg) throws RemoteException {
			WnsLog.i(TAG, "sync got rsp = "+fromServiceMsg);
			
			boolean balSuccess = false;
            MobileQQAccount mqqAccount = null;
            try{
            	if (fromServiceMsg.isSuccess()) {
            		String accountString = (String) fromServiceMsg.getAttribute(fromServiceMsg.getServiceCmd());
            		mqqAccount = new MobileQQAccount(accountString);            
            		balSuccess = true;            
            	}
            }catch(Exception e)
            {
            	
            }finally{
            	if (resultHandler != null) {
              		resultHandler.onSyncAccountComplete(mqqAccount, versionInfo+"["+balSuccess+"]");
            	}
            	
            	try{
            		disconnect();
            	}catch(Exception e)
            	{
            		
            	}
            }
            
		}
	};
	
	public static class MobileQQSyncHelper implements Runnable, OnSyncAccountCompleteListener {
		
		public MobileQQAccount msfAccount = null;
		public String versionInfo = "";
		public OnSyncAccountCompleteListener callback;
		public String userAccount;
		public int appId;
		public Context context;
		public volatile int count = 0;
		
		public void sync(Context context, int appId, String userAccount, OnSyncAccountCompleteListener callback) {
			this.context = context;
			this.appId = appId;
			this.userAccount = userAccount;
			this.callback = callback;
			
			WnsThreadPool.getInstance().execute(this);
		}

		private CountDownLatch latch;

		@Override
		public void run() {
            WnsLog.i(TAG, " mobile sync running ");
            MobileQQSync s = new MobileQQSync();
            
            latch = new CountDownLatch(1);
            if (s.syncAccount(context, appId, userAccount, this)) {
                try {
					latch.await(IPC_TIMEOUT, TimeUnit.MILLISECONDS);
				} catch (InterruptedException e) {
					WnsLog.e(TAG, "", e);
				}
            }
            
            WnsLog.i(TAG, " mobile sync running over ");
            
            String mqqAccountText = msfAccount == null? "NO DATA": msfAccount.msfAccountString;
            if (callback != null) {
                callback.onSyncAccountComplete(msfAccount, versionInfo+"["+mqqAccountText+"]");
            }
		}

		@Override
		public void onSyncAccountComplete(MobileQQAccount account, String extraData) {
			WnsLog.i(TAG, "sync complete account="+account+", extraData="+extraData);
			versionInfo = extraData;
			if(account != null) {
				msfAccount = new MobileQQAccount(account);
				if (latch != null) {
					latch.countDown();
				}
			}
		}

	}
	
	public String getVersionInfo(Context cxt, String packageName) {
		if (packageName == null) {
			return "";
		}
		try {
			PackageManager pm = cxt.getPackageManager();
			PackageInfo pkgInfo = pm.getPackageInfo(packageName, 0);
			String versionName = pkgInfo.versionName;
			int versionCode = pkgInfo.versionCode;
			String pckName = pkgInfo.packageName;
			return versionName + "_" + versionCode + "_" + pckName;
		} catch (Exception e) {
			return "";
		}

	}
}
