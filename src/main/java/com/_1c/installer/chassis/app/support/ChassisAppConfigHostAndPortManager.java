/*
 * Reads and rewrites the host and port of one network address entry in a YAML config file inside
 * an instance's config directory. A path string names the file and the chain of map keys that
 * leads to a YAML list of maps. parseHostAndPortPath resolves that string, and
 * modifyHostAndPortInYaml walks the parsed tree to the list and hands it to
 * modifyHostAndPortInList, which picks one entry and passes its host and port through two
 * operators. update writes the new values back to the file, get uses operators that only record
 * the values, and rollbackUpdate writes back the text saved by the most recent update.
 */
package com._1c.installer.chassis.app.support;

import com.google.common.base.Preconditions;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.UnaryOperator;

import net.jcip.annotations.NotThreadSafe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.yaml.snakeyaml.Yaml;

/**
 * Not thread-safe because update and rollbackUpdate share the two mutable fields below, so a
 * rollback always applies to whichever update ran last on this object.
 */
@NotThreadSafe
final class ChassisAppConfigHostAndPortManager implements IChassisAppConfigHostAndPortManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(ChassisAppConfigHostAndPortManager.class);

    /**
     * File targeted by the most recent update; it is set before the file is read, so the target is
     * known once a backup exists.
     */
    private Path configFile = null;
    /**
     * Original text of that file, or null when the last update never got as far as reading it;
     * rollbackUpdate does nothing while this is null.
     */
    private String configContentBackup = null;


    @Override
    public void update(ChassisAppInstanceInfo instanceInfo, String hostAndPortPathStr, ChassisAppConfigHostAndPort hostAndPort) {
        // Cleared first, so an update that fails before the file is read leaves nothing to roll back.
        configContentBackup = null;
        // Throws this class's exception before any file access when the path has fewer than two
        // segments.
        HostAndPortPath hostAndPortPath = parseHostAndPortPath(hostAndPortPathStr, instanceInfo.getLocation());
        configFile = hostAndPortPath.getConfigFile();
        List<String> hostAndPortPathInConfig = hostAndPortPath.getHostAndPortPathInConfig();

        try {
            // Saved before modifying, so that if the write below fails, rollbackUpdate can restore
            // this text.
            configContentBackup = new String(Files.readAllBytes(configFile), StandardCharsets.UTF_8);
            // Both operators ignore the current values and substitute the requested ones; if no
            // https or http entry with a host:port address exists, the original text comes back
            // and is written unchanged.
            String modifiedConfig = modifyHostAndPortInYaml(configContentBackup, hostAndPortPathInConfig,
                    h -> hostAndPort.getHost(),
                    p -> hostAndPort.getPort()
            );

            LOGGER.trace("Updated config is:\n{}\n", modifiedConfig);

            Files.write(configFile, modifiedConfig.getBytes(StandardCharsets.UTF_8));
            LOGGER.info("Host and port successfully changed to \"{}\", \"{}\"", hostAndPort.getHost(), hostAndPort.getPort());
        } catch (IOException e) {
            // Only IOException is wrapped; the IllegalStateException and NumberFormatException
            // raised while locating and parsing the address propagate as they are.
            throw new ChassisAppConfigHostAndPortManagerException("Unable to update config in" + instanceInfo, e);
        }
    }

    @Override
    public ChassisAppConfigHostAndPort get(ChassisAppInstanceInfo instanceInfo, String hostAndPortPathStr) {
        HostAndPortPath hostAndPortPath = parseHostAndPortPath(hostAndPortPathStr, instanceInfo.getLocation());
        List<String> hostAndPortPathInConfig = hostAndPortPath.getHostAndPortPathInConfig();

        try {
            // Holders let the lambdas record what they see, because captured locals must be
            // effectively final; both stay null when no matching entry is found.
            AtomicReference<String> host = new AtomicReference<>(null);
            AtomicReference<Integer> port = new AtomicReference<>();
            String configContent = new String(Files.readAllBytes(hostAndPortPath.getConfigFile()), StandardCharsets.UTF_8);

            // The operators return their input, so the entry gets an identical address, and the
            // returned YAML text is discarded; only the recorded values are used.
            modifyHostAndPortInYaml(configContent, hostAndPortPathInConfig,
                    h -> {
                        host.set(h);
                        return h;
                    },
                    p -> {
                        port.set(p);
                        return p;
                    }
            );

            return new ChassisAppConfigHostAndPort(host.get(), port.get());
        } catch (IOException e) {
            throw new ChassisAppConfigHostAndPortManagerException("Unable to read host and port from " + instanceInfo, e);
        }
    }

    @Override
    public void rollbackUpdate() {
        // Needs both a file and a backup, so this is a no-op before any update or after an update
        // that failed before reading.
        if (configContentBackup != null && configFile != null) {
            try {
                Files.write(configFile, configContentBackup.getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                // Rollback failures surface as UncheckedIOException rather than as this class's
                // exception.
                throw new UncheckedIOException(e);
            }
        }
    }

    /**
     * Loads the YAML, follows the key path from the root map to a list of maps, and rewrites the
     * chosen entry's address through the two operators. It returns re-serialized YAML only when an
     * entry was rewritten; otherwise it returns the input text unchanged.
     */
    @SuppressWarnings("unchecked")
    static String modifyHostAndPortInYaml(
            String yamlFileContent,
            List<String> hostAndPortPathInConfig,
            UnaryOperator<String> hostModifier,
            UnaryOperator<Integer> portModifier
    ) {
        Yaml yaml = new Yaml();
        Map<String, Object> config = yaml.load(yamlFileContent);

        // search for list object
        Object cursor = config;
        // Each key steps one level into nested maps, and a missing key or a non-map value stops
        // the walk early; with path [server, connectors], a list stored directly under server is
        // therefore accepted.
        for (String field: hostAndPortPathInConfig) {
            if (cursor instanceof Map) {
                cursor = ((Map) cursor).get(field);
                if (cursor == null) {
                    break;
                }
            } else {
                break;
            }
        }

        // Also rejects a path with a missing key, because the cursor is then null.
        if (!(cursor instanceof List)) {
            throw new IllegalStateException("Path must only point to a yaml-list");
        }

        // sanity checks
        List<Object> listOfObjectsCursor = (List) cursor;
        // Every element must be a map with only String keys; an empty list passes and leads to no
        // change.
        for (Object obj: listOfObjectsCursor) {
            if (obj instanceof Map) {
                Map<Object, Object> map = (Map) obj;
                for (Map.Entry<Object, Object> entry: map.entrySet()) {
                    Object keyObj = entry.getKey();
                    if (!(keyObj instanceof String)) {
                        throw new IllegalStateException("Map keys must be String value");
                    }
                }
            } else {
                throw new IllegalStateException("List must only consist of maps");
            }
        }

        // The raw cast rests on the checks above, which confirmed that every element is a map with
        // String keys.
        List<Map<String, Object>> listOfMapCursor = (List) cursor;
        // The chosen map is modified in place inside config, so dumping config carries the new
        // address.
        if (modifyHostAndPortInList(listOfMapCursor, hostModifier, portModifier)) {
            return yaml.dump(config);
        } else {
            return yamlFileContent;
        }
    }

    /**
     * Example: "app.yml/server/connectors" with instance dir D gives file D/config/app.yml and key
     * path [server, connectors]. "app.yml/" splits into one segment because String.split drops
     * trailing empty strings, so it is rejected.
     */
    private HostAndPortPath parseHostAndPortPath(String hostAndPortPath, Path instanceDir) {
        // hostAndPortPath =~ ^<yaml config file name in the instance config dir>(/<sub-pathes in config structure>)+$
        List<String> splitted = Arrays.asList(hostAndPortPath.split("/"));
        if (splitted.size() < 2) {
            throw new ChassisAppConfigHostAndPortManagerException("Invalid format of hostAndPortPath, actual value is " + hostAndPortPath);
        }
        // subList is a view over the split array and is stored in HostAndPortPath without copying.
        List<String> hostAndPortPathInConfig = splitted.subList(1, splitted.size());
        String configFileName = splitted.get(0);
        Path configFileInner = ChassisAppInstanceFilesLayout.getConfigDir(instanceDir).resolve(configFileName);
        return new HostAndPortPath(configFileInner, hostAndPortPathInConfig);
    }

    /**
     * At most one entry is rewritten per call, because each protocol scan returns right after its
     * first match and https is tried before http.
     */
    static boolean modifyHostAndPortInList(
            List<Map<String, Object>> list,
            UnaryOperator<String> hostModifier,
            UnaryOperator<Integer> portModifier
    ) {
        /*
        In case list contains both `http` and `https` entries
        - https protocol takes precedence
        */
        if (modifyHostAndPortInList(list, "https", hostModifier, portModifier)) {
            return true;
        }
        if (modifyHostAndPortInList(list, "http", hostModifier, portModifier)) {
            return true;
        }
        return false;
    }

    /**
     * Scans in list order for the first entry whose protocol equals byProtocol exactly and whose
     * address splits on ':' into exactly two parts. Entries with a missing or non-String protocol
     * or address are skipped, and so is "[::1]:8080", which has more colons.
     */
    private static boolean modifyHostAndPortInList(
            List<Map<String, Object>> list,
            String byProtocol,
            UnaryOperator<String> hostModifier,
            UnaryOperator<Integer> portModifier
    ) {
        for (Map<String, Object> map: list) {
            Object protocolObj = map.get("protocol");
            if (!(protocolObj instanceof String)) {
                continue;
            }

            String protocol = (String) protocolObj;
            if (!Objects.equals(protocol, byProtocol)) {
                // choose only the requested protocol
                continue;
            }

            Object addressObj = map.get("address");
            if (!(addressObj instanceof String)) {
                continue;
            }

            String address = (String) addressObj;
            // "localhost:8080" gives host "localhost" and port 8080; "localhost:" loses its
            // trailing empty part and is skipped, while ":8080" passes with an empty host.
            String[] addressSplitted = address.split(":");
            if (addressSplitted.length != 2) {
                continue;
            }

            String host = addressSplitted[0];
            // A non-numeric port such as "host:abc" throws NumberFormatException out of the scan
            // instead of skipping the entry.
            Integer port = Integer.parseInt(addressSplitted[1]);

            host = hostModifier.apply(host);
            port = portModifier.apply(port);

            // Guava's checkState throws IllegalStateException, so a null from either operator
            // aborts before the map is touched.
            Preconditions.checkState(host != null, "hostModifier must return non-null value");
            Preconditions.checkState(port != null, "portModifier must return non-null value");

            // The port is written back in plain decimal, so "08080" becomes "8080".
            String newAddress = host + ":" + port;
            map.put("address", newAddress);
            return true;
        }

        return false;
    }

    /**
     * Pairs the resolved config file with the key path inside it.
     */
    private static class HostAndPortPath {
        private final Path configFile;
        private final List<String> hostAndPortPathInConfig;

        HostAndPortPath(Path configFile, List<String> hostAndPortPathInConfig) {
            this.configFile = configFile;
            this.hostAndPortPathInConfig = hostAndPortPathInConfig;
        }

        Path getConfigFile() {
            return configFile;
        }

        List<String> getHostAndPortPathInConfig() {
            return hostAndPortPathInConfig;
        }
    }
}
