/*
 * Stores flow 1, whose data makes it return its qty parameter, and then calls both services on it.
 * It registers a form reference to the flow, lists event flows and parameters, runs the flow by
 * reference and by id, and finally deletes the reference. The order matters: the instance row must
 * exist before anything reads flow 1, and the reference must exist before executeByRefId.
 */
package kd.bos.kflow.example;

import java.util.Collections;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.kflow.api.FlowParam;
import kd.bos.kflow.api.IFlowDesignService;
import kd.bos.kflow.api.IFlowService;
import kd.bos.kflow.api.ServiceResult;
import kd.bos.kflow.api.enums.ValueType;
import kd.bos.metadata.kflow.rule.KFlowRule;
import kd.bos.service.ServiceFactory;
import kd.bos.user.SignedInUser;

/**
 * Plays the host: stores a sample flow, then calls both services as the platform would.
 */
public class KFlowExample {

    private static final String DATA = "{\"retValueType\":\"Custom\",\"retVariable\":\"qty\",\"items\":["
            + "{\"type\":\"Parameter\",\"variableName\":\"view\",\"valueType\":\"View\"},"
            + "{\"type\":\"Parameter\",\"variableName\":\"qty\",\"valueType\":\"Custom\","
            + "\"cusParamType\":{\"typeName\":\"FieldChangedEvent\"},\"objectType\":{\"entityPath\":\"bd_material\"}}]}";

    public static void main(String[] args) {
        // The signed-in user becomes the creator of the references saved below.
        SignedInUser.setId(1001L);
        // A merge keyed on id instead of an insert, so running again against a kept database
        // updates row 1 instead of failing; '1' marks the flow enabled.
        DB.execute("merge into t_kf_instance key (id) values (1, 'sample', 'app1', 'isv', 1, '1', ?)", DATA);
        IFlowDesignService design = ServiceFactory.getService(IFlowDesignService.class);
        IFlowService flows = ServiceFactory.getService(IFlowService.class);

        String refId = design.genReferenceId();
        System.out.println("genReferenceId: " + refId);
        KFlowRule rule = new KFlowRule();
        rule.setRefId(refId);
        rule.setKFId("1");
        rule.setBizAppId("app1");
        rule.setObjectId("sal_order");
        rule.setEvent("propertyChanged");
        rule.setEnabled(true);
        design.batchCreateReference(Collections.singletonList(Collections.singletonMap("flowRule", rule)));
        System.out.println("batchCreateReference: " + DB.query("select * from t_kf_reference"));
        // Expected to list flow 1, since it is enabled, belongs to app1 and has a custom parameter
        // of type FieldChangedEvent.
        System.out.println("loadInstances: " + design.loadInstances(Collections.singletonList("app1")));
        for (FlowParam p : flows.getParameterByFlowId("1")) {
            System.out.println("getParameterByFlowId: " + p.getName() + " " + p.getValueType() + " " + p.getTypeName()
                    + " " + p.getEntityTypeName());
        }

        // No name is set because the map key qty names the variable, and view is left out since
        // the flow reads only qty.
        FlowParam qty = new FlowParam();
        qty.setValueType(ValueType.Custom);
        qty.setValue(5);
        Map<String, FlowParam> params = Collections.singletonMap("qty", qty);
        // Both runs should print value 5 with type Custom.
        print("executeByRefId", flows.executeByRefId(refId, params));
        print("executeById", flows.executeById("1", params));

        design.deleteReference(new Object[]{Long.parseLong(refId)});
        System.out.println("deleteReference: " + DB.query("select id from t_kf_reference"));
    }

    private static void print(String call, ServiceResult result) {
        System.out.println(call + ": success " + result.isSuccess() + ", code " + result.getErrorCode()
                + ", value " + result.getData().getValue() + ", type " + result.getDataType());
    }
}
