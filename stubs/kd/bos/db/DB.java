package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.db.tx.TX;

/**
 * Stand-in for the host's database access: JDBC on system property db.url, by default in-process
 * H2 made from kflow.sql, which also holds the id sequences; rows keyed by lower-case column
 * names. Joins the thread's transaction.
 */
public final class DB {

    private static final String URL = System.getProperty("db.url",
            "jdbc:h2:mem:kflow;DB_CLOSE_DELAY=-1;NON_KEYWORDS=DESC;INIT=RUNSCRIPT FROM 'classpath:kflow.sql'");

    public static Connection connect() throws SQLException {
        return DriverManager.getConnection(URL);
    }

    public static long genLongId(String name) {
        return ((Number) query("select next value for " + name + "_seq as id").get(0).get("id")).longValue();
    }

    public static void execute(String sql, Object... params) {
        query(sql, params);
    }

    public static List<Map<String, Object>> query(String sql, Object... params) {
        Connection joined = TX.connection();
        try (Connection own = joined == null ? connect() : null;
                PreparedStatement statement = (joined == null ? own : joined).prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                statement.setObject(i + 1, params[i]);
            }
            List<Map<String, Object>> rows = new ArrayList<>();
            if (statement.execute()) {
                try (ResultSet rs = statement.getResultSet()) {
                    ResultSetMetaData meta = rs.getMetaData();
                    while (rs.next()) {
                        Map<String, Object> row = new HashMap<>();
                        for (int c = 1; c <= meta.getColumnCount(); c++) {
                            row.put(meta.getColumnLabel(c).toLowerCase(), rs.getObject(c));
                        }
                        rows.add(row);
                    }
                }
            }
            return rows;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
