// Stand-in for an outside instance operations library that cannot be had here.
package com._1c.chassis.app.instance.operations.os.service;

import java.util.function.Supplier;

import javax.inject.Inject;

/**
 * Detects the init system once.
 */
public class LinuxInitSystemResolver implements Supplier<LinuxInitSystemType>
{
	private final LinuxInitSystemTypeDetector detector;
	private LinuxInitSystemType type;

	@Inject
	public LinuxInitSystemResolver(LinuxInitSystemTypeDetector detector)
	{
		this.detector = detector;
	}

	@Override
	public synchronized LinuxInitSystemType get()
	{
		if (type == null)
		{
			type = detector.detect();
		}
		return type;
	}
}
