/*
 * Carries one push message (timestamp, payload bytes, message tag) and moves arrays of them into
 * and out of Intent extras. The writers store "push.count" and "push.type" plus one set of keys
 * per message, suffixed with its decimal index ("push.time0", "push.data0", "push.msgtag0", and so
 * on). fromIntent reads the same keys for indices 0 to count-1. Instances are only built through
 * create(), which stamps the current time.
 */
package com.tencent.wns.client.data;

import android.content.Intent;

import com.tencent.wns.data.Const;

public final class PushData
{
	private long time 			= 0;
	private byte[] data 		= null;
	private String msgTag 		= "";

	public static PushData[] fromIntent(Intent intent)
	{
		// A missing count reads as 0, so an intent without push extras yields an empty array
		// rather than null.
		final int count = intent.getIntExtra("push.count", 0);

		final PushData[] pushData = new PushData[count];
		String index = null;
		for (int i = 0; i < count; i++) {
			index = String.valueOf(i);
			final PushData pd = PushData.create();
			// An absent time extra becomes 0. Absent data or tag extras come back as null from the
			// Intent getters and are stored as null.
			pd.setTime(intent.getLongExtra("push.time" + index, 0));
			pd.setData(intent.getByteArrayExtra("push.data" + index));
			pd.setMsgTag(intent.getStringExtra("push.msgtag" + index));

			pushData[i] = pd;
		}

		return pushData;
	}

	public static void toIntent(Intent intent, PushData pd)
	{
		// The single-message form always writes count 1 and index 0, so fromIntent reads it back
		// as a one-element array.
		intent.putExtra("push.count", 1);	
		intent.putExtra("push.type", Const.Push.TYPE_BIZ_PUSH);
		intent.putExtra("push.time" + "0", pd.getTime());
		intent.putExtra("push.data" + "0", pd.getData());
		intent.putExtra("push.msgtag" + "0", pd.getMsgTag());
	}
	
	public static void toIntent(Intent intent, PushData[] pushData)
	{
		// A null intent or array leaves everything untouched, not even the count.
		if (intent == null || pushData == null) return;


		intent.putExtra("push.count", pushData.length);
		intent.putExtra("push.type", Const.Push.TYPE_BIZ_PUSH);
		
		final int len = pushData.length;
		for (int i = 0; i < len; i++) {
			final String index = String.valueOf(i);
			final PushData pd = pushData[i];
			intent.putExtra("push.time" + index, pd.getTime());
			intent.putExtra("push.data" + index, pd.getData());
			intent.putExtra("push.msgtag" + index, pd.getMsgTag());
		}
	}

	public static PushData create() {
		// fromIntent overwrites this time with the value carried in the intent.
		return new PushData(System.currentTimeMillis());
	}

	private PushData(long time)
	{
		setTime(time);
	}
	
	public long getTime()
	{
		return time;
	}
	
	public void setTime(long time)
	{
		this.time = time;
	}
	
	public byte[] getData()
	{
		return data;
	}
	
	public void setData(byte[] data)
	{
		this.data = data;
	}
	
	public String getMsgTag()
	{
		return msgTag;
	}
	
	public void setMsgTag(String msgTag)
	{
		this.msgTag = msgTag;
	}
}
