package com.tencent.wns.heartbeat;

import com.tencent.wns.data.Const;
import com.tencent.wns.service.WnsGlobal;

/**
 * Picks the heartbeat strategy for the client's business type.
 */
public class StrategyFactory
{
	public static HeartbeatStrategy getDefaultHeartbeatStrategy()
	{
		if (WnsGlobal.getClient() != null && WnsGlobal.getClient().getBusiness() == Const.BusinessType.IM)
		{
			return new IMHeartbeatStrategy();
		}
		return new SimpleHeartbeatStrategy();
	}
}
