// Stand-in for the platform framework's component container: the first ServiceLoader provider of
// an interface, made once.
package com.quaralia.core.utils.container;

import java.util.Iterator;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;

public class ContainerFactory
{
    private static final ContainerFactory CONTAINER = new ContainerFactory();

    private final Map<Class<?>, Object> components = new ConcurrentHashMap<>();

    public static ContainerFactory getContainInfo() {
        return CONTAINER;
    }

    public <T> T getComponent(Class<T> type) {
        return type.cast(components.computeIfAbsent(type, key -> {
            Iterator<T> providers = ServiceLoader.load(type).iterator();
            if (!providers.hasNext()) {
                throw new IllegalStateException("No component registered for " + type.getName());
            }
            return providers.next();
        }));
    }
}
