// Stand-in for an outside instance registry library that cannot be had here.
package com._1c.ring.framework.registry;

public class InstanceRegistryException extends RuntimeException
{
	public InstanceRegistryException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
