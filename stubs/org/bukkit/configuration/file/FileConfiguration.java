// Stand-in for Bukkit's YAML configuration: dotted paths over SnakeYAML maps, with defaults.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

@SuppressWarnings("unchecked")
public class FileConfiguration {
    private final Map<String, Object> root, defaults;

    public FileConfiguration(Map<String, Object> root, Map<String, Object> defaults) {
        this.root = root == null ? new LinkedHashMap<>() : root;
        this.defaults = defaults;
    }

    public FileConfiguration options() { return this; }

    public void copyDefaults(boolean copy) {
        if (copy) {
            merge(defaults, root);
        }
    }

    private static void merge(Map<String, Object> from, Map<String, Object> to) {
        for (Map.Entry<String, Object> e : from.entrySet()) {
            Object v = to.putIfAbsent(e.getKey(), e.getValue());
            if (v instanceof Map && e.getValue() instanceof Map) {
                merge((Map<String, Object>) e.getValue(), (Map<String, Object>) v);
            }
        }
    }

    private static Object find(Object v, String path) {
        for (String key : path.split("\\.")) {
            v = v instanceof Map ? ((Map<String, Object>) v).get(key) : null;
        }
        return v;
    }

    private Object get(String path) {
        Object v = find(root, path);
        return v != null ? v : find(defaults, path);
    }

    public String getString(String path) {
        Object v = get(path);
        return v == null ? null : v.toString();
    }

    public boolean getBoolean(String path) { return Boolean.TRUE.equals(get(path)); }

    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        Object v = get(path);
        if (v instanceof List) {
            for (Object o : (List<Object>) v) {
                list.add(String.valueOf(o));
            }
        }
        return list;
    }

    public void set(String path, Object value) {
        int dot = path.lastIndexOf('.');
        // A missing parent section gives null and an exception here, where Bukkit creates the
        // sections.
        Object parent = dot < 0 ? root : find(root, path.substring(0, dot));
        ((Map<String, Object>) parent).put(path.substring(dot + 1), value);
    }

    /**
     * Bukkit's save declares IOException; here a write error comes out unchecked.
     */
    public void save(File file) {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        file.getParentFile().mkdirs();
        try (Writer w = new FileWriter(file)) {
            new Yaml(options).dump(root, w);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
