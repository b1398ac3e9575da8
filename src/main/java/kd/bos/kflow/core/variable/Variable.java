package kd.bos.kflow.core.variable;

import kd.bos.kflow.api.IFlowValue;
import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A named value of a run.
 */
@Getter
@AllArgsConstructor
public class Variable {

    private final String name;

    private final IFlowValue value;
}
