// Stand-in for an outside instance operations library that cannot be had here.
package com._1c.chassis.app.instance.operations.os.service;

import com.google.common.base.Strings;

/**
 * Writes a systemd unit.
 */
public class LauncherUnitGenerator
{
	public String generateUnit(LauncherUnitParams params)
	{
		return "[Service]\n" //NON-NLS
				+ "Type=forking\n" //NON-NLS
				+ "PIDFile=" + params.pidFile + "\n" //NON-NLS
				+ "ExecStart=" + params.runCommand + "\n" //NON-NLS
				+ "ExecStop=" + params.stopCommand + "\n" //NON-NLS
				+ (Strings.isNullOrEmpty(params.user) ? "" : "User=" + params.user + "\n") //NON-NLS
				+ "\n[Install]\n" //NON-NLS
				+ "WantedBy=multi-user.target\n"; //NON-NLS
	}
}
