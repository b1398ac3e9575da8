package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Stand-in for the host's transaction handle. Closing the handle that began the transaction
 * commits it, or rolls it back when marked; a joined handle leaves that to the first.
 */
public class TXHandle implements AutoCloseable {

    final Connection connection;

    private final TXHandle began;

    private boolean rollback;

    TXHandle(Connection connection, TXHandle began) {
        this.connection = connection;
        this.began = began;
    }

    public void markRollback() {
        (began == null ? this : began).rollback = true;
    }

    @Override
    public void close() {
        if (began != null) {
            return;
        }
        TX.OPEN.remove();
        try (Connection own = connection) {
            if (rollback) {
                own.rollback();
            } else {
                own.commit();
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
