// Stand-in for an outside environment library that cannot be had here.
package com._1c.chassis.gears.env;

public enum OsType
{
	WINDOWS,
	LINUX,
}
