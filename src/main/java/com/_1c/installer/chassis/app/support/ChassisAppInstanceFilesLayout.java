/*
 * Maps an instance directory to its config subdirectory, where config file names are resolved.
 */
package com._1c.installer.chassis.app.support;

import java.nio.file.Path;

public final class ChassisAppInstanceFilesLayout {

	private ChassisAppInstanceFilesLayout() {
	}

	public static Path getConfigDir(Path instanceDir) {
		return instanceDir.resolve("config");
	}
}
