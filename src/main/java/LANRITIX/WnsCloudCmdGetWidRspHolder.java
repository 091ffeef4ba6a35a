/*
 * Mutable wrapper that carries one WnsCloudCmdGetWidRsp reference in its public value field.
 */
package LANRITIX;

public final class WnsCloudCmdGetWidRspHolder 
{
	public WnsCloudCmdGetWidRspHolder()
	{
	}

	public WnsCloudCmdGetWidRspHolder(WnsCloudCmdGetWidRsp value)
	{
		this.value = value;
	}

	public WnsCloudCmdGetWidRsp value;
}
