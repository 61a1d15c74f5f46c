/*
 * Tests the service manager for SysV and systemd Linux and for Windows by injecting the OS and
 * init system through TestInjector. A system property names the host folder where the manager
 * writes each service's definition, svc.service, and its config, svc.cfg; the tests read those
 * files and ask getServiceStatus for the state. Most tests start from the request builder, service
 * svc of component app, and show which create policies fail, skip or recreate.
 */
package com._1c.installer.chassis.app.support;

import com._1c.chassis.app.instance.operations.ChassisAppInstanceOperationException;
import com._1c.chassis.app.instance.operations.os.service.LinuxInitSystemType;
import com._1c.chassis.app.instance.operations.os.service.ServiceStatusType;
import com._1c.chassis.gears.env.OsType;
import com._1c.installer.chassis.app.support.ChassisAppServiceRequest.ExistingServicePolicy;
import com._1c.ring.framework.registry.InstanceRegistry;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ChassisAppServiceManagerTest
{
	private static final String HOST_DIR = "chassis.service.host.dir";

	@TempDir
	Path temp;

	private Path host;
	private IChassisAppServiceManager manager;

	@BeforeEach
	void setUp()
	{
		host = temp.resolve("host");
		// Set per test and cleared in tearDown so the folder does not leak into other tests in the
		// same JVM.
		System.setProperty(HOST_DIR, host.toString());
		manager = manager(OsType.LINUX, LinuxInitSystemType.SYS_V);
	}

	@AfterEach
	void tearDown()
	{
		System.clearProperty(HOST_DIR);
	}

	@Test
	void createOnSysvWritesInitScriptAndStarts() throws IOException
	{
		assertEquals("svc", manager.create(request().setUsername("nobody").setJavaOpts(List.of("-Xmx1g", "-Dx=y")).build()).get().getServiceName());

		String script = definition();
		// Expected start command: the single-quoted launcher under component/bin, then the
		// instance folder and the service name.
		String run = "'" + temp.resolve("component/bin/launcher") + "' start --instance '" + temp.resolve("instance") + "' --service svc";
		// Runlevels 2345, start priority 20 and stop priority 80, the chkconfig defaults.
		assertTrue(script.contains("# chkconfig: 2345 20 80"));
		assertTrue(script.contains("# Provides: app"));
		// With a username, the start command runs through su as that user.
		assertTrue(script.contains("su -s /bin/sh -c \"" + run + "\" nobody"));
		// Stop finds the process through daemon.pid in the instance folder.
		assertTrue(script.contains("'" + temp.resolve("component/bin/launcher") + "' stop --pid-file '" + temp.resolve("instance/daemon.pid") + "'"));
		// Java options are joined by spaces into one java-opts line; no bin-dir line is written
		// here.
		assertEquals("java-opts=-Xmx1g -Dx=y\n", Files.readString(host.resolve("svc.cfg")));
		assertEquals(ServiceStatusType.RUNNING, manager.getServiceStatus("svc").getStatus());
	}

	@Test
	void createOnSystemdWritesUnitAndLeavesItStopped() throws IOException
	{
		manager = manager(OsType.LINUX, LinuxInitSystemType.SYSTEM_D);

		manager.create(request().setStopped(true).build());

		String unit = definition();
		assertTrue(unit.contains("[Service]\nType=forking\nPIDFile=" + temp.resolve("instance/daemon.pid")));
		assertTrue(unit.contains("ExecStart='" + temp.resolve("component/bin/launcher") + "' start"));
		// Without a username, the unit names no user.
		assertFalse(unit.contains("User="));
		// With no java options, the config file still exists but is empty.
		assertEquals("", Files.readString(host.resolve("svc.cfg")));
		assertEquals(ServiceStatusType.STOPPED, manager.getServiceStatus("svc").getStatus());
	}

	@Test
	void createAndDeleteOnWindowsUseScExe() throws IOException
	{
		manager = manager(OsType.WINDOWS, null);

		manager.create(request().setUsername("nobody").setPassword("secret").build());

		String arguments = definition();
		// On Windows the definition holds sc.exe arguments, with launcher.exe in double quotes.
		assertTrue(arguments.startsWith("create svc binPath= \"" + temp.resolve("component/bin/launcher.exe") + "\" start --instance \""));
		assertTrue(arguments.contains(" obj= nobody\ndescription= Test service\n"));
		// The password must not appear in the recorded arguments.
		assertFalse(arguments.contains("secret"));
		manager.stop("svc");
		manager.delete("svc");
		assertEquals(ServiceStatusType.NOT_EXIST, manager.getServiceStatus("svc").getStatus());
	}

	@Test
	void createFollowsExistingServicePolicy() throws IOException
	{
		manager.create(request().setJavaOpts(List.of("-Xmx1g")).build());

		// Against an existing running service, both FAIL and the default policy throw, while
		// SKIP_CREATE returns empty and leaves the config as it was.
		assertThrows(ChassisAppInstanceOperationException.class, () -> manager.create(request().setExistingServicePolicy(ExistingServicePolicy.FAIL).build()));
		assertThrows(ChassisAppInstanceOperationException.class, () -> manager.create(request().build()));
		assertFalse(manager.create(request().setExistingServicePolicy(ExistingServicePolicy.SKIP_CREATE).build()).isPresent());
		assertEquals("java-opts=-Xmx1g\n", Files.readString(host.resolve("svc.cfg")));

		// RE_CREATE_TRY_TO_STOP replaces the config and leaves the service running.
		manager.create(request().setExistingServicePolicy(ExistingServicePolicy.RE_CREATE_TRY_TO_STOP).setJavaOpts(List.of("-Xmx2g")).build());
		assertEquals("java-opts=-Xmx2g\n", Files.readString(host.resolve("svc.cfg")));
		assertEquals(ServiceStatusType.RUNNING, manager.getServiceStatus("svc").getStatus());

		manager.stop("svc");
		// Once the existing service is stopped, a default create succeeds and the service runs.
		manager.create(request().build());
		assertEquals(ServiceStatusType.RUNNING, manager.getServiceStatus("svc").getStatus());
	}

	@Test
	void createRejectsUnknownUser()
	{
		assertThrows(ChassisAppInstanceOperationException.class, () -> manager.create(request().setUsername("no-such-user-here").build()));
		// The unknown user is caught before anything is created.
		assertEquals(ServiceStatusType.NOT_EXIST, manager.getServiceStatus("svc").getStatus());
	}

	@Test
	void startRunsStoppedService()
	{
		manager.start("svc");
		// Starting a missing service neither throws nor creates it.
		assertEquals(ServiceStatusType.NOT_EXIST, manager.getServiceStatus("svc").getStatus());

		manager.create(request().setStopped(true).build());
		manager.start("svc");

		assertEquals(ServiceStatusType.RUNNING, manager.getServiceStatus("svc").getStatus());
	}

	@Test
	void stopStopsRunningService()
	{
		manager.stop("svc");
		// Stopping a missing service does not throw.
		assertEquals(ServiceStatusType.NOT_EXIST, manager.getServiceStatus("svc").getStatus());

		manager.create(request().build());
		manager.stop("svc");

		assertEquals(ServiceStatusType.STOPPED, manager.getServiceStatus("svc").getStatus());
	}

	@Test
	void deleteNeedsStoppedService()
	{
		// Deleting a missing service does not throw.
		manager.delete("svc");
		manager.create(request().build());

		// A running service cannot be deleted; after a stop, delete removes svc.service.
		assertThrows(ChassisAppInstanceOperationException.class, () -> manager.delete("svc"));
		manager.stop("svc");
		manager.delete("svc");

		assertFalse(Files.exists(host.resolve("svc.service")));
		assertEquals(ServiceStatusType.NOT_EXIST, manager.getServiceStatus("svc").getStatus());
	}

	@Test
	void getServiceStatusTellsRunningFromStopped()
	{
		// Two services share the host folder; missing is never created.
		manager.create(request().setServiceName("stopped").setStopped(true).build());
		manager.create(request().build());

		assertTrue(manager.getServiceStatus("svc").isRunning());
		assertTrue(manager.getServiceStatus("stopped").isStopped());
		assertFalse(manager.getServiceStatus("missing").isExist());
	}

	private IChassisAppServiceManager manager(OsType os, LinuxInitSystemType initSystem)
	{
		InstanceRegistry registry = new InstanceRegistry(temp.resolve("registry"));
		// Without an init system, the module's own supplier picks one for this machine; otherwise
		// that supplier is replaced.
		return (initSystem == null ? TestInjector.create(os, registry) : TestInjector.create(os, registry, initSystem))
				.getInstance(IChassisAppServiceManager.class);
	}

	private ChassisAppServiceRequest.Builder request()
	{
		// Launcher paths are built from the component location and the launcher name, as in
		// component/bin/launcher.
		return ChassisAppServiceRequest.builder()
				.setServiceName("svc")
				.setLauncherName("launcher")
				.setComponentType("app")
				.setComponentLocation(temp.resolve("component"))
				.setInstanceName("inst")
				.setInstanceLocation(temp.resolve("instance"))
				.setDescription("Test service");
	}

	private String definition() throws IOException
	{
		// The same file name is used on every platform.
		return Files.readString(host.resolve("svc.service"));
	}
}
