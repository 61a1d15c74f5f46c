// Stand-in for an outside instance operations library that cannot be had here.
package com._1c.chassis.app.instance.operations.os.service;

import java.nio.file.Path;

/**
 * Its own builder: the setters fill it and build() hands it on.
 */
public final class ScCreateParams
{
	String serviceName;
	String user;
	String password;
	String binPath;

	public static ScCreateParams builder()
	{
		return new ScCreateParams();
	}

	public ScCreateParams setServiceName(String serviceName)
	{
		this.serviceName = serviceName;
		return this;
	}

	public ScCreateParams setUser(String user)
	{
		this.user = user;
		return this;
	}

	public ScCreateParams setPassword(String password)
	{
		this.password = password;
		return this;
	}

	public ScCreateParams setBinPath(String binPath)
	{
		this.binPath = binPath;
		return this;
	}

	public ScCreateParams build()
	{
		return this;
	}
}
