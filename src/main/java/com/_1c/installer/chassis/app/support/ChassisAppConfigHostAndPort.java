package com._1c.installer.chassis.app.support;

import com.e1c.annotations.Nullable;

/**
 * Хост и порт из конфигурации инстанции; оба <code>null</code>, если подходящей записи нет.
 */
public final class ChassisAppConfigHostAndPort
{
	private final String host;
	/**
	 * Integer rather than int, so that "no qualifying entry" can give a null port.
	 */
	private final Integer port;

	public ChassisAppConfigHostAndPort(@Nullable String host, @Nullable Integer port)
	{
		this.host = host;
		this.port = port;
	}

	@Nullable
	public String getHost()
	{
		return host;
	}

	@Nullable
	public Integer getPort()
	{
		return port;
	}
}
