/*
 * Carries one push message (time, payload, add time, source and flag bytes) and copies arrays of
 * them into and out of an Android Intent. toIntent stores a count under "push.count" and each
 * field under its key plus the decimal index. fromIntent reads those same keys back, so key names
 * in the two methods must stay identical.
 */
package com.tencent.wns.data;

import android.content.Intent;

/**
 * PushData
 * 
 */
public final class PushData {
	public static PushData[] fromIntent(Intent intent) {
		// A missing count gives 0 and so an empty array; with a count of 2 the keys read run from
		// "push.time0" through "push.flag1".
		final int count = intent.getIntExtra("push.count", 0);
		final PushData pushes[] = new PushData[count];
		String index = null;
		for (int i = 0; i < pushes.length; ++i) {
			index = String.valueOf(i);
			// create() stamps the current time, but the next line replaces it with the stored
			// value, or 0 when that extra is absent.
			pushes[i] = create();
			pushes[i].setTime(intent.getLongExtra("push.time" + index, 0));
			pushes[i].setData(intent.getByteArrayExtra("push.data" + index));
			pushes[i].setAddTime(intent.getLongExtra("push.addTime" + index, 0));
			pushes[i].setSrc(intent.getByteExtra("push.src" + index, (byte) 0));
			pushes[i].setFlag(intent.getByteExtra("push.flag" + index, (byte) 0));
		}

		return pushes;
	}

	public static void toIntent(Intent intent, PushData[] pushes) {
		intent.putExtra("push.count", pushes.length);
		for (int i = 0; i < pushes.length; ++i) {
			// This key carries no index, so each iteration writes the same value 1 to a single
			// extra, and fromIntent never reads it.
			intent.putExtra("push.type", 1);
			intent.putExtra("push.time" + String.valueOf(i), pushes[i].getTime());
			intent.putExtra("push.data" + String.valueOf(i), pushes[i].getData());
			intent.putExtra("push.addTime" + String.valueOf(i), pushes[i].getAddTime());
			intent.putExtra("push.src" + String.valueOf(i), pushes[i].getSrc());
			intent.putExtra("push.flag" + String.valueOf(i), pushes[i].getFlag());
		}
	}
	
    /**
     * The constructor is private, so instances come only from here, with time set to now and every
     * other field at its default.
     */
    public static PushData create() {
        return new PushData(System.currentTimeMillis()) ;
    }
    
    /**
     * Not set by the constructor, so it stays 0 until setAddTime is called.
     */
    private long addTime;
    private long time = 0;
    private byte[] data = null;
    private byte src;
    private byte flag ;
    
    public long getAddTime() {
		return addTime;
	}

	public void setAddTime(long addTime) {
		this.addTime = addTime;
	}
	
    private PushData(long time) {
        setTime(time) ;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte getSrc() {
        return src;
    }

	public void setSrc(byte src) {
		this.src = src;
	}
	
	public void setFlag(byte flag) {
        this.flag = flag;
    }

    public byte getFlag() {
        return this.flag;
    }
}
