// Stand-in for an outside instance registry library that cannot be had here.
package com._1c.ring.framework.registry;

public interface IInstanceRegistry
{
	/**
	 * @return the instance, or null when none has this name
	 */
	Instance findByName(String name);

	void add(Instance instance) throws InstanceAlreadyExistsException;

	void remove(String name);

	void write() throws CantWriteInstanceRegistryFileException;
}
