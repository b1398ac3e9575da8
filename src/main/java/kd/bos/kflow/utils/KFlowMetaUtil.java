package kd.bos.kflow.utils;

import java.io.IOException;

import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.kflow.api.enums.ErrorCode;
import kd.bos.kflow.core.exception.KFlowException;
import kd.bos.kflow.meta.KFlowMetadata;
import kd.bos.kflow.orm.KFlowInstance;

/**
 * Reads flow metadata from stored instances.
 */
public final class KFlowMetaUtil {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * Reads the instance's data as JSON; the id is the instance's.
     */
    public static KFlowMetadata convertInstance2Meta(KFlowInstance instance) {
        try {
            KFlowMetadata metadata = MAPPER.readValue(instance.getData(), KFlowMetadata.class);
            metadata.setId(String.valueOf(instance.getId()));
            return metadata;
        } catch (IOException e) {
            throw new KFlowException(ErrorCode.Internal, e.getMessage());
        }
    }
}
