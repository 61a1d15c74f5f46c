// Stand-in for an outside localization library that cannot be had here.
package com.e1c.g5.i18n;

import java.lang.reflect.Proxy;
import java.text.MessageFormat;

public final class LocalizableFactory
{
	/**
	 * Gives a proxy whose every method returns its {@link DefaultString} text with the arguments
	 * put into the placeholders.
	 */
	public static <T> T create(Class<T> type)
	{
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
				(proxy, method, args) -> MessageFormat.format(method.getAnnotation(DefaultString.class).value(),
						args == null ? new Object[0] : args)));
	}

	private LocalizableFactory()
	{
	}
}
