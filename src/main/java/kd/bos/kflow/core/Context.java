package kd.bos.kflow.core;

import java.util.HashMap;
import java.util.Map;

import kd.bos.kflow.api.IContext;
import kd.bos.kflow.api.IFlow;
import kd.bos.kflow.core.variable.Variable;

/**
 * The variables of one run of a flow.
 */
public class Context implements IContext {

    private final Map<String, Variable> variables = new HashMap<>();

    /**
     * @param flow the flow that this run executes
     */
    public Context(IFlow flow) {
    }

    @Override
    public void setVariable(String name, Variable variable) {
        variables.put(name, variable);
    }

    @Override
    public Variable getVariable(String name) {
        return variables.get(name);
    }
}
