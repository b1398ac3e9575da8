package kd.bos.kflow.api;

import kd.bos.kflow.core.variable.Variable;

/**
 * The variables of one run of a flow.
 */
public interface IContext {

    void setVariable(String name, Variable variable);

    Variable getVariable(String name);
}
