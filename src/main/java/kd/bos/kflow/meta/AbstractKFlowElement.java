package kd.bos.kflow.meta;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * An element of a flow's metadata; its "type" names the subtype.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes(@JsonSubTypes.Type(value = ParameterAp.class, name = "Parameter"))
public abstract class AbstractKFlowElement {
}
