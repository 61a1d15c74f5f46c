// Stand-in for an outside packaging library that cannot be had here.
package com._1c.packaging.inventory;

import com._1c.chassis.gears.env.IEnvironment;

import java.nio.file.Path;
import java.nio.file.Paths;

public class InventoryDefaults
{
	public InventoryDefaults(IEnvironment environment)
	{
		// the central inventory is looked up only on Windows
	}

	/**
	 * %ProgramData%\1C\1CE.
	 */
	public Path centralInventoryPath()
	{
		String programData = System.getenv("ProgramData"); //NON-NLS
		return Paths.get(programData == null ? "C:\\ProgramData" : programData, "1C", "1CE"); //NON-NLS
	}
}
