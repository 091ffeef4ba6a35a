package com.tencent.wns.client.inte;

/**
 * Results that the WnsService API hands to its callbacks.
 */
public interface IWnsResult
{
	public interface IWnsBaseResult
	{
		/**
		 * The WNS main error code, 0 on success.
		 */
		public int getWnsCode();

		/**
		 * The business server's code.
		 */
		public int getBizCode();

		public String getErrMsg();
	}

	public interface IWnsLoginResult extends IWnsBaseResult
	{
		public String getUid();

		public Object getExtra();
	}

	public interface IWnsTransferResult extends IWnsBaseResult
	{
		/**
		 * The business server's reply.
		 */
		public byte[] getBusiBuffer();
	}
}
