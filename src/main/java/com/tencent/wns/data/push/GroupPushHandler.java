/*
 * Forwards each push payload to a bound service in the app's own package over a Messenger, as a
 * Bundle with keys data, uid and cmd. The binding is made lazily by init, which waits on this
 * object until onServiceConnected sets mBound and calls notifyAll. After a failed send, release
 * drops the binding so the next push binds again. handlePushAsync runs the same path on the thread
 * pool.
 */
package com.tencent.wns.data.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.tencent.base.Global;
import com.tencent.base.os.WnsThreadPool;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;

public class GroupPushHandler implements IPush
{
	private static final String TAG = "GroupPushHandler";

	final Messenger mClientMessenger;
	Messenger mServiceMessenger;
	Context mContext;
	/**
	 * Volatile because it is written by the connection callbacks and read by release without the
	 * object lock.
	 */
	volatile boolean mBound;

	static class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				super.handleMessage(msg);
			}
		}
	}

	final ServiceConnection mConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder service) {
			WnsLog.d(TAG,"onServiceConnected");
			mServiceMessenger = new Messenger(service);
			mBound = true;
			// Wakes the thread waiting in init; the lock is free to take because wait releases it.
			synchronized (GroupPushHandler.this) {
				GroupPushHandler.this.notifyAll();
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			WnsLog.d(TAG,"onServiceDisconnected");
			mBound = false;
			mServiceMessenger = null;
		}
	};

	private GroupPushHandler() {
		mClientMessenger = new Messenger(new IncomingHandler());
		mServiceMessenger = null;
		mContext = Global.getContext();
	}

	private static final class Container {
		private static final GroupPushHandler instance = new GroupPushHandler();
	}

	public static GroupPushHandler getInstance() {
		return Container.instance;
	}

	@Override
	public void handlePushAsync(final QmfDownstream stream,
			final HandlePushCallback callback) {
		WnsThreadPool.getInstance().execute(new Runnable() {
			public void run() {
				// The callback hears only of success; a false result produces no call.
				boolean re = handlePush(stream);
				if (re && callback != null)
					callback.handledSucc();
			}
		});
	}

	@Override
	public synchronized boolean handlePush(QmfDownstream stream) {
		if (stream == null) {
			WnsLog.i(TAG, "stream == null");
			return false;
		}

		if (null == stream.BusiBuff) {
			WnsLog.i(TAG, "stream.BusiBuff == null");
			return false;
		}

		// Returns at once when already bound; otherwise binds and blocks the caller.
		if (!init()) {
			WnsLog.e(TAG, "!init()");
			return false;
		}

		Message message = Message.obtain();
		message.getData().putByteArray("data", stream.BusiBuff);
		message.getData().putString("uid", stream.Uid);
		message.getData().putString("cmd", stream.ServiceCmd);
		try {
			mServiceMessenger.send(message);
		} catch (Exception e) {
			WnsLog.e(TAG, "handlePush() send error. " + e.getMessage());
			// Unbinding clears mBound, so the next handlePush starts a fresh bind.
			release();
			WnsLog.i(TAG, "handlePush() ipc " + "cmd=" + stream.ServiceCmd);
			return false;
		}
		return true;
	}

	synchronized boolean init() {
		if (mBound) {
			return true;
		}

		WnsLog.d(TAG,"start bindService");
		// Bind to the service
		mContext.bindService(new Intent("com.tencent.group.service.GroupPushService").setPackage(mContext.getPackageName()), mConnection,
				Context.BIND_AUTO_CREATE);

		try {
			// Waits at most 20000 ms (20 s); if the connection has not arrived by then, mBound is
			// still false and this push is not forwarded.
			wait(20000);
		} catch (InterruptedException e) {
			WnsLog.e(TAG,"group handler bind failed", e);
		}

		WnsLog.d(TAG,"end bindService mBound = " + mBound);

		return mBound;
	}

	public void release() {
		if (!mBound) {
			return;
		}
		// Unbind from the service
		mContext.unbindService(mConnection);
		mBound = false;
	}
}
