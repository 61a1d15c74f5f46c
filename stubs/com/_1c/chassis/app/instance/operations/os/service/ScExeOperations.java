// Stand-in for an outside instance operations library that cannot be had here.
package com._1c.chassis.app.instance.operations.os.service;

import com.google.common.base.Strings;

import java.nio.file.StandardOpenOption;

/**
 * What sc.exe does; the definition holds the arguments of sc.exe create, with no password.
 */
public class ScExeOperations
{
	public void create(ScCreateParams params)
	{
		String user = Strings.isNullOrEmpty(params.user) ? "" : " obj= " + params.user; //NON-NLS
		// The password is dropped here, whereas sc.exe create takes it as password=.
		ServiceHost.write(ServiceHost.definition(params.serviceName),
				"create " + params.serviceName + " binPath= " + params.binPath + user + "\n"); //NON-NLS
	}

	public void description(String serviceName, String description)
	{
		ServiceHost.write(ServiceHost.definition(serviceName), "description= " + Strings.nullToEmpty(description) + "\n", StandardOpenOption.APPEND); //NON-NLS
	}

	public void delete(String serviceName)
	{
		ServiceHost.undefine(serviceName);
	}
}
