/*
 * Reads one flow instance or reference row by id into its object, returning null when no row
 * matches.
 */
package kd.bos.kflow.orm;

import java.util.List;
import java.util.Map;

import kd.bos.db.DB;

/**
 * Reads stored flows and references.
 */
public class KFlowReader {

    /**
     * Returns the flow with the id, or null.
     */
    public KFlowInstance loadInstance(long id) {
        List<Map<String, Object>> rows = DB.query("select * from t_kf_instance where id = ?", id);
        if (rows.isEmpty()) {
            return null;
        }
        Map<String, Object> row = rows.get(0);
        KFlowInstance instance = new KFlowInstance();
        instance.setId(id);
        instance.setName((String) row.get("name"));
        instance.setAppId((String) row.get("appid"));
        instance.setIsv((String) row.get("isv"));
        // The version column must come back as an Integer for this cast.
        instance.setVersion((Integer) row.get("version"));
        // The enabled column holds text, and only '1' counts as enabled, so any other value, null
        // included, reads as disabled.
        instance.setEnable("1".equals(row.get("enabled")));
        instance.setData((String) row.get("data"));
        return instance;
    }

    /**
     * Returns the reference with the id, or null.
     */
    public KFlowReference loadReference(long id) {
        List<Map<String, Object>> rows = DB.query("select kfid from t_kf_reference where id = ?", id);
        if (rows.isEmpty()) {
            return null;
        }
        KFlowReference reference = new KFlowReference();
        reference.setId(id);
        // Only kfid is selected, so the other fields keep their defaults of zero, false or null.
        reference.setKfId((Long) rows.get(0).get("kfid"));
        return reference;
    }
}
