package kd.bos.kflow.api.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * The error codes of a flow service result.
 */
@Getter
@AllArgsConstructor
public enum ErrorCode {
    Success(0), Internal(1), NoSuchFlow(2), NoSuchRef(3), FlowDisabled(4), FlowIsEmpty(5);

    private final int codeNum;
}
