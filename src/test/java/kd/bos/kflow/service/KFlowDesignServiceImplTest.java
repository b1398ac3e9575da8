/*
 * Checks the design service on the stub database, whose rows persist from test to test, so each
 * test keeps to its own reference ids and form ids. The rows saved for a form are read back as
 * strings to show what each call wrote.
 */
package kd.bos.kflow.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.kflow.api.IFlowDesignService;
import kd.bos.metadata.kflow.rule.KFlowRule;
import kd.bos.service.ServiceFactory;
import kd.bos.user.SignedInUser;

class KFlowDesignServiceImplTest {

    private final IFlowDesignService service = ServiceFactory.getService(IFlowDesignService.class);

    /**
     * Builds one batch entry, a rule for flow 1 in app 'app', stored under the key flowRule.
     */
    private static Map<String, Object> rule(String refId, String objectId, String event, boolean enabled) {
        KFlowRule rule = new KFlowRule();
        rule.setRefId(refId);
        rule.setKFId("1");
        rule.setBizAppId("app");
        rule.setObjectId(objectId);
        rule.setEvent(event);
        rule.setEnabled(enabled);
        return Collections.singletonMap("flowRule", rule);
    }

    static {
        // Every saved row's creator is expected to be 7, the user set here.
        SignedInUser.setId(7);
    }

    /**
     * Renders each reference of one form as id|kfid|appid|creator|enabled|event, ordered by id, so
     * a whole batch can be compared as one list.
     */
    private static List<Object> saved(String objectId) {
        return DB.query("select concat_ws('|', id, kfid, appid, creator, enabled, event) r from t_kf_reference"
                + " where resourceid = ? order by id", objectId).stream().map(row -> row.get("r")).collect(Collectors.toList());
    }

    @Test
    void batchCreateReferenceSavesEachValidRuleOnce() {
        // A disabled rule with an empty scene and no event is still saved, and its missing event
        // comes back as a single space.
        Map<String, Object> blankScene = rule("202", "f2", null, false);
        ((KFlowRule) blankScene.get("flowRule")).setScene("");
        // Of these four entries, the third holds a string instead of a rule and the fourth has a
        // blank reference id, and neither is saved.
        service.batchCreateReference(Arrays.asList(rule("201", "f2", "changed", true), blankScene,
                Collections.singletonMap("flowRule", "none"), rule(" ", "f2", null, true)));
        List<Object> first = Arrays.asList("201|1|app|7|1|changed", "202|1|app|7|0| ");
        assertEquals(first, saved("f2"));
        // Sending 201 and 202 again adds only 203, so a reference already saved is neither
        // duplicated nor an error.
        service.batchCreateReference(Arrays.asList(rule("201", "f2", "changed", true), blankScene,
                rule("203", "f2", null, true)));
        assertEquals(Arrays.asList(first.get(0), first.get(1), "203|1|app|7|1| "), saved("f2"));
    }

    @Test
    void batchCreateReferenceWritesNothingOfABatchWithABadId() {
        // A reference id that is not a number fails the batch, and rule 301 ahead of it is not
        // kept either.
        assertThrows(NumberFormatException.class,
                () -> service.batchCreateReference(Arrays.asList(rule("301", "f3", null, true), rule("x", "f3", null, true))));
        assertEquals(Collections.emptyList(), saved("f3"));
        // Two rules with the same reference id in one batch fail with IllegalStateException and
        // likewise leave no row.
        assertThrows(IllegalStateException.class,
                () -> service.batchCreateReference(Arrays.asList(rule("302", "f3", null, true), rule("302", "f3", "x", true))));
        assertEquals(Collections.emptyList(), saved("f3"));
    }

    @Test
    void deleteReferenceRemovesOnlyTheGivenReferences() {
        service.batchCreateReference(Arrays.asList(rule("401", "f4", null, true), rule("402", "f4", null, true)));
        service.deleteReference(new Object[]{401L});
        assertEquals(Collections.singletonList("402|1|app|7|1| "), saved("f4"));
    }

    @Test
    void loadInstancesListsEachEventFlowOnce() {
        String custom = "{\"items\":[{\"type\":\"Parameter\",\"valueType\":\"Custom\",\"cusParamType\":{\"typeName\":\"%s\"}}]}";
        KFlowServiceImplTest.store(501, "li", "1", KFlowServiceImplTest.DATA);
        KFlowServiceImplTest.store(502, "li", "1", String.format(custom, "Other"));
        KFlowServiceImplTest.store(503, "li", "0", KFlowServiceImplTest.DATA);
        KFlowServiceImplTest.store(504, "other", "1", KFlowServiceImplTest.DATA);
        KFlowServiceImplTest.store(505, "li", "1", String.format(custom, "ItemAdded"));
        // Only 501 and 505 qualify: 502's parameter type Other is not listed, 503 is disabled and
        // 504 belongs to another app.
        List<Long> ids = service.loadInstances(Collections.singletonList("li"));
        // Sorted so the assertion does not depend on the returned order.
        Collections.sort(ids);
        assertEquals(Arrays.asList(501L, 505L), ids);
    }

    @Test
    void genReferenceIdIsNumericAndNew() {
        assertNotEquals(Long.parseLong(service.genReferenceId()), Long.parseLong(service.genReferenceId()));
    }
}
