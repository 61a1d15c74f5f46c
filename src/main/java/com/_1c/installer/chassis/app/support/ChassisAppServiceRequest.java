package com._1c.installer.chassis.app.support;

import com.e1c.annotations.Nonnull;
import com.e1c.annotations.Nullable;
import com.google.common.base.Preconditions;

import java.nio.file.Path;
import java.util.List;

/**
 * Запрос на создание сервиса.
 * <p>
 * Определяет все необходимые параметры для запуска лаунчера для инстанциированного компонента,
 * работающего как сервис (daemon) под Unix или Windows.
 */
public final class ChassisAppServiceRequest
{
	/**
	 * Decides what create does when a service with the requested name already exists.
	 */
	public enum ExistingServicePolicy
	{
		/**
		 * Попытка удалить существующий сервис; если он не остановлен, возникает ошибка. Перед удалением не будет произведена попытка остановить
		 * сервис.
		 */
		RE_CREATE_FAIL_IF_NOT_STOPPED,

		/**
		 * Попытка удалить существующий сервис, он будет сначала остановлен, а затем удалён.
		 */
		RE_CREATE_TRY_TO_STOP,

		/**
		 * Если уже существует сервис с заданным именем - ничего не делаем.
		 */
		SKIP_CREATE,

		/**
		 * Если уже существует сервис с заданным именем - выполнение запроса на создание сервиса прекращается ошибкой.
		 */
		FAIL,
	}

	@Nonnull
	public static Builder builder()
	{
		return new Builder();
	}

	//

	private final String serviceName;
	private final String launcherName;
	private final String componentType;
	private final Path componentLocation;
	private final String instanceName;
	private final Path instanceLocation;
	private final List<String> javaOpts;
	private final String description;
	private final String username;
	private final String password;
	/**
	 * When true, create only registers the service and leaves it stopped.
	 */
	private final boolean stopped;
	private final ExistingServicePolicy existingServicePolicy;

	//

	@Nonnull
	public String getServiceName()
	{
		return serviceName;
	}

	@Nonnull
	public String getLauncherName()
	{
		return launcherName;
	}

	@Nonnull
	public String getComponentType()
	{
		return componentType;
	}

	@Nonnull
	public Path getComponentLocation()
	{
		return componentLocation;
	}

	@Nonnull
	public String getInstanceName()
	{
		return instanceName;
	}

	@Nonnull
	public Path getInstanceLocation()
	{
		return instanceLocation;
	}

	/**
	 * Возвращает параметры JVM для запуска сервиса.
	 */
	@Nullable
	public List<String> getJavaOpts()
	{
		return javaOpts;
	}

	/**
	 * Возвращает описание сервиса.
	 */
	@Nullable
	public String getDescription()
	{
		return description;
	}

	@Nullable
	public String getUsername()
	{
		return username;
	}

	@Nullable
	public String getPassword()
	{
		return password;
	}

	/**
	 * Возвращает метку: следует ли создавать остановленный сервис
	 *
	 * @return метка остановленности
	 */
	public boolean isStopped()
	{
		return stopped;
	}

	@Nonnull
	public ExistingServicePolicy getExistingServicePolicy()
	{
		return existingServicePolicy;
	}

	@Override
	public String toString()
	{
		// The password itself is never written; only its presence is shown as ***.
		return new StringBuilder()
				.append("ChassisAppServiceRequest [").append("serviceName=[").append(serviceName).append(']') //NON-NLS
				.append("launcherName=[").append(launcherName).append(']') //NON-NLS
				.append("componentType=[").append(componentType).append(']') //NON-NLS
				.append("componentLocation=[").append(componentLocation).append(']') //NON-NLS
				.append("instanceName=[").append(instanceName).append(']') //NON-NLS
				.append("instanceLocation=[").append(instanceLocation).append(']') //NON-NLS
				.append("javaOpts=[").append(javaOpts).append(']') //NON-NLS
				.append("description=[").append(description).append(']') //NON-NLS
				.append("username=[").append(username).append(']') //NON-NLS
				.append("password=[").append(password == null ? null : "***").append(']') //NON-NLS
				.append("stopped=[").append(stopped).append(']') //NON-NLS
				.append("existingServicePolicy=[").append(existingServicePolicy).append(']') //NON-NLS
				.append(']')
				.toString();
	}

	private ChassisAppServiceRequest(Builder builder)
	{
		serviceName = builder.serviceName;
		launcherName = builder.launcherName;
		componentType = builder.componentType;
		componentLocation = builder.componentLocation;
		instanceName = builder.instanceName;
		instanceLocation = builder.instanceLocation;
		// The list is stored by reference, so later changes to the caller's list show up in this
		// request.
		javaOpts = builder.javaOpts;
		description = builder.description;
		username = builder.username;
		password = builder.password;
		stopped = builder.stopped;
		existingServicePolicy = builder.existingServicePolicy;
	}

	public static final class Builder
	{
		private String serviceName;
		private String launcherName;
		private String componentType;
		private Path componentLocation;
		private String instanceName;
		private Path instanceLocation;
		private List<String> javaOpts;
		private String description;
		private String username;
		private String password;
		private boolean stopped = false;
		/**
		 * By default an existing service is recreated, but only if it is already stopped; a
		 * running one makes create fail.
		 */
		private ExistingServicePolicy existingServicePolicy = ExistingServicePolicy.RE_CREATE_FAIL_IF_NOT_STOPPED;

		public Builder setServiceName(String serviceName)
		{
			this.serviceName = serviceName;
			return this;
		}

		public Builder setLauncherName(String launcherName)
		{
			this.launcherName = launcherName;
			return this;
		}

		public Builder setComponentType(String componentType)
		{
			this.componentType = componentType;
			return this;
		}

		public Builder setComponentLocation(Path componentLocation)
		{
			this.componentLocation = componentLocation;
			return this;
		}

		public Builder setInstanceName(String instanceName)
		{
			this.instanceName = instanceName;
			return this;
		}

		public Builder setInstanceLocation(Path instanceLocation)
		{
			this.instanceLocation = instanceLocation;
			return this;
		}

		/**
		 * Задаёт параметры JVM для запуска сервиса.
		 *
		 * @param javaOpts параметры JVM
		 */
		public Builder setJavaOpts(List<String> javaOpts)
		{
			this.javaOpts = javaOpts;
			return this;
		}

		/**
		 * Задаёт описание сервиса.
		 *
		 * @param description описание сервиса
		 */
		public Builder setDescription(String description)
		{
			this.description = description;
			return this;
		}

		/**
		 * @param username имя пользователя для запуска сервиса
		 */
		public Builder setUsername(String username)
		{
			this.username = username;
			return this;
		}

		/**
		 * @param password пароль
		 */
		public Builder setPassword(String password)
		{
			this.password = password;
			return this;
		}

		/**
		 * Задаёт метку остановленности: следует ли создавать остановленный сервис.
		 *
		 * @param stopped метка остановленности.
		 */
		public Builder setStopped(boolean stopped)
		{
			this.stopped = stopped;
			return this;
		}

		public Builder setExistingServicePolicy(ExistingServicePolicy existingServicePolicy)
		{
			this.existingServicePolicy = existingServicePolicy;
			return this;
		}

		@Nonnull
		public ChassisAppServiceRequest build()
		{
			// Only these four fields are checked; the other fields marked @Nonnull (componentType,
			// instanceName) may still be null after build.
			Preconditions.checkArgument(serviceName != null, "serviceName must not be null"); //NON-NLS
			Preconditions.checkArgument(launcherName != null, "launcherName must not be null"); //NON-NLS
			Preconditions.checkArgument(componentLocation != null, "componentLocation must not be null"); //NON-NLS
			Preconditions.checkArgument(instanceLocation != null, "instanceLocation must not be null"); //NON-NLS

			return new ChassisAppServiceRequest(this);
		}
	}
}
