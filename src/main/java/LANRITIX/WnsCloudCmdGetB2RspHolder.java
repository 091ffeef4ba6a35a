/*
 * Mutable wrapper that carries one WnsCloudCmdGetB2Rsp reference in its public value field.
 */
package LANRITIX;

public final class WnsCloudCmdGetB2RspHolder 
{
	public WnsCloudCmdGetB2RspHolder()
	{
	}

	public WnsCloudCmdGetB2RspHolder(WnsCloudCmdGetB2Rsp value)
	{
		this.value = value;
	}

	public WnsCloudCmdGetB2Rsp value;
}
