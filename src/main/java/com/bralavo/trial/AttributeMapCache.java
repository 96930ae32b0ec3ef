/*
 * Caches attribute maps by class behind a class-wide lock.
 */
package com.bralavo.trial;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one instance of each attribute map class.
 */
public final class AttributeMapCache {

    private static final Map<Class<?>, AttributeMap> instances = new HashMap<Class<?>, AttributeMap>();

    private AttributeMapCache() { }

    public static synchronized <T extends AttributeMap> T getInstance(Class<T> type) {
        AttributeMap instance = instances.get(type);
        if (instance == null) {
            try {
                // Needs a no-argument constructor; a reflection failure becomes an
                // IllegalArgumentException carrying the class name.
                instance = type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(type.getName(), e);
            }
            // Later calls for the same class return this instance.
            instances.put(type, instance);
        }
        return type.cast(instance);
    }
}
