/*
 * Mutable wrapper that carries one SdkConnMgrInfo reference in its public value field.
 */
package LANRITIX;

public final class SdkConnMgrInfoHolder 
{
	public SdkConnMgrInfoHolder()
	{
	}

	public SdkConnMgrInfoHolder(SdkConnMgrInfo value)
	{
		this.value = value;
	}

	public SdkConnMgrInfo value;
}
