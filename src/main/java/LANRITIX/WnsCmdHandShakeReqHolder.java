/*
 * Mutable wrapper that carries one WnsCmdHandShakeReq reference in its public value field.
 */
package LANRITIX;

public final class WnsCmdHandShakeReqHolder 
{
	public WnsCmdHandShakeReqHolder()
	{
	}

	public WnsCmdHandShakeReqHolder(WnsCmdHandShakeReq value)
	{
		this.value = value;
	}

	public WnsCmdHandShakeReq value;
}
