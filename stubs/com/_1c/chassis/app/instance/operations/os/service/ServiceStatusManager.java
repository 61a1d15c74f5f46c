// Stand-in for an outside instance operations library that cannot be had here.
package com._1c.chassis.app.instance.operations.os.service;

import com._1c.chassis.app.instance.operations.ChassisAppInstanceOperationException;

import java.nio.file.Files;

public class ServiceStatusManager
{
	public void execServiceCommand(String serviceName, ServiceCommandType command)
	{
		if (!Files.isRegularFile(ServiceHost.definition(serviceName)))
		{
			throw new ChassisAppInstanceOperationException("Service " + serviceName + " does not exist"); //NON-NLS
		}
		// Only the marker file changes and no command runs, whereas a real service manager runs
		// the service's start or stop command.
		ServiceHost.setRunning(serviceName, command == ServiceCommandType.START);
	}
}
