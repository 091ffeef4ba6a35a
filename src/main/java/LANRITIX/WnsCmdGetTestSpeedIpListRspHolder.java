/*
 * Mutable wrapper that carries one WnsCmdGetTestSpeedIpListRsp reference in its public value
 * field, shared by reference.
 */
package LANRITIX;

public final class WnsCmdGetTestSpeedIpListRspHolder 
{
	public WnsCmdGetTestSpeedIpListRspHolder()
	{
	}

	public WnsCmdGetTestSpeedIpListRspHolder(WnsCmdGetTestSpeedIpListRsp value)
	{
		this.value = value;
	}

	public WnsCmdGetTestSpeedIpListRsp value;
}
