/*
 * Routes decoded server pushes for one account: handlePush unpacks the Push payload, passes tagged
 * messages to registered per-tag handlers such as LogUploadPush, drops ordinary messages whose
 * AddTime is not newer than the stored push time, and hands the rest to the BusinessPushListener.
 * PushFilter supplies both the stored push time, keyed by uin plus WNS_SHARE, and the per-uin set
 * of seen AddTimes, which is updated on the thread pool. Once a batch is handled or accepted by
 * the listener, the new ptime is stored and an ack with ptime and Mark goes back through
 * SessionManager.
 */
package com.tencent.wns.data.push;

import android.text.TextUtils;

import com.tencent.base.os.WnsThreadPool;
import com.tencent.wns.access.AccessCollector;
import com.tencent.wns.access.Statistic;
import com.tencent.wns.data.protocol.PushResponseAck;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.jce.PUSHAPI.Push;
import com.tencent.wns.jce.PUSHAPI.STMsg;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wns.service.WnsBinder;
import com.tencent.wns.session.SessionManager;
import com.tencent.wns.util.WupTool;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class BusinessPush implements IPush {
    private static final String TAG = "BusinessPush";

    /**
     * Must be set through setListener before pushes arrive; with no listener every decoded push is
     * reported as a failure and is neither stored nor acked.
     */
    BusinessPushListener mListener = null;

    private static BusinessPush push = new BusinessPush();

    /**
     * Maps an STMsg.MsgTag to the handler that consumes it; tagged messages with an entry here
     * bypass deduplication, counting and the listener.
     */
    private ConcurrentHashMap<String, IPushSTMsg> pushSTMsgMap = new ConcurrentHashMap<String, IPushSTMsg>();

    /**
     * Suffix appended to the uin to form the PushFilter push-time key, e.g. uin 123 gives key
     * 123WnsShare.
     */
    public static String WNS_SHARE = "WnsShare";

    private volatile boolean firstPush = true;

    BusinessPush() {
        // 注入wns相关的处理handler
        pushSTMsgMap.put("wns.logupload", LogUploadPush.Instance());
    }

    public static BusinessPush Instance() {
        return push;
    }

    @Override
    public void handlePushAsync(QmfDownstream stream, HandlePushCallback callback) {
    }

    @Override
    public synchronized boolean handlePush(QmfDownstream stream) {
        try {
            if (stream == null) {
                WnsLog.i(TAG, "Push's content is null");
                // Each early exit reports its own return code to the wns.push.fail statistic; with
                // no stream, uin 0 is used.
                reportPushFail(0l, 607);
                return false;
            }

            if (null == stream.BusiBuff) {
                reportPushFail(stream.Uin, 608);
                return false;
            }

            final Push rsp = WupTool.decodeWup(Push.class, stream.BusiBuff);
            if (null == rsp) {
                reportPushFail(stream.Uin, 609);
                WnsLog.e(TAG, "Push null");
                return false;
            }

            // Read once per batch, so every message in the batch is compared with the same stored
            // push time.
            long oldPushTime = PushFilter.getInstance().getPushTime(stream.Uin + this.WNS_SHARE);
            WnsLog.i(TAG, "oldPushTime=" + oldPushTime);
            if (mListener == null) {
                WnsLog.i(TAG, "no push listener!");
                reportPushFail(stream.Uin, 610);
                return false;
            }

            // Stays true unless some message is delivered, so a batch made only of tag-handled or
            // dropped messages, or an empty one, is acked without calling the listener.
            boolean bOnlyWnsMsg = true;
            boolean ignoreDeduplication = false; // 过滤标志，重要的消息不过滤
            boolean deliveredOrdinaryMsg = false;
            ArrayList<STMsg> pushMsg = new ArrayList<STMsg>();
            int timeAndFlowFilterPushCount = 0;
            int realPushCount = 0;
            for (final STMsg stMsg : rsp.vecMsg) {
                if (!TextUtils.isEmpty(stMsg.MsgTag)) {
                    WnsLog.i(TAG, "recv push with tag " + stMsg.MsgTag);
                    IPushSTMsg stMsgHandler = pushSTMsgMap.get(stMsg.MsgTag);

                    if (stMsgHandler != null) {
                        stMsgHandler.handleSTMsg(stMsg, stream.Uin);
                        continue;
                    }
                }

                // This is overwritten for each message. After the loop it holds the flag of the
                // last message that reached here. Unless an ordinary message was delivered, that
                // one message decides whether ptime is stored below.
                ignoreDeduplication = (stMsg.getFlag() & 0x0001) != 0;
                WnsLog.i(TAG, "push AddTime = " + stMsg.AddTime + ", ignoreDeduplication = " + ignoreDeduplication);

                final long uin = stream.Uin;
                final long addtime = stMsg.AddTime;
                // Example: with oldPushTime 1000, an unflagged message with AddTime 900 or 1000 is
                // dropped, while AddTime 1200 is delivered; a flagged message is delivered
                // whatever its AddTime.
                if (!ignoreDeduplication && oldPushTime >= stMsg.AddTime) {
                    WnsThreadPool.getInstance().execute(new Runnable() {
                        public void run() {
                            // The wns.push.newfilter statistic is sent only when the dropped
                            // AddTime was not yet in the per-uin cache, which this then fills.
                            if (!PushFilter.getInstance().pushExist(uin, addtime)) {
                                WnsLog.i(TAG, "new filter hit,addtime=" + addtime);
                                PushFilter.getInstance().addPush(uin, addtime);
                                AccessCollector.getInstance().reportForce("wns.push.newfilter", uin, 0/* retCode */,
                                        0/* costTime */);
                            }
                        }
                    });
                    timeAndFlowFilterPushCount++;
                    continue;
                }

                realPushCount++;
                pushMsg.add(stMsg);
                bOnlyWnsMsg = false;

                // Flagged messages are delivered but never added to the seen-AddTime cache.
                if (!ignoreDeduplication) {
                    deliveredOrdinaryMsg = true;
                    WnsThreadPool.getInstance().execute(new Runnable() {
                        public void run() {
                            PushFilter.getInstance().addPush(uin, addtime);
                        }
                    });
                }
            }

            WnsLog.i(TAG, "duplicate push count = " + timeAndFlowFilterPushCount + ", real push count=" + realPushCount);
            reportPush(timeAndFlowFilterPushCount, realPushCount, stream.Uin);

            // 如果只有WNS的消息, 特殊方式来直接通知
            if (bOnlyWnsMsg || mListener.notifyListener(stream.Uin, pushMsg, (byte) 0)) {
                if (!ignoreDeduplication || deliveredOrdinaryMsg) {
                    WnsLog.i(TAG, "update pushTime " + rsp.ptime + ", and acking svr");
                    PushFilter.getInstance().setPushTime(stream.Uin + this.WNS_SHARE, rsp.ptime);
                }
                // The ack is sent even when the ptime update above was skipped.
                SessionManager.Instance().rspPush(stream.Uin, new PushResponseAck.PushRspData(rsp.ptime, rsp.Mark));
            } else
                WnsLog.i(TAG, "did not send ack,onlyInternalPush=" + bOnlyWnsMsg);
        } catch (Exception e) {
            // Any exception from the loop or the listener is only logged; no failure statistic or
            // ack follows.
            WnsLog.e(TAG, "handlePush fail", e);
        }

        return false;
    }

    private void reportPushFail(long uin, int ret) {
        AccessCollector.getInstance().reportForce("wns.push.fail", uin, ret, 0);
    }

    public BusinessPushListener getListener() {
        return mListener;
    }

    public void setListener(BusinessPushListener listener) {
        this.mListener = listener;
    }

    private void reportPush(int timeAndFlowFilterPushCount, int realPushCount, long uin) {
        // One statistic is sent per message: ResultCode_i is 1 for dropped messages and 0 for
        // delivered ones.
        for (int i = 0; i < timeAndFlowFilterPushCount; ++i) {
            Statistic stat = AccessCollector.getInstance().create();
            stat.setValue(Statistic.ToUIN, uin);
            stat.setValue(Statistic.CommandId, "wns.push.count");
            stat.setValue(Statistic.TimeCost, 0);
            stat.setValue(Statistic.ResultCode_i, 1);
            AccessCollector.getInstance().collect(stat);
            AccessCollector.getInstance().forceDeliver();
        }
        for (int i = 0; i < realPushCount; ++i) {
            Statistic stat = AccessCollector.getInstance().create();
            stat.setValue(Statistic.ToUIN, uin);
            stat.setValue(Statistic.CommandId, "wns.push.count");
            stat.setValue(Statistic.TimeCost, 0);
            stat.setValue(Statistic.ResultCode_i, 0);
            AccessCollector.getInstance().collect(stat);
            AccessCollector.getInstance().forceDeliver();
        }

        // The second command id is sent only for the first batch this instance reports, and only
        // when WnsBinder reports start source 2; either way firstPush is cleared, so it never
        // happens later.
        if (firstPush && WnsBinder.Instance.getStartSource() == 2) {
            firstPush = false;
            for (int i = 0; i < timeAndFlowFilterPushCount; ++i) {
                Statistic stat = AccessCollector.getInstance().create();
                stat.setValue(Statistic.ToUIN, uin);
                stat.setValue(Statistic.CommandId, "wns.push.mobileqq");
                stat.setValue(Statistic.TimeCost, 0);
                stat.setValue(Statistic.ResultCode_i, 1);
                AccessCollector.getInstance().collect(stat);
                AccessCollector.getInstance().forceDeliver();
            }
            for (int i = 0; i < realPushCount; ++i) {
                Statistic stat = AccessCollector.getInstance().create();
                stat.setValue(Statistic.ToUIN, uin);
                stat.setValue(Statistic.CommandId, "wns.push.mobileqq");
                stat.setValue(Statistic.TimeCost, 0);
                stat.setValue(Statistic.ResultCode_i, 0);
                AccessCollector.getInstance().collect(stat);
                AccessCollector.getInstance().forceDeliver();
            }
        } else {
            firstPush = false;
        }

        AccessCollector.getInstance().flush();
    }
}
