package com.tencent.wns.session;

import java.io.Serializable;

/**
 * The last TCP and HTTP servers that opened a session on one network, with the time they were
 * saved (RecentlyServerDataBase).
 */
public class RecentlyServerData implements Serializable
{
	private static final long serialVersionUID = 1L;

	private ServerProfile mRecentlyTcpServerProfile;
	private ServerProfile mRecentlyHttpServerProfile;
	private long mTimeStamp;

	public ServerProfile getRecentlyTcpServerProfile()
	{
		return mRecentlyTcpServerProfile;
	}

	public void setRecentlyTcpServerProfile(ServerProfile profile)
	{
		mRecentlyTcpServerProfile = profile;
	}

	public ServerProfile getRecentlyHttpServerProfile()
	{
		return mRecentlyHttpServerProfile;
	}

	public void setRecentlyHttpServerProfile(ServerProfile profile)
	{
		mRecentlyHttpServerProfile = profile;
	}

	public long getTimeStamp()
	{
		return mTimeStamp;
	}

	public void setTimeStamp(long timeStamp)
	{
		mTimeStamp = timeStamp;
	}

	@Override
	public String toString()
	{
		return "RecentlyServerData[tcp=" + mRecentlyTcpServerProfile + ",http=" + mRecentlyHttpServerProfile
				+ ",timeStamp=" + mTimeStamp + "]";
	}
}
