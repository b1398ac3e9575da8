package kd.bos.metadata.kflow.rule;

import kd.bos.dataentity.entity.LocaleString;
import lombok.Getter;
import lombok.Setter;

/**
 * Stand-in for the form designer's flow rule, which the host hands in.
 */
@Getter
@Setter
public class KFlowRule {

    private String refId;

    private String KFId;

    private String bizAppId;

    private String objectId;

    private String event;

    private int triggerTime;

    private String scene;

    private boolean enabled;

    private LocaleString description;
}
