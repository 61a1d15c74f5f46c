/*
 * Contract for updating and reading a host-and-port value of an instance at a given path, with
 * rollback of updates.
 */
package com._1c.installer.chassis.app.support;

public interface IChassisAppConfigHostAndPortManager
{
	void update(ChassisAppInstanceInfo instanceInfo, String hostAndPortPath, ChassisAppConfigHostAndPort hostAndPort);

	ChassisAppConfigHostAndPort get(ChassisAppInstanceInfo instanceInfo, String hostAndPortPath);

	void rollbackUpdate();
}
