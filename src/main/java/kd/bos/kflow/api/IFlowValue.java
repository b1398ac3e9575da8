package kd.bos.kflow.api;

import kd.bos.kflow.api.enums.ValueType;

/**
 * A value of a flow and its type.
 */
public interface IFlowValue {

    ValueType getValueType();

    Object getValue();
}
