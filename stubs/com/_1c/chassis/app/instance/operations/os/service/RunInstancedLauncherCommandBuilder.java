// Stand-in for an outside instance operations library that cannot be had here.
package com._1c.chassis.app.instance.operations.os.service;

import com._1c.chassis.gears.env.OsType;

import java.nio.file.Path;

/**
 * Builds &lt;launcher&gt; start --instance &lt;instanceDir&gt; --service &lt;serviceName&gt;.
 */
public class RunInstancedLauncherCommandBuilder
{
	private final OsType os;
	private Path instanceDir;
	private Path launcherLocation;
	private String serviceName;

	public RunInstancedLauncherCommandBuilder(OsType os)
	{
		this.os = os;
	}

	public RunInstancedLauncherCommandBuilder setInstanceDir(Path instanceDir)
	{
		this.instanceDir = instanceDir;
		return this;
	}

	public RunInstancedLauncherCommandBuilder setLauncherLocation(Path launcherLocation)
	{
		this.launcherLocation = launcherLocation;
		return this;
	}

	public RunInstancedLauncherCommandBuilder setServiceName(String serviceName)
	{
		this.serviceName = serviceName;
		return this;
	}

	public String build()
	{
		return quote(os, launcherLocation) + " start --instance " + quote(os, instanceDir) + " --service " + serviceName; //NON-NLS
	}

	/**
	 * Double quotes on Windows, single quotes elsewhere.
	 */
	static String quote(OsType os, Path path)
	{
		String quote = os == OsType.WINDOWS ? "\"" : "'";
		return quote + path + quote;
	}
}
