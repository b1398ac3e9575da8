package kd.bos.service;

import java.util.ServiceLoader;

/**
 * Stand-in for the host's service registry: the implementation named in META-INF/services.
 */
public final class ServiceFactory {

    public static <T> T getService(Class<T> type) {
        return ServiceLoader.load(type).iterator().next();
    }
}
