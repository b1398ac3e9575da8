package kd.bos.kflow.api;

import kd.bos.kflow.api.enums.ValueType;
import lombok.Getter;
import lombok.Setter;

/**
 * A flow parameter: its name and types, and the value that the caller passes.
 */
@Getter
@Setter
public class FlowParam {

    private String name;

    private ValueType valueType;

    private String typeName;

    private String entityTypeName;

    private Object value;
}
