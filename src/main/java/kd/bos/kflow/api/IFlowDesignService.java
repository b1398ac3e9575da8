package kd.bos.kflow.api;

import java.util.List;
import java.util.Map;

/**
 * Records which flows a form references, and lists the flows that can serve form events.
 */
public interface IFlowDesignService {

    void batchCreateReference(List<Map<String, Object>> flowList);

    void deleteReference(Object[] ids);

    List<Long> loadInstances(List<String> appIds);

    String genReferenceId();
}
