package kd.bos.kflow.core.exception;

import kd.bos.kflow.api.enums.ErrorCode;
import lombok.Getter;

/**
 * A flow error that carries its error code.
 */
public class KFlowException extends RuntimeException {

    @Getter
    private final ErrorCode codeType;

    public KFlowException(ErrorCode codeType, String message) {
        super(message);
        this.codeType = codeType;
    }
}
