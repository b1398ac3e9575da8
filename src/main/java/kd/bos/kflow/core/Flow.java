package kd.bos.kflow.core;

import kd.bos.kflow.api.IContext;
import kd.bos.kflow.api.IFlow;
import kd.bos.kflow.api.IFlowValue;
import kd.bos.kflow.api.enums.ValueType;
import kd.bos.kflow.core.variable.Variable;
import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A flow built from its metadata. A run returns the value of its return variable.
 */
@Getter
@AllArgsConstructor
public class Flow implements IFlow {

    private final String id;

    private final ValueType retValueType;

    private final String retVariable;

    /**
     * Returns the value of the return variable, or null when the flow names none or the run
     * lacks it.
     */
    @Override
    public IFlowValue exec(IContext context) {
        Variable variable = retVariable == null ? null : context.getVariable(retVariable);
        return variable == null ? null : variable.getValue();
    }
}
