/*
 * Builds a Flow from only the metadata's id, return value type and return variable.
 */
package kd.bos.kflow.runtime.builder;

import kd.bos.kflow.core.Flow;
import kd.bos.kflow.meta.KFlowMetadata;

/**
 * Builds runnable flows from metadata.
 */
public class FlowBuilder {

    public Flow build(KFlowMetadata metadata) {
        return new Flow(metadata.getId(), metadata.getRetValueType(), metadata.getRetVariable());
    }
}
