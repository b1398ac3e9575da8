/*
 * Wraps a parameter's value type and value in a FlowValue; its name and type names are not carried
 * over.
 */
package kd.bos.kflow.core.util;

import kd.bos.kflow.api.FlowParam;
import kd.bos.kflow.api.IFlowValue;
import kd.bos.kflow.core.FlowValue;

/**
 * Turns parameters into flow values.
 */
public final class ValueTypeUtil {

    public static IFlowValue createFlowValue(FlowParam param) {
        return new FlowValue(param.getValueType(), param.getValue());
    }
}
