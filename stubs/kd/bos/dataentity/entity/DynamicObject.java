package kd.bos.dataentity.entity;

import java.util.Map;

/**
 * Stand-in for the host's data object: one row, by lower-case column name.
 */
public class DynamicObject {

    private final Map<String, Object> row;

    public DynamicObject(Map<String, Object> row) {
        this.row = row;
    }

    public long getLong(String name) {
        return ((Number) row.get(name)).longValue();
    }
}
