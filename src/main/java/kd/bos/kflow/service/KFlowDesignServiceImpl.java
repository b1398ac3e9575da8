/*
 * Turns flow rules into reference records and saves them in one transaction, dropping rules that
 * lack an id or that already match a stored kf_reference row. Each rule is checked and queried on
 * its own before it joins the batch, and the whole batch is written in a single call. It also
 * deletes references and issues new reference ids. It lists the enabled flow instances of given
 * apps whose parameters take a view or one of three custom event types, asking IFlowService for
 * the parameters of each instance.
 */
package kd.bos.kflow.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.kflow.api.FlowParam;
import kd.bos.kflow.api.IFlowDesignService;
import kd.bos.kflow.api.IFlowService;
import kd.bos.kflow.api.enums.ValueType;
import kd.bos.kflow.orm.KFlowReference;
import kd.bos.kflow.orm.KFlowWriter;
import kd.bos.kflow.wrap.bos.user.UserServiceUtils;
import kd.bos.metadata.kflow.rule.KFlowRule;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class KFlowDesignServiceImpl implements IFlowDesignService {

    /**
     * Span type for the trace opened in idempotentCheck.
     */
    private static final String SPAN_TYPE_ManageService = "KFlowManageService";

    /**
     * Name of the transaction that wraps the batch save.
     */
    private static final String KFLOW_CREATE_REFERENCE = "kflow_create_reference";

    /**
     * Each map must carry a KFlowRule under "flowRule", and other entries are skipped without
     * error. The refId and KFId must parse as long, or a NumberFormatException stops the call
     * before anything is written. An empty or all-skipped input still calls batchSaveReference,
     * with an empty list.
     */
    @Override
    public void batchCreateReference(List<Map<String, Object>> flowList) {
        List<KFlowReference> refList = new ArrayList<>(10);
        for (Map<String, Object> flowMap : flowList) {
            if (!(flowMap.get("flowRule") instanceof KFlowRule)) {
                continue;
            }
            KFlowRule flowRule = (KFlowRule) flowMap.get("flowRule");
            if (flowRule == null) {
                continue;
            }
            //参数检查
            String referenceId = flowRule.getRefId();
            String instanceId = flowRule.getKFId();
            String appId = flowRule.getBizAppId();
            String objId = flowRule.getObjectId();
            // A rule missing any one of the four ids is dropped silently rather than rejected.
            if (StringUtils.isBlank(referenceId) || StringUtils.isBlank(instanceId)
                    || StringUtils.isBlank(appId) || (StringUtils.isBlank(objId))) {
                continue;
            }
            //检测无需重复创建(幂等)
            if (idempotentCheck(flowMap)) {
                continue;
            }
            KFlowReference reference = new KFlowReference();
            reference.setId(Long.parseLong(referenceId));
            reference.setKfId(Long.parseLong(instanceId));
            reference.setResourceId(objId);
            reference.setAppId(appId);
            // Creator and create time come from the current session and clock, not from the rule.
            reference.setCreator(UserServiceUtils.getCurrentUserId());
            reference.setCreateTime(new Date());
            reference.setEnable(flowRule.isEnabled());
            // A blank scene or description is stored as null and a blank event as a single space.
            // idempotentCheck filters on exactly these forms ("is null" and " "), so a resent rule
            // is recognised as already stored.
            reference.setScene(StringUtils.isBlank(flowRule.getScene()) ? null : flowRule.getScene());
            reference.setDesc(StringUtils.isBlank(flowRule.getDescription()) ? null : flowRule.getDescription().toString());
            reference.setTriggerTime(String.valueOf(flowRule.getTriggerTime()));
            reference.setEvent(StringUtils.isBlank(flowRule.getEvent()) ? " " : flowRule.getEvent());
            refList.add(reference);
        }
        //创建
        try (TXHandle tx = TX.required(KFLOW_CREATE_REFERENCE)) {
            try {
                KFlowWriter writer = new KFlowWriter();
                writer.batchSaveReference(refList);
            } catch (Exception ex) {
                // A failed save rolls back the whole batch, and the exception is rethrown.
                tx.markRollback();
                throw ex;
            }
        }
    }

    @Override
    public void deleteReference(Object[] ids) {
        // The ids are passed to the writer unchanged, with no checks here.
        KFlowWriter writer = new KFlowWriter();
        writer.deleteReference(ids);
    }

    /**
     * Returns true only when a kf_reference row matches all eight fields. It returns false when
     * there is no KFlowRule or the KFId is blank, and the caller then goes on to create the
     * reference.
     */
    private boolean idempotentCheck(Map<String, Object> settingMap) {
        if (!(settingMap.get("flowRule") instanceof KFlowRule)) {
            return false;
        }
        KFlowRule flowRule = (KFlowRule) settingMap.get("flowRule");
        String instanceId = flowRule.getKFId();
        if (StringUtils.isBlank(instanceId)) {
            return false;
        }
        String objId = flowRule.getObjectId();
        String event = flowRule.getEvent();
        String triggerTime = String.valueOf(flowRule.getTriggerTime());
        String scene = flowRule.getScene();
        boolean enabled = flowRule.isEnabled();
        LocaleString desc = flowRule.getDescription();
        String bizAppId = flowRule.getBizAppId();
        try (EntityTraceSpan span = EntityTracer.create(
                SPAN_TYPE_ManageService, "KFlowManageServiceImpl.idempotentCheck")) {
            // Tags are attached only for realtime spans. The values are read from the rule either
            // way.
            if (span.isRealtime()) {
                span.addLocaleTag("resourceid", objId);
                span.addLocaleTag("kfid", instanceId);
                span.addLocaleTag("event", event);
                span.addLocaleTag("triggertime", triggerTime);
                span.addLocaleTag("scene", scene);
                span.addLocaleTag("enabled", enabled);
                span.addLocaleTag("bizappid", bizAppId);
            }
            QFilter qFilter1 = new QFilter("resourceid", "=", objId);
            QFilter qFilter2 = new QFilter("kfid", "=", Long.parseLong(instanceId));
            // These fallbacks mirror what batchCreateReference writes. A blank event is compared
            // to a single space, and a blank trigger time, scene or description is tested with "is
            // null".
            QFilter qFilter3 = StringUtils.isBlank(event) ? new QFilter("event", "=", " ")
                    : new QFilter("event", "=", event);
            QFilter qFilter4 = StringUtils.isBlank(triggerTime) ? new QFilter("triggertime", "is null", "")
                    : new QFilter("triggertime", "=", triggerTime);
            QFilter qFilter5 = StringUtils.isBlank(scene) ? new QFilter("scene", "is null", "")
                    : new QFilter("scene", "=", scene);
            // The enabled flag is compared as the string "1" or "0", matching the filter
            // loadInstances uses on kf_instance.
            QFilter qFilter6 = new QFilter("enabled", "=", enabled ? "1" : "0");
            QFilter qFilter7 = new QFilter("appid", "=", bizAppId);
            QFilter qFilter8 = StringUtils.isBlank(desc) ? new QFilter("desc", "is null", "")
                    : new QFilter("desc", "=", desc.toString());
            return QueryServiceHelper.exists("kf_reference", new QFilter[]{
                    qFilter1, qFilter2, qFilter3, qFilter4, qFilter5, qFilter6, qFilter7, qFilter8
            });
        }
    }

    /**
     * Keeps an instance id when any of its parameters is a View, or is a Custom whose type name is
     * in customTypes. For example, parameters [Custom "Initialized", View] add the id once, at the
     * first parameter. Each instance costs one getParameterByFlowId call, which loads and converts
     * its metadata.
     */
    @Override
    public List<Long> loadInstances(List<String> appIds) {
        //执行流查询
        List<Long> ids = new ArrayList<>(10);
        QFilter q1 = new QFilter("appid", "in", appIds);
        QFilter q2 = new QFilter("enabled", "=", "1");
        QFilter[] qFilters = new QFilter[]{q1, q2};
        // Only the "id" field is loaded, from cache, for enabled instances of the given apps.
        Map<Object, DynamicObject> objectMap = BusinessDataServiceHelper.loadFromCache("kf_instance", "id", qFilters);
        //获取流动参数信息
        IFlowService service = ServiceFactory.getService(IFlowService.class);
        Set<String> customTypes = new HashSet<>(3);
        customTypes.add("FieldChangedEvent");
        customTypes.add("ItemAdded");
        customTypes.add("Initialized");
        for (Map.Entry<Object, DynamicObject> entry : objectMap.entrySet()) {
            long flowId = entry.getValue().getLong("id");
            List<FlowParam> params = service.getParameterByFlowId(String.valueOf(flowId));
            for (FlowParam param : params) {
                if (ValueType.View.equals(param.getValueType())
                        || (ValueType.Custom.equals(param.getValueType())
                        && customTypes.contains(param.getTypeName()))) {
                    //符合条件
                    ids.add(flowId);
                    // Stopping at the first match keeps each id in the list at most once.
                    break;
                }
            }
        }
        return ids;
    }

    @Override
    public String genReferenceId() {
        // The new long id from the t_kf_reference sequence is returned as a decimal string.
        return String.valueOf(DB.genLongId("t_kf_reference"));
    }
}
