package kd.bos.dataentity.trace;

/**
 * Stand-in for the host's trace hint, which the tracing stand-in ignores.
 */
public class EntityTraceHint {

    public static EntityTraceHint getHintDisLinkAPM() {
        return new EntityTraceHint();
    }
}
