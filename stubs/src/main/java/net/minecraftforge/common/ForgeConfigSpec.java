// Stand-in for Forge's ForgeConfigSpec: entries with defaults and ranges, kept in a night-config TOML file.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private CommentedFileConfig file;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    /** Reads the file (writing it when missing); a missing, mistyped or out-of-range value gets its default. */
    public void load(Path path) {
        file = CommentedFileConfig.builder(path).sync().preserveInsertionOrder().build();
        if (path.toFile().exists()) file.load();
        for (ConfigValue<?> value : values) {
            value.read(file.get(value.path));
        }
        save();
    }

    public void save() {
        if (file == null) return;
        for (ConfigValue<?> value : values) {
            file.set(value.path, value.get());
            if (value.comment != null) file.setComment(value.path, value.comment);
        }
        file.save();
    }

    public static class Builder {
        private final List<String> prefix = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;

        public Builder push(String name) { prefix.add(name); return this; }

        /**
         * Popping an empty path throws IndexOutOfBoundsException here, while Forge checks the
         * count and throws IllegalArgumentException.
         */
        public Builder pop() { prefix.remove(prefix.size() - 1); return this; }

        public Builder comment(String text) { comment = text; return this; }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(), name, defaultValue, v -> v instanceof Boolean);
        }

        public <T> ConfigValue<T> define(String name, T defaultValue) {
            return add(new ConfigValue<>(), name, defaultValue, v -> v != null && defaultValue.getClass().isInstance(v));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            // A number outside the range falls back to the default here, while Forge clamps it to
            // the nearer bound; the double range below does the same.
            return add(new IntValue(), name, defaultValue,
                    v -> (v instanceof Integer || v instanceof Long) && ((Number) v).longValue() >= min && ((Number) v).longValue() <= max);
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(), name, defaultValue,
                    v -> v instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max);
        }

        private <T, V extends ConfigValue<T>> V add(V value, String name, T defaultValue, Predicate<Object> valid) {
            List<String> path = new ArrayList<>(prefix);
            path.add(name);
            value.path = path;
            value.defaultValue = defaultValue;
            value.valid = valid;
            value.comment = comment;
            comment = null;
            values.add(value);
            return value;
        }

        public ForgeConfigSpec build() { return new ForgeConfigSpec(List.copyOf(values)); }
    }

    public static class ConfigValue<T> {
        List<String> path;
        T defaultValue;
        T loaded;
        Predicate<Object> valid;
        String comment;

        /** The loaded value, or the default before the file is read. */
        public T get() { return loaded != null ? loaded : defaultValue; }

        public void set(T value) { loaded = value; }

        void read(Object raw) { loaded = valid.test(raw) ? convert(raw) : null; }

        @SuppressWarnings("unchecked")
        T convert(Object raw) { return (T) raw; }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {}

    public static class IntValue extends ConfigValue<Integer> {
        @Override
        Integer convert(Object raw) { return ((Number) raw).intValue(); }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        @Override
        Double convert(Object raw) { return ((Number) raw).doubleValue(); }
    }
}
