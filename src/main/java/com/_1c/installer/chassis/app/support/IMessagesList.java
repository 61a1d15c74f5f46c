/*
 * Declares the default English texts for messages about creating instances and about creating,
 * starting, stopping and deleting services. Each message is a method whose arguments fill the
 * numbered placeholders of its @DefaultString. Callers read the texts through the shared Messages
 * constant, which LocalizableFactory builds from this interface.
 */
package com._1c.installer.chassis.app.support;

import com.e1c.g5.i18n.DefaultString;
import com.e1c.g5.i18n.Localizable;
import com.e1c.g5.i18n.LocalizableFactory;

import java.io.File;
import java.nio.file.Path;

@Localizable
public interface IMessagesList {
	/**
	 * Instance creation Messages.
	 */
	@DefaultString("{0} instance \"{1}\" created in {2}.")
	public String instanceCreated(String instanceType, String instanceName, File instanceDirectory);

	/**
	 * The instance name fills {0}, and the text reports that creation is skipped rather than that
	 * it failed.
	 */
	@DefaultString("Instance with name \"{0}\" already exist so instance creation will be skipped.")
	public String instanceAlreadyExist(String instanceName);
	
	@DefaultString("Unexpected exception. Clear instance registry for instance {0} failed.")
	public String clearInstanceRegistryFailed(String instanceName);
	
	/**
	 * Service Messages.
	 */
	@DefaultString("Service {0} created.")
	public String serviceCreated(String serviceName);
	
	@DefaultString("Service {0} created and started.")
	public String serviceCreatedAndStarted(String serviceName);
	
	@DefaultString("Unexpected exception while creating service {0}.")
	public String unexpectedServiceCreateException(String serviceName);
	
	/**
	 * This text and deletingExistingServiceFirst cover two ways of handling an existing service:
	 * this one reports that creation is skipped, and the other that the old service is removed
	 * first.
	 */
	@DefaultString("1C:Enterprise service with name \"{0}\" already exist so service creation will be skipped.")
	public String serviceAlreadyExist(String serviceName);

	@DefaultString("1C:Enterprise service with name \"{0}\" already exist. Deleting existing service first to proceed service creation.")
	public String deletingExistingServiceFirst(String serviceName);

	@DefaultString("1C:Enterprise service with name \"{0}\" does not exist so service deletion will be skipped.")
	public String serviceNotExist(String serviceName);
	
	@DefaultString("1C:Enterprise service with name \"{0}\" is already stopped.")
	public String serviceIsAlreadyStopped(String serviceName);
	
	@DefaultString("1C:Enterprise service with name \"{0}\" is already started.")
	public String serviceIsAlreadyStarted(String serviceName);
	
	@DefaultString("1C:Enterprise service with name \"{0}\" has been stopped successfully.")
	public String serviceStopped(String serviceName);
	
	/**
	 * Takes a Path, unlike instanceCreated, which takes a File. The directory fills {0} as the
	 * place where the logs can be found.
	 */
	@DefaultString("Unexpected exception while stopping service. Please find logs in instance directory at path: {0}")
	public String unexpectedServiceStoppingException(Path instanceDirectory);
	
	@DefaultString("1C:Enterprise service for instance \"{0}\".")
	public String serviceDescDefault(String instanceName);
	
	/**
	 * Has no parameters, so the message names neither the service nor the instance.
	 */
	@DefaultString("Unexpected exception while deleting service.")
	public String unexpectedServiceDeleteException();
	
	/**
	 * Deletion requires the service to be stopped first.
	 */
	@DefaultString("Cannot delete service \"{0}\" because it is not stopped.")
	public String canNotDeleteServiceNotStopped(String serviceName);

	@DefaultString("Service is running.")
	public String started();
		
	/**
	 * One shared instance, created when the interface is initialized. Call sites get each text
	 * with Messages.methodName(...).
	 */
	public static final IMessagesList Messages = LocalizableFactory.create(IMessagesList.class);
}
