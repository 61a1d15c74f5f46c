// Stand-in for an outside instance operations library that cannot be had here.
package com._1c.chassis.app.instance.operations.instance;

import com._1c.chassis.app.instance.operations.ChassisAppInstanceOperationException;
import com._1c.chassis.gears.io.FileUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

/**
 * The folder of one instance.
 */
public class ConcreteInstance
{
	private final Path dir;

	public ConcreteInstance(Path dir)
	{
		this.dir = dir;
	}

	/**
	 * Creates the folder; it may already exist only as an empty folder.
	 */
	public void validateAndMakeDir()
	{
		try
		{
			if (Files.exists(dir))
			{
				// a path that is not a folder fails here
				try (Stream<Path> entries = Files.list(dir))
				{
					if (entries.findAny().isPresent())
					{
						throw new ChassisAppInstanceOperationException("Instance directory is not an empty directory: " + dir); //NON-NLS
					}
				}
			}
			Files.createDirectories(dir);
		}
		catch (IOException e)
		{
			throw new ChassisAppInstanceOperationException("Cannot create instance directory " + dir, e); //NON-NLS
		}
	}

	/**
	 * Writes every jar entry whose name starts with prefix under the folder, prefix cut off;
	 * META-INF/ is left out.
	 */
	public void copyTemplatesFromJar(Path jar, String prefix)
	{
		try (JarFile jarFile = new JarFile(jar.toFile()))
		{
			for (Enumeration<JarEntry> entries = jarFile.entries(); entries.hasMoreElements();)
			{
				JarEntry entry = entries.nextElement();
				String name = entry.getName();
				if (!name.startsWith(prefix) || name.startsWith("META-INF/")) //NON-NLS
				{
					continue;
				}
				Path target = dir.resolve(name.substring(prefix.length()));
				if (entry.isDirectory())
				{
					Files.createDirectories(target);
					continue;
				}
				Files.createDirectories(target.getParent());
				try (InputStream in = jarFile.getInputStream(entry))
				{
					Files.write(target, in.readAllBytes());
				}
			}
		}
		catch (IOException e)
		{
			throw new ChassisAppInstanceOperationException("Cannot copy templates from " + jar, e); //NON-NLS
		}
	}

	/**
	 * Gives the files directly in each named subfolder whose names match its regex the platform's
	 * line separator.
	 */
	public void convertLineEndings(Map<String, String> patterns)
	{
		for (Map.Entry<String, String> pattern : patterns.entrySet())
		{
			Path subDir = dir.resolve(pattern.getKey());
			if (!Files.isDirectory(subDir))
			{
				continue;
			}
			try (Stream<Path> files = Files.list(subDir))
			{
				for (Iterator<Path> it = files.iterator(); it.hasNext();)
				{
					Path file = it.next();
					if (Files.isRegularFile(file) && file.getFileName().toString().matches(pattern.getValue()))
					{
						String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
						Files.write(file, text.replaceAll("\\r\\n|\\r|\\n", System.lineSeparator()).getBytes(StandardCharsets.UTF_8));
					}
				}
			}
			catch (IOException e)
			{
				throw new UncheckedIOException(e);
			}
		}
	}

	/**
	 * Deletes the instance folder.
	 */
	public void delete()
	{
		try
		{
			FileUtil.delete(dir);
		}
		catch (IOException e)
		{
			throw new ChassisAppInstanceOperationException("Cannot delete instance directory " + dir, e); //NON-NLS
		}
	}
}
