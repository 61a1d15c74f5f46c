// Stand-in for an outside instance operations library that cannot be had here.
package com._1c.chassis.app.instance.operations.os.service;

import java.nio.file.Path;

/**
 * Its own builder: the setters fill it and build() hands it on.
 */
public final class LauncherScriptParams
{
	String runCommand;
	String stopCommand;
	Path pidFile;
	String user;
	ChkconfigScriptSettings chkconfigSettings;
	LsbScriptSettings lsbSettings;

	public static LauncherScriptParams builder()
	{
		return new LauncherScriptParams();
	}

	public LauncherScriptParams setRunCommand(String runCommand)
	{
		this.runCommand = runCommand;
		return this;
	}

	public LauncherScriptParams setStopCommand(String stopCommand)
	{
		this.stopCommand = stopCommand;
		return this;
	}

	public LauncherScriptParams setPidFile(Path pidFile)
	{
		this.pidFile = pidFile;
		return this;
	}

	public LauncherScriptParams setUser(String user)
	{
		this.user = user;
		return this;
	}

	public LauncherScriptParams setChkconfigSettings(ChkconfigScriptSettings chkconfigSettings)
	{
		this.chkconfigSettings = chkconfigSettings;
		return this;
	}

	public LauncherScriptParams setLsbSettings(LsbScriptSettings lsbSettings)
	{
		this.lsbSettings = lsbSettings;
		return this;
	}

	public LauncherScriptParams build()
	{
		return this;
	}
}
