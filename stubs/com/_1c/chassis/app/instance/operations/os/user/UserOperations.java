// Stand-in for an outside instance operations library that cannot be had here.
package com._1c.chassis.app.instance.operations.os.user;

import com._1c.chassis.app.instance.operations.ChassisAppInstanceOperationException;

import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.attribute.UserPrincipal;

public class UserOperations
{
	/**
	 * @return the user with this name
	 * @throws ChassisAppInstanceOperationException when there is none
	 */
	public UserPrincipal checkUserExists(String username)
	{
		try
		{
			return FileSystems.getDefault().getUserPrincipalLookupService().lookupPrincipalByName(username);
		}
		catch (IOException e)
		{
			throw new ChassisAppInstanceOperationException("User " + username + " does not exist", e); //NON-NLS
		}
	}
}
