// Stand-in for an outside instance registry library that cannot be had here.
package com._1c.ring.framework.registry;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Keeps the instances in a text file, one per line: name, component id and location, separated by
 * tabs.
 */
public class InstanceRegistry implements IInstanceRegistry
{
	private final Path file;
	private final Map<String, Instance> instances = new LinkedHashMap<>();

	public InstanceRegistry(Path file)
	{
		this.file = file;
		if (Files.exists(file))
		{
			try
			{
				for (String line : Files.readAllLines(file))
				{
					String[] fields = line.split("\t", 3);
					instances.put(fields[0], new Instance(fields[1], fields[0], Paths.get(fields[2])));
				}
			}
			catch (IOException e)
			{
				throw new UncheckedIOException(e);
			}
		}
	}

	@Override
	public Instance findByName(String name)
	{
		return instances.get(name);
	}

	@Override
	public void add(Instance instance)
	{
		if (instances.putIfAbsent(instance.getName(), instance) != null)
		{
			throw new InstanceAlreadyExistsException("Instance " + instance.getName() + " already exists", null); //NON-NLS
		}
	}

	@Override
	public void remove(String name)
	{
		instances.remove(name);
	}

	@Override
	public void write()
	{
		try
		{
			Files.createDirectories(file.toAbsolutePath().getParent());
			Files.write(file, instances.values().stream()
					.map(i -> i.getName() + "\t" + i.getComponentId() + "\t" + i.getLocation())
					.collect(Collectors.toList()));
		}
		catch (IOException e)
		{
			throw new CantWriteInstanceRegistryFileException("Cannot write instance registry " + file, e); //NON-NLS
		}
	}
}
