/*
 * Base unit of wtlogin work, identified by account name and app id, that runs on the executor from
 * WtHelper.getInstance(). After start() hands it over, the run body does the work and a call to
 * finish delivers one result to the primary listener and then to each appended listener in the
 * order they were added. run is empty in this class, and beginTime records when the object was
 * created unless it is reset.
 */
package com.tencent.wns.wtlogin;

import java.util.ArrayList;
import java.util.List;

public class WtBaseTask implements Runnable {

    protected static final String TAG = "WtBaseTask";

    private String nameAccount;

    private long appId;

    private long beginTime = System.currentTimeMillis();

    private WtBaseListener listener;

    private List<WtBaseListener> appendListeners;

    /**
     * Example: account "abc" and app id 1000 give "#abc#1000"; a null account yields "#null#1000".
     */
    public String getTaskId() {
        return '#' + getNameAccount() + '#' + getAppId();
    }

    public void run() {

    }

    public void start() {
        WtHelper.getInstance().execute(this);
    }
 
    /**
     * The primary listener is notified first, then each appended one; either group is skipped when
     * absent.
     */
    public void finish(WtBaseResult result) {
        if (listener != null) {
            listener.onTaskComplete(this, result);
        }
        if (appendListeners != null) {
            for (WtBaseListener callback : appendListeners) {
                callback.onTaskComplete(this, result);
            }
        }
    }

    public String getNameAccount() {
        return nameAccount;
    }

    public void setNameAccount(String nameAccount) {
        this.nameAccount = nameAccount;
    }

    public long getAppId() {
        return appId;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public WtBaseListener getListener() {
        return listener;
    }

    public void setListener(WtBaseListener listener) {
        this.listener = listener;
    }

    /**
     * Creates the list lazily under the task's lock; adding the same listener twice makes it be
     * notified twice.
     */
    public void appendListener(WtBaseListener listener) {
        synchronized (this) {
            if (appendListeners == null) {
                appendListeners = new ArrayList<WtBaseListener>();
            }
            appendListeners.add(listener);
        }
    }

    /**
     * Removes one occurrence of the listener from the appended ones only, never the primary
     * listener.
     */
    public void removeListener(WtBaseListener callback) {
        synchronized (this) {
            if (appendListeners != null) {
                appendListeners.remove(callback);
            }
        }
    }
}
