// Stand-in for an outside instance operations library that cannot be had here.
package com._1c.chassis.app.instance.operations.os.service;

import java.util.List;

/**
 * Its own builder: the setters fill it and build() hands it on.
 */
public final class LsbScriptSettings
{
	List<String> provides;
	String description;
	String shortDescription;

	public static LsbScriptSettings builder()
	{
		return new LsbScriptSettings();
	}

	public LsbScriptSettings setProvides(List<String> provides)
	{
		this.provides = provides;
		return this;
	}

	public LsbScriptSettings setDescription(String description)
	{
		this.description = description;
		return this;
	}

	public LsbScriptSettings setShortDescription(String shortDescription)
	{
		this.shortDescription = shortDescription;
		return this;
	}

	public LsbScriptSettings build()
	{
		return this;
	}
}
