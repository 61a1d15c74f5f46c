// Stand-in for an outside instance operations library that cannot be had here.
package com._1c.chassis.app.instance.operations.os.service;

import java.nio.file.Path;

/**
 * Its own builder: the setters fill it and build() hands it on.
 */
public final class LauncherUnitParams
{
	String runCommand;
	String stopCommand;
	Path pidFile;
	String user;

	public static LauncherUnitParams builder()
	{
		return new LauncherUnitParams();
	}

	public LauncherUnitParams setRunCommand(String runCommand)
	{
		this.runCommand = runCommand;
		return this;
	}

	public LauncherUnitParams setStopCommand(String stopCommand)
	{
		this.stopCommand = stopCommand;
		return this;
	}

	public LauncherUnitParams setPidFile(Path pidFile)
	{
		this.pidFile = pidFile;
		return this;
	}

	public LauncherUnitParams setUser(String user)
	{
		this.user = user;
		return this;
	}

	public LauncherUnitParams build()
	{
		return this;
	}
}
