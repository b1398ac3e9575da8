package kd.bos.kflow.core;

import kd.bos.kflow.api.IFlowValue;
import kd.bos.kflow.api.enums.ValueType;
import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A value of a flow and its type.
 */
@Getter
@AllArgsConstructor
public class FlowValue implements IFlowValue {

    private final ValueType valueType;

    private final Object value;
}
