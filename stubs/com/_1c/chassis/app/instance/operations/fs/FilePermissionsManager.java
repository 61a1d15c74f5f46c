// Stand-in for an outside instance operations library that cannot be had here.
package com._1c.chassis.app.instance.operations.fs;

import com._1c.chassis.app.instance.operations.ChassisAppInstanceOperationException;
import com._1c.chassis.app.instance.operations.os.user.UserOperations;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.UserPrincipal;
import java.util.Iterator;
import java.util.stream.Stream;

public class FilePermissionsManager
{
	/**
	 * Makes owner the owner of dir and of everything under it.
	 */
	public void assignPrivilegesRecursive(String owner, Path dir)
	{
		UserPrincipal user = new UserOperations().checkUserExists(owner);
		try (Stream<Path> entries = Files.walk(dir))
		{
			for (Iterator<Path> it = entries.iterator(); it.hasNext();)
			{
				Files.setOwner(it.next(), user);
			}
		}
		catch (IOException e)
		{
			throw new ChassisAppInstanceOperationException("Cannot make " + owner + " the owner of " + dir, e); //NON-NLS
		}
	}
}
