/*
 * Keeps a diagnostic report in memory and renders it as one sectioned text through getRuntimeInfo.
 * The report holds the latest network state, connection-preparation lines, session lines and the
 * last three requests, each starting with a wall-clock timestamp. The instance is created lazily
 * with double-checked locking on a volatile field. The public mutators and getRuntimeInfo are
 * synchronized on the instance, so appends never interleave with a dump; the private getters are
 * only reached from getRuntimeInfo. addNetworkInfo replaces its section instead of appending, and
 * a null network also wipes the session section.
 */
package com.tencent.wns.debug;

import android.net.NetworkInfo;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.SparseArray;

/**
 * 运行时信息统计
 * 联网信息、登陆连接、业务请求均包含
 */
public class WnsRuntimeInfo {
	public static final String TAG = WnsRuntimeInfo.class.getSimpleName();
	// 行分隔
	private static final String LINEWRAP = "\n";
	// 时间格式
	private static final String TIME_FORMAT = "%H:%M:%S";

	/**
	 * Returned in place of a section that does not exist.
	 */
	private static final String SPACESTR = "";

	// 网络信息
	private StringBuilder networkInfos = null;
	// 登录、连接信息
	private StringBuilder prepareInfos = null;
	// 所有session的状态信息
	private StringBuilder sessionInfos = null;
	// 业务请求信息
	private SparseArray<String> requestInfos = null;
	// 最大统计信息条数
	private static final int MAX_REQ_CNT = 3;

	// 维护单例
	private volatile static WnsRuntimeInfo instance = null;

	WnsRuntimeInfo() {
		networkInfos = new StringBuilder();
		prepareInfos = new StringBuilder();
		sessionInfos = new StringBuilder();
		requestInfos = new SparseArray<String>();
	}

	/**
	 * The volatile field lets a thread that skips the lock still see a fully constructed instance.
	 */
	public static WnsRuntimeInfo getInstance() {
		if (instance == null) {
			synchronized (WnsRuntimeInfo.class) {
				if (null == instance) {
					instance = new WnsRuntimeInfo();
				}
			}
		}
		return instance;
	}

	/**
	 * 清除所有的运行时信息
	 */
	private void reset() {
		clearNetworkInfos();
		clearPrepareInfos();
		clearSessionInfos();
		clearReqInfos();
	}

    /**
     * 清除联网信息
     */
    public synchronized void clearNetworkInfos() {
    	// A fresh builder is used only when the old one has content; an empty builder is kept.
    	if (networkInfos.length() > 0) {
    		networkInfos = new StringBuilder();
    	}
    }
    
    /**
     * 清除登陆、链接信息
     */
    public synchronized void clearPrepareInfos() {
    	if (prepareInfos.length() > 0) {
    		prepareInfos = new StringBuilder();
    	}
    }
    
    /**
     * 清除Session信息
     */
    public synchronized void clearSessionInfos() {
    	if (sessionInfos.length() > 0) {
    		sessionInfos = new StringBuilder();
    	}
    }
    
    /**
     * 清除请求信息
     */
    public synchronized void clearReqInfos() {
    	requestInfos.clear();
    }

    /**
     * 格式化时间戳
     */
    private String getCurTS() {
		long curTime = System.currentTimeMillis();
		// Milliseconds are padded to three digits: 7 becomes "007" and 45 becomes "045", giving
		// for example "[13:05:09.007] ".
		long ms = curTime % 1000;
		Time curTimer = new Time();
		curTimer.set(curTime);
    	
    	StringBuilder buff = new StringBuilder();
    	buff.append("[").append(curTimer.format(TIME_FORMAT)).append(".");
    	if (ms < 10) {
    		buff.append("00");
    	} else if (ms < 100) {
    		buff.append('0');
    	}
    	buff.append(ms).append("] ");
    	
    	return buff.toString();
    }
    
    /**
     * 添加联网信息
     * @param info
     */
    public synchronized void addNetworkInfo(NetworkInfo info) {
    	
    	// Clearing first means the section only ever holds the latest network entry.
    	clearNetworkInfos();
    	if (info == null) {
    		networkInfos.append(getCurTS()).append("no network").append(LINEWRAP);
    		// 断网了，session信息直接清空
    		clearSessionInfos();
    		return;
    	}
    	
    	// The NetworkInfo is appended through its toString.
    	networkInfos.append(getCurTS()).append(info).append(LINEWRAP);
    }
    
    /**
     * 添加登陆、链接相关信息
     * @param info
     */
    public synchronized void addHorseRacingPrepareInfo(String info) {
    	if (prepareInfos == null || TextUtils.isEmpty(info)) {
    		return;
    	}
    	prepareInfos.append(getCurTS()).append(info).append(LINEWRAP);
    }
    
    /**
     * 添加session信息
     * @param info
     */
    public synchronized void addSessionInfo(String info) {
    	if (sessionInfos == null || TextUtils.isEmpty(info)) {
    		return;
    	}
    	sessionInfos.append(getCurTS()).append(info).append(LINEWRAP);
    }
    
    /**
     * 添加请求信息
     * @param seq
     * @param info
     */
    public void addReqInfo(int seq, String info) {
    	addReqInfo(seq, info, false);
    }
    
    /**
     * 添加请求的主要状态信息
     * @param seq
     * @param info
     * @param isInit true/false 指定此次添加的信息是否为初始化
     */
    public synchronized void addReqInfo(int seq, String info, boolean isInit) {
    	if (requestInfos == null || TextUtils.isEmpty(info)) {
    		return;
    	}
    	
    	// An init entry starts a new request. SparseArray keeps its keys sorted, so keyAt(0) is
    	// the smallest sequence: with 5, 9 and 12 stored, adding 20 removes 5. Re-initialising a
    	// stored sequence when three are held still evicts the smallest and then overwrites, which
    	// leaves two.
    	if (isInit) {
    		if (requestInfos.size() >= MAX_REQ_CNT) {
    			requestInfos.remove(requestInfos.keyAt(0));
    		}
    		requestInfos.put(seq, (getCurTS() + info));
    	} else {
    		// A follow-up is appended without its own timestamp and only to a sequence that is
    		// still stored; unknown or evicted sequences drop it.
    		String value = requestInfos.get(seq);
    		if (value != null) {
    			requestInfos.put(seq, value + info);
    		}
    	}
    }
    
    /**
     * 打印联网信息
     */
    private String getNetworkInfos() {
    	if (networkInfos == null) {
    		return SPACESTR;
    	} else {
    		return networkInfos.toString();
    	}
    }
    
    /**
     * 打印链接信息
     */
    private String getPrepareInfos() {
    	if (prepareInfos == null) {
    		return SPACESTR;
    	} else {
    		return prepareInfos.toString();
    	}
    }
    
    /**
     * 获取Session信息
     */
    private String getSessionInfo() {
    	if (sessionInfos == null) {
    		return SPACESTR;
    	} else {
    		return sessionInfos.toString();
    	}
    }
    
    /**
     * 打印请求信息
     */
    private String getReqInfo() {
    	if (requestInfos == null || requestInfos.size() == 0) {
    		return SPACESTR;
    	}
    	
    	StringBuilder builder = new StringBuilder();
    	// Entries print in ascending sequence order, not in insertion order.
    	for (int i = 0; i < requestInfos.size(); i++) {
    		String info = requestInfos.valueAt(i);
    		builder.append(info).append(LINEWRAP);
    	}
    	return builder.toString();
    }
    
    /**
     * 获取运行时统计信息
     */
    public synchronized String getRuntimeInfo() {
    	// The preparation and session lines share the connection header; the whole report is also
    	// written to the debug log.
    	StringBuilder builder = new StringBuilder();
    	builder.append("==============联网信息============").append(LINEWRAP);
    	builder.append(getNetworkInfos()).append(LINEWRAP);
    	builder.append(LINEWRAP).append("==============连接信息============").append(LINEWRAP);
    	builder.append(getPrepareInfos()).append(LINEWRAP);
    	builder.append(getSessionInfo()).append(LINEWRAP);
    	builder.append(LINEWRAP).append("==============请求信息============").append(LINEWRAP);
    	builder.append(getReqInfo()).append(LINEWRAP);
    	String result = builder.toString();
    	WnsLog.d(TAG, LINEWRAP + result);
    	return result;
    }
}
