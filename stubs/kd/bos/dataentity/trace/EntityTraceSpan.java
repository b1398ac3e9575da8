package kd.bos.dataentity.trace;

/**
 * Stand-in for the host's trace span: never realtime, records nothing.
 */
public class EntityTraceSpan implements AutoCloseable {

    public boolean isRealtime() {
        return false;
    }

    public void addTag(String key, String value) {
    }

    public void addLocaleTag(String key, Object value) {
    }

    public void error(Throwable error) {
    }

    @Override
    public void close() {
    }
}
