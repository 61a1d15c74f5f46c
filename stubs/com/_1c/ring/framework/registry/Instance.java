// Stand-in for an outside instance registry library that cannot be had here.
package com._1c.ring.framework.registry;

import java.nio.file.Path;

public class Instance
{
	private final String componentId;
	private final String name;
	private final Path location;

	public Instance(String componentId, String name, Path location)
	{
		this.componentId = componentId;
		this.name = name;
		this.location = location;
	}

	public String getComponentId()
	{
		return componentId;
	}

	public String getName()
	{
		return name;
	}

	public Path getLocation()
	{
		return location;
	}
}
