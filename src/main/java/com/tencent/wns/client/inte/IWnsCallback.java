package com.tencent.wns.client.inte;

/**
 * Callbacks of the WnsService API.
 */
public interface IWnsCallback
{
	public interface WnsTransferCallback
	{
		public void onTransferFinished(IWnsResult.IWnsTransferResult result);
	}

	public interface WnsBindCallback
	{
		public void onBindFinished(IWnsResult.IWnsBaseResult result);
	}

	public interface WnsUnbindCallback
	{
		public void onUnbindFinished(IWnsResult.IWnsBaseResult result);
	}

	public interface WnsRegPushCallback
	{
		public void onRegPushFinished(IWnsResult.IWnsBaseResult result);
	}

	public interface WnsLoginCallback
	{
		public void onLoginFinished(IWnsResult.IWnsLoginResult result);
	}

	public interface WnsLogoffCallback
	{
		public void onLogoffFinished(IWnsResult.IWnsBaseResult result);
	}
}
