package com._1c.installer.chassis.app.support;

import com._1c.chassis.app.instance.operations.os.service.ServiceStatus;
import com.e1c.annotations.Nonnull;

import java.util.Optional;

/**
 * Семейство: app.
 * <p>
 * Управляет сервисами, работающими с компонентами.
 */
public interface IChassisAppServiceManager
{
	/**
	 * Empty when an existing service was kept under SKIP_CREATE; otherwise the created service.
	 */
	@Nonnull
	Optional<ChassisAppServiceInfo> create(ChassisAppServiceRequest request);

	/**
	 * Удаляет сервис.
	 *
	 * @param serviceName имя целевого сервиса
	 */
	void delete(String serviceName);

	/**
	 * Does nothing but log if the service is missing or already stopped.
	 */
	void stop(String serviceName);

	/**
	 * Does nothing but log if the service is missing or already running.
	 */
	void start(String serviceName);

	@Nonnull
	ServiceStatus getServiceStatus(String serviceName);
}
