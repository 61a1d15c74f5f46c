/*
 * Creates, looks up, validates and deletes chassis application instances; each instance is a
 * directory under a per-OS instances home and is also recorded by name in an instance registry.
 * Creation makes the directory and extracts the single template jar from the component's lib tree
 * into it. It then converts line endings of matching config and security files, optionally hands
 * the files to a user, and registers the instance last. Lookups and creation consult the registry
 * first, so a registered name counts as existing whatever the state of its directory;
 * validateInstanceDir drops registrations whose directory is missing or holds only hidden files.
 */
package com._1c.installer.chassis.app.support;

import com._1c.chassis.app.instance.operations.ChassisAppInstanceOperationException;
import com._1c.chassis.app.instance.operations.fs.FilePermissionsManager;
import com._1c.chassis.app.instance.operations.instance.ConcreteInstance;
import com._1c.chassis.gears.env.IEnvironment;
import com._1c.chassis.gears.env.OsType;
import com._1c.chassis.gears.io.FileUtil;
import com._1c.packaging.inventory.InventoryDefaults;
import com._1c.ring.framework.registry.CantWriteInstanceRegistryFileException;
import com._1c.ring.framework.registry.IInstanceRegistry;
import com._1c.ring.framework.registry.Instance;
import com._1c.ring.framework.registry.InstanceAlreadyExistsException;
import com._1c.ring.framework.registry.InstanceRegistryException;
import com.e1c.annotations.Nonnull;
import com.e1c.annotations.Nullable;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ChassisAppInstanceManager implements IChassisAppInstanceManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(ChassisAppInstanceManager.class);

    /**
     * Used for every OS type other than Windows.
     */
    private static final String LINUX_INSTANCES_HOME = "/var/opt/1C/1CE";

    private final Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Keyed by subdirectory name, each value is a file-name regex: .yml files under config and
     * .yml or .xml files under data/security, with the extension matched case-insensitively and
     * names containing whitespace excluded.
     */
    private final Map<String, String> eolConversionPatterns = ImmutableMap.<String, String>builder()
            .put("config", "[^\\s]+\\.(?i)yml$")
            .put("data/security", "[^\\s]+\\.(?i)[yx]ml$")
            .build();

    @Inject private IInstanceRegistry instanceRegistry;
    @Inject private IEnvironment environment;
    @Inject private FilePermissionsManager filePermissionsManager;

    /**
     * An existing registration is returned without checking its directory, and componentType and
     * username are then ignored. Otherwise registration comes last, so a failure while making the
     * directory, copying templates or setting permissions throws before the registry is changed.
     */
    @Override
    @Nonnull
    public Optional<ChassisAppInstanceInfo> createIfNotExist(String instanceName, String componentType, Path componentPath,
            @Nullable String username) {
        // The returned location is always derived from the name and OS, never read from the
        // registry entry.
        Path dir = getInstanceLocation(instanceName);

        if (instanceRegistry.findByName(instanceName) != null) {
            logger.info(IMessagesList.Messages.instanceAlreadyExist(instanceName));
            return Optional.of(new ChassisAppInstanceInfo(instanceName, dir));
        }

        ConcreteInstance concreteInstance = new ConcreteInstance(dir);
        concreteInstance.validateAndMakeDir();

        copyTemplates(concreteInstance, componentPath);

        setInstanceFilePermissions(dir, username);

        registerCreatedInstance(componentType, dir, instanceName);

        logger.info(IMessagesList.Messages.instanceCreated(componentType, instanceName, dir.toFile()));

        return Optional.of(new ChassisAppInstanceInfo(instanceName, dir));
    }

    /**
    * Unregisters a registered instance whose directory is missing, empty or contains only hidden files,
    * and removes such a leftover directory.
    *
    * @param instanceName the instance name
    * @throws ChassisAppInstanceOperationException in case unable to read or remove the directory
    */
    @Override
    public void validateInstanceDir(String instanceName) {
        // Unregistered names are left alone, even if a directory exists for them.
        if (this.instanceRegistry.findByName(instanceName) == null) {
            return;
        }

        Path instanceDir = getInstanceLocation(instanceName);
        if ((!Files.isDirectory(instanceDir)) || isDirectoryEmptyOrContainsHiddenFiles(instanceDir)) {
            LOGGER.warn("A instance {} is registered but its directory is missing or empty. Removing it from the registry.", instanceName);
            // The registry is updated and written before the directory is deleted, so a deletion
            // failure still leaves the entry removed.
            this.instanceRegistry.remove(instanceName);
            this.instanceRegistry.write();

            if (Files.isDirectory(instanceDir)) {
                try {
                    LOGGER.warn("A instance directory {} already exists, but it is empty or contains only hidden files. Removing it.", 
                            instanceDir);
                    FileUtil.delete(instanceDir);
                } catch (IOException e) {
                    throw new ChassisAppInstanceOperationException("Unable to remove instance empty directory", e);
                }
            }
        }

    }

    /**
     * componentType and username are not used: only registry membership decides, and the location
     * is derived from the name.
     */
    @Override
    @Nullable
    public Optional<ChassisAppInstanceInfo> get(String name, String componentType, @Nullable String username) {
        if (instanceRegistry.findByName(name) == null) {
            return Optional.empty();
        }
        return Optional.of(new ChassisAppInstanceInfo(name, getInstanceLocation(name)));
    }

    /**
     * Removes files through ConcreteInstance, then the whole directory, then the registry entry. A
     * directory deletion failure throws before the registry is touched, while a registry failure
     * is only logged.
     */
    @Override
    public void delete(ChassisAppInstanceInfo instance) {
        Path dir = instance.getLocation();

        ConcreteInstance concreteInstance = new ConcreteInstance(dir);
        concreteInstance.delete();

        try {
            FileUtil.delete(dir.toFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }

        String instanceName = instance.getName();
        if (instanceRegistry.findByName(instanceName) != null) {
            try {
                instanceRegistry.remove(instanceName);
                instanceRegistry.write();
            } catch (InstanceRegistryException e) {
                logger.warn(IMessagesList.Messages.clearInstanceRegistryFailed(instanceName), e);
            }
        }
    }

    /**
     * Windows places instances under the central inventory path and other systems under the fixed
     * home; for example, name "web" on Linux gives /var/opt/1C/1CE/instances/web.
     */
    @Nonnull
    private Path getInstanceLocation(String instanceName) {
        Path instancesHome;
        if (environment.getOsType() == OsType.WINDOWS) {
            instancesHome = new InventoryDefaults(environment).centralInventoryPath();
        } else {
            instancesHome = Paths.get(LINUX_INSTANCES_HOME);
        }
        return instancesHome.resolve("instances").resolve(instanceName);
    }

    /**
     * Both registry failures are rethrown as ChassisAppInstanceOperationException carrying only a
     * message, not the original exception as cause.
     */
    private void registerCreatedInstance(String componentId, Path dir, String instanceName) {
        try {
            Instance createdInstance = new Instance(componentId, instanceName, dir);
            instanceRegistry.add(createdInstance);
            instanceRegistry.write();
        } catch (InstanceAlreadyExistsException ex) {
            throw new ChassisAppInstanceOperationException(IMessagesList.Messages.instanceAlreadyExist(instanceName));
        } catch (CantWriteInstanceRegistryFileException ex) {
            throw new ChassisAppInstanceOperationException(ex.getMessage());
        }
    }

    private void setInstanceFilePermissions(Path dir, String owner) {
        // A null or empty owner skips the permission change.
        if (!Strings.isNullOrEmpty(owner)) {
            filePermissionsManager.assignPrivilegesRecursive(owner, dir);
        }
    }

    /**
     * Exactly one template jar must exist under the component's lib tree. Finding zero or several
     * aborts creation at a point where the instance directory already exists but is not
     * registered.
     */
    private void copyTemplates(ConcreteInstance concreteInstance, Path dir) {
        logger.debug("Trying to lookup chassis app template file in {}", dir);
        List<Path> jarFiles = ChassisAppFilesLayout.getChassisTemplateJarFiles(dir);
        if (jarFiles.isEmpty()) {
            throw new ChassisAppInstanceOperationException("Cannot find Chassis template jar-files in: " + dir);
        }
        if (jarFiles.size() > 1) {
            throw new ChassisAppInstanceOperationException("Multiple Chassis template jar-files found in: " + dir);
        }

        concreteInstance.copyTemplatesFromJar(jarFiles.get(0), "");
        // Runs after extraction so that the patterns apply to the copied files.
        concreteInstance.convertLineEndings(eolConversionPatterns);
    }

    /**
     * Returns true for an empty directory or one whose entries are all hidden per Files.isHidden,
     * which on Linux means a name starting with a dot and on Windows the hidden attribute. The
     * scan stops at the first visible entry.
     */
    private boolean isDirectoryEmptyOrContainsHiddenFiles(Path dir) {
        try (DirectoryStream<Path> directoryStream = Files.newDirectoryStream(dir)) {
            for (Path entry : directoryStream) {
                if (!Files.isHidden(entry)) {
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            throw new ChassisAppInstanceOperationException("Unable to read directory " + dir, e);
        }
    }
}
