// Stand-in for an outside instance operations library that cannot be had here.
package com._1c.chassis.app.instance.operations.os.service;

public class SystemdOperations
{
	public void createService(String serviceName, String unitText)
	{
		ServiceHost.write(ServiceHost.definition(serviceName), unitText);
	}

	public void deleteService(String serviceName)
	{
		ServiceHost.undefine(serviceName);
	}
}
