/*
 * Mutable wrapper that carries one WnsCloudCmdGetWidReq reference in its public value field.
 */
package LANRITIX;

public final class WnsCloudCmdGetWidReqHolder 
{
	public WnsCloudCmdGetWidReqHolder()
	{
	}

	public WnsCloudCmdGetWidReqHolder(WnsCloudCmdGetWidReq value)
	{
		this.value = value;
	}

	public WnsCloudCmdGetWidReq value;
}
