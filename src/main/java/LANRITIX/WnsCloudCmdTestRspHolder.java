/*
 * Mutable wrapper that carries one WnsCloudCmdTestRsp reference in its public value field.
 */
package LANRITIX;

public final class WnsCloudCmdTestRspHolder 
{
	public WnsCloudCmdTestRspHolder()
	{
	}

	public WnsCloudCmdTestRspHolder(WnsCloudCmdTestRsp value)
	{
		this.value = value;
	}

	public WnsCloudCmdTestRsp value;
}
