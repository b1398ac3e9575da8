package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

import kd.bos.db.DB;

/**
 * Stand-in for the host's transactions: one JDBC transaction per thread.
 */
public final class TX {

    static final ThreadLocal<TXHandle> OPEN = new ThreadLocal<>();

    public static TXHandle required(String name) {
        TXHandle open = OPEN.get();
        if (open != null) {
            return new TXHandle(open.connection, open);
        }
        try {
            Connection connection = DB.connect();
            connection.setAutoCommit(false);
            OPEN.set(new TXHandle(connection, null));
            return OPEN.get();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Connection connection() {
        return OPEN.get() == null ? null : OPEN.get().connection;
    }
}
