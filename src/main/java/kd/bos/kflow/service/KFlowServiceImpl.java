/*
 * Finds a flow by reference id or instance id, builds it from stored metadata into a runnable
 * flow, and runs it with the caller's parameters bound as context variables. The usual path is
 * executeByRefId to getFlowByRefId to getFlowById to execute. getFlowById and getFlowByRefId throw
 * KFlowException for a missing, disabled or empty flow. execute itself reports errors inside a
 * ServiceResult instead of throwing. Built flows are kept in one static LRU cache shared by every
 * caller in the process. getParameterByFlowId reads the declared parameters without building or
 * caching the flow.
 */
package kd.bos.kflow.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.cache.LRUCache;
import kd.bos.dataentity.trace.EntityTraceHint;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.kflow.api.FlowParam;
import kd.bos.kflow.api.IContext;
import kd.bos.kflow.api.IFlow;
import kd.bos.kflow.api.IFlowService;
import kd.bos.kflow.api.IFlowValue;
import kd.bos.kflow.api.ServiceResult;
import kd.bos.kflow.api.enums.ErrorCode;
import kd.bos.kflow.core.Context;
import kd.bos.kflow.core.Flow;
import kd.bos.kflow.core.exception.KFlowException;
import kd.bos.kflow.core.util.ValueTypeUtil;
import kd.bos.kflow.core.variable.Variable;
import kd.bos.kflow.meta.AbstractKFlowElement;
import kd.bos.kflow.meta.KFlowMetadata;
import kd.bos.kflow.meta.ParameterAp;
import kd.bos.kflow.orm.KFlowInstance;
import kd.bos.kflow.orm.KFlowReader;
import kd.bos.kflow.orm.KFlowReference;
import kd.bos.kflow.runtime.builder.FlowBuilder;
import kd.bos.kflow.utils.KFlowMetaUtil;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.StringUtils;

public class KFlowServiceImpl implements IFlowService {

    private final static Log log = LogFactory.getLog(KFlowServiceImpl.class);

    /**
     * Static, so it is shared by all service instances. Keys are the flow name plus the hash of
     * its data, and the 200-entry bound drops the least recently used flows.
     */
    private final static LRUCache<String, IFlow> kfCacheMap = new LRUCache<>(200);

    private static final String SERVICE_EXEC = "ServiceExec";

    private static final String FLOW = "Flow";

    private static final String REFID = "refId";

    private static final String FLOWID = "flowId";

    private static final String APPID = "appId";

    private static final String ISV = "isv";

    private static final String VERSION = "version";

    private static final String PARAMS = "params";

    /**
     * params must not be null, since execute walks its entries. getFlowByRefId throws rather than
     * returning null, so an unknown reference leaves this method as a thrown KFlowException, not
     * as a failed result.
     */
    @Override
    public ServiceResult executeByRefId(String refId, Map<String, FlowParam> params) {
        try (EntityTraceSpan span = EntityTracer.create(FLOW, SERVICE_EXEC, EntityTraceHint.getHintDisLinkAPM())) {
            if (span.isRealtime()) {
                span.addTag(REFID, refId);
                span.addTag(PARAMS, params.toString());
            }
            IFlow flow = getFlowByRefId(refId);
            if (flow == null) {
                //出错
                KFlowException kfe = new KFlowException(ErrorCode.NoSuchFlow, String.format("kflow with refId [%s] is not found.", refId));
                // The failure result takes its numeric code from the exception's code type, so it
                // matches what execute would report for the same error.
                ServiceResult result = new ServiceResult();
                result.setErrorCode(kfe.getCodeType().getCodeNum());
                result.setSuccess(false);
                result.setError(kfe);
                if (span.isRealtime()) {
                    span.error(kfe);
                }
                return result;
            } else {
                return execute(flow, params);
            }
        }
    }

    /**
     * The same contract as executeByRefId applies. A missing, disabled or empty instance surfaces
     * as the exception thrown by getFlowById.
     */
    @Override
    public ServiceResult executeById(String flowId, Map<String, FlowParam> params) {
        try (EntityTraceSpan span = EntityTracer.create(FLOW, SERVICE_EXEC, EntityTraceHint.getHintDisLinkAPM())) {
            if (span.isRealtime()) {
                span.addTag(FLOWID, flowId);
                span.addTag(PARAMS, params.toString());
            }
            IFlow flow = getFlowById(flowId);
            if (flow == null) {
                //出错
                KFlowException kfe = new KFlowException(ErrorCode.NoSuchFlow, String.format("kflow with flowId [%s] is not found.", flowId));
                ServiceResult result = new ServiceResult();
                result.setErrorCode(kfe.getCodeType().getCodeNum());
                result.setSuccess(false);
                result.setError(kfe);
                if (span.isRealtime()) {
                    span.error(kfe);
                }
                return result;
            } else {
                return execute(flow, params);
            }
        }
    }

    /**
     * A null flow gives a NoSuchFlow failure result. Otherwise the data type is set before
     * running, so a failed result still carries the flow's return type.
     */
    @Override
    public ServiceResult execute(IFlow flow, Map<String, FlowParam> params) {
        try (EntityTraceSpan span = EntityTracer.create(FLOW, SERVICE_EXEC, EntityTraceHint.getHintDisLinkAPM())) {
            if (span.isRealtime()) {
                span.addTag(FLOWID, flow == null ? null : flow.getId());
                span.addTag(PARAMS, params.toString());
            }
            ServiceResult result = new ServiceResult();
            if (flow == null) {
                KFlowException kfe = new KFlowException(ErrorCode.NoSuchFlow, "kflow is null.");
                result.setErrorCode(kfe.getCodeType().getCodeNum());
                result.setSuccess(false);
                result.setError(kfe);
                if (span.isRealtime()) {
                    span.error(kfe);
                }
                return result;
            }
            result.setDataType(flow.getRetValueType());
            // A fresh context per call keeps variables from one run out of the next, even when the
            // flow object comes from the shared cache.
            IContext context = new Context(flow);
            //构建参数
            for (Map.Entry<String, FlowParam> entry : params.entrySet()) {
                // Each parameter becomes a variable named by its map key. The FlowParam is
                // converted by ValueTypeUtil into a flow value.
                Variable variable = new Variable(entry.getKey(), ValueTypeUtil.createFlowValue(entry.getValue()));
                context.setVariable(entry.getKey(), variable);
            }
            //流执行
            try {
                IFlowValue flowValue = flow.exec(context);
                result.setData(flowValue);
                result.setErrorCode(ErrorCode.Success.getCodeNum());
                result.setSuccess(true);
            } catch (KFlowException kfe) {
                log.error(kfe);
                result.setErrorCode(kfe.getCodeType().getCodeNum());
                result.setSuccess(false);
                result.setError(kfe);
                if (span.isRealtime()) {
                    span.error(kfe);
                }
            } catch (Exception ex) {
                log.error(ex);
                result.setErrorCode(ErrorCode.Internal.getCodeNum());
                result.setSuccess(false);
                result.setError(ex);
                if (span.isRealtime()) {
                    span.error(ex);
                }
            }
            return result;
        }
    }

    /**
     * Loads the instance from the reader on each call, then checks in order for missing, disabled
     * and empty data. Each message starts with the code number and "!". Only a usable instance
     * reaches the cache.
     */
    @Override
    public IFlow getFlowById(String flowId) {
        try (EntityTraceSpan span = EntityTracer.create(FLOW, SERVICE_EXEC, EntityTraceHint.getHintDisLinkAPM())) {
            KFlowReader reader = new KFlowReader();
            KFlowInstance instance = reader.loadInstance(Long.parseLong(flowId));
            if (instance == null) {
                throw new KFlowException(ErrorCode.NoSuchFlow, String.format(ErrorCode.NoSuchFlow.getCodeNum() + "!kflow with id [%s] is not found.", flowId));
            } else if (!instance.isEnable()) {
                throw new KFlowException(ErrorCode.FlowDisabled, String.format(ErrorCode.FlowDisabled.getCodeNum() + "!kflow with name [%s] is disabled.", instance.getName()));
            } else if (StringUtils.isEmpty(instance.getData())) {
                throw new KFlowException(ErrorCode.FlowIsEmpty, String.format(ErrorCode.FlowIsEmpty.getCodeNum() + "!kflow with name [%s] is empty.", instance.getName()));
            } else {
                if (span.isRealtime()) {
                    span.addTag(FLOWID, String.valueOf(instance.getId()));
                    span.addTag(APPID, instance.getAppId());
                    span.addTag(ISV, instance.getIsv());
                    span.addTag(VERSION, String.valueOf(instance.getVersion()));
                }
                // For a flow named "approve" whose data hashes to 12345, the key is
                // "approve_12345". Changed data gives a new key and a rebuild, and the old entry
                // stays until the LRU evicts it.
                String key = String.format("%s_%s", instance.getName(), instance.getData().hashCode());
                if (kfCacheMap.get(key) != null) {
                    return kfCacheMap.get(key);
                }
                // On a cache miss the instance is converted to metadata, built into a Flow and
                // stored under the key before it is returned.
                KFlowMetadata metadata = KFlowMetaUtil.convertInstance2Meta(instance);
                FlowBuilder builder = new FlowBuilder();
                Flow flow = builder.build(metadata);
                kfCacheMap.put(key, flow);
                return flow;
            }
        }
    }

    @Override
    public IFlow getFlowByRefId(String refId) {
        try (EntityTraceSpan span = EntityTracer.create(FLOW, SERVICE_EXEC, EntityTraceHint.getHintDisLinkAPM())) {
            KFlowReader reader = new KFlowReader();
            // A refId that is not numeric throws NumberFormatException here, before any lookup.
            KFlowReference reference = reader.loadReference(Long.parseLong(refId));
            if (reference == null) {
                throw new KFlowException(ErrorCode.NoSuchRef, String.format(ErrorCode.NoSuchRef.getCodeNum() + "!kflow reference with id [%s] is not found.", refId));
            }
            // Passing the KFId on reuses the enable and empty checks and the cache of getFlowById.
            return getFlowById(String.valueOf(reference.getKfId()));
        }
    }

    /**
     * Collects the ParameterAp elements in metadata order. The type name is set only when a custom
     * parameter type exists, and the entity path only when an object type exists. Otherwise both
     * stay unset on the FlowParam.
     */
    @Override
    public List<FlowParam> getParameterByFlowId(String flowId) {
        KFlowReader reader = new KFlowReader();
        KFlowInstance instance = reader.loadInstance(Long.parseLong(flowId));
        KFlowMetadata metadata = KFlowMetaUtil.convertInstance2Meta(instance);
        List<FlowParam> parameters = new ArrayList<>(10);
        for (AbstractKFlowElement element : metadata.getItems()) {
            if (element instanceof ParameterAp) {
                ParameterAp parameterAp = (ParameterAp) element;
                FlowParam param = new FlowParam();
                param.setName(parameterAp.getVariableName());
                if (parameterAp.getCusParamType() != null) {
                    param.setTypeName(parameterAp.getCusParamType().getTypeName());
                }
                if (parameterAp.getObjectType() != null) {
                    param.setEntityTypeName(parameterAp.getObjectType().getEntityPath());
                }
                param.setValueType(parameterAp.getValueType());
                parameters.add(param);
            }
        }
        return parameters;
    }
}
