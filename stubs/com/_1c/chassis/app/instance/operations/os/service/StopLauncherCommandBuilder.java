// Stand-in for an outside instance operations library that cannot be had here.
package com._1c.chassis.app.instance.operations.os.service;

import com._1c.chassis.gears.env.OsType;

import java.nio.file.Path;

/**
 * Builds &lt;launcher&gt; stop --pid-file &lt;pidFile&gt;.
 */
public class StopLauncherCommandBuilder
{
	private final OsType os;
	private Path launcherLocation;
	private Path pidFileLocation;

	public StopLauncherCommandBuilder(OsType os)
	{
		this.os = os;
	}

	public StopLauncherCommandBuilder setLauncherLocation(Path launcherLocation)
	{
		this.launcherLocation = launcherLocation;
		return this;
	}

	public StopLauncherCommandBuilder setPidFileLocation(Path pidFileLocation)
	{
		this.pidFileLocation = pidFileLocation;
		return this;
	}

	public String buildCommandString()
	{
		return RunInstancedLauncherCommandBuilder.quote(os, launcherLocation) + " stop --pid-file " //NON-NLS
				+ RunInstancedLauncherCommandBuilder.quote(os, pidFileLocation);
	}
}
