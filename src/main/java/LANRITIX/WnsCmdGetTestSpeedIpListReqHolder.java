/*
 * Mutable wrapper that carries one WnsCmdGetTestSpeedIpListReq reference in its public value
 * field, shared by reference.
 */
package LANRITIX;

public final class WnsCmdGetTestSpeedIpListReqHolder 
{
	public WnsCmdGetTestSpeedIpListReqHolder()
	{
	}

	public WnsCmdGetTestSpeedIpListReqHolder(WnsCmdGetTestSpeedIpListReq value)
	{
		this.value = value;
	}

	public WnsCmdGetTestSpeedIpListReq value;
}
