package kd.bos.servicehelper;

import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the host's query service.
 */
public final class QueryServiceHelper {

    public static boolean exists(String entity, QFilter[] filters) {
        return !BusinessDataServiceHelper.loadFromCache(entity, "id", filters).isEmpty();
    }
}
