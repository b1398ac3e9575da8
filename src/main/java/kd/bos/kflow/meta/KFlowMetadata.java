package kd.bos.kflow.meta;

import java.util.List;

import kd.bos.kflow.api.enums.ValueType;
import lombok.Getter;
import lombok.Setter;

/**
 * A flow's definition, as stored in its instance's data.
 */
@Getter
@Setter
public class KFlowMetadata {

    private String id;

    private ValueType retValueType;

    private String retVariable;

    private List<AbstractKFlowElement> items;
}
