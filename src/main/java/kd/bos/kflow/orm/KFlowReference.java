package kd.bos.kflow.orm;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * A form's reference to a flow: a row of t_kf_reference.
 */
@Getter
@Setter
public class KFlowReference {

    private long id;

    private long kfId;

    private String resourceId;

    private String appId;

    private long creator;

    private Date createTime;

    private boolean enable;

    private String scene;

    private String desc;

    private String triggerTime;

    private String event;
}
