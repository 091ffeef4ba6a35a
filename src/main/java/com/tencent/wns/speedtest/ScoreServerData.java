package com.tencent.wns.speedtest;

import java.io.Serializable;

/**
 * Request counts of one access server, kept by ScoreServerDataList.
 */
public class ScoreServerData implements Serializable
{
	private static final long serialVersionUID = 1L;

	public String mServerIP;
	public int mRecentlyRequestNum;
	public int mRecentlySlowRequestNum;
	public int mTotalRequestNum;
	public int mTotalSlowRequestNum;
}
