package com.tencent.wns.client.data;

/**
 * The app-side name of {@link com.tencent.wns.data.Option}: the same preferences and calls.
 */
public class Option extends com.tencent.wns.data.Option
{
	private Option()
	{
	}
}
