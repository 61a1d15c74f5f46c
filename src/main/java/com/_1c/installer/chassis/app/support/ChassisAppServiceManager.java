/*
 * Creates, deletes, starts and stops an operating-system service that runs a component's launcher
 * for one instance. Each public operation first asks ServiceStatusResolver for the service's
 * current status and then acts on it. create applies the request's existing-service policy and
 * checks the run-as user, then builds a platform service: sc.exe on Windows, or on Linux a SysV
 * script or systemd unit chosen by the injected init-system supplier. It then confirms the service
 * exists, writes the service's java-options config and starts the service unless the request asks
 * for a stopped one. Deletion is allowed only when the service's status is STOPPED.
 */
package com._1c.installer.chassis.app.support;

import com._1c.chassis.app.instance.operations.ChassisAppInstanceOperationException;
import com._1c.chassis.app.instance.operations.os.service.ChkconfigScriptSettings;
import com._1c.chassis.app.instance.operations.os.service.JavaConfigEditor;
import com._1c.chassis.app.instance.operations.os.service.LauncherScriptGenerator;
import com._1c.chassis.app.instance.operations.os.service.LauncherScriptParams;
import com._1c.chassis.app.instance.operations.os.service.LauncherUnitGenerator;
import com._1c.chassis.app.instance.operations.os.service.LauncherUnitParams;
import com._1c.chassis.app.instance.operations.os.service.LinuxInitSystemType;
import com._1c.chassis.app.instance.operations.os.service.LsbScriptSettings;
import com._1c.chassis.app.instance.operations.os.service.RunInstancedLauncherCommandBuilder;
import com._1c.chassis.app.instance.operations.os.service.ScCreateParams;
import com._1c.chassis.app.instance.operations.os.service.ScExeOperations;
import com._1c.chassis.app.instance.operations.os.service.ServiceCommandType;
import com._1c.chassis.app.instance.operations.os.service.ServiceStatus;
import com._1c.chassis.app.instance.operations.os.service.ServiceStatusManager;
import com._1c.chassis.app.instance.operations.os.service.ServiceStatusResolver;
import com._1c.chassis.app.instance.operations.os.service.ServiceStatusType;
import com._1c.chassis.app.instance.operations.os.service.StopLauncherCommandBuilder;
import com._1c.chassis.app.instance.operations.os.service.SystemdOperations;
import com._1c.chassis.app.instance.operations.os.service.SysvOperations;
import com._1c.chassis.app.instance.operations.os.user.UserOperations;
import com._1c.chassis.gears.env.IEnvironment;
import com._1c.chassis.gears.env.OsType;
import com.e1c.annotations.Nonnull;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Семейство: app.
 */
class ChassisAppServiceManager implements IChassisAppServiceManager
{
	/**
	 * File name resolved against the instance directory; the same pid path goes into the stop
	 * command, the SysV script and the systemd unit.
	 */
	protected static final String DAEMON_PID_FILE = "daemon.pid"; //NON-NLS
	private final Logger logger = LoggerFactory.getLogger(getClass());

	@Inject
	private IEnvironment environment;
	@Inject
	private SystemdOperations systemD;
	@Inject
	private SysvOperations sysV;
	@Inject
	private ScExeOperations scExe;
	@Inject
	private UserOperations userOperations;
	/**
	 * Read on every Linux create or delete rather than cached here; the module binds it to a
	 * singleton resolver.
	 */
	@Inject
	private Supplier<LinuxInitSystemType> initSystemSupplier;
	@Inject
	private ServiceStatusResolver statusResolver;
	@Inject
	private ServiceStatusManager statusManager;

	/**
	 * Fields are filled by field injection after construction, so none of them may be used in the
	 * constructor.
	 */
	ChassisAppServiceManager()
	{
		// do nothing
	}

	/**
	 * Returns empty only under SKIP_CREATE when the service already exists; every other path that
	 * completes returns the service name. The status is resolved before anything else.
	 */
	@Override
	@Nonnull
	public Optional<ChassisAppServiceInfo> create(ChassisAppServiceRequest request) throws ChassisAppInstanceOperationException
	{
		OsType os = environment.getOsType();
		String serviceName = request.getServiceName();

		// сервис с таким именем уже существует?
		ServiceStatus status = statusResolver.determineServiceStatus(serviceName).throwIfError();

		// The policy matters only when the service already exists; otherwise creation goes
		// straight to the user check.
		if (status.isExist())
		{
			ChassisAppServiceRequest.ExistingServicePolicy existingServicePolicy = request.getExistingServicePolicy();
			switch (existingServicePolicy)
			{
				case FAIL:
					// исключение
					throw new ChassisAppInstanceOperationException(IMessagesList.Messages.serviceAlreadyExist(serviceName));
				case SKIP_CREATE:
					// выкручиваемся...
					logger.info(IMessagesList.Messages.serviceAlreadyExist(serviceName));
					return Optional.empty();
				// Deletes without stopping first, so a service whose status is not STOPPED makes
				// deleteExistingService throw and nothing new is created.
				case RE_CREATE_FAIL_IF_NOT_STOPPED:
					// пытаемся удалить сервис
					logger.info(IMessagesList.Messages.deletingExistingServiceFirst(serviceName));
					deleteExistingService(serviceName, status);

					break;
				// Status is resolved again after the stop because the earlier value predates the
				// stop command; deletion still throws if the fresh status is not STOPPED.
				case RE_CREATE_TRY_TO_STOP:
					// пытаемся сначала остановить сервис, а уж потом - удалить
					logger.info(IMessagesList.Messages.deletingExistingServiceFirst(serviceName));
					stopInternal(serviceName, status);

					// определяем его статус повторно
					deleteExistingService(serviceName, statusResolver.determineServiceStatus(serviceName).throwIfError());

					break;
				default:
					// Reached only by a policy constant with no matching case here.
					throw new AssertionError("Unexpected " + ChassisAppServiceRequest.ExistingServicePolicy.class.getSimpleName() + ": " + existingServicePolicy); //NON-NLS
			}
		}

		// проверяем указанного пользователя на существование
		checkUserExists(request.getUsername());

		// Launcher path is computed from launcher name, component location and OS, and is shared
		// by the run and stop commands built later.
		Path launcherLocation = ChassisAppFilesLayout.getChassisLauncher(request.getLauncherName(), request.getComponentLocation(), os);

		// Only LINUX and WINDOWS get a platform step; the two checks are independent ifs on the
		// same OS value.
		if (OsType.LINUX.equals(os))
		{
			createOnLinux(request, launcherLocation, os);
		}

		if (OsType.WINDOWS.equals(os))
		{
			createOnWindows(request, launcherLocation, os);
		}

		return Optional.of(new ChassisAppServiceInfo(serviceName));
	}

	@Override
	public void delete(String serviceName) throws ChassisAppInstanceOperationException
	{
		ServiceStatus status = statusResolver.determineServiceStatus(serviceName).throwIfError();

		// A missing service is only logged, not treated as an error, so delete can be repeated.
		if (status.isExist())
		{
			deleteExistingService(serviceName, status);
		}
		else
		{
			logger.info(IMessagesList.Messages.serviceNotExist(serviceName));
		}
	}

	/**
	 * Stopping a service that is already stopped or does not exist only logs a message.
	 */
	@Override
	public void stop(String serviceName) throws ChassisAppInstanceOperationException
	{
		ServiceStatus status = statusResolver.determineServiceStatus(serviceName).throwIfError();
		stopInternal(serviceName, status);
	}

	@Override
	public void start(String serviceName) throws ChassisAppInstanceOperationException
	{
		ServiceStatus status = statusResolver.determineServiceStatus(serviceName).throwIfError();
		startInternal(serviceName, status);
	}

	/**
	 * Returns the resolver's status as is, without the throwIfError call the other operations
	 * make.
	 */
	@Nonnull
	@Override
	public ServiceStatus getServiceStatus(String serviceName)
	{
		return statusResolver.determineServiceStatus(serviceName);
	}

	//

	/**
	 * Производит удаление существующего сервиса с переданным именем.
	 * <p>
	 * Удаление осуществляется подходящим средством конкретной операционной системы (например, <code>sc.exe</code> Windows).
	 * <p>
	 * Если на момент вызова сервис уже остановлен, то удаление сервиса происходит успешно, в противном случае возникает ошибка.
	 *
	 * @param serviceName имя сервиса
	 * @param status      статус сервиса
	 */
	private void deleteExistingService(String serviceName, ServiceStatus status)
	{
		// если сервис остановлен - пытаемся удалить
		if (status.getStatus() != ServiceStatusType.STOPPED)
		{
			// A service whose status is anything but STOPPED is never removed; the caller must
			// stop it first or use RE_CREATE_TRY_TO_STOP.
			throw new ChassisAppInstanceOperationException(IMessagesList.Messages.canNotDeleteServiceNotStopped(serviceName));
		}

		OsType os = environment.getOsType();

		if (OsType.LINUX.equals(os))
		{
			deleteOnLinux(serviceName);
		}
		if (OsType.WINDOWS.equals(os))
		{
			deleteOnWindows(serviceName);
		}
	}

	/**
	 * isStopped is tested before isExist, so a status that reports stopped is logged as already
	 * stopped without reaching the existence check.
	 */
	private void stopInternal(String serviceName, ServiceStatus status)
	{
		if (status.isStopped())
		{
			logger.info(IMessagesList.Messages.serviceIsAlreadyStopped(serviceName));
		}
		else if (!status.isExist())
		{
			logger.info(IMessagesList.Messages.serviceNotExist(serviceName));
		}
		else
		{
			statusManager.execServiceCommand(serviceName, ServiceCommandType.STOP);
		}
	}

	/**
	 * Mirrors stopInternal: running is checked first, then existence, and only an existing,
	 * non-running service gets a START command.
	 */
	private void startInternal(String serviceName, ServiceStatus status)
	{
		if (status.isRunning())
		{
			logger.info(IMessagesList.Messages.serviceIsAlreadyStarted(serviceName));
		}
		else if (!status.isExist())
		{
			logger.info(IMessagesList.Messages.serviceNotExist(serviceName));
		}
		else
		{
			statusManager.execServiceCommand(serviceName, ServiceCommandType.START);
		}
	}

	//

	private void createOnWindows(ChassisAppServiceRequest request, Path launcherLocation, OsType os) throws ChassisAppInstanceOperationException
	{
		String serviceName = request.getServiceName();

		// The service's binary path is the launcher run command built for this instance and
		// service name; user and password are passed through into the sc.exe parameters.
		scExe.create(ScCreateParams.builder()
				.setServiceName(serviceName)
				.setUser(request.getUsername())
				.setPassword(request.getPassword())
				.setBinPath(makeLauncherRunCommand(request, launcherLocation, os))
				.build());

		// необходимо проверить, что сервис создан, прежде чем продолжить
		statusResolver.checkServiceExists(serviceName, IMessagesList.Messages.unexpectedServiceCreateException(serviceName));

		// нужно задать описание
		scExe.description(serviceName, request.getDescription());

		// The shared tail runs only after existence was confirmed and the description was set.
		createOnAnyOs(request);
	}

	private void createOnLinux(ChassisAppServiceRequest request, Path launcherLocation, OsType os) throws ChassisAppInstanceOperationException
	{
		String serviceName = request.getServiceName();

		// SysV is checked before systemd; any other init system value is rejected before any
		// service is created.
		if (currentInitSystem() == LinuxInitSystemType.SYS_V)
		{
			String scriptContent = generateSysvScript(request, launcherLocation, os);
			// An empty or null generated script fails here, before the init system is touched.
			Preconditions.checkState(!Strings.isNullOrEmpty(scriptContent), "scriptContent must not be null"); //NON-NLS

			sysV.createService(serviceName, scriptContent);
		}
		else if (currentInitSystem() == LinuxInitSystemType.SYSTEM_D)
		{
			String unitContent = generateSystemdUnit(request, launcherLocation, os);
			Preconditions.checkState(!Strings.isNullOrEmpty(unitContent), "unitContent must not be null"); //NON-NLS

			systemD.createService(serviceName, unitContent);
		}
		else
		{
			throw new IllegalStateException("Unsupported init system \"" + currentInitSystem() + "\""); //NON-NLS
		}

		// необходимо проверить, что сервис создан, прежде чем продолжить
		statusResolver.checkServiceExists(serviceName);

		createOnAnyOs(request);
	}

	/**
	 * Config is written before the optional start, so a started service starts after its java
	 * options are in place.
	 */
	private void createOnAnyOs(ChassisAppServiceRequest request)
	{
		String serviceName = request.getServiceName();

		// Если service-config не существует, то создаем, в противном случае перезаписываем java-opts. Не трогаем bin-dir
		createOrUpdateServiceConfig(serviceName, request.getJavaOpts());

		// Стартуем сервис, если он не помечен как stopped-service
		startServiceIfNeeded(serviceName, request.isStopped());

		// Log text depends on the same stopped flag that decided whether START was sent.
		String message = request.isStopped() ? IMessagesList.Messages.serviceCreated(serviceName) : IMessagesList.Messages.serviceCreatedAndStarted(serviceName);
		logger.info(message);
	}

	private void deleteOnLinux(String serviceName)
	{
		if (currentInitSystem() == LinuxInitSystemType.SYS_V)
		{
			sysV.deleteService(serviceName);
		}
		else if (currentInitSystem() == LinuxInitSystemType.SYSTEM_D)
		{
			systemD.deleteService(serviceName);
		}
		else
		{
			throw new IllegalStateException("Unsupported init system \"" + currentInitSystem() + "\""); //NON-NLS
		}

		// Deletion is verified through the status resolver, which receives the message to use if
		// the service still appears.
		statusResolver.checkServiceNotExists(serviceName, IMessagesList.Messages.unexpectedServiceDeleteException());
	}

	private void deleteOnWindows(String serviceName) throws ChassisAppInstanceOperationException
	{
		scExe.delete(serviceName);

		statusResolver.checkServiceNotExists(serviceName, IMessagesList.Messages.unexpectedServiceDeleteException());
	}

	/**
	 * Used both as the sc.exe binary path and as the run command inside Linux scripts and units.
	 */
	@Nonnull
	private String makeLauncherRunCommand(ChassisAppServiceRequest request, Path launcherLocation, OsType os)
	{
		RunInstancedLauncherCommandBuilder builder = new RunInstancedLauncherCommandBuilder(os)
				.setInstanceDir(request.getInstanceLocation())
				.setLauncherLocation(launcherLocation)
				.setServiceName(request.getServiceName());

		return builder.build();
	}

	/**
	 * Stop command targets the launcher with the instance's pid file, e.g. instance /opt/inst
	 * gives /opt/inst/daemon.pid.
	 */
	@Nonnull
	private String makeLauncherStopCommand(ChassisAppServiceRequest request, Path launcherLocation, OsType os)
	{
		StopLauncherCommandBuilder builder = new StopLauncherCommandBuilder(os)
				.setLauncherLocation(launcherLocation)
				.setPidFileLocation(getPidFileLocation(request.getInstanceLocation()));

		return builder.buildCommandString();
	}

	@Nonnull
	private Path getPidFileLocation(Path instanceLocation)
	{
		return instanceLocation.resolve(DAEMON_PID_FILE);
	}

	/**
	 * SysV script gets run and stop commands, the pid file, the user, default chkconfig settings
	 * and LSB header data; the user may be null when the request set none.
	 */
	@Nonnull
	private String generateSysvScript(ChassisAppServiceRequest request, Path launcherLocation, OsType os)
	{
		LauncherScriptGenerator generator = new LauncherScriptGenerator();
		LauncherScriptParams params = LauncherScriptParams.builder()
				.setRunCommand(makeLauncherRunCommand(request, launcherLocation, os))
				.setStopCommand(makeLauncherStopCommand(request, launcherLocation, os))
				.setPidFile(getPidFileLocation(request.getInstanceLocation()))
				.setUser(request.getUsername())
				.setChkconfigSettings(createChkconfigScriptSettings())
				.setLsbSettings(createLsbScriptSettings(request))
				.build();

		return generator.generateSysvScript(params);
	}

	/**
	 * The systemd unit takes the same run, stop, pid and user values as the SysV script, without
	 * chkconfig or LSB settings.
	 */
	@Nonnull
	private String generateSystemdUnit(ChassisAppServiceRequest request, Path launcherLocation, OsType os)
	{
		LauncherUnitGenerator generator = new LauncherUnitGenerator();
		LauncherUnitParams params = LauncherUnitParams.builder()
				.setRunCommand(makeLauncherRunCommand(request, launcherLocation, os))
				.setStopCommand(makeLauncherStopCommand(request, launcherLocation, os))
				.setPidFile(getPidFileLocation(request.getInstanceLocation()))
				.setUser(request.getUsername())
				.build();

		return generator.generateUnit(params);
	}

	/**
	 * The provides list holds exactly one entry, the component type; the short description is
	 * built from the instance name.
	 */
	@Nonnull
	private LsbScriptSettings createLsbScriptSettings(ChassisAppServiceRequest request)
	{
		return LsbScriptSettings.builder()
				.setProvides(Collections.singletonList(request.getComponentType()))
				.setDescription(request.getDescription())
				.setShortDescription(getServiceShortDescription(request.getInstanceName()))
				.build();
	}

	@Nonnull
	private String getServiceShortDescription(String instanceName)
	{
		return IMessagesList.Messages.serviceDescDefault(instanceName);
	}

	/**
	 * Проверяет существование пользователя с заданным именем на текущей машине.
	 *
	 * @param username имя пользователя
	 */
	private void checkUserExists(String username)
	{
		// A null or empty username skips the lookup entirely.
		if (Strings.isNullOrEmpty(username))
		{
			// пользователь не задан - проверять нечего
			return;
		}

		userOperations.checkUserExists(username);
	}

	//

	@Nonnull
	private ChkconfigScriptSettings createChkconfigScriptSettings()
	{
		return ChkconfigScriptSettings.createDefault();
	}

	/**
	 * Создаёт или перезаписывает конфигурационные java-опции (содержащиеся в файле конфигурации сервиса, на основе переданных опций).
	 * <p>
	 * В случае, если файл конфигурации сервиса отсутствует, создаёт его.
	 *
	 * @param serviceName имя сервиса
	 * @param javaOpts    java-опции
	 */
	private void createOrUpdateServiceConfig(String serviceName, List<String> javaOpts)
	{
		// The editor is bound to this service name and the environment.
		JavaConfigEditor javaConfigEditor = new JavaConfigEditor(serviceName, environment);

		// Null or empty options become a null array; e.g. [-Xmx1g, -Xms256m] becomes a two-element
		// array.
		String[] serviceJavaOpts = javaOpts == null || javaOpts.isEmpty() ? null : javaOpts.toArray(new String[javaOpts.size()]);

		// An existing config only has its java options replaced; a missing one is created with
		// null as the first argument and these options.
		if (javaConfigEditor.isConfigPresent())
		{
			javaConfigEditor.setJavaOpts(serviceJavaOpts);
		}
		else
		{
			javaConfigEditor.createNewConfig(null, serviceJavaOpts);
		}
	}

	/**
	 * Запускает сервис с переданным именем при условии, что сервис не помечен как остановленный (<code>false</code> == <code>stopped</code>).
	 *
	 * @param serviceName имя сервиса
	 * @param stopped     метка остановленности: при значении <code>false</code> сервис пытается запуститься, при <code>true</code> он лишь создаётся
	 */
	private void startServiceIfNeeded(String serviceName, boolean stopped)
	{
		// stopped = true leaves the new service created but not started.
		if (!stopped)
		{
			statusManager.execServiceCommand(serviceName, ServiceCommandType.START);
		}
	}

	/**
	 * Reads the supplier on each call, so one method may query it up to three times when it builds
	 * its error message.
	 */
	@Nonnull
	private LinuxInitSystemType currentInitSystem()
	{
		return initSystemSupplier.get();
	}
}
