// Stand-in for an outside environment library that cannot be had here.
package com._1c.chassis.gears.env;

/**
 * The environment of the running JVM.
 */
public class Environment implements IEnvironment
{
	@Override
	public OsType getOsType()
	{
		return System.getProperty("os.name").startsWith("Windows") ? OsType.WINDOWS : OsType.LINUX; //NON-NLS
	}
}
