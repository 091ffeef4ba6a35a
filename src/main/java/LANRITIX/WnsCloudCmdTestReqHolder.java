/*
 * Mutable wrapper that carries one WnsCloudCmdTestReq reference in its public value field.
 */
package LANRITIX;

public final class WnsCloudCmdTestReqHolder 
{
	public WnsCloudCmdTestReqHolder()
	{
	}

	public WnsCloudCmdTestReqHolder(WnsCloudCmdTestReq value)
	{
		this.value = value;
	}

	public WnsCloudCmdTestReq value;
}
