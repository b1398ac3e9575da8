package kd.bos.kflow.meta;

import kd.bos.kflow.api.enums.ValueType;
import lombok.Getter;
import lombok.Setter;

/**
 * A parameter of a flow: its variable, value type, custom type and object type.
 */
@Getter
@Setter
public class ParameterAp extends AbstractKFlowElement {

    private String variableName;

    private ValueType valueType;

    private CusParamType cusParamType;

    private ObjectType objectType;

    /**
     * The type of a custom parameter.
     */
    @Getter
    @Setter
    public static class CusParamType {

        private String typeName;
    }

    /**
     * The entity of an object parameter.
     */
    @Getter
    @Setter
    public static class ObjectType {

        private String entityPath;
    }
}
