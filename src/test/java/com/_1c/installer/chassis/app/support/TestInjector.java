/*
 * Builds injectors from ChassisAppSupportModule, with the environment bound to a lambda that
 * returns the given OsType and the instance registry bound to the given object. The three-argument
 * form copies the module's private bindings except the Supplier<LinuxInitSystemType> one, exposes
 * the same keys again and binds that supplier to the given init system.
 */
package com._1c.installer.chassis.app.support;

import com._1c.chassis.app.instance.operations.os.service.LinuxInitSystemType;
import com._1c.chassis.gears.env.IEnvironment;
import com._1c.chassis.gears.env.OsType;
import com._1c.ring.framework.registry.IInstanceRegistry;
import com.google.inject.Binding;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.Module;
import com.google.inject.PrivateBinder;
import com.google.inject.TypeLiteral;
import com.google.inject.spi.Element;
import com.google.inject.spi.Elements;
import com.google.inject.spi.PrivateElements;

import java.util.function.Supplier;

/**
 * Builds the injector as the example does, with the caller's bindings given by the test.
 */
final class TestInjector
{
	static Injector create(OsType os, IInstanceRegistry registry)
	{
		return create(new ChassisAppSupportModule(), os, registry);
	}

	/**
	 * The module with its init-system supplier replaced, to reach a branch this machine lacks.
	 */
	static Injector create(OsType os, IInstanceRegistry registry, LinuxInitSystemType initSystem)
	{
		Key<Supplier<LinuxInitSystemType>> initSystemKey = Key.get(new TypeLiteral<Supplier<LinuxInitSystemType>>()
		{
		});
		// Assumes the module's first element is its private module; any other shape fails this
		// cast.
		PrivateElements elements = (PrivateElements) Elements.getElements(new ChassisAppSupportModule()).get(0);
		return create(binder ->
		{
			PrivateBinder privateBinder = binder.newPrivateBinder();
			for (Element element : elements.getElements())
			{
				// Every element except that one binding is replayed, non-binding elements
				// included.
				if (!(element instanceof Binding && ((Binding<?>) element).getKey().equals(initSystemKey)))
				{
					element.applyTo(privateBinder);
				}
			}
			// Without re-exposing them, the managers stay private and getInstance cannot find
			// them.
			elements.getExposedKeys().forEach(privateBinder::expose);
			privateBinder.bind(initSystemKey).toInstance(() -> initSystem);
		}, os, registry);
	}

	private static Injector create(Module module, OsType os, IInstanceRegistry registry)
	{
		return Guice.createInjector(module, binder ->
		{
			// The lambda stands for IEnvironment's only abstract method, which returns the OS
			// type.
			binder.bind(IEnvironment.class).toInstance(() -> os);
			binder.bind(IInstanceRegistry.class).toInstance(registry);
		});
	}

	private TestInjector()
	{
	}
}
