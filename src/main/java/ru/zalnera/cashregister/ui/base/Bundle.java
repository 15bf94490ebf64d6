/*
 * Untyped key-value store for passing arguments into activities, fragments and controllers. Each
 * getter reads the raw value. It returns the default when the key is missing, maps to null, or
 * holds a value of another type.
 */
package ru.zalnera.cashregister.ui.base;

import java.io.Serializable;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Bundle implements Serializable {

    private final HashMap<String, Object> objects = new HashMap<>();

    public Bundle putString(@NotNull String key, @Nullable String val) {
        objects.put(key, val);
        return this;
    }

    @Nullable
    public String getString(@NotNull String key) {
        // Missing keys read as an empty string here, not null.
        return getString(key, "");
    }

    @Nullable
    public String getString(@NotNull String key, @Nullable String defaultValue) {
        Object o = objects.get(key);
        if (o == null) return defaultValue;

        try {
            // A non-String value fails this cast; for example, after putLong("n", 5L),
            // getString("n") returns the default.
            return (String) o;
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    public Bundle putBoolean(@NotNull String key, @NotNull Boolean val) {
        objects.put(key, val);
        return this;
    }

    @Nullable
    public boolean getBoolean(@NotNull String key) {
        return getBoolean(key, false);
    }

    @Nullable
    public boolean getBoolean(@NotNull String key, @Nullable boolean defaultValue) {
        Object o = objects.get(key);
        if (o == null) return defaultValue;

        try {
            // The stored Boolean is unboxed into the primitive result; any non-Boolean value falls
            // back to defaultValue.
            return (Boolean) o;
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    public Bundle putLong(@NotNull String key, @NotNull Long val) {
        objects.put(key, val);
        return this;
    }

    @Nullable
    public Long getLong(@NotNull String key) {
        // Unlike getString, a missing key yields null here, so callers must check before unboxing.
        return getLong(key, null);
    }

    @Nullable
    public Long getLong(@NotNull String key, @Nullable Long defaultValue) {
        Object o = objects.get(key);
        if (o == null) return defaultValue;

        try {
            return (Long) o;
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    /**
     * The key may be null, which HashMap keeps as one separate entry.
     */
    public Bundle putSerializable(@Nullable String key, @Nullable Serializable value) {
        objects.put(key, value);
        return this;
    }

    @Nullable
    public Serializable getSerializable(@NotNull String key) {
        return getSerializable(key, null);
    }

    @Nullable
    public Serializable getSerializable(@NotNull String key, @Nullable Serializable defaultValue) {
        Object o = objects.get(key);
        if (o == null) return defaultValue;

        try {
            return (Serializable) o;
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

}
