// Stand-in for an outside instance operations library that cannot be had here.
package com._1c.chassis.app.instance.operations;

public class ChassisAppInstanceOperationException extends RuntimeException
{
	public ChassisAppInstanceOperationException(String message)
	{
		super(message);
	}

	public ChassisAppInstanceOperationException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
