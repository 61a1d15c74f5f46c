/*
 * Runs each operation of the support library once, in a fixed order, against one instance and one
 * service named by the arguments, and prints each outcome. main builds a Guice injector from
 * ChassisAppSupportModule plus the environment and instance-registry bindings the module takes
 * from its caller, then fetches the instance, config and service managers. Every operation goes
 * through step, which prints the result or the failure message and returns null instead of
 * throwing, so a failed step does not stop the later ones. The order matters: the instance must
 * exist before its config is edited and its location is handed to the service, and the service is
 * stopped before it is deleted.
 */
package com._1c.installer.chassis.app.support.example;

import com._1c.chassis.gears.env.Environment;
import com._1c.chassis.gears.env.IEnvironment;
import com._1c.installer.chassis.app.support.ChassisAppConfigHostAndPort;
import com._1c.installer.chassis.app.support.ChassisAppInstanceInfo;
import com._1c.installer.chassis.app.support.ChassisAppServiceRequest;
import com._1c.installer.chassis.app.support.ChassisAppSupportModule;
import com._1c.installer.chassis.app.support.IChassisAppConfigHostAndPortManager;
import com._1c.installer.chassis.app.support.IChassisAppInstanceManager;
import com._1c.installer.chassis.app.support.IChassisAppServiceManager;
import com._1c.ring.framework.registry.IInstanceRegistry;
import com._1c.ring.framework.registry.InstanceRegistry;
import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

/**
 * Runs every job of the library once, as an installer would.
 * <p>
 * Arguments: &lt;componentDir&gt; &lt;componentType&gt; &lt;launcherName&gt; &lt;instanceName&gt;
 * &lt;hostAndPortPath&gt; &lt;host&gt;:&lt;port&gt;
 */
public final class ChassisAppSupportExample
{
	public static void main(String[] args)
	{
		// Made absolute once, so the same path reaches createIfNotExist and the service request
		// whatever the working directory is.
		Path componentDir = Paths.get(args[0]).toAbsolutePath();
		String componentType = args[1];
		String launcherName = args[2];
		String instanceName = args[3];
		String hostAndPortPath = args[4];
		// For localhost:8443 this gives host localhost and 8443, which the update step parses with
		// Integer.valueOf; a bad port fails only that step.
		String[] hostAndPort = args[5].split(":");

		Injector injector = Guice.createInjector(new ChassisAppSupportModule(), new AbstractModule()
		{
			@Override
			protected void configure()
			{
				bind(IEnvironment.class).to(Environment.class);
				bind(IInstanceRegistry.class).toInstance(new InstanceRegistry(Paths.get("/var/opt/1C/1CE/instances.registry")));
			}
		});
		IChassisAppInstanceManager instances = injector.getInstance(IChassisAppInstanceManager.class);
		IChassisAppConfigHostAndPortManager config = injector.getInstance(IChassisAppConfigHostAndPortManager.class);
		IChassisAppServiceManager services = injector.getInstance(IChassisAppServiceManager.class);

		// Runs before creation so that a registry entry whose folder is missing or holds only
		// dot-files is dropped and the instance is made anew.
		step("validateInstanceDir", () -> {
			instances.validateInstanceDir(instanceName);
			return "done";
		});
		step("createIfNotExist", () -> instances.createIfNotExist(instanceName, componentType, componentDir, null));
		// A missing instance becomes null; steps that then use it fail inside step and are printed
		// as failed.
		ChassisAppInstanceInfo instance = step("get", () -> instances.get(instanceName, componentType, null).orElse(null));
		step("host and port get", () -> show(config.get(instance, hostAndPortPath)));
		step("host and port update", () -> {
			config.update(instance, hostAndPortPath, new ChassisAppConfigHostAndPort(hostAndPort[0], Integer.valueOf(hostAndPort[1])));
			return "done";
		});
		step("host and port get", () -> show(config.get(instance, hostAndPortPath)));
		// With the default policy this fails if a service of that name already runs; an empty
		// result, printed as Optional.empty, means creation was skipped.
		step("service create", () -> services.create(ChassisAppServiceRequest.builder()
				.setServiceName(instanceName)
				.setLauncherName(launcherName)
				.setComponentType(componentType)
				.setComponentLocation(componentDir)
				.setInstanceName(instanceName)
				.setInstanceLocation(instance.getLocation())
				.setDescription("Example service of " + instanceName)
				.build()).map(service -> service.getServiceName()));
		step("service status", () -> services.getServiceStatus(instanceName));
		step("service stop", () -> {
			services.stop(instanceName);
			return services.getServiceStatus(instanceName);
		});
		step("service start", () -> {
			services.start(instanceName);
			return services.getServiceStatus(instanceName);
		});
		// Stopped again because deleting a running service fails.
		step("service stop", () -> {
			services.stop(instanceName);
			return "done";
		});
		step("service delete", () -> {
			services.delete(instanceName);
			return services.getServiceStatus(instanceName);
		});
		step("instance delete", () -> {
			instances.delete(instance);
			return instances.get(instanceName, componentType, null);
		});
	}

	private static String show(ChassisAppConfigHostAndPort hostAndPort)
	{
		return hostAndPort.getHost() + ":" + hostAndPort.getPort();
	}

	/**
	 * Prints what the step gives, or the message of what it throws.
	 */
	private static <T> T step(String name, Callable<T> step)
	{
		try
		{
			T result = step.call();
			System.out.println(name + ": " + result);
			return result;
		}
		catch (Exception e)
		{
			System.out.println(name + " failed: " + e.getMessage());
			return null;
		}
	}

	private ChassisAppSupportExample()
	{
	}
}
