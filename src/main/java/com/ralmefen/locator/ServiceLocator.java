/*
 * Hands screens their presenters (and the few modules and services fetched the same way), keyed by
 * class. The app registers a factory for each key whose object needs collaborators; a key that is
 * a concrete class with a no-argument constructor and no factory is simply created. Each get
 * returns a new object, and the screens give it a fresh model and flow right after. Callers use
 * the result at once, so a key that can be neither built nor found fails loudly instead of giving
 * null. Not the same class as backend.core.ServiceLocator, which holds the backend services.
 */
package com.ralmefen.locator;

import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public final class ServiceLocator {

    /**
     * Makes the object registered under a key.
     */
    public interface Factory<T> {
        T create();
    }

    private static final ServiceLocator INSTANCE = new ServiceLocator();

    private final Map<Class<?>, Factory<?>> factories = new HashMap<>();

    private ServiceLocator() {
    }

    public static ServiceLocator getInstance() {
        return INSTANCE;
    }

    /**
     * Registers or replaces the factory for a key.
     */
    public synchronized <T> void register(Class<T> key, Factory<? extends T> factory) {
        factories.put(key, factory);
    }

    public <T> T get(Class<T> key) {
        Factory<?> factory;
        synchronized (this) {
            factory = factories.get(key);
        }
        if (factory != null) {
            return key.cast(factory.create());
        }
        if (key.isInterface() || Modifier.isAbstract(key.getModifiers())) {
            throw new IllegalStateException("No factory registered for " + key.getName());
        }
        try {
            return key.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + key.getName() + " and no factory is registered", e);
        }
    }
}
