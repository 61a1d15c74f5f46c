// Stand-in for an outside instance operations library that cannot be had here.
package com._1c.chassis.app.instance.operations.os.service;

import com.google.common.base.Strings;

/**
 * Writes a SysV init script.
 */
public class LauncherScriptGenerator
{
	public String generateSysvScript(LauncherScriptParams params)
	{
		ChkconfigScriptSettings chkconfig = params.chkconfigSettings;
		LsbScriptSettings lsb = params.lsbSettings;
		String start = Strings.isNullOrEmpty(params.user) ? params.runCommand
				: "su -s /bin/sh -c \"" + params.runCommand + "\" " + params.user; //NON-NLS
		return """
				#!/bin/sh
				# chkconfig: %s %d %d
				### BEGIN INIT INFO
				# Provides: %s
				# Default-Start: %s
				# Default-Stop: 0 1 6
				# Short-Description: %s
				# Description: %s
				### END INIT INFO

				PID_FILE='%s'

				case "$1" in
				start)
					%s
					;;
				stop)
					%s
					;;
				status)
					if [ -f "$PID_FILE" ] && kill -0 "$(cat "$PID_FILE")" 2>/dev/null; then
						echo running
					else
						echo stopped
						exit 3
					fi
					;;
				restart)
					"$0" stop
					"$0" start
					;;
				*)
					echo "Usage: $0 {start|stop|status|restart}"
					exit 2
					;;
				esac
				""".formatted(chkconfig.runlevels, chkconfig.startPriority, chkconfig.stopPriority,
				String.join(" ", lsb.provides), String.join(" ", chkconfig.runlevels.split("")),
				lsb.shortDescription, Strings.nullToEmpty(lsb.description), params.pidFile, start, params.stopCommand);
	}
}
