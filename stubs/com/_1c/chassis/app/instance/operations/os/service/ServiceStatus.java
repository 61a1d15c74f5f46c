// Stand-in for an outside instance operations library that cannot be had here.
package com._1c.chassis.app.instance.operations.os.service;

import com._1c.chassis.app.instance.operations.ChassisAppInstanceOperationException;

public final class ServiceStatus
{
	private final ServiceStatusType status;

	public ServiceStatus(ServiceStatusType status)
	{
		this.status = status;
	}

	public ServiceStatusType getStatus()
	{
		return status;
	}

	public boolean isExist()
	{
		return status == ServiceStatusType.RUNNING || status == ServiceStatusType.STOPPED;
	}

	public boolean isRunning()
	{
		return status == ServiceStatusType.RUNNING;
	}

	public boolean isStopped()
	{
		return status == ServiceStatusType.STOPPED;
	}

	/**
	 * @throws ChassisAppInstanceOperationException when the status could not be read
	 */
	public ServiceStatus throwIfError()
	{
		if (status == ServiceStatusType.UNKNOWN)
		{
			throw new ChassisAppInstanceOperationException("Service status could not be read"); //NON-NLS
		}
		return this;
	}

	@Override
	public String toString()
	{
		return status.name();
	}
}
