// Stand-in for the maker's framework (ru.dorrara.fx): a small working replacement, not the original.
package ru.dorrara.fx.app;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * The task's database connection, opened once from the settings jinvfc.db.url, jinvfc.db.user
 * and jinvfc.db.password (system properties). By default the in-memory H2 database in Oracle mode
 * that runs stubs/oracle.sql, the stand-in for the Oracle server.
 */
public class TaskContext {

    public static final String DEFAULT_URL = "jdbc:h2:mem:jinvfc;MODE=Oracle;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:oracle.sql'";

    private Connection connection;

    public Connection getConnection() throws SQLException {
        if (connection == null || connection.isClosed())
            connection = DriverManager.getConnection(System.getProperty("jinvfc.db.url", DEFAULT_URL),
                    System.getProperty("jinvfc.db.user", "sa"), System.getProperty("jinvfc.db.password", ""));
        return connection;
    }
}// class TaskContext
