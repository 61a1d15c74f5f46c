// Stand-in for an outside instance operations library that cannot be had here.
package com._1c.chassis.app.instance.operations.os.service;

public final class ChkconfigScriptSettings
{
	final String runlevels;
	final int startPriority;
	final int stopPriority;

	private ChkconfigScriptSettings(String runlevels, int startPriority, int stopPriority)
	{
		this.runlevels = runlevels;
		this.startPriority = startPriority;
		this.stopPriority = stopPriority;
	}

	public static ChkconfigScriptSettings createDefault()
	{
		return new ChkconfigScriptSettings("2345", 20, 80);
	}
}
