// Stand-in for an outside instance operations library that cannot be had here.
package com._1c.chassis.app.instance.operations.os.service;

import java.nio.file.Files;
import java.nio.file.Paths;

public class LinuxInitSystemTypeDetector
{
	public LinuxInitSystemType detect()
	{
		return Files.isDirectory(Paths.get("/run/systemd/system")) ? LinuxInitSystemType.SYSTEM_D : LinuxInitSystemType.SYS_V; //NON-NLS
	}
}
