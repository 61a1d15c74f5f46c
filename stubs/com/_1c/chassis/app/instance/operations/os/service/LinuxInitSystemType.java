// Stand-in for an outside instance operations library that cannot be had here.
package com._1c.chassis.app.instance.operations.os.service;

public enum LinuxInitSystemType
{
	SYS_V,
	SYSTEM_D,
}
