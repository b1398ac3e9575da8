package kd.bos.kflow.api;

import java.util.List;
import java.util.Map;

/**
 * Runs flows by id, by reference or as objects, and lists their parameters.
 */
public interface IFlowService {

    ServiceResult executeByRefId(String refId, Map<String, FlowParam> params);

    ServiceResult executeById(String flowId, Map<String, FlowParam> params);

    ServiceResult execute(IFlow flow, Map<String, FlowParam> params);

    IFlow getFlowById(String flowId);

    IFlow getFlowByRefId(String refId);

    List<FlowParam> getParameterByFlowId(String flowId);
}
