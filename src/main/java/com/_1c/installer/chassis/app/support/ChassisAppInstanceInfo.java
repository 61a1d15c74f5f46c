/*
 * Immutable name and folder of one component instance, returned by the instance manager and handed
 * back to the config manager and to delete.
 */
package com._1c.installer.chassis.app.support;

import java.nio.file.Path;

/**
 * Имя и расположение инстанции компонента.
 */
public final class ChassisAppInstanceInfo
{
	private final String name;
	private final Path location;

	public ChassisAppInstanceInfo(String name, Path location)
	{
		this.name = name;
		this.location = location;
	}

	public String getName()
	{
		return name;
	}

	public Path getLocation()
	{
		return location;
	}

	@Override
	public String toString()
	{
		return "ChassisAppInstanceInfo [name=[" + name + "], location=[" + location + "]]"; //NON-NLS
	}
}
