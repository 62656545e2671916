// Stand-in for Bukkit's FileConfiguration: a YAML file whose dotted paths are nested maps.
package org.bukkit.configuration.file;

import java.io.*;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
    private Map<String, Object> root = new LinkedHashMap<>();

    private Object get(String path, Object def) {
        Object node = root;
        for (String key : path.split("\\.")) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node == null ? def : node;
    }

    public int getInt(String path, int def) {
        // A value that is not a number throws ClassCastException here, unlike Bukkit, which
        // returns def.
        return ((Number) get(path, def)).intValue();
    }

    public double getDouble(String path, double def) {
        return ((Number) get(path, def)).doubleValue();
    }

    public String getString(String path, String def) {
        return get(path, def).toString();
    }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> node = root;
        for (int i = 0; i < keys.length - 1; i++) {
            node = (Map<String, Object>) node.computeIfAbsent(keys[i], key -> new LinkedHashMap<>());
        }
        // Stores a null value as it is, unlike Bukkit, where setting null removes the key.
        node.put(keys[keys.length - 1], value);
    }

    public void load(File file) throws IOException {
        try (Reader reader = new FileReader(file)) {
            Map<String, Object> loaded = new Yaml().load(reader);
            root = loaded == null ? new LinkedHashMap<>() : loaded;
        }
    }

    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try (Writer writer = new FileWriter(file)) {
            new Yaml(options).dump(root, writer);
        }
    }
}
