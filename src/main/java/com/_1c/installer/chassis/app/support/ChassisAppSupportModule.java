/*
 * Guice private module that wires the instance, service and host-and-port managers together with
 * their OS helpers, all as singletons. IEnvironment and IInstanceRegistry must be bound by the
 * enclosing injector. Only the three manager interfaces are exposed, so the helpers stay private
 * to this module.
 */
package com._1c.installer.chassis.app.support;

import com._1c.chassis.app.instance.operations.fs.FilePermissionsManager;
import com._1c.chassis.app.instance.operations.os.service.LinuxInitSystemResolver;
import com._1c.chassis.app.instance.operations.os.service.LinuxInitSystemType;
import com._1c.chassis.app.instance.operations.os.service.LinuxInitSystemTypeDetector;
import com._1c.chassis.app.instance.operations.os.service.ScExeOperations;
import com._1c.chassis.app.instance.operations.os.service.ServiceStatusManager;
import com._1c.chassis.app.instance.operations.os.service.ServiceStatusResolver;
import com._1c.chassis.app.instance.operations.os.service.SystemdOperations;
import com._1c.chassis.app.instance.operations.os.service.SysvOperations;
import com._1c.chassis.app.instance.operations.os.user.UserOperations;
import com._1c.chassis.gears.env.IEnvironment;
import com._1c.ring.framework.registry.IInstanceRegistry;
import com.google.inject.PrivateModule;
import com.google.inject.Scopes;
import com.google.inject.TypeLiteral;

import java.util.function.Supplier;

/**
 * Семейство: app.
 * <p>
 * Модуль с реализациями {@link IChassisAppServiceManager}, {@link IChassisAppInstanceManager} и {@link IChassisAppConfigHostAndPortManager}.
 * Экспортирует объекты данных типов.
 */
public final class ChassisAppSupportModule extends PrivateModule
{
	@Override
	protected void configure()
	{
		// привязки должны быть заданы снаружи модуля
		requireBinding(IEnvironment.class);
		// Declaring both required bindings makes a missing binding fail when the injector is built
		// rather than at first use.
		requireBinding(IInstanceRegistry.class);

		bind(IChassisAppInstanceManager.class).to(ChassisAppInstanceManager.class).in(Scopes.SINGLETON);
		bind(IChassisAppServiceManager.class).to(ChassisAppServiceManager.class).in(Scopes.SINGLETON);
		bind(IChassisAppConfigHostAndPortManager.class).to(ChassisAppConfigHostAndPortManager.class).in(Scopes.SINGLETON);

		bind(FilePermissionsManager.class).in(Scopes.SINGLETON);
		bind(SystemdOperations.class).in(Scopes.SINGLETON);
		bind(SysvOperations.class).in(Scopes.SINGLETON);
		bind(ScExeOperations.class).in(Scopes.SINGLETON);
		bind(UserOperations.class).in(Scopes.SINGLETON);
		bind(LinuxInitSystemTypeDetector.class).in(Scopes.SINGLETON);
		// This is what ChassisAppServiceManager's injected init-system supplier resolves to, one
		// shared resolver instance.
		bind(new TypeLiteral<Supplier<LinuxInitSystemType>>()
		{
		}).to(LinuxInitSystemResolver.class).in(Scopes.SINGLETON);

		bind(ServiceStatusResolver.class).in(Scopes.SINGLETON);
		bind(ServiceStatusManager.class).in(Scopes.SINGLETON);

		// Only these three bindings are visible outside; everything else bound above stays private
		// to the module.
		expose(IChassisAppInstanceManager.class);
		expose(IChassisAppServiceManager.class);
		expose(IChassisAppConfigHostAndPortManager.class);
	}
}
