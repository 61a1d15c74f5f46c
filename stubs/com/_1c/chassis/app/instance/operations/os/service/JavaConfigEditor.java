// Stand-in for an outside instance operations library that cannot be had here.
package com._1c.chassis.app.instance.operations.os.service;

import com._1c.chassis.app.instance.operations.ChassisAppInstanceOperationException;
import com._1c.chassis.gears.env.IEnvironment;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The config file of a service, &lt;serviceName&gt;.cfg beside its definition, with lines bin-dir=
 * and java-opts=.
 */
public class JavaConfigEditor
{
	private static final String BIN_DIR = "bin-dir="; //NON-NLS
	private static final String JAVA_OPTS = "java-opts="; //NON-NLS

	private final Path file;

	public JavaConfigEditor(String serviceName, IEnvironment environment)
	{
		file = ServiceHost.dir().resolve(serviceName + ".cfg"); //NON-NLS
	}

	public boolean isConfigPresent()
	{
		return Files.exists(file);
	}

	public void createNewConfig(String binDir, String[] javaOpts)
	{
		List<String> lines = new ArrayList<>();
		if (binDir != null)
		{
			lines.add(BIN_DIR + binDir);
		}
		write(lines, javaOpts);
	}

	/**
	 * Replaces the java-opts line and keeps the rest.
	 */
	public void setJavaOpts(String[] javaOpts)
	{
		try
		{
			write(Files.readAllLines(file).stream().filter(line -> !line.startsWith(JAVA_OPTS)).collect(Collectors.toList()), javaOpts);
		}
		catch (IOException e)
		{
			throw new ChassisAppInstanceOperationException("Cannot read " + file, e); //NON-NLS
		}
	}

	private void write(List<String> lines, String[] javaOpts)
	{
		if (javaOpts != null)
		{
			lines.add(JAVA_OPTS + String.join(" ", javaOpts));
		}
		ServiceHost.write(file, lines.stream().map(line -> line + "\n").collect(Collectors.joining()));
	}
}
