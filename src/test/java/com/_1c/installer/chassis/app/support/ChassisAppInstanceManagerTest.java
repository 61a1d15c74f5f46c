/*
 * Tests the instance manager against real folders under the fixed instances root and a registry
 * file in a temporary folder. component builds a component folder whose lib holds template jars.
 * The tests show that creation needs exactly one *.instance.template.jar, copies its entries
 * except META-INF, converts line endings under config only, sets the owner and records the
 * instance in the registry, and that validateInstanceDir drops instances without visible files.
 */
package com._1c.installer.chassis.app.support;

import com._1c.chassis.app.instance.operations.ChassisAppInstanceOperationException;
import com._1c.chassis.gears.env.OsType;
import com._1c.chassis.gears.io.FileUtil;
import com._1c.ring.framework.registry.Instance;
import com._1c.ring.framework.registry.InstanceRegistry;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Optional;
import java.util.UUID;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ChassisAppInstanceManagerTest
{
	@TempDir
	Path temp;

	/**
	 * A random name per test keeps runs from meeting each other's folders and registrations under
	 * the shared root.
	 */
	private final String name = "test-" + UUID.randomUUID();
	/**
	 * The manager places instances under this root by name; the tests compare locations against it
	 * and need write access there.
	 */
	private final Path instanceDir = Paths.get("/var/opt/1C/1CE/instances", name);
	private InstanceRegistry registry;
	private IChassisAppInstanceManager manager;

	@BeforeEach
	void setUp()
	{
		registry = new InstanceRegistry(temp.resolve("registry"));
		manager = TestInjector.create(OsType.LINUX, registry).getInstance(IChassisAppInstanceManager.class);
	}

	@AfterEach
	void tearDown() throws IOException
	{
		// Runs even when a test fails, since the folder lies outside the temporary folder.
		FileUtil.delete(instanceDir);
	}

	@Test
	void createCopiesTemplatesConvertsLineEndingsSetsOwnerAndRegisters() throws IOException
	{
		Optional<ChassisAppInstanceInfo> created = manager.createIfNotExist(name, "app", component("app.instance.template.jar"), "nobody");

		assertEquals(instanceDir, created.get().getLocation());
		// The jar held CRLF; the expected LF holds where the platform line separator is \n.
		assertEquals("a: 1\nb: 2\n", Files.readString(instanceDir.resolve("config/app.yml")));
		// Files under data keep their CRLF, so conversion covers only the folders the manager
		// chooses.
		assertEquals("keep\r\n", Files.readString(instanceDir.resolve("data/notes.txt")));
		assertFalse(Files.exists(instanceDir.resolve("META-INF")));
		// Needs a user named nobody and the right to change file owners.
		assertEquals("nobody", Files.getOwner(instanceDir.resolve("config/app.yml")).getName());
		// A fresh registry over the same file proves the entry was saved, not only held in memory.
		Instance registered = new InstanceRegistry(temp.resolve("registry")).findByName(name);
		assertEquals("app", registered.getComponentId());
		assertEquals(instanceDir, registered.getLocation());
	}

	@Test
	void createReturnsRegisteredInstanceWithoutCopying() throws IOException
	{
		registry.add(new Instance("app", name, instanceDir));

		assertEquals(instanceDir, manager.createIfNotExist(name, "app", component("app.instance.template.jar"), null).get().getLocation());
		// An existing registration wins: its location is returned and no folder is made.
		assertFalse(Files.exists(instanceDir));
	}

	@Test
	void createNeedsExactlyOneTemplateJar() throws IOException
	{
		Path none = component();
		assertThrows(ChassisAppInstanceOperationException.class, () -> manager.createIfNotExist(name, "app", none, null));

		Path two = component("a.instance.template.jar", "b.instance.template.jar");
		assertThrows(ChassisAppInstanceOperationException.class, () -> manager.createIfNotExist(name, "app", two, null));
		// Both failures happen before anything is registered.
		assertNull(registry.findByName(name));
	}

	@Test
	void getFindsRegisteredInstance()
	{
		assertFalse(manager.get(name, "app", null).isPresent());

		registry.add(new Instance("app", name, instanceDir));

		assertEquals(instanceDir, manager.get(name, "app", null).get().getLocation());
	}

	@Test
	void validateInstanceDirDropsInstancesWithoutFiles() throws IOException
	{
		// missing folder
		registry.add(new Instance("app", name, instanceDir));
		// A registered folder that does not exist loses its registration.
		manager.validateInstanceDir(name);
		assertNull(registry.findByName(name));

		// empty folder, then one with dot-files only
		for (String hidden : new String[] {null, ".lock"})
		{
			// The first pass makes an empty folder and the second a folder holding only .lock;
			// both count as empty, so the entry and the folder go.
			Files.createDirectories(instanceDir);
			if (hidden != null)
			{
				Files.createFile(instanceDir.resolve(hidden));
			}
			registry.add(new Instance("app", name, instanceDir));
			manager.validateInstanceDir(name);
			assertNull(new InstanceRegistry(temp.resolve("registry")).findByName(name));
			assertFalse(Files.exists(instanceDir));
		}

		Files.createDirectories(instanceDir);
		Files.createFile(instanceDir.resolve("app.yml"));
		registry.add(new Instance("app", name, instanceDir));
		// A visible file keeps both the registration and the folder.
		manager.validateInstanceDir(name);
		assertNotNull(registry.findByName(name));
		assertTrue(Files.exists(instanceDir.resolve("app.yml")));
	}

	@Test
	void deleteRemovesFilesAndRegistration() throws IOException
	{
		ChassisAppInstanceInfo instance = manager.createIfNotExist(name, "app", component("app.instance.template.jar"), null).get();

		manager.delete(instance);

		assertFalse(Files.exists(instanceDir));
		assertNull(new InstanceRegistry(temp.resolve("registry")).findByName(name));
		assertFalse(manager.get(name, "app", null).isPresent());
	}

	/**
	 * A component folder with the given template jars in lib.
	 */
	private Path component(String... jarNames) throws IOException
	{
		// Each call gets its own temporary folder, so one test can build several components.
		Path component = Files.createTempDirectory(temp, "component");
		Files.createDirectories(component.resolve("lib"));
		for (String jarName : jarNames)
		{
			// Even an empty Manifest makes JarOutputStream write META-INF/MANIFEST.MF, which
			// creation must not copy.
			try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(component.resolve("lib").resolve(jarName)), new Manifest()))
			{
				put(jar, "config/app.yml", "a: 1\r\nb: 2\r\n");
				put(jar, "data/notes.txt", "keep\r\n");
			}
		}
		return component;
	}

	private static void put(JarOutputStream jar, String name, String text) throws IOException
	{
		jar.putNextEntry(new JarEntry(name));
		jar.write(text.getBytes(StandardCharsets.UTF_8));
		jar.closeEntry();
	}
}
