/*
 * Static helpers that locate files inside an installed component directory: the launcher
 * executable under bin, with a .exe suffix on Windows, and the instance template jars under lib.
 */
package com._1c.installer.chassis.app.support;

import com._1c.chassis.gears.env.OsType;
import com.e1c.annotations.Nonnull;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

final class ChassisAppFilesLayout {
	
	private static final String TEMPLATES_JAR_SUFFIX = ".instance.template.jar";

	@Nonnull
	public static Path getChassisLauncher(String launcherName, Path componentPath, OsType osType) {
		return componentPath.resolve("bin").resolve(osAwareExecutable(launcherName, osType));
	}

	/**
	 * Walks lib recursively and keeps the regular files whose names end with the template suffix.
	 * An IOException, including a missing lib directory, is rethrown as UncheckedIOException, and
	 * try-with-resources closes the directory handles that Files.walk holds open.
	 */
	@Nonnull
	public static List<Path> getChassisTemplateJarFiles(Path componentPath) throws UncheckedIOException {
		try (Stream<Path> entries = Files.walk(componentPath.resolve("lib"))) {
			return entries
					.filter(file -> Files.isRegularFile(file))
					.filter(entry -> entry.getFileName().toString().endsWith(TEMPLATES_JAR_SUFFIX))
					.collect(Collectors.toList());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

 	@Nonnull
 	private static String osAwareExecutable(String launcherName, OsType osType) {
 		// Only Windows gets the suffix; every other OS type uses the bare name.
 		if (osType == OsType.WINDOWS) {
 			return launcherName + ".exe";
 		}
 		return launcherName;
 	}

 	private ChassisAppFilesLayout() {
	}
 }
