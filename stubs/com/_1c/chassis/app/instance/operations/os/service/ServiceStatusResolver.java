// Stand-in for an outside instance operations library that cannot be had here.
package com._1c.chassis.app.instance.operations.os.service;

import com._1c.chassis.app.instance.operations.ChassisAppInstanceOperationException;

import java.nio.file.Files;
import java.nio.file.Path;

public class ServiceStatusResolver
{
	public ServiceStatus determineServiceStatus(String serviceName)
	{
		Path definition = ServiceHost.definition(serviceName);
		if (!Files.exists(definition))
		{
			return new ServiceStatus(ServiceStatusType.NOT_EXIST);
		}
		if (!Files.isRegularFile(definition))
		{
			return new ServiceStatus(ServiceStatusType.UNKNOWN);
		}
		return new ServiceStatus(Files.exists(ServiceHost.marker(serviceName)) ? ServiceStatusType.RUNNING : ServiceStatusType.STOPPED);
	}

	public void checkServiceExists(String serviceName)
	{
		checkServiceExists(serviceName, "Service " + serviceName + " does not exist"); //NON-NLS
	}

	public void checkServiceExists(String serviceName, String message)
	{
		if (!determineServiceStatus(serviceName).isExist())
		{
			throw new ChassisAppInstanceOperationException(message);
		}
	}

	public void checkServiceNotExists(String serviceName, String message)
	{
		if (determineServiceStatus(serviceName).isExist())
		{
			throw new ChassisAppInstanceOperationException(message);
		}
	}
}
