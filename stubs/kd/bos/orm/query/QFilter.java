package kd.bos.orm.query;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the host's query filter: a condition on a column, "=", "in" or "is null".
 */
public class QFilter {

    private final String property;

    private final String cp;

    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public String toSql(List<Object> params) {
        if ("is null".equals(cp)) {
            return property + " is null";
        }
        Collection<?> values = "in".equals(cp) ? (Collection<?>) value : Collections.singleton(value);
        params.addAll(values);
        return property + " " + cp + " (" + String.join(",", Collections.nCopies(values.size(), "?")) + ")";
    }
}
