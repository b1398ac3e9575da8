package kd.bos.kflow.api;

import kd.bos.kflow.api.enums.ValueType;
import lombok.Getter;
import lombok.Setter;

/**
 * The outcome of a run: success, error code and error, the flow's value and its type.
 */
@Getter
@Setter
public class ServiceResult {

    private boolean success;

    private int errorCode;

    private Exception error;

    private IFlowValue data;

    private ValueType dataType;
}
