/*
 * Writes to t_kf_reference with one statement per row: an insert for each reference and a delete
 * for each id.
 */
package kd.bos.kflow.orm;

import java.sql.Timestamp;
import java.util.List;

import kd.bos.db.DB;

/**
 * Saves and deletes references.
 */
public class KFlowWriter {

    public void batchSaveReference(List<KFlowReference> references) {
        for (KFlowReference ref : references) {
            // The enabled flag is stored as the text '1' or '0', and createTime must not be null,
            // since its getTime is called.
            DB.execute("insert into t_kf_reference (id, kfid, resourceid, appid, creator, createtime, enabled,"
                    + " scene, desc, triggertime, event) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    ref.getId(), ref.getKfId(), ref.getResourceId(), ref.getAppId(), ref.getCreator(),
                    new Timestamp(ref.getCreateTime().getTime()), ref.isEnable() ? "1" : "0", ref.getScene(),
                    ref.getDesc(), ref.getTriggerTime(), ref.getEvent());
        }
    }

    public void deleteReference(Object[] ids) {
        for (Object id : ids) {
            // An id with no matching row deletes nothing and raises no error.
            DB.execute("delete from t_kf_reference where id = ?", id);
        }
    }
}
