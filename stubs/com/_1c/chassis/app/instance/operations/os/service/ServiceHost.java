// Stand-in for the OS service managers (systemd, SysV init, the Windows service manager), which
// this machine lacks: the service operations of this package work on a plain folder instead.
package com._1c.chassis.app.instance.operations.os.service;

import com._1c.chassis.app.instance.operations.ChassisAppInstanceOperationException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * A folder, from system property chassis.service.host.dir, holding a definition file per service
 * and a marker while it runs.
 */
final class ServiceHost
{
	static Path dir()
	{
		return Paths.get(System.getProperty("chassis.service.host.dir", //NON-NLS
				Paths.get(System.getProperty("java.io.tmpdir"), "chassis-service-host").toString())); //NON-NLS
	}

	static Path definition(String serviceName)
	{
		return dir().resolve(serviceName + ".service"); //NON-NLS
	}

	static Path marker(String serviceName)
	{
		return dir().resolve(serviceName + ".running"); //NON-NLS
	}

	static void write(Path file, String text, OpenOption... options)
	{
		try
		{
			Files.createDirectories(file.getParent());
			Files.writeString(file, text, options);
		}
		catch (IOException e)
		{
			throw new ChassisAppInstanceOperationException("Cannot write " + file, e); //NON-NLS
		}
	}

	static void setRunning(String serviceName, boolean running)
	{
		try
		{
			if (running)
			{
				write(marker(serviceName), "");
			}
			else
			{
				Files.deleteIfExists(marker(serviceName));
			}
		}
		catch (IOException e)
		{
			throw new ChassisAppInstanceOperationException("Cannot change the state of service " + serviceName, e); //NON-NLS
		}
	}

	/**
	 * Drops the definition and the marker.
	 */
	static void undefine(String serviceName)
	{
		setRunning(serviceName, false);
		try
		{
			Files.deleteIfExists(definition(serviceName));
		}
		catch (IOException e)
		{
			throw new ChassisAppInstanceOperationException("Cannot delete service " + serviceName, e); //NON-NLS
		}
	}

	private ServiceHost()
	{
	}
}
