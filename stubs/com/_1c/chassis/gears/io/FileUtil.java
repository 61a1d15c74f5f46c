// Stand-in for an outside IO library that cannot be had here.
package com._1c.chassis.gears.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class FileUtil
{
	/**
	 * Deletes the tree at path; a path that does not exist is no error.
	 */
	public static void delete(Path path, FileVisitOption... options) throws IOException
	{
		if (Files.notExists(path, LinkOption.NOFOLLOW_LINKS))
		{
			return;
		}
		List<Path> deepestFirst;
		try (Stream<Path> entries = Files.walk(path, options))
		{
			deepestFirst = entries.sorted(Comparator.reverseOrder()).collect(Collectors.toList());
		}
		for (Path entry : deepestFirst)
		{
			Files.delete(entry);
		}
	}

	public static void delete(File file, FileVisitOption... options) throws IOException
	{
		delete(file.toPath(), options);
	}

	private FileUtil()
	{
	}
}
