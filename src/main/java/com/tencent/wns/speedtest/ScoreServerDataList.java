/*
 * Holds the score entries for one key together with the time they were last written, and is
 * Java-serialized inside ScoreServerDataBase's map. replace() merges entries by server IP.
 */
package com.tencent.wns.speedtest;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class ScoreServerDataList implements Serializable{
	
	/**
	 * Fixed so that saved files stay readable across builds while the fields stay compatible.
	 */
	private static final long serialVersionUID = 493744146932933756L;
	private LinkedList<ScoreServerData> serverList = new LinkedList<ScoreServerData>();
	private long mTimeStamp = 0;
	
	public void setTimeStamp(long timeStamp){
		mTimeStamp = timeStamp;	
	}
	
	public long getTimeStamp(){
		return mTimeStamp;
	}
		
	/**
	 * A null entry is ignored; any existing element with the same IP gets its four request
	 * counters copied over, and otherwise the entry is appended, so an entry with a null IP is
	 * always appended.
	 */
	public void replace(ScoreServerData scoreServerData){
		if(scoreServerData == null){
			return;
		}
		if(serverList == null){
			serverList = new LinkedList<ScoreServerData>(); 
			serverList.add(scoreServerData);
			return;
		}
		boolean bFind = false;
		for (ScoreServerData data : serverList) {
		   if(data != null && data.mServerIP != null && data.mServerIP.equals(scoreServerData.mServerIP)){
			   bFind = true;
			   data.mRecentlyRequestNum = scoreServerData.mRecentlyRequestNum;
			   data.mRecentlySlowRequestNum = scoreServerData.mRecentlySlowRequestNum;
			   data.mTotalRequestNum = scoreServerData.mTotalRequestNum;
			   data.mTotalSlowRequestNum = scoreServerData.mTotalSlowRequestNum;
		   }
		}
		if(!bFind){
			serverList.add(scoreServerData);
		}
	}
	
	/**
	 * Returns the live list, so caller changes affect what is saved next.
	 */
	public List<ScoreServerData> getServerList(){
		return serverList;
	}

	@Override
	public String toString() {	
		return "serverList = [" + serverList + "],timeStamp = " + mTimeStamp;
	}
	
}
