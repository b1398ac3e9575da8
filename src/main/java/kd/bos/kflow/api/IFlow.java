package kd.bos.kflow.api;

import kd.bos.kflow.api.enums.ValueType;

/**
 * A built flow that can be run.
 */
public interface IFlow {

    String getId();

    ValueType getRetValueType();

    IFlowValue exec(IContext context);
}
