package com.tencent.wns.timer;

import java.io.Serializable;

/**
 * One named time window of WnsTimerCenter; saved with the others as a serialized map.
 */
public class WnsTimer implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id;
	public long start;
	public long end;
	public boolean wifiOnly;

	public WnsTimer(String id, long start, long end, boolean wifiOnly) {
		this.id = id;
		this.start = start;
		this.end = end;
		this.wifiOnly = wifiOnly;
	}

	@Override
	public String toString() {
		return "WnsTimer [id=" + id + ", start=" + start + ", end=" + end + ", wifiOnly=" + wifiOnly + "]";
	}
}
