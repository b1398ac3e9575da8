package kd.bos.dataentity.trace;

/**
 * Stand-in for the host's tracing, whose server is not rebuilt: its spans record nothing.
 */
public final class EntityTracer {

    public static EntityTraceSpan create(String type, String name) {
        return new EntityTraceSpan();
    }

    public static EntityTraceSpan create(String type, String name, EntityTraceHint hint) {
        return new EntityTraceSpan();
    }
}
