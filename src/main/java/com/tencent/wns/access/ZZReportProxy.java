/*
 * ZZReportProxy forwards scene timing and report calls to the reporter that the host supplies
 * through Global.getHostInterface(). A shared instance is available through a lazily created
 * singleton. Construction stores the host reporter and registers a runtime-state listener. The
 * listener flushes pending reports whenever the app moves to the background.
 */
package com.tencent.wns.access;

import com.tencent.base.Global;
import com.tencent.base.Global.AbstractZZReport;
import com.tencent.base.util.Singleton;
import com.tencent.wns.service.WnsGlobal;

/**
 * zzreport代理类，转发给宿主提供的上报实现
 */

public class ZZReportProxy extends Global.AbstractZZReport {
    public static ZZReportProxy getInstance() {
        return singleton.get();
    }

    // 切到后台时上报
    private WnsGlobal.RuntimeStateListener mRuntimeStateListener = new WnsGlobal.RuntimeStateListener() {
        @Override
        public void onRuntimeStateListener(WnsGlobal.RuntimeState lastState,
                                           WnsGlobal.RuntimeState nowState) {
            // Only entry into Background triggers a flush. Returning to the foreground does
            // nothing.
            if (nowState == WnsGlobal.RuntimeState.Background) {
                reportToSvr();
            }
        }
    };
    private static final Singleton<ZZReportProxy> singleton = new Singleton<ZZReportProxy>() {
        @Override
        protected ZZReportProxy create() {
            return new ZZReportProxy();
        }
    };
    /**
     * Static, so it holds whichever host reporter the most recent construction read.
     */
    private static AbstractZZReport reporter;
    public ZZReportProxy() {
        // If the host supplies no reporter, every forwarding method below becomes a no-op instead
        // of throwing.
        reporter = Global.getHostInterface().getZZReport();
        // Instance field initializers run before the constructor body, so the listener is already
        // created here.
        WnsGlobal.addRuntimeStateListener(mRuntimeStateListener);
    }
    @Override
    public void startSceneRecord(int scene){
        if(reporter!=null)
            reporter.startSceneRecord(scene);
    }
    @Override
    public void addSceneRecord(int scene, String subkey, long cost){
        if(reporter!=null)
            reporter.addSceneRecord(scene,subkey,cost);
    }

    @Override
    public void endSceneRecord(int scene){
        if(reporter!=null)
            reporter.endSceneRecord(scene);
    }

    @Override
    public void reportToSvr(){
        if(reporter!=null)
            reporter.reportToSvr();
    }

    /**
     * 简单操作场景的耗时打点
     */
    @Override
    public void reportSimpleScene(int scene, String subkey, long cost){
        if(reporter!=null)
            reporter.reportSimpleScene(scene,subkey,cost);
    }
}
