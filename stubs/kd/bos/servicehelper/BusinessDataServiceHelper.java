/*
 * Queries table t_ plus the entity name on every call, bypassing any cache, unlike the host's
 * cached load.
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the host's data loading: rows of table t_kf_x for entity kf_x, by id.
 */
public final class BusinessDataServiceHelper {

    public static Map<Object, DynamicObject> loadFromCache(String entity, String selectProperties, QFilter[] filters) {
        List<Object> params = new ArrayList<>();
        StringBuilder sql = new StringBuilder("select " + selectProperties + " from t_" + entity + " where 1 = 1");
        for (QFilter filter : filters) {
            sql.append(" and ").append(filter.toSql(params));
        }
        Map<Object, DynamicObject> objects = new LinkedHashMap<>();
        for (Map<String, Object> row : DB.query(sql.toString(), params.toArray())) {
            objects.put(row.get("id"), new DynamicObject(row));
        }
        return objects;
    }
}
