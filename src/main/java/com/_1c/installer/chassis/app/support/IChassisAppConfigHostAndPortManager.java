package com._1c.installer.chassis.app.support;

public interface IChassisAppConfigHostAndPortManager
{
	void update(ChassisAppInstanceInfo instanceInfo, String configDirectoryName, ChassisAppConfigHostAndPort addressPort);

	ChassisAppConfigHostAndPort get(ChassisAppInstanceInfo instanceInfo, String configDirectoryName);

	/**
	 * Undoes the changes made by update.
	 */
	void rollbackUpdate();
}
