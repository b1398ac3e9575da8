/*
 * Checks the flow service on flows stored straight into t_kf_instance. It covers running by id and
 * by reference, the checks and reuse in getFlowById, how execute turns failures into result codes,
 * and the parameter list. DATA returns its qty parameter, so the value passed in comes back out.
 */
package kd.bos.kflow.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.kflow.api.FlowParam;
import kd.bos.kflow.api.IContext;
import kd.bos.kflow.api.IFlow;
import kd.bos.kflow.api.IFlowService;
import kd.bos.kflow.api.IFlowValue;
import kd.bos.kflow.api.ServiceResult;
import kd.bos.kflow.api.enums.ErrorCode;
import kd.bos.kflow.api.enums.ValueType;
import kd.bos.kflow.core.Flow;
import kd.bos.kflow.core.exception.KFlowException;
import kd.bos.service.ServiceFactory;

class KFlowServiceImplTest {

    /**
     * Return variable qty of type Custom, with parameters view (View) and qty (Custom, type
     * FieldChangedEvent, entity bd_material), in that order.
     */
    static final String DATA = "{\"retValueType\":\"Custom\",\"retVariable\":\"qty\",\"items\":["
            + "{\"type\":\"Parameter\",\"variableName\":\"view\",\"valueType\":\"View\"},"
            + "{\"type\":\"Parameter\",\"variableName\":\"qty\",\"valueType\":\"Custom\","
            + "\"cusParamType\":{\"typeName\":\"FieldChangedEvent\"},\"objectType\":{\"entityPath\":\"bd_material\"}}]}";

    private final IFlowService service = ServiceFactory.getService(IFlowService.class);

    /**
     * Columns in table order: id, name, app, isv, version, enabled flag as '1' or '0', and data.
     */
    static void store(long id, String appId, String enabled, String data) {
        DB.execute("insert into t_kf_instance values (?, ?, ?, 'isv', 1, ?, ?)", id, "flow" + id, appId, enabled, data);
    }

    private static Map<String, FlowParam> qty(Object value) {
        FlowParam param = new FlowParam();
        param.setValueType(ValueType.Custom);
        param.setValue(value);
        // A mutable copy, so a test can add further parameters.
        return new HashMap<>(Collections.singletonMap("qty", param));
    }

    private void assertCode(ErrorCode code, String flowId) {
        assertEquals(code, assertThrows(KFlowException.class, () -> service.getFlowById(flowId)).getCodeType());
    }

    @Test
    void executeByIdReturnsTheReturnVariable() {
        store(101, "rt", "1", DATA);
        Map<String, FlowParam> params = qty(7);
        FlowParam view = new FlowParam();
        view.setValueType(ValueType.View);
        params.put("view", view);
        // With qty 7 the run returns 7, the return variable's value, typed Custom.
        ServiceResult result = service.executeById("101", params);
        assertTrue(result.isSuccess());
        assertEquals(ErrorCode.Success.getCodeNum(), result.getErrorCode());
        assertEquals(7, result.getData().getValue());
        assertEquals(ValueType.Custom, result.getDataType());
    }

    @Test
    void executeByRefIdRunsTheReferencedFlow() {
        store(102, "rt", "1", DATA);
        // Only id and kfid are needed for reference 9102 to resolve to flow 102.
        DB.execute("insert into t_kf_reference (id, kfid) values (9102, 102)");
        assertEquals(8, service.executeByRefId("9102", qty(8)).getData().getValue());
        // An unknown reference throws NoSuchRef instead of returning a failed result.
        assertEquals(ErrorCode.NoSuchRef,
                assertThrows(KFlowException.class, () -> service.executeByRefId("9999", qty(8))).getCodeType());
    }

    @Test
    void getFlowByIdChecksTheFlowAndBuildsItOnce() {
        // No row gives NoSuchFlow, a disabled row gives FlowDisabled, and empty data gives
        // FlowIsEmpty.
        assertCode(ErrorCode.NoSuchFlow, "103");
        store(104, "rt", "0", DATA);
        assertCode(ErrorCode.FlowDisabled, "104");
        store(105, "rt", "1", "");
        assertCode(ErrorCode.FlowIsEmpty, "105");
        store(106, "rt", "1", DATA);
        IFlow flow = service.getFlowById("106");
        assertSame(flow, service.getFlowById("106"));
        // Adding one trailing space to the data is enough to get a newly built flow, so a built
        // flow is reused only while the stored data is unchanged.
        DB.execute("update t_kf_instance set data = ? where id = 106", DATA + " ");
        assertNotSame(flow, service.getFlowById("106"));
    }

    @Test
    void executeTurnsFailuresIntoResults() {
        // A null flow yields a failed result with NoSuchFlow instead of an exception.
        ServiceResult result = service.execute(null, qty(1));
        assertFalse(result.isSuccess());
        assertEquals(ErrorCode.NoSuchFlow.getCodeNum(), result.getErrorCode());
        // Throws whatever the qty variable holds, so each call passes in its exception as a
        // parameter; this also shows that parameters reach the context under their map key.
        Flow failing = new Flow("f", ValueType.Custom, "qty") {
            @Override
            public IFlowValue exec(IContext context) {
                throw (RuntimeException) context.getVariable("qty").getValue().getValue();
            }
        };
        result = service.execute(failing, qty(new KFlowException(ErrorCode.FlowIsEmpty, "empty")));
        // A KFlowException keeps its own code in the result, along with the flow's Custom type,
        // while any other exception becomes Internal.
        assertEquals(ErrorCode.FlowIsEmpty.getCodeNum(), result.getErrorCode());
        assertEquals(ValueType.Custom, result.getDataType());
        assertEquals(ErrorCode.Internal.getCodeNum(), service.execute(failing, qty(new IllegalStateException())).getErrorCode());
    }

    @Test
    void getParameterByFlowIdListsTheParameters() {
        store(107, "rt", "1", DATA);
        // Parameters come in item order, and one without cusParamType or objectType has null type
        // and entity names.
        assertEquals(Arrays.asList("view View null null", "qty Custom FieldChangedEvent bd_material"),
                service.getParameterByFlowId("107").stream().map(p -> p.getName() + " " + p.getValueType() + " "
                        + p.getTypeName() + " " + p.getEntityTypeName()).collect(Collectors.toList()));
    }
}
