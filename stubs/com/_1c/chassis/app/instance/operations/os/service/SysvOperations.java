// Stand-in for an outside instance operations library that cannot be had here.
package com._1c.chassis.app.instance.operations.os.service;

public class SysvOperations
{
	public void createService(String serviceName, String scriptText)
	{
		ServiceHost.write(ServiceHost.definition(serviceName), scriptText);
	}

	public void deleteService(String serviceName)
	{
		ServiceHost.undefine(serviceName);
	}
}
