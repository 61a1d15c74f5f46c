/*
 * Tests the host-and-port manager on YAML files in the config folder of an instance placed in a
 * temporary folder. Paths take the form file/key/key below config, the https connector wins over
 * http, update rewrites only that connector's address, and rollbackUpdate brings back the exact
 * text the last update replaced.
 */
package com._1c.installer.chassis.app.support;

import com._1c.chassis.gears.env.OsType;
import com._1c.ring.framework.registry.InstanceRegistry;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

class ChassisAppConfigHostAndPortManagerTest
{
	private static final String CONNECTORS = "# listeners\n"
			+ "server:\n"
			+ "  connectors:\n"
			+ "  - protocol: http\n"
			+ "    address: localhost:8080\n"
			+ "  - protocol: https\n"
			+ "    address: localhost:8443\n";

	@TempDir
	Path temp;

	private ChassisAppInstanceInfo instance;
	private IChassisAppConfigHostAndPortManager manager;

	@BeforeEach
	void setUp() throws IOException
	{
		Files.createDirectories(temp.resolve("config"));
		// The instance folder is temp itself, so a path such as app.yml/server/connectors reads
		// temp/config/app.yml.
		instance = new ChassisAppInstanceInfo("i", temp);
		manager = TestInjector.create(OsType.LINUX, new InstanceRegistry(temp.resolve("registry")))
				.getInstance(IChassisAppConfigHostAndPortManager.class);
	}

	@Test
	void getReadsHttpsEntryFirst() throws IOException
	{
		write("app.yml", CONNECTORS);

		ChassisAppConfigHostAndPort hostAndPort = manager.get(instance, "app.yml/server/connectors");

		assertEquals("localhost", hostAndPort.getHost());
		// 8443 comes from the https connector even though the http one is listed first.
		assertEquals(8443, hostAndPort.getPort());
	}

	@Test
	void updateChangesHttpsEntryOnly() throws IOException
	{
		write("app.yml", CONNECTORS);

		manager.update(instance, "app.yml/server/connectors", new ChassisAppConfigHostAndPort("example.org", 9443));

		String updated = read("app.yml");
		// Splitting with limit -1 keeps trailing empty parts, so the part count minus one counts
		// occurrences: one rewritten address, and the http address left untouched.
		assertEquals(1, updated.split("example.org:9443", -1).length - 1);
		assertEquals(1, updated.split("localhost:8080", -1).length - 1);
	}

	@Test
	void updateWithoutQualifyingEntryKeepsText() throws IOException
	{
		// Neither connector is picked here, so update must leave the text byte for byte and get
		// must return nulls.
		String text = "# none\nserver:\n  connectors:\n  - protocol: http\n    address: '[::1]:8080'\n  - protocol: ftp\n    address: h:21\n";
		write("app.yml", text);

		manager.update(instance, "app.yml/server/connectors", new ChassisAppConfigHostAndPort("example.org", 1));

		assertEquals(text, read("app.yml"));
		ChassisAppConfigHostAndPort none = manager.get(instance, "app.yml/server/connectors");
		assertNull(none.getHost());
		assertNull(none.getPort());
	}

	@Test
	void updateRejectsBadPaths() throws IOException
	{
		write("app.yml", CONNECTORS);
		ChassisAppConfigHostAndPort hostAndPort = new ChassisAppConfigHostAndPort("h", 1);

		// A path ending at a map fails with IllegalStateException, and a file name without keys
		// fails with the manager's own exception; neither call writes the file.
		assertThrows(IllegalStateException.class, () -> manager.update(instance, "app.yml/server", hostAndPort));
		assertThrows(ChassisAppConfigHostAndPortManagerException.class, () -> manager.update(instance, "app.yml", hostAndPort));
		assertEquals(CONNECTORS, read("app.yml"));
	}

	@Test
	void rollbackRestoresOriginalBytes() throws IOException
	{
		write("app.yml", CONNECTORS);
		manager.update(instance, "app.yml/server/connectors", new ChassisAppConfigHostAndPort("example.org", 9443));

		manager.rollbackUpdate();

		// The comment line comes back too, so rollback restores the exact original text.
		assertEquals(CONNECTORS, read("app.yml"));
	}

	@Test
	void rollbackAfterFailedReadDoesNothing() throws IOException
	{
		write("a.yml", CONNECTORS);
		ChassisAppConfigHostAndPort hostAndPort = new ChassisAppConfigHostAndPort("example.org", 9443);
		manager.update(instance, "a.yml/server/connectors", hostAndPort);
		String updated = read("a.yml");

		assertThrows(ChassisAppConfigHostAndPortManagerException.class, () -> manager.update(instance, "b.yml/server/connectors", hostAndPort));
		manager.rollbackUpdate();

		// After a failed update, rollback neither creates b.yml nor reverts the earlier a.yml
		// update.
		assertFalse(Files.exists(temp.resolve("config/b.yml")));
		assertEquals(updated, read("a.yml"));
	}

	private void write(String file, String text) throws IOException
	{
		Files.writeString(temp.resolve("config").resolve(file), text);
	}

	private String read(String file) throws IOException
	{
		return Files.readString(temp.resolve("config").resolve(file));
	}
}
