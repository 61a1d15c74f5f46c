/*
 * Immutable name of a service that the service manager created, returned inside an Optional by
 * create.
 */
package com._1c.installer.chassis.app.support;

/**
 * Информация о созданном сервисе.
 */
public final class ChassisAppServiceInfo
{
	private final String serviceName;

	public ChassisAppServiceInfo(String serviceName)
	{
		this.serviceName = serviceName;
	}

	public String getServiceName()
	{
		return serviceName;
	}
}
