package kd.bos.kflow.orm;

import lombok.Getter;
import lombok.Setter;

/**
 * A stored flow: a row of t_kf_instance.
 */
@Getter
@Setter
public class KFlowInstance {

    private long id;

    private String name;

    private String appId;

    private String isv;

    private int version;

    private boolean enable;

    private String data;
}
